/*
 * Runs the home screen of the file browser: the left drawer, the storage shortcut tiles, a
 * pull-to-refresh grid of recent or favorite files, and a bottom bar for acting on selected items.
 * Other screens (folder browser, search, media, vault, cloud and SMB browsing, device info) open
 * through startActivityForResult with string extras such as STORAGE_TYPE, CURRENT_PATH, ROOT_PATH,
 * CLOUD_ID and ROOT_NODES. onCreate restores saved selection and scroll state, starts ads and
 * billing, and opens the permission intro when all-files access is missing. The awaitingPermission
 * flag ties onCreate, onResume and onActivityResult together so loading waits for access. Listings
 * reach the screen only through populateList, which rebuilds recentAdapter, reapplies a saved
 * selection once and restores the scroll position after layout.
 */
package com.quarelia.filex;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.quarelia.filex.DeviceInfoDetails.FileXDevice;
import com.quarelia.filex.PhotoDisplay.PhotoActivity;
import com.android.billingclient.api.Purchase;
import com.baoyz.widget.PullRefreshLayout;
import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.filebrowser.DatabaseManager;
import app.filebrowser.StorageFragment;
import drive.DriveClient;
import app.dropbox.DropboxLoginTask;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BusyGuard;
import app.util.FeedbackResultListener;
import app.util.FileUtil;
import app.util.DisplayUtils;
import app.util.StorageHelper;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;
import app.localstore.MediaStoreLoader;
import app.task.SmbCheckTask;
import app.task.VaultConfig;
import app.files.ui.BrowserHost;
import app.files.ui.CleanupTask;
import app.files.ui.CloudAccount;
import app.files.ui.CloudLoginListener;
import app.files.ui.FavoritesManager;
import app.files.ui.FileActionListener;
import app.files.ui.FileActionUtils;
import app.files.ui.FileIntents;
import app.files.ui.FragmentResultHandler;
import app.files.ui.HideBottomBarRunnable;
import app.files.ui.OperationLaunchListener;
import app.files.ui.OperationResultListener;
import app.files.ui.PullRefreshStyler;
import app.files.ui.RecentAdapter;
import app.files.ui.SignInFailureListener;
import app.files.ui.SignInSuccessListener;
import app.files.ui.SuperExploperOptionListener;
import app.files.ui.ToastMessageRunnable;
import app.files.ui.ToastRunnable;
import app.files.ui.ExplorerBillingListener;
import app.bottomsheet.CopyTargetsSheet;
import app.bottomsheet.DeleteFilesSheet;
import app.bottomsheet.FileDetailsSheet;
import app.bottomsheet.MoreOptionsSheet;
import app.adapters.CloudNodesDialogFragment;
import app.adapters.CopyFilesDialog;
import app.adapters.DebugOptionsDialog;
import app.adapters.FilesCleanupDialog;
import app.adapters.InfoOkDialog;
import app.model.FileItem;
import app.model.ItemNotFoundException;
import app.model.SearchFilter;
import app.mediastore.ItemListTask;
import app.mediastore.ItemLoader;
import com.google.android.gms.ads.MobileAds;
import smb.SmbCredentials;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import billing.PurchasesListener;
import billing.PurchasesUpdatedHandler;
import app.factory.FileItemFactory;
import errors.ErrorReporter;
import config.SharedConfig;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.dropbox.core.android.Auth;
import com.dropbox.core.oauth.DbxCredential;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Each implemented interface lets a background task, adapter, sheet or dialog call back into this
 * activity; for example ItemListTask reports to onItemsLoaded, SmbCheckTask to this as its
 * CheckListener, and VolumeSpaceTask and HomeStorageTask take this as their host.
 */
public class SuperExploperActivity extends FragmentActivity implements LeftDrawerAdapter.DrawerHost, ItemListTask.ItemListCallback, FileActionListener, BrowserHost, DropboxLoginTask.Listener, DebugOptionsDialog.DebugOptionsHost, SmbCheckTask.CheckListener, FileOpener.DownloadFinishListener, HomeStorageTask.StorageHost, InstalledAppsTask.AppCountHost, FileDetailsSheet.ShareTextProvider, VolumeSpaceTask.SpaceHost{

    /**
     * Public and static, and reassigned in every onCreate, so it always refers to the drawer of
     * the most recently created instance of this activity.
     */
    public static DrawerLayout drawerLayout;
    /**
     * Set to the current activity in onCreate; the same reference is also stored as the tag of
     * each home tile.
     */
    public static SuperExploperActivity instance;
    /**
     * Created eagerly with argument 1; getSharedConfig rebuilds it the same way if it has been set
     * to null.
     */
    public static SharedConfig sharedConfig = new SharedConfig(1);
    /**
     * Only closed and cleared here, in onBackPressed, just before the activity finishes; this
     * class never assigns it a session itself.
     */
    public static DatabaseManager pendingSession = null;

    public ListView drawerList;
    public ActionDrawerToggle drawerToggle;
    public PullRefreshLayout pullRefresh;

    /**
     * Lets onResume query purchases only on resumes after the first one, so the resume that
     * directly follows onCreate does not issue a query.
     */
    public boolean firstResume = true;

    /**
     * Built in onCreate and ended and nulled in onDestroy; queryPurchases returns early while it
     * is null or reports not ready.
     */
    public BillingClient billingClient = null;

    /**
     * Receives purchase updates from billingClient, being the listener passed to its builder in
     * onCreate.
     */
    public PurchasesUpdatedHandler purchasesUpdatedHandler = null;

    /**
     * Replaced by each populateList call and null until the first listing, which is why most
     * handlers check it before clearing the selection.
     */
    public RecentAdapter recentAdapter = null;

    /**
     * Opened in onCreate and onResume and closed in onPause and onDestroy, so it is open only
     * while the activity is in the foreground.
     */
    public AppLogger logger = new AppLogger();

    /**
     * Set by onFilesReady when a single note-pad file is opened; the next onResume with storage
     * access consumes the flag and decides whether to copy the edited file back into
     * notePadParent.
     */
    public boolean notePadPending = false;
    public FileItem notePadFile = null, notePadParent = null;
    /**
     * Holds the drawer items; its premium flag is compared with the stored pro state in
     * refreshPurchaseState to decide whether the items must be rebuilt.
     */
    public LeftDrawerAdapter drawerAdapter = null;

    public DriveClient driveClient = new DriveClient();

    /**
     * Volumes used by the storage tiles and the search button; while it is null every one of those
     * taps shows the device-not-ready dialog instead of opening anything.
     */
    public ArrayList<StorageHelper.VolumeInfo> storageList = null;

    /**
     * True while the permission intro screen is open, or after it was left without access. The next
     * onResume then skips loading so that it does not reopen the intro in a loop.
     */
    public boolean awaitingPermission = false;

    public RecyclerView homeRecycler = null;
    /**
     * Item ids restored from the saved state; populateList matches them against the new items to
     * reselect them and then empties the list, so the restore happens once.
     */
    public ArrayList<String> selectedPaths = null;
    /**
     * Selection mode restored from the saved state and copied into the new adapter by
     * populateList, but only when at least one saved id still matches an item.
     */
    public int displayMode = 0;
    /**
     * Either "Recent Files" or "Recent Fav"; it decides which listing is compared and saved and
     * whether the selection is written to the saved state.
     */
    public String recentMode = "Recent Files";
    /**
     * First visible grid position from the saved state; populateList scrolls to it after the next
     * layout and then resets it to 0.
     */
    public int scrollPosition = 0;

    /**
     * Started once in onCreate with an empty item array; kept so onBackPressed can cancel it.
     */
    public CleanupTask optionsTask = null;

    public boolean isActive = true;

    /**
     * Survives recreation through the saved state; the next onResume clears it and starts the
     * Dropbox login task only if the Dropbox SDK holds a credential.
     */
    public boolean addDropboxPending = false;
    public DropboxLoginTask dropboxTask = null;

