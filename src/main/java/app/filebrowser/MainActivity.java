/*
 * Builds the main tabbed screen, where a ViewPager and a TabLayout drive each other, and restores
 * the last selected tab from a "confs" file in the data directory. After startup, each tab
 * selection writes the tab back to that file. onCreate also loads the static history lists from
 * files and copies architecture-specific executables from the assets into the app data directory
 * when they are missing. It then sets up the static Logger fields before opening the log writer.
 * The static history lists and SuperExploperActivity.pendingSession are shared state, and
 * openSharedDatabase lazily creates the latter.
 */
package app.filebrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.ThemeHelper;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.google.android.material.tabs.TabLayout;

import db.Logger;
import moreitems.MoreItemsDialog;
import moreitems.MoreItemsListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

// Main activity: tabbed pages for storage, recent, apps and schedules
public final class MainActivity extends androidx.appcompat.app.AppCompatActivity implements MoreItemsListener {

    public androidx.appcompat.app.ActionBar actionBar;
    public ViewPager pager;

    /**
     * Static, so shared with every class that reads MainActivity.history. onCreate replaces it
     * with the lines of the "history" file.
     */
    public static ArrayList<String> history = new ArrayList();
    /**
     * Static list replaced from the "appshistory" file in onCreate, after which four fixed package
     * names are appended if absent.
     */
    public static ArrayList<String> appsHistory = new ArrayList();
    public HistoryPagerAdapter pagerAdapter;
    /**
     * Chosen in onCreate. Its length sets the adapter's page count and the number of tabs, and a
     * tab's position indexes pagerAdapter.hf.
     */
    public String[] tabTitles = null;
    /**
     * Text of the selected tab. It is written to the config as lastTab and compared against
     * "STORAGE" and "RECENT" when restoring.
     */
    public String currentTab = "STORAGE";
    public String[] storageTabs = new String[]{ "STORAGE", "RECENT", "APPS", "SCHEDULES" };
    /**
     * Five titles, used when SqliteMasterHelper.isFreeVersion returns true; storageTabs (four
     * titles) is used otherwise.
     */
    public String[] proTabs = new String[]{ "STORAGE", "RECENT", "APPS", "SCHEDULES", "PRO" };

    /**
     * Stays false until onCreate has applied the saved tab, so tab selections made during startup
     * do not rewrite the config file.
     */
    public boolean confsLoaded = false;
    public boolean isLightVersion = false;
    public MoreItemsDialog moreItemsDialog = null;

