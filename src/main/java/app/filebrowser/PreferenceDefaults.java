/*
 * Default values for the app's settings, all stored as strings, including flags ("true"/"false")
 * and numbers such as "12", "36" and "0". Callers must parse them.
 */
package app.filebrowser;

public final class PreferenceDefaults {

    public String lastFilePath = new String("/");

    public String lastTab = new String("0");

    public String chkSearchHistory = new String("true");

    public String tblFontSize = new String("default");

    public String notePadFontSize = new String("12");

    public String tblColExtWidth = new String("");

    public String dbOpenCount = new String("0");

    public String chkAutoSearch = new String("true");

    public String chkShowHiddenFiles = new String("false");

    public String fcEnabled = new String("false");

    /**
     * Width and height share the default "36" and are parsed separately.
     */
    public String tblBlobThumbnailWidth = new String("36");

    public String tblBlobThumbnailHeight = new String("36");

    public String tableDataDisplaySortedByPk = new String("false");

    public String rtEnabled = new String("false");

    public String cursorWindowSize = new String("0");

    public String viewButtonsEnabled = new String("false");
}
