/*
 * Stores one PIN in a JSON file in the app data directory, encrypted with an AES key looked up in
 * the Android Keystore under the alias "secret". savePin encrypts in CBC mode with a
 * provider-chosen IV and writes the Base64 ciphertext and IV under two keys. readPin returns null
 * when no file exists; otherwise it decodes both values and decrypts. Both methods load the
 * keystore into the shared field before calling getSecretKey, which reads that field, so
 * getSecretKey cannot be called first.
 */
package jalvivan;

import android.app.Activity;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.util.Pair;



import app.util.AppUtils;
import app.util.FileUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class PinVault {

    /**
     * Stays null until readPin or savePin loads it.
     */
    public KeyStore keyStore = null;
    public String transformation = "AES/CBC/PKCS7Padding";

    public String storeFileName = "filex_secrect_store.json";

    public final SecretKey getSecretKey() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // An existing key is reused so the stored ciphertext can still be decrypted.
        KeyStore.Entry entry = this.keyStore.getEntry("secret", null);
        if (entry != null) {
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        // Purpose 3 combines encrypt (1) and decrypt (2). Randomized encryption requires the IV to
        // come from the provider rather than the caller.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("secret", 3).setBlockModes("CBC").setEncryptionPaddings("PKCS7Padding").setUserAuthenticationRequired(false).setRandomizedEncryptionRequired(true).build();
        keyGenerator.init(spec);
        return keyGenerator.generateKey();
    }

    public final String readPin(Activity activity) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String path = getStoreFilePath(activity);
        if (!FileUtil.exists(path)) {
            // Null means no PIN has been saved yet.
            return null;
        }
        String json = FileUtil.readDataFromFile(path);
        JSONObject jsonObject = new JSONObject(json);
        Pair pair = new Pair(jsonObject.getString("VAULT_LOG_IN_SECRET_PIN_secret"), jsonObject.getString("VAULT_LOG_IN_SECRET_PIN_iv"));
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        this.keyStore = keyStore;
        keyStore.load(null);
        // Flag 1 is Base64.NO_PADDING, the same flag savePin used for encoding.
        byte[] secretBytes = Base64.decode((String) pair.first, 1);
        byte[] ivBytes = Base64.decode((String) pair.second, 1);
        Cipher cipher = Cipher.getInstance(this.transformation);
        // DECRYPT_MODE needs the IV saved by savePin.
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(), new IvParameterSpec(ivBytes));
        return new String(cipher.doFinal(secretBytes), StandardCharsets.UTF_8);
    }

    public final void savePin(Activity activity, String pin) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        this.keyStore = keyStore;
        keyStore.load(null);
        String path = getStoreFilePath(activity);
        JSONObject jsonObject = new JSONObject();
        // The existing file is parsed first so its other keys survive; the two PIN keys are
        // overwritten.
        if (FileUtil.exists(path)) {
            jsonObject = new JSONObject(FileUtil.readDataFromFile(path));
        }
        Cipher cipher = Cipher.getInstance(this.transformation);
        // No IV is passed, so the provider generates one; it is read back from the cipher.
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey());
        byte[] encrypted = cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8));
        // This is the IV the provider chose during init, and readPin needs it for decryption.
        byte[] iv = cipher.getIV();
        Pair<String, String> pair = new Pair<>(Base64.encodeToString(encrypted, 1), Base64.encodeToString(iv, 1));
        jsonObject.put("VAULT_LOG_IN_SECRET_PIN_secret", pair.first);
        jsonObject.put("VAULT_LOG_IN_SECRET_PIN_iv", pair.second);
        FileUtil.writeDataToFile(path, jsonObject.toString());
    }

    public final String getStoreFilePath(Activity activity) {
        return AppUtils.getAppDataDir(activity) + "/" + this.storeFileName;
    }
}
