/*
 * Bundles several unrelated roles behind one class, chosen by the kind field that each constructor
 * sets. The three untyped slots value, extra and secondary are cast differently for each role. In
 * the AES-CMAC role (kind 7), the byte-array constructor derives two subkeys from the key, and
 * computeCmac chains the message through a raw AES block cipher. The other roles pick a stream
 * extractor, build a keyset record once, forward load failures to a remote callback, install a
 * newly loaded JS engine under a lock, and print an authentication context.
 */
package crypto;

import android.net.Uri;
import android.os.RemoteException;

import playback.ExtractorHolder;
import playback.UnreadableStreamException;

import primitives.CipherProvider;
import primitives.KeySizeValidator;
import primitives.MacFunction;

import java.io.EOFException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import upstream.NodeJsonUtil;
import upstream.ReadException;

import common.Platform;

import extractor.ConnectionParams;
import extractor.Extractor;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.SearchTask;

import galranex.AdsLogger;

import adslog.ErrorLog;

import adapter.LoadError;

import mediation.LoadCallback;

import app.ads.AdContainer;
import app.ads.EventBuilder;
import app.ads.AdCallbackProxy;
import app.ads.FeatureFlags;
import app.ads.EngineResult;
import app.ads.KeysetAnnotations;
import app.ads.ResultListener;
import app.ads.KeysetEntry;
import app.ads.EventSink;
import app.ads.KeysetInfo;
import app.ads.SuccessCallback;
import app.ads.JsEngine;
import app.ads.EngineManager;
import app.ads.RequestHandler;

public class AesCmac implements ExtractorHolder, SuccessCallback, LoadCallback, ResultListener, MacFunction {

    /**
     * Sets up the keyset-builder role (kind 6): an empty entry list in value, empty annotations in
     * extra and no primary key ID in secondary, all consumed by build().
     */
    public AesCmac() {
        kind = 6;
        this.value = new ArrayList<>();
        this.extra = KeysetAnnotations.EMPTY;
        this.secondary = null;
    }

