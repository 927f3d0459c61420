/*
 * Models one plain file in a local vault, addressed by the path that getId2 returns. Reads and
 * writes go straight to that path, and getUri shares it through a FileProvider. Deleting the item
 * removes the file and its metadata entry. The path is not fixed at construction: resolve and
 * getParent rebuild it as parent id + "/" + name and refresh size, modified time and hidden flag
 * from disk, so calling them changes what the path-based methods use. Renaming rewrites the stored
 * metadata through ThumbnailLoader with the VaultConfig held in info.
 */
package app.localstore;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.crypto.CryptoException;
import app.factory.FileItemFactory;
import app.fs.FileDeleter;
import app.model.FileItem;
import app.task.ThumbnailLoader;
import app.task.VaultConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalFileItem extends FileItem {
    @Override
    public final String getDisplayName() {
        // optString yields an empty string, not null, when "display_name" is absent.
        return this.json.optString("display_name");
    }

    public LocalFileItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public final boolean isFile() {
        return true;
    }

    @Override
    public final String getFileKey() {
        // The key is the path itself when something exists there, and null otherwise.
        if (new File(getId2()).exists()) {
            return getId2();
        }
        return null;
    }

    @Override
    public final InputStream openContentStream() {
        try {
            return new FileInputStream(getId2());
        } catch (FileNotFoundException e) {
            // The FileNotFoundException escapes unchanged even though this method declares no
            // checked exceptions.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final OutputStream openOutputStream2() throws FileNotFoundException {
        // Append is false, so an existing file is truncated before the first write.
        return new FileOutputStream(getId2(), false);
    }

    @Override
    public final boolean isLocal() {
        return true;
    }

    @Override
    public final Uri getUri(Context context) {
        // The authority is the package name plus ".provider", for example "a.b" gives
        // "a.b.provider". getUriForFile throws IllegalArgumentException if no matching provider
        // covers the path.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(getId2()));
    }

    @Override
    public final FileItem getChild(String newName) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, CryptoException {
        // Both casts require info to be a VaultConfig, otherwise a ClassCastException is thrown.
        VaultConfig vaultConfig = (VaultConfig) this.info;
        JSONObject meta = ThumbnailLoader.readMeta(getParentId(), getName2(), (VaultConfig) this.info);
        meta.put("name", newName);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(meta.getString("parent_id"));
        stringBuilder.append("/");
        stringBuilder.append(newName);
        // The metadata id becomes parent_id + "/" + newName, for example "/v" and "b.txt" give
        // "/v/b.txt". The file on disk keeps its name, and the same object is returned.
        meta.put("id", stringBuilder.toString());
        // The metadata is written back under the unchanged getName2 key, so later reads by that
        // name still find it.
        ThumbnailLoader.writeMeta(FileItemFactory.fromPath(getParentId(), "SKY_LOCAL_VAULT_FOLDER"), getName2(), meta, vaultConfig);
        setDisplayName(newName);
        return this;
    }

    @Override
    public final FileItem resolve() throws IOException {
        FileItem fileItem;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getParentId());
        stringBuilder.append("/");
        stringBuilder.append(getName2());
        String path = stringBuilder.toString();
        File file = new File(path);
        if (!file.exists()) {
            // If the parent directory is missing, createNewFile throws an IOException, which
            // propagates.
            file.createNewFile();
        }
        setSize(file.length());
        setUpdatedTime(file.lastModified());
        setHidden(file.isHidden() ? 1 : 0);
        setId(path);
        fileItem = this;
        return fileItem;
    }

    @Override
    public final void delete2() throws IOException {
        FileDeleter.deleteFile(new File(getItemId()));
        ThumbnailLoader.deleteMeta(getParentId(), getName2());
    }

    @Override
    public final FileItem getParent() {
        FileItem fileItem;
        StringBuilder stringBuilder;
        // Rebuilds this item's own id rather than finding another item. A name of "/" gives "/". A
        // parent of "/" avoids a double slash: parent "/" with name "a" gives "/a", while parent
        // "/v" gives "/v/a".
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
        // Returns this with stats refreshed when the path exists, or null when it does not.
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

    @Override
    public final boolean isMovableTo(FileItem fileItem) {
        // Only the two vault types are accepted as destinations.
        return fileItem.getType().equals("SKY_LOCAL_VAULT_FOLDER") || fileItem.getType().equals("LOCAL_VAULT_FILE");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
