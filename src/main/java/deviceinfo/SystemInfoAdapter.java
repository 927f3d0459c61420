/*
 * A RecyclerView adapter with a single row that fills its text views with Android, build, VM,
 * kernel, locale, SELinux and uptime details. Each value is also recorded as a "label: value" line
 * in entries, which getSummary joins. The list is rebuilt on every bind, so the summary reflects
 * the last bind and is empty before the first one. Binding runs two shell commands and waits for
 * each to finish before reading its output.
 */
package deviceinfo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import app.util.TextUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.DocumentsFilter;
import app.files.ui.FileViewHolder;
import device.DeviceNameProvider;

import com.quarelia.filex.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class SystemInfoAdapter extends RecyclerView.Adapter implements ReportSection {

    /**
     * Supplies the resources for getString and the context for DeviceNameProvider.
     */
    public Activity activity;

    /**
     * Refilled on every bind in the same order as the views are filled.
     */
    public ArrayList < String > entries = new ArrayList < > ();

    public SystemInfoAdapter(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_deviceinfo_system, parent, false);
        // FileViewHolder is reused here only for its view field, which onBindViewHolder reads
        // back.
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        View view = ((FileViewHolder) vh).view;
        DeviceNameProvider Dn = new DeviceNameProvider(activity);
        // Clearing first keeps repeated binds from appending a second copy of every line.
        entries.clear();
        // A bare heading line, not a label-value pair, opens the summary.
        entries.add("System");
        ((TextView) view.findViewById(R.id.txtFragSystemName)).setText("Android " + Dn.getVersionName());
        entries.add(getString(R.string.SYSTEM_SystemName) + ": " + Dn.getVersionName());
        ((TextView) view.findViewById(R.id.txtFragSystemCodeName)).setText(Dn.getCodeName());
        entries.add(getString(R.string.SYSTEM_SystemCodeName) + ": " + Dn.getCodeName());
        ((TextView) view.findViewById(R.id.txtFragSystemAPI)).setText("" + Build.VERSION.SDK_INT);
        entries.add(getString(R.string.SYSTEM_SystemAPI) + ": " + Build.VERSION.SDK_INT);
        ((TextView) view.findViewById(R.id.txtFragSystemSecurityPatchLevel))
                .setText(TextUtil.orEmpty(Build.VERSION.SECURITY_PATCH));
        entries.add(getString(R.string.SYSTEM_SystemSecurityPatchLevel) + ": " + TextUtil.orEmpty(Build.VERSION.SECURITY_PATCH));
        ((TextView) view.findViewById(R.id.txtFragSystemBootloader))
                .setText(TextUtil.orEmpty(Build.BOOTLOADER));
        entries.add(getString(R.string.SYSTEM_SystemBootloader) + ": " + TextUtil.orEmpty(Build.BOOTLOADER));
        ((TextView) view.findViewById(R.id.txtFragSystemBuildNumber)).setText(TextUtil.orEmpty(Build.ID));
        entries.add(getString(R.string.SYSTEM_SystemBuildNumber) + ": " + TextUtil.orEmpty(Build.ID));
        ((TextView) view.findViewById(R.id.txtFragSystemBaseBand))
                .setText(TextUtil.orEmpty(Build.getRadioVersion()));
        entries.add(getString(R.string.SYSTEM_SystemBaseBand) + ": " + TextUtil.orEmpty(Build.getRadioVersion()));
        TextView txtFragSystemJavaVM = (TextView) view.findViewById(R.id.txtFragSystemJavaVM);
        // Keeps "unknown" only if reading the properties throws. A property that is merely absent
        // becomes the text "null" through string concatenation.
        String javaVm = "unknown";
        try {
            javaVm = System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version");
        } catch (Exception ignored) {}
        txtFragSystemJavaVM.setText(javaVm);
        entries.add(getString(R.string.SYSTEM_SystemJavaVM) + ": " + javaVm);

        String kernelVersion;
        try {
            // Waits for exit, then reads standard output on status 0 and the error stream
            // otherwise. Only the first line is kept. Any exception replaces the value with
            // "ERROR: " followed by the exception message.
            Process process = Runtime.getRuntime().exec("uname -a");
            int status = process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    status == 0 ? process.getInputStream() : process.getErrorStream()));
            kernelVersion = reader.readLine();
            reader.close();
        } catch (Exception e) {
            kernelVersion = "ERROR: " + e.getMessage();
        }
        ((TextView) view.findViewById(R.id.txtFragSystemKernel)).setText(kernelVersion);
        entries.add(getString(R.string.SYSTEM_SystemKernel) + ": " + kernelVersion);

        String language = Locale.getDefault().getLanguage();
        ((TextView) view.findViewById(R.id.txtFragSystemLanguage)).setText(language);
        entries.add(getString(R.string.SYSTEM_SystemLanguage) + ": " + language);

        // This field has no view on the row. It only appears in the summary, always as N/A.
        entries.add(getString(R.string.SYSTEM_SystemOpenGLES) + ": N/A");

        boolean selinuxEnabled = false;
        try {
            // All output lines are concatenated. Only the exact text "Enforcing" counts as
            // enabled, so "Permissive", empty output or a failed command all produce "Enforcing
            // No".
            Process process = Runtime.getRuntime().exec("getenforce");
            process.waitFor();
            StringBuffer output = new StringBuffer();
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String read;
            while ((read = bufferedReader.readLine()) != null) {
                output.append(read);
            }
            String result = output.toString();
            if ("Enforcing".equals(result)) {
                selinuxEnabled = true;
            } else if ("Permissive".equals(result)) {
                // permissive mode counts as not enforcing
            }
        } catch (Exception ignored) {}
        String selinuxStatus = selinuxEnabled ? "Enforcing Yes" : "Enforcing No";
        ((TextView) view.findViewById(R.id.txtFragSystemSELinux)).setText(selinuxStatus);
        entries.add(getString(R.string.SYSTEM_SystemSELinux) + ": " + selinuxStatus);

        // elapsedRealtime counts milliseconds since boot, including time asleep.
        long millis = SystemClock.elapsedRealtime();
        // Minutes and seconds are taken as remainders after whole hours and whole minutes. For
        // example, 3,723,000 ms gives 1 hour, 62 - 60 = 2 minutes and 3723 - 3720 = 3 seconds, so
        // "01:02:03". Hours past 99 simply print wider.
        String uptime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        ((TextView) view.findViewById(R.id.txtFragSystemUptime)).setText(uptime);
        entries.add(getString(R.string.SYSTEM_SystemUptime) + ": " + uptime);
    }

    @Override
    public int getItemCount() {
        // One row holds every field, so position is never used in binding.
        return 1;
    }

    @Override
    public String getSummary() {
        // Reflects whatever the most recent bind collected.
        return DocumentsFilter.join(entries);
    }

    public String getString(int resId) {
        // Resolves label strings through the activity's resources, so they follow its current
        // locale.
        return activity.getResources().getString(resId);
    }

}
