/*
 * Feeds a RecyclerView with rows built from string maps, in one of two modes chosen by the
 * constructor used: a list of apps copied from AppInfo objects, or the contents of a folder read
 * with busybox ls through a root shell. In folder mode each entry is tested in turn as a folder,
 * then as an SQLite database, then by a text-like extension, and entries that match none are
 * dropped. Binding reads the keys fname, finfo and ficon from the map at a position, and the
 * position accessors read the same maps.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ExplorerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Activity activity;
    public ItemClickListener listener;
    /**
     * Mode 0 maps hold fname, finfo and datadir; mode 1 maps hold fname, ficon, parent and
     * fullpath, so each accessor below returns null in the mode that lacks its key.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();
    public int browseMode = 0; // 0 for the app list, 1 for a folder listing
    public String rootPath = "";
    public String searchQuery = "";
    public String label = "";
    public String currentPath = ""; // the folder listed in mode 1; rootPath may be reset to the app's root

    // app list; mode 0
    public ExplorerAdapter(Activity activity, ItemClickListener listener, ArrayList<AppInfo> applist) {
        this.activity=activity;
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        browseMode=0;
        // AppInfo.icon is not copied; in mode 0 the row icon is looked up later from the package
        // named in finfo.
        for (int i = 0; i < applist.size(); i++) {
            HashMap<String, String> application;
            application = new HashMap<>();
            AppInfo appinfo = applist.get(i);
            application.put("fname", appinfo.fileName);
            application.put("finfo", appinfo.fileInfo);
            application.put("datadir", appinfo.dataDir);
            list.add(application);
        }
        items = list;

        LayoutInflater layoutInflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener=listener;
    }

    // folder listing through a root shell; mode 1
    public ExplorerAdapter(Activity activity, ItemClickListener listener, String rootPath) {
        this.activity=activity;
        browseMode=1;
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // Both paths start as the folder being listed.
        this.rootPath=rootPath;
        this.currentPath=rootPath;
        {
            String[] lines = null;
            CommandResult crb;

            // escape single quotes so the path stays one shell argument
            String quotedPath = rootPath == null ? null : rootPath.replace("'", "'\\''");
            crb = RootUtils.runRootCommand(new String(RootUtils.busyboxPath + " ls '" + quotedPath + "'"));
            // Any text on the error stream shows a non-cancelable dialog and leaves lines null, so
            // the list ends up with only the ".." entry.
            if (!crb.error.equals("")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage("Sorry Android System denied opening this app/folder. The device is not rooted. To modify app settings, device needs to be rooted first. Please note this is not a restriction in my app but in the device. I tried my best. You may need to root this device.\n\nMake sure\n1.Use root checker to check root\n2.Make sure good busybox is installed and works\n3.Go to settings in this app and put busybox path");
                dialog.setCancelable(false);
                dialog.setPositiveButton("OK", new NoOpClickListener());
                AlertDialog alert = dialog.create();
                alert.show();

            } else if (!crb.result.equals("")) {
                // One name per output line; trailing empty strings are dropped by split, so
                // "a.xml\nshared_prefs\n" gives two names.
                lines = crb.result.split("\n");
            }
            // entry for the parent folder
            {
                HashMap<String, String> application;
                application = new HashMap<>();
                application.put("fname", "..");
                application.put("ficon", "@drawable/ic_folder_black_24dp");
                application.put("parent", rootPath);
                application.put("fullpath", rootPath);
                list.add(application);
            }
            // now iterate them
            if (lines == null || lines.length == 0) {
                // only the parent folder entry
                items = list;
            } else {

                List<String> array = new ArrayList<String>(Arrays.asList(lines));
                for (int i = 0; i < array.size(); i++) {

                    String fname = array.get(i);
                    HashMap<String, String> application;
                    application = new HashMap<>();
                    application.put("fname", fname);
                    application.put("parent", rootPath);
                    // A root of "/data/data/pkg" and the name "databases" give
                    // "/data/data/pkg/databases".
                    application.put("fullpath", rootPath + "/" + fname);

                    StringBuffer fullpathx = new StringBuffer("");
                    String nodepath = rootPath + "/" + fname;
                    // Folder check comes first, so a folder is added with the folder icon and
                    // skips the database and extension tests.
                    if (RootUtils.hasParentDirectoryEntry(this.activity, nodepath, fullpathx)) {
                        application.put("ficon", "@drawable/ic_folder_black_24dp");
                        list.add(application);
                    } else {
                        // should it be file ?
                        // check whether it is an sqlite database
                        String tmpdb = SqliteMasterHelper.getTempDatabaseDir(this.activity);
                        // A true result from the copy into the temp database directory marks the
                        // entry as a database; this test runs before the extension test, so a
                        // ".txt" file it accepts gets the database icon.
                        boolean erxb = RootUtils.copySqliteDbFile(fname, rootPath + "/" + fname, tmpdb, this.activity);
                        if (erxb) {
                            // sqlitedb file; add to list
                            application.put("ficon", "@drawable/database_add");
                            list.add(application);
                        } else {

                            // it is xml, prop, txt or csv
                            if (fname.endsWith(".xml") || fname.endsWith(".prop")|| fname.endsWith(".txt")|| fname.endsWith(".csv")) {
                                // add to list
                                application.put("ficon", "@drawable/ic_insert_drive_file_yellow_48dp");
                                list.add(application);
                            } else {
                                // other file types are not listed
                            }
                        }
                    }
                }
                items = list;
            }
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // FileViewHolder casts the inflated root to CardView, so the list_hotapps layout's root
        // must be a CardView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_hotapps, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only returns FileViewHolder instances.
        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        // Stays empty if the icon step below throws, so a failed row shows no name.
        String shownName = "";

        ImageView iv = fileViewHolder.cardView.findViewById(R.id.hotapp_image);
        TextView tv = fileViewHolder.cardView.findViewById(R.id.hotappname);
        TextView tvInfo = fileViewHolder.cardView.findViewById(R.id.hotappinfo);

        HashMap<String, String> map = items.get(position);
        String appname = map.get("fname");
        String appinfo = map.get("finfo");


        Resources.Theme theme = this.activity.getTheme();
        TypedValue typedValue = new TypedValue();

        // The same TypedValue is reused, so each data value is read right after its own resolve
        // call.
        theme.resolveAttribute(R.attr.customIconAttributeColor, typedValue, true);
        final int customIconAttributeColor = typedValue.data;

        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        final int colorPrimaryDark = typedValue.data;

        // Views are recycled, so a tint left from an earlier row is removed before the new icon is
        // set; database icons get no tint.
        iv.clearColorFilter();

        try {

            if (browseMode == 0) {
                // This special finfo value gets a fixed database icon instead of a package lookup.
                if (appinfo.equals("com.android.providers.settings_global_xyz")) {
                    iv.setImageResource(R.drawable.database);
                } else {
                    // An unknown package name throws from getApplicationInfo and falls through to
                    // the catch block, giving a folder icon with blank name and info.
                    iv.setImageDrawable(this.activity.getPackageManager().getApplicationInfo(appinfo, 0).loadIcon(this.activity.getPackageManager()));
                }
            } else {
                // Every mode-1 entry was given one of these three icon values by the constructor.
                String ficon = map.get("ficon");
                if (ficon.equals("@drawable/ic_insert_drive_file_yellow_48dp")) {
                    iv.setImageResource(R.drawable.ic_insert_drive_file_yellow_48dp);
                    iv.setColorFilter(colorPrimaryDark);
                } else if (ficon.equals("@drawable/ic_folder_black_24dp")) {
                    iv.setImageResource(R.drawable.ic_folder_black_24dp);
                    iv.setColorFilter(customIconAttributeColor);
                } else if (ficon.equals("@drawable/database_add")) {
                    iv.setImageResource(R.drawable.database_add);
                }
            }
            shownName = appname;
        } catch (Exception ex) {
            ex.getLocalizedMessage();
            iv.setImageResource(R.drawable.ic_folder_black_24dp);
            iv.setColorFilter(customIconAttributeColor);
            appinfo = "";
        }

        tv.setText(shownName);
        tvInfo.setText(appinfo);

        View v = fileViewHolder.cardView.findViewById(R.id.llHotapp);
        // Tag and listener are set on every bind, so a recycled view carries its current position.
        v.setTag(position);
        v.setOnClickListener(new JobRemoveClickListener(this));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable if items is replaced.
        return position;
    }

    /**
     * Callback that takes an item position; stored in the listener field.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public final class FileViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;

        public FileViewHolder(View v) {
            super(v);
            cardView = (CardView) v;
        }
    }

    public String getFullPath(int position) {
        HashMap<String, String> map = items.get(position);
        return map.get("fullpath");
    }

    /**
     * Creates the temp database directory if it is missing as a side effect, then returns the
     * stored datadir.
     */
    public String getDataDir(int position) {

        String internalTempDatabaseDir = SqliteMasterHelper.getTempDatabaseDir(this.activity);
        File f = new File(internalTempDatabaseDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        HashMap<String, String> map = items.get(position);
        return map.get("datadir");
    }
    public String getFileInfo(int position) {
        HashMap<String, String> map = items.get(position);
        return map.get("finfo");
    }

    public String getFileName(int position) {

        HashMap<String, String> map = items.get(position);
        return map.get("fname");
    }
    /**
     * Needs mode 1: mode-0 maps have no ficon key, so equals would be called on null; the ".."
     * entry counts as a folder.
     */
    public boolean isFolder(int position) {
        HashMap<String, String> map = items.get(position);
        String appinfo = map.get("ficon");
        if (appinfo.equals("@drawable/ic_folder_black_24dp")) {
            return true;
        } else {
            return false;
        }
    }

}
