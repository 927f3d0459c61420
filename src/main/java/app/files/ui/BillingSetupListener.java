package app.files.ui;

import android.util.Log;

import com.quarelia.filex.FileXPremium;

import java.util.ArrayList;
import java.util.HashSet;

public final class BillingSetupListener implements j6.d_2 {
    public final FileXPremium premium;

    public BillingSetupListener(FileXPremium view) {
        this.premium = view;
    }

    @Override
    public final void a(com.android.billingclient.api.a_2 result) {
        // 0 means setup succeeded; any other code is only logged.
        if (result.a == 0) {
            Log.i("FileXPremium", "bl setup ok");
            // get in app list
            if (premium.billingClient != null && premium.billingClient.i()) {
                // verify and clear pro pref if no product
                j6.j.a_2 queryBuilder = new j6.j.a_2();
                j6.j.b_2.a_2 productBuilder = new j6.j.b_2.a_2();
                // Asks about one subscription product, so the check for a single product type
                // below always passes.
                productBuilder.a = "product_id_filex_subscription";
                productBuilder.b = "subs";
                md.v_2 productList = md.v_2.q(new j6.j.b_2(productBuilder));
                if (productList == null || productList.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                HashSet productTypes = new HashSet<>();
                md.a_2 iterator = productList.listIterator(0);
                while (iterator.hasNext()) {
                    j6.j.b_2 product = (j6.j.b_2) iterator.next();
                    if (!"play_pass_subs".equals(product.b)) {
                        productTypes.add(product.b);
                    }
                }
                if (productTypes.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                queryBuilder.a = jb.h_2.n(productList);
                j6.j query = new j6.j(queryBuilder);
                j6.c_2 client = premium.billingClient;
                ProductDetailsCallback callback = new ProductDetailsCallback(premium);
                // query product details; an empty list is reported on failure
                if (!client.i()) {
                    client.r(j6.x_2.a(2, 7, com.android.billingclient.api.b_2.j));
                    callback.a(new ArrayList<>());
                } else if (!client.p) {
                    jb.w_2.e("BillingClient", "Querying product details is not supported.");
                    client.r(j6.x_2.a(20, 7, com.android.billingclient.api.b_2.o));
                    callback.a(new ArrayList<>());
                } else if (client.q(new j6.o_2(client, query, callback), 30000L,
                        new j6.p_2(client, callback, 0), client.l()) == null) {
                    client.r(j6.x_2.a(25, 7, client.n()));
                    callback.a(new ArrayList<>());
                }
            }
            else {
                Log.i("FileXPremium", "bl list not ready");
            }
            // verify pro user
            if (premium.billingClient != null && premium.billingClient.i()) {
                Log.i("FileXPremium", "bl query");
                // verify and clear pro pref if no purchase
                j6.k_2.a_2 paramsBuilder = new j6.k_2.a_2();
                paramsBuilder.a = "subs";
                premium.billingClient.j(new j6.k_2(paramsBuilder), new PurchaseQueryListener(premium));
            }
        }
        else {
            Log.i("FileXPremium", "bl setup res: " + result.a);
        }
    }

    @Override
    public final void b() {
        Log.i("FileXPremium", "bl setup disconn");
    }
}
