package listeners;

import android.view.View;

import com.quarelia.filex.Vault.FilesVaultOperationActivity;

import app.adapters.SmbNodeDialog;

/**
 * Clear button of the field after the password. Type 2: the SmbNodeDialog display name. Any
 * other type: the third PIN field of FilesVaultOperationActivity. target must match the type.
 */
public final class PasswordFieldClickListener2 implements View.OnClickListener {
    public final Object target;
    public final int type;

    public PasswordFieldClickListener2(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        // Any type other than 2 takes the activity branch, so a wrong target for the type fails
        // with a ClassCastException on click, not at construction.
        switch (type) {
            case 2:
                ((SmbNodeDialog) target).displayNameEdit.setText("");
                break;
            default:
                ((FilesVaultOperationActivity) target).pinEdit3.setText("");
                break;
        }
    }
}
