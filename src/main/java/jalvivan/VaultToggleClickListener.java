package jalvivan;

import android.view.View;
import android.widget.ImageView;

import com.quarelia.filex.Vault.FilesVaultOperationActivity;

/**
 * Flips the activity's toggled flag on each tap and shows or hides the three items to match. The
 * tapped view must be an ImageView.
 */
public final class VaultToggleClickListener implements View.OnClickListener {

    public final FilesVaultOperationActivity activity;

    public VaultToggleClickListener(FilesVaultOperationActivity filesVaultOperationActivity) {
        this.activity = filesVaultOperationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        FilesVaultOperationActivity filesVaultOperationActivity = this.activity;
        ImageView imageView = (ImageView) view;
        filesVaultOperationActivity.toggled = !filesVaultOperationActivity.toggled;
        if (filesVaultOperationActivity.toggled) {
            imageView.setImageResource(2131231118);
            filesVaultOperationActivity.showItem(filesVaultOperationActivity.firstItem);
            filesVaultOperationActivity.showItem(filesVaultOperationActivity.secondItem);
            filesVaultOperationActivity.showItem(filesVaultOperationActivity.thirdItem);
        } else {
            imageView.setImageResource(2131231116);
            filesVaultOperationActivity.hideItem(filesVaultOperationActivity.firstItem);
            filesVaultOperationActivity.hideItem(filesVaultOperationActivity.secondItem);
            filesVaultOperationActivity.hideItem(filesVaultOperationActivity.thirdItem);
        }
    }
}
