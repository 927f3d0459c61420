/*
 * Opens a fixed URL with an ACTION_VIEW intent, started from the activity that hosts a
 * ShareDropboxDialog. The URL is captured once at construction, so each instance always opens the
 * same address. The fragment must still be attached when the click arrives, since its activity
 * starts the intent.
 */
package app.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class OpenUrlClickListener implements View.OnClickListener {
    public final ShareDropboxDialog fragment;
    public final String url;

    public OpenUrlClickListener(final ShareDropboxDialog fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(this.url));

        fragment.getActivity().startActivity(intent);
    }
}
