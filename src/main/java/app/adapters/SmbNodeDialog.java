/*
 * Dialog that collects SMB share credentials, tries a connection in the background and, on
 * success, stores the host and posts its connection key to the parent fragment manager.
 * onViewCreated binds the views, loads saved hosts, the last failed input and the stored scan
 * list, and wires the buttons. The save button builds SmbCredentials and runs NoteSettingsDialog
 * with this dialog as listener, so the outcome comes back through onConnectResult. startScan
 * splits last octets 1 to 255 of the local subnet across 17 SmbScanTask instances that share
 * hostStatus and an exclusion list. cancelScanTasks stops them on dismiss and before each connect
 * attempt.
 */
package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import errors.ErrorReporter;

import com.quarelia.filex.R;

import app.util.AppUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import app.model.FileItem;

import org.json.JSONArray;
import org.json.JSONObject;

import app.task.NoteSettingsDialog;
import app.task.SmbScanTask;

import smb.SmbConnection;
import smb.SmbCredentials;

import app.lists.HostListAdapter;

import listeners.PasswordFieldClickListener;
import listeners.PasswordFieldClickListener2;

public class SmbNodeDialog extends DialogFragment implements NoteSettingsDialog.ConnectListener, SmbScanTask.ScanListener, HostListAdapter.HostSelectListener  {

    public static final String TAG = SmbNodeDialog.class.getSimpleName();

    public TextView cancelButton;
    public TextView saveButton;
    public LinearLayout errorLayout;
    public TextView errorText;
    public EditText domainEdit;
    public EditText serverEdit;
    public EditText userNameEdit;
    public EditText passwordEdit;
    public EditText displayNameEdit;

    /**
     * Set only by a failed connect in onConnectResult; the error share button sends it.
     */
    public Exception lastException = null;
    public LinearLayout scanHostLayout;
    public LinearLayout fastScanLayout;
    /**
     * Hosts per scan task; -1 until the first startScan sets it to 15, and startScan returns early
     * while it holds 15.
     */
    public int taskCount = -1;
    /**
     * Number of slots in scanTasks; cancelScanTasks loops up to it, so it must match the array
     * length.
     */
    public int batchSize;
    public int finishedCount = 0;
    public SmbScanTask[] scanTasks = null;
    public HostListAdapter hostAdapter = null;
    /**
     * First three octets of the local address without the trailing dot, e.g. "10.0.0" for
     * 10.0.0.7.
     */
    public String hostPrefix = "";

    /**
     * One entry per last octet 0 to 255, shared by reference with every scan task.
     */
    public int[] hostStatus = new int[256];
    public ProgressBar busyBar = null;

    /**
     * Dotted IPv4 text of this device, set in onViewCreated; stays null when no address is found,
     * which gives startScan an empty prefix.
     */
    public String localAddress = null;
    public ArrayList<String> scanResults = null;
    /**
     * Copy of scanResults taken in onViewCreated, so later changes to scanResults do not reach the
     * list that cancel and a successful connect persist.
     */
    public ArrayList<String> scanResultsBackup = null;
    /**
     * Saved hosts; an entry's path is its display name, which is the key indexOfName matches on.
     */
    public ArrayList<SmbCredentials> hosts;
    public boolean passwordVisible = false;

    /**
     * Stops every running scan task with interruption and empties its slot; does nothing before
     * the first scan has allocated the array.
     */
    public void cancelScanTasks(){

        if (scanTasks == null) {
            return;
        }

        finishedCount = 0;

        for (int i = 0; i < batchSize; i++) {
            if (scanTasks[i] != null){
                scanTasks[i].cancel(true);
            }
            scanTasks[i] = null;
        }
    }

    /**
     * Serializes the addresses into a JSON array string under "files_smb_scan_result" so the next
     * dialog opens with them; a storage failure is ignored, and a null list throws.
     */
    public void saveScanResults(ArrayList<String> currentResults) {

        Context context = getActivity().getApplicationContext();

        JSONArray ips = new JSONArray();

        for (int i = 0; i < currentResults.size(); i++) {
            ips.put(currentResults.get(i));
        }

        try {
            app.util.Prefs.putString(context, "files_smb_scan_result", ips.toString());
        }
        catch (Exception ex) {
            //Do nothing.
        }
        String string = ips.toString();
    }

