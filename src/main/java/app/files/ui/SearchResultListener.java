/*
 * Forwards the option string from a fragment result, under BBR_RES_OPTION, to the search
 * activity's onMenuClick. Any exception is ignored.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FilesActivitySearch;

public final class SearchResultListener implements FragmentResultListener {
    public final FilesActivitySearch activity;

    @Override
    public final void onFragmentResult(String key, Bundle result) {
        try {
            String option = result.getString("BBR_RES_OPTION");
            this.activity.onMenuClick(option);
        } catch (Exception unused) {
        }
    }

    public SearchResultListener(FilesActivitySearch activity) {
        this.activity = activity;
    }
}
