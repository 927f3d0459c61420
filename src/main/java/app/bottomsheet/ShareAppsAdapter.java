/*
 * Shows a list of resolved share targets in a RecyclerView. Each row shows the activity's label,
 * the owning application's label and its icon. The icon is square, sized from a bundled drawable's
 * height that is measured once in the constructor. Each row stores its position as a tag and gets
 * an AppRowClickListener built on this adapter.
 */
package app.bottomsheet;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import java.util.List;

public final class ShareAppsAdapter extends RecyclerView.Adapter {
    public final String logTag = ShareAppsAdapter.class.toString();
    public Activity activity = null;
    public int iconWidth = 0;
    public int iconHeight = 0;
    public PackageManager packageManager = null;
    public ShareListener listener = null;
    public List<ResolveInfo> apps = null;
    public View anchorView = null;

    public ShareAppsAdapter(Activity ctx, ShareListener listener, PackageManager pkgManager, List<ResolveInfo> apps, View anchorView) {
        super();
        this.activity = ctx;
        this.listener = listener;
        this.packageManager = pkgManager;
        this.apps = apps;

        // the icon size is taken from the height of a bundled drawable
        BitmapFactory.Options dimensions =
                new BitmapFactory.Options();
        BitmapFactory.decodeResource(this.activity.getResources(),
                R.drawable.ic_grid_app_size, dimensions);

        // Decoding fills outHeight with the drawable's pixel height; both icon dimensions take
        // that value, which makes the icon square.
        this.iconWidth = dimensions.outHeight;
        this.iconHeight = dimensions.outHeight;
        this.anchorView = anchorView;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        View rowView = inflater.inflate(R.layout.bottom_sheet_share_file_apps_row, parent, false);

        return this.new AppRowHolder(rowView);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Holders always come from onCreateViewHolder, so this cast holds.
        AppRowHolder holder = (AppRowHolder) viewHolder;
        ResolveInfo app = this.apps.get(position);
        View rowView = holder.rowView;
        LinearLayout appInfo = rowView.findViewById(R.id.llrAppsInfo);
        TextView txtAppName = rowView.findViewById(R.id.txtBtmFileShareAppName);
        TextView txtAppDetails = rowView.findViewById(R.id.txtBtmFileShareAppLabel);

        ImageView imgAppIcon = rowView.findViewById(R.id.imgBtmFileShareAppIcon);
        // The details text is the application label looked up by package name. If the lookup
        // throws, the text stays empty and the error is logged.
        String name = app.activityInfo.packageName;
        String versionName = "";

        try {
            ApplicationInfo appInfo1 = this.packageManager.getApplicationInfo(name, 0);
            versionName = (String)this.packageManager.getApplicationLabel(appInfo1);
        } catch (Exception ex) {
            Log.d(this.logTag, String.valueOf(ex.getLocalizedMessage()));
        }

        txtAppName.setText(this.getAppLabel(app));
        txtAppDetails.setText(versionName);
        imgAppIcon.setImageDrawable(this.loadAppIcon(app.activityInfo.packageName));
        FrameLayout.LayoutParams appIconParams = new FrameLayout.LayoutParams(this.iconWidth, this.iconHeight);
        appIconParams.gravity = Gravity.CENTER;
        imgAppIcon.setLayoutParams(appIconParams);
        // The position tag is set on the same info row that receives the click listener.
        appInfo.setTag(position);
        appInfo.setOnClickListener(new AppRowClickListener(this));
    }

    /**
     * Loads the installed application's icon. Any failure, such as an unknown package name, falls
     * back to the bundled ic_apps drawable.
     */
    public final Drawable loadAppIcon(String packageName) {
        Drawable appIcon;
        try {
            appIcon = this.packageManager.getApplicationInfo(packageName, 0).loadIcon(this.activity.getPackageManager());
        } catch (Exception ex) {
            appIcon = this.activity.getDrawable(R.drawable.ic_apps);
            Log.d(this.logTag, String.valueOf(ex.getLocalizedMessage()));
        }

        return appIcon;
    }

    /**
     * Uses the resolved entry's label and falls back to the package name when that label is empty.
     */
    public final String getAppLabel(ResolveInfo appInfo) {
        String label = appInfo.loadLabel(this.packageManager).toString();
        if (label == null || label.equals("")) {
            label = appInfo.activityInfo.packageName;
        }

        return label;
    }


    @Override
    public final int getItemCount() {
        // The row count follows the apps list passed in, which must not be null.
        return this.apps.size();
    }

    /**
     * Declares no methods; the adapter only keeps the reference.
     */
    public interface ShareListener {

    }


    /**
     * Keeps the inflated row view so binding can look up its children.
     */
    public final class AppRowHolder extends RecyclerView.ViewHolder {
        public View rowView;

        public AppRowHolder(@NonNull View rowView) {
            super(rowView);
            this.rowView = rowView;
        }
    }
}
