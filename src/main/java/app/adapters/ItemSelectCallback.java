/*
 * Handles a choice from a font-size popup menu shown by CharsetPickerDialog. Results are posted
 * under the picker's own request key, so the parent tells a font-size pick from a charset pick by
 * the bundle key: "strFontSizeSelected" versus "strCharSetSelected".
 */
package app.adapters;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.quarelia.filex.R;

import app.filebrowser.SqliteMasterHelper;
import app.util.AppUtils;

public final class ItemSelectCallback implements androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {

    public final CharsetPickerDialog dialog;

    public ItemSelectCallback(CharsetPickerDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Saves the chosen note pad font size (the item id is its index in fontSizes), shows it, and
     * returns it to the parent as "strFontSizeSelected" before closing the dialog.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int index = item.getItemId();
        // Rejects item ids outside fontSizes with false, leaving the dialog open. For example,
        // with five sizes, id 5 is rejected.
        if (index < 0 || index >= dialog.fontSizes.size()) {
            return false;
        }
        // Each element of fontSizes is cast to String.
        String fontSize = (String) dialog.fontSizes.get(index);
        // Saving needs an activity, so a detached dialog skips the save but still tries to show
        // and post the size.
        if (dialog.getActivity() != null) {
            SqliteMasterHelper.setNotePadFontSize(fontSize, dialog.getActivity());
        }
        View root = dialog.getView();
        if (root != null) {
            TextView sizeText = root.findViewById(R.id.txtNotepadFontSize);
            if (sizeText != null) {
                sizeText.setText(fontSize);
            }
        }
        Bundle result = new Bundle();
        result.putString("strFontSizeSelected", fontSize);
        // The result is posted only while the dialog is attached, but the dialog is dismissed in
        // every case.
        if (dialog.isAdded()) {
            dialog.getParentFragmentManager().setFragmentResult(CharsetPickerDialog.buildRequestKey(), result);
        }
        AppUtils.dismissDialogSafely(dialog);
        return true;
    }
}
