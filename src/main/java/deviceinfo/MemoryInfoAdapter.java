/*
 * Renders one card of RAM totals from ActivityManager.MemoryInfo and records them as report lines
 * headed Memory. Total, used and free all come from one getMemoryInfo snapshot per bind, so the
 * three values agree with each other. Each value is formatted by AppUtils.formatFileSize.
 */
package deviceinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import app.ads.DocumentsFilter;
import app.files.ui.FileViewHolder;
import app.util.AppUtils;

import java.util.ArrayList;

public final class MemoryInfoAdapter extends RecyclerView.Adapter
        implements ReportSection {

    public Activity activity;
    public ArrayList<String> lines = new ArrayList<>();


    public MemoryInfoAdapter(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_deviceinfo_memory, parent, false);
        return new FileViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileViewHolder viewHolder = (FileViewHolder) holder;
        View convertView = viewHolder.view;

        lines.clear();
        lines.add("Memory");

        ActivityManager activityManager = (ActivityManager)
                activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Fills the caller-allocated MemoryInfo in place; totalMem and availMem are byte counts.
        activityManager.getMemoryInfo(memoryInfo);

        String textValue = AppUtils.formatFileSize(memoryInfo.totalMem);

        ((TextView) convertView.findViewById(R.id.txtFragMemoryTotalRAM)).setText(textValue);

        lines.add(getResourceString(R.string.MEMORY_TotalRAM) + ": " +  textValue);

        // Used memory is total minus available: 4,000,000,000 total with 1,500,000,000 available
        // gives 2,500,000,000 bytes before formatting.
        textValue = AppUtils.formatFileSize(memoryInfo.totalMem - memoryInfo.availMem);

        ((TextView) convertView.findViewById(R.id.txtFragMemoryUsedRAM)).setText(textValue);

        lines.add(getResourceString(R.string.MEMORY_UsedRAM) + ": " +  textValue);

        textValue = AppUtils.formatFileSize(memoryInfo.availMem);

        ((TextView) convertView.findViewById(R.id.txtFragMemoryFreeRAM)).setText(textValue);

        lines.add(getResourceString(R.string.MEMORY_FreeRAM) + ": " +  textValue);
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
        // A single row holds all three values.
        return 1;
    }
}
