package adapters;

import android.content.Intent;
import android.view.View;

import app.adapters.ShareDropboxDialog;

/**
 * Tap on the shared-link row of ShareDropboxDialog: offers the link to other apps as plain text
 * and closes the dialog.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final ShareDropboxDialog dialog;

    public DismissClickListener(ShareDropboxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // urlText is checked for null first, so a dialog whose link view is not set closes without
        // sharing anything.
        CharSequence link = dialog.urlText != null ? dialog.urlText.getText() : null;
        if (link != null && link.length() > 0 && dialog.getActivity() != null) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, link.toString());
            dialog.getActivity().startActivity(Intent.createChooser(send, null));
        }
        // The dialog closes on every tap, including when the link is empty or no activity is
        // attached.
        dialog.dismiss();
    }
}
