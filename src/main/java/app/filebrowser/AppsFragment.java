/*
 * Lists the installed packages other than this app in a filterable list, lets the user step into
 * an app's data folder, and opens a chosen non-text file from it as a database. loadApps scans on
 * a worker thread and posts the sorted result to the UI thread, which refills installedApps and
 * redraws it through showApps. Taps go to onItemClick, which branches on the current adapter's
 * browseMode: mode 0 enters an app folder, mode 1 walks folders or copies a file and opens it.
 * onActivityResult then uses the paths left by onItemClick to apply or discard the edits.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay;
import db.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class AppsFragment extends Fragment implements ExplorerAdapter.ItemClickListener
{

    /**
     * Static, so the scanned list outlives this fragment instance and is shared by every
     * AppsFragment; it is changed on the UI thread (the clear in loadApps and the refill posted by
     * its worker) and read by showApps when building or filtering rows.
     */
    public static ArrayList<AppInfo> installedApps = new ArrayList<AppInfo>();

    /**
     * Replaced by each showApps and showFiles call; its browseMode decides which branch
     * onItemClick takes, and its rootPath, label and currentPath carry the folder state from one
     * tap to the next.
     */
    public ExplorerAdapter adapter = null;
    /**
     * tempFilePath, tempDir and remotePath are set by the file branch of onItemClick and read
     * later by onActivityResult, so they describe the last file opened when the database screen
     * returns.
     */
    public String tempFilePath = new String("");
    public String tempDir = new String("");
    public String remotePath = new String("");


    public AppsFragment()
    {
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_apps, container, false);

        // Scanning only happens when this card is pressed; nothing else in this fragment starts
        // loadApps.
        CardView cardAppsRefresh = rootView.findViewById(R.id.cardAppsRefresh);
        cardAppsRefresh.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                loadApps();
            }
        });

        final EditText edtAppsTopSearchFilter = rootView.findViewById(R.id.edtAppsTopSearchFilter1);
        edtAppsTopSearchFilter.setText("");
        // Every text change rebuilds the list from installedApps; showApps reads the filter text
        // straight from this field.
        edtAppsTopSearchFilter.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }


            @Override
            public void afterTextChanged(Editable s)
            {
                showApps(installedApps);
            }
        });
        ImageView imgAppsTopSearchClear = rootView.findViewById(R.id.imgAppsTopSearchClear1);
        imgAppsTopSearchClear.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                // An empty filter makes showApps show the whole installedApps list.
                edtAppsTopSearchFilter.setText("");
                showApps(installedApps);

            }
        });

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Reuses a list loaded earlier (the field is static), so returning to this fragment does
        // not rescan; when it is empty the list stays blank until refresh is pressed.
        if (installedApps.size() > 0)
        {
            showApps(installedApps);
        }


    }

    /**
     * Reads the installed packages off the UI thread; rendering is posted back with runOnUiThread,
     * since views may only be touched there.
     */
    public void loadApps()
    {
        // Cleared on the UI thread before the worker starts; each worker fills its own list and
        // copies it into the shared one on the UI thread.
        installedApps.clear();
        final RecyclerView recFileExplorer = (RecyclerView) getActivity().findViewById(R.id.rclAppsView);
        // Hidden until loading finishes.
        recFileExplorer.setVisibility(View.GONE);
        // Captured before the thread starts so the worker never calls getActivity; it needs this
        // for the package manager and to post back to the UI thread.
        final FragmentActivity activity = getActivity();
        Thread t = new Thread()
        {
            public void run()
            {
                final ArrayList<AppInfo> loadedApps = new ArrayList<AppInfo>();
                try
                {
                    //Applications
                    List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
                    // This app's own package name, compared below to leave it out of the list.
                    String packageName = activity.getApplicationContext().getPackageName();


                    for (int i = 0; i < packages.size(); i++)
                    {
                        PackageInfo p = packages.get(i);
                        AppInfo newInfo = new AppInfo();
                        // fileName holds the app's visible label, which is what the sort and the
                        // search filter compare.
                        newInfo.fileName = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                        // fileInfo holds the package name; onItemClick reads it back through
                        // getFileInfo as the id stored in the apps history.
                        newInfo.fileInfo = p.packageName;
                        if (!packageName.equals(newInfo.fileInfo))
                        {
                            // The icon field carries the version name here: null becomes empty and
                            // everything from the first '-' is cut, so "2.1.0-beta" becomes
                            // "2.1.0".
                            newInfo.icon = p.versionName;
                            if (newInfo.icon == null)
                            {
                                newInfo.icon = "";
                            }
                            String vers[] = newInfo.icon.split("-");
                            newInfo.icon = vers[0];
                            // The app's private data folder, which onItemClick opens as the root
                            // of folder mode.
                            newInfo.dataDir = p.applicationInfo.dataDir;
                            loadedApps.add(newInfo);
                            // Logs a whole percent from the loop index: i = 50 of 200 packages
                            // gives 100*50/200 = 25; multiplying first keeps integer division from
                            // giving 0.
                            Log.d("progress", "" + (100 * i / packages.size()));
                        }


                    }
                    // Sorted on the worker so the UI thread only has to copy the finished list.
                    Collections.sort(loadedApps, new AppNameComparator());

                } catch (Exception e)
                {
                }
                // Shown on the UI thread once the load ends, also after a failed load.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Clearing again here drops anything added to the shared list since
                        // loadApps started, so it ends up holding exactly this worker's result.
                        installedApps.clear();
                        installedApps.addAll(loadedApps);
                        // Once the fragment is detached getActivity is null and showApps would
                        // fail on findViewById, so only the data is updated then.
                        if (getActivity() != null)
                            showApps(installedApps);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Orders apps by label with String.compareTo, which is case-sensitive: uppercase letters sort
     * first, so "Zoo" comes before "apple".
     */
    public final class AppNameComparator implements Comparator<AppInfo>
    {
        @Override
        public int compare(AppInfo d1, AppInfo d2)
        {
            return d1.fileName.compareTo(d2.fileName);
        }
    }

    @Override
    public void onItemClick(final int position)
    {
        // The clicked row's name, taken from the adapter in use before showFiles replaces it: an
        // app label in mode 0, a file or folder name or ".." in mode 1.
        final String packageName = adapter.getFileName(position);
        if (adapter.browseMode == 0)
        { // app list
            // Browsing another app's data needs the busybox binary at RootUtils.busyboxPath;
            // without it a dialog is shown and nothing opens.
            if (!new java.io.File(RootUtils.busyboxPath).exists())
            {
                FragmentActivity activity = getActivity();
                SqliteMasterHelper.showBusyboxMissingDialog(activity);
                return;
            }

            // The app's data folder becomes both the start folder and the root that ".." may not
            // climb above.
            String rootPath = adapter.getDataDir(position);
            String packageUID = adapter.getFileInfo(position);


            showFiles(rootPath, rootPath, packageUID);

            // showFiles has already set rootPath and label on the new adapter; here label becomes
            // the clicked app's name instead of its package id, and later file opens use that
            // label for the temp folder and log lines.
            adapter.rootPath = rootPath;
            adapter.label = packageName;


            String dataDir = null;
            try
            {
                // The history file lives in this app's own data folder; if the lookup fails a
                // toast shows the message and dataDir stays null.
                dataDir = getActivity().getPackageManager().getApplicationInfo(getActivity().getApplicationContext().getPackageName(), 0).dataDir;
            } catch (android.content.pm.PackageManager.NameNotFoundException e)
            {
                Toast.makeText(getActivity().getApplicationContext(), e.getLocalizedMessage(),
                        Toast.LENGTH_LONG).show();

            }
            MainActivity.appsHistory = SqliteMasterHelper.readLines(dataDir + "/appshistory");
            // Only new, non-empty package ids are added; a list of more than 10 drops its oldest
            // entry first, so 11 entries stay 11 after the add.
            if (!packageUID.equals("") && !MainActivity.appsHistory.contains(packageUID))
            {
                if (MainActivity.appsHistory.size() > 10)
                    MainActivity.appsHistory.remove(0);
                MainActivity.appsHistory.add(packageUID);
                SqliteMasterHelper.writeLines(dataDir + "/appshistory", MainActivity.appsHistory);
                // These two provider packages are added after writeLines, so they are in the
                // in-memory list but not in the saved file.
                if (!MainActivity.appsHistory.contains("com.android.providers.settings"))
                    MainActivity.appsHistory.add("com.android.providers.settings");
                if (!MainActivity.appsHistory.contains("com.android.providers.contacts"))
                    MainActivity.appsHistory.add("com.android.providers.contacts");
            }

            if (packageName.equals("Setting Storage Global"))
            {
                // The hint is shown only when the opened folder has at most one row.
                if (adapter.getItemCount() <= 1)
                    Toast.makeText(getActivity(), "On Android Marsmallow and above some settings have been moved to xml files in /data/system/users/0 folder. Please click on first tab and browse to that folder to edit settings.", Toast.LENGTH_LONG).show();
            }


        } else if (adapter.browseMode == 1)
        { // file explorer within an app's folder
            String rootPath = adapter.rootPath;
            // The parent is the text before the last '/', or "/" when that slash is the first
            // character. With rootPath "/data/data/x", leaving "/data/data/x" gives "/data/data",
            // shorter than the root, so the app list returns; leaving "/data/data/x/db" gives
            // "/data/data/x" and stays in folder mode.
            if (packageName.equals(".."))
            {
                String currentPath = adapter.currentPath;
                int ix = currentPath.lastIndexOf("/");
                String path = "/";
                if (ix > 0)
                {
                    path = currentPath.substring(0, ix);
                }
                if (path.length() < rootPath.length())
                {
                    showApps(installedApps);
                } else
                {
                    showFiles(path, rootPath, adapter.label);
                }
            } else
            {
                if (adapter.isFolder(position))
                { //Remote Application File Folder
                    String path = adapter.getFullPath(position);

                    showFiles(path, rootPath, adapter.label);
                } else
                { //Remote Application File


                    // The temp folder is named after the hex form of the label, so each app's
                    // copies go into their own folder under the temp database dir.
                    String rootPackage = SqliteMasterHelper.toHexChars(adapter.label);
                    remotePath = adapter.currentPath + "/" + packageName;
                    tempDir = SqliteMasterHelper.getTempDatabaseDir(getActivity()) + rootPackage;
                    tempFilePath = tempDir + "/" + packageName;


                    String message = "Apps: pkg-" + adapter.label + ", file path-" + remotePath;


                    Logger.log(message);
                    File localCacheDirectory = new File(tempDir);
                    if (!localCacheDirectory.exists())
                    {
                        if (!localCacheDirectory.mkdirs())
                        {
                            Toast.makeText(getActivity(), "Error writing temp file: " + tempDir, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // prepareRootCopy is given the remote and local paths; any non-empty result
                    // ends the tap here.
                    if (!SqliteMasterHelper.prepareRootCopy(remotePath, tempFilePath, getActivity(), "Apps").equals(""))
                        return;


                    String rights4LocalCache = RootUtils.getLsOutput(getActivity(), tempFilePath);
                    if (rights4LocalCache != null)
                    {
                        Logger.log("Apps list 0:@@\n" + rights4LocalCache + "\n@@");
                    }


                    // text files are skipped, everything else is opened as a database
                    if (packageName.endsWith(".xml") || packageName.endsWith(".prop") || packageName.endsWith(".txt") || packageName.endsWith(".csv"))
                    {
                    } else
                    {

                        // Only one database session is kept in the static pendingSession; the
                        // previous one is closed before the new file is opened.
                        if (SuperExploperActivity.pendingSession != null)
                        {
                            SuperExploperActivity.pendingSession.close2();
                        }
                        SuperExploperActivity.pendingSession = new DatabaseManager(getActivity());
                        // Two flags read through SqliteMasterHelper are passed to openDatabase; an
                        // empty errorMessage afterwards means the open worked.
                        boolean fc = SqliteMasterHelper.isFcEnabled(getActivity());
                        boolean rt = SqliteMasterHelper.isRtEnabled(getActivity());
                        SuperExploperActivity.pendingSession.openDatabase(tempFilePath,
                                fc, rt);
                        if (SuperExploperActivity.pendingSession.errorMessage.equals(""))
                        {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), DataBaseDisplay.class);
                            intent.putExtra("DBPATH", tempFilePath);
                            // Request code 0; whatever the result, onActivityResult then offers to
                            // write the temp copy back.
                            startActivityForResult(intent, 0);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);

                            // The remote path goes into the database history by the same rule as
                            // the apps history: only new, non-empty paths, oldest dropped once
                            // more than 10 are stored.
                            String historyDir = SqliteMasterHelper.getDataDir(getActivity());
                            MainActivity.history = SqliteMasterHelper.readLines(historyDir + "/history");
                            if (!remotePath.equals("") && !MainActivity.history.contains(remotePath))
                            {
                                if (MainActivity.history.size() > 10)
                                    MainActivity.history.remove(0);
                                MainActivity.history.add(remotePath);
                                SqliteMasterHelper.writeLines(historyDir + "/history", MainActivity.history);
                            }
                        } else
                        {
                            // On failure the message is logged and shown, and the ls output of the
                            // temp copy is logged to help trace permission problems.
                            String error = ("listFileExplorer.setOnItemClickListener() 3: " + tempFilePath + " " + SuperExploperActivity.pendingSession.errorMessage + "Click on option Settings from top right menu for advanced configuration/troubleshooting.");
                            Logger.log(error);
                            Toast.makeText(getActivity(), SuperExploperActivity.pendingSession.errorMessage + "Click on option Settings from top right menu for advanced configuration/troubleshooting.", Toast.LENGTH_LONG).show();
                            Logger.log("Apps () 6: " + SuperExploperActivity.pendingSession.errorMessage);
                            Toast.makeText(getActivity(), SuperExploperActivity.pendingSession.errorMessage, Toast.LENGTH_LONG).show();
                            Logger.log("Apps Open() 6: more on the error>>");
                            String rights = RootUtils.getLsOutput(getActivity(), tempFilePath);
                            if (rights != null)
                            {
                                error = "Apps () 6 1: " + rights;
                                Logger.log(error);

                            }
                            Logger.log("<<Apps() 6: more on the error");


                        }
                    }

                }
            }
        }
    }


    /**
     * Switches to folder mode: hides the search card, shows the list and installs a new
     * ExplorerAdapter built from path, then records rootPath and label on it for the next tap.
     */
    public void showFiles(String path, String rootPath, String packageName)
    {
        CardView cardAppsTopSearch = getActivity().findViewById(R.id.cardAppsTopSearch);
        cardAppsTopSearch.setVisibility(View.GONE);

        final RecyclerView recFileExplorer = (RecyclerView) getActivity().findViewById(R.id.rclAppsView);
        recFileExplorer.setVisibility(View.VISIBLE);

        adapter = new ExplorerAdapter(getActivity(), this, path);

        recFileExplorer.setLayoutManager(new LinearLayoutManager(getActivity()));
        recFileExplorer.setAdapter(adapter);
        adapter.rootPath = rootPath;
        adapter.label = packageName;
    }


    /**
     * Rebuilds the app list, keeping entries whose label contains the search text with both
     * lowercased, so filter "map" keeps "Maps". The adapter always gets a new list, so later clear
     * and addAll calls on installedApps do not change rows already shown.
     */
    public void showApps(ArrayList<AppInfo> installedApps)
    {

        final RecyclerView recFileExplorer = (RecyclerView) getActivity().findViewById(R.id.rclAppsView);
        // Returns quietly while the list view is not in the activity's layout.
        if (recFileExplorer == null) return;
        recFileExplorer.setVisibility(View.VISIBLE);
        CardView cardAppsTopSearch = getActivity().findViewById(R.id.cardAppsTopSearch);
        cardAppsTopSearch.setVisibility(View.VISIBLE);

        String filter = ((EditText) getActivity().findViewById(R.id.edtAppsTopSearchFilter1)).getText().toString().toLowerCase();
        ArrayList<AppInfo> apps;
        if (!filter.equals(""))
        {
            apps = new ArrayList<AppInfo>();
            for (int i = 0; i < installedApps.size(); i++)
            {
                if (installedApps.get(i).fileName.toLowerCase().contains(filter))
                {
                    apps.add(installedApps.get(i));
                }
            }
        } else
        {
            apps = new ArrayList<AppInfo>(installedApps);
        }

        adapter = new ExplorerAdapter(getActivity(), this, apps);

        recFileExplorer.setLayoutManager(new LinearLayoutManager(getActivity()));
        recFileExplorer.setAdapter(adapter);

    }


    /**
     * Closes and drops the session opened for the database screen first, then asks whether to keep
     * the edits: YES passes remotePath and tempFilePath to applyRootChange, NO calls
     * removeRecursive on tempDir.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
    {
        if (SuperExploperActivity.pendingSession != null)
        {
            SuperExploperActivity.pendingSession.close2();
            SuperExploperActivity.pendingSession = null;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        adb.setTitle("Confirm application's configuration change...");
        adb.setMessage("You may have modified the app's config database. Do you want to apply the changes? " +
                "Press yes to apply the change. You may need to restart that particular app to see the config changes");

        adb.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                SqliteMasterHelper.applyRootChange(remotePath, tempFilePath,
                        getActivity(), "TabAppsFragment");
            }

        });
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Toast.makeText(getActivity(), "Changes were dismissed",
                        Toast.LENGTH_SHORT).show();
                Logger.log("Changes were dismissed");
                RootUtils.removeRecursive(tempDir);
                dialog.cancel();

            }
        });
        AlertDialog alertDialog = adb.create();
        // The window exists once create() has run, so the animation style is set between create()
        // and show().
        alertDialog.getWindow().setWindowAnimations(
                R.style.DialogAnimation);
        alertDialog.show();
    }

}
