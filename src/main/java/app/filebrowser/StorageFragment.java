package app.filebrowser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay;

import db.Logger;
import app.ui.AnimationHelper;

import java.io.File;
import java.util.ArrayList;

public class StorageFragment extends Fragment {
    public FileListAdapter adapter = null;

    public String configPath = "";
    public String backupPath = "";

    public String pendingChangesPath = "";

    public String currentPath = "/";

    public HorizontalScrollView nodeScrollView = null;
    public LinearLayout nodeContainer = null;

    public ArrayList<String> pathSegments = new ArrayList<>();

    public boolean loaded = false;

    public String tag = "";

    public boolean suppressSearch = false;

    public StorageFragment()
    {
        //empty contructor
    }

    /**
     * Starts DatabaseDisplay activity
     */

    public static void openDatabaseDisplay(Activity a, String dbPath)
    {
        Intent i = new Intent(a, DataBaseDisplay.class);

        i.putExtra("DBPATH", dbPath);
        a.startActivityForResult(i,0);
        a.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Adds a path to the stored history, which is reloaded from disk on every call.
     */
    public final void addToHistory(String newPath)
    {
        String db_dir   = SqliteMasterHelper.getDataDir(getActivity());

        // Reload first so entries written elsewhere are not overwritten by a stale in-memory list.
        MainActivity.history = SqliteMasterHelper.readLines(db_dir + "/history");

        // Empty paths and paths already in the history are never stored.
        if (!newPath.equals("")) {

            if (!MainActivity.history.contains(newPath)) {

                // The oldest entry is dropped only when the size is above 10, so the list settles
                // at 11 entries: at 11, remove gives 10 and add gives 11 again.
                if (MainActivity.history.size() > 10) {

                    MainActivity.history.remove(0);

                }

                MainActivity.history.add(newPath);

                SqliteMasterHelper.writeLines(db_dir+ "/history", MainActivity.history);
            }
        }
    }

    /**
     * Shows the list view for the given directory.
     * @param path Current directory
     */
    public final void showPath(final String path)
    {
        final RecyclerView rv = (RecyclerView) getActivity().findViewById(R.id.rclFileView);

        final EditText edtFilter1 = (EditText) getActivity().findViewById(R.id.edtStorageTopSearchFilter1);

        // The filter is lowercased here, so matching sees lowercase input whatever the user typed.
        String filter = edtFilter1.getText().toString().toLowerCase();

        // A new adapter per call, so the filter and path are always applied together.
        adapter = new FileListAdapter(getActivity(), this,  path, filter);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(adapter);

        int count = adapter.getItemCount();

        if (count == 0) {
            final LinearLayout frameLayoutFileListLayout = (LinearLayout) getView().findViewById(R.id.llFileView);
            frameLayoutFileListLayout.setVisibility(View.GONE);

            final LinearLayout frameLayoutFileListExplorerEmptyLayout = (LinearLayout) getView().findViewById(R.id.llrStorageFileInfEmpty);
            frameLayoutFileListExplorerEmptyLayout.setVisibility(View.VISIBLE);

            final CardView cardStorageFileInfoEmpty = (CardView) getView().findViewById(R.id.cardStorageFileInfEmpty);

            // No animation on the first display after onActivityCreated resets loaded; only later
            // navigations animate.
            if (loaded) {

                AnimationHelper.animate(cardStorageFileInfoEmpty);

            }

        } else {

            final LinearLayout frameLayoutFileListExplorerEmptyLayout = (LinearLayout) getView().findViewById(R.id.llrStorageFileInfEmpty);
            frameLayoutFileListExplorerEmptyLayout.setVisibility(View.GONE);

            final LinearLayout frameLayoutFileListLayout = (LinearLayout) getView().findViewById(R.id.llFileView);
            frameLayoutFileListLayout.setVisibility(View.VISIBLE);

            final RecyclerView rclFileView = (RecyclerView) getView().findViewById(R.id.rclFileView);

            if (loaded) {

                AnimationHelper.animate(rclFileView);

            }

            adapter.notifyDataSetChanged();
        }

        // The last shown path is saved so onCreateView can reopen it next time.
        String db_dir = SqliteMasterHelper.getDataDir(getActivity());

        String configPath = db_dir + "/confs";

        // update config

        if (!db_dir.equals("")) {

            PreferenceDefaults pref = SqliteMasterHelper.loadConfig(configPath);

            pref.lastFilePath = path;

            SqliteMasterHelper.saveConfig(pref, configPath);
        }

        // Set before the breadcrumbs so their click handlers and the new-database card read the
        // new path.
        currentPath = path;

        // For "/storage/emulated/0" split gives ["", "storage", "emulated", "0"]. Index 0 yields
        // "/", index 1 appends without a slash giving "/storage", and later ones give
        // "/storage/emulated" and "/storage/emulated/0". So the first crumb is always the root.
        String[] pathsegments = path.split(File.separator);
        int sg = 0;

        // each entry is the path up to and including that segment
        String segmentPath = "";

        pathSegments.clear();

        // "/".split drops trailing empty strings and returns an empty array, so the root path
        // falls through to the else branch and gets the single entry "/".
        if (pathsegments.length > sg) {

            for (int i = 0; i < pathsegments.length; i++) {

                if (i == 1) {

                    segmentPath += pathsegments[i];

                } else {

                    segmentPath += "/" + pathsegments[i];

                }

                pathSegments.add(segmentPath);
            }

        } else {

            pathSegments.add( ((new StringBuilder()).append(((Object) ("")))
                    .append("/")).toString());

        }

        nodeContainer = (LinearLayout) getView().findViewById(R.id.llFileNodes);
        nodeContainer.removeAllViews();

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textViewLayoutParams.gravity = Gravity.CENTER;

        for (int i = 0; i < pathSegments.size(); i++) {

            String curPath = pathSegments.get(i);

            String curPathSeg;

            // Extract the last path segment

            String[] pathSegs = curPath.split(File.separator);

            // Same empty-array case: splitting "/" yields nothing, so the root crumb is labelled
            // "/".
            if (pathSegs.length > sg) {

                curPathSeg  = pathSegs[pathSegs.length - 1];

            } else {

                curPathSeg = "/";

            }

            final TextView pathSegmentTextView = new TextView(getActivity());

            pathSegmentTextView.setText(curPathSeg);

            pathSegmentTextView.setTextColor(Color.WHITE);

            pathSegmentTextView.setAlpha(0.6f);

            pathSegmentTextView.setGravity(Gravity.CENTER);

            pathSegmentTextView.setTextSize(18);

            pathSegmentTextView.setTypeface(null, Typeface.NORMAL);

            // Single-character labels such as "/" get wider padding so they are still easy to tap.
            if (curPathSeg.length() == 1) {

                pathSegmentTextView.setPadding(30,15,30,15);

            } else {

                pathSegmentTextView.setPadding(20,15,20,15);

            }


            pathSegmentTextView.setLayoutParams(textViewLayoutParams);

            // The full path up to this segment is stored in the tag, and the click listener
            // navigates with it.
            pathSegmentTextView.setTag(curPath);

            // technique to set the background for clickable text view

            TypedValue outValue = new TypedValue();

            // Resolves the theme's borderless ripple so the crumb shows touch feedback.
            getActivity().getTheme().resolveAttribute (R.attr.selectableItemBackgroundBorderless, outValue, true);

            pathSegmentTextView.setClickable(true);

            pathSegmentTextView.setBackgroundResource(outValue.resourceId);

            nodeContainer.addView(pathSegmentTextView);


            // if our current path is the last segment, we don't draw a directional arrow

            if (!(i == (pathSegments.size() - 1))) {

                final ImageView rightArrowImageView = new ImageView(getActivity());

                // right arrow drawable
                rightArrowImageView.setImageResource(R.drawable.ic_keyboard_arrow_right);

                rightArrowImageView.setColorFilter(Color.WHITE);

                rightArrowImageView.setPadding(0,15,0,15);

                rightArrowImageView.setLayoutParams(textViewLayoutParams);

                rightArrowImageView.setAlpha(0.6f);

                nodeContainer.addView(rightArrowImageView);

            } else {

                pathSegmentTextView.setAlpha(1.0f); // we make our last path hilited
            }

            pathSegmentTextView.setOnClickListener(new SearchFilterClickListener(this));

        } // for (i

        nodeScrollView = (HorizontalScrollView) getView().findViewById(R.id.hvFileNodes);

        // fullScroll runs before the new views are laid out, so the layout listener is also added
        // to scroll once the width is known.
        nodeScrollView.fullScroll(View.FOCUS_RIGHT);

        ViewTreeObserver vto = nodeScrollView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ScrollLayoutListener(this));

        final CardView cardView = (CardView) getView().findViewById(R.id.cardfab_add_newdb);

        // The card carries this fragment in its tag for code that reads it from the view.
        cardView.setTag(this);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               NewDatabaseDialog newDatabaseDialog = new NewDatabaseDialog();

               // currentDir is static and read at click time, so the dialog creates the database
               // in the folder shown at that moment.
               NewDatabaseDialog.currentDir = currentPath;

               newDatabaseDialog.show(getActivity().getSupportFragmentManager(), "fragment_edit_name");
            }
        });

        // From here on, showPath animates its list and empty views.
        loaded = true;
    }

    /**
     * Callback for the result from requesting permissions. This method is invoked for every call on
     * {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction
     * with the user is interrupted. In this case you will receive empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final TextView txtSDPermission = (TextView) getView().findViewById(R.id.txtStorageSDCardPermission);

        // Only the first result is checked, because one permission is requested. An empty array
        // means the request was interrupted, and it is treated as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            Logger.log("init:storage sdcard permission(allow): " + permissions[0] + " was " + grantResults[0]);

            txtSDPermission.setVisibility(View.GONE);

            showPath(currentPath);

        } else {

            txtSDPermission.setVisibility(View.VISIBLE);

            Logger.log("init:storage sdcard permission(denied)");
        }
    }

    /**
     * Tells the fragment that its activity has completed its own {@link Fragment#onCreate}.
     * @param savedInstanceState The fragment's previously saved state, or null if
     *                           no state was saved.
     */

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Reset so the first showPath after (re)creation does not animate.
        loaded = false;

        final CardView cardSDCard = (CardView) getView().findViewById(R.id.cardSDCARD);

        cardSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String path = Environment.getExternalStorageDirectory().toString();

                EditText edt1 = (EditText) getView().findViewById(R.id.edtStorageTopSearchFilter1);

                String strSearchFilter = edt1.getText().toString();
                // Clearing the text fires afterTextChanged, which would refresh the old path. The
                // flag skips that one refresh, because showPath follows directly with the new
                // path.
                if (!strSearchFilter.equals("")) {
                    suppressSearch = true;
                    edt1.setText("");
                }

                showPath(path);
            }
        });

        int writeExternalStoragePermissionGranted = 0;

        final TextView txtSDPermission = (TextView) getView().findViewById(R.id.txtStorageSDCardPermission);

        // check for write external storage permission

        int perm_writeExternalStorage = ContextCompat.checkSelfPermission(getActivity(),
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(perm_writeExternalStorage != PackageManager.PERMISSION_GRANTED) {

            // we are requesting for permissions to see the file structure of SDCard

            Logger.log("init:storage sdcard permission requesting");

            // Request code 1. The result arrives in onRequestPermissionsResult, which shows the
            // path when permission is granted.
            ActivityCompat.requestPermissions(getActivity(), new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        } else {

            Logger.log("init:storage sdcard permission granted");

            writeExternalStoragePermissionGranted = 1; // permission is already granted
        }

        if (writeExternalStoragePermissionGranted == 1) {

            txtSDPermission.setVisibility(View.GONE);

            // currentPath was set in onCreateView from the saved config or external storage.
            showPath(currentPath);

        } else {

            txtSDPermission.setVisibility(View.VISIBLE);

            // Tapping the notice asks again after a denial.
            txtSDPermission.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(getActivity(), new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            });
        }

        final EditText edtTopSearch = (EditText) getView().findViewById(R.id.edtStorageTopSearchFilter1);

        // Cleared before the watcher is attached, so this reset does not trigger a refresh.
        edtTopSearch.setText("");

        edtTopSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //empty code block
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //empty code block
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Consumes the one-shot flag set by the SD card shortcut, so its own clearing does
                // not redraw the old path.
                if (suppressSearch) {
                    suppressSearch = false;
                    return;
                }

                showPath(currentPath);
                // showPath rebuilds views, so focus is requested again to keep typing in the
                // filter.
                edtTopSearch.requestFocus();
            }
        });

        final ImageView imgTopSearchClear = (ImageView) getView().findViewById(R.id.imgStorageTopSearchClear1);

        imgTopSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtTopSearch.setText("");
                showPath(currentPath);
            }

        });

    } // onActivityCreated

    /**
     * Receive the result from a previous call to
     * {@link #startActivityForResult(Intent, int)}.
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (SuperExploperActivity.pendingSession != null ) {

            SuperExploperActivity.pendingSession.close2();

            SuperExploperActivity.pendingSession = null;
        }

        // An empty path means nothing was opened for editing, so there is nothing to confirm.
        if (pendingChangesPath.equals("")) {

            return;
        }

        // Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle(((new StringBuilder()).append(((Object) ("Confirm application's configuration change..."))))
                         .toString());

        builder.setMessage("You may have modified the app's config database. Do you want to apply the changes? Press yes to apply the change. You may need to restart that particular app to see the config changes");

        // Add the buttons
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                SqliteMasterHelper.applyRootChange(pendingChangesPath, configPath, getActivity(), "TabStorageFragment");
            }

        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(getActivity(), "Changes were dismissed", Toast.LENGTH_SHORT).show();

                // Declining removes the files at backupPath.
                SqliteMasterHelper.deleteDatabaseFiles(backupPath, getActivity());

                dialog.cancel();
            }

        });

        // Get the AlertDialog from create()
        Dialog dialog = builder.create();

        // getWindow is valid here because create() has already built the dialog.
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

        dialog.show();
    }


    /**
     * Called to have the fragment instantiate its user interface view.
     * @param inflater The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to.  The fragment should not add the view itself,
     *                  but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Only picks the starting folder; listing waits for onActivityCreated, after the
        // permission check.
        View v = inflater.inflate(R.layout.fragment_storage, container, false);

        final String db_dir = SqliteMasterHelper.getDataDir(getActivity());

        // With no data dir there is no saved config, so browsing starts at external storage.
        if (db_dir.equals("")) {

            currentPath = Environment.getExternalStorageDirectory().toString();

        } else {

            String configPath = db_dir + "/confs";

            PreferenceDefaults preferenceDefaults = SqliteMasterHelper.loadConfig(configPath);

            //we check if path exists in user config

            File f = new File(preferenceDefaults.lastFilePath);

            // A saved folder that is gone or unreadable falls back to external storage, so the
            // first listing never opens a path that cannot be read.
            if(!(f.canRead()) || !(f.exists())) {
                preferenceDefaults.lastFilePath = Environment.getExternalStorageDirectory().toString();
            }

            currentPath = preferenceDefaults.lastFilePath;
        }

        return v;
    }
}
