/*
 * Binder interface for an ad adapter service, with load calls for banner, interstitial, rewarded,
 * native and app-open formats, plus a show call and several status queries. Each load takes two
 * strings, a request parcel, a wrapped object, a callback for its format and a MediationListener.
 * The WithSignals variants add an ad size parcel or LoadOptions. The load methods return nothing,
 * so outcomes can only come back through the callback and listener arguments. isAdReady,
 * isAdShowing and isAdLoaded answer directly for the wrapped object.
 */
package app.ads;

import android.os.Bundle;
import android.os.IInterface;

public interface AdServiceInterface extends IInterface {
    void loadRewardedAd(String str, String str2, client.AdRequestParcel request, dynamic.ObjectWrapper wrapper, FullScreenAdCallback callback, MediationListener listener);

    void loadInterstitialAdWithSignals(String str, String str2, client.AdRequestParcel request, dynamic.ObjectWrapper wrapper, SignalAdCallback callback, MediationListener listener, client.AdSizeParcel adSize);

    boolean isAdReady(dynamic.ObjectWrapper wrapper);

    void loadNativeAd(String str, String str2, client.AdRequestParcel request, dynamic.ObjectWrapper wrapper, NativeAdCallback callback, MediationListener listener);

    boolean isAdShowing(dynamic.ObjectWrapper wrapper);

    void loadAppOpenAd(String str, String str2, client.AdRequestParcel request, dynamic.ObjectWrapper wrapper, AppOpenAdCallback callback, MediationListener listener);

    void loadAppOpenAdWithSignals(String str, String str2, client.AdRequestParcel request, dynamic.ObjectWrapper wrapper, AppOpenAdCallback callback, MediationListener listener, LoadOptions options);

    void loadRewardedAdWithSignals(String str, String str2, client.AdRequestParcel request, dynamic.ObjectWrapper wrapper, SignalAdCallback callback, MediationListener listener, client.AdSizeParcel adSize);

    void loadInterstitialAd(String str, String str2, client.AdRequestParcel request, dynamic.ObjectWrapper wrapper, FullScreenAdCallback callback, MediationListener listener);

    void loadBannerAd(String str, String str2, client.AdRequestParcel request, dynamic.ObjectWrapper wrapper, BannerAdCallback callback, MediationListener listener);

    void showAd(dynamic.ObjectWrapper wrapper, String str, Bundle bundle, Bundle bundle2, client.AdSizeParcel adSize, ShowAdCallback callback);

    boolean isAdLoaded(dynamic.ObjectWrapper wrapper);

    void setAdUnitId(String str);

    client.AdSizeInfo getAdSizeInfo();

    AdapterStatus getSignalsProvider();

    AdapterStatus getAdapterStatus();
}
