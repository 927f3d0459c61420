/*
 * Keeps a vault's settings in a marker file in the vault folder. saveConfig writes the chosen
 * key-derivation, cipher and mode as short codes in plain JSON. The storage type, cloud id, paths
 * and key go into separate JSON, encrypted with VaultCipher under the second argument and
 * Base64-encoded; loadConfig reverses this and fills the fields. createOrOpen either loads an
 * existing marker and checks the key or picks algorithms for a new one, then saves. Which of two
 * marker names exists decides the marker path and whether the password or PIN screen opens, so
 * currentPath must be set first.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.quarelia.filex.Vault.FilesVaultOperationActivity;
import com.quarelia.filex.Vault.FilesVaultOperationActivityPin;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.crypto.CryptoException;
import app.model.ItemLabel;
import app.util.FileUtil;

public final class VaultConfig extends ItemLabel {
    public VaultConfig() {
        masterKdf = "";
        masterCipher = "";
        masterMode = "";
    }


    /**
     * When a marker exists, its stored key must equal enc_key or an exception is thrown; in both
     * cases the marker is rewritten with enc_key, encrypted with path given as the cipher config's
     * key. For a new vault, PBKDF2WithHmacSHA256 is used when this runtime's SecretKeyFactory
     * supports it, otherwise the SHA1 variant.
     */
    public VaultConfig createOrOpen(String path, String enc_key) throws Exception {
        String markerPath = getMarkerPath();
        if (app.util.FileUtil.exists(markerPath)) {
            loadConfig(markerPath, path);
            if (encryptKey.equals(enc_key) == false) {
                throw new Exception("password did not match");
            }
        } else {
            String kdf = "PBKDF2WithHmacSHA256";
            try {
                javax.crypto.SecretKeyFactory f = javax.crypto.SecretKeyFactory.getInstance(kdf);
                masterKdf = kdf;
            } catch (java.security.NoSuchAlgorithmException e) {
                masterKdf = "PBKDF2WithHmacSHA1";
            }
            masterCipher = "AES";
            masterMode = "AES/CBC/PKCS5Padding";
        }

        encryptKey = enc_key;
        saveConfig(markerPath, path);

        encryptKey = enc_key;

        return this;
    }

    /**
     * Unlike saveConfig, this puts the algorithm names themselves and the key into plain JSON.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("ENCRYPT_KEY", encryptKey);
        obj.put("master_p", masterKdf);
        obj.put("master_a", masterCipher);
        obj.put("master_c", masterMode);

        return obj;
    }

    /**
     * Prefers .vault_marker in currentPath when it exists; otherwise it returns the .vault_marker2
     * path whether or not that file exists, so callers must still check existence.
     */
    public String getMarkerPath() {
        String type = currentPath + "/" + ".vault_marker";
        if (app.util.FileUtil.exists(type)) {
            return type;
        } else return currentPath + "/" + ".vault_marker2";
    }

    /**
     * .vault_marker opens the password activity; any other case, including no marker at all, opens
     * the PIN activity.
     */
    public Intent getActivityIntent(Context context) {
        String markerType = getMarkerPath().endsWith(".vault_marker") ? "PASS" : "PIN";

        if (markerType.equals("PASS")) {

            return new Intent(context, FilesVaultOperationActivity.class);
        } else {
            return new Intent(context, FilesVaultOperationActivityPin.class);
        }
    }

    /**
     * True when either marker file exists.
     */
    public boolean hasMarker() {
        {
            if (app.util.FileUtil.exists(getMarkerPath())) {
                return true;
            }
        }
        return false;
    }

    public String encryptKey = null;
    public String storageType = "Storage";
    public String cloudId = "";
    public String rootPath = "";
    public String currentPath = "";
    public String masterKdf;
    public String masterCipher;
    public String masterMode;


    /**
     * Returns null without a marker; otherwise it loads the whole config, replacing this object's
     * fields, and returns the stored key.
     */
    public String readEncryptKey(String path) throws java.io.IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, org.json.JSONException, CryptoException {
        String markerPath = getMarkerPath();
        File f = new File(getMarkerPath());
        if (f.exists()) {
            this.loadConfig(markerPath, path);
            return encryptKey;
        } else {
            return null;
        }
    }

    /**
     * Reads the marker at to, maps the codes back to algorithm names, decrypts master_d with a
     * throwaway config whose key is path, and copies the decrypted values into this object.
     * master_p "1" gives the SHA1 KDF and any other value the SHA256 one. master_a and master_c
     * change the fields only when they are "1", so earlier values are kept otherwise.
     */
    public VaultConfig loadConfig(String to, String path) throws java.io.IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, org.json.JSONException, CryptoException {

        app.crypto.VaultCipher s = new app.crypto.VaultCipher();
        String content = FileUtil.readDataFromFile(to);
        JSONObject json = new JSONObject(content);
        VaultConfig config = new VaultConfig();

        if (json.getString("master_p").equals("1")) {
            masterKdf = "PBKDF2WithHmacSHA1";
        } else {
            masterKdf = "PBKDF2WithHmacSHA256";
        }

        if (json.getString("master_a").equals("1")) {
            masterCipher = "AES";
        }

        if (json.getString("master_c").equals("1")) {
            masterMode = "AES/CBC/PKCS5Padding";
        }

        config.masterKdf = masterKdf;
        config.masterCipher = masterCipher;
        config.masterMode = masterMode;
        config.encryptKey = path;




        byte[] bytes = s.decrypt(app.util.Base64Util.decode(json.getString("master_d")), config);
        String data_str = new String(bytes, StandardCharsets.UTF_8);
        JSONObject json2 = new JSONObject(data_str);

        storageType = json2.getString("STORAGE_TYPE");
        cloudId = json2.getString("CLOUD_ID");
        rootPath = json2.getString("ROOT_PATH");
        currentPath = json2.getString("CURRENT_PATH");
        encryptKey = json2.getString("ENCRYPT_KEY");
        return this;
    }


    public void saveConfig(String inner_folder, String path) throws java.io.IOException, java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException, javax.crypto.NoSuchPaddingException, org.json.JSONException {
        app.crypto.VaultCipher s = new app.crypto.VaultCipher();
        VaultConfig config = new VaultConfig();
        config.encryptKey = path;
        config.masterKdf = masterKdf;
        config.masterCipher = masterCipher;
        config.masterMode = masterMode;


        JSONObject json = new JSONObject();
        // PBKDF2WithHmacSHA1 is stored as master_p "1" and every other KDF as "2". master_a and
        // master_c are written only for AES and AES/CBC/PKCS5Padding, and org.json's getString in
        // loadConfig throws when either key is absent.
        if (masterKdf.equals("PBKDF2WithHmacSHA1")) {
            json.put("master_p", "1");
        } else {

            json.put("master_p", "2");
        }
        if (masterCipher.equals("AES")) {
            json.put("master_a", "1");
        }
        if (masterMode.equals("AES/CBC/PKCS5Padding")) {
            json.put("master_c", "1");
        }
        JSONObject json2 = new JSONObject();
        json2.put("STORAGE_TYPE", storageType);
        json2.put("CLOUD_ID", cloudId);
        json2.put("ROOT_PATH", rootPath);
        json2.put("CURRENT_PATH", currentPath);
        json2.put("ENCRYPT_KEY", encryptKey);
        byte[] data = json2.toString().getBytes(StandardCharsets.UTF_8);
        byte[] bytes = s.encrypt(data, config);
        json.put("master_d", app.util.Base64Util.encode(bytes));

        FileUtil.writeDataToFile(inner_folder, json.toString());

    }

}
