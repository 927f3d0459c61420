/*
 * Authentication context whose string form is a fixed constant.
 */
package crypto;

public final class GssAuthenticationContext extends AesCmac {

    @Override
    public final String toString() {
        return "GSSAuthenticationContext[null]";
    }
}
