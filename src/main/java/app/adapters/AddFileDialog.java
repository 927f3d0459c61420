/*
 * Dialog that asks for a name and creates a new file or folder under a parent item. When its view
 * is created it reads the source type, source id and folder flag from its arguments and starts a
 * ConnectTask. When that task reports back, onConnectResult rebuilds the parent FileItem from
 * argument JSON and loads the names already present there. Tapping OK validates the name, rejects
 * one that matches a sibling, then runs a CreateFileTask. Its callback, onAddResult, either shows
 * the error or posts the new item's JSON as a fragment result and dismisses.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.R;

import java.util.ArrayList;

import org.json.JSONObject;

import app.factory.FileItemFactory;
import app.model.FileItem;
import app.model.ItemLabel;
import app.task.ConnectTask;
import app.task.CreateFileTask;
import app.util.AppUtils;
import app.util.FileUtil;

public class AddFileDialog extends DialogFragment implements  CreateFileTask.CreateFileCallback, ConnectTask.ConnectListener
{
    public static final int DEFAULT_FLAG = 0;
    /**
     * Parent item the new entry is created in. It stays null until onConnectResult has parsed it,
     * and the OK handler will not start creation while it is null.
     */
    public FileItem currentEntry = null;

    /**
     * Callback for CreateFileTask, also called directly by the OK handler with a null result for
     * duplicate names. On failure it only shows the message and leaves the dialog open for another
     * try; on success it publishes the result and closes.
     */
    public final void onAddResult(FileItem result, Exception e){
        busyIndicator.setVisibility(View.GONE);
        if(null != e) {
            String msg = e.getLocalizedMessage();
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(msg);
        }
        else {
            Bundle resb = new Bundle();
            // Listeners read the operation tag from FILE_ADD_RES_PARAM1_STR and the created item's
            // JSON from FILE_ADD_RES_PARAM2_STR, under the request key built from this class's
            // simple name.
            resb.putString("FILE_ADD_RES_PARAM1_STR", "MORE_OPTION_NEWFILE_FOLDER");
            resb.putString("FILE_ADD_RES_PARAM2_STR", result.json.toString());

            // The parent fragment manager is only reachable while the dialog is attached; a result
            // that arrives after detachment is dropped.
            if(isAdded()) {
                getParentFragmentManager().setFragmentResult(AppUtils.buildRequestKey(AddFileDialog.class.getSimpleName()), resb);
            }
            // Releases the orientation lock taken in the OK handler when creation started.
            AppUtils.unlockOrientation(getActivity());
            AppUtils.dismissDialogSafely(this);
        }
    }

    /**
     * Arguments bundle and the storage source it names; filled in onViewCreated and passed to
     * ConnectTask.setup.
     */
    public Bundle arguments = null;
    public String srcType = null;
    public String srcId = null;

    public ConnectTask loadTask = null;
    public Context context = null;

    @Override
    final public void onConnectResult(ItemLabel uiData, ItemLabel mountPoint, Exception e){
        loadTask = null;
        String para1 = arguments.getString("FILE_ADD_PARENT", "");
        try {
            currentEntry = FileItemFactory.fromJson(new JSONObject(para1));
            currentEntry.info = uiData;
            currentEntry.context = getActivity();
        } catch (Exception jsonExp) {}
        // Sibling names for the OK handler's duplicate check; when this argument is absent the
        // value is null and the check is skipped.
        existingNames = arguments.getStringArrayList("FILE_ADD_CUR_CHILDS");
    }

    public ArrayList<String> existingNames = null;

    public EditText nameInput = null;
    public TextView errorText = null;
    public ProgressBar busyIndicator = null;
    /**
     * True when creating a folder; it switches the title, the hint and the duplicate message.
     */
    public boolean isFolder = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dismissing with back or an outside tap bypasses the Cancel button, so the orientation
        // lock is released here as well.
        AppUtils.unlockOrientation(getActivity());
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
        return inflater.inflate(R.layout.dialog_fileadd_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        arguments = this.getArguments();
        if(null != arguments) {
            // Missing keys fall back to empty strings, and the folder flag falls back to false.
            srcType = arguments.getString("srcTypeConst", "");
            srcId = arguments.getString("srcIdConst", "");
            isFolder = arguments.getBoolean("FILE_ADD_FLAG");
        }
        // Connects to the storage source in the background so that currentEntry is ready by the
        // time OK is pressed; the task gets an empty FileItem array as its parameters.
        loadTask = new ConnectTask();
        ArrayList<FileItem> empty = new ArrayList<>();
        loadTask.setup(context, this, srcType, srcId, "", "");
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, empty.toArray(new FileItem[empty.size()]));

        busyIndicator = view.findViewById(R.id.busyAddFileDlg);

        final TextView titleText = view.findViewById(R.id.txtAddFileDlgFileTitle);
        errorText = view.findViewById(R.id.txtAddFileDlgFileError);
        nameInput = view.findViewById(R.id.edtAddFileDlgRename);
        if(isFolder) {
            titleText.setText(getActivity().getString(R.string.str_addfolder_dlg_title_folder));
            nameInput.setHint(getActivity().getString(R.string.str_add_new_folder_hint));
        }

        // open the keyboard for the name field shortly after the dialog shows
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached before the 500 ms delay ends; in that case no
                // keyboard is requested.
                Activity activity = getActivity();
                if (null == activity) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);

        ImageView imgAddFileEmptyName = view.findViewById(R.id.imgAddFileEmptyName);
        imgAddFileEmptyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });

        view.findViewById(R.id.txtAddFileCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.unlockOrientation(getActivity());
                dismiss();
            }
        });

        view.findViewById(R.id.txtAddFileOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format check runs first, so an invalid name never reaches the duplicate
                // search. The message lists the characters held in FileUtil.INVALID_FILENAME_MSG.
                if (!FileUtil.isValidFileName(nameInput.getText().toString())) {
                    String msg = FileUtil.INVALID_FILENAME_MSG;
                    msg = "Please give a non empty valid name. A name can not contain any of these letters " + msg;
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(msg);
                    return;
                }
                String newName = nameInput.getText().toString();
                boolean exists = false;
                if(null != existingNames) {
                    // Exact, case-sensitive comparison: if "Notes" already exists, a new name
                    // "notes" is not treated as a duplicate.
                    for (String name : existingNames) {
                        if (name.equals(newName)) {
                            exists = true;
                            break;
                        }
                    }

                    // Routed through onAddResult so the error shows in errorText like a task
                    // failure.
                    if (exists) {
                        if(isFolder)
                            onAddResult(null, new Exception(getActivity().getString(R.string.str_rename_dlg_folder_exits)));
                        else
                            onAddResult(null, new Exception(getActivity().getString(R.string.str_rename_dlg_file_exits)));
                        return;
                    }
                }

                // If the ConnectTask has not finished yet, only a toast is shown and the user must
                // press OK again.
                if(null == currentEntry) {
                    Toast.makeText(context, "Wait a bit, connecting to storage", Toast.LENGTH_LONG).show();
                }
                else {
                    busyIndicator.setVisibility(View.VISIBLE);
                    AppUtils.lockOrientation(getActivity());
                    CreateFileTask task = new CreateFileTask();
                    task.parentEntry = currentEntry;
                    task.newName = newName;
                    task.isFolder = isFolder;
                    task.callback = AddFileDialog.this;
                    // The task receives its inputs through fields, so it is executed with null
                    // parameters and reports back through the callback.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                }
            }
        });



    }
}
