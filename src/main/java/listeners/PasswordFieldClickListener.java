package listeners;

import android.view.View;

import com.quarelia.filex.Vault.FilesVaultOperationActivity;

import app.adapters.SmbNodeDialog;

/**
 * Clear button of a password field. Type 2: the SmbNodeDialog password. Any other type: the
 * second PIN field of FilesVaultOperationActivity. target must match the type.
 */
public final class PasswordFieldClickListener implements View.OnClickListener {
    public final Object target;
    /**
     * Type 2 means the SMB dialog. Every other value, including 0, means the vault activity.
     */
    public final int type;

    public PasswordFieldClickListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        // A target of the wrong class for the type throws ClassCastException when clicked.
        switch (type) {
            case 2:
                ((SmbNodeDialog) target).passwordEdit.setText("");
                break;
            default:
                ((FilesVaultOperationActivity) target).pinEdit2.setText("");
                break;
        }
    }
}
