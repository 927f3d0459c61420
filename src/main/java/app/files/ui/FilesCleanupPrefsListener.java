/*
 * Applies display and sort choices from a fragment result to FilesCleanupActivity, then
 * repopulates its list from the first folder. The values are kept only on the activity and are not
 * saved to preferences.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FilesCleanupActivity;

public final class FilesCleanupPrefsListener implements FragmentResultListener {

    public final FilesCleanupActivity activity;
    public FilesCleanupPrefsListener(FilesCleanupActivity activity){
        this.activity = activity;
    }


    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        try {
            String actionType = result.getString("BTR_RES_TYPE");
            if (actionType.equals("BTR_OP_DISPLAY_TYPE")) {
                final String value = result.getString("BTR_RES_STR");
                this.activity.viewMode = value;
                // With no folders the field still changes, but the list is not repopulated.
                if (this.activity.folders.size() > 0) {

                    this.activity.populateList(this.activity.folders.get(0));
                }


            } else if (actionType.equals("BTR_OP_SORT_TYPE")) {
                final String value = result.getString("BTR_RES_STR");
                this.activity.sortType = value;
                if (this.activity.folders.size() > 0) {

                    this.activity.populateList(this.activity.folders.get(0));
                }

            }
        } catch (Exception ex) {
        }
    }
}
