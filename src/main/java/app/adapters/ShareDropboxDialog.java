/*
 * Dialog that shows a selected item's name and, on request, runs a SharedLinkTask on the thread
 * pool to create a shared link for it. The caller sets the public item field before the view is
 * created, because onViewCreated reads it at once. The create button shows the progress bar and
 * starts the task with this dialog as its listener. The cancel button stops a running task and
 * dismisses. The url text, progress bar and share layout are kept in fields, unlike the other
 * views.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.dropbox.SharedLinkTask;
import app.model.FileItem;

import com.quarelia.filex.R;

import java.util.ArrayList;

public class ShareDropboxDialog extends DialogFragment
        implements SharedLinkTask.Listener {

    /**
     * Must be assigned before onViewCreated runs, where its getId2 value fills the item label.
     */
    public FileItem item;
    public TextView urlText;
    public ProgressBar progressBar;
    /**
     * Null until the create button is pressed. Each press replaces it with a new task, so cancel
     * reaches only the latest one.
     */
    public SharedLinkTask shareTask = null;
    public LinearLayout shareLayout;

    public ShareDropboxDialog() {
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
        View rootView = inflater.inflate(R.layout.dialog_dropbox_share_path,
                container);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Dialog dialog = getDialog();
        final TextView txtShareLabel
                = view.findViewById(R.id.txtDropBoxShareCancel);
        final TextView txtCreateLabel
                = view.findViewById(R.id.txtDropBoxShareCreate);
        this.shareLayout = view
                .findViewById(R.id.llDropBoxShareLinkUrlShare);
        final TextView txtShareURL
                = view.findViewById(R.id.txtDropBoxShareLinkUrlShare);
        this.urlText
                = view.findViewById(R.id.txtDropBoxShareLinkUrl);
        this.progressBar
                = view.findViewById(R.id.progressDropBoxShareLink);

        // A ColorDrawable of color 0 is fully transparent, so only the layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        final TextView item = view.findViewById(R.id.txtDropBoxShareItem);

        item.setText(this.item.getId2());

        txtShareLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The null check covers a dismiss before any create press. cancel(true) may
                // interrupt the worker thread if the task is still running.
                if ((shareTask != null) && !shareTask.isCancelled()) {
                    shareTask.cancel(true);
                }

                dismiss();
            }
        });

        txtCreateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                progressBar.setVisibility(View.VISIBLE);

                // The array handed to executeOnExecutor comes from this always-empty list. The
                // item reaches the task through its file field instead.
                final ArrayList<FileItem> selFiles = new ArrayList<>();

                shareTask = new SharedLinkTask();
                shareTask.listener = ShareDropboxDialog.this;
                shareTask.file = ShareDropboxDialog.this.item;
                // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks instead
                // of queueing on the serial executor.
                shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        selFiles.toArray(new FileItem[selFiles.size()]));
            }
        });
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }
}
