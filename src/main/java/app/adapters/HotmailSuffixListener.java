/*
 * Click listener that passes the fixed "@hotmail.com" suffix to the owning SmbNodeDialog's
 * updateUserName method when the attached view is tapped.
 */
package app.adapters;

import android.view.View;

public final class HotmailSuffixListener implements View.OnClickListener {
    public final SmbNodeDialog dialog;

    public HotmailSuffixListener(SmbNodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        SmbNodeDialog _this = this.dialog;
        _this.updateUserName("@hotmail.com");
    }
}
