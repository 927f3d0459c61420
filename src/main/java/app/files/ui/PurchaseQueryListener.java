package app.files.ui;

import android.util.Log;

import app.util.AppUtils;

import com.quarelia.filex.FileXPremium;

import java.util.List;

public final class PurchaseQueryListener implements j6.h_2 {
    public final FileXPremium premium;

    public PurchaseQueryListener(FileXPremium view) {
        this.premium = view;
    }

    @Override
    public final void a(com.android.billingclient.api.a_2 result, List pl) {
        if (result.a == 0) {
            // A null list and an empty list both count as having no purchase; a failed query
            // leaves pro status as it is.
            if (pl == null || pl.isEmpty()) {
                Log.i("FileXPremium", "blqup: query " + (pl == null ? "purchases == null" : "purchases empty"));
                AppUtils.clearProVersion(premium.getApplicationContext());
            }
            else {
                Log.i("FileXPremium", "blqup: query purchased");
            }
        }
    }
}
