package app.files.ui;

import android.util.Log;
import android.widget.Toast;

import com.quarelia.filex.FileXPremium;
import com.quarelia.filex.R;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetailsCallback implements j6.g_2 {
    public final FileXPremium premium;
    public final boolean showToast;

    public ProductDetailsCallback(FileXPremium view) {
        this.premium = view;
        this.showToast = false;
    }

    /**
     * Shows the first product's first offer with its first pricing phase; a period of "P1Y" is
     * shown as yearly and anything else as monthly. An empty list, offer or phase list leaves the
     * text unchanged.
     */
    public final void a(List pl1) {
        if (pl1.size() > 0) {
            String s = "bl list " + pl1.get(0).toString();
            // The list is stored before the offer checks, so it is kept even when no price can be
            // shown.
            premium.productDetailsList = pl1;

            String price = "";

            List<j6.f.d_2> pl2 = ((j6.f) pl1.get(0)).h;
            if (pl2.size() < 1) return;
            ArrayList<j6.f.b_2> pl3 = pl2.get(0).b.a;
            if (pl3.size() < 1) return;

            price = pl3.get(0).a;

            s += " " + pl3.get(0).toString();

            String priceView = premium.getResources().getString(R.string.in_app_purchase_details1)
                    + " " + price + " " + ((pl3.get(0).b.equals("P1Y")) ? premium.getResources().getString(R.string.in_app_purchase_yearly) : premium.getResources().getString(R.string.in_app_purchase_monthly));

            if (showToast) Toast.makeText(this.premium
                    .getApplicationContext(), s, Toast.LENGTH_LONG).show();

            Log.i("FileXPremium", "bl list " + s);

            premium.runOnUiThread(new SetTextRunnable(this, priceView));
        }
    }

    }
