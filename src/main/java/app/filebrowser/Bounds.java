/*
 * Mutable holder for a rectangle's four edge coordinates plus its width and height.
 */
package app.filebrowser;

public final class Bounds
{
    public int left, top, right, bottom;
    public int width, height;
}
