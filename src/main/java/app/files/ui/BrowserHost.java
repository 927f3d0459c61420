package app.files.ui;

/**
 * Marker for the screen that hosts a RecentAdapter (the home screen, SuperExploperActivity): the
 * adapter's click listeners cast it back to that activity to open a category or a file list.
 */
public interface BrowserHost {
}
