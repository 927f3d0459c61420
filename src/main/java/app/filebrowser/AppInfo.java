/*
 * Plain holder for one app entry's name, info, icon and data-folder strings, all empty by default.
 */
package app.filebrowser;

public final class AppInfo {

    public String fileName = "";
    public String fileInfo = "";
    public String icon = "";
    public String dataDir = "";

}