    /**
     * Looks up the package's ApplicationInfo and returns its dataDir. If the lookup throws
     * NameNotFoundException, it shows the message as a toast and returns null. Callers build paths
     * by concatenating onto the result.
     */
    public final String getAppDataDir() {
        ApplicationInfo appInfo = null;
        try {
            String packageName = this.getApplicationContext().getPackageName();
            appInfo = this.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Toast.makeText(this.getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return null;
        }

        return appInfo.dataDir;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeHelper.applyTheme(this);
        this.setContentView(R.layout.activity_main_screen);

        this.pager = (ViewPager) this.findViewById(R.id.mainscreen_pager);
        this.actionBar = this.getSupportActionBar();
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.actionBar.setElevation(0.0F);
        this.actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with no parent and handed to the action bar as its custom view, which
        // setDisplayShowCustomEnabled(true) makes visible.
        ViewGroup customNav = (ViewGroup) this.getLayoutInflater().inflate(R.layout.actionbar_master, null);
        this.actionBar.setCustomView(customNav);

        this.isLightVersion = SqliteMasterHelper.isFreeVersion(this.getApplicationContext());

        // Example: in the light version tabTitles gets five entries ending in "PRO"; otherwise it
        // gets four.
        if (this.isLightVersion) {
            // Arrays.copyOf gives tabTitles its own array, so changes to it leave the template
            // arrays unchanged.
            tabTitles = Arrays.copyOf(proTabs, proTabs.length);
        } else {
            tabTitles = Arrays.copyOf(storageTabs, storageTabs.length);
        }

        this.pagerAdapter = new HistoryPagerAdapter(this.getSupportFragmentManager(), this.tabTitles.length);

        // Both lists are read from files in the app data directory, replacing the static lists'
        // previous contents.
        MainActivity.history = SqliteMasterHelper.readLines(getAppDataDir() + "/" + "history");
        MainActivity.appsHistory = SqliteMasterHelper.readLines(getAppDataDir() + "/" + "appshistory");

        // Each contains check keeps these names from being added twice. Missing names are appended
        // in this order at the end of the list.
        if (!appsHistory.contains("com.android.providers.settings")) {
            appsHistory.add("com.android.providers.settings");
        }

        if (!appsHistory.contains("com.android.providers.settings_global_xyz")) {
            appsHistory.add("com.android.providers.settings_global_xyz");
        }

        if (!appsHistory.contains("com.android.providers.contacts")) {
            appsHistory.add("com.android.providers.contacts");
        }

        if (!appsHistory.contains("android")) {
            appsHistory.add("android");
        }

        Log.v("sqlitemastertag", "running");

        this.pager.setAdapter(this.pagerAdapter);

        // Caps the offscreen limit at 4. Five pro titles give 4, and four standard titles also
        // give 4.
        int tabCount = this.tabTitles.length <= 4 ? this.tabTitles.length : 4;
        this.pager.setOffscreenPageLimit(tabCount);
        final TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);

        for (String tabTitle : this.tabTitles) {
            TabLayout.Tab pagerTab = tabLayout.newTab();
            pagerTab.setText(tabTitle);
            // The second argument selects only the first tab added, because getTabCount() is 0
            // only on the first pass.
            tabLayout.addTab(pagerTab, tabLayout.getTabCount() == 0);
            tabLayout.setTabGravity(0);
        }

        tabLayout.setTabMode(0);
        // Swiping the pager selects the matching tab. onTabSelected below does the reverse through
        // setCurrentItem, which keeps the two in step.
        this.pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab only reloads the Apps page. Null slots in hf and other
                // fragment types are left alone.
                Fragment currentFragment = MainActivity.this.pagerAdapter.hf[tab.getPosition()];
                if (currentFragment != null) {
                    if (currentFragment instanceof AppsFragment) {
                        ((AppsFragment) currentFragment).loadApps();
                    }

                }
            }

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                // Set first, so the value saved below and the value restored on the next launch
                // are the tab's visible text.
                MainActivity.this.currentTab = tab.getText().toString();
                if (MainActivity.this.confsLoaded) {
                    String tabTitle = MainActivity.this.currentTab;
                    String dataDir = SqliteMasterHelper.getDataDir(MainActivity.this);
                    // When getDataDir returns "", no config is read or written.
                    if (!dataDir.equals("")) {
                        String confsPath = dataDir + "/confs";
                        PreferenceDefaults config = SqliteMasterHelper.loadConfig(confsPath);
                        config.lastTab = tabTitle;
                        SqliteMasterHelper.saveConfig(config, confsPath);
                    }
                }

                Fragment currentFragment = MainActivity.this.pagerAdapter.hf[tab.getPosition()];
                if (currentFragment != null) {
                    if (currentFragment instanceof StorageFragment) {
                        StorageFragment storageFragment = (StorageFragment) currentFragment;
                        // A non-empty tag that differs from currentPath makes the page navigate
                        // there once. The tag is then cleared so the next selection does not
                        // repeat it.
                        if (!storageFragment.tag.equals("") && !storageFragment.tag.equals(storageFragment.currentPath)) {
                            EditText filterEditText = (EditText) storageFragment.getView().findViewById(R.id.edtStorageTopSearchFilter1);
                            // A non-empty filter is cleared, with suppressSearch set to true
                            // before the text change. An already empty filter is not touched.
                            if (!filterEditText.getText().toString().equals("")) {
                                storageFragment.suppressSearch = true;
                                filterEditText.setText("");
                            }

                            storageFragment.currentPath = storageFragment.tag;
                            storageFragment.showPath(storageFragment.tag);
                            storageFragment.tag = "";
                        }
                    }

                    // Reloads the recent list with false each time its tab is selected. The
                    // schedules tab reloads both its schedules and its log.
                    if (currentFragment instanceof HistoryFragment) {
                        ((HistoryFragment) currentFragment).loadHistory(false);
                    }

                    if (currentFragment instanceof SchedulerFragment) {
                        ((SchedulerFragment) currentFragment).loadSchedules(false);
                        ((SchedulerFragment) currentFragment).loadLog(false);
                    }
                }

