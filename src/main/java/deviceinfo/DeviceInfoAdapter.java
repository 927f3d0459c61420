/*
 * Renders one card of device identity facts and records each as a labeled report line. Most values
 * come from Build constants passed through TextUtil helpers. Name, hardware and device type come
 * from a DeviceNameProvider built on each bind, and the operator name comes from the telephony
 * service. Each field is written to its TextView and to lines with the same expression, so the
 * screen and the getSummary report match.
 */
package deviceinfo;
import app.util.TextUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import app.ads.DocumentsFilter;
import app.files.ui.FileViewHolder;
import device.DeviceNameProvider;
import text.TextNormalizer;

import java.util.ArrayList;
import java.util.Locale;

public final class DeviceInfoAdapter extends RecyclerView.Adapter
        implements ReportSection {

    public Activity activity;
    public ArrayList<String> lines = new ArrayList<>();


    public DeviceInfoAdapter(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_deviceinfo_device, parent, false);
        return new FileViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        View convertView = viewHolder.view;

        DeviceNameProvider deviceNameProvider = new DeviceNameProvider(activity);

        // Cleared on each bind; the heading Device is always the first entry.
        lines.clear();
        lines.add("Device");

        ((TextView) convertView.findViewById(R.id.txtFragDeviceName)).setText(deviceNameProvider.getDeviceName());

        lines.add(getResourceString(R.string.DEVICE_Device) + ": " +  deviceNameProvider.getDeviceName());

        ((TextView) convertView.findViewById(R.id.txtFragDeviceModel))
                .setText(TextUtil.orEmpty(TextUtil.capitalize(Build.MODEL)));

        lines.add(getResourceString(R.string.DEVICE_Model) + ": " +  TextUtil.orEmpty(TextUtil.capitalize(Build.MODEL)));

        ((TextView) convertView.findViewById(R.id.txtFragDeviceManufacturer))
                .setText(TextUtil.orEmpty(TextUtil.capitalize(Build.MANUFACTURER)));

        lines.add(getResourceString(R.string.DEVICE_Manufacturer) + ": " + TextUtil.orEmpty(TextUtil.capitalize(Build.MANUFACTURER)));

        ((TextView) convertView.findViewById(R.id.txtFragDeviceProduct)).setText(TextUtil.orEmpty(Build.PRODUCT));

        lines.add(getResourceString(R.string.DEVICE_Product) + ": " + TextUtil.orEmpty(Build.PRODUCT));

        ((TextView) convertView.findViewById(R.id.txtFragDeviceBoard)).setText(TextUtil.orEmpty(Build.BOARD));

        lines.add(getResourceString(R.string.DEVICE_Board) + ": " + TextUtil.orEmpty(Build.BOARD));

        ((TextView) convertView.findViewById(R.id.txtFragDeviceHardware)).setText(deviceNameProvider.getHardware());

        lines.add(getResourceString(R.string.DEVICE_Hardware) + ": " + deviceNameProvider.getHardware());

        ((TextView) convertView.findViewById(R.id.txtFragDeviceBrand))
                .setText(TextUtil.orEmpty(TextUtil.capitalize(Build.BRAND)));

        lines.add(getResourceString(R.string.DEVICE_BuildBrand) + ": " +  TextUtil.orEmpty(TextUtil.capitalize(Build.BRAND)));

        ((TextView) convertView.findViewById(R.id.txtFragDeviceDeviceType)).setText("" + TextNormalizer.describe(deviceNameProvider.getDeviceType(activity)));

        // Device type goes through TextNormalizer.describe for both screen and report; on screen
        // it is concatenated with an empty string to make a String.
        lines.add(getResourceString(R.string.DEVICE_DeviceType) + ": " + TextNormalizer.describe(deviceNameProvider.getDeviceType(activity)));

        ((TextView) convertView.findViewById(R.id.txtFragDeviceHardwareSerial)).setText(deviceNameProvider.getHardware());

        // The hardware serial row shows getHardware, the same value as the hardware row.
        lines.add(getResourceString(R.string.DEVICE_HardwareSerial) + ": " + deviceNameProvider.getHardware());

        // A null manager is treated like a CDMA phone below, so no operator name is read.
        TelephonyManager telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // No operator name is read for CDMA phones (phone type 2)
        String simOperator = null;
        if (!(telManager == null || telManager.getPhoneType() == 2)) {
            // Lowercased with the default locale before TextUtil.capitalize, so capitalize always
            // receives lowercase text; simOperator stays null when this step is skipped.
            simOperator = telManager.getNetworkOperatorName().toLowerCase(Locale.getDefault());
        }
        ((TextView) convertView.findViewById(R.id.txtFragDeviceNetworkOperator)).setText(TextUtil.orEmpty(TextUtil.capitalize(simOperator)));

        lines.add(getResourceString(R.string.DEVICE_NetworkOperator) + ": " +  TextUtil.orEmpty(TextUtil.capitalize(simOperator)));

        ((TextView) convertView.findViewById(R.id.txtFragDeviceBuildFingerprint)).setText(TextUtil.orEmpty(Build.FINGERPRINT));

        // Build fingerprint is shown without capitalization, like product and board.
        lines.add(getResourceString(R.string.DEVICE_BuildFingerprint) + ": " + TextUtil.orEmpty(Build.FINGERPRINT));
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
        // One row holds every field, so the list always has a single item.
        return 1;
    }
}
