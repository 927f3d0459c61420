/*
 * A tap on the dialog's single entry starts the SQLite settings screen, and every tap then closes
 * the dialog.
 */
package moreitems;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quarelia.sqlite.sqlitemasterpro2.SqliteMasterSettings;

/**
 * The "more" menu at the top right of the SQLite home screen: opens the SQLite settings.
 */
public class MoreItemsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The which == 0 check below maps index 0 of this array to the settings screen, so a new
        // entry here needs a matching branch there.
        String[] items = new String[] {"Settings"};
        return new AlertDialog.Builder(requireActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // requireActivity() throws once the fragment is detached; here it runs
                            // from a tap while the dialog is showing.
                            startActivity(new Intent(requireActivity(), SqliteMasterSettings.class));
                        }
                        // Dismissing after every tap, matched or not, also closes the menu for an
                        // index that has no action.
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
