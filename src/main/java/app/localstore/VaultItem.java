/*
 * Manages a folder inside a local vault whose directory is the path from getId2. moveInto stores
 * incoming items in one of two ways. A source that is already a LOCAL_VAULT_FILE is copied byte
 * for byte under its target name. Any other source is encrypted into a file with a generated name,
 * using a key derived from the target's VaultConfig password with the algorithms that config
 * names. Listing skips metadata and marker entries and reads each child's display name from
 * metadata using the VaultConfig held in info. That info and this folder's context are handed down
 * to every listed child and to the item moveInto returns, so nested calls see the same vault
 * settings. resolve and getParent reset the id to parent id + "/" + name.
 */
package app.localstore;

import android.util.Log;

import app.crypto.CryptoException;
import app.factory.FileItemFactory;
import app.fs.FileDeleter;
import app.model.FileItem;
import app.model.SearchFilter;
import app.stream.StreamCopier;
import app.task.ThumbnailLoader;
import app.task.TransferTask;
import app.task.VaultConfig;
import app.util.AppUtils;
import app.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class VaultItem extends FileItem {
    public VaultItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public final boolean isLocal() {
        // Reported as local storage.
        return true;
    }

    @Override
    public final boolean isMovableTo(FileItem fileItem) {
        // Only the two vault types are accepted as destinations.
        return fileItem.getType().equals("SKY_LOCAL_VAULT_FOLDER") || fileItem.getType().equals("LOCAL_VAULT_FILE");
    }

    /**
     * Renames by metadata only: reads this item's metadata, sets name and id to parent_id + "/" +
     * newName, and writes it back under the old getName2 key. The directory on disk keeps its
     * name. For example, parent "/v" and newName "b" give id "/v/b".
     */
    @Override
    public final FileItem getChild(String newName) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, CryptoException {
        // info must be a VaultConfig for both casts to succeed, and it is also what writeMeta
        // receives.
        VaultConfig vaultConfig = (VaultConfig) this.info;
        JSONObject meta = ThumbnailLoader.readMeta(getParentId(), getName2(), (VaultConfig) this.info);
        meta.put("name", newName);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(meta.getString("parent_id"));
        stringBuilder.append("/");
        stringBuilder.append(newName);
        meta.put("id", stringBuilder.toString());
        ThumbnailLoader.writeMeta(FileItemFactory.fromPath(getParentId(), "SKY_LOCAL_VAULT_FOLDER"), getName2(), meta, vaultConfig);
        setDisplayName(newName);
        return this;
    }

    @Override
    public final FileItem findChild(String name) {
        // Returns null for every name, so lookups by name find nothing in this folder.
        return null;
    }

    @Override
    public final FileItem resolve() throws IOException {
        FileItem fileItem;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getParentId());
        stringBuilder.append("/");
        stringBuilder.append(getName2());
        String path = stringBuilder.toString();
        // The id is set before FileUtil.mkDirectory supplies the directory. The folder reports
        // size 0, with time and hidden flag taken from that directory.
        setId(path);
        File directory = FileUtil.mkDirectory(getParentId(), getName2());
        setSize(0L);
        setUpdatedTime(directory.lastModified());
        setHidden(directory.isHidden() ? 1 : 0);
        fileItem = this;
        return fileItem;
    }

    @Override
    public final boolean isFile() {
        // Reported as a folder, not a file.
        return false;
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
    public final FileItem moveInto(FileItem fileItem, String newName, TransferTask transferTask) throws Exception {
        // fileName starts as newName. targetName is newName, or the source's name when newName is
        // null, and becomes the display name of the returned item.
        String fileName = newName;
        String targetName = newName != null ? fileName : fileItem.getName2();
        int written = 0;
        if (fileItem.getType().equals("LOCAL_VAULT_FILE")) {
            // Vault files are copied as they are; anything else is encrypted into a new .flock file
            fileName = targetName;
            // In the copy branch the file is written under targetName itself, so name and
            // display_name match. Append is false, so an existing file of that name is
            // overwritten.
            File file = new File(getId2() + "/" + targetName);
            OutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                try {
                    inputStream = fileItem.openContentStream();
                    byte[] buffer = new byte[1048576];
                    // Cancellation is checked before the output file is opened, so cancelling at
                    // this point creates no file. After that it is checked after each 1 MiB chunk.
                    if (transferTask != null && transferTask.isCancelled()) {
                        throw new Exception("Operation cancelled");
                    }
                    outputStream = new FileOutputStream(file, false);
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        // Marks that at least one chunk was written. The catch below deletes the
                        // partial file only when this is set.
                        written = 1;
                        if (transferTask != null && transferTask.isCancelled()) {
                            throw new Exception("Operation cancelled");
                        }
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
            // On success both streams are closed before the shared code reads the new file's
            // length.
            inputStream.close();
            outputStream.close();
        } else {
            // This folder's VaultConfig is used for metadata, while the key settings come from the
            // target item's own info.
            VaultConfig vaultConfig = (VaultConfig) this.info;
            // The encrypted file gets a name generated by FileItemFactory.newFileName with the
            // ".flock" argument, and it is created through a child item of this folder.
            fileName = FileItemFactory.newFileName(fileItem.isFile(), ".flock");
            FileItem target = FileItemFactory.child(this, fileName);
            Object glideState = app.crypto.VaultCipher.LOCK;
            OutputStream openOutputStream = target.openOutputStream2();
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0});
            VaultConfig targetConfig = (VaultConfig) target.getInfo();
            // The password comes from the target's encryptKey through VaultCipher.passwordOf.
            String password = app.crypto.VaultCipher.passwordOf(targetConfig.encryptKey);
            Random secureRandom = new SecureRandom();
            // The salt and a second random block are written ahead of the ciphertext
            byte[] salt = new byte[16];
            secureRandom.nextBytes(salt);
            // The salt is written first and then reused below as the key-derivation salt.
            openOutputStream.write(salt);
            byte[] randomBlock = new byte[16];
            secureRandom.nextBytes(randomBlock);
            // After these two 16-byte writes the file holds 32 bytes, so the ciphertext from the
            // cipher stream begins at offset 32.
            openOutputStream.write(randomBlock);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(targetConfig.masterKdf);
            // The PBEKeySpec takes the password, the salt, 1014 iterations and a requested key
            // length of 256 bits, and the algorithm is named by masterKdf.
            byte[] encoded = keyFactory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1014, 256)).getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(encoded, targetConfig.masterCipher);
            Cipher cipher = Cipher.getInstance(targetConfig.masterMode);
            // Mode 1 is Cipher.ENCRYPT_MODE, and the transformation comes from masterMode.
            cipher.init(1, secretKeySpec, ivParameterSpec);
            // Closing this stream finishes the cipher, writing any final block, and also closes
            // the target's stream underneath it.
            CipherOutputStream cipherOutputStream = new CipherOutputStream(openOutputStream, cipher);
            InputStream openContentStream = fileItem.openContentStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(openContentStream);
            StreamCopier.copy(bufferedInputStream, cipherOutputStream);
            bufferedInputStream.close();
            // The input is closed before the cipher stream, and the ciphertext is complete before
            // metadata is created below.
            cipherOutputStream.close();
            ThumbnailLoader.createMeta(this, fileName, fileItem, vaultConfig);
            // In this branch cancellation is checked only after the whole file has been encrypted
            // and its metadata created, so a cancelled task still leaves both behind.
            if (transferTask != null && transferTask.isCancelled()) {
                throw new Exception("Operation cancelled");
            }
            if (transferTask != null) {
                // Progress is added once, as the source's reported size, not the bytes actually
                // written.
                transferTask.addProgress(fileItem.getSize());
            }
        }
        JSONObject jsonObject = new JSONObject();
        // Both branches return a LOCAL_VAULT_FILE item. For example, folder "/v", generated name
        // "g1", a null newName and source "a.jpg" give name "g1", display name "a.jpg" and id
        // "/v/g1".
        jsonObject.put("type", "LOCAL_VAULT_FILE");
        jsonObject.put("root_type", getRootType());
        jsonObject.put("name", fileName);
        jsonObject.put("display_name", targetName);
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getId2());
        stringBuilder.append("/");
        stringBuilder.append(fileName);
        String path = stringBuilder.toString();
        jsonObject.put("id", path);
        jsonObject.put("parent_id", getId2());
        File copiedFile = new File(path);
        jsonObject.put("size", copiedFile.length());
        jsonObject.put("updated_time", copiedFile.lastModified());
        FileItem result = FileItemFactory.fromJson(jsonObject);
        // The returned item shares this folder's info and context, so later calls on it use the
        // same VaultConfig.
        result.info = this.info;
        result.context = this.context;
        return result;
    }

    @Override
    public final ArrayList listChildren(boolean showHidden) {
        try {
            StringBuilder stringBuilder;
            // info must be a VaultConfig; it is used to read each child's metadata.
            VaultConfig vaultConfig = (VaultConfig) this.info;
            Log.v("f", "getAllChilds:" + getId2());
            ArrayList arrayList = new ArrayList();
            String id = getId2();
            Log.i("f", getId2());
            String[] listDirectory = AppUtils.listDirectory(id);
            // A null or empty listing is logged and returns an empty list.
            if (listDirectory == null || listDirectory.length == 0) {
                Log.i("f", "0 childs");
            } else {
                for (String childName : Arrays.asList(listDirectory)) {
                    // Metadata entries and both marker files are skipped and never listed.
                    if (!(childName.startsWith("meta_") || childName.equals(".vault_marker"))) {
                        if (!childName.equals(".vault_marker2")) {
                            JSONObject jsonObject = new JSONObject();
                            // At the root the id "/" is not prepended, so child "a" becomes "/a"
                            // rather than "//a".
                            if (getId2().equals("/")) {
                                stringBuilder = new StringBuilder();
                            } else {
                                stringBuilder = new StringBuilder();
                                stringBuilder.append(id);
                            }
                            stringBuilder.append("/");
                            stringBuilder.append(childName);
                            String path = stringBuilder.toString();
                            Log.i("f", path);
                            File file = new File(path);
                            // Hidden entries are dropped unless showHidden is true.
                            if (!showHidden) {
                                if (file.isHidden()) {
                                    continue;
                                }
                            }
                            // Whether the path is a directory decides the type:
                            // SKY_LOCAL_VAULT_FOLDER for directories, LOCAL_VAULT_FILE otherwise.
                            boolean isDirectory = new File(path).isDirectory();
                            File childFile = new File(path);
                            long length = childFile.length();
                            long lastModified = childFile.lastModified();
                            String displayName;
                            String type;
                            try {
                                // The display name comes from the child's metadata. If reading it
                                // throws, the child is logged and left out, so a file without
                                // readable metadata never appears.
                                displayName = ThumbnailLoader.displayNameOf(ThumbnailLoader.readMeta(getId2(), childName, vaultConfig));
                                type = isDirectory ? "SKY_LOCAL_VAULT_FOLDER" : "LOCAL_VAULT_FILE";
                            } catch (Exception e) {
                                Log.i("f", String.valueOf(e.getLocalizedMessage()));
                                continue;
                            }
                            jsonObject.put("type", type);
                            jsonObject.put("root_name", getRootName());
                            jsonObject.put("name", childName);
                            jsonObject.put("display_name", displayName);
                            jsonObject.put("id", path);
                            jsonObject.put("parent_id", getId2());
                            jsonObject.put("root_type", getRootType());
                            jsonObject.put("size", length);
                            jsonObject.put("updated_time", lastModified);
                            FileItem child = FileItemFactory.fromJson(jsonObject);
                            // Each child inherits context and info, so a nested listing or
                            // moveInto on it uses the same VaultConfig.
                            child.context = this.context;
                            child.info = this.info;
                            arrayList.add(child);
                        }
                    }
                }
                // The log text joins the count with no separator, for example "getAllChilds:
                // count3".
                stringBuilder = new StringBuilder();
                stringBuilder.append("getAllChilds: count");
                stringBuilder.append(arrayList.size());
                Log.v("f", stringBuilder.toString());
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
        // Rebuilds this item's own id from parent id and name, avoiding a double slash when the
        // parent is "/". It returns this with refreshed stats, or null when the path is missing.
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

    @Override
    public final ArrayList filterChildren(SearchFilter searchFilter, boolean showHidden, String query) {
        // The filter and query are ignored, so this returns the same list as listChildren.
        return listChildren(showHidden);
    }

    @Override
    public final String getDisplayName() {
        // Both the display name and the id read from JSON yield an empty string when the key is
        // missing.
        return json.optString("display_name");
    }

    @Override
    public final String getItemId() {
        return json.optString("id");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
