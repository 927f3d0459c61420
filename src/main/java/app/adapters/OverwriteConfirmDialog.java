/*
 * Modal dialog shown when a copy or move target already exists; it compares the source and
 * destination items and lets the user choose what to do. Both items are rebuilt from JSON in the
 * arguments. If the source is movable to the destination and both share getId2, the dialog
 * switches to a rename mode that offers only New copy, Skip and Cancel. A New copy, Skip, Cancel
 * or Overwrite choice posts a bundle with srcOperation, newName and opRem under one request key,
 * then dismisses. opRem carries the state of the remember check box.
 */
package app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

import app.factory.FileItemFactory;
import app.model.FileItem;
import app.util.AppUtils;

public class OverwriteConfirmDialog extends DialogFragment {
    /**
     * Request key shared by every result this dialog posts; the parent must register its result
     * listener under this same key.
     */
    static public final String buildRequestKey() {return AppUtils.buildRequestKey(OverwriteConfirmDialog.class.getSimpleName()); }

    public Context context = null;
    /**
     * Item being copied and the existing item at the destination, both parsed in onViewCreated.
     */
    public FileItem srcEntry = null;
    public FileItem destEntry = null;
    /**
     * Edit field for the alternative name, used only in rename mode.
     */
    public EditText newNameInput = null;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_overwrite_confirm, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps cannot dismiss it, so the dialog closes only through one
        // of its buttons. Each closing path posts a result first.
        setCancelable(false);

        Bundle arguments = this.getArguments();
        if(null != arguments) {
            try {
                // Source and destination items arrive as JSON strings under srcJSONStr and
                // destJSONStr.
                String para1 = arguments.getString("srcJSONStr", "");
                srcEntry = FileItemFactory.fromJson(new JSONObject(para1));

                String para2 = arguments.getString("destJSONStr", "");
                destEntry = FileItemFactory.fromJson(new JSONObject(para2));
            } catch (Exception e) {

            }
        }
        TextView txtTitle = view.findViewById(R.id.txtFileOverwriteDlgTitle);
        String msg = "";

        // Copying onto itself is detected when the source may be moved to the destination and both
        // report the same getId2 value. This flag drives the message, which fields are visible and
        // which buttons appear.
        boolean copyOverItself = srcEntry.isMovableTo(destEntry) && srcEntry.getId2().equals(destEntry.getId2());
        if(copyOverItself) {
            msg = "You are copying item over itself. Please give a different name.";
        }
        else {
            if (srcEntry.isFile())
                msg = "A file " + srcEntry.getDisplayName() + " already exists.";
            else
                msg = "A folder " + srcEntry.getDisplayName() + " already exists.";
        }

        txtTitle.setText(msg);

        TextView txtStartName = view.findViewById(R.id.txtFileOverwriteDlgStartName);
        txtStartName.setText(srcEntry.getDisplayName());
        TextView txtStartSize = view.findViewById(R.id.txtFileOverwriteDlgStartSize);
        // Size is shown only for files; for folders the size line is hidden.
        if(srcEntry.isFile())
            txtStartSize.setText(AppUtils.formatFileSize(srcEntry.getSize()));
        else
            txtStartSize.setVisibility(View.GONE);
        TextView txtStartTime = view.findViewById(R.id.txtFileOverwriteDlgStartTime);
        // The pattern gives the abbreviated weekday and month, the day, a four-digit year, a
        // literal T, then 24-hour time with seconds, in the default locale.
        txtStartTime.setText(new SimpleDateFormat("EEE, MMM d, yyyy'T'HH:mm:ss").format(srcEntry.getUpdatedTime()));

        TextView txtEndName = view.findViewById(R.id.txtFileOverwriteDlgEndName);
        txtEndName.setText(destEntry.getDisplayName());
        TextView txtEndSize = view.findViewById(R.id.txtFileOverwriteDlgEndSize);
        if(destEntry.isFile())
            txtEndSize.setText(AppUtils.formatFileSize(destEntry.getSize()));
        else
            txtEndSize.setVisibility(View.GONE);
        TextView txtEndTime = view.findViewById(R.id.txtFileOverwriteDlgEndTime);
        txtEndTime.setText(new SimpleDateFormat("EEE, MMM d, yyyy'T'HH:mm:ss").format(destEntry.getUpdatedTime()));

