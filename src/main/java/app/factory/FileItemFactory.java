package app.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import app.drive.DriveEntry;
import app.drive.DriveFileEntry;
import app.dropbox.DropboxEntry;
import app.dropbox.DropboxFile;
import app.files.ui.FileActionUtils;
import app.localstore.AppFileItem;
import app.localstore.ItemSource;
import app.localstore.LocalFile;
import app.localstore.MediaStoreFolder;
import app.localstore.MediaStoreLoader;
import app.localstore.RecycleBinItem;
import app.localstore.RecycleItem;
import app.localstore.SafDocumentFile;
import app.localstore.SafDocumentTree;
import app.localstore.VaultItem;
import app.model.DocumentUriItem;
import app.model.ExternalFileItem;
import app.model.FileItem;
import app.task.VaultConfig;
import app.util.AppUtils2;
import app.util.StorageHelper;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import smb.SmbFile;
import smb.SmbFileItem;

/**
 * Builds FileItems. The statics turn an item's JSON record into the FileItem subclass named by its
 * "type", and derive items from paths, URIs and other items (child, parent, vault, downloads).
 * An instance is a folder query: subclasses (MediaStoreQuery) list a set of folders.
 */
public abstract class FileItemFactory {

    /** Lists the folders this query stands for. */
    public abstract ArrayList<MediaStoreFolder> createItems(Context context);

    /**
     * The item for a JSON record, by its "type". An unknown or missing type gives an inert
     * ExternalFileItem (as the "DUMMY" rows are).
     */
    public static FileItem fromJson(JSONObject json) {
        // optString gives "" for a missing type, never null, so the string switch cannot throw and
        // an empty type takes the default branch.
        String type = json.optString("type");
        switch (type) {
            case "LOCAL_FILE":
                return new LocalFile(json);
            case "SKY_LOCAL_FOLDER":
                return new ItemSource(json);
            case "LOCAL_VAULT_FILE":
                return new app.localstore.LocalFileItem(json);
            case "SKY_LOCAL_VAULT_FOLDER":
                return new VaultItem(json);
            case "SKY_LOCAL_RECYCLE_FOLDER":
                return new RecycleItem(json);
            case "SKY_LOCAL_FILE_RECYCLE":
                return new RecycleBinItem(json);
            case "SKY_DOCUMENT_FILE":
                return new SafDocumentFile(json);
            case "SKY_DOCUMENT_FOLDER":
                return new SafDocumentTree(json);
            case "SKY_MEDIASTORE_FOLDER":
                return new MediaStoreFolder(json);
            case "SKY_MEDIASTORE_MEDIAS":
                // This type ignores the record; the item is built without it.
                return new MediaStoreLoader();
            case "SKY_SMB_FILE2":
                return new SmbFile(json);
            case "SKY_SMB_FOLDER2":
                return new SmbFileItem(json);
            case "DROPBOX_FILE":
                return new DropboxFile(json);
            case "DROPBOX_FOLDER":
                return new DropboxEntry(json);
            case "GOOGLEDRIVE_FILE":
                return new DriveFileEntry(json);
            case "GOOGLEDRIVE_FOLDER":
                return new DriveEntry(json);
            case "SKY_PACKAGE_INFO":
                return new AppFileItem(json);
            // "DATE" rows become app.model.LocalFileItem, a different class from the vault's
            // app.localstore.LocalFileItem.
            case "DATE":
                return new app.model.LocalFileItem(json);
            case "URI":
                return new DocumentUriItem(json);
            // This branch covers "DUMMY", "" and every type not listed above.
            default:
                return new ExternalFileItem(json);
        }
    }

