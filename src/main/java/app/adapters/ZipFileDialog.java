/*
 * Dialog that names and creates a zip archive of selected items. Setup runs in two stages. First,
 * onViewCreated reads the source type and id from the arguments and starts a ConnectTask. Then its
 * onConnectResult callback parses the parent, destination, existing and selected items from the
 * same arguments and binds the views and listeners. The separate click listeners work through this
 * dialog's public fields and call startZip, showError or setNameFromItem. startZip locks
 * orientation and runs a ZipTask whose outcome comes back through onError, which either shows the
 * error or posts a fragment result and dismisses.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.factory.FileItemFactory;
import app.files.ui.FileActionUtils;
import app.model.FileItem;
import app.model.ItemLabel;
import app.task.ConnectTask;
import app.task.OperationListener;
import app.task.ZipTask;
import app.util.AppUtils;

import com.quarelia.filex.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class ZipFileDialog extends DialogFragment implements OperationListener,
        ConnectTask.ConnectListener
{

    /**
     * Parent item of current folder
     */
    public FileItem parentItem;
    /**
     * Status text view.
     */
    public TextView statusText;
    /**
     * Error
     */
    public Exception error;
    /**
     * File name input
     */
    public EditText nameInput;
    /**
     * Like the other status views, it is bound only in onConnectResult, so startZip, showError and
     * onError rely on that callback having finished.
     */
    public ProgressBar busyBar = null;
    /**
     * Items to zip, read from the arguments under "COPY_EXTRA_OBJS2". The first one seeds the
     * default name and the list text.
     */
    public ArrayList<FileItem> items;
    /**
     * Read by FileActionUtils.readCopyObjects. ZipOkClickListener treats a name match here as an
     * existing file.
     */
    public ArrayList<FileItem> existingItems;
    /**
     * Handed to the ZipTask as destRoot.
     */
    public FileItem destItem;
    public LinearLayout statusLayout;
    public LinearLayout overwriteLayout;
    public TextView overwriteText;
    public ImageView shareImage;
    /**
     * Shared with CancelZipClickListener, which cancels it and sets it back to null.
     */
    public ZipTask zipTask;
    /**
     * Cached in onViewCreated and read again in onConnectResult for the item JSON and lists.
     */
    public Bundle arguments;
    public String srcType;
    public String srcId;
    public ConnectTask loadTask;
    public View rootView;
    /**
     * Set in onAttach and passed on to ConnectTask and FileActionUtils.
     */
    public Context context;

    /**
     * Public empty constructor for fragment recreation. All fields start null, so state is rebuilt
     * from the arguments rather than kept across recreation.
     */
    public ZipFileDialog() {
        this.parentItem = null;
        this.error = null;
        this.nameInput = null;
        this.loadTask = null;
        this.busyBar = null;
        this.statusText = null;
        this.items = null;
        this.existingItems = null;
        this.destItem = null;
        this.overwriteLayout = null;
        this.overwriteText = null;
        this.zipTask = null;
        this.arguments = null;
        this.srcType = null;
        this.srcId = null;
        this.loadTask = null;
        this.rootView = null;
        this.context = null;
    }

    /**
     * Key under which onError posts its result bundle. A listener must register with this same
     * string, which AppUtils derives from the class's simple name.
     */
    public static final String buildRequestKey() {
        return AppUtils.buildRequestKey(ZipFileDialog.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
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
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState
    ) {
        // attachToRoot is false, so the dialog rather than the container hosts the view.
        View rootView = inflater.inflate(R.layout.dialog_zipfile, container,
                false);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.rootView = view;
        this.getDialog().getWindow().setGravity(Gravity.CENTER);
        this.getDialog().getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);

        // Without arguments, srcType and srcId stay null and reach the ConnectTask that way.
        this.arguments = this.getArguments();

        if (this.arguments != null) {
            this.srcType = this.arguments.getString("srcTypeConst", "");
            this.srcId = this.arguments.getString("srcIdConst", "");
        }

        final ArrayList<FileItem> selFiles = new ArrayList<>();

        // Views and listeners are bound only after this connect finishes, so until then the name
        // field and buttons do nothing.
        this.loadTask = new ConnectTask();
        this.loadTask.setup(this.context, this, this.srcType,
                this.srcId, "", "");
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                selFiles.toArray(new FileItem[selFiles.size()]));

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // A back press or outside touch releases any orientation lock. Once startZip calls
        // setCancelable(false), this path is closed, and CancelZipClickListener unlocks instead.
        super.onCancel(dialogInterface);

        AppUtils.unlockOrientation(getActivity());
    }

    /**
     * For a file, the text from the last dot on is dropped: "report.tar.gz" becomes "report.tar",
     * with the cursor at 10. A folder or a file without a dot keeps the whole name and puts the
     * cursor at the end. ".nomedia" gives an empty field.
     */
    public final void setNameFromItem(final FileItem item) {
        String name = item.getName2();
        int pos = name.length();

        if (item.isFile()) {
            pos = name.lastIndexOf('.');

            if (pos < 0) {
                pos = name.length();
            }

            name = item.getName2().substring(0, pos);
        }

        this.nameInput.setText(name);
        this.nameInput.setSelection(pos);
    }

    /**
     * type is the full target file name including ".zip", stored as targetName. The status area is
     * shown first, then the keyboard is hidden and orientation locked so a rotation cannot
     * recreate the dialog mid-task.
     */
    public final void startZip(final ArrayList<FileItem> srcItems,
                               final FileItem parentFolder, final String type) {
        final ZipTask task;
        final Context activity = this.getActivity();
        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        this.busyBar.setVisibility(View.VISIBLE);
        this.shareImage.setVisibility(View.GONE);
        this.statusLayout.setVisibility(View.VISIBLE);
        this.statusText.setText("Creating zip file, please wait...");
        this.statusText.setTextColor(
                this.getActivity().getColor(R.color.blackcolor));

        imm.hideSoftInputFromWindow(this.nameInput.getWindowToken(), 0);
        AppUtils.lockOrientation(getActivity());

        task = new ZipTask();

        this.zipTask = task;
        task.files = srcItems;
        task.targetName = type;
        task.callback = this;
        task.parentFolder = parentFolder;
        task.destRoot = this.destItem;
        // No varargs are passed, because the task reads its inputs from the fields set above.
        task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) null);

        // From here on, the cancel listener is the only way to close the dialog before the task
        // reports back.
        this.setCancelable(false);
    }

    /**
     * Shows an error message in the status area
     *
     * @param msg error message
     */
    public final void showError(final String msg) {
        // The message is also kept in error as a new Exception. The text uses color6, where
        // startZip uses blackcolor for progress.
        this.error = new Exception(msg);
        this.shareImage.setVisibility(View.VISIBLE);
        this.statusLayout.setVisibility(View.VISIBLE);
        this.statusText
                .setTextColor(this.getActivity().getColor(R.color.color6));
        this.statusText.setText(msg);
    }

    @Override
    public void onError(final String operation, final FileItem resultObject,
                        final Exception error) {

        // Only the zip operation is handled. A null error means the task finished and resultObject
        // describes its result.
        if (operation.equals("MORE_OPTION_ZIPFILE")) {
            this.busyBar.setVisibility(View.GONE);

            // On failure the dialog stays open with the message, orientation still locked and not
            // cancelable.
            if (error != null) {
                this.error = error;
                this.showError(error.getLocalizedMessage());
                return;
            }

            // Local results are passed to MediaScannerConnection so the new file is indexed. Other
            // types skip this.
            if (resultObject.getType().equals("LOCAL_FILE")) {
                final File f = new File(resultObject.getId2());

                MediaScannerConnection.scanFile(getActivity(),
                        new String[]{f.toString()},
                        null,
                        null);
            }

            final Bundle result = new Bundle();
            result.putString("strSkyObjOp", "MORE_OPTION_ZIPFILE");
            result.putString("strDestObjJSONConst", resultObject.json
                    .toString());

            // isAdded guards against a detached fragment, where getParentFragmentManager throws
            // IllegalStateException.
            if (isAdded()) {
                getParentFragmentManager()
                        .setFragmentResult(buildRequestKey(), result);
            }

            AppUtils.unlockOrientation(getActivity());
            AppUtils.dismissDialogSafely(this);
        }
    }

    @Override
    public final void onConnectResult(final ItemLabel srcStorageInfo,
                                      final ItemLabel destStorageInfo,
                                      final Exception error
    ) {
        final String parentObjAsJsonStr;
        final String destObjAsJsonStr;

        loadTask = null;
        // Failures in parsing below close the dialog before any view is bound.
        parentObjAsJsonStr = this.arguments
                .getString("strDestParentObjJSONConst", "");

        // The parent gets srcStorageInfo as its info. A missing key yields "", and new
        // JSONObject("") throws, so absent parent or destination JSON also lands in the catch.
        try {
            this.parentItem = FileItemFactory
                    .fromJson(new JSONObject(parentObjAsJsonStr));
            this.parentItem.info = srcStorageInfo;
            destObjAsJsonStr = this.arguments
                    .getString("strDestObjJSONConst", "");
            this.destItem = FileItemFactory
                    .fromJson(new JSONObject(destObjAsJsonStr));
            this.existingItems = FileActionUtils
                    .readCopyObjects(this.arguments, this.context,
                            srcStorageInfo);
            this.items = FileActionUtils
                    .readObjectList(this.arguments, this.context,
                            srcStorageInfo, "COPY_EXTRA_OBJS2");
        } catch (final Exception ex) {
            this.error = ex;
            AppUtils.dismissDialogSafely(this);
            return;
        }

        this.busyBar = this.rootView.findViewById(R.id.busyZipDlg);
        this.statusText = this.rootView.findViewById(R.id.txtZipDlgStatus);
        this.statusLayout
                = this.rootView.findViewById(R.id.llZipDlgStatus);
        this.shareImage
                = this.rootView.findViewById(R.id.imgZipDlgStatusShare);
        this.shareImage.setOnClickListener(new ShowKeyboardClickListener(this));

        // items must hold at least one entry. Its first item names the archive and seeds the list
        // text.
        final FileItem topItem = items.get(0);
        final TextView fileListText =
                this.rootView.findViewById(R.id.txtZipDlgFileList);

        // One item shows as "[ a.txt ]". Three items starting with a.txt show as "[ a.txt ..3
        // items ]".
        if (items.size() == 1) {
            fileListText.setText(new StringBuilder()
                    .append("[ ")
                    .append(topItem.getName2())
                    .append(" ]")
                    .toString());
        } else {
            fileListText.setText(new StringBuilder()
                    .append("[ ")
                    .append(topItem.getName2())
                    .append(" ..")
                    .append(items.size())
                    .append(" items ]")
                    .toString());
        }

        this.overwriteLayout
                = this.rootView.findViewById(R.id.llFileZipOverWrite);
        this.overwriteText
                = this.rootView.findViewById(R.id.txtFileZipOverWrite);
        this.nameInput = this.rootView
                .findViewById(R.id.edtZipDlg);
        this.nameInput.setHint(topItem.getName2());
        this.setNameFromItem(topItem);

        // Handler() binds to the current thread's looper, here the main thread, and
        // ShowKeyboardRunnable runs there 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new ShowKeyboardRunnable(this), 500);

        final ImageView emptyName =
                this.rootView.findViewById(R.id.imgZipFileEmptyName);

        emptyName.setOnClickListener(new ClearTextClickListener(this));

        final ImageView oldName =
                this.rootView.findViewById(R.id.imgZipDlgOldName);

        oldName.setOnClickListener(new OldNameClickListener(this, topItem));

        final View cancelText
                = this.rootView.findViewById(R.id.txtFileZipCancel);

        cancelText.setOnClickListener(new CancelZipClickListener(this));

        final View okText = this.rootView.findViewById(R.id.txtFileZipOk);

        okText.setOnClickListener(new ZipOkClickListener(this));

        // The overwrite text starts the zip without the existence check, while the OK text
        // performs it.
        this.overwriteText.setOnClickListener(new EmptyNameClickListener(this));
    }
}
