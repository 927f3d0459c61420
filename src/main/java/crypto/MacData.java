/*
 * Mutable holder for two byte arrays; the constructors never set extra.
 */
package crypto;

public final class MacData {

    public byte[] data;
    public byte[] extra;

    public MacData() {
    }

    public MacData(byte[] data) {
        this.data = data;
    }
}
