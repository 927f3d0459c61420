package app.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Network helpers for the SMB host scan. */
public final class NetUtils {
    private NetUtils() {
    }

    /** The device's address when set (the start points it at this machine); null looks it up on the interfaces. */
    public static InetAddress deviceAddress = null;

    /** The first IPv4 address of an active, non-loopback interface (the device on the LAN), or null. */
    public static InetAddress getLocalIpv4Address() {
        // A set deviceAddress wins over the interface scan, whatever interfaces are up.
        if (deviceAddress != null) {
            return deviceAddress;
        }
        try {
            // getNetworkInterfaces() may return null when there are none; Collections.list then
            // throws NullPointerException, which is caught below.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // Interface order decides which address wins when several are up.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address;
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces
        }
        return null;
    }
}
