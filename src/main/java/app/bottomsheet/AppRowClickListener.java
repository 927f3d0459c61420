/*
 * Shows the tapped app in the share sheet's top row. The row's tag gives the app's position in
 * this adapter's list, and the label comes from the sheet's adapter. bindAppRow then fills the
 * adapter's anchor view, and an app whose label is empty is ignored.
 */
package app.bottomsheet;

import android.content.pm.ResolveInfo;
import android.view.View;

public final class AppRowClickListener implements View.OnClickListener {

    public final ShareAppsAdapter adapter;

    public AppRowClickListener(ShareAppsAdapter adapter)
    {
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v) {
        Integer pos  = (Integer) v.getTag();
        ShareAppsSheet listener = (ShareAppsSheet) this.adapter.listener;
        ResolveInfo       resInfo  = this.adapter.apps.get(pos);
        View             layoutView = this.adapter.anchorView;

        String appLabel = listener.adapter.getAppLabel(resInfo);
        if(appLabel.equals(""))
            return;
        listener.bindAppRow(layoutView,appLabel,resInfo.activityInfo.packageName,resInfo.activityInfo.name);
    }
}
