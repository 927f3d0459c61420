/*
 * When the fragment result reports OPTION_SHOW_INFO_OK, opens SuperExploperActivity and finishes
 * FileXPremium together with the activities below it that share its affinity. A missing operation
 * reads as an empty string, and it or any other value leaves the screen unchanged.
 */
package app.files.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FileXPremium;
import com.quarelia.filex.SuperExploperActivity;

public final class PremiumResultListener implements FragmentResultListener {
    public final FileXPremium premium;

    public PremiumResultListener(FileXPremium premium){
        this.premium = premium;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        String strPageOperation = result.getString("strSkyObjOp", "");
        if (strPageOperation.equals("OPTION_SHOW_INFO_OK")) { //click ok ,continue

            Intent i = new Intent(this.premium, SuperExploperActivity.class);
            this.premium.startActivity(i);
            this.premium.finishAffinity();
        }
    }
}
