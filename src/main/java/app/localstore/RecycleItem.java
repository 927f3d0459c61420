/*
 * Manages a recycle folder on local storage. Items moved in are copied byte for byte into files
 * with freshly generated names, and ThumbnailLoader.createMeta records metadata for each copy.
 * Listing reads each child's original path back from that metadata to build the name shown to the
 * user. Deleting removes the directory tree recursively, then its metadata entry. Paths come from
 * getId2, which resolve and getParent reset to parent id + "/" + name; resolve also creates the
 * directory. Children are built as JSON and turned into items by FileItemFactory.fromJson,
 * carrying this folder's root name and type. Checked failures from copying and listing escape
 * unchecked through sneakyThrow.
 */
package app.localstore;

import android.util.Log;

import app.factory.FileItemFactory;
import app.fs.FileDeleter;
import app.model.FileItem;
import app.model.SearchFilter;
import app.task.ThumbnailLoader;
import app.task.TransferTask;
import app.util.AppUtils;
import app.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecycleItem extends ItemSource {
    @Override
    public final String getDisplayName() {
        // Both the display name and the id read from JSON yield an empty string when the key is
        // missing.
        return this.json.optString("display_name");
    }

    @Override
    public final String getItemId() {
        return this.json.optString("id");
    }

    public RecycleItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public final boolean isMovableTo(FileItem fileItem) {
        // The only accepted destination type is SKY_LOCAL_RECYCLE_FOLDER.
        return fileItem.getType().equals("SKY_LOCAL_RECYCLE_FOLDER") || fileItem.getType().equals("SKY_LOCAL_RECYCLE_FOLDER");
    }

    @Override
    public final FileItem moveInto(FileItem fileItem, String newName, TransferTask transferTask) throws IOException, JSONException {
        try {
            if (newName == null) {
                // A null newName falls back to the source's name. It only becomes display_name;
                // the file on disk gets the generated name.
                newName = fileItem.getName2();
            }
            // The file name comes from FileItemFactory.newFileName with the ".rcl" argument, so it
            // is independent of newName.
            String fileName = FileItemFactory.newFileName(fileItem.isFile(), ".rcl");
            // The copy is created directly under getId2. If that directory does not exist,
            // FileOutputStream throws FileNotFoundException, which ends up in the outer handler.
            File file = new File(getId2() + "/" + fileName);
            int written = 0;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                try {
                    inputStream = fileItem.openContentStream();
                    outputStream = new FileOutputStream(file, false);
                    // Copies in 1 MiB (1048576-byte) chunks. Each chunk's byte count is added to
                    // transferTask when one is given, so the reported progress sums to the bytes
                    // copied.
                    byte[] buffer = new byte[1048576];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        // Set once the first chunk has been written. The catch below deletes the
                        // target only when this flag is set.
                        written = 1;
                        if (transferTask != null) {
                            transferTask.addProgress((long) read);
                        }
                    }
                } catch (Exception e) {
                    // Close both streams and drop the partial copy before rethrowing
                    if (inputStream != null) {
                        inputStream.close();
                        inputStream = null;
                    }
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                    if (written != 0) {
                        file.delete();
                    }
                    throw e;
                }
            } catch (Throwable th) {
                // The outer handler closes whatever the inner one did not already close and null
                // out, then rethrows.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                throw th;
            }
            // On success both streams are closed before metadata is recorded and the copy's length
            // is read.
            inputStream.close();
            outputStream.close();
            // Passes null as the config, whereas VaultItem passes its VaultConfig.
            ThumbnailLoader.createMeta(this, fileName, fileItem, null);
            JSONObject jsonObject = new JSONObject();
            // The returned item is typed LOCAL_VAULT_FILE and shown under newName. For example,
            // folder "/r" and generated name "g1" give name "g1" and id "/r/g1", with size and
            // time read from the new file.
            jsonObject.put("type", "LOCAL_VAULT_FILE");
            jsonObject.put("name", fileName);
            jsonObject.put("display_name", newName);
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getId2());
            stringBuilder.append("/");
            stringBuilder.append(fileName);
            String path = stringBuilder.toString();
            jsonObject.put("id", path);
            jsonObject.put("parent_id", getId2());
            jsonObject.put("root_type", getRootType());
            final File copiedFile = new File(path);
            jsonObject.put("size", copiedFile.length());
            jsonObject.put("updated_time", copiedFile.lastModified());
            return FileItemFactory.fromJson(jsonObject);
        } catch (Throwable throwable) {
            // Any failure, including an IOException or JSONException, is rethrown without
            // wrapping.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final ArrayList filterChildren(SearchFilter searchFilter, boolean showHidden, String query) {
        // The filter and query are ignored, so this returns the same list as listChildren.
        return listChildren(showHidden);
    }

    @Override
    public final FileItem resolve() throws IOException {
        setId(getParentId() + "/" + getName2());
        // The id is set first, then FileUtil.mkDirectory supplies the directory. A folder reports
        // size 0 and takes its time and hidden flag from that directory.
        File directory = FileUtil.mkDirectory(getParentId(), getName2());
        setSize(0L);
        setUpdatedTime(directory.lastModified());
        setHidden(directory.isHidden() ? 1 : 0);
        return this;
    }

    @Override
    public final boolean isRoot() {
        // True only when the id is exactly "/".
        return getId2().equals("/");
    }

    @Override
    public final void delete2() {
        // Removes the whole tree at getItemId, then the metadata kept under parent id and name.
        FileDeleter.deleteRecursively(new File(getItemId()));
        ThumbnailLoader.deleteMeta(getParentId(), getName2());
    }

    @Override
    public final String getFileKey() {
        // Returns the path when something exists there, or null otherwise.
        if (new File(getId2()).exists()) {
            return getId2();
        }
        return null;
    }

    @Override
    public final FileItem getChild(String newName) throws Exception {
        // Every call throws, so a recycled item cannot be renamed through this method.
        throw new Exception("Renaming of Recycle Item not possible");
    }

    @Override
    public final ArrayList listChildren(boolean showHidden) {
        try {
            StringBuilder stringBuilder;
            ArrayList arrayList = new ArrayList();
            String id = getId2();
            // A null or empty listing yields an empty list.
            String[] listDirectory = AppUtils.listDirectory(id);
            if (listDirectory != null && listDirectory.length != 0) {
                for (String childName : Arrays.asList(listDirectory)) {
                    // Entries whose names start with "meta_" are never turned into items.
                    if (childName.startsWith("meta_")) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    // At the root the id "/" is not prepended, so child "a" becomes "/a" rather
                    // than "//a".
                    if (isRoot()) {
                        stringBuilder = new StringBuilder();
                    } else {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(id);
                    }
                    stringBuilder.append("/");
                    stringBuilder.append(childName);
                    String path = stringBuilder.toString();
                    File file = new File(path);
                    // Hidden entries are dropped unless showHidden is true.
                    if (!showHidden && file.isHidden()) {
                        continue;
                    }
                    String displayName;
                    try {
                        // The shown name is the last segment of the original path stored in the
                        // child's metadata, read without a VaultConfig; for example
                        // "/x/Docs/a.txt" gives "a.txt". A child whose metadata cannot be read is
                        // logged and left out.
                        String originalPath = ThumbnailLoader.originalPathOf(ThumbnailLoader.readMeta(getId2(), childName, null));
                        displayName = new File(originalPath).getName();
                    } catch (Exception e) {
                        Log.i("c", String.valueOf(e.getLocalizedMessage()));
                        continue;
                    }
                    // Directories become SKY_LOCAL_RECYCLE_FOLDER entries and everything else
                    // SKY_LOCAL_FILE_RECYCLE.
                    if (file.isDirectory()) {
                        jsonObject.put("type", "SKY_LOCAL_RECYCLE_FOLDER");
                    } else {
                        jsonObject.put("type", "SKY_LOCAL_FILE_RECYCLE");
                    }
                    jsonObject.put("root_name", getRootName());
                    jsonObject.put("root_type", getRootType());
                    jsonObject.put("name", childName);
                    jsonObject.put("display_name", displayName);
                    jsonObject.put("id", path);
                    jsonObject.put("parent_id", id);
                    File childFile = new File(path);
                    jsonObject.put("size", childFile.length());
                    jsonObject.put("updated_time", childFile.lastModified());
                    arrayList.add(FileItemFactory.fromJson(jsonObject));
                }
            }
            return arrayList;
        } catch (Throwable throwable) {
            // Checked failures, such as a JSONException from put, leave as unchecked throws.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final FileItem getParent() {
        FileItem fileItem;
        StringBuilder stringBuilder;
        // Rebuilds this item's own id from parent id and name, the same way LocalFileItem does. It
        // returns this with refreshed stats, or null when the path is missing.
        if (getName2().equals("/")) {
            setId(getName2());
        } else {
            if (getParentId().equals("/")) {
                stringBuilder = new StringBuilder();
                stringBuilder.append(getParentId());
            } else {
                stringBuilder = new StringBuilder();
                stringBuilder.append(getParentId());
                stringBuilder.append("/");
            }
            stringBuilder.append(getName2());
            setId(stringBuilder.toString());
        }
        File file = new File(getId2());
        if (file.exists()) {
            setSize(file.length());
            setUpdatedTime(file.lastModified());
            setHidden(file.isHidden() ? 1 : 0);
            fileItem = this;
        } else {
            fileItem = null;
        }
        return fileItem;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
