/*
 * Handles a tap on the recycle bin row. For Google Drive items it starts a DeleteTask with the
 * permanent flag true. For other items it shows progress, blocks cancelling, sends the normal
 * request notice to the parent and moves the items into the trash folder.
 */
package app.bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarelia.filex.R;

public final class DeleteToRecycleBinClickListener implements View.OnClickListener {
    public final DeleteFilesSheet sheet;

    @Override
    public final void onClick(View view) {
        if(this.sheet.isGoogleDrive) {
            this.sheet.startDeletion(this.sheet.itemsToDelete, true);
        } else {
            this.sheet.progressBar = (ProgressBar)this.sheet.getView().findViewById(R.id.prgDeleteFiles);
            this.sheet.progressBar.setVisibility(View.VISIBLE);
            ((TextView)this.sheet.getView().findViewById(R.id.txtDeleteFilesTitle)).setText((CharSequence)this.sheet.getActivity().getApplicationContext().getString(R.string.title_delete_to2));
            this.sheet.setCancelable(false);
            Bundle request = new Bundle();
            request.putString("strReqConst", "strReqTypeNormalConst");
            if(this.sheet.isAdded()) {
                this.sheet.getParentFragmentManager().setFragmentResult(DeleteFilesSheet.buildRequestKey(), request);
            }

            // If building the trash target or starting the move fails, a toast shows the error and
            // the sheet stays non-cancellable with progress showing.
            try {
                this.sheet.deleteIntoRecycleBin(this.sheet.itemsToDelete);
            } catch (Exception ex) {
                Toast.makeText(this.sheet.getActivity(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }

    public DeleteToRecycleBinClickListener(DeleteFilesSheet sheet) {

        this.sheet = sheet;
    }
}
