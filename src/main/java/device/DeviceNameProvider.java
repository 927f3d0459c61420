/*
 * Reads Build fields, the UI mode service, package features and display metrics to describe the
 * running device for device-info cards. Each getter falls back to "unknown" (or TYPE_UNKNOWN)
 * rather than returning null. getDeviceType checks in a fixed order: the UI mode first, then the
 * leanback feature, then the physical screen size. Only that method needs an Activity; the stored
 * Context is not used by the methods shown.
 */
package device;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device and Android release names for the device-info cards: the marketing-style device name,
 * the hardware name, the device type, and the Android version and code name.
 */
public class DeviceNameProvider {

    /**
     * Return values of getDeviceType. TYPE_UNKNOWN comes back only when the display metrics give
     * no usable density.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_TABLET = 2;
    public static final int TYPE_TV = 3;
    public static final int TYPE_WATCH = 4;
    public static final int TYPE_CAR = 5;

    private final Context context;

    public DeviceNameProvider(Context context) {
        this.context = context;
    }

    /** "Manufacturer Model", without repeating the manufacturer when the model already starts with it. */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        String name;
        // Case-insensitive prefix test. Manufacturer "maker" with model "M1" gives "maker M1",
        // which is capitalized to "Maker M1". Model "MAKER M1" is kept alone as "MAKER M1". An
        // empty manufacturer leaves just the model.
        if (manufacturer.length() == 0 || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            name = model;
        } else {
            name = manufacturer + " " + model;
        }
        name = capitalize(name);
        // Both fields empty or null yield "" after capitalize, which is reported as "unknown".
        return name.length() == 0 ? "unknown" : name;
    }

    /** The hardware (board/chip) name the build reports. */
    public String getHardware() {
        String hardware = Build.HARDWARE;
        return (hardware == null || hardware.length() == 0) ? "unknown" : hardware;
    }

    /** One of the TYPE_ constants, from the UI mode, system features and screen size. */
    public int getDeviceType(Activity activity) {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager counts as an undefined mode, so detection falls through to the
        // feature and size checks.
        int mode = uiModeManager == null ? Configuration.UI_MODE_TYPE_UNDEFINED : uiModeManager.getCurrentModeType();
        if (mode == Configuration.UI_MODE_TYPE_TELEVISION) {
            return TYPE_TV;
        }
        if (mode == Configuration.UI_MODE_TYPE_WATCH) {
            return TYPE_WATCH;
        }
        if (mode == Configuration.UI_MODE_TYPE_CAR) {
            return TYPE_CAR;
        }
        PackageManager pm = activity.getPackageManager();
        // The leanback feature marks a TV even when the UI mode reports a normal type.
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return TYPE_TV;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A zero density would divide by zero below, so such a display is reported as unknown
        // instead of guessed.
        if (metrics == null || metrics.densityDpi == 0) {
            return TYPE_UNKNOWN;
        }
        // Diagonal in inches from pixels over dpi. For example, 1080x2400 px at 420 dpi gives 2.57
        // x 5.71 in, a diagonal of about 6.27, which counts as a phone unless the size class is
        // large.
        double widthInches = metrics.widthPixels / (double) metrics.densityDpi;
        double heightInches = metrics.heightPixels / (double) metrics.densityDpi;
        double diagonal = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        // The size constants ascend (SMALL < NORMAL < LARGE < XLARGE), so LARGE and XLARGE both
        // count as a tablet, as does any 7-inch or larger diagonal.
        int sizeClass = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (sizeClass >= Configuration.SCREENLAYOUT_SIZE_LARGE || diagonal >= 7.0) {
            return TYPE_TABLET;
        }
        return TYPE_PHONE;
    }

    /** The Android release, e.g. "13". */
    public String getVersionName() {
        String release = Build.VERSION.RELEASE;
        return release == null ? "unknown" : release;
    }

    /** The dessert / code name of the running Android release. */
    public String getCodeName() {
        int sdk = Build.VERSION.SDK_INT;
        // Thresholds run from newest down, so the first hit is the newest name at or below sdk.
        // For example, sdk 32 fails 33 and matches 31, giving "Snow Cone"; anything below 16 gives
        // "unknown".
        if (sdk >= 35) return "Vanilla Ice Cream";
        if (sdk >= 34) return "Upside Down Cake";
        if (sdk >= 33) return "Tiramisu";
        if (sdk >= 31) return "Snow Cone";
        if (sdk >= 30) return "Red Velvet Cake";
        if (sdk >= 29) return "Quince Tart";
        if (sdk >= 28) return "Pie";
        if (sdk >= 26) return "Oreo";
        if (sdk >= 24) return "Nougat";
        if (sdk >= 23) return "Marshmallow";
        if (sdk >= 21) return "Lollipop";
        if (sdk >= 19) return "KitKat";
        if (sdk >= 16) return "Jelly Bean";
        return "unknown";
    }

    /**
     * Only the first character is upper-cased; the rest keeps its original case.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
