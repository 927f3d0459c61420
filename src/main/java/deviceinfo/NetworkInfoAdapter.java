/*
 * Renders one card of network facts (connection availability, Wi-Fi enabled state, IPv4 and IPv6
 * addresses, Wi-Fi link speed) and records each as a labeled line headed Network. Each value is
 * guarded by permission or null checks, and falls back to fixed text or to TextUtil.orEmpty of
 * null when it can't be read. Addresses come from walking every network interface twice, once per
 * address family. Each bind clears and refills lines for getSummary.
 */
package deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.TextUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import app.ads.DocumentsFilter;
import app.files.ui.FileViewHolder;
import app.util.AppUtils2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public final class NetworkInfoAdapter extends RecyclerView.Adapter
        implements ReportSection {

    public Activity activity;
    public ArrayList<String> lines = new ArrayList<>();

    public NetworkInfoAdapter(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_deviceinfo_network, parent, false);
        return new FileViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        View convertView = viewHolder.view;

        lines.clear();
        lines.add("Network");

        boolean isAvailable = false;
        // Availability needs both the INTERNET permission, checked through AppUtils2, and
        // ACCESS_NETWORK_STATE; without either, the connectivity service is never queried and the
        // text stays Not available.
        if (AppUtils2.hasPermission(activity, android.Manifest.permission.INTERNET)) {
            if (activity.checkCallingOrSelfPermission(
                    android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // Any active, connected network counts here, whatever its transport.
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        isAvailable = true;
                    }
                }
            }
        }
        String textValue = (isAvailable) ? "Available" : "Not available";

        ((TextView) convertView.findViewById(R.id.txtFragNetWorkWifiAvailable)).setText(textValue);

        lines.add(getResourceString(R.string.NETWORK_NetWorkWifiAvailable) + ": " +  textValue);

        boolean isWifiEnabled = false;
        WifiManager wiFiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wiFiManager != null) {
            // Reflects the Wi-Fi radio state only; a null manager leaves it false.
            isWifiEnabled = wiFiManager.isWifiEnabled();
        }
        textValue = (isWifiEnabled) ? "Enabled" : "Not enabled";

        ((TextView) convertView.findViewById(R.id.txtFragNetWorkWifiEnabled)).setText(textValue);

        lines.add(getResourceString(R.string.NETWORK_NetWorkWifiEnabled) + ": " +  textValue);

        String hostIP4 = null;
        try {
            // Every non-loopback IPv4 address overwrites hostIP4, so the last one found across all
            // interfaces wins; a SocketException keeps whatever was found before it, or null.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        // Uppercasing affects only IPv6 hex letters and zone names, since IPv4
                        // text has no letters.
                        String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
                        if (addr instanceof Inet4Address) {
                            hostIP4 = sAddr;
                        }
                    }
                }
            }
        } catch (SocketException ignored) {
        }


        ((TextView) convertView.findViewById(R.id.txtFragNetWorkIPv4)).setText(TextUtil.orEmpty(hostIP4));

        lines.add(getResourceString(R.string.NETWORK_NetWorkIPv4) + ": " +  TextUtil.orEmpty(hostIP4));

        String hostIP6 = null;
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (!isIPv4) {
                            int delim = sAddr.indexOf('%'); // drop the zone index suffix
                            // Keeps the text before the first percent sign, so FE80::1%WLAN0
                            // becomes FE80::1; as with IPv4, the last non-loopback IPv6 address
                            // found wins.
                            hostIP6 = (delim < 0) ? sAddr : sAddr.substring(0, delim);
                        }
                    }
                }
            }
        } catch (SocketException ignored) {
        }

        ((TextView) convertView.findViewById(R.id.txtFragNetWorkIPv6)).setText(TextUtil.orEmpty(hostIP6));

        lines.add(getResourceString(R.string.NETWORK_NetWorkIPv6) + ": " +  TextUtil.orEmpty(hostIP6));

        String linkSpeed = null;
        // Link speed is filled only with ACCESS_WIFI_STATE granted, a connected active network, a
        // Wi-Fi manager and a non-empty SSID; otherwise it stays null and is passed through
        // orEmpty.
        if (activity.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                            // getLinkSpeed reports megabits per second, so a speed of 72 yields 72
                            // Mbps.
                            linkSpeed = wifiInfo.getLinkSpeed() + " Mbps";
                        }
                    }
                }
            }
        }

        ((TextView) convertView.findViewById(R.id.txtFragNetWorkLinkSpeed)).setText(TextUtil.orEmpty(linkSpeed));

        lines.add(getResourceString(R.string.NETWORK_NetWorkLinkSpeed) + ": " +  TextUtil.orEmpty(linkSpeed));
    }

    public String getResourceString(int resourceID) {
        return activity.getResources().getString(resourceID);
    }

    @Override
    public String getSummary() {
        return DocumentsFilter.joinLines(lines);
    }

    @Override
    public int getItemCount() {
        // All fields live in one row.
        return 1;
    }
}
