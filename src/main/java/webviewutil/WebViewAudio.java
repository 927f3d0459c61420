package webviewutil;

import android.net.Uri;
import android.webkit.WebView;

import v4.FeatureChecks;
import v4.WebViewProviderHolder;

/**
 * Holds a static guard around WebView audio muting, plus the listener type for posted web
 * messages.
 */
public final class WebViewAudio {
    public static final int ZERO = 0;

    static {
        // Matches all origins.
        Uri.parse("*");
        // An empty Uri.
        Uri.parse("");
    }

    // Mutes or unmutes the WebView's audio; throws when the feature is not supported.
    public static void setAudioMuted(WebView webView, boolean mute) {
        // The feature check must come first; on a WebView that lacks it, the provider call is
        // never made and the caller gets an unsupported-operation exception.
        if (FeatureChecks.AUDIO_MUTE.isSupported()) {
            WebViewProviderHolder.LazyHolder.PROVIDER.createWebView(webView).setAudioMuted(mute);
        } else {
            throw FeatureChecks.getUnsupportedOperationException();
        }
    }

    /**
     * Callback interface for onPostMessage callbacks.
     */
    public interface PostMessageListener {
        /**
         * @param view the calling webview.
         * @param webMessage the payload of the message.
         * @param sourceOrigin the source origin of the message that was posted
         * @param isMainFrame whether or not the source of this message is the main frame.
         */
        void onPostMessage(WebView view, WebMessage webMessage,
                Uri sourceOrigin, boolean isMainFrame,
                PostMessageOptions replyProxy);
    }
}
