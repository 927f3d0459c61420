package photo.display;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.PhotoDisplay.PhotoActivity;

/**
 * Passes the option selected for the photo activity on to the activity
 */

public final class PhotoOptionListener implements FragmentResultListener {

    public final PhotoActivity activity;

    public PhotoOptionListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {

        try {
            // A missing key passes null as the selection.
            String selection = bundle.getString("BBR_RES_OPTION");
            //Select option to execute
            activity.onMoreOption(selection);

        } catch (Exception e) {

        }

    }
}
