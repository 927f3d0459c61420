/*
 * Click listener that passes an empty string to the owning SmbNodeDialog's updateUserName method
 * whenever the attached view is tapped.
 */
package app.adapters;

import android.view.View;

public final class ClearEmailListener implements View.OnClickListener {
    public final SmbNodeDialog dialog;

    public ClearEmailListener(SmbNodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        SmbNodeDialog _this = this.dialog;
        _this.updateUserName("");
    }
}