    @Override
    public void dismiss() {
        // Scans are cancelled first so no task keeps calling back into a dialog that is gone.
        cancelScanTasks();
        super.dismiss();
    }

    @Override
    public void onConnectResult(
            String path,
            SmbConnection connection,
            SmbCredentials copy,
            Exception exception) {

        // Runs for both outcomes so the spinner shown by the save button always ends.
        busyBar.setVisibility(View.INVISIBLE);

        if (exception != null) {

            // Kept for the error share button.
            lastException = exception;

            showError(exception);

            Context context;
            String serial;

            // The attempted credentials are serialized so the next dialog can prefill the fields
            // from "files_smb_last_input"; if serializing fails the error is reported and nothing
            // is stored.
            try {

                context = getContext();
                serial = app.util.SmbHostStore.toJson(copy).toString();
            }
            catch (Exception ex) {
                ErrorReporter.report(ex, getActivity().getApplicationContext(), 0);
                return;
            }

            try {
                app.util.Prefs.putString(
                    context,
                    "files_smb_last_input",
                    serial);
            }
            catch (Exception ex) {
                //Do nothing.
            }

            return;
        }

        // Only a successful connect persists the backed-up scan list.
        saveScanResults(scanResultsBackup);

        // Add the credentials when the display name is new, otherwise replace the entry with that
        // name.
        int index = app.util.SmbHostStore.indexOfName(copy.path, hosts);

        if (index == -1) {
            hosts.add(copy);
        }
        else {
            hosts.set(index ,copy);
        }

        // Hosts are written before the result is posted; if saving throws, the error is shown and
        // the dialog stays open.
        try {

            app.util.SmbHostStore.save(getActivity().getApplicationContext(), hosts);
            Bundle result = new Bundle();
            result.putString("hostIDKey", copy.connectionKey());

            // The fragment manager and toast need the fragment still attached; the dismiss below
            // runs either way.
            if (isAdded()) {
                getParentFragmentManager()
                    .setFragmentResult(
                        AppUtils.buildRequestKey(TAG),
                        result);

                Toast.makeText(this.getActivity().getApplicationContext(), "Connected to windows share", Toast.LENGTH_SHORT).show();
            }

            AppUtils.dismissDialogSafely(this);
        }
        catch (Exception ex) {
            showError(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title.
        setStyle(
                DialogFragment.STYLE_NO_TITLE,
                0
        );
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is shown as a plain view, so no window exists to
        // animate.
        if (getDialog() == null) {
            return;
        }
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }



    /**
     * Shows "Error: " plus the localized message, which reads "Error: null" when the exception has
     * none; ex must not be null.
     */
    public void showError(Exception ex){

        errorLayout.setVisibility(View.VISIBLE);
        String localizedMessage = ex.getLocalizedMessage();
        String errorMessage = "Error: " + localizedMessage;
        errorText.setText(errorMessage);
    }

    /**
     * Places the cursor after the last character, skipped for empty text.
     */
    public void moveCursorToEnd(EditText editText){
        String string = editText.getText().toString();

        if (!string.equals("")) {
            editText.setSelection(string.length());
        }
    }

    public String updateUserName(String text) {

        String userName = userNameEdit.getText().toString();
        String removedPart = userName;

        boolean contains = userName.contains("@");

        if (contains) {
            int index = userName.indexOf("@");
            removedPart = userName.substring(0, index);
        }
        else if (text.equals("")) {
            removedPart = "";
        }

        userName = removedPart + text;

        userNameEdit.setText(userName);
        moveCursorToEnd(userNameEdit);
        return removedPart;
    }

    @Override
    public void onViewCreated(View smbNodeView, Bundle savedInstanceState) {
        super.onViewCreated(smbNodeView, savedInstanceState);
        getDialog().getWindow()
                .setGravity(Gravity.CENTER);

        getDialog().getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);

        // Hidden until a scan or connect starts.
        busyBar = smbNodeView.findViewById(R.id.scanSmbHostsBusy);
        busyBar.setVisibility(View.INVISIBLE);

        scanHostLayout = smbNodeView.findViewById(R.id.llSMBScanHost);
        fastScanLayout = smbNodeView.findViewById(R.id.llSMBFastScanHost);
        cancelButton = smbNodeView.findViewById(R.id.txtSMBNodeCancel);
        saveButton = smbNodeView.findViewById(R.id.txtSMBNodeSave);
        errorText = smbNodeView.findViewById(R.id.txtSMBNodeError);
        errorLayout = smbNodeView.findViewById(R.id.llSMBNodeError);
        domainEdit = smbNodeView.findViewById(R.id.edtSMBNodeDomainEdt);
        serverEdit = smbNodeView.findViewById(R.id.edtSMBNodeServerEdt);
        userNameEdit = smbNodeView.findViewById(R.id.edtSMBNodeUserNameEdt);

        ImageView imgSMBNodeUserNameEmpty = smbNodeView.findViewById(R.id.imgSMBNodeUserNameEmpty);
        imgSMBNodeUserNameEmpty.setOnClickListener(new ClearEmailListener(this));

        TextView txtSMBNodeUserNameHotMail = smbNodeView.findViewById(R.id.txtSMBNodeUserNameHotMail);

        txtSMBNodeUserNameHotMail.setOnClickListener(new HotmailSuffixListener(this));

        TextView imgSMBNodeUserNameGmail = smbNodeView.findViewById(R.id.imgSMBNodeUserNameGmail);

        imgSMBNodeUserNameGmail.setOnClickListener(new VaultClickListener(this, 0));

        passwordEdit = smbNodeView.findViewById(R.id.edtSMBNodePasswordEdt);

        ImageView imgSMBNodePasswordEmpty = smbNodeView.findViewById(R.id.imgSMBNodePasswordEmpty);

        imgSMBNodePasswordEmpty.setOnClickListener(new PasswordFieldClickListener(this, 2));
        displayNameEdit = smbNodeView.findViewById(R.id.edtSMBNodeNameEdt);
        ImageView imgSMBNodeNameEdtEmpty = smbNodeView.findViewById(R.id.imgSMBNodeNameEdtEmpty);

        imgSMBNodeNameEdtEmpty.setOnClickListener(new PasswordFieldClickListener2(this, 2));

        // On failure hosts stays null, and the later loop over it throws inside its own try.
        try {
            hosts = app.util.SmbHostStore.load(getActivity().getApplicationContext());
        }
        catch (Exception ex) {

            showError(ex);
        }

        FragmentActivity activity = getActivity();
        hostAdapter = new HostListAdapter(activity, this);

        RecyclerView rsvScanSMBHost = smbNodeView.findViewById(R.id.rcvScanSMBHost);
        rsvScanSMBHost.setAdapter(hostAdapter);

        Context context = this.getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rsvScanSMBHost.setLayoutManager(layoutManager);

            // Default credentials stand if no last input is stored or it fails to parse.
            SmbCredentials currentCredentials = new SmbCredentials();

            try {

                //in case there was a last credentials attempt.
                String lastInput
                    = app.util.Prefs.getString(
                        getContext(),
                        "files_smb_last_input",
                        "");

                if (lastInput.equals("")) {
                    currentCredentials = new SmbCredentials();
                }
                else {
                    JSONObject cloudJson = new JSONObject(lastInput);
                    currentCredentials = app.util.SmbHostStore.fromJson(cloudJson);
                }
            }
            catch (Exception ex) {
                //Do nothing.
            }

        // The display name is always replaced with the first free "PC" name, even when the last
        // input had one.
        currentCredentials.path = nextDefaultName();

        // The scan list is the stored scan result plus each saved host's address not already in
        // it; any failure leaves scanResults and the backup as they were.
        try {

            Context appContext = getActivity().getApplicationContext();
            String resultString = app.util.Prefs.getString(appContext, "files_smb_scan_result", "");

            ArrayList<String> ipAddresses = new ArrayList<>();

            if (!resultString.equals("")) {
                JSONArray resultArray = new JSONArray(resultString);

                for (int i = 0; i < resultArray.length(); i++) {
                    ipAddresses.add(resultArray.getString(i));
                }
            }

            scanResults = ipAddresses;

            for (SmbCredentials credentials : hosts) {

                int indexScanResult = scanResults.indexOf(credentials.host);

                if (indexScanResult == -1) {
                    scanResults.add(credentials.host);
                }
            }

            scanResultsBackup = new ArrayList<>(scanResults);
        }
        catch (Exception ex) {
            //Do nothing.
        }

        // The password field is not prefilled from the last input.
        domainEdit.setText(currentCredentials.domain);
        serverEdit.setText(currentCredentials.host);
        userNameEdit.setText(currentCredentials.user);
        displayNameEdit.setText(currentCredentials.path);

        try {

            InetAddress inetAddress = app.util.NetUtils.getLocalIpv4Address();

            if (inetAddress != null) {
                String address = inetAddress.getHostAddress();
                localAddress = address;
                int lastIndex = address.lastIndexOf(".");
                String baseAddr = address.substring(0, lastIndex + 1);

                String example = "Example " + baseAddr + "11";

                TextView serverExample = smbNodeView.findViewById(R.id.txtSMBNodeServerExample);
                serverExample.setText(example);

                ImageView imgSMBNodeServerBase = smbNodeView.findViewById(R.id.imgSMBNodeServerBase);
                imgSMBNodeServerBase.setOnClickListener(new SetTextAndFocusListener(this, baseAddr));
                serverExample.setOnClickListener(new SetTextAndFocusAltListener(this, baseAddr));
            };
        }
        catch (Exception ex) {
            showError(ex);
        }

        for (int i = 0; i < hostStatus.length; i++) {

            hostStatus[i] = 0;
        }

        // The full and fast scan areas both call the same startScan.
        scanHostLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                startScan();
            }
        });

        fastScanLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                startScan();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel persists the backed-up scan list before closing; the back key below
                // closes without saving it.
                saveScanResults(scanResultsBackup);

                dismiss();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                AppUtils.hideKeyboard(getActivity(), domainEdit);

                errorLayout.setVisibility(View.INVISIBLE);

                // Running scans are stopped before the connect task starts.
                cancelScanTasks();

                SmbCredentials credentials = new SmbCredentials();

                credentials.domain = domainEdit.getText().toString();
                credentials.host = serverEdit.getText().toString();
                credentials.user = userNameEdit.getText().toString();
                credentials.password = passwordEdit.getText().toString();

                // An empty host stops here with a toast; an empty display name falls back to the
                // host.
                if (credentials.host.equals("")) {

                    Toast.makeText(getActivity().getApplicationContext(), "Host name is empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (displayNameEdit.getText().toString().equals("")) {
                     displayNameEdit.setText(credentials.host);
                }

                credentials.path = displayNameEdit.getText().toString();

                // A display name already in hosts is rejected, and the cursor moves to its end for
                // editing.
                int index = app.util.SmbHostStore.indexOfName(credentials.path, hosts);

                if (index != -1) {
                    showError(new Exception("Please give a different 'Display as' name, a configuration with same name already exists."));
                    displayNameEdit.setSelection(displayNameEdit.getText().toString().length());
                    return;
                }

                busyBar.setVisibility(View.VISIBLE);

                ArrayList<FileItem> fileItems = new ArrayList<>();
                // The connect task is started with an empty FileItem array as its parameters.
                FileItem[] array = fileItems.toArray(new FileItem[fileItems.size()]);

                NoteSettingsDialog connectTask = new NoteSettingsDialog();
                // With this dialog as listener, the result arrives in onConnectResult.
                connectTask.listener = SmbNodeDialog.this;
                connectTask.credentials = credentials;
                connectTask.storageType = "STORAGE_TYPE";
                connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, array);
            }

        });

        ImageView imgSMBNodePasswordShow = smbNodeView.findViewById(R.id.imgSMBNodePasswordShow);
        imgSMBNodePasswordShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                ImageView showImage = (ImageView) view;
                // Null transformation shows plain text, a PasswordTransformationMethod masks it;
                // the cursor is placed at the end after each switch.
                passwordVisible = passwordVisible? false : true;

                if (passwordVisible) {
                    showImage.setImageResource(R.drawable.ic_eye_open);
                    passwordEdit.setTransformationMethod(null);
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
                else {
                    showImage.setImageResource(R.drawable.ic_eye_closed);
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
            }
        });

        ImageView imgSMBNodeErrorShare = smbNodeView.findViewById(R.id.imgSMBNodeErrorShare);
        imgSMBNodeErrorShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // lastException is set only by a failed connect, so it can still be null here.
                AppUtils.sendErrorReport(getActivity(), lastException);
            }
        });

        if (getDialog() != null) {
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {

                    // Only the key release closes the dialog, so one back press dismisses once;
                    // true consumes the event.
                    if (event.getAction() == KeyEvent.ACTION_UP
                            && keyCode == KeyEvent.KEYCODE_BACK) {

                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    public void startScan(){

        try {

            // Returns without starting anything while taskCount already holds 15.
            if (this.taskCount == 15) {
                return;
            }

            this.taskCount = 15;

            // Any earlier tasks are cancelled and their slots cleared before the array is rebuilt.
            cancelScanTasks();

            this.taskCount = 15;
            // Starts 1, 16, 31 ... 241 give 17 tasks of 15 hosts, so batchSize must stay 17 while
            // taskCount is 15 or the loop overruns the array.
            batchSize = 17;
            scanTasks = new SmbScanTask[batchSize];

            for (int i = 0; i < batchSize; i++) {
                scanTasks[i] = null;
            }

            String cidr = localAddress;
            String hostPrefix = "";

            // With no local address the prefix stays empty.
            if (cidr!= null && !cidr.equals("")) {
                int lastIndex = cidr.lastIndexOf(".");
                if (lastIndex > 0) {
                    hostPrefix = cidr.substring(0, lastIndex);
                }
            }

            this.hostPrefix = hostPrefix;

            busyBar.setVisibility(View.VISIBLE);

            ArrayList<Integer> exclude = new ArrayList<Integer>();

            try {

                for (String ip : this.scanResults) {

                    if (ip.contains(".")) {
                        int lastIndexOf = ip.lastIndexOf(".");
                        String subString = ip.substring(lastIndexOf + 1);
                        int intValue = Integer.parseInt(subString);
                        exclude.add(intValue);
                    }
                }
            }
            catch (Exception ex) {
                showError(ex);
            }

            int taskIndex = 0;

            // Task k covers startHost 1 + 15k to endHost 15 + 15k; the last task covers 241 to
            // 255.
            for (int i  = 1; i <= 255; i+= taskCount) {
                scanTasks[taskIndex] = new SmbScanTask();
                // All tasks share one hostStatus array and one exclusion list rather than copies.
                this.scanTasks[taskIndex].hostStatus = this.hostStatus;
                this.scanTasks[taskIndex].excludedHosts = exclude;
                this.scanTasks[taskIndex].hostPrefix = hostPrefix;
                this.scanTasks[taskIndex].startHost = i;
                this.scanTasks[taskIndex].endHost = i + this.taskCount - 1;
                this.scanTasks[taskIndex].listener = this;
                SmbScanTask smbScanTask = this.scanTasks[taskIndex];

                Executor threadPool = AsyncTask.THREAD_POOL_EXECUTOR;
                smbScanTask.executeOnExecutor(threadPool, (Void[]) null);

                taskIndex += 1;
            }

        }
        catch (Exception ex) {
            showError(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns the inflated dialog layout; onViewCreated finds and wires its views.
        View smbNodeView = inflater.inflate(R.layout.dialog_smb_node, container);

        return smbNodeView;
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * Returns the first of "PC", "PC2" ... "PC99" that matches no saved host, e.g. "PC3" when "PC"
     * and "PC2" exist; if all 99 are taken it returns "PC" anyway.
     */
    public String nextDefaultName() {

        for (int index = 1; index < 100; index += 1) {
            String prefix = "PC";

            if (index > 1) {
                prefix = prefix + index;
            }

            int indexItem = app.util.SmbHostStore.indexOfName(prefix, hosts);

            if (indexItem == -1) {
                return prefix;
            }
        }
        return "PC";
    }
}
