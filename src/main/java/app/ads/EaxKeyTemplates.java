/*
 * Static wiring for AES-EAX keys: a factory pairing the key data class with the AEAD primitive, a
 * legacy key manager for the symmetric key type, and the default config registry.
 */
package app.ads;

import factory.FileItemFactory;

public final class EaxKeyTemplates {

    public static final PrimitiveFactory primitiveFactory;
    public static final LegacyKeyManager keyManager;
    public static final ConfigRegistry registry;

    static {
        primitiveFactory = new PrimitiveFactory(AesEaxKeyData.class, AeadPrimitive.class, FileItemFactory.keyFactory);
        keyManager = new LegacyKeyManager("type.googleapis.com/google.crypto.tink.AesEaxKey", AeadPrimitive.class, KeyMaterialType.SYMMETRIC, AesEaxKeyProto.parser());
        registry = ConfigRegistry.defaultRegistry;
    }
}
