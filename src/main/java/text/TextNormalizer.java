package text;

/**
 * Display texts for the device-info card (the device type of device.DeviceNameProvider).
 */
public class TextNormalizer {

    /** The display name of a DeviceNameProvider.TYPE_ constant. */
    public static String describe(int deviceType) {
        switch (deviceType) {
            case 1:
                return "Phone";
            case 2:
                return "Tablet";
            case 3:
                return "TV";
            case 4:
                return "Watch";
            case 5:
                return "Car";
            default:
                return "unknown";
        }
    }
}