        LinearLayout llNewName = view.findViewById(R.id.llFileOverWriteDlgNewName);
        newNameInput = view.findViewById(R.id.edtFileOverWriteDlgNewName);
        SolveVel checkOverwriteRemember = view.findViewById(R.id.checkOverwriteRemember);
        TextView txtOverwriteRemember = view.findViewById(R.id.txtOverwriteRemember);
        // Rename mode: the new-name row appears prefilled with the source name, and the remember
        // check box and its label are hidden.
        if(copyOverItself) {
            llNewName.setVisibility(View.VISIBLE);
            newNameInput.setText(srcEntry.getName2());
            checkOverwriteRemember.setVisibility(View.GONE);
            txtOverwriteRemember.setVisibility(View.GONE);

            ImageView imgEmptyName = view.findViewById(R.id.imgFileOverWriteDlgEmptyName);
            imgEmptyName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newNameInput.setText("");
                }
            });

            ImageView imgOldName = view.findViewById(R.id.imgFileOverWriteDlgOldName);
            imgOldName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores the original name and selects it up to the extension. For the file
                    // "report.pdf", lastIndexOf('.') is 6, so characters 0 to 6 ("report") are
                    // selected. A file without a dot, or any folder, gets the whole name selected.
                    newNameInput.setText(srcEntry.getName2());
                    String nameNoExt = srcEntry.getName2();
                    int rightBound = nameNoExt.length();
                    if(srcEntry.isFile()) {
                        rightBound = nameNoExt.lastIndexOf('.');
                        if(rightBound < 0)
                            rightBound = nameNoExt.length();
                    }
                    newNameInput.setSelection(0, rightBound);
                }
            });
        }
        else {
            llNewName.setVisibility(View.GONE);
            txtOverwriteRemember.setVisibility(View.VISIBLE);
            checkOverwriteRemember.setVisibility(View.VISIBLE);
        }
        // Tapping the label flips the check box as well.
        txtOverwriteRemember.setOnClickListener(new CheckToggleListener(checkOverwriteRemember));

        View txtNewCopy = view.findViewById(R.id.txtFileOverWriteNewCopy);
        // New copy is offered only in rename mode.
        if(copyOverItself) {
            txtNewCopy.setVisibility(View.VISIBLE);
        }
        else
            txtNewCopy.setVisibility(View.GONE);

        txtNewCopy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The new name must be non-empty and must differ from the source name; otherwise a
                // toast explains why and the dialog stays open.
                String newName = newNameInput.getText().toString();
                if(newName.equals("")) {
                    Toast.makeText(context, "New name can not be empty", Toast.LENGTH_LONG).show();
                    return;
                }

                if(newName.equals(srcEntry.getName2())) {
                    Toast.makeText(context, "New name can not be same as original name", Toast.LENGTH_LONG).show();
                    return;
                }
                Bundle resbun = new Bundle();
                resbun.putString("srcOperation", "MORE_OPTION_NEWCOPY");
                resbun.putString("newName", newName);
                // opRem is always false for a new copy, whatever the hidden check box holds.
                resbun.putBoolean("opRem", false);

                // Posting needs the parent fragment manager, so a click that arrives after
                // detachment sends nothing but still dismisses.
                if(isAdded()) {
                    getParentFragmentManager().setFragmentResult(OverwriteConfirmDialog.buildRequestKey(), resbun);
                }

                AppUtils.dismissDialogSafely(OverwriteConfirmDialog.this);
            }
        });

        TextView txtSkip = view.findViewById(R.id.txtFileSkip);
        txtSkip.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Skip reports MORE_OPTION_SKIP with an empty name and the current check box
                // state.
                boolean opRem = checkOverwriteRemember.isChecked();
                Bundle resbun = new Bundle();
                resbun.putString("srcOperation", "MORE_OPTION_SKIP");
                resbun.putString("newName", "");
                resbun.putBoolean("opRem", opRem);
                if (isAdded()) {
                    getParentFragmentManager().setFragmentResult(OverwriteConfirmDialog.buildRequestKey(), resbun);
                }
                OverwriteConfirmDialog.this.dismiss();
            }
        });

        TextView txtCancel = view.findViewById(R.id.txtFileOverWriteCancel);
        txtCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Cancel reports MORE_OPTION_CANCEL and, like Skip and Overwrite, forwards the
                // remember state as opRem.
                boolean opRem = checkOverwriteRemember.isChecked();
                Bundle resbun = new Bundle();
                resbun.putString("srcOperation", "MORE_OPTION_CANCEL");
                resbun.putString("newName", "");
                resbun.putBoolean("opRem", opRem);
                if (isAdded()) {
                    getParentFragmentManager().setFragmentResult(OverwriteConfirmDialog.buildRequestKey(), resbun);
                }
                OverwriteConfirmDialog.this.dismiss();
            }
        });

        TextView txtOk = view.findViewById(R.id.txtFileOverWriteOk);
        // Overwrite is hidden in rename mode, so that mode ends only through New copy, Skip or
        // Cancel.
        if(copyOverItself) {
            txtOk.setVisibility(View.GONE);
        }
        txtOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                boolean opRem = checkOverwriteRemember.isChecked();
                Bundle resbun = new Bundle();
                // Overwrite reports MORE_OPTION_OVERWRITE with an empty name; opRem tells the
                // caller whether remember was ticked.
                resbun.putString("srcOperation", "MORE_OPTION_OVERWRITE");
                resbun.putString("newName", "");
                resbun.putBoolean("opRem", opRem);
                if (isAdded()) {
                    getParentFragmentManager().setFragmentResult(OverwriteConfirmDialog.buildRequestKey(), resbun);
                }
                OverwriteConfirmDialog.this.dismiss();
            }
        });
    }
}
