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

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import billing.BillingClientWrapper;
import billing.BillingFlowParams;
import billing.BillingResultFactory;
import billing.BundleCallable;
import billing.ProductDetails;
import billing.PurchaseHistoryCallable;

import billingutil.BillingLog;
import billingutil.Checks;
import billingutil.ImmutableList;

import collect.ProductList;

import common.UiHelper;

import events.PurchaseUpdateListener;

import app.files.ui.BillingSetupListener;

import app.util.AppUtils;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Upgrade screen that builds a billing flow request for the first loaded product and launches the
 * purchase through ProxyBillingActivity.
 */
public class FileXPremium extends FragmentActivity {
    public static final int INITIAL_STATE;
    public TextView descView;
    public TextView priceView;
    /**
     * Created once in onCreate and released in onDestroy; a null value means no connection is
     * held.
     */
    public BillingClientWrapper billingClient = null;
    public UiHelper uiHelper = null;
    /**
     * Stays null until product details arrive; the buy button checks this before using index 0.
     */
    public List<ProductDetails> productDetailsList = null;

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
            // Lets content draw under a transparent status bar; applied only when a status bar
            // height is reported.
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }
        RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.rlIntoPremiumTopLayout);
        AppUtils.applyStatusBarMargin(this, topLayout);

        ImageView imgIntoPremiumBack = (ImageView) findViewById(R.id.imgIntoPremiumBack);
        Context context = getApplicationContext();
        // Flips the back arrow for right-to-left layouts.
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
        String price = getResources().getString(R.string.in_app_purchase_details1) + ":";
        priceView.setText(price);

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
                // Details are loaded asynchronously after connecting, so a quick tap can arrive
                // before any price is known.
                if (productDetailsList == null) {
                    LinearLayout layoutPremiumMain = (LinearLayout) findViewById(R.id.layoutPremiumMain);
                    AppUtils.showSnackbar(FileXPremium.this, layoutPremiumMain, "Sorry, unable to get price information from Google. Wait for some time and retry.");
                } else {
                    ProductDetails productDetails = productDetailsList.get(0);
                    String oToken = null;
                    List bl = productDetails.offers;
                    Log.i("FileXPremium", "bl subsDetails " + bl.size());
                    // The first offer's token is used; an empty offer list leaves it null and the
                    // check below throws.
                    if (bl.size() > 0) {
                        ProductDetails.ProductOffer offerDetails = (ProductDetails.ProductOffer) bl.get(0);
                        oToken = offerDetails.offerToken;
                    }
                    // Build the product params for the first product and its first offer
                    BillingFlowParams.ProductParams.Builder paramsBuilder = new BillingFlowParams.ProductParams.Builder();
                    paramsBuilder.productDetails = productDetails;
                    // A one-time offer token is recorded, but the offer token from the offer list
                    // below always replaces it.
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails());
                        String oneTimeOfferToken = productDetails.getOneTimePurchaseOfferDetails().offerToken;
                        if (oneTimeOfferToken != null) {
                            paramsBuilder.offerToken = oneTimeOfferToken;
                        }
                    }
                    // Throws on the UI thread rather than reporting an error, so a product without
                    // an offer token crashes the click.
                    if (TextUtils.isEmpty(oToken)) {
                        throw new IllegalArgumentException("offerToken can not be empty");
                    }
                    paramsBuilder.offerToken = oToken;
                    Checks.checkNotNull(paramsBuilder.productDetails, "ProductDetails is required for constructing ProductDetailsParams.");
                    if (paramsBuilder.productDetails.offers != null) {
                        Checks.checkNotNull(paramsBuilder.offerToken,
                                "offerToken is required for constructing ProductDetailsParams for subscriptions.");
                    }
                    // A single-product list; the checks below hold trivially for it but remain
                    // valid if more products are added.
                    ProductList xx = ProductList.of(new BillingFlowParams.ProductParams(paramsBuilder));
                    ArrayList java_productDetailsParamsList = new ArrayList<>(xx);
                    boolean hasExtraParams = !java_productDetailsParamsList.isEmpty();
                    if (!hasExtraParams) {
                        throw new IllegalArgumentException("Details of the products must be provided.");
                    }
                    BillingFlowParams.ProductParams detailsParams =
                            (BillingFlowParams.ProductParams) java_productDetailsParamsList.get(
                                    0);
                    for (int i = 0; i < java_productDetailsParamsList.size(); i++) {

                        BillingFlowParams.ProductParams productDetailsParams =
                                (BillingFlowParams.ProductParams) java_productDetailsParamsList.get(i);
                        if (productDetailsParams == null) {
                            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                        }

                        // Every product must share the first product's type, except play_pass_subs
                        // entries.
                        if (i != 0
                                && !productDetailsParams.productDetails.productType
                                .equals(detailsParams.productDetails.productType)) {
                            if (!productDetailsParams.productDetails.productType
                                    .equals("play_pass_subs")) {
                                throw new IllegalArgumentException(
                                        "All products should have same ProductType.");
                            }
                        }
                    }

                    String packageName = detailsParams.productDetails.getPackageName();
                    for (BillingFlowParams.ProductParams productDetailsParams : (ArrayList<BillingFlowParams.ProductParams>) java_productDetailsParamsList) {
                        // Play Pass entries skip the package-name check in either position.
                        if (detailsParams.productDetails.productType.equals(
                                "play_pass_subs")
                                || productDetailsParams.productDetails.productType
                                .equals("play_pass_subs")) {
                            continue;
                        }
                        if (!packageName.equals(
                                productDetailsParams.productDetails.getPackageName())
                        ) {
                            throw new IllegalArgumentException(
                                    "All products must have the same package name.");
                        }
                    }

                    // ----------------------------------------
                    // Construct the BillingFlowParams object
                    // ----------------------------------------
                    String accountId = null;
                    String oId = null;
                    BillingFlowParams billingFlowParams = new BillingFlowParams();
                    // True only when the list is non-empty and the first product has a package
                    // name; this counts as an extra parameter below.
                    hasExtraParams =
                            hasExtraParams ? !((BillingFlowParams.ProductParams) java_productDetailsParamsList.get(0))
                                    .productDetails.getPackageName()
                                    .isEmpty() : false;
                    billingFlowParams.hasPackageName = hasExtraParams;
                    billingFlowParams.accountId = accountId;
                    billingFlowParams.obfuscatedProfileId = oId;
                    // With no old-purchase data the check can never throw; it rejects giving both
                    // an old SKU and an original external transaction id.
                    boolean hasOldVal = !TextUtils.isEmpty(null);
                    if (!(!hasOldVal && TextUtils.isEmpty(null)) && hasOldVal) {
                        throw new IllegalArgumentException(
                                "Please provide Old SKU purchase information(token/id) or original external "
                                        + "transaction id, not both.");
                    }
                    billingFlowParams.updateParams = new BillingFlowParams.SubscriptionUpdateParams();
                    billingFlowParams.updateParams.oldPurchaseToken = null;
                    billingFlowParams.updateParams.prorationMode = 0;
                    billingFlowParams.updateParams.originalTransactionId = null;
                    billingFlowParams.skusToReplace = new ArrayList<>();
                    billingFlowParams.isOfferPersonalized = false;
                    billingFlowParams.productParams = ImmutableList.copyOf(java_productDetailsParamsList);
                    BillingFlowParams mBillingFlowParams = billingFlowParams;
                    BillingClientWrapper mBillingClient = billingClient;
                    // Without a bound service connection the attempt is only logged, not reported
                    // to the listener.
                    if (mBillingClient.connection == null || mBillingClient.connection.binget == null) {
                        mBillingClient.logEvent(
                                BillingResultFactory.create(12, 2, com.android.billingclient.api.b_2.q));
                        return;
                    }
                    else if (!mBillingClient.isReady()) {
                        com.android.billingclient.api.a_2 mResult =
                                com.android.billingclient.api.b_2.j;
                        mBillingClient.logEvent(
                                BillingResultFactory.create(2, 2, mResult)
                        );
                        mBillingClient.sendResult(mResult);
                        return;
                    }
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.addAll(mBillingFlowParams.skusToReplace);
                    ImmutableList immutableList2 = mBillingFlowParams.productParams;
                    Iterator it2 = arrayList2.iterator();
                    // Legacy SkuDetails and ProductDetails are exclusive; skusToReplace is always
                    // empty here, so throw null is never reached.
                    SkuDetails firstSkuDetails = (SkuDetails) (it2.hasNext() ? it2.next() : null);
                    Iterator cit = immutableList2.listIterator(0);
                    BillingFlowParams.ProductParams firstProductParams =
                            (BillingFlowParams.ProductParams) (cit.hasNext() ? cit.next() : null);
                    if (firstSkuDetails != null) {
                        throw null;
                    }
                    com.android.billingclient.api.a_2 result;
                    ProductDetails firstDetails = firstProductParams.productDetails;
                    String productId = firstDetails.productId;
                    String productType = firstDetails.productType;
                    // Subscriptions need the client to have confirmed subscription support;
                    // otherwise the flow stops with an error result.
                    if (productType.equals("subs")
                            && !mBillingClient.subscriptionsSupported) {
                        BillingLog.logError("BillingClient", "Current client doesn't support subscriptions.");
                        com.android.billingclient.api.a_2 result2 =
                                com.android.billingclient.api.b_2.l;
                        mBillingClient
                                .logEvent(
                                        BillingResultFactory.create(9, 2, result2)
                                );
                        mBillingClient.sendResult(result2);
                        return;
                    }
                    BillingClientWrapper jBillingClient = mBillingClient;
                    boolean hasExtraParams2;
                    // Any set account, profile, transaction id, proration mode, package name or
                    // personalization flag needs extra-params support; a package name alone is
                    // enough.
                    if ((billingFlowParams.accountId == null &&
                            billingFlowParams.obfuscatedProfileId == null &&
                            ((billingFlowParams.updateParams.originalTransactionId == null && billingFlowParams.updateParams.prorationMode == 0)) &&
                            !billingFlowParams.hasPackageName) &&
                            !billingFlowParams.isOfferPersonalized) {
                        hasExtraParams2 = false;
                    } else {
                        hasExtraParams2 = true;
                    }
                    if (hasExtraParams2 && !jBillingClient.extraParamsSupported) {
                        BillingLog.logError("BillingClient",
                                "Current client doesn't support extra params for buy intent.");
                        com.android.billingclient.api.a_2 result3 =
                                com.android.billingclient.api.b_2.f;
                        jBillingClient
                                .logEvent(
                                        BillingResultFactory.create(18, 2, result3)
                                );
                        jBillingClient.sendResult(result3);
                        return;
                    }
                    // Counts legacy SKUs only, which are always empty here, so this check never
                    // fires.
                    if (arrayList2.size() > 1
                            && !mBillingClient.multiItemSupported) {
                        BillingLog.logError("BillingClient", "Current client doesn't support multi-item purchases.");
                        com.android.billingclient.api.a_2 result3 =
                                com.android.billingclient.api.b_2.m;
                        mBillingClient
                                .logEvent(
                                        BillingResultFactory.create(19, 2, result3)
                                );
                        mBillingClient.sendResult(result3);
                        return;
                    }
                    // A ProductDetails purchase needs the matching capability; the list always
                    // holds one product here.
                    if (!immutableList2.isEmpty()
                            && !mBillingClient.productDetailsSupported) {
                        BillingLog.logError("BillingClient",
                                "Current client doesn't support purchases with ProductDetails.");
                        com.android.billingclient.api.a_2 result3 =
                                com.android.billingclient.api.b_2.o;
                        mBillingClient
                                .logEvent(
                                        BillingResultFactory.create(20, 2, result3)
                                );
                        mBillingClient.sendResult(result3);
                        return;
                    }
                    final int errorCode;
                    Future future;
                    // Without extra-params support the request goes through
                    // PurchaseHistoryCallable instead, and a failure is logged with code 80.
                    if (!jBillingClient.extraParamsSupported) {
                        errorCode = 80;
                        future = mBillingClient
                                .submit(
                                        new PurchaseHistoryCallable(
                                                mBillingClient,
                                                productId,
                                                productType),
                                        5000L,
                                        null,
                                        mBillingClient.handler);
                    } else {
                        boolean isExternalOfferFlow = jBillingClient.pendingPurchasesSupported;
                        Objects.requireNonNull(jBillingClient.serviceConfig);
                        // Checked twice; either check fails on a null service config before any
                        // bundle is built.
                        Objects.requireNonNull(jBillingClient.serviceConfig);
                        boolean isAlternativeBillingOnlyFlow = jBillingClient.alternativeBillingSupported;
                        String vrsn = jBillingClient.billingLibraryVersion;
                        Bundle mExtraParams = new Bundle();
                        mExtraParams.putString("playBillingLibraryVersion", vrsn);
                        int prmdMode = billingFlowParams.updateParams.prorationMode;
                        if (prmdMode != 0) {
                            mExtraParams.putInt("prorationMode", prmdMode);
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.accountId)) {
                            mExtraParams.putString("accountId", billingFlowParams.accountId);
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.obfuscatedProfileId)) {
                            mExtraParams.putString("obfuscatedProfileId", billingFlowParams.obfuscatedProfileId);
                        }
                        if (billingFlowParams.isOfferPersonalized) {
                            mExtraParams.putBoolean("isOfferPersonalizedByDeveloper", true);
                        }
                        // The null-argument branches are always false: TextUtils.isEmpty(null) is
                        // true.
                        if (!TextUtils.isEmpty(null)) {
                            mExtraParams.putStringArrayList("skusToReplace",
                                    new ArrayList<>(Arrays.asList(new String[]{null})));
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.updateParams.oldPurchaseToken)) {
                            mExtraParams.putString("oldSkuPurchaseToken",
                                    billingFlowParams.updateParams.oldPurchaseToken);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            mExtraParams.putString("oldSkuPurchaseId", null);
                        }
                        if (!TextUtils.isEmpty(billingFlowParams.updateParams.originalTransactionId)) {
                            mExtraParams.putString("originalExternalTransactionId",
                                    billingFlowParams.updateParams.originalTransactionId);
                        }
                        if (!TextUtils.isEmpty(null)) {
                            mExtraParams.putString("paymentsPurchaseParams", null);
                        }
                        if (isExternalOfferFlow) {
                            mExtraParams.putBoolean("enablePendingPurchases", true);
                        }
                        if (isAlternativeBillingOnlyFlow) {
                            mExtraParams.putBoolean("enableAlternativeBilling", true);
                        }
                        if (!arrayList2.isEmpty()) {
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            new ArrayList<>();
                            Iterator it = arrayList2.iterator();
                            if (it.hasNext()) {
                                Objects.requireNonNull((SkuDetails) it.next());
                                throw null;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                mExtraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (arrayList2.size() > 1) {
                                ArrayList<String> packagesList = new ArrayList<>(arrayList2.size() - 1);
                                ArrayList<String> sigs = new ArrayList<>(arrayList2.size() - 1);
                                if (1 < arrayList2.size()) {
                                    Objects.requireNonNull((SkuDetails) arrayList2.get(1));
                                    throw null;
                                }
                                mExtraParams.putStringArrayList("additionalSkus", packagesList);
                                mExtraParams.putStringArrayList("additionalSkuTypes", sigs);
                            }
                        } else {
                            // Capacity is size minus one because the first product goes in the
                            // main request and only the others become additionalSkus.
                            ArrayList<String> packagesList = new ArrayList<>(immutableList2.size() - 1);
                            ArrayList<String> sigs = new ArrayList<>(immutableList2.size() - 1);
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> idList = new ArrayList<>();
                            ArrayList<String> docIdList = new ArrayList<>();
                            for (int j = 0; j < immutableList2.size(); j++) {
                                BillingFlowParams.ProductParams productParams2 =
                                        (BillingFlowParams.ProductParams) immutableList2.get(j);
                                ProductDetails productDetails5 = productParams2.productDetails;
                                if (!productDetails5.skuDetailsToken.isEmpty()) {
                                    skuDetailsTokens.add(productDetails5.skuDetailsToken);
                                }
                                // One offer token per product, null included, so the list stays
                                // index-aligned with the products.
                                idList.add(productParams2.offerToken);
                                if (!TextUtils.isEmpty(productDetails5.serializedDocId)) {
                                    docIdList.add(productDetails5.serializedDocId);
                                }
                                if (j > 0) {
                                    packagesList.add(((BillingFlowParams.ProductParams) immutableList2.get(j)).productDetails.productId);
                                    sigs.add(((BillingFlowParams.ProductParams) immutableList2.get(j)).productDetails.productType);
                                }
                            }
                            mExtraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", idList);
                            if (!skuDetailsTokens.isEmpty()) {
                                mExtraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (!docIdList.isEmpty()) {
                                mExtraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", docIdList);
                            }
                            if (!packagesList.isEmpty()) {
                                mExtraParams.putStringArrayList("additionalSkus", packagesList);
                                mExtraParams.putStringArrayList("additionalSkuTypes", sigs);
                            }
                        }
                        // Offer token lists need offer-id support, otherwise an error result is
                        // sent.
                        if (mExtraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST")
                                && !jBillingClient.offerIdSupported) {
                            com.android.billingclient.api.a_2 result4 =
                                    com.android.billingclient.api.b_2.n;
                            jBillingClient.logEvent(
                                    BillingResultFactory.create(21, 2, result4)
                            );
                            jBillingClient.sendResult(result4);
                            return;
                        }
                        if (firstSkuDetails != null) {
                            throw null;
                        }
                        boolean hasSkuPackage;
                        if (!TextUtils.isEmpty(firstProductParams.productDetails.getPackageName())) {
                            mExtraParams.putString("skuPackageName",
                                    firstProductParams.productDetails.getPackageName());
                            hasSkuPackage = true;
                        } else {
                            hasSkuPackage = false;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            mExtraParams.putString("accountName", null);
                        }
                        Intent intent = FileXPremium.this.getIntent();
                        if (intent == null) {
                            BillingLog.logError("BillingClient", "Activity's intent is null.");
                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                            String proxyApp = intent.getStringExtra("PROXY_PACKAGE");
                            mExtraParams.putString("proxyPackage", proxyApp);
                            try {
                                mExtraParams.putString("proxyPackageVersion",
                                        jBillingClient.context.getPackageManager().getPackageInfo(proxyApp, 0).versionName);
                            } catch (PackageManager.NameNotFoundException e) {
                                mExtraParams.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // Picks the highest API version the request's features need: 17 for
                        // ProductDetails, 15 for a SKU package name, 9 for pending purchases, else
                        // 6.
                        int detailsVersionCode = jBillingClient.productDetailsSupported && !immutableList2.isEmpty() ? 17
                                : jBillingClient.skuPackageSupported && hasSkuPackage ? 15
                                : jBillingClient.pendingPurchasesSupported ? 9 : 6;
                        errorCode = 78;
                        future = mBillingClient
                                .submit(
                                        new BundleCallable(
                                                mBillingClient,
                                                detailsVersionCode,
                                                productId,
                                                productType,
                                                billingFlowParams,
                                                mExtraParams),
                                        5000L,
                                        null,
                                        mBillingClient.handler);
                    }

                        try {
                            if (future == null) {
                                result = com.android.billingclient.api.b_2.j;
                                mBillingClient.logEvent(
                                            BillingResultFactory.create(25, 2, result)
                                );
                                mBillingClient.sendResult(result);
                                return;
                            }
                            // Waits up to 5 seconds on the UI thread; a timeout or cancellation is
                            // reported as code 4.
                            Bundle nullBuy = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode2 = BillingLog.getResponseCode(nullBuy, "BillingClient");
                            String debugMessage2 = BillingLog.getDebugMessage(nullBuy, "BillingClient");
                            if (responseCode2 != 0) {
                                BillingLog.logError("BillingClient",
                                        "Unable to buy item, Error response code: " + responseCode2);
                                com.android.billingclient.api.a_2 result5 =
                                        com.android.billingclient.api.b_2.a(responseCode2, debugMessage2);
                                mBillingClient
                                        .logEvent(
                                                BillingResultFactory.create(
                                                        nullBuy != null ? 23 : errorCode,
                                                        2,
                                                        result5
                                                )
                                        );
                                mBillingClient.sendResult(result5);
                                return;
                            }
                            // The buy PendingIntent is launched through the billing library's
                            // proxy activity, which handles the purchase result.
                            Intent intent = new Intent(FileXPremium.this, ProxyBillingActivity.class);
                            intent.putExtra("BUY_INTENT", (PendingIntent) nullBuy.getParcelable("BUY_INTENT"));
                            FileXPremium.this.startActivity(intent);
                            com.android.billingclient.api.a_2 launchResult = com.android.billingclient.api.b_2.i;
                        } catch (TimeoutException | CancellationException e) {
                            BillingLog.logException("BillingClient",
                                    "Time out while launching billing flow. Try to reconnect", e);
                            result = com.android.billingclient.api.b_2.k;
                            mBillingClient.logEvent(
                                    BillingResultFactory.create(4, 2, result)
                            );
                            mBillingClient.sendResult(result);
                        } catch (Exception e) {
                            BillingLog.logException("BillingClient",
                                    "Exception while launching billing flow. Try to reconnect", e);
                            result = com.android.billingclient.api.b_2.j;
                            mBillingClient.logEvent(
                                    BillingResultFactory.create(5, 2, result)
                            );
                            mBillingClient.sendResult(result);
                        }
                }
            }
        });
        // Connects only once per instance; PurchaseUpdateListener receives purchase updates.
        if (billingClient == null) {
            uiHelper = new UiHelper(this, 1);
            billingClient = new BillingClientWrapper(new PurchaseUpdateListener(),
                    this,
                    uiHelper);
            billingClient.startConnection(new BillingSetupListener(this));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            // Ends the connection and clears the field so nothing uses it after destruction.
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public final void onBackPressed() {
        closeActivity();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    static
    {
        INITIAL_STATE = 0;
    }

}
