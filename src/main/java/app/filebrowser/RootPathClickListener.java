/*
 * Dialog click listener that, for any button pressed, resets the given StorageFragment's
 * currentPath to "/" and then calls its showPath with that path.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class RootPathClickListener implements DialogInterface.OnClickListener {
    public final StorageFragment target;

    public RootPathClickListener(StorageFragment fragment) {
        this.target = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        StorageFragment storageFragment = this.target;
        storageFragment.currentPath = new String("/");
        this.target.showPath(storageFragment.currentPath);
    }
}
