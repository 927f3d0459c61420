package jalvivan;

import android.os.Bundle;

import androidx.fragment.app.e0_2;

import com.quarelia.filex.Vault.FilesVaultOperationActivity;

public final class InfoDialogResultListener implements e0_2 {

    public final FilesVaultOperationActivity activity;

    @Override // androidx.fragment.app.e0_2
    public final void a(String key, Bundle bundle) {
        // Any other result, or a missing "strSkyObjOp", is ignored.
        if (bundle.getString("strSkyObjOp", "").equals("OPTION_SHOW_INFO_OK")) {
            this.activity.onInfoConfirmed();
        }
    }

    public InfoDialogResultListener(FilesVaultOperationActivity activity) {
        this.activity = activity;
    }
}
