/*
 * Renders a single card of battery facts (charging state, health, level, technology, temperature,
 * voltage and power source) from the battery status intent, and keeps the same facts as text lines
 * for a report. Each bind rebuilds both the on-screen values and the lines list, so getSummary
 * reflects only the most recent bind. Each line is prefixed with a localized label from
 * getResourceString, after a fixed heading.
 */
package deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.TextUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import app.ads.BatteryStatusReader;
import app.ads.DocumentsFilter;
import app.files.ui.FileViewHolder;

import java.util.ArrayList;

public final class BatteryInfoAdapter extends RecyclerView.Adapter
        implements ReportSection {

    public Activity activity;
    /**
     * Report lines in display order: the heading first, then one label-and-value entry per field,
     * read by getSummary.
     */
    public ArrayList<String> lines = new ArrayList<>();


    public BatteryInfoAdapter(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_deviceinfo_battery, parent, false);
        return new FileViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        View convertView = viewHolder.view;

        // Cleared on every bind so a rebind replaces the previous snapshot instead of appending
        // duplicate entries.
        lines.clear();
        lines.add("Battery");

        BatteryStatusReader batteryStatusReader = new BatteryStatusReader(activity);
        boolean isCharged = false;
        // A missing status extra falls back to -1, which matches neither constant, so it reads as
        // not charging; a full battery counts as charging.
        int currentStatus = batteryStatusReader.getBatteryIntent().getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (currentStatus == BatteryManager.BATTERY_STATUS_CHARGING
                || currentStatus == BatteryManager.BATTERY_STATUS_FULL) {
            isCharged = true;
        }

        String textValue = (isCharged) ? "Charging" : "Not Charging";

        ((TextView) convertView.findViewById(R.id.txtFragBatteryCharging)).setText(textValue);

        lines.add(getResourceString(R.string.BATTERY_BatteryCharging) + ": " +  textValue);

        textValue = "";

        boolean isHealth = false;

        Intent intent = batteryStatusReader.getBatteryIntent();

        if (intent != null) {
            // Only BATTERY_HEALTH_GOOD counts as healthy; every other health code, and the 0
            // default when the extra is absent, leads to the issues text.
            switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)) {
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    isHealth = true;
                    break;
            }
        }

        textValue += (isHealth) ? "Good" : "Having ssues";

        ((TextView) convertView.findViewById(R.id.txtFragBatteryHealth)).setText(textValue);

        lines.add(getResourceString(R.string.BATTERY_BatteryHealth) + ": " +  textValue);

        textValue = "";

        intent = batteryStatusReader.getBatteryIntent();

        if (intent != null) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Percentage as level over scale, truncated toward zero: level 87 with scale 100 gives
            // 87, and level 3 with scale 4 gives 75.
            textValue += (int) (((float) level / (float) scale) * 100.0f);
        } else {
            textValue += 0;
        }

        ((TextView) convertView.findViewById(R.id.txtFragBatteryLevel)).setText(textValue);

        lines.add(getResourceString(R.string.BATTERY_BatteryLevel) + ": " +  textValue);

        textValue = batteryStatusReader.getBatteryIntent().getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        ((TextView) convertView.findViewById(R.id.txtFragBatteryTechnology)).setText(TextUtil.orEmpty(textValue));

        lines.add(getResourceString(R.string.BATTERY_BatteryTechnology) + ": " +  TextUtil.orEmpty(textValue));

        textValue = "";

        intent = batteryStatusReader.getBatteryIntent();
        if (intent != null) {
            // The extra is in tenths of a degree Celsius, so dividing by 10.0 turns 287 into 28.7
            // before it is appended as text.
            textValue += (float) (intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0);
        } else {
            textValue += 0.0f;
        }

        ((TextView) convertView.findViewById(R.id.txtFragBatteryTemperature)).setText(textValue);

        lines.add(getResourceString(R.string.BATTERY_BatteryTemperature) + ": " +  textValue);

        textValue = "";

        intent = batteryStatusReader.getBatteryIntent();
        if (intent != null) {
            // Raw voltage extra in millivolts, appended without units, for example 4012.
            textValue += intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        } else {
            textValue += 0;
        }

        ((TextView) convertView.findViewById(R.id.txtFragBatteryVoltage)).setText(textValue);

        lines.add(getResourceString(R.string.BATTERY_BatteryVoltage) + ": " +  textValue);

        // Power source code: 1 = AC, 0 = USB, 2 = wireless, 3 = unknown
        int result = 0;
        intent = batteryStatusReader.getBatteryIntent();
        // Maps the plugged extra to a source code: AC gives 1, USB leaves the default 0, wireless
        // gives 2, and anything else, including 0 when running on battery, gives 3, which shows as
        // Unknown.
        int batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        if (batteryPlugged != BatteryManager.BATTERY_PLUGGED_AC) {
            if (batteryPlugged != BatteryManager.BATTERY_PLUGGED_USB) {
                if (batteryPlugged != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                    result = 3;
                } else {
                    result = 2;
                }
            }
        } else {
            result = 1;
        }

        ((TextView) convertView.findViewById(R.id.txtFragBatterySource))
                .setText((result == 1) ? "AC" : (result == 0) ? "USB" : (result == 2) ? "WIRELESS" : "Unknown");

        // Uses the same code-to-text mapping as the view so the report and the screen agree.
        lines.add(getResourceString(R.string.BATTERY_BatterySource) + ": " + ((result == 1) ? "AC" : (result == 0) ? "USB" : (result == 2) ? "WIRELESS" : "Unknown"));
    }

    public String getResourceString(int resourceID) {
        return activity.getResources().getString(resourceID);
    }

    @Override
    public String getSummary() {
        // Joins the lines collected by the last bind, so it yields battery content only after a
        // bind has run.
        return DocumentsFilter.joinLines(lines);
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