    /**
     * Every click listener set up in this activity asks it first and returns without doing
     * anything while isBlocked reports true.
     */
    public BusyGuard clickGuard = new BusyGuard();

    /**
     * Lazily rebuilds the shared config with the same argument as the field initializer if it has
     * been cleared, so callers never receive null.
     */
    public  static SharedConfig getSharedConfig(){
        if(sharedConfig == null)
            sharedConfig = new SharedConfig(1);
        return sharedConfig;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied after super.onCreate but before setContentView, so the inflated
        // layout resolves its theme attributes from it.
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_main);

        instance = this;

        // Opened here as well as in onResume, so log calls made during onCreate already reach an
        // open logger.
        logger.open(getApplicationContext());
        Log.v("SEA", getResources().getConfiguration().toString());
        Log.v("SEA", "dimen key " + ((int) getResources().getDimension(R.dimen.key)));
        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorBackGroundMainScreen, typedValue, true);

        // Only when a status bar is reported: the layout is drawn behind it, the bar is made
        // transparent, and the window background becomes the gradient drawable, which then shows
        // through the status bar area.
        if(AppUtils.getStatusBarHeight(this) > 0)
        {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            Resources res = getResources();
            Drawable d = res.getDrawable(R.drawable.gradient_background_purple, theme);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status bar color set next to
            // take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(d);
        }
        // Keys match those written in onSaveInstanceState; any read failure is swallowed and
        // leaves the field defaults in place.
        if(savedInstanceState != null) {
            try {
                addDropboxPending = savedInstanceState.getBoolean("SUPER_SAVE_KEY_ADD_DROPBOX", false);
                selectedPaths = savedInstanceState.getStringArrayList("CUR_SELECTED_ITEMS");
                // Reads 0 when the key was never written, which happens whenever no selection was
                // saved.
                displayMode = savedInstanceState.getInt("CUR_DISPLAY_MODE");
                recentMode = savedInstanceState.getString("CUR_DISPLAY_RECENT_FAV", recentMode);
                scrollPosition = savedInstanceState.getInt("CUR_SCROLL_POSITION", 0);
            }catch (Exception e){

            }
        }

        // Start the ads SDK once; callers arriving while it starts are queued
        AdsInitCallback adsInitCallback = new AdsInitCallback();
        MobileAds.initialize(this, adsInitCallback);

        // The billing client gets the purchase-update handler as its listener and pending
        // purchases enabled before build; ExplorerBillingListener receives the outcome of the
        // connection attempt.
        if(billingClient == null) {
            purchasesUpdatedHandler = new PurchasesUpdatedHandler(this);

            billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedHandler)
                    .enablePendingPurchases().build();
            billingClient.startConnection(new ExplorerBillingListener(this));
        }

        // Enlarge the image memory cache and bitmap pool by half
        // (MemoryCategory.HIGH: the memory cache and the bitmap pool grow by half; main thread only)
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.main_screen_left_drawer);

        // The adapter builds its drawer items before being attached, and later this activity
        // rebuilds them again when the premium state changes.
        drawerAdapter = new LeftDrawerAdapter(this, (LeftDrawerAdapter.DrawerHost) this);
        drawerAdapter.buildItems();
        drawerList.setAdapter(drawerAdapter);
        homeRecycler = findViewById(R.id.rcvHome);

        drawerToggle = new ActionDrawerToggle(this, drawerLayout);
        // The toggle's open and close callbacks are empty, so it only keeps the drawer state in
        // step; onPostCreate syncs it once the views exist.
        drawerLayout.setDrawerListener(drawerToggle);
        // Without all-files access the intro opens with request code 200 and awaitingPermission is
        // set so the first onResume skips loading; onActivityResult sets the flag again when the
        // intro returns.
        if(!Environment.isExternalStorageManager()) {
            awaitingPermission = true;
            openPermissionIntro();
        }else
            awaitingPermission = false;

        // Adds top spacing for the status bar to the home action bar, matching the edge-to-edge
        // layout set up above.
        AppUtils.applyStatusBarMargin(instance, ((LinearLayout)findViewById(R.id.llHomeActionbar)));
        TextView txtViewTitle = findViewById(R.id.actionIdTtile);
        AppUtils.applyCustomFont(txtViewTitle, getApplicationContext());
        pullRefresh = findViewById(R.id.pullRefreshHome);

        // The spinner is stopped at once because the reload runs in the background tasks that
        // loadOptions starts, not tied to the spinner; without storage access nothing is reloaded.
        pullRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // start refresh
                pullRefresh.setRefreshing(false);
                if (Environment.isExternalStorageManager()) {
                    loadOptions();
                }
            }
        });
        PullRefreshStyler.applyRefreshStyle(pullRefresh, this);

        // Opens FilesActivity at the root of the STORAGE_MAIN volume, passing that path as current
        // path, root path and as a one-element JSON array in ROOT_NODES, with type Storage.
        LinearLayout llHomeDevice = findViewById(R.id.llHomeTopListStorage);
        llHomeDevice.setTag(SuperExploperActivity.instance);
        llHomeDevice.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if(storageList == null)
                {
                    showDeviceNotReady();
                }else {
                    if (recentAdapter != null)
                        recentAdapter.clearSelection();

                    Intent browseIntent = new Intent(getApplicationContext(), FilesActivity.class);
                    StorageHelper.VolumeInfo vi = StorageHelper.findVolume(storageList, "STORAGE_MAIN");
                    // A missing main volume shows the not-ready dialog with the app's root path
                    // and starts a fresh home load instead of browsing.
                    if(vi == null){
                        showErrorDialog(R.string.main_primary_storage_is_not_ready, StorageHelper.getRootPath(getApplicationContext()));
                        loadOptions();
                    }else {
                        browseIntent.putExtra("CURRENT_PATH", vi.path);
                        browseIntent.putExtra("ROOT_PATH", vi.path);
                        browseIntent.putExtra("ROOT_NODES", new org.json.JSONArray().put(vi.path).toString());

                        browseIntent.putExtra("STORAGE_TYPE", "Storage");
                        startActivityForResult(browseIntent, 0);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                    }
                }
            }
        });

        // The SD card tile is shown only when the volume list cached in storageInfo.txt under the
        // app data directory contains an SDCARD entry; an empty list or a read error leaves the
        // tile with its layout visibility.
        LinearLayout llHomeSDCARD = findViewById(R.id.llHomeTopListSDCARD);
        StorageHelper sh = new StorageHelper();
        boolean sdCardExists = false;
        final String vfile = AppUtils.getAppDataDir(getApplicationContext()) + "/storageInfo.txt";
        try {
            ArrayList<StorageHelper.VolumeInfo> vl = sh.loadVolumes(vfile);
            if(vl.size() == 0 || StorageHelper.findVolume(vl, "SDCARD") == null){
                // no volume found or not sdcard
            }else{
                // sdcard found
                sdCardExists = true;
            }
        }catch (Exception e){

        }
        if(sdCardExists)
            llHomeSDCARD.setVisibility(View.VISIBLE);
        llHomeSDCARD.setTag(SuperExploperActivity.instance);
        llHomeSDCARD.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if(storageList == null)
                {
                    showDeviceNotReady();
                }else {
                    // openStorageRoot does nothing for a null volume, so a tap while storageList
                    // lacks an SDCARD entry is ignored without a message.
                    StorageHelper.VolumeInfo vi = StorageHelper.findVolume(storageList, "SDCARD");
                    openStorageRoot(SuperExploperActivity.this, vi);
                }
            }
        });

        LinearLayout llHomeUSB = findViewById(R.id.llHomeTopListUSB);
        llHomeUSB.setTag(SuperExploperActivity.instance);
        llHomeUSB.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if(storageList == null)
                {
                    showDeviceNotReady();
                }else {
                    // Same flow as the SD card tile but for the USB volume, which openStorageRoot
                    // opens with type USBO.
                    StorageHelper.VolumeInfo vi = StorageHelper.findVolume(storageList, "USB");
                    openStorageRoot(SuperExploperActivity.this, vi);
                }
            }
        });

        LinearLayout llHomeCD_DVD = findViewById(R.id.llHomeTopListCD);
        llHomeCD_DVD.setTag(SuperExploperActivity.instance);
        llHomeCD_DVD.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if(storageList == null)
                {
                    showDeviceNotReady();
                }else {
                    // The External volume falls into openStorageRoot's default branch and opens
                    // with type ODDO.
                    StorageHelper.VolumeInfo vi = StorageHelper.findVolume(storageList, "External");
                    openStorageRoot(SuperExploperActivity.this, vi);
                }
            }
        });


        LinearLayout llHomeApps = findViewById(R.id.llHomeTopListApps);
        llHomeApps.setTag(SuperExploperActivity.instance);
        llHomeApps.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if (recentAdapter != null)
                    recentAdapter.clearSelection();
                // Opens the installed apps screen; it needs no storage list, so it has no
                // not-ready check.
                Intent appsIntent = new Intent(getApplicationContext(), FileXApps.class);
                startActivityForResult(appsIntent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            }
        });

        LinearLayout llHomeMEM = findViewById(R.id.llHomeTopListMEMORY);
        llHomeMEM.setTag(SuperExploperActivity.instance);
        llHomeMEM.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if (recentAdapter != null)
                    recentAdapter.clearSelection();
                Intent intent = new Intent(getApplicationContext(), FileXDevice.class);
                // DEVICE_INFO tells the device screen what to show; no volume data is passed.
                intent.putExtra("STORAGE_TYPE", "DEVICE_INFO");
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            }
        });

        ImageView img = findViewById(R.id.imgHomeDrawerLeft);
        img.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        DebugOptionsDialog.hasFilexDebugFile();
        // The type chosen in the debug dialog opens at start; openCategory passes over the types it does not know
        if(savedInstanceState == null && !awaitingPermission)
            openCategory(app.util.Prefs.getString(getApplicationContext(), "files_debug_show_at_start_storage", ""), storageList);

        ImageView imgMainSearch = findViewById(R.id.imgMainSearch);
        imgMainSearch.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if (recentAdapter != null)
                    recentAdapter.clearSelection();
                if(storageList == null)
                {
                    showDeviceNotReady();
                }else {
                    if (recentAdapter != null)
                        recentAdapter.clearSelection();

                    // Same start path as the main storage tile, but opens the search screen rooted
                    // at the main volume.
                    Intent browseIntent = new Intent(getApplicationContext(), FilesActivitySearch.class);
                    StorageHelper.VolumeInfo vi = StorageHelper.findVolume(storageList, "STORAGE_MAIN");
                    if(vi == null){
                        showErrorDialog(R.string.main_primary_storage_is_not_ready, StorageHelper.getRootPath(getApplicationContext()));
                        loadOptions();
                    }else {
                        browseIntent.putExtra("CURRENT_PATH", vi.path);
                        browseIntent.putExtra("ROOT_PATH", vi.path);
                        browseIntent.putExtra("ROOT_NODES", new org.json.JSONArray().put(vi.path).toString());

                        browseIntent.putExtra("STORAGE_TYPE", "Storage");
                        startActivityForResult(browseIntent, 0);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                    }
                }
            }
        });

        ImageView imgMainCleanup = findViewById(R.id.imgMainCleanup);
        imgMainCleanup.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if (recentAdapter != null)
                    recentAdapter.clearSelection();
                // The logger is handed to the dialog as its cleanup callback; the tag includes the
                // current time so each opened dialog gets its own tag.
                FilesCleanupDialog dlg = new FilesCleanupDialog();
                dlg.cleanupCallback = logger;
                dlg.show(getSupportFragmentManager(), "dlg_cleanup_" + (int)System.currentTimeMillis());
            }
        });

        ImageView imgCancelBottomBar = (ImageView)findViewById(R.id.cardMainScreenBottomBar).findViewById(R.id.imgRecentLongClickCancel);
        // Flips the cancel icon of the bottom bar for right-to-left layouts.
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), imgCancelBottomBar);
        try {
            ArrayList<FileItem> input = new ArrayList<FileItem>();
            FileItem[] items = input.toArray(new FileItem[input.size()]);
            // Starts the cleanup task on the thread pool with an empty item array; any failure to
            // start it is ignored and the screen still loads.
            optionsTask = new CleanupTask();
            Context context = getApplicationContext();
            Log.v(optionsTask.tag, "setOptions");
            optionsTask.context = context;
            optionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);
        }catch (Exception e){

        }
        // Each bottom sheet and dialog result is routed by request key to its listener; tying them
        // to this activity's lifecycle means results are delivered only while it is started and
        // the listeners are dropped when it is destroyed.
        getSupportFragmentManager().setFragmentResultListener(MoreOptionsSheet.buildRequestKey(), this, new SuperExploperOptionListener(this));
        getSupportFragmentManager().setFragmentResultListener(CopyTargetsSheet.buildRequestKey(), this, new OperationLaunchListener(this));
        getSupportFragmentManager().setFragmentResultListener(DeleteFilesSheet.buildRequestKey(), this, new OperationResultListener(this));
        getSupportFragmentManager().setFragmentResultListener(CopyFilesDialog.buildRequestKey(), this, new FragmentResultHandler(this));
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the drawer indicator with the current drawer state
        drawerToggle.syncState();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Ends the billing connection and clears the reference so no later query uses a closed
        // client.
        if(billingClient != null){
            billingClient.endConnection();
            billingClient = null;
        }
        logger.close();
    }

    @Override public final void onPause() {
        super.onPause();
        // Paired with the logger.open in onResume, so the log stays closed while the activity is
        // in the background.
        logger.close();
    }

    @Override
    public final void onResume() {

        super.onResume();

        logger.open(getApplicationContext());
        if(!firstResume)
        {
            // Refreshes the pro state each time the user returns to this screen, after the first
            // resume.
            queryPurchases(false);
        }
        firstResume = false;
        if(addDropboxPending){
            addDropboxPending = false;
            ArrayList<FileItem> input = new ArrayList<FileItem>();

            // Auth.getDbxCredential gives the credential left by the Dropbox sign-in flow, or null
            // if the user did not finish it, in which case no login task starts.
            DbxCredential accessToken = Auth.getDbxCredential();
            if(accessToken != null) {
                String accountId = Auth.getDbxCredential() == null ? null : AuthActivity.result.getStringExtra("UID");

                FileItem[] items = input.toArray(new FileItem[input.size()]);
                dropboxTask = new DropboxLoginTask();
                dropboxTask.listener = this;
                dropboxTask.context = getApplicationContext();
                dropboxTask.credential = accessToken;
                dropboxTask.accountId = accountId;
                // The login task reports back to this activity through DropboxLoginTask.Listener.
                dropboxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);
            }
        }

        // A set flag is consumed here: this one resume skips loading and clears it, so the intro
        // is not reopened in a loop; later resumes either load or reopen the intro depending on
        // access.
        if(awaitingPermission){
            awaitingPermission = false;
        }else if(Environment.isExternalStorageManager())
        {
            loadOptions();
            // After editing in the note pad, notePadFile is replaced by what getParent returns and
            // its updated time is compared with the earlier one; only a changed time opens the
            // copy dialog that writes the file back into notePadParent, and any failure is
            // swallowed.
            if(notePadPending){
                notePadPending = false;
                try {
                    long timeBefore = notePadFile.getUpdatedTime();
                    notePadFile = notePadFile.getParent();
                    if(notePadFile.getUpdatedTime() != timeBefore) {
                        // do file updates here
                        ArrayList<FileItem> files = new ArrayList<>();
                        files.add(notePadFile);
                        FileActionUtils.showCopyDialog(notePadParent, files, true, true,
                                "Updating remote file", getSupportFragmentManager(), null, getApplicationContext(),
                                "", "", notePadParent.getRootType(), notePadParent.getInfo().getLabel(), notePadParent.getInfo());
                    }
                }catch(Exception e){

                }
            }
        }else
        {
            openPermissionIntro();
        }
    }

    @Override
    public final void onBackPressed() {
        // The background tasks are cancelled and the pending session closed before finishing;
        // super.onBackPressed is not called, so finish alone ends the activity.
        if(optionsTask != null && !optionsTask.isCancelled())
            optionsTask.cancel(true);
        optionsTask = null;
        if(dropboxTask != null && !dropboxTask.isCancelled()){
            dropboxTask.cancel(true);
            dropboxTask = null;
        }
        if(pendingSession != null) {
            pendingSession.close2();
            pendingSession = null;
        }
        finish();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached only for configuration changes this activity declares as handled; each of the
        // six storage circles becomes a square one fifth of the screen width, for example 216 by
        // 216 px on a 1080 px wide screen.
        int screenWidth = AppUtils.getScreenWidth(this);
        int[] sizes = new int[]{R.id.circleViewApps, R.id.circleViewStorage, R.id.circleViewSDCARD, R.id.circleViewUSB, R.id.circleViewCD, R.id.circleViewMemory};
        ArrayList<Integer> l = new ArrayList<Integer>();
        for(int asize : sizes){
            l.add(asize);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5);

        for(int id : l)
        {
            View v = findViewById(id);
            // Reads the application's current orientation, so in landscape every circle is hidden
            // before its size is set.
            hideInLandscape(v);
            v.setLayoutParams(params);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 300 carries a theme choice; a non-empty SETTING_CHANGE_THEME restarts this
        // activity so onCreate applies the new theme.
        if(requestCode == 300){
            if(intent == null)
                return;
            String value = intent.getStringExtra("SETTING_CHANGE_THEME");
            if (!value.equals("")) {
                finish();
                startActivity(new Intent(this, getClass()));
            }
        }else if(requestCode == 100){
            if (intent != null) {
                // The returned intent becomes a sign-in Task; both the success and failure
                // listeners run on the main thread, the failure overload using that thread by
                // default.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                SignInSuccessListener successListener = new SignInSuccessListener(this);
                Task<GoogleSignInAccount> taskImpl = task;
                taskImpl.addOnSuccessListener(TaskExecutors.MAIN_THREAD, successListener);
                taskImpl.addOnFailureListener(new SignInFailureListener(this));
            }
        }else if(requestCode == 200){
            if(Environment.isExternalStorageManager())
            {
                awaitingPermission = false;
            }else
            {
                awaitingPermission = true;
                onBackPressed();
            }
        }
    }

    /**
     * The title is always the primary-storage-not-ready title whatever messageId is; the message
     * is padded with blank lines and followed by the report hint, and the OK button is labelled as
     * a report.
     */
    public final void showErrorDialog(int messageId, String error){
        Context context = getApplicationContext();

        InfoOkDialog dlg = new InfoOkDialog();

        Bundle args = new Bundle();
        args.putString("strKeyInfoTitle", context.getString(R.string.main_primary_storage_is_not_ready_title));
        String message = context.getString(messageId);
        args.putString("strKeyInfoMsg", "\n" + message + "\n\n" + context.getString(R.string.send_report_log));
        args.putBoolean("srcKeyIScancelVisible", true);
        args.putString("srcKeyCanelLabel", context.getString(R.string.cancel));
        args.putString("srcKeyOkLabel", context.getString(R.string.reportthis));
        dlg.setArguments(args);

        // Registered before the dialog is shown; a new registration replaces the previous listener
        // for the same key, so the latest message and error are the ones passed to the feedback
        // listener.
        getSupportFragmentManager().setFragmentResultListener(InfoOkDialog.buildRequestKey(), this,
                new FeedbackResultListener(message, this, error));
        dlg.show(getSupportFragmentManager(), "dlg_info_me_" + (int)System.currentTimeMillis());
    }

    /**
     * Dispatches an action id; an id matching none of these branches does nothing.
     */
    public final void onActionSelected(String id) {
        if(id.equals("ACTION_QUERY_PURCHASES")){
            queryPurchases(true);
        }else if(id.equals("ACTION_BUY_PROD")){
            AppUtils.openPremiumActivity(this);
        }else if(id.equals("ACTION_SHOW_LOG"))
        {
            // The log path is the app data directory plus the app name and _log.txt; for an app
            // name of Name it ends in /Name_log.txt, and it is opened in the note pad.
            String file = AppUtils.getAppDataDir(this) + "/" + getApplicationContext().getResources().getString(R.string.app_name) + "_log.txt";
            try {
                AppUtils.openNotePad(FileItemFactory.fromPath(file, "SDCARD"),this);
            }catch (Exception e){
                ErrorReporter.report(e, getApplicationContext(), 1);
            }
        }else if(id.equals("ACTION_SHOW_FILEX_PERM_INTRO")) {
            openPermissionIntro();
        }else if(id.equals("ACTION_SHOW_SQLITE")) {
            StorageFragment.openDatabaseDisplay(this, "/storage/emulated/0/db1");
        }
    }

    public final void onMoreOptionSelected(String option) {
        // Acts only while the recent list has at least one selected item; with an empty selection
        // every option is ignored.
        if (recentAdapter != null && recentAdapter.getSelectedItems().size() != 0) {
            ArrayList<FileItem> selectedItems = recentAdapter.getSelectedItems();
            if (option.equals("MORE_OPTION_FILE_INFO")) {
                FileActionUtils.showDetailsDialog(selectedItems, this, getSupportFragmentManager(), getApplicationContext(), "", "");
            } else if (option.equals("MORE_OPTION_MOVE_TO_VAULT")) {
                // The selection is cleared before the move so the list no longer shows the items
                // being moved to the vault.
                recentAdapter.clearSelection();
                FileItemFactory.moveToVault(this, "MEDIASTORE", selectedItems);
            } else if (option.equals("MORE_OPTION_MOVE")) {
                CopyTargetsSheet sheetFrag = new CopyTargetsSheet();
                sheetFrag.setArguments(sheetFrag.createArguments("Move", recentAdapter.getSelectedItems()));
                sheetFrag.show(getSupportFragmentManager(), CopyTargetsSheet.buildRequestKey());
            } else if (option.equals("MORE_OPTION_OPEN_WITH")) {
                // Open-with always uses the first selected item even when several are selected; a
                // local item also gets a root item built from its path, and a failure there leaves
                // it null.
                FileItem item = selectedItems.get(0);
                FileItem rootItem = null;
                if (item.isLocal()) {
                    try {
                        rootItem = FileItemFactory.fromPath(item.getFilePath(), "root_name");
                    } catch (Exception e) {
                    }
                }
                openItem(selectedItems.get(0), rootItem, true);
            }
        }
    }

    public final void showDeviceNotReady(){
        // Uses the app's root path as the error detail and then starts a fresh home load.
        showErrorDialog(R.string.main_item_device_not_ready, StorageHelper.getRootPath(getApplicationContext()));
        loadOptions();
    }

    @Override
    public final void onItemsLoaded(ItemLoader task, ArrayList<FileItem> items, Exception openError) {
        // On a load error the failure is logged and the current listing is left unchanged.
        if(openError != null) {
            logger.log("SEA", "recent files error: " + openError.getLocalizedMessage());
            return;
        }
        logger.log("SEA", "recent files found: " + items.size());
        recentMode = "Recent Files";
        // A reload is skipped when the new items match the current adapter and the stored mode is
        // also Recent Files and the adapter holds the scanned volumes. This avoids rebuilding the list
        // and losing the scroll position.
        String str = app.util.Prefs.getRecentMode(getApplicationContext());
        if (isSameListing(items) && recentMode.equals(str) && StorageHelper.findVolume(recentAdapter.storageRoots, "STORAGE_MAIN") != null)
            return;
        // Rebuilds with scroll set to false, so a saved selection and scroll position are
        // reapplied to the new list.
        populateList(items, storageList, false);
    }

    @Override
    public final void onRefresh() {
        View bottomBar = findViewById(R.id.cardMainScreenBottomBar);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public final void onFilesReady(ArrayList<FileItem> selectedFolderFiles, FileItem parent, ArrayList<FileItem> selectedFiles, boolean openWith, boolean singleFile) {
        // Only the first selected file is used on the single-file path, and the note-pad state is
        // recorded so the next onResume can sync edits back.
        FileItem item = selectedFiles.get(0);
        if(singleFile){
            if(FileUtil.isFileTypeForMyNotePad(item.getName2())){
                notePadPending = true;
                notePadFile = selectedFiles.get(0);
                try {
                    // A failure to find the parent is only reported by a toast; the pending flag
                    // stays set, with notePadParent left as it was.
                    notePadParent = FileItemFactory.getParent(selectedFolderFiles.get(0));

                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Error finding parent " + " folder." + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            // Note-pad types open in the NotePad viewer unless open-with was requested; every
            // other single file goes through openItem.
            if(!openWith && FileUtil.isFileTypeForMyNotePad(item.getName2())){
                FileIntents.startViewerActivity(this, parent, item, "", NotePad.class);
            }else {
                openItem(item, selectedFolderFiles.get(0), openWith);
            }
        }else {
            try{
                // Several files are handed to FileIntents together; any failure is ignored.
                FileIntents fIntent = new FileIntents();
                fIntent.loadFiles(selectedFiles, getApplicationContext());
            }catch (Exception e){
            }
        }
    }

    @Override
    public final void onItemSelected(FileItem item) {
        if (clickGuard.isBlocked()) return;
        // Remote items are first checked by SmbCheckTask, which reports back through the
        // CheckListener callbacks; local items open directly.
        if(!item.isLocal()){
            SmbCheckTask smbTask = new SmbCheckTask();
            smbTask.activity = this;
            smbTask.file = item;
            smbTask.listener = this;
            smbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) null);
        }else {
            try {
                FileItem parentItem = item.getParent();
                // A null parent is treated as the item no longer existing; in favorites mode the
                // toast also asks the user to remove it from favorites.
                if (parentItem == null) {
                    Throwable error = new ItemNotFoundException(item.getName2() + " does not exist.");
                    if (recentMode.equals("Recent Fav")) {
                        Toast.makeText(getApplicationContext(), "Error opening the item: " + error.getLocalizedMessage() + " Please remove from favorite.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    openFile(item, null);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null accountId means the first saved Dropbox account; with none saved a toast is shown and
     * nothing opens, and a load error is reported and also stops here.
     */
    public final void openDropbox(String accountId){
        if(recentAdapter != null)
            recentAdapter.clearSelection();
        if(accountId == null) {
            try {

                ArrayList<CloudAccount> accounts = androidx.activity.CloudStore.loadAccounts(getApplicationContext(), "DROPBOX");
                if (accounts.size() > 0) {
                    accountId = accounts.get(0).cloudId;
                } else {
                    Toast.makeText(getApplicationContext(), "Not dropbox configuration found", Toast.LENGTH_SHORT).show();
                    return;
                }
            }catch (Exception e)
            {
                ErrorReporter.report(e, getApplicationContext(), 0);
                return;
            }
        }
        Intent browseIntent = new Intent(getApplicationContext(), FilesActivity.class);
        browseIntent.putExtra("CURRENT_PATH", "/");
        browseIntent.putExtra("ROOT_PATH", "/");
        browseIntent.putExtra("STORAGE_TYPE", "DROPBOX");
        browseIntent.putExtra("CLOUD_ID", accountId);
        startActivityForResult(browseIntent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    @Override
    public final void onRangeChanged(int position, int count) {
        // The position is ignored; the text is the cancel string followed by the count, so a
        // cancel string of Cancel and a count of 3 gives Cancel 3.
        TextView txt = ((TextView)(findViewById(R.id.cardMainScreenBottomBar).findViewById(R.id.txtRecentLongClickCancel)));
        String str = getResources().getString(R.string.cancel) + " " + count;
        txt.setText(str);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SUPER_SAVE_KEY_ADD_DROPBOX", addDropboxPending);

        if(recentAdapter != null)
        {
            outState.putString("CUR_DISPLAY_RECENT_FAV", recentMode);
            if(recentMode.equals("Recent Files")) {
                HashMap<String, FileItem> selectedItems = recentAdapter.selectedItems;
                if (selectedItems != null) {
                    ArrayList<String> selectedPaths = new ArrayList<>();
                    // The map keys are the item ids that populateList later matches against getId2
                    // to restore the selection.
                    for (Map.Entry entry : selectedItems.entrySet()) {
                        selectedPaths.add(entry.getKey().toString());
                    }
                    outState.putStringArrayList("CUR_SELECTED_ITEMS", selectedPaths);
                    outState.putInt("CUR_DISPLAY_MODE", recentAdapter.selectionMode);
                    outState.putString("CUR_DISPLAY_RECENT_FAV", recentMode);
                    // populateList always installs a GridLayoutManager, so this cast matches the
                    // layout manager it set up.
                    int currentPos = ((GridLayoutManager) homeRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                    outState.putInt("CUR_SCROLL_POSITION", currentPos);
                    Log.i("SEA", "onSaveInstance current scroll position=" + currentPos);
                }
            }
        }
    }

    @Override
    public final void onClearSelection() {
        View bottomBar = findViewById(R.id.cardMainScreenBottomBar);
        bottomBar.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top);
        bottomBar.setAnimation(anim);
        LinearLayout cancelButton = bottomBar.findViewById(R.id.llRecentLongClickCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                // Clears the selection and hides the bar directly rather than through onRefresh.
                recentAdapter.clearSelection();
                findViewById(R.id.cardMainScreenBottomBar).setVisibility(View.GONE);
            }
        });
        LinearLayout shareButton = bottomBar.findViewById(R.id.llRecentLongClickShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                Iterator<Map.Entry<String, FileItem>> it = recentAdapter.selectedItems.entrySet().iterator();
                ArrayList<FileItem> items = new ArrayList<FileItem>();
                while (it.hasNext()) {
                    Map.Entry<String, FileItem> pair = it.next();
                    items.add(pair.getValue());
                }
                try{
                    ArrayList<Uri> streamImages = new ArrayList<Uri>();
                    for(FileItem item : items){
                        int media_id = item.json.getInt("media_id");
                        Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), media_id);
                        streamImages.add(uri);
                    }
                    FileIntents.shareFiles(streamImages, items, getApplicationContext());
                }catch(Exception e){

                }
                runOnUiThread(new HideBottomBarRunnable(SuperExploperActivity.this));
            }
        });
        LinearLayout deleteButton = bottomBar.findViewById(R.id.llRecentLongClickDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                // The selection is copied into a new list before the delete dialog gets it, with
                // Storage as the root type.
                ArrayList<FileItem> selectedItems = recentAdapter.getSelectedItems();
                ArrayList<FileItem> selectedValues = new ArrayList<FileItem>();
                int size = selectedItems.size();
                for(int i = 0; i < size; i++){
                    selectedValues.add(selectedItems.get(i));
                }
                FileActionUtils.showDeleteDialog(selectedValues, getSupportFragmentManager(), getApplicationContext(), "Storage", "", null);
            }
        });
        LinearLayout moreButton = (LinearLayout) bottomBar.findViewById(R.id.llRecentLongClickMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) return;
                if (recentAdapter != null) {
                    // These four option ids are exactly the ones onMoreOptionSelected handles; the
                    // sheet also gets the number of selected items.
                    ArrayList<String> options = new ArrayList<String>();
                    options.add("MORE_OPTION_FILE_INFO");
                    options.add("MORE_OPTION_MOVE_TO_VAULT");
                    options.add("MORE_OPTION_OPEN_WITH");
                    options.add("MORE_OPTION_MOVE");
                    MoreOptionsSheet sheetFrag = new MoreOptionsSheet();
                    android.os.Bundle args = sheetFrag.buildArguments(options, recentAdapter.getSelectedItems().size());
                    sheetFrag.setArguments(args);
                    sheetFrag.show(getSupportFragmentManager(), "bottom_sheet_" + (int) System.currentTimeMillis());
                }
            }
        });
    }

    @Override
    public final void onItemMenuClick(FileItem item, View v) {

    }

    /**
     * Static so it can be called with any instance; a null volume does nothing, SDCARD maps to
     * SDCardO, USB to USBO and every other type to ODDO, and unlike the main storage tile no
     * ROOT_NODES is passed.
     */
    public static void openStorageRoot(SuperExploperActivity activity, StorageHelper.VolumeInfo vi){
        if(vi != null){
            Intent browseIntent = new Intent(activity.getApplicationContext(), FilesActivity.class);
            browseIntent.putExtra("CURRENT_PATH", vi.path);
            browseIntent.putExtra("ROOT_PATH", vi.path);
            String type;
            if(vi.type.equals("SDCARD"))
                type = "SDCardO";
            else if(vi.type.equals("USB"))
                type = "USBO";
            else
                type = "ODDO";

            browseIntent.putExtra("STORAGE_TYPE", type);
            activity.startActivityForResult(browseIntent, 0);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        }
    }

    /**
     * Only the storage type is passed, so FilesActivity receives no path extras for these
     * categories.
     */
    public final void openStorageType(String storageType){
        if(recentAdapter != null)
            recentAdapter.clearSelection();
        Intent browseIntent = new Intent(getApplicationContext(), FilesActivity.class);
        browseIntent.putExtra("STORAGE_TYPE", storageType);
        startActivityForResult(browseIntent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * A null key means the first saved SMB connection; a load error is reported and leaves the
     * list empty, which then ends in the no-configuration toast.
     */
    public final void openSmb(String connectionKey){
        if(connectionKey == null)
        {
            ArrayList<SmbCredentials> connections = new ArrayList<SmbCredentials>();
            try {
                connections = app.util.SmbHostStore.load(getApplicationContext());
            }catch (Exception e)
            {
                ErrorReporter.report(e, getApplicationContext(), 0);
            }
            if(connections.size() > 0) {
                connectionKey = connections.get(0).connectionKey();
            }
            else{
                Toast.makeText(getApplicationContext(), "Not SMB configuration found", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent browseIntent = new Intent(getApplicationContext(), FilesActivity.class);
        browseIntent.putExtra("CURRENT_PATH", "/");
        browseIntent.putExtra("ROOT_PATH", "/");
        browseIntent.putExtra("STORAGE_TYPE", "SMB");
        browseIntent.putExtra("CLOUD_ID", connectionKey);
        startActivityForResult(browseIntent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Same account choice as openDropbox, but Drive browsing starts from a ROOT_NODES array
     * holding just root.
     */
    public final void openGoogleDrive(String accountId){
        if(recentAdapter != null)
            recentAdapter.clearSelection();
        if(accountId == null)
        {

            try {
                ArrayList<CloudAccount> accounts = androidx.activity.CloudStore.loadAccounts(getApplicationContext(), "GDRIVE");
                if (accounts.size() > 0) {
                    accountId = accounts.get(0).cloudId;
                } else {
                    Toast.makeText(getApplicationContext(), "No google configuration found", Toast.LENGTH_SHORT).show();
                    return;
                }
            }catch (Exception e)
            {
                ErrorReporter.report(e, getApplicationContext(), 0);
                return;
            }
        }
        Intent browseIntent = new Intent(getApplicationContext(), FilesActivity.class);
        browseIntent.putExtra("CURRENT_PATH", "/");
        browseIntent.putExtra("ROOT_PATH", "/");
        ArrayList<String> rootNode = new ArrayList<String>();
        rootNode.add("root");
        browseIntent.putExtra("ROOT_NODES", new JSONArray(rootNode).toString());
        browseIntent.putExtra("CLOUD_ID", accountId);
        browseIntent.putExtra("STORAGE_TYPE", "GDRIVE");
        startActivityForResult(browseIntent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Dispatches by exact category text; any other value, including the empty default preference
     * used at start, does nothing.
     */
    public final void openCategory(String category, ArrayList<StorageHelper.VolumeInfo> volumes){
        if(category.equals("DOWNLOADS")){
            if(recentAdapter != null)
                recentAdapter.clearSelection();

            Intent browseIntent = new Intent(getApplicationContext(), FilesActivity.class);
            browseIntent.putExtra("STORAGE_TYPE", "DOWNLOADS");
            FileItem downloadFolder = null;
            try {
                downloadFolder =  FileItemFactory.downloadsFolder(getApplicationContext());
            } catch (Exception e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            // Browsing starts in the downloads folder with its own root path; a failure to resolve
            // it shows the error and opens nothing.
            browseIntent.putExtra("CURRENT_PATH", downloadFolder.getFilePath());
            browseIntent.putExtra("ROOT_PATH", downloadFolder.getRootPath());
            startActivityForResult(browseIntent, 0);
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);

        }else if(category.equals("PHOTOS")) {

            if(recentAdapter != null)
                recentAdapter.clearSelection();

            Intent intent = new Intent(this, PhotoActivity.class);
            // Photos and movies open the same media screen, told apart by MEDIA_DISPLAY_TYPE 1 or
            // 2.
            intent.putExtra("MEDIA_DISPLAY_TYPE", 1);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        }else if(category.equals("MOVIES")) {

            if(recentAdapter != null)
                recentAdapter.clearSelection();

            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra("MEDIA_DISPLAY_TYPE", 2);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        }else if(category.equals("MUSIC")) {
            openStorageType("MUSIC");
        }else if(category.equals("DOCUMENTS")) {
            openStorageType("DOCUMENTS");
        }else if(category.equals("APPS")) {

            if(recentAdapter != null)
                recentAdapter.clearSelection();

            androidx.fragment.app.DialogFragment cd = new CloudNodesDialogFragment();

            // APPS opens the cloud-node dialog, with CloudLoginListener registered for its result
            // key before the dialog is shown.
            getSupportFragmentManager().setFragmentResultListener(AppUtils.buildRequestKey(CloudNodesDialogFragment.class.getSimpleName()), this,
                    new CloudLoginListener(this));
            cd.show(getSupportFragmentManager(),
                    "dlg_cloudnode_" + (int)System.currentTimeMillis());

        }else if(category.equals("VAULT")) {

            if(recentAdapter != null)
                recentAdapter.clearSelection();

            VaultConfig vault = null;
            try {
                // A failure to read the vault configuration returns without any message.
                vault = FileItemFactory.getVaultConfig(getApplicationContext());
            }catch (Exception e) {
                return;
            }
            Intent vaultIntent = vault.getActivityIntent(getApplicationContext());
            startActivityForResult(vaultIntent, 0);
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        }else if(category.equals("RECYCLE BIN")) {
            if(recentAdapter != null)
                recentAdapter.clearSelection();
            Intent browseIntent = new Intent(getApplicationContext(), FilesActivity.class);
            browseIntent.putExtra("STORAGE_TYPE", "RECYCLE BIN");
            String sPath;
            try{
                // The trash folder is used as both current and root path, so browsing cannot go
                // above it.
                sPath = AppUtils2.getTrashFolder(getApplicationContext()).getFilePath();
            }catch (Exception e){
                Toast.makeText(this, e.getLocalizedMessage() + ", Please retry again later", Toast.LENGTH_LONG).show();
                return;
            }
            browseIntent.putExtra("CURRENT_PATH", sPath);
            browseIntent.putExtra("ROOT_PATH", sPath);
            startActivityForResult(browseIntent, 0);
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        }else if(category.equals("Recent Files")) {
            // Both recent categories load in place on this screen instead of starting another
            // activity.
            loadRecentFiles(volumes);
        }else if(category.equals("Recent Fav")){
            loadRecentFav(volumes);
        }
    }

    /**
     * The MIME type comes from the item name, and FileIntents opens the item with no parent
     * folder, sorted by date descending; failures become a toast.
     */
    public final void openItem(FileItem item, FileItem parentFile, boolean openWith){
        try {

            String mime = FileUtil.getMimeType(item.getName2());
            FileIntents fileIntents = new FileIntents();
            fileIntents.loadSingleFile(this, mime, getSupportFragmentManager(), null, item, openWith, "SORT_BY_DATE_DSC");

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error opening the item: " + ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The task receives a one-element array holding null and reports the volume usage back to this
     * activity as its SpaceHost, drawing into the given circle and text.
     */
    public final void loadStorageInfo(StorageHelper.VolumeInfo info, CircleProgressView circleView, TextView infoText, boolean isAnimation){
        ArrayList<FileItem> input = new ArrayList<FileItem>();
        input.add(null);
        FileItem[] items = input.toArray(new FileItem[input.size()]);
        VolumeSpaceTask task = new VolumeSpaceTask();
        Log.v(task.logTag, "setOptions");
        task.host = this;
        task.volume = info;
        task.progressView = circleView;
        task.usageText = infoText;
        task.showAnimation = isAnimation;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, items);
    }

    public final void populateList(ArrayList<FileItem> items, ArrayList<StorageHelper.VolumeInfo> volumes, boolean scroll) {

        int spanCount = DisplayUtils.getColumnCount(this);
        Context context = getApplicationContext();
        // The current mode is stored in preferences before the destroyed check, so it is saved
        // even when the list is not rebuilt.
        String recentModeStorage = recentMode;
        try {
            app.util.Prefs.putString(context,
                    "files_recent_fav_cleanup", recentModeStorage);
        }catch(Exception e){
        }

        // A destroyed or finishing activity gets no new adapter, since its views are no longer
        // shown.
        if (this.isDestroyed() || this.isFinishing()) {
            return;
        }
        recentAdapter = new RecentAdapter(items, this, this,
                this, spanCount, recentMode, volumes);

        HashMap<String, FileItem> selectedMap = new HashMap<String, FileItem>();
        // Saved selections are restored only on non-scroll rebuilds; each item id that matches a
        // saved path is selected once, and the bar is shown with the count of saved paths.
        if (!scroll) {
            if (selectedPaths != null && selectedPaths.size() > 0) {
                for (FileItem item : items) {
                    for (String str : selectedPaths) {
                        if (str.equals(item.getId2())) {
                            selectedMap.put(str, item);
                            break;

                        }
                    }
                }
                if(selectedPaths != null && selectedPaths.size() > 0) {
                    onClearSelection();
                    onRangeChanged(0, selectedPaths.size());
                }
                // Emptied after use so a later rebuild does not select the same items again.
                selectedPaths.clear();
            } else {
                // With nothing saved, the bar is hidden so a fresh listing starts without a
                // selection.
                onRefresh();
            }
        }
        if (!scroll && selectedMap.size() > 0) {
            recentAdapter.selectedItems = selectedMap;
            recentAdapter.selectionMode = this.displayMode;
        }
        GridLayoutManager layoutMgn = new GridLayoutManager(getApplicationContext(), spanCount);
        layoutMgn.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    // View types 5 and 9 take one column and every other type fills a whole row;
                    // with 4 columns, four type-5 items share a row.
                    @Override public final int getSpanSize(int position) {
                        int viewType = recentAdapter.getItemViewType(position);
                        if(viewType == 5 || viewType == 9)
                            return 1;
                        return spanCount;
                    }
                });
        homeRecycler.setAdapter(recentAdapter);
        homeRecycler.setLayoutManager(layoutMgn);
        // The scroll waits for the first global layout so it applies to the laid-out grid; the
        // listener removes itself and resets scrollPosition, so later rebuilds start at the top.
        if(!scroll && scrollPosition > 0) {
            homeRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // Remove the listener to ensure this runs only once
                    homeRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    homeRecycler.scrollToPosition(scrollPosition);
                    Log.i("SEA", "current scroll position=" + scrollPosition);
                    scrollPosition = 0;// nullify after layouts are done.
                }
            });
        }
    }

    public final void loadOptions() {
        // In Recent Files mode an empty list is shown first when no adapter exists; passing scroll
        // as true keeps any saved selection for the real listing.
        if(app.util.Prefs.getRecentMode(getApplicationContext()).equals("Recent Files")) {
            if (recentAdapter == null) {
                populateList(new ArrayList<FileItem>(), new ArrayList<StorageHelper.VolumeInfo>(), true);
            }
        }
        ArrayList<FileItem> input = new ArrayList<FileItem>();

        // The home storage task runs on the thread pool with an empty item array and reports back
        // through this activity as its StorageHost.
        HomeStorageTask homeTask = new HomeStorageTask();
        Context context = getApplicationContext();
        Log.v(homeTask.logTag, "setOptions");
        homeTask.host = this;
        homeTask.context = context;
        homeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input.toArray(new FileItem[input.size()]));
    }

    public final void queryPurchases(boolean showMessage){
        // Nothing is queried until the billing connection is ready, so early calls are silently
        // dropped.
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }

        Log.i("SEA","bl query");
        QueryPurchasesParams.Builder queryBuilder = QueryPurchasesParams.newBuilder();
        // Only subscriptions are queried, so one-time products do not affect the pro state.
        queryBuilder.setProductType("subs");
        billingClient.queryPurchasesAsync(queryBuilder.build(), new PurchasesListener(){

            @Override
            public final void onPurchasesResponse(BillingResult billingResult, List purchases) {
                // A response code other than 0 (OK) leaves the stored pro state unchanged.
                if(billingResult.getResponseCode() != 0){
                    return;
                }

                if( purchases != null && !purchases.isEmpty()){
                    Log.i("SEA","bl qup: query purchased");
                    for(Purchase purchase : (List<Purchase>) purchases){
                        // State 1 is PURCHASED; an empty order id is logged as null.
                        if(purchase.getPurchaseState() == 1){
                            String orderId = purchase.getOrderId();
                            if (TextUtils.isEmpty(orderId)) {
                                orderId = null;
                            }
                            String summary = "bl qup: kinse " + orderId + ", autorenew=" + purchase.isAutoRenewing();
                            String err = summary + ",str=" + purchase.toString();
                            Log.i("SEA",summary);
                            // Messages appear only for the debug query action; runOnUiThread posts
                            // the toast to the main thread.
                            if(showMessage){
                                logger.log("SEA", summary);
                                runOnUiThread(new ToastMessageRunnable(SuperExploperActivity.this, err));
                            }
                        }

                    }
                }
                else {
                    String err = "bl qup: query " + (purchases == null ? "purchases == null" : "purchases empty");
                    Log.i("SEA", err);
                    if(showMessage){
                        logger.log("SEA", err);
                        runOnUiThread(new ToastRunnable(SuperExploperActivity.this, err));
                    }
                }

                // An empty or null purchase list clears the pro state; otherwise pro is marked
                // only when a purchased, auto-renewing subscription exists and pro was not already
                // set, while a purchased but non-renewing one leaves the stored state as it was.
                boolean hasPurchases = AppUtils.isProVersion(getApplicationContext());
                if(purchases == null || purchases.isEmpty()) {
                    AppUtils.clearProVersion(getApplicationContext());
                }else
                    for(Purchase purchase : (List<Purchase>) purchases){
                        if(purchase.getPurchaseState() == 1){
                            if(purchase.isAutoRenewing()) {
                                if(!hasPurchases){
                                    AppUtils.markProVersion(getApplicationContext());
                                }
                            }
                        }
                    }
                refreshPurchaseState();
            }
        });
    }

    public final void refreshPurchaseState(){
        // The Handler is created inside runOnUiThread, so it posts to the main thread; after 1000
        // ms the drawer items are rebuilt only if the stored pro state differs from the adapter's
        // premium flag.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Code to be executed after a 1-second delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        boolean hasPurchases = AppUtils.isProVersion(getApplicationContext());
                        if(hasPurchases != drawerAdapter.premium) {
                            drawerAdapter.premium = hasPurchases;
                            drawerAdapter.buildItems();
                            drawerAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1000L);
            }
        });
    }

    public final void loadRecentFav(ArrayList<StorageHelper.VolumeInfo> volumes){
        // Favorites are reversed so the newest come first; the rebuild is skipped when the stored
        // mode is already Recent Fav and the items match the shown list, and any failure is
        // swallowed.
        try {
            FavoritesManager favManager = new FavoritesManager();
            favManager.initStore(getApplicationContext());
            ArrayList<FileItem> items = favManager.loadFavorites(getApplicationContext());
            Collections.reverse(items);
            String str = app.util.Prefs.getRecentMode(getApplicationContext());
            recentMode = "Recent Fav";
            if ("Recent Fav".equals(str) && isSameListing(items))
                return;
            ArrayList<FileItem> idata = ItemLoader.groupByDate(items, -1);
            populateList(idata, volumes, false);
        }catch (Exception e){

        }
    }
    public final void loadRecentFiles(ArrayList<StorageHelper.VolumeInfo> volumes){
        try {
            // Deep search over files only, with documents, photos, videos and audio each limited
            // by size and the MediaStore loader filtering by MIME type.
            SearchFilter filter = new SearchFilter();
            filter.options.put("DEEP", true);
            filter.options.put("FOLDERS", false);
            filter.options.put("FILES", true);
            filter.options.put("DOCUMENTS", true);
            filter.limitDocsBySize = true;
            filter.options.put("PHOTOS", true);
            filter.limitImagesBySize = true;
            filter.options.put("VIDEOS", true);
            filter.limitVideosBySize = true;
            filter.options.put("AUDIOS", true);
            filter.limitAudiosBySize = true;

            MediaStoreLoader sl = new MediaStoreLoader();
            sl.filterByMime = true;
            sl.volumes = volumes;
            int pagesSize = DisplayUtils.getColumnCount(this);
            ItemLoader itemLoader = new ItemLoader(getApplicationContext(), "SORT_BY_DATE_DSC", 350, true,
                    0, sl, filter);
            // Each group shows two items plus two rows of columns, so 4 columns gives 2 + 4 × 2 =
            // 10 items per group.
            itemLoader.perGroupLimit = 2 + pagesSize * 2;
            ArrayList<FileItem> input = new ArrayList<FileItem>();
            ItemListTask task = new ItemListTask();
            // The task delivers its result to onItemsLoaded, which decides whether the list must
            // be rebuilt.
            task.listener = this;
            task.dataSource = itemLoader;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, input.toArray(new FileItem[input.size()]));
        }catch(Exception e){
            logger.log("SEA", e.getLocalizedMessage());
        }
    }

    /**
     * The first two adapter entries are not compared; the rest must match the new items in order
     * by isSameItem, so an adapter of 5 entries compares its entries 2 to 4 with items 0 to 2, and
     * an empty new list matches only when the adapter holds exactly two entries.
     */
    public final boolean isSameListing(ArrayList<FileItem> modified){
        if(recentAdapter == null)
            return false;

        ArrayList<FileItem> existing = new ArrayList<>(recentAdapter.items.subList(2, recentAdapter.items.size()));
        if(modified.size() == 0)
            return existing.size() == 0;
        if(existing.size() != modified.size())
            return false;
        for(int i = 0; i < existing.size(); i++){
            FileItem ue = existing.get(i);
            FileItem um = modified.get(i);

            if(!ue.isSameItem(um))
                return false;
        }
        return true;
    }

    public final void openFile(FileItem item, ArrayList<String> rootNodes) {
        try {
            // Local SQLite files open in the database viewer; other local files use a MediaStore
            // URI when the item has a media_id and fall back to loadSingleFile otherwise.
            if (item.isFile()) {
                if (item.isLocal()) {

                    try{
                        if(FileUtil.isFileTypeSqlite(item.getFilePath()))
                        {
                            StorageFragment.openDatabaseDisplay(this, item.getFilePath());
                        }else {
                            // local file
                            FileItem parentFile = FileItemFactory.getParent(item);
                            String mime = FileUtil.getMimeType(item.getName2());

                            FileIntents fileIntents = new FileIntents();
                            Uri uri = null;
                            try {
                                int mediaId = item.json.getInt("media_id");
                                uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), mediaId);
                            } catch (Exception e) {

                            }
                            if (uri != null)
                                FileIntents.openFile(this, mime, getSupportFragmentManager(), parentFile, item, false, "SORT_BY_DATE_DSC", uri);
                            else {
                                fileIntents.loadSingleFile(this, mime, getSupportFragmentManager(), parentFile, item, false, "SORT_BY_DATE_DSC");
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // cloud file
                    FileItem parentFile = FileItemFactory.getParent(item);
                    // Remote audio, video, images and note-pad types open through
                    // FileIntents.openItem, except note-pad files of type DROPBOX_FILE or
                    // GOOGLEDRIVE_FILE, which go to the download path below.
                    if (FileUtil.isFileTypeAudio(item.getName2())
                            || FileUtil.isFileTypeVideo(item.getName2())) {
                        FileIntents.openItem(this, parentFile, item, "SORT_BY_DATE_DSC");
                    } else if (FileUtil.isFileTypeForMyNotePad(item.getName2())
                            && !(item.getType().equals("DROPBOX_FILE"))
                            && !(item.getType().equals("GOOGLEDRIVE_FILE"))) {
                        FileIntents.openItem(this, parentFile, item, "SORT_BY_DATE_DSC");
                    } else if (FileUtil.isFileTypeImage(item.getName2())) {
                        FileIntents.openItem(this, parentFile, item, "SORT_BY_DATE_DSC");
                    } else {
                        // Any other remote file goes through FileOpener with this activity as its
                        // finish listener and a one-item file list.
                        FileOpener dh = new FileOpener();
                        dh.finishListener = this;
                        dh.notifyOnFinish = false;
                        ArrayList<FileItem> data = new ArrayList<FileItem>();
                        data.add(item);

                        dh.files = data;

                        dh.show(this);
                    }
                }
            } else {
                // Folders open in FilesActivity with their own path, root and storage type; the
                // info label, or an empty string, becomes CLOUD_ID, and ROOT_NODES is added only
                // when given.
                Intent browseIntent = new Intent(getApplicationContext(), FilesActivity.class);
                browseIntent.putExtra("CURRENT_PATH", item.getFilePath());
                browseIntent.putExtra("ROOT_PATH", item.getRootPath());
                browseIntent.putExtra("STORAGE_TYPE", item.getRootType());
                browseIntent.putExtra("CLOUD_ID", item.getInfo() != null ? item.getInfo().getLabel() : "");
                if(rootNodes != null)
                    browseIntent.putExtra("ROOT_NODES", new JSONArray(rootNodes).toString());
                startActivityForResult(browseIntent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Error processing the folder", Toast.LENGTH_SHORT).show();
        }
    }

    public final void openPermissionIntro(){
        Intent appsIntent = new Intent(getApplicationContext(), FileXPermission.class);
        // Request code 200 returns to onActivityResult, which sets awaitingPermission according to
        // whether access was granted.
        startActivityForResult(appsIntent, 200);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Reads the orientation from the application context's resources and hides the view in
     * landscape or shows it in any other orientation.
     */
    public final void hideInLandscape(View view) {
        boolean mIsInLandscapeMode = getApplicationContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        if(mIsInLandscapeMode)
            view.setVisibility(View.GONE);
        else
            view.setVisibility(View.VISIBLE);
    }

    @Override
    public final String getShareText(ArrayList<FileItem> files) {
        // Releases any fixed screen orientation and returns null as the share text.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        return null;
    }
}
