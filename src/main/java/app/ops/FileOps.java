package app.ops;

import app.factory.FileItemFactory;
import app.model.FileItem;
import app.model.SearchFilter;
import app.task.ThumbnailLoader;
import app.task.VaultConfig;
import app.tuple.Triple;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Helpers of TransferTask: the flat transfer list of a selection, folder lookups in the target
 * and whole-folder transfers.
 */
public final class FileOps {
    /** transferFile mode: the source files are deleted once copied. */
    public static final int MODE_MOVE = 2;

    private FileOps() {
    }

    /**
     * The selection as (path of the target folder relative to the destination, kind, item):
     * a file once as "first"; a folder as "first" (create it), then its content under its name,
     * then as "last" (its source may go once its content is done).
     */
    public static ArrayList<Triple<String, String, FileItem>> buildTransferList(ArrayList<FileItem> items, String relativePath, String targetPath) throws Exception {
        ArrayList<Triple<String, String, FileItem>> list = new ArrayList<>();
        for (FileItem item : items) {
            // The "first" entry of a folder comes before its content so the target folder exists
            // before anything is put into it.
            list.add(new Triple<String, String, FileItem>(relativePath, "first", item));
            if (!item.isFile()) {
                String name = item.getDisplayName();
                // With relativePath "" and name "Photos" this gives "Photos"; with "A" it gives
                // "A/Photos". No leading slash.
                String childPath = relativePath.equals("") ? name : relativePath + "/" + name;
                ArrayList<FileItem> children = item.listChildren(true);
                // An empty folder still gets its "first" and "last" entries, so it is recreated
                // and its source can go.
                if (children != null && !children.isEmpty()) {
                    list.addAll(buildTransferList(children, childPath, targetPath));
                }
                list.add(new Triple<String, String, FileItem>(relativePath, "last", item));
            }
        }
        return list;
    }

    /** Children of folder, listed once per transfer (cache keyed by the folder's id). */
    private static ArrayList<FileItem> childrenOf(FileItem folder, HashMap<String, ArrayList<FileItem>> cache) throws Exception {
        // With a null cache nothing is kept, and every call lists the folder again.
        ArrayList<FileItem> children = cache == null ? null : cache.get(folder.getId2());
        if (children == null) {
            // When names repeat, findFolder returns the first match in this date-ascending order.
            children = folder.filterChildren(new SearchFilter(), true, "SORT_BY_DATE_ASC");
            if (children == null) {
                // A null listing is cached as an empty list, so it is not retried within the same
                // transfer.
                children = new ArrayList<>();
            }
            if (cache != null) {
                cache.put(folder.getId2(), children);
            }
        }
        return children;
    }

    /** The folder shown as name inside parent, or null. */
    public static FileItem findFolder(FileItem parent, String name, HashMap<String, ArrayList<FileItem>> cache) throws Exception {
        for (FileItem child : childrenOf(parent, cache)) {
            if (child != null && !child.isFile() && child.getDisplayName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /** The entry of list shown under item's name (same kind, file or folder), or null. */
    public static FileItem findMatching(FileItem item, ArrayList<FileItem> list) {
        if (item == null || list == null) {
            return null;
        }
        for (FileItem other : list) {
            // The kind must match, so a file and a folder of the same name are never paired.
            if (other != null && other.isFile() == item.isFile() && other.getDisplayName().equals(item.getDisplayName())) {
                return other;
            }
        }
        return null;
    }

    /** A new folder name inside folder parent (in the vault under a random stored name). */
    private static FileItem createFolder(FileItem parent, String name, FileItem source) throws Exception {
        boolean vault = parent.getType().equals("SKY_LOCAL_VAULT_FOLDER");
        // In the vault the folder is stored under a random ".flock" name; the real name goes into
        // display_name and the sidecar.
        String storedName = vault ? FileItemFactory.newFileName(false, ".flock") : name;
        JSONObject obj = new JSONObject();
        obj.put("type", parent.getType());
        obj.put("root_type", parent.getRootType());
        obj.put("root_path", parent.getRootPath());
        obj.put("name", storedName);
        obj.put("display_name", name);
        obj.put("parent_id", parent.getId2());
        obj.put("auth_id", parent.getAuthId());
        FileItem folder = FileItemFactory.fromJson(obj);
        folder.info = parent.getInfo();
        folder.context = parent.context;
        // resolve() makes the folder on storage, so the sidecar below is written for a folder that
        // exists.
        folder = folder.resolve();
        if (vault || parent.getType().equals("SKY_LOCAL_RECYCLE_FOLDER")) {
            // The info of vault and recycle folders must be a VaultConfig or null, or this cast
            // throws ClassCastException.
            ThumbnailLoader.createMeta(parent, storedName, source, (VaultConfig) parent.getInfo());
        }
        return folder;
    }

    /**
     * Transfers folder source into destFolder as name with all it holds; in MODE_MOVE each source
     * file is deleted once copied (the emptied source folders are left to the caller).
     */
    public static FileItem transferFile(FileItem source, FileItem destFolder, String name, int mode) throws Exception {
        if (source.isFile()) {
            // In MODE_MOVE the source is deleted only after moveInto returns, so a failed copy
            // throws before anything is deleted.
            FileItem copy = destFolder.moveInto(source, name, null);
            if (mode == MODE_MOVE) {
                source.delete2();
            }
            return copy;
        }
        // An existing folder of that name is reused, so the content is merged into it.
        FileItem folder = findFolder(destFolder, name, null);
        if (folder == null) {
            folder = createFolder(destFolder, name, source);
        }
        ArrayList<FileItem> children = source.listChildren(true);
        if (children != null) {
            for (FileItem child : children) {
                // Recursion depth equals folder depth.
                transferFile(child, folder, child.getDisplayName(), mode);
            }
        }
        return folder;
    }
}
