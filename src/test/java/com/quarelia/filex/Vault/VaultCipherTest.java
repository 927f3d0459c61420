/*
 * Checks the vault's record cipher with a key and AES settings built by config: encrypting the
 * same data twice gives different records, neither shows the plaintext, the right key restores it,
 * a wrong key never returns it, and a record cut to 20 bytes is refused with CryptoException.
 */
package com.quarelia.filex.Vault;

import app.crypto.CryptoException;
import app.crypto.VaultCipher;
import app.task.VaultConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** The vault's record cipher: only the right key gives the data back. */
@RunWith(RobolectricTestRunner.class)
public class VaultCipherTest {

    /**
     * Each call builds a fresh VaultConfig, so encrypt and decrypt share only the key string and
     * the algorithm names set here.
     */
    static VaultConfig config(String key) {
        VaultConfig config = new VaultConfig();
        config.encryptKey = key;
        config.masterKdf = "PBKDF2WithHmacSHA256";
        config.masterCipher = "AES";
        config.masterMode = "AES/CBC/PKCS5Padding";
        return config;
    }

    @Test
    public void onlyTheRightKeyDecrypts() throws Exception {
        byte[] data = "my bank pin is 4321".getBytes(StandardCharsets.UTF_8);
        VaultCipher cipher = new VaultCipher();
        byte[] record = cipher.encrypt(data, config("1357"));
        byte[] again = cipher.encrypt(data, config("1357"));

        // Read as ISO-8859-1 every byte maps to one character, so the digits would show if any
        // plaintext bytes were stored.
        assertFalse(new String(record, StandardCharsets.ISO_8859_1).contains("4321"));
        // Two encryptions of the same data under the same key must differ.
        assertFalse(Arrays.equals(record, again));
        assertArrayEquals(data, cipher.decrypt(record, config("1357")));
        try {
            // Accepted outcomes for the wrong key are a thrown CryptoException or output unequal
            // to the data.
            assertFalse(Arrays.equals(data, cipher.decrypt(record, config("1358"))));
        } catch (CryptoException expected) {
            // a wrong key mostly fails on the padding
        }
        try {
            cipher.decrypt(Arrays.copyOf(record, 20), config("1357"));
            fail("a short record must be refused");
        } catch (CryptoException expected) {
            // refused
        }
    }
}
