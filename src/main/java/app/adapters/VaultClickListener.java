/*
 * Click listener serving two kinds of owner. Type 0 treats target as an SmbNodeDialog and passes
 * "@gmail.com" to updateUserName. Any other type clears pinEdit1 on a FilesVaultOperationActivity.
 */
package app.adapters;

import android.view.View;

import com.quarelia.filex.Vault.FilesVaultOperationActivity;

public final class VaultClickListener implements View.OnClickListener {
    public final Object target;
    public final int type;

    public VaultClickListener(Object obj, int i) {
        target = obj;
        this.type = i;
    }

    @Override
    public final void onClick(View view) {
        // type selects which owner the click is meant for
        switch (type) {
            // A type that does not match the target's class makes the cast throw
            // ClassCastException on click.
            case 0:
                ((SmbNodeDialog) target) .updateUserName("@gmail.com");
                break;
            default:
                ((FilesVaultOperationActivity) this.target).pinEdit1.setText("");
                break;
        }
    }
}
