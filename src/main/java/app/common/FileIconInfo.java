package app.common;

/**
 * Icon of a file type: the theme colour attribute that tints it, the icon and its light variant.
 */
public final class FileIconInfo<A, B, C> {
    public final A colorAttr;
    public final B iconRes;
    public final C lightIconRes;

    /**
     * Each value is stored as passed, null included; nothing is checked.
     */
    public FileIconInfo(A colorAttr, B iconRes, C lightIconRes) {
        this.colorAttr = colorAttr;
        this.iconRes = iconRes;
        this.lightIconRes = lightIconRes;
    }
}
