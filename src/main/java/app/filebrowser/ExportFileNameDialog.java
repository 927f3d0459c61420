/*
 * Shows a no-title dialog with a name field and an export button, and moves the file at sourcePath
 * to the typed name at the root of external storage. The creator must set sourcePath, and
 * optionally openAfterExport, before the button is clicked, because the click handler reads both
 * fields. The copy runs before the delete, so a failed copy leaves the source untouched. Every
 * outcome except an empty name dismisses the dialog.
 */
package app.filebrowser;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.R;

import files.FileDeleter;

// Dialog asking for the export file name.
// Copies the source file to external storage, deletes the source,
// and optionally opens the exported copy.

public class ExportFileNameDialog extends DialogFragment {

    public TextView exportButton = null;
    public EditText fileNameInput = null;

    /**
     * Full path of the file to export. It is empty by default, so it must be assigned before the
     * button is clicked.
     */
    public String sourcePath = "";
    /**
     * When true, the exported copy is passed to FileDeleter.openFile after a successful copy and
     * delete.
     */
    public boolean openAfterExport = false;

    public ExportFileNameDialog() {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE. Theme 0 keeps the default dialog theme.
        setStyle(1, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_blobexportfilename, container);

        this.exportButton = (TextView) view.findViewById(R.id.txtBlobExport);
        this.fileNameInput = (EditText) view.findViewById(R.id.edtBlobNewFileName);
        // Selecting all on focus means typing replaces any text already in the field instead of
        // appending to it.
        this.fileNameInput.setSelectAllOnFocus(true);

        // Requests the soft keyboard as soon as the dialog window appears, so the user can type
        // the name right away.
        this.getDialog().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        this.exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view)
            {
                View rootView = view.getRootView();
                if (rootView != null) {
                    String filename = ExportFileNameDialog.this.fileNameInput.getText().toString();
                    String fileExportPath = "";
                    // With an empty name only a toast is shown and the dialog stays open, so the
                    // user can correct it.
                    if (filename.isEmpty()) {
                        Toast.makeText(rootView.getContext(), "Empty database name!", Toast.LENGTH_LONG).show();
                    } else {
                        // The name is appended unchanged, so "a.db" becomes "<external storage
                        // root>/a.db".
                        fileExportPath = Environment.getExternalStorageDirectory().toString() + "/" + filename;
                        try {
                            // If the copy throws, the error is shown, the dialog closes and the
                            // source is left in place.
                            FileDeleter.copyFile(ExportFileNameDialog.this.sourcePath, fileExportPath);
                        } catch (Exception e) {
                            Toast.makeText(rootView.getContext(), "Export failed: " + e.getLocalizedMessage(), Toast.LENGTH_LONG)
                                 .show();
                            ExportFileNameDialog.this.dismiss();
                            return;
                        }

                        // Runs only after a successful copy. If the delete throws, the dialog
                        // closes without the success toast, and both files remain.
                        try {
                            // Remove the source file after export
                            FileDeleter.deleteFile(ExportFileNameDialog.this.sourcePath);
                        } catch (Exception e) {
                            ExportFileNameDialog.this.dismiss();
                            return;
                        }

                        Toast.makeText(rootView.getContext(), "Exported to " + fileExportPath, Toast.LENGTH_LONG).show();
                        if (ExportFileNameDialog.this.openAfterExport) {
                            FileDeleter.openFile(rootView.getContext(), fileExportPath);
                        }

                        ExportFileNameDialog.this.dismiss();
                    }
                }
            }
        });

        return view;
    }
}
