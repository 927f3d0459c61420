package app.task;

import android.net.Uri;

/**
 * Size, name and uri of one media entry.
 */
public final class MediaItem {
    public long size;
    public String name;
    public Uri uri;
}
