/*
 * Handles a failed request for one URL by logging a warning with the URL and the error text, then
 * completing the callback with null, so callers see a failed load as a null result.
 */
package galranex;

import ads.ErrorListener;
import ads.RequestError;
import logging.BaseLogger;

public final class UrlLoadErrorHandler implements ErrorListener {
    public final String url;
    public final UrlLoadCallback callback;

    public UrlLoadErrorHandler(String url, UrlLoadCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void onError(RequestError error) {
        String your_error_message = error.toString();
        BaseLogger.warn("Failed to load URL: " + this.url + "\n" + your_error_message);
        this.callback.onResult(null);
    }
}
