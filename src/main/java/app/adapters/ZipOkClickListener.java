/*
 * Validates the typed archive name for ZipFileDialog before zipping. It appends ".zip" and scans
 * the dialog's existingItems for an exact name match. Then it either starts the zip or shows an
 * error and reveals the overwrite option, whose EmptyNameClickListener zips without this check.
 */
package app.adapters;

import android.view.View;

import app.model.FileItem;
import app.util.AppUtils;

public final class ZipOkClickListener implements View.OnClickListener {
    public final ZipFileDialog dialog;

    public ZipOkClickListener(final ZipFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        boolean exists = false;

        AppUtils.hideKeyboard(dialog.getActivity(), dialog.nameInput);

        final String name = dialog.nameInput.getText().toString();

        if (name.equals("")) {
            final String msg = "Please provide a zip file name.";

            dialog.showError(msg);
            return;
        }

        final String zipFileName = name + ".zip";

        // The comparison is exact and case-sensitive: typing "Backup" matches an existing
        // "Backup.zip" but not "backup.zip".
        for (final FileItem currentItem : dialog.existingItems) {
            if (currentItem.getName2().equals(zipFileName)) {
                exists = true;
                break;
            }
        }

        if (exists) {
            final String msg = "A file with name " + zipFileName
                    + " already exists. Please give a different name or use option overwrite.";

            dialog.showError(msg);
            dialog.overwriteLayout.setVisibility(View.VISIBLE);
        } else {
            dialog.startZip(dialog.items, dialog.parentItem, zipFileName);
        }
    }
}
