package security;

import android.content.Context;

import androidx.biometric.BiometricManager;

/**
 * Whether biometric login can be used on this device: "yes" when a strong biometric is enrolled
 * and usable, otherwise the reason ("no_hardware", "unavailable", "none_enrolled",
 * "update_required", "unsupported" or "unknown").
 */
public final class BiometricHelper {

    private BiometricHelper() {
    }

    public static String getBiometricState(Context context) {
        int result;
        // Any exception from the biometric library is reported as "unknown" instead of reaching
        // the caller.
        try {
            // Only strong biometrics count, so a device with only weak face unlock does not get
            // "yes".
            result = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        } catch (Exception e) {
            return "unknown";
        }
        switch (result) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return "yes";
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                return "no_hardware";
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                return "unavailable";
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return "none_enrolled";
            case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                return "update_required";
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                return "unsupported";
            // Any code not listed, including BIOMETRIC_STATUS_UNKNOWN, maps to "unknown".
            default:
                return "unknown";
        }
    }

    /** Same as getBiometricState (the settings screen's name for it). */
    public static String getBiometricStatus(Context context) {
        return getBiometricState(context);
    }
}
