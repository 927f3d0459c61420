package app.util;

import java.util.ArrayList;

import app.factory.FileItemFactory;
import app.model.FileItem;

/**
 * Local-storage items for the dialog test screen (TestActivity/DialogTestActivity): an item for a
 * path and the first and last entry of a folder listing.
 */
public final class LocalStorageHelper {
    public FileItem getItem(String path) {
        return FileItemFactory.fromPath(path, "Storage");
    }

    /** The first entry of the folder's listing (hidden files included), or null if it is empty. */
    public FileItem getFirstChild(FileItem folder) {
        ArrayList<FileItem> children = list(folder);
        return children.isEmpty() ? null : children.get(0);
    }

    /** The last entry of the folder's listing (hidden files included), or null if it is empty. */
    public FileItem getLastChild(FileItem folder) {
        ArrayList<FileItem> children = list(folder);
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<FileItem> list(FileItem folder) {
        // true includes hidden files. A null listing counts as empty, so the getters return null
        // instead of throwing. First and last follow the listing's order; nothing is sorted here.
        ArrayList<FileItem> children = folder.listChildren(true);
        return children == null ? new ArrayList<FileItem>() : children;
    }
}
