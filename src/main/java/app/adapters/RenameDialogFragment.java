/*
 * Runs a rename dialog in two phases. onViewCreated reads the source type and id from the
 * arguments and starts a ConnectTask. Only when onConnectResult arrives does the fragment parse
 * the target item, collect its siblings, fill the name field and wire the buttons. The OK listener
 * validates the name and starts a RenameTask with this fragment as listener, and finishRename
 * posts the outcome to the parent fragment manager under buildRequestKey().
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.factory.FileItemFactory;
import app.files.ui.FileActionUtils;
import app.model.FileItem;
import app.model.ItemLabel;
import app.task.ConnectTask;
import app.task.RenameTask;
import app.util.AppUtils;

public class RenameDialogFragment extends DialogFragment implements RenameTask.RenameListener, ConnectTask.ConnectListener {

    public FileItem fileItem = null;
    public String originalName = null;
    /**
     * Items next to the renamed one; RenameOkClickListener rejects a new name that equals any of
     * their names.
     */
    public ArrayList<FileItem> siblingItems = null;

    public EditText nameEdit = null;
    public ProgressBar progressBar = null;
    public TextView errorText = null;

    /**
     * Holds the last error shown by showError.
     */
    public Exception errorException = null;

    public LinearLayout statusLayout;

    public Bundle arguments = null;

    public String srcType = null;
    public String srcId = null;

    public String hintName;
    /**
     * Set while the connect task runs and cleared at the start of onConnectResult.
     */
    public ConnectTask listTask = null;

    public View rootView = null;
    public Context context = null;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Cancelling by back press or an outside touch bypasses the Cancel button, so the
        // orientation lock is released here too.
        AppUtils.unlockOrientation(getActivity());
    }

    @Override
    public final void onConnectResult(ItemLabel itemLabel, ItemLabel otherLabel, Exception error) {
        
        
        this.listTask = null;
        // The target item comes from the "strDestObjJSONConst" argument. A parse failure is
        // ignored and leaves fileItem as it was.
        String jsonFile = this.arguments.getString("strDestObjJSONConst", "");
        
        try {
            JSONObject json = new JSONObject(jsonFile);            
            this.fileItem = FileItemFactory.fromJson(json);
            this.fileItem.info = itemLabel;
            // originalName is read from getId2() here, before any edit, and finishRename later
            // reports it.
            this.originalName = this.fileItem.getId2();
            this.siblingItems = FileActionUtils.readCopyObjects(this.arguments, this.context, itemLabel);
        } catch (Exception ignored) {
        }
        
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.busyRenameDlg);
        TextView renameFileTitle = (TextView)this.rootView.findViewById(R.id.txtRenameDlgFileTtitle);
        
        if (!this.fileItem.isFile()) {
            renameFileTitle.setText(this.getActivity().getString(R.string.str_rename_dlg_title_folder));
        }
        this.nameEdit = (EditText)this.rootView.findViewById(R.id.edtRenameDlgRename);
        
        // Vault items start with their display name in the editor; all other items start with
        // getName2().
        if (this.fileItem.getType().equals("LOCAL_VAULT_FILE") || this.fileItem.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
            hintName = this.fileItem.getDisplayName();
        } else {
            hintName = this.fileItem.getName2();
        }
        this.nameEdit.setHint(hintName);
        
        this.statusLayout = (LinearLayout)this.rootView.findViewById(R.id.llRenameDlgStatus);
        
        this.errorText = (TextView)this.rootView.findViewById(R.id.txtRenameDlgFileError);
        ImageView shareImg = (ImageView)this.rootView.findViewById(R.id.imgRenameDlgFileErrorShare);
        
        shareImg.setOnClickListener(new ActivityLaunchListener(this));
        
        this.fillNameField(hintName);
        // ShowKeyboardRunnable2 is posted on a Handler 500 ms later instead of running
        // immediately.
        new Handler().postDelayed(new ShowKeyboardRunnable2(this), 500L);
        ((ImageView)this.rootView.findViewById(R.id.imgRenameFileEmptyName)).setOnClickListener(new ClearTextListener(this));
        ImageView clearName = (ImageView)this.rootView.findViewById(R.id.imgRenameDlgOldName);
        
        clearName.setOnClickListener(new FillHostListener(this));
        this.rootView.findViewById(R.id.txtFileRenameCancel).setOnClickListener(new RenameCancelClickListener(this));
        this.rootView.findViewById(R.id.txtFileRenameOk).setOnClickListener(new RenameOkClickListener(this));
    }

    /**
     * source is read only when ex is null. For a duplicate name, RenameOkClickListener passes null
     * with an exception, which only shows the error.
     */
    public final void finishRename(FileItem source, Exception ex) {
        this.progressBar.setVisibility(View.GONE);
        if (ex != null) {
            this.showError(ex.getLocalizedMessage());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("strSkyObjOp", "MORE_OPTION_RENAME");
        bundle.putString("strDestObjJSONConst", source.json.toString());
        bundle.putString("strSkyObjNewName", this.originalName);
        AppUtils.unlockOrientation(this.getActivity());
        // getParentFragmentManager throws when the fragment is detached, so a detached fragment is
        // only dismissed and no result is sent.
        if (this.isAdded()) {
            this.getParentFragmentManager().setFragmentResult(RenameDialogFragment.buildRequestKey(), bundle);
            AppUtils.dismissDialogDelayed(this.getActivity(), this.nameEdit, this);
        } else {
            AppUtils.dismissDialogSafely(this);
        }
    }

    /**
     * Fills the editor and places the cursor: at the end for folders, and before the last '.' for
     * files. For example, "archive.tar.gz" puts it at 11, before ".gz", and "README", which has no
     * dot, puts it at 6.
     */
    public final void fillNameField(String fileName) {
        
        int cursor = fileName.length();
        
        // Place the cursor before the extension so only the base name is edited
        if (this.fileItem.isFile()) {
            cursor = fileName.lastIndexOf(46);
            if (cursor < 0) {
                cursor = fileName.length();
            }
        }
        
        this.nameEdit.setText(fileName);
        this.nameEdit.setSelection(cursor);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.dialog_renamefileadd_fragment, viewGroup, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.getDialog() == null) {
            return;
        }
        this.getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        this.rootView = view;
        this.getDialog().getWindow().setGravity(android.view.Gravity.CENTER);
        this.getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        
        this.arguments = this.getArguments();
        
        // Without arguments both values stay null and are passed to the connect task that way.
        if (this.arguments != null) {
            this.srcType = this.arguments.getString("srcTypeConst", "");
            this.srcId = this.arguments.getString("srcIdConst", "");
        }
        
        // The task starts on the thread pool with an empty item array, and its result arrives
        // through onConnectResult.
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        this.listTask = new ConnectTask();
        this.listTask.setup(this.context, this, this.srcType, this.srcId, "", "");
        this.listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items.toArray(new FileItem[items.size()]));
    }

    /**
     * The parent's result listener uses this same key, which is derived from this class's simple
     * name.
     */
    public static final String buildRequestKey() {
        return AppUtils.buildRequestKey(RenameDialogFragment.class.getSimpleName());
    }

    /**
     * Makes the status row visible and shows msg in color6. It is called for invalid names,
     * duplicate names and failed renames.
     */
    public final void showError(String msg) {
        this.errorException = new Exception(msg);
        this.statusLayout.setVisibility(View.VISIBLE);
        this.errorText.setTextColor(this.getActivity().getColor(R.color.color6));
        this.errorText.setText((CharSequence)msg);
    }
}
