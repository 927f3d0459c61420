/*
 * Renders one card of CPU facts (core count, model, vendor and supported ABIs) and records the
 * same values as report lines headed CPU. Vendor and model come from /proc/cpuinfo through
 * ValueTriple lookups, core count from the runtime, and ABIs from the build constants. Each bind
 * clears and refills the lines read by getSummary.
 */
package deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import app.util.FileUtil;

import app.files.ui.FileViewHolder;

import java.util.ArrayList;

import app.ads.DocumentsFilter;

public final class CpuInfoAdapter extends RecyclerView.Adapter
        implements ReportSection {

    public Activity activity;
    public ArrayList<String> lines = new ArrayList<>();


    public CpuInfoAdapter(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_deviceinfo_cpu, parent, false);
        return new FileViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        View convertView = viewHolder.view;

        ValueTriple cpuinfoReader = new ValueTriple();

        final String cpuinfoPath = "/proc/cpuinfo";
        ArrayList<String> cpuinfoLines = FileUtil.getDataFromFile(cpuinfoPath);
        // When the vendor_id lookup yields the string unknown, the Hardware entry is tried
        // instead, so either key can supply the vendor.
        cpuinfoReader.vendorId = cpuinfoReader.findValue(cpuinfoLines, "vendor_id");
        if (cpuinfoReader.vendorId.equals("unknown")) {
            cpuinfoReader.vendorId = cpuinfoReader.findValue(cpuinfoLines, "Hardware");
        }

        cpuinfoReader.modelName = cpuinfoReader.findValue(cpuinfoLines, "model name");

        // Counts processors available to the runtime, not entries in /proc/cpuinfo.
        cpuinfoReader.coreCount = Runtime.getRuntime().availableProcessors();

        // Cleared before refilling so repeated binds don't pile up old entries.
        lines.clear();
        lines.add("CPU");

        String textValue = "";
        textValue += cpuinfoReader.coreCount;

        ((TextView) convertView.findViewById(R.id.txtFragCpuCores)).setText(textValue);

        lines.add(getResourceString(R.string.CPU_CpuCores) + ": " +  textValue);

        textValue = (String) cpuinfoReader.modelName;

        ((TextView) convertView.findViewById(R.id.txtFragCpuModel)).setText(textValue);

        lines.add(getResourceString(R.string.CPU_CpuModel) + ": " + textValue);

        textValue = (String) cpuinfoReader.vendorId;

        ((TextView) convertView.findViewById(R.id.txtFragCpuVendor)).setText(textValue);

        lines.add(getResourceString(R.string.CPU_CpuVendor) + ": " +  textValue);

        String[] abis = Build.SUPPORTED_ABIS;
        // A null or empty ABI list becomes a single unknown entry so the joined text is never
        // blank; arm64-v8a and armeabi-v7a join as arm64-v8a, armeabi-v7a.
        if (abis == null || abis.length == 0) {
            abis = new String[]{"unknown"};
        }
        textValue = TextUtils.join(", ", abis);

        ((TextView) convertView.findViewById(R.id.txtFragCpuABI)).setText(textValue);

        lines.add(getResourceString(R.string.CPU_CpuABI) + ": " +  textValue);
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
        return 1;
    }
}
