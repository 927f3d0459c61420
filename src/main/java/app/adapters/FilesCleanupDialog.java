/*
 * Dialog that starts a StatsTask scan when its view is created and offers three cleanup buttons.
 * Each button opens FilesCleanupActivity with a TYPE extra and then dismisses the dialog. The
 * count and size views are kept in fields for use by the scan's listener callbacks. The cleanup
 * buttons ignore taps while cleanupResults is null, and the back arrow and cancel button stop the
 * scan and close the dialog.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.FilesCleanupActivity;
import com.quarelia.filex.R;

import app.mediastore.StatsTask;
import app.model.FileItem;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class FilesCleanupDialog extends DialogFragment
        implements StatsTask.StatsListener {


    /**
     * openCleanup casts this to Activity, so the dialog must be attached to an activity.
     */
    public Context context = null;
    public TextView errorView = null;
    public ProgressBar progressBar = null;
    /**
     * closeDialog cancels this scan only if it has not been cancelled yet.
     */
    public StatsTask scanTask = null;
    public TextView videoCountView;
    public TextView videoSizeView;
    public TextView photosCountView;
    public TextView photosSizeView;
    public TextView filesCountView;
    public TextView filesSizeView;
    public String videoLabel;
    public String photoLabel;
    public String fileLabel;

    public FilesCleanupDialog() {
    }

    /**
     * Dismissal happens whether or not a scan is running.
     */
    public final void closeDialog() {
        if (this.scanTask != null) {
            if (!this.scanTask.isCancelled()) {
                this.scanTask.cancel(true);
                this.scanTask = null;
            }
        }
        AppUtils.dismissDialogSafely(this);
    }

    /**
     * The buttons pass 2, 1 and 0, and the same numbers are the keys of cleanupResults. The result
     * of request 0 goes to the host activity, not to this dialog.
     */
    public final void openCleanup(int type) {

        Intent action = new Intent(this.context, FilesCleanupActivity.class);
        action.putExtra("TYPE", type);
        ((Activity) this.context).startActivityForResult(action, 0);
        ((Activity) this.context).overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);

        AppUtils.dismissDialogSafely(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is built so its window has no title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the animation is
        // skipped.
        if (getDialog() == null)
            return;
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_files_cleanup, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The labels are read from resources each time the view is created.
        this.videoLabel = this.context.getResources().getString(R.string.main_item_videos);
        this.photoLabel = this.context.getResources().getString(R.string.main_item_photos);
        this.fileLabel = this.context.getResources().getString(R.string.main_item_files);

        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.progressBar = view.findViewById(R.id.busyFileCleanup);

        this.videoCountView = view.findViewById(R.id.txtFileCleanupVideoCount);
        this.videoSizeView = view.findViewById(R.id.txtFileCleanupVideoSize);

        this.photosCountView = view.findViewById(R.id.txtFileCleanupPhotosCount);
        this.photosSizeView = view.findViewById(R.id.txtFileCleanupPhotosSize);

        this.filesCountView = view.findViewById(R.id.txtFileCleanupFilesCount);
        this.filesSizeView = view.findViewById(R.id.txtFileCleanupFilesSize);

        this.errorView = view.findViewById(R.id.txtCleanupDlgFileError);

        ImageView imgTopbarBack = view.findViewById(R.id.imgCleanupDlgTopBarBack);

        ThumbnailHelper.mirrorForRtl(this.context, imgTopbarBack);

        imgTopbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        TextView txtCancel = view.findViewById(R.id.txtFileCleanupCancel);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });

        TextView txtVideoCleanup = view.findViewById(R.id.txtFileCleanupVideoCleanup);

        txtVideoCleanup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before cleanupResults is set is ignored.
                if (cleanupResults == null)
                    return;

                // Key 2 is used both for this lookup and as the TYPE passed to openCleanup.
                Pair<Integer, Long> ss = cleanupResults.get(2);

                openCleanup(2);
            }
        });

        TextView txtPhotoCleanup = view.findViewById(R.id.txtFileCleanupPhotoCleanup);

        txtPhotoCleanup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cleanupResults == null)
                    return;

                // Key 1 serves both the lookup and openCleanup, as with the other buttons.
                Pair<Integer, Long> ss = cleanupResults.get(1);


                openCleanup(1);
            }
        });

        TextView txtFileCleanup = view.findViewById(R.id.txtFileCleanupFilesCleanup);

        txtFileCleanup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cleanupResults == null)
                    return;

                // Key 0 serves both the lookup and openCleanup.
                Pair<Integer, Long> ss = cleanupResults.get(0);

                openCleanup(0);
            }
        });

        ArrayList<FileItem> files = new ArrayList<>();
        // The listener and context are set before execute so the task's callbacks can reach this
        // dialog. Like the copy dialog, it runs with an empty FileItem array.
        this.scanTask = new StatsTask();
        this.scanTask.listener = this;
        this.scanTask.context = this.context;
        this.scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files.toArray(new FileItem[files.size()]));


    }

    public AppLogger cleanupCallback = null;
    /**
     * Keyed by the type codes 0, 1 and 2 that the buttons pass to openCleanup, with an Integer and
     * Long pair for each.
     */
    public HashMap<Integer, Pair<Integer, Long>> cleanupResults = null;
}