                // Moves the pager to the selected tab's page, keeping the pager and the tabs in
                // step.
                MainActivity.this.pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        ImageView buyProImage = (ImageView) this.findViewById(R.id.imagebuypro);
        // The pro build hides the buy image. The light build shows an upgrade dialog with "Get
        // Pro" and "Cancel" buttons when it is tapped.
        if (!this.isLightVersion) {
            buyProImage.setVisibility(View.GONE);
        } else {
            buyProImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    alertDialog.setTitle("Feature support");
                    String msg = "Dear user, thank you for using the light version! Pro theme, table export to CSV, CSV file import, quick support etc. functionality are available in the ad free Pro version. Little donation will help us continue improving this app. Thanks\n";
                    alertDialog.setMessage(msg);
                    alertDialog.setPositiveButton("Get Pro", new DialogOkListener(MainActivity.this));
                    alertDialog.setNegativeButton("Cancel", new DialogDismissListener());
                    alertDialog.create().show();
                }
            });
        }

        ImageView moreItemsImage = (ImageView) this.findViewById(R.id.imagemoreitems);
        moreItemsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A new MoreItemsDialog is created and shown on each tap, and the field keeps a
                // reference to the latest one.
                MainActivity.this.moreItemsDialog = new MoreItemsDialog();
                MainActivity.this.moreItemsDialog.show(MainActivity.this.getSupportFragmentManager(), moreItemsDialog.getTag());
            }
        });

        // Defaults to the first title. A saved lastTab replaces it only if it does not parse as a
        // number. Example: "RECENT" throws NumberFormatException, so tabName becomes "RECENT"; "3"
        // parses, so the first title stays.
        String tabName = this.tabTitles[0];
        String dataDir = SqliteMasterHelper.getDataDir(this);
        String confsPath = dataDir + "/confs";
        if (!dataDir.equals("")) {
            boolean isNumber = false;
            PreferenceDefaults config = SqliteMasterHelper.loadConfig(confsPath);

            try {
                if (config.lastTab != null) {
                    // Only the parse's success or failure matters; the parsed value is discarded.
                    Double.parseDouble(config.lastTab);
                    isNumber = true;
                }
            } catch (NumberFormatException ignored) {
            }

            if (!isNumber) {
                tabName = config.lastTab;
            }
        }

        this.currentTab = tabName;
        // Only "STORAGE" and "RECENT" move the pager, to pages 0 and 1. Any other saved name sets
        // currentTab but leaves the pager where it is.
        if (this.currentTab.equals("STORAGE")) {
            this.pager.setCurrentItem(0);
        } else if (this.currentTab.equals("RECENT")) {
            this.pager.setCurrentItem(1);
        }

        // From here on, onTabSelected writes each selection to the config file.
        this.confsLoaded = true;
        SqliteMasterHelper.getAppVersionName(this.getApplicationContext());
        SqliteMasterHelper.getAppVersionName(this.getApplicationContext());
        if (SqliteMasterHelper.isFreeVersion(this)) {
            // The empty "welcome" marker file is created before the dialog is shown, so the dialog
            // appears once. If creation fails, the file stays absent and the dialog appears again
            // on the next start.
            File welcomeFile = new File(getAppDataDir() + "/welcome");
            if (!welcomeFile.exists()) {
                try {
                    welcomeFile.createNewFile();
                } catch (Exception ignored) {
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Welcome");
                String msg = "Thank you for installing this SQLite editor app. To start: locate your SQLite database using the file browser or click plus (+in the circular button) to create a new sqlite database in internal SDCARD.";
                alertDialog.setMessage(msg);
                alertDialog.setPositiveButton("OK", new DialogCloseListener());
                alertDialog.create().show();
            }
        }

        // Writes "hello" to "myfile" only when the file does not exist yet. Any error is ignored.
        String testAppFilePath = getAppDataDir() + "/" + "myfile";
        File testAppFile = new File(testAppFilePath);
        if (!testAppFile.exists()) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(testAppFile, false);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.write("hello");
                outputStreamWriter.close();
                fileOutputStream.close();
            } catch (Exception ignored) {
            }
        }

        String deviceArchName = System.getProperty("os.arch");

        // Example: "armv7l" picks the "arm" asset; "i686" and "x86_64" contain "86" and pick
        // "x86". Values matching neither, such as "aarch64", skip this block.
        if (deviceArchName.contains("arm") || deviceArchName.contains("86")) {
            String assetName = deviceArchName.contains("arm") ? "arm" : "x86";
            String busyboxPath = getAppDataDir() + "/busybox";
            File busyboxFile = new File(busyboxPath);
            // The asset is copied only when the file is missing. An existing file is just marked
            // executable again if needed.
            if (!busyboxFile.exists()) {
                SqliteMasterHelper.copyAsset(getApplicationContext(), "bin/busybox_" + assetName, busyboxPath);
                new File(busyboxPath).setExecutable(true);
            } else if (!busyboxFile.canExecute()) {
                new File(busyboxPath).setExecutable(true);
            }

            File finalBusybox = new File(busyboxPath);
            if (finalBusybox.exists() && finalBusybox.canExecute()) {
                RootUtils.busyboxPath = busyboxPath;
            } else {
                String systemArch = System.getProperty("os.arch");
                if (!systemArch.toUpperCase().contains("ARM")) {
                    busyboxPath = RootUtils.busyboxPath;
                } else {
                    busyboxPath = SqliteMasterHelper.getDataDir(this) + "/" + "busybox";
                    File busyboxFileTmp = new File(busyboxPath);
                    if (!busyboxFileTmp.exists() || !busyboxFileTmp.canExecute()) {
                        busyboxPath = RootUtils.busyboxPath;
                    }
                }

                RootUtils.busyboxPath = busyboxPath;
            }
        }

        String archName = System.getProperty("os.arch");
        String archExtension = "";

        // Maps os.arch to an asset folder. Example: "armv7l" gives "armeabi-v7a" and "aarch64"
        // gives "arm64-v8a". The second check runs last, so it wins if both match. Any other value
        // leaves the extension empty and skips the copy.
        if (archName.contains("armv7")) {
            archExtension = "armeabi-v7a";
        }

        if (archName.contains("armv8") || archName.contains("arch64")) {
            archExtension = "arm64-v8a";
        }

        if (!archExtension.equals("")) {
            String sqlitePath = getAppDataDir() + "/" + "sqlite3";
            File sqliteFile = new File(sqlitePath);
            if (!sqliteFile.exists()) {
                SqliteMasterHelper.copyAsset(getApplicationContext(), "bin/sqlite/" + archExtension + "/sqlite3-static", sqlitePath);
                new File(sqlitePath).setExecutable(true);
            } else if (!sqliteFile.canExecute()) {
                new File(sqlitePath).setExecutable(true);
            }

            File sqliteExecutable = new File(sqlitePath);
            if (sqliteExecutable.exists() && sqliteExecutable.canExecute()) {
            }
        }

        // Calls the hidden setHasEmbeddedTabs(false) by reflection on the action bar's own class.
        // Any failure, including the method not being declared on that class, is ignored.
        try {
            androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
            Method setHasEmbeddedTabs = actionBar.getClass().getDeclaredMethod("setHasEmbeddedTabs", Boolean.TYPE);
            setHasEmbeddedTabs.setAccessible(true);
            setHasEmbeddedTabs.invoke(actionBar, false);
        } catch (Exception ignored) {
        }

        // The free version shows "light" in the short title view.
        if (SqliteMasterHelper.isFreeVersion(this)) {
            ((TextView) this.findViewById(R.id.actTitleShort)).setText("light");
        }

        // Path, level and size limit are set before Logger.prepare(), and the file is created
        // before the writer opens it.
        Logger.logPath = this.getAppDataDir() + "/sqlitemaster.log";
        Logger.level = 2;
        Logger.maxSize = 30000;
        Logger.logFile = new File(Logger.logPath);
        if (!Logger.logFile.exists()) {
            try {
                Logger.logFile.createNewFile();
            } catch (IOException e) {
                Log.e("FileLog", Log.getStackTraceString(e));
            }
        }

        Logger.prepare();

        try {
            // The second argument true opens the log in append mode, so earlier entries are kept.
            Logger.writer = new BufferedWriter(new FileWriter(Logger.logFile, true));
        } catch (IOException e) {
            Log.e("FileLog", Log.getStackTraceString(e));
        }

        Logger.log("init:device= " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK + " " + System.getProperty("os.arch") + "app= " + SqliteMasterHelper.getAppVersionName(this));
    }

    /**
     * Creates SuperExploperActivity.pendingSession only when it is null, opening dbPath with the
     * foreign-key and other flags read from settings. Once a session exists it is returned as is,
     * even for a different dbPath. A non-empty errorMessage makes the call toast the error, clear
     * the static field and return null.
     */
    public static DatabaseManager openSharedDatabase(Activity activity, String dbPath) {
        if (SuperExploperActivity.pendingSession == null) {
            SuperExploperActivity.pendingSession = new DatabaseManager(activity);
            boolean isFc = SqliteMasterHelper.isFcEnabled(activity);
            boolean isRt = SqliteMasterHelper.isRtEnabled(activity);
            SuperExploperActivity.pendingSession.openDatabase(dbPath, isFc, isRt);

            if (!SuperExploperActivity.pendingSession.errorMessage.equals("")) {
                Toast.makeText(activity, SuperExploperActivity.pendingSession.errorMessage, Toast.LENGTH_LONG).show();
                SuperExploperActivity.pendingSession = null;
            }
        }

        return SuperExploperActivity.pendingSession;
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity. The call still falls through to super afterwards.
        if (item.getItemId() == android.R.id.home)
            this.finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        this.finish();
    }

    /**
     * Forwards the result to the storage fragment when the adapter and pagerAdapter.storageFrag
     * exist. Otherwise it finishes and restarts this activity with its original intent.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log("init:activity calling storage request");
        if (this.pagerAdapter != null && this.pagerAdapter.storageFrag != null) {
            Logger.log("init:storage onRequestPermissionsResult1 ");
            this.pagerAdapter.storageFrag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Logger.log("init:activity restarting");
            Intent intent = this.getIntent();
            this.finish();
            this.startActivity(intent);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
