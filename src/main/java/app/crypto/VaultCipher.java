package app.crypto;

import app.model.FileItem;
import app.task.VaultConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The vault's cipher. A record (a vault file, or a byte block such as the config and the meta_
 * sidecars) is a 16-byte salt, 16 random bytes, then the data encrypted with the config's
 * cipher and mode (all-zero IV) under a key derived by the config's KDF from the password
 * (passwordOf(config.encryptKey)), the salt, 1014 rounds and 256 bits; VaultItem writes files the
 * same way.
 */
public final class VaultCipher {
    /** Lock held while a vault file is written or read out. */
    public static final Object LOCK = new Object();

    /**
     * Rounds, key size and salt length are part of the record format. Changing any of them makes
     * existing records and vault files undecryptable.
     */
    private static final int ROUNDS = 1014;
    private static final int KEY_BITS = 256;
    private static final int SALT_BYTES = 16;

    /** The password the key is derived from, for a config's encrypt key. */
    public static String passwordOf(String encryptKey) {
        // Null is treated as the empty password, so null and "" derive the same key.
        return encryptKey == null ? "" : encryptKey;
    }

    private static Cipher cipher(int mode, VaultConfig config, byte[] salt) throws NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(config.masterKdf);
        // The KDF, mode and cipher names all come from the config. Records must be decrypted with
        // the same values they were written with.
        byte[] key = factory.generateSecret(new PBEKeySpec(passwordOf(config.encryptKey).toCharArray(), salt, ROUNDS, KEY_BITS)).getEncoded();
        Cipher cipher = Cipher.getInstance(config.masterMode);
        // Encryption and decryption both build the cipher here, so they always use the same fixed
        // IV.
        cipher.init(mode, new SecretKeySpec(key, config.masterCipher), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    /** Encrypts data into a record. */
    public byte[] encrypt(byte[] data, VaultConfig config) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecureRandom random = new SecureRandom();
        byte[] head = new byte[SALT_BYTES * 2];
        random.nextBytes(head);
        byte[] salt = new byte[SALT_BYTES];
        System.arraycopy(head, 0, salt, 0, SALT_BYTES);
        // The whole input is encrypted in memory. The record is the 32-byte head followed by the
        // ciphertext.
        byte[] body = cipher(Cipher.ENCRYPT_MODE, config, salt).doFinal(data);
        byte[] out = new byte[head.length + body.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return out;
    }

    /** Decrypts a record; a short record or a wrong key gives CryptoException. */
    public byte[] decrypt(byte[] record, VaultConfig config) throws CryptoException {
        // Anything under 32 bytes cannot hold the head. Exactly 32 bytes passes this check and
        // decrypts an empty body.
        if (record == null || record.length < SALT_BYTES * 2) {
            throw new CryptoException("Not a vault record");
        }
        byte[] salt = new byte[SALT_BYTES];
        System.arraycopy(record, 0, salt, 0, SALT_BYTES);
        try {
            // Decryption starts at offset 32, skipping the salt and the 16 bytes after it.
            return cipher(Cipher.DECRYPT_MODE, config, salt).doFinal(record, SALT_BYTES * 2, record.length - SALT_BYTES * 2);
        } catch (GeneralSecurityException e) {
            // A wrong key or damaged data surfaces here as a GeneralSecurityException. Callers see
            // only CryptoException.
            throw new CryptoException("Unable to decrypt: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Writes the plain content of vault file source (its info is the VaultConfig) into target
     * (a new file, e.g. when moving out of the vault).
     */
    public static void decryptTo(FileItem source, FileItem target) throws Exception {
        VaultConfig config = (VaultConfig) source.getInfo();
        // The whole copy runs under LOCK, shared with vault writes, so only one vault file is in
        // transit at a time across threads.
        synchronized (LOCK) {
            InputStream in = source.openContentStream();
            OutputStream out = null;
            try {
                byte[] head = new byte[SALT_BYTES * 2];
                int got = 0;
                // read may return fewer bytes than asked for, so the loop runs until all 32 head
                // bytes arrive. End of stream before that rejects the file.
                while (got < head.length) {
                    int n = in.read(head, got, head.length - got);
                    if (n < 0) {
                        throw new CryptoException("Not a vault file: " + source.getName2());
                    }
                    got += n;
                }
                byte[] salt = new byte[SALT_BYTES];
                System.arraycopy(head, 0, salt, 0, SALT_BYTES);
                // CipherInputStream decrypts as it reads, so a file larger than memory streams
                // through in 64 KiB chunks.
                InputStream plain = new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE, config, salt));
                out = target.openOutputStream2();
                byte[] buffer = new byte[65536];
                int read;
                while ((read = plain.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // An error while closing the input is swallowed so the output still gets closed.
                // An error while closing the output propagates.
                try {
                    in.close();
                } catch (IOException e) {
                    // closing only
                }
                // out stays null when the head check or cipher setup throws, so the target is
                // never opened in that case.
                if (out != null) {
                    out.close();
                }
            }
        }
    }
}