    /**
     * Returns a bare AES block cipher with no mode chaining or padding, so each doFinal call
     * encrypts exactly one 16-byte block on its own. It refuses to run when
     * TextNormalizer.isCompatible(1) is false, and it rethrows checked exceptions unchecked.
     */
    public static Cipher newAesEcbCipher() {
        try {
            if (!text.TextNormalizer.isCompatible(1)) {
                throw new GeneralSecurityException("Can not use AES-CMAC in FIPS-mode.");
            }

            return (Cipher) CipherProvider.INSTANCE.get("AES/ECB/NoPadding");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Stores the wrapped input in secondary on every call so getLength can report its position,
     * and returns early without calling init again once an extractor is chosen. A single candidate
     * is taken without probing. Otherwise candidates are probed in array order, and the first
     * whose canRead returns true wins.
     */
    public final void selectExtractor(NodeJsonUtil input, Uri uri, Map map, long startPosition, long length, ExtractorOutput extractorOutput) throws ReadException {
        ConnectionParams extractorInput = new ConnectionParams(input, startPosition, length);
        this.secondary = extractorInput;
        if ((Extractor) this.extra != null) {
            return;
        }
        Extractor[] extractors = ((SearchTask) this.value).createExtractors(uri, map);
        if (extractors.length == 1) {
            this.extra = extractors[0];
        } else {
            int count = extractors.length;
            int i = 0;
            while (true) {
                if (i >= count) {
                    if ((Extractor) this.extra == null) {
                        StringBuilder sb = new StringBuilder("None of the available extractors (");
                        int level = Platform.apiLevel;
                        StringBuilder names = new StringBuilder();
                        int index = 0;
                        while (index < extractors.length) {
                            names.append(extractors[index].getClass().getSimpleName());
                            index += 1;
                            if (index < extractors.length) {
                                names.append(", ");
                            }
                        }
                        sb.append(names.toString());
                        sb.append(") could read the stream.");
                        String message = sb.toString();
                        // A null uri ends here with a NullPointerException rather than the
                        // unreadable-stream error.
                        Objects.requireNonNull(uri);
                        // With two candidates of simple names A and B, the message reads "None of
                        // the available extractors (A, B) could read the stream."
                        throw new UnreadableStreamException(message);
                    }
                    break;
                } else {
                    Extractor extractor = extractors[i];
                    try {
                        if (extractor.canRead(extractorInput)) {
                            this.extra = extractor;
                            break;
                        }
                    } catch (EOFException ex) {
                        // Running out of input means this extractor does not match.
                    } finally {
                        // Probing may only peek; the read position must still equal startPosition
                        // unless an extractor was chosen. Resetting peekOffset makes the next
                        // candidate peek from the start again.
                        util.CommonUtils.checkState((Extractor) this.extra != null || extractorInput.position == startPosition);
                        extractorInput.peekOffset = 0;
                    }
                    i++;
                }
            }
        }
        ((Extractor) this.extra).init(extractorOutput);
    }


    /**
     * Rejects tags longer than 16 bytes. A message of 40 bytes gives blockCount 3 and n 48.
     * Because 48 differs from 40, the last 8 bytes are padded and XORed with the second subkey. A
     * 32-byte message fills 2 blocks exactly and uses the first subkey instead. An empty message
     * still counts as one block and takes the padded path.
     */
    @Override
    public final byte[] computeCmac(byte[] message, int tagLength) {
        try {
            if (tagLength > 16) {
                throw new InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes");
            }

            Cipher encryptCipher = newAesEcbCipher();
            encryptCipher.init(Cipher.ENCRYPT_MODE, (SecretKey) this.value);

            int blockCount = Math.max(1, (int) Math.ceil((double) message.length / 16.0));

            byte[] X = new byte[16];
            byte[] Y;
            byte[] M_last;

            int n = blockCount * 16;
            // m_last
            if (n == message.length) {
                M_last = util.CommonUtils.xorRange(message, (blockCount - 1) * 16, (byte[]) this.extra, 0, 16);
            } else {
                byte[] temp = Arrays.copyOfRange(message, (blockCount - 1) * 16, message.length);
                byte[] padded = text.TextNormalizer.pad(temp);
                M_last = util.CommonUtils.xor(padded, (byte[]) this.secondary);
            }


            // Chains every block except the last, CBC style from an all-zero X: each block is
            // XORed with the previous ciphertext, then encrypted.
            for (int i = 0; i < blockCount - 1; i++) {
                byte[] Mi = util.CommonUtils.xorRange(X, 0, message, i * 16, 16);
                byte[] encryptedBlock = encryptCipher.doFinal(Mi);
                X = encryptedBlock;
            }

            // Y <- M_last XOR X
            Y = util.CommonUtils.xor(M_last, X);

            byte[] T = encryptCipher.doFinal(Y);

            // Keeps the leading tagLength bytes of the final 16-byte block.
            return Arrays.copyOf(T, tagLength);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reports the current position of the input stored by selectExtractor, or -1 before the first
     * call.
     */
    public final long getLength() {
        return (ExtractorInput) this.secondary != null ? ((ExtractorInput) this.secondary).getPosition() : -1L;
    }

    /**
     * Only kind 0 has a custom form, origin@tokenType. The token characters held in secondary
     * never appear in it. Every other kind falls back to Object.toString.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 0:
                String origin = (String) this.value;
                String tokenType = (String) this.extra;
                StringBuilder sb = new StringBuilder("AuthenticationContext[");
                sb.append(origin);
                sb.append('@');
                sb.append(tokenType);
                sb.append(']');
                return sb.toString();
        }
        return super.toString();
    }

    /**
     * Sends the failure details to the callback proxy held in value. A RemoteException is logged
     * and not rethrown, so the caller never sees it.
     */
    @Override
    public final void publish(LoadError status) {
        try {
            ((AdCallbackProxy) this.value).onFailure(status.details());
        } catch (RemoteException e) {
            ErrorLog.error("", e);
        }
    }

    /**
     * Single use: value is cleared after the record is made, so a second call throws
     * IllegalStateException. A primary key ID, when set, must equal the keyId of some entry, or
     * GeneralSecurityException is thrown. A null primary ID skips that check. The entry list is
     * handed over as an unmodifiable view.
     */
    public final KeysetInfo build() throws GeneralSecurityException {
        ArrayList current = (ArrayList) this.value;
        if (current == null) {
            throw new IllegalStateException("cannot call build() twice");
        }
        Integer primaryKeyId = (Integer) this.secondary;
        if (primaryKeyId != null) {
            int keyId = primaryKeyId.intValue();
            List<KeysetEntry> entries = (ArrayList) this.value;
            int n = entries.size();
            boolean contained = false;
            for (int i = 0; i < n; ++i) {
                int entryKeyId = entries.get(i).keyId;
                if (entryKeyId == keyId) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                throw new GeneralSecurityException("primary key ID is not present in entries");
            }
        }
        KeysetInfo keysetHandle =
                new KeysetInfo((KeysetAnnotations) this.extra,
                        Collections.unmodifiableList((ArrayList) this.value),
                        (Integer) this.secondary);
        this.value = null;
        return keysetHandle;
    }

    /**
     * Kind 2 swaps the JS engine while holding the manager's lock. It resets loadState to 0 and
     * destroys the previous engine only if it is a different object, then installs the new one. If
     * the feature flag is on and a sink exists, it emits the event marked ready. Every other kind
     * invokes the result as a request handler with the container and the two strings.
     */
    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 2:
                EngineResult engineResult = (EngineResult) result;
                AdsLogger.logDebug("loadNewJavascriptEngine (success): Trying to acquire lock");
                Object lock = ((EngineManager) this.secondary).lock;
                synchronized (lock) {
                    AdsLogger.logDebug("loadNewJavascriptEngine (success): Lock acquired");
                    ((EngineManager) this.secondary).loadState = 0;
                    JsEngine previous = ((EngineManager) this.secondary).engine;
                    if (previous != null) {
                        JsEngine loaded = (JsEngine) this.value;
                        if (loaded != previous) {
                            AdsLogger.logDebug("New JS engine is loaded, marking previous one as destroyable.");
                            ((EngineManager) this.secondary).engine.destroy();
                        }
                    }
                    ((EngineManager) this.secondary).engine = (JsEngine) this.value;
                    if (((Boolean) FeatureFlags.ENGINE_EVENTS.get()).booleanValue()) {
                        EventSink sink = ((EngineManager) this.secondary).eventSink;
                        if (sink != null) {
                            EventBuilder event = (EventBuilder) this.extra;
                            event.setReady(true);
                            sink.onEvent(event.build());
                        }
                    }
                }
                AdsLogger.logDebug("loadNewJavascriptEngine (success): Lock released");
                break;
            default:
                ((RequestHandler) result).invoke((AdContainer) this.secondary, (String) this.value, (String) this.extra);
        }
    }

    /**
     * Encrypts an all-zero block with the key to obtain L. The first subkey is deriveSubkey(L) and
     * the second is deriveSubkey of the first. computeCmac uses the first for a full last block
     * and the second for a padded one.
     */
    public AesCmac(byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        kind = 7;
        KeySizeValidator.validate(key.length);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        this.value = keySpec;

        Cipher cipher = newAesEcbCipher();
        cipher.init(1, keySpec);

        byte[] subkey1 = text.TextNormalizer.deriveSubkey(cipher.doFinal(new byte[16]));
        this.extra = subkey1;
        this.secondary = text.TextNormalizer.deriveSubkey(subkey1);
    }

    /**
     * Arguments land out of order: the first goes to secondary, the second to value and the third
     * to extra.
     */
    public AesCmac(Object extra, Object miniAppPackageIdentity, Object accessInfo, int kind) {
        this.kind = kind;
        this.value = miniAppPackageIdentity;
        this.extra = accessInfo;
        this.secondary = extra;
    }

    public AesCmac(String origin, char[] tokenBytes, String tokenType) {
        kind = 0;
        this.value = origin;
        // Copies the token so later changes to the caller's array do not reach this context.
        this.secondary = Arrays.copyOf(tokenBytes, tokenBytes.length);
        this.extra = tokenType;
    }

    /**
     * Extractor-selection role; extra and secondary start null, so the first selectExtractor call
     * probes the candidates.
     */
    public AesCmac(SearchTask bundle) {
        kind = 1;
        this.value = bundle;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception object is thrown unchanged,
        // and the method never returns normally.
        throw (T) thrown;
    }

    /**
     * Chooses how the methods cast the three slots below; it is fixed at construction.
     */
    public final int kind;
    /**
     * Primary slot: the CMAC key, the keyset entry list, the search task, the callback proxy, the
     * JS engine or the origin, depending on kind.
     */
    public Object value;
    public Object extra;
    public Object secondary;
}