    /** An inert item with no identity; built from (name, id, type), e.g. "DUMMY" rows, virtual roots. */
    public static FileItem create(String name, String id, String type) {
        // The record has no root_type, root_path or auth_id keys.
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("name", name);
            json.put("id", id);
            json.put("root_name", name);
            json.put("parent_id", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return fromJson(json);
    }

    /** The placeholder row ("DUMMY" type) that lists show when they are empty. */
    public static FileItem dummyItem() {
        // The empty name and id with type "DUMMY" reach the default branch of fromJson.
        return create("", "", "DUMMY");
    }

    /**
     * A local file or folder at path (folder when a directory exists there, file otherwise), with
     * rootName as its root name; size and time are read from disk.
     */
    public static FileItem fromPath(String path, String rootName) {
        File file = new File(path);
        JSONObject json = new JSONObject();
        try {
            // The type is fixed at call time: a path that does not exist yet becomes "LOCAL_FILE".
            json.put("type", file.isDirectory() ? "SKY_LOCAL_FOLDER" : "LOCAL_FILE");
            json.put("name", file.getName());
            json.put("id", path);
            // "/" has no parent, so its parent id is stored as "".
            json.put("parent_id", file.getParent() == null ? "" : file.getParent());
            json.put("root_name", rootName);
            json.put("root_type", "Storage");
            json.put("root_path", path);
            // For a missing file both calls return 0, so size and time are stored as 0.
            json.put("size", file.length());
            json.put("updated_time", file.lastModified());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        try {
            json.put("auth_id", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return fromJson(json);
    }

    /** The local folder at path (the primary storage root when path is null), bound to context. */
    public static FileItem localFolder(Context context, String path) {
        if (path == null) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        FileItem item = fromPath(path, "SDCARD");
        // Items from fromJson carry no context; it is set afterwards.
        item.context = context;
        return item;
    }

    /** The app's Downloads folder of the primary storage. */
    public static FileItem downloadsFolder(Context context) {
        // This is the shared public Downloads directory, which may not exist yet.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        FileItem item = fromPath(dir.getAbsolutePath(), "Downloads");
        item.context = context;
        return item;
    }

    /** A content:// or file:// URI as an item of type "URI", named by its display name. */
    public static FileItem fromUri(Context context, Uri uri) {
        // This is the fallback name. It is null for a URI without a path, which becomes "" further
        // down.
        String name = uri.getLastPathSegment();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (c != null && c.moveToFirst() && c.getString(0) != null) {
                    name = c.getString(0);
                }
            } catch (Exception e) {
                // no display name: the last path segment stays the name
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // The id is the full URI string, so two items for the same URI have equal ids.
        FileItem item = create(name == null ? "" : name, uri.toString(), "URI");
        item.context = context;
        return item;
    }

    /** Type of a file created inside (or next to) item, on the same storage. */
    public static String fileTypeFor(FileItem item) {
        String type = item.getType();
        switch (type) {
            case "SKY_LOCAL_FOLDER":
                return "LOCAL_FILE";
            case "SKY_LOCAL_VAULT_FOLDER":
                return "LOCAL_VAULT_FILE";
            case "SKY_LOCAL_RECYCLE_FOLDER":
                return "SKY_LOCAL_FILE_RECYCLE";
            case "SKY_DOCUMENT_FOLDER":
                return "SKY_DOCUMENT_FILE";
            case "SKY_SMB_FOLDER2":
                return "SKY_SMB_FILE2";
            case "DROPBOX_FOLDER":
                return "DROPBOX_FILE";
            case "GOOGLEDRIVE_FOLDER":
                return "GOOGLEDRIVE_FILE";
            default:
                // File types and folders without a file counterpart map to themselves, e.g.
                // "LOCAL_FILE" gives "LOCAL_FILE".
                return type;
        }
    }

    /** Folder type of the storage item lives on. */
    public static String folderTypeFor(FileItem item) {
        String type = item.getType();
        switch (type) {
            case "LOCAL_FILE":
            // "DATE" items are local files, so their folder is a local folder.
            case "DATE":
                return "SKY_LOCAL_FOLDER";
            case "LOCAL_VAULT_FILE":
                return "SKY_LOCAL_VAULT_FOLDER";
            case "SKY_LOCAL_FILE_RECYCLE":
                return "SKY_LOCAL_RECYCLE_FOLDER";
            case "SKY_DOCUMENT_FILE":
                return "SKY_DOCUMENT_FOLDER";
            case "SKY_SMB_FILE2":
                return "SKY_SMB_FOLDER2";
            case "DROPBOX_FILE":
                return "DROPBOX_FOLDER";
            case "GOOGLEDRIVE_FILE":
                return "GOOGLEDRIVE_FOLDER";
            default:
                // Folder types and unknown types map to themselves, so a folder's folder type is
                // its own type.
                return type;
        }
    }

    public static boolean isGoogleDrive(FileItem item) {
        return item.getType().equals("GOOGLEDRIVE_FILE") || item.getType().equals("GOOGLEDRIVE_FOLDER");
    }

    /** Local-disk storages name their items by path; a child there is typed by what is on disk. */
    private static boolean isPathStorage(String folderType) {
        // Only these storages are checked on disk. SAF, SMB and cloud ids are never looked up as
        // files.
        return folderType.equals("SKY_LOCAL_FOLDER") || folderType.equals("SKY_LOCAL_VAULT_FOLDER")
                || folderType.equals("SKY_LOCAL_RECYCLE_FOLDER");
    }

    private static JSONObject relative(FileItem base, String type, String name, String id, String parentId) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("name", name);
            json.put("id", id);
            json.put("parent_id", parentId);
            json.put("root_name", base.getRootName());
            json.put("root_type", base.getRootType());
            json.put("root_path", base.getRootPath());
            // Root fields and auth_id are copied from base, so the derived item stays on base's
            // storage and account.
            json.put("auth_id", base.getAuthId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static FileItem bind(FileItem item, FileItem from) {
        // The same info object is assigned, not a copy, so parent and child share one connection
        // or config.
        item.info = from.info;
        item.context = from.context;
        return item;
    }

    /**
     * The item named name inside folder parent. Its id is parent's id joined with name; on the
     * local storages it is a folder when a directory exists there and a file otherwise, elsewhere
     * it is a folder of parent's storage (path segments). Parent's connection and context carry over.
     */
    public static FileItem child(FileItem parent, String name) {
        String parentId = parent.getId2();
        // "/sdcard" + "a.txt" gives "/sdcard/a.txt"; "/" + "a.txt" gives "/a.txt".
        String id = parentId.endsWith("/") ? parentId + name : parentId + "/" + name;
        String folderType = folderTypeFor(parent);
        // Off local disk the child defaults to the folder type, so even a file there is built as a
        // folder item.
        String type = folderType;
        if (isPathStorage(folderType)) {
            File file = new File(id);
            // A path that does not exist is not a directory, so a child not yet created on local
            // storage is typed as a file.
            if (!file.isDirectory()) {
                type = fileTypeFor(parent);
            }
        }
        JSONObject json = relative(parent, type, name, id, parentId);
        // Size and time are set only on local storages; other items get no such keys here.
        if (isPathStorage(folderType)) {
            File file = new File(id);
            try {
                json.put("size", file.length());
                json.put("updated_time", file.lastModified());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return bind(fromJson(json), parent);
    }

    /** Like child, for storages whose ids are not paths (Google Drive): the child's id is given. */
    public static FileItem cloudChild(FileItem parent, String name, String id) {
        // The given id is used as is; it is not joined onto the parent's id.
        JSONObject json = relative(parent, folderTypeFor(parent), name, id, parent.getId2());
        return bind(fromJson(json), parent);
    }

    /** The folder holding item (a folder item of item's storage, id = item's parent id). */
    public static FileItem getParent(FileItem item) {
        String parentId = item.getParentId();
        String name = parentId;
        // "/sdcard/Docs" gives name "Docs" and grandparent "/sdcard". "/Docs" gives "Docs" and
        // "/". "/" gives "/" and "/". An id without '/' is its own name with grandparent "". A
        // trailing slash, as in "/a/", keeps the whole id as the name.
        int slash = parentId.lastIndexOf('/');
        if (slash >= 0 && slash < parentId.length() - 1) {
            name = parentId.substring(slash + 1);
        }
        String grandParent = slash > 0 ? parentId.substring(0, slash) : (slash == 0 ? "/" : "");
        JSONObject json = relative(item, folderTypeFor(item), name, parentId, grandParent);
        return bind(fromJson(json), item);
    }

    /**
     * A fresh random file name for the vault and the recycle bin (their stored names hide the
     * real ones, kept in meta_ sidecars); files get ext (".flock", ".rcl"), folders none.
     */
    public static String newFileName(boolean isFile, String ext) {
        // 16 random bytes become 32 hex characters, then ext is appended for files.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff gives 0..255, so every byte becomes exactly two hex digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return isFile ? sb + ext : sb.toString();
    }

    /** Folder of the vault on the primary storage (it need not exist). */
    public static String getVaultLocation(Context context) {
        // The path is <root>/<trash name>/vault; nothing is created here.
        return StorageHelper.getRootPath(context) + "/" + AppUtils2.getAppTrashName(context) + "/vault";
    }

    /**
     * The vault's config: its folder (created when missing) as root and current path. The marker
     * files and the key are read later by the unlock screens (VaultConfig.readEncryptKey).
     */
    public static VaultConfig getVaultConfig(Context context) {
        String location = getVaultLocation(context);
        File dir = new File(location);
        // mkdirs runs only when the path is missing, since it returns false for a folder that
        // already exists.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("Unable to create the vault folder " + location);
        }
        VaultConfig config = new VaultConfig();
        // "Storage" is the same root type that fromPath writes for local items.
        config.storageType = "Storage";
        config.cloudId = "";
        config.rootPath = location;
        config.currentPath = location;
        return config;
    }

    /**
     * Moves items into the vault: opens the vault's unlock screen, which then opens the vault
     * browser with the move ("Move", COPY_EXTRA_OBJS, SRC_STORAGE_TYPE).
     */
    public static void moveToVault(Activity activity, String storageType, ArrayList<FileItem> items) {
        try {
            VaultConfig config = getVaultConfig(activity.getApplicationContext());
            Intent intent = config.getActivityIntent(activity.getApplicationContext());
            intent.putExtra("COPY_EXTRA_OBJS", FileActionUtils.serializeObjects(items, activity.getApplicationContext()));
            intent.putExtra("SRC_STORAGE_TYPE", storageType);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            // Any failure, including creating the vault folder or serializing the items, ends as a
            // toast; nothing is thrown to the caller.
            android.widget.Toast.makeText(activity, e.getLocalizedMessage(), android.widget.Toast.LENGTH_LONG).show();
        }
    }
}
