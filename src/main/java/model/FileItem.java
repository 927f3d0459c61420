package model;

/**
 * One row of the SQLite home screen's storage list (app.filebrowser.FileListAdapter): a file or
 * folder as listed by File or by `ls -l` through root. Not app.model.FileItem.
 */
public final class FileItem {
    /**
     * The defaults are empty strings, zero and false, so an unfilled row never holds null text.
     */
    public String name = "";
    public long size = 0;
    public String modified = "";
    public String permissions = "";
    public boolean isDirectory = false;
    public boolean isLink = false;
    public boolean accessible = false;
    /** Position among the kept rows; RowOpenClickListener and pathAt look rows up by it. */
    public int position = 0;
}
