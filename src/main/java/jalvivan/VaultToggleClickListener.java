/*
 * Each click flips the three PIN fields between shown and hidden and swaps the clicked icon to
 * match.
 */
package jalvivan;

import android.view.View;
import android.widget.ImageView;

import com.quarelia.filex.R;
import com.quarelia.filex.Vault.FilesVaultOperationActivity;

public final class VaultToggleClickListener implements View.OnClickListener {

    public final FilesVaultOperationActivity activity;
    /**
     * It starts false, so the first click shows the PINs and sets the open icon.
     */
    public boolean toggled = false;

    public VaultToggleClickListener(FilesVaultOperationActivity filesVaultOperationActivity) {
        this.activity = filesVaultOperationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FilesVaultOperationActivity filesVaultOperationActivity = this.activity;
        // The clicked view must be an ImageView, or this cast throws.
        ImageView imageView = (ImageView) view;
        this.toggled = !this.toggled;
        if (this.toggled) {
            imageView.setImageResource(R.drawable.ic_fab_open);
            filesVaultOperationActivity.showPin(filesVaultOperationActivity.pinEdit1);
            filesVaultOperationActivity.showPin(filesVaultOperationActivity.pinEdit2);
            filesVaultOperationActivity.showPin(filesVaultOperationActivity.pinEdit3);
        } else {
            imageView.setImageResource(R.drawable.ic_fab_closed);
            filesVaultOperationActivity.hidePin(filesVaultOperationActivity.pinEdit1);
            filesVaultOperationActivity.hidePin(filesVaultOperationActivity.pinEdit2);
            filesVaultOperationActivity.hidePin(filesVaultOperationActivity.pinEdit3);
        }
    }
}
