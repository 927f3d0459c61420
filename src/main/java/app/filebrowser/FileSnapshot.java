package app.filebrowser;

/**
 * The copy constructor lists every field. A new field must be added there too, or copies drop it.
 */
public final class FileSnapshot
{
    /**
     * Every field has a default, so a FileSnapshot built with the no-argument constructor is usable
     * without setup.
     */
    public boolean compressed = false;

    public String   name      = "";
    public byte[]   content   = null;
    public boolean  modified = false;

    public String  label	= "";
    /**
     * size and hash are separate from content; nothing here recomputes them when content changes.
     */
    public int     size;
    public String  hash;

    // Copy constructor; the byte array is cloned rather than shared.
    public FileSnapshot(FileSnapshot source)
    {
        this.name		= source.name;
        // Only the byte array is duplicated; the strings are shared, so edits to this copy's
        // content never reach the source.
        this.content	= (source.content == null) ? null : source.content.clone();
        this.size 		= source.size;
        this.hash		= source.hash;

        this.compressed = source.compressed;

        this.label		= source.label;
        this.modified   = source.modified;
    }

    public FileSnapshot() { }
}
