/*
 * Forwards a fixed URL and the owning MoreOptionsAdapter's callback to that adapter's listener
 * through onResult. The adapter's listener and callback must therefore be set before a click
 * arrives.
 */
package app.adapters;

import android.view.View;

public final class ShareLinkClickListener implements View.OnClickListener {
    public final MoreOptionsAdapter owner;
    public final String url;

    public ShareLinkClickListener(final MoreOptionsAdapter owner,
                                  final String url
    ) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void onClick(final View v) {
        owner.listener.onResult(url, owner.callback);
    }
}
