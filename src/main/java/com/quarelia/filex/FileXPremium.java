/*
 * Activity that offers the premium upgrade and starts the store purchase. In onCreate it sets up
 * the window and labels, wires the close and buy buttons, and starts one BillingClient connection.
 * Purchase updates go to the PurchasesUpdatedHandler and connection events go to the
 * BillingSetupListener. The buy button depends on productDetailsList, which this class never
 * assigns; it stays null until other code sets it, and while it is null a tap only shows a
 * snackbar. showPurchaseDone shows the confirmation dialog, whose result is handled by a
 * PremiumResultListener. onDestroy ends the connection and clears the client.
 */
package com.quarelia.filex;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import billing.PurchasesUpdatedHandler;

import app.files.ui.BillingSetupListener;
import app.files.ui.PremiumResultListener;
import app.adapters.InfoOkDialog;

import app.util.AppUtils;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FileXPremium extends FragmentActivity {
    /**
     * Assigned 0 in the static initializer at the end of the class.
     */
    public static final int INITIAL_STATE;
    public TextView descView;
    public TextView priceView;
    /**
     * Public fields, all null until onCreate or other code fills them; a null productDetailsList
     * makes the buy button refuse to start a purchase.
     */
    public BillingClient billingClient = null;
    public PurchasesUpdatedHandler uiHelper = null;
    public List<ProductDetails> productDetailsList = null;

    /**
     * The back image, the cancel text and the hardware back key all leave through this method, so
     * they share one exit animation.
     */
    public final void closeActivity() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_upgrade_premium);
        if (AppUtils.getStatusBarHeight(this) > 0)
        {
            Window w = getWindow(); // in Activity's onCreate() for instance
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.rlIntoPremiumTopLayout);
        AppUtils.applyStatusBarMargin(this, topLayout);

        ImageView imgIntoPremiumBack = (ImageView) findViewById(R.id.imgIntoPremiumBack);
        Context context = getApplicationContext();
        ThumbnailHelper.mirrorForRtl(context, imgIntoPremiumBack);
        imgIntoPremiumBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        descView = (TextView)findViewById(R.id.txtBuyPremiumDesc);
        String desc = getResources().getString(R.string.in_app_purchase_details0);
        descView.setText(desc);
        priceView = (TextView)findViewById(R.id.txtBuyPremiumPrice);
        // Only the localized label and a colon are set here; priceView is a public field.
        String price = getResources().getString(R.string.in_app_purchase_details1) + ":";
        priceView.setText(price);

        // The variable is reused: it first holds the cancel text, then the buy (OK) text.
        View titleView = findViewById(R.id.txtBuyPremiumCancel);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        titleView = findViewById(R.id.txtBuyPremiumOK);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productDetailsList == null) {
                    LinearLayout layoutPremiumMain = (LinearLayout) findViewById(R.id.layoutPremiumMain);
                    AppUtils.showSnackbar(FileXPremium.this, layoutPremiumMain, "Sorry, unable to get price information from Google. Wait for some time and retry.");
                } else {
                    // Only the first product in the list is offered.
                    ProductDetails productDetails = productDetailsList.get(0);
                    String oToken = null;
                    // When getSubscriptionOfferDetails returns null, an empty list is used
                    // instead, so oToken stays null and the check below throws.
                    List bl = productDetails.getSubscriptionOfferDetails() == null ? new ArrayList() : productDetails.getSubscriptionOfferDetails();
                    Log.i("FileXPremium", "bl subsDetails " + bl.size());
                    if (bl.size() > 0) {
                        ProductDetails.SubscriptionOfferDetails offerDetails = (ProductDetails.SubscriptionOfferDetails) bl.get(0);
                        oToken = offerDetails.getOfferToken();
                    }
                    // Build the product params for the first product and its first offer
                    BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    paramsBuilder.setProductDetails(productDetails);
                    // A product with no subscription offer, or with an empty token, makes the
                    // click handler throw IllegalArgumentException before any billing flow starts.
                    if (TextUtils.isEmpty(oToken)) {
                        throw new IllegalArgumentException("offerToken can not be empty");
                    }
                    paramsBuilder.setOfferToken(oToken);
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(paramsBuilder.build()))
                            .build();
                    // The library checks readiness and support itself and answers with a result
                    // code; with no store connection it reports billing unavailable and nothing
                    // is bought.
                    BillingResult result = billingClient.launchBillingFlow(FileXPremium.this, billingFlowParams);
                    // The response code is only logged; the outcome of the purchase reaches
                    // uiHelper through the listener set on the client.
                    Log.i("FileXPremium", "bl launch res: " + result.getResponseCode());
                }
            }
        });
        // Connects only once per instance; PurchasesUpdatedHandler receives purchase updates.
        if (billingClient == null) {
            // The handler is built first because the client builder needs it as its purchase
            // listener.
            uiHelper = new PurchasesUpdatedHandler(this);
            billingClient = BillingClient.newBuilder(this).setListener(uiHelper)
                    .enablePendingPurchases().build();
            // startConnection returns at once; the BillingSetupListener gets this activity and
            // receives the result later.
            billingClient.startConnection(new BillingSetupListener(this));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Setting the field back to null means a later onCreate on this instance builds and
        // connects a new client.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public final void onBackPressed() {
        closeActivity();
    }

    /**
     * Tells the user that the purchase went through; OK restarts the home screen, which then
     * reads the purchase from the store (PremiumResultListener).
     */
    public final void showPurchaseDone() {
        // Returns without showing anything once the activity is finishing or destroyed, since a
        // dialog fragment cannot be shown on it then.
        if (isFinishing() || isDestroyed())
            return;
        InfoOkDialog dlg = new InfoOkDialog();
        Bundle args = new Bundle();
        args.putString("strKeyInfoTitle", getString(R.string.app_name));
        // The message is padded with a newline above and below.
        args.putString("strKeyInfoMsg", "\n" + getString(R.string.in_app_purchase_details0) + "\n");
        // Only an OK button is shown, so the single result is handled by the
        // PremiumResultListener.
        args.putBoolean("srcKeyIScancelVisible", false);
        args.putString("srcKeyOkLabel", getString(android.R.string.ok));
        dlg.setArguments(args);
        // The listener is registered before the dialog is shown, so the result cannot arrive
        // before a listener exists.
        getSupportFragmentManager().setFragmentResultListener(InfoOkDialog.buildRequestKey(), this,
                new PremiumResultListener(this));
        // Uses the same tag scheme as the permission screen: a prefix plus the truncated
        // millisecond clock.
        dlg.show(getSupportFragmentManager(), "dlg_info_me_" + (int) System.currentTimeMillis());
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only delegates; no purchase state is saved here.
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs once, when the class loads.
     */
    static
    {
        INITIAL_STATE = 0;
    }

}
