/*
 * Applies display and sort choices returned by a fragment to the FileXApps screen. Each choice is
 * saved in preferences, stored on the activity, and the list is rebuilt from the adapter's current
 * directory and items. Sort changes also clear any active selection first.
 */
package app.files.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import app.util.Prefs;
import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FileXApps;

public final class FileXAppsResultListener implements FragmentResultListener {

    public final FileXApps apps;
    public FileXAppsResultListener(FileXApps apps){
        this.apps = apps;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        try {
            // A missing type makes equals throw, which the outer catch swallows, so nothing
            // changes.
            String actionType = result.getString("BTR_RES_TYPE");
            if (actionType.equals("BTR_OP_DISPLAY_TYPE")) {
                final String value = result.getString("BTR_RES_STR");

                Context context = this.apps.getApplicationContext();
                // A failed preference write is ignored, so the new mode still applies for the
                // running screen.
                try {
                    Prefs.putString(context, "files_display_mode_key_apps", value);
                } catch (Exception e) {
                }

                // The field is set before showItems runs, and showItems receives no mode argument.
                this.apps.displayMode = value;
                // A failed rebuild shows the exception message in a long Toast instead of
                // propagating.
                try {
                    this.apps.showItems(this.apps.itemsAdapter.currentDir, this.apps.itemsAdapter.items, true);
                } catch (Exception e) {
                    Toast.makeText(this.apps, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }


            } else if (actionType.equals("BTR_OP_SORT_TYPE")) {
                final String value = result.getString("BTR_RES_STR");


                Context context = this.apps.getApplicationContext();
                try {
                    Prefs.putString(context, "files_sort_apps", value);
                } catch (Exception e) {
                }

                this.apps.sortMode = value;
                // Selection is cleared before the list is rebuilt in the new order.
                this.apps.itemsAdapter.clearSelection();
                try {
                    this.apps.showItems(this.apps.itemsAdapter.currentDir, this.apps.itemsAdapter.items, true);
                } catch (Exception e) {
                    Toast.makeText(this.apps, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception ex) {
        }
    }
}
