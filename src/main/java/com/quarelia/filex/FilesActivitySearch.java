/*
 * Searches a folder tree on one of several storage back ends (device storage, SD, USB or optical
 * document trees, the vault, SMB, Google Drive, Dropbox, or the media categories) and shows the
 * matches in a RecyclerView with type and size filters, sorting, selection and file actions.
 * initViews reads the intent extras, opens or reuses a storage connection, builds rootItem for the
 * start folder and wires the controls. searchFromInput and runSearch then start either one
 * MediaStore-backed ItemListTask or a chain of SearchTask runs. Each batch lands in
 * onSearchResults, which builds a new FileListAdapter or appends to the current one. The
 * searchOptions map is shared by the filter chips, both search paths and the saved instance state,
 * and bottom-sheet and dialog results come back through the fragment result listeners registered
 * in onCreate.
 */
package com.quarelia.filex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.github.lguipeng.library.solvevel.SolveVel;
import com.google.android.material.snackbar.Snackbar;

import app.filebrowser.StorageFragment;
import app.files.FileTasks;
import app.files.ui.CopyTargetsResultListener;
import app.files.ui.FavoritesManager;
import app.files.ui.FileActionListener;
import app.files.ui.FileActionUtils;
import app.files.ui.FileIntents;
import app.files.ui.FileListAdapter;
import app.files.ui.FilesSearchResultListener;
import app.files.ui.FolderResultListener;
import app.files.ui.PullRefreshStyler;
import app.files.ui.SearchResultListener;
import app.files.ui.SearchRequestListener;
import app.files.ui.CloudAccount;
import app.bottomsheet.CopyTargetsSheet;
import app.bottomsheet.DeleteFilesSheet;
import app.bottomsheet.FileDetailsSheet;
import app.bottomsheet.MoreOptionsSheet;
import app.adapters.MoreOptionsAdapter;
import app.adapters.MoreOptionsPopup;
import app.adapters.RenameDialogFragment;
import app.adapters.ResultCallback;
import app.adapters.ShareDropboxDialog;
import app.adapters.ZipFileDialog;
import app.localstore.MediaStoreLoader;
import app.mediastore.ItemListTask;
import app.mediastore.ItemLoader;
import app.model.FileItem;
import app.model.ItemLabel;
import app.model.SearchFilter;
import app.task.DeleteTask;
import app.task.ThumbnailLoader;
import app.task.NoteSettingsDialog;
import app.task.OperationListener;
import task.SearchTask;
import app.task.VaultConfig;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BusyGuard;
import app.util.FileUtil;
import app.util.StorageHelper;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import smb.SmbConnection;
import smb.SmbCredentials;

import app.factory.FileItemFactory;

import errors.ErrorReporter;

import config.SharedConfig;

import androidx.core.content.ContextCompat;

import androidx.core.os.ConfigurationCompat;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilesActivitySearch extends FragmentActivity
        implements FileActionListener,
        SearchTask.SearchListener,
        NoteSettingsDialog.ConnectListener,
        FileOpener.DownloadFinishListener,
        ResultCallback,
        OperationListener,
        DeleteTask.DeleteListener,
        ItemListTask.ItemListCallback,
        FileDetailsSheet.ShareTextProvider {

    /**
     * Folder where the search starts, taken from the CURRENT_PATH extra; a vault replaces it with
     * the vault root, and SMB turns an empty value into "/".
     */
    public String currentPath;
    /**
     * Storage root from ROOT_PATH. It is the base that buildRootItem strips from currentPath, and
     * it is handed to each adapter and to FilesActivity when a folder is opened.
     */
    public String rootPath;
    /**
     * Selects the back end and drives most branches in this class; a missing or empty STORAGE_TYPE
     * extra becomes "Storage".
     */
    public String storageType;
    public String cloudId;
    /**
     * Either "DETAILS" or "GRID". The grid button flips it, and createLayoutManager reads it
     * whenever an adapter is installed.
     */
    public String viewMode = "DETAILS";
    /**
     * One of the date, name or size orders, each ascending or descending. It goes to every
     * SearchTask and FileListAdapter, is saved across recreation, and the sort buttons change it.
     */
    public String sortOrder = "SORT_BY_DATE_DSC";
    /**
     * Mirrors the select-all checkbox. onRefresh resets it to false and showLongClickBar copies it
     * back into the checkbox.
     */
    public boolean selectAll = false;
    public Bundle intentExtras = null;
    /**
     * Ids parsed from the ROOT_NODES JSON array. For GDRIVE, buildRootItem uses entry i as the id
     * of path segment i.
     */
    public ArrayList<String> rootNodes = new ArrayList<>();
    /**
     * Folder item that searches start from. It stays null while an SMB connection is pending or
     * when building it fails, and searchFromInput does nothing in that state.
     */
    public FileItem rootItem = null;
    /**
     * Set true by runSearch. onSearchResults uses it to replace the list with the first batch and
     * to append every later batch.
     */
    public boolean firstLoad = true;
    /**
     * Current list adapter. runSearch sets it to null before a SearchTask chain so that the first
     * non-empty batch builds a fresh one.
     */
    public FileListAdapter resultsAdapter = null;
    public RecyclerView resultsView = null;

    public EditText searchEditText;
    public RelativeLayout mainLayout = null;
    public ProgressBar progressBar = null;
    /**
     * The SearchTask in flight. onSearchResults and cancelTasks set it back to null.
     */
    public SearchTask searchTask = null;
    public VaultConfig vaultStorage = null;
    /**
     * SMB connect job, started only when no cached connection exists for the credentials; its
     * outcome arrives in onConnectResult.
     */
    public NoteSettingsDialog smbTask = null;

    /**
     * Connection handed to buildRootItem and to the file dialogs: the vault config, SMB
     * connection, Drive reference or Dropbox client, depending on storageType.
     */
    public ItemLabel storageConnection = null;

    // More Options Popup
    public MoreOptionsPopup moreOptionsPopup = null;

    public PullRefreshLayout pullRefresh;

    /**
     * Every click handler asks isBlocked() first and ignores the click when it returns true.
     */
    public BusyGuard clickGuard = new BusyGuard();

    /**
     * Boolean options keyed by filter name, plus the name filter text. initViews replaces this
     * object when restoring saved state.
     */
    public SearchFilter searchOptions = new SearchFilter();
    public LinearLayout foldersFilterLayout;
    public LinearLayout foldersFilterLayout2;
    public TextView foldersLabel;
    public LinearLayout documentsFilterLayout;
    public LinearLayout documentsFilterLayout2;
    public TextView documentsLabel;
    public LinearLayout photosFilterLayout;
    public LinearLayout photosFilterLayout2;
    public TextView photosLabel;
    public LinearLayout videosFilterLayout;
    public LinearLayout videosFilterLayout2;
    public TextView videosLabel;
    public LinearLayout audiosFilterLayout;
    public LinearLayout audiosFilterLayout2;
    public TextView audiosLabel;
    public LinearLayout size1MbLayout;
    public LinearLayout size5MbLayout;
    public LinearLayout size10MbLayout;
    public LinearLayout size20MbLayout;
    public LinearLayout size1MbLayout2;
    public LinearLayout size5MbLayout2;
    public LinearLayout size10MbLayout2;
    public LinearLayout size20MbLayout2;
    public TextView size1MbLabel;
    public TextView size5MbLabel;
    public TextView size10MbLabel;
    public TextView size20MbLabel;
    /**
     * The four size keys. initViews fills the list, and toggleFilter uses it to keep the size
     * filters mutually exclusive.
     */
    public ArrayList<String> sizeFilterKeys = new ArrayList<>();

    /**
     * Results restored from saved state. onResume shows them once instead of searching again and
     * then clears the field; onConnectResult attaches the new SMB connection to them.
     */
    public ArrayList<FileItem> pendingResults = null;

    /**
     * MediaStore loading task. runSearch cancels the previous one before starting another.
     */
    private ItemListTask mediaTask = null;

    /**
     * Picks the chip background by selection state. Callers pass the outer chip layout and its
     * label.
     */
    public final void setFilterSelected(boolean selected, View layout, TextView label){
        if(selected) {
            layout.setBackgroundResource(R.drawable.rounded_color1_background);
            label.setTextColor(Color.rgb(255, 255, 255));
        } else {
            layout.setBackgroundResource(R.drawable.rounded_color_white);
            label.setTextColor(Color.rgb(255, 255, 255));
        }
    }

    /**
     * Repaints the nine filter chips from the options map. Every key read here must be present,
     * because a missing key would unbox null.
     */
    public final void updateFilterViews(){
        setFilterSelected(searchOptions.options.get("FOLDERS"), foldersFilterLayout, foldersLabel);
        setFilterSelected(searchOptions.options.get("DOCUMENTS"), documentsFilterLayout, documentsLabel);
        setFilterSelected(searchOptions.options.get("PHOTOS"), photosFilterLayout, photosLabel);
        setFilterSelected(searchOptions.options.get("VIDEOS"), videosFilterLayout, videosLabel);
        setFilterSelected(searchOptions.options.get("AUDIOS"), audiosFilterLayout, audiosLabel);
        setFilterSelected(searchOptions.options.get("gt1MB"), size1MbLayout, size1MbLabel);
        setFilterSelected(searchOptions.options.get("gt5MB"), size5MbLayout, size5MbLabel);
        setFilterSelected(searchOptions.options.get("gt10MB"), size10MbLayout, size10MbLabel);
        setFilterSelected(searchOptions.options.get("gt20MB"), size20MbLayout, size20MbLabel);
    }

    /**
     * Flips one filter and keeps the filter combinations consistent, then re-runs the search.
     * Turning FOLDERS on clears every type and size filter, hides the size sort button and falls
     * back to date sort if a size sort was active. Turning on any other filter clears FOLDERS, and
     * a size filter also clears the other three size filters. For example, with gt1MB on, tapping
     * gt5MB sets gt5MB true and gt1MB, gt10MB and gt20MB false.
     */
    public final void toggleFilter(View v, String filterKey){
        String tag = (String) v.getTag();
        // The flipped value is read under the view's tag and written under filterKey.
        // bindFilterToggle makes the two equal, so a chip tap simply flips its own key.
        boolean currentValue = searchOptions.options.get(tag);
        searchOptions.options.put(filterKey, !currentValue);
        boolean nowActive = !currentValue;
        // Exclusivity is enforced only when a filter turns on; turning one off only clears that
        // key.
        if(nowActive) {
            if(filterKey.equals("FOLDERS")) {
                searchOptions.options.put("PHOTOS", false);
                searchOptions.options.put("VIDEOS", false);
                searchOptions.options.put("AUDIOS", false);
                searchOptions.options.put("DOCUMENTS", false);
                searchOptions.options.put("gt1MB", false);
                searchOptions.options.put("gt5MB", false);
                searchOptions.options.put("gt10MB", false);
                searchOptions.options.put("gt20MB", false);
                ImageView v2 = this.findViewById(R.id.imgSearchSortSize);
                v2.setVisibility(View.GONE);
                if(sortOrder.equals("SORT_BY_SIZE_DSC") || sortOrder.equals("SORT_BY_SIZE_ASC"))
                    sortOrder = "SORT_BY_DATE_DSC";
            } else if(!tag.equals("FOLDERS")) {
                // Folder-only search cannot be combined with type or size filters, so any other
                // filter switching on turns FOLDERS off.
                searchOptions.options.put("FOLDERS", false);
                // size filters are exclusive of each other
                boolean inSizeFilter = false;
                // Checks whether the tapped chip is one of the four size filters.
                for (String k1 : sizeFilterKeys) {
                    if (k1.equals(tag)) {
                        inSizeFilter = true;
                        break;
                    }
                }
                if(inSizeFilter) {
                    // Only one size threshold stays on, e.g. tapping gt20MB turns off gt1MB, gt5MB
                    // and gt10MB.
                    for (String k1 : sizeFilterKeys) {
                        if (!k1.equals(tag))
                            searchOptions.options.put(k1, false);
                    }
                }
            }
        }
        // True in every case except FOLDERS having just been turned on. The size sort button is
        // then shown again, half transparent because it is not the active sort.
        if(!nowActive && filterKey.equals("FOLDERS") || !filterKey.equals("FOLDERS")){
            ImageView v2 = this.findViewById(R.id.imgSearchSortSize);
            if(v2.getVisibility() != View.VISIBLE) {
                v2.setVisibility(View.VISIBLE);
                v2.setAlpha(0.5f);
            }
        }
        // Icons first, then the chips, then a fresh search that reads the updated options.
        updateSortIcons();
        updateFilterViews();
        searchFromInput();
    }

    /**
     * Applies the theme before inflating, makes the window draw behind the status bar, builds the
     * views through initViews and registers one fragment result listener per sheet or dialog
     * request key. These listeners receive what the more-options, copy-target, delete, zip and
     * rename fragments send back.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);

        setContentView(R.layout.activity_files_search);

        // The top options card is inflated separately into its container so that
        // onConfigurationChanged can swap it for a freshly inflated copy.
        LinearLayout topContainer = (LinearLayout) this.findViewById(R.id.cardSearchOptionsContainer);
        View topCardView = this.getLayoutInflater().inflate(R.layout.activity_files_search_top_include, topContainer, false);
        topContainer.addView(topCardView);

        // Only when a status bar exists: the layout extends under it, the bar turns transparent,
        // and the window background comes from the theme's mainBackGround attribute. initViews
        // then offsets the top bar by the status bar height.
        if(AppUtils.getStatusBarHeight(this) > 0) {
            Window window1 = this.getWindow();
            window1.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            Resources.Theme theme = this.getTheme();
            TypedValue value = app.util.ThemeHelper.resolveAttribute(theme, R.attr.mainBackGround, true);
            Drawable drawable = this.getResources().getDrawable(value.resourceId, theme);
            window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window1.setStatusBarColor(ContextCompat.getColor(this.getApplicationContext(), android.R.color.transparent));
            window1.setBackgroundDrawable(drawable);
        }

        this.intentExtras = getIntent().getExtras();

        initViews(intentExtras, savedInstanceState);

        // Each listener is bound to this activity's lifecycle and to the request key that the
        // matching sheet or dialog class builds.
        this.getSupportFragmentManager()
                        .setFragmentResultListener(MoreOptionsSheet.buildRequestKey(), this, new SearchResultListener(this));
        this.getSupportFragmentManager()
                        .setFragmentResultListener(CopyTargetsSheet.buildRequestKey(), this, new CopyTargetsResultListener(this));
        this.getSupportFragmentManager()
                        .setFragmentResultListener(DeleteFilesSheet.buildRequestKey(), this, new SearchRequestListener(this));
        this.getSupportFragmentManager()
                        .setFragmentResultListener(ZipFileDialog.buildRequestKey(), this, new FolderResultListener(this));
        this.getSupportFragmentManager()
                        .setFragmentResultListener(RenameDialogFragment.buildRequestKey(), this, new FilesSearchResultListener(this));
    }

    /**
     * Replaces the top card with one inflated for the new configuration, then reruns initViews
     * with no saved state. The current searchOptions, sortOrder and resultsAdapter fields
     * therefore survive, and only views and listeners are rebound and rootItem rebuilt.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayout topBarContainer = (LinearLayout) FilesActivitySearch.this.findViewById(R.id.cardSearchOptionsContainer);
        View topBarView = this.getLayoutInflater().inflate(R.layout.activity_files_search_top_include, topBarContainer, false);
        // Old views are removed first so the container holds exactly one card.
        topBarContainer.removeAllViews();
        topBarContainer.addView(topBarView);

        initViews(intentExtras, null);
    }

    /**
     * On return to the screen, shows restored results or repeats the last search. For SMB without
     * a cached connection it starts the connect task and returns without searching;
     * onConnectResult then builds rootItem.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Log.i("FilesActivitySearch", "onResume");
        if (storageType.equals("SMB")) {
            FileItem[] params = {};

            ArrayList cloudConfigs = new ArrayList<>();
            try {
                // A failed host list load is reported and the empty list is used for the lookup.
                cloudConfigs = app.util.SmbHostStore.load(this.getApplicationContext());
            } catch (Exception e) {
                ErrorReporter.report(e, this.getApplicationContext(), 0);
            }

            // The credentials for cloudId give the key under which the shared config caches live
            // SMB connections.
            SmbCredentials smbCredentials = app.util.SmbHostStore.find(cloudId, cloudConfigs);

            storageConnection = SuperExploperActivity.getSharedConfig().getConnection(smbCredentials.connectionKey());

            if (storageConnection == null) {
                smbTask = new NoteSettingsDialog();
                smbTask.listener = this;
                smbTask.credentials = smbCredentials;
                smbTask.extraKey = "CLOUD_ID";
                smbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                return;
            }
        }

        // Restored results are shown instead of searching again. If building the adapter throws,
        // pendingResults is kept, so the next resume tries again.
        if(pendingResults != null) {
            try {
                this.setupResultsAdapter(rootItem, pendingResults);
                pendingResults = null;
                return;
            } catch (Exception ignored) {

            }
        }

        // A search re-runs only when some name text or at least one type or size filter is active;
        // DEEP and FILES are not part of this test.
        if (!searchOptions.nameFilter.equals("") ||
            searchOptions.options.get("FOLDERS") || searchOptions.options.get("DOCUMENTS") ||
            searchOptions.options.get("PHOTOS") || searchOptions.options.get("VIDEOS") ||
            searchOptions.options.get("AUDIOS") || searchOptions.options.get("gt1MB") ||
            searchOptions.options.get("gt5MB") || searchOptions.options.get("gt10MB") ||
            searchOptions.options.get("gt20MB")
        ) {
            runSearch(rootItem);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels running tasks first so that no batch arrives after the state is written. It then
     * saves the options map, the name filter, the current results and the sort order under the
     * keys that initViews reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        cancelTasks();

        // Save the current search options and search text
        outState.putSerializable("SEARCH_OPTIONS_KEY", searchOptions.options);
        outState.putString("SEARCH_TEXT_KEY", searchOptions.nameFilter);

        // A serialization failure is swallowed, and no results are restored on recreation.
        if(resultsAdapter != null && resultsAdapter.items != null) {
            try {
                FileActionUtils.putSearchResults(resultsAdapter.items, outState);
            } catch (Exception e) {

            }
        }
        outState.putString("SEARCH_RESULT_SORT", sortOrder);
    }

    /**
     * Does not call the superclass; closeSearch finishes the activity itself.
     */
    @Override
    public final void onBackPressed() {
        cancelTasks();
        closeSearch(false);
    }

    /**
     * Finishes the screen, first deleting the folder returned by FileOpener.resolveFile when the
     * storage is the vault and that folder lists children (errors ignored). replace chooses the
     * transition: slide in from the right when another screen takes over, as launchFilesActivity
     * requests, or from the left on a plain back.
     */
    public final void closeSearch(boolean replace) {
        if (storageType.equals("VAULT")) {
            try {
                final FileItem baseFolder = FileOpener.resolveFile(this.getApplicationContext(), true);
                if (baseFolder.listChildren(true) != null)
                    baseFolder.delete2();
            } catch (Exception e) {

            }
        }
        finish();
        if (replace)
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        else
            overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    /**
     * Sets up the whole screen from the intent extras and, when given, the saved state. The order
     * matters: the storage connection is resolved before buildRootItem, the chip views exist
     * before saved options are applied, and the sort order is restored before updateSortIcons.
     * extras must be non-null. This method also runs after each configuration change with
     * savedInstanceState null.
     */
    public final void initViews(Bundle extras, Bundle savedInstanceState) {
        AppUtils.applyStatusBarMargin(this, this.findViewById(R.id.llTopBarItemsParent));
        View cancelBtn = this.findViewById(R.id.imgLongClickCancel);
        ThumbnailHelper.mirrorForRtl(this.getApplicationContext(), (ImageView) cancelBtn);

        mainLayout = (RelativeLayout)this.findViewById(R.id.layoutFramentSearchMain);
        searchEditText = (EditText)this.findViewById(R.id.edtFilesFilterText);
        progressBar = (ProgressBar)this.findViewById(R.id.progressFilesListBusy);

        // DEEP and FOLDERS are reset on every call; a saved options map restored further down
        // replaces them.
        searchOptions.options.put("DEEP", true);
        searchOptions.options.put("FOLDERS", false);

        this.storageType = extras.getString("STORAGE_TYPE");
        if(this.storageType == null || this.storageType.equals(""))
            this.storageType = "Storage";

        this.currentPath = extras.getString("CURRENT_PATH");
        this.rootPath = extras.getString("ROOT_PATH");
        this.cloudId = extras.getString("CLOUD_ID");

        // A malformed ROOT_NODES string is ignored, keeping whatever entries were parsed before
        // the failure.
        String rootNodesStr = extras.getString("ROOT_NODES");
        if(rootNodesStr != null) {
            try {
                JSONArray jsonArray = new JSONArray(rootNodesStr);
                for(int i = 0; i < jsonArray.length(); i++){
                    rootNodes.add(jsonArray.getString(i));
                }
            } catch (Exception e) {

            }
        }

        // The vault root overrides the path extras, and the key settings from the extras are
        // copied into the vault config, which then serves as the storage connection. A failure
        // only shows a toast, and the activity stays open.
        if (storageType.equals("VAULT")) {
            try {
                this.vaultStorage = FileItemFactory.getVaultConfig(this.getApplicationContext());

                this.currentPath = vaultStorage.rootPath;
                this.rootPath = this.currentPath;

                vaultStorage.encryptKey = extras.getString("ENCRYPT_KEY");
                vaultStorage.masterKdf = extras.getString("master_p");
                vaultStorage.masterCipher = extras.getString("master_a");
                vaultStorage.masterMode = extras.getString("master_c");
                this.storageConnection = vaultStorage;
            } catch (Exception e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }


        // SMB reuses a cached connection when the shared config holds one for these credentials.
        // Otherwise it starts the connect task with the progress bar visible, and the root item is
        // built later in onConnectResult.
        if (this.storageType.equals("SMB")) {
            FileItem[] params = {};

            ArrayList cloudConfigs = new ArrayList<>();
            try {
                cloudConfigs = app.util.SmbHostStore.load(this.getApplicationContext());
            } catch (Exception e) {
                ErrorReporter.report(e, this.getApplicationContext(), 0);
            }

            if(this.rootPath.equals(""))
                this.rootPath = "/";

            if(this.currentPath.equals(""))
                this.currentPath = "/";

            SmbCredentials smbCredentials = app.util.SmbHostStore.find(cloudId, cloudConfigs);

            storageConnection = SuperExploperActivity.getSharedConfig().getConnection(smbCredentials.connectionKey());

            if (storageConnection == null) {
                smbTask = new NoteSettingsDialog();
                smbTask.listener = this;
                smbTask.credentials = smbCredentials;
                smbTask.extraKey = "CLOUD_ID";
                smbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (this.storageType.equals("GDRIVE")) {
            if(this.rootPath.equals(""))
                this.rootPath = "/";
            final String account = extras.getString("CLOUD_ID", "");

            try {
                storageConnection = drive.DriveClient.buildDriveRef(this, account, this.getString(com.quarelia.filex.R.string.app_name));
            } catch (Exception e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else if (this.storageType.equals("DROPBOX")) {
            // The Dropbox account is looked up by cloudId, and lookup errors count as not found.
            CloudAccount config = null;
            try {
                config = androidx.activity.CloudStore.findAccount(getApplicationContext(), this.cloudId);
            } catch (Exception ignored) {

            }

            if(config == null)
            {
                Toast.makeText(getApplicationContext(), "Error retrieving dropbox configuration", Toast.LENGTH_SHORT).show();
                // A missing Dropbox configuration closes the screen before its views are set up.
                finish();
                return;
            }
            // The client's user agent is "app name/version name".
            String userAgent = this.getResources().getString(R.string.app_name) + "/" + AppUtils.getAppVersionName(getApplicationContext());
            try {
                storageConnection = androidx.biometric.DropboxClients.createAccount(userAgent, config.accessToken, this.cloudId, config.refreshToken);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }

        resultsView = (RecyclerView)this.findViewById(R.id.recyclerSearchFileView);
        resultsView.setNestedScrollingEnabled(false);

        // The media categories search from a plain "Storage" root without a connection. SMB builds
        // its root only when no connect task was started. The listed storage types build with the
        // connection, and any other type leaves rootItem null.
        if (this.storageType.equals("DOWNLOADS") ||
                this.storageType.equals("PHOTOS") ||
                this.storageType.equals("MOVIES") ||
                this.storageType.equals("DOCUMENTS") ||
                this.storageType.equals("MUSIC"))
            rootItem = this.buildRootItem("Storage", rootPath, currentPath, null);
        else if (this.storageType.equals("SMB")) {
            if(smbTask == null) {
                try {
                    rootItem = this.buildRootItem(this.storageType, rootPath, currentPath, this.storageConnection);
                } catch (Exception e) {
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (this.storageType.equals("Storage") ||
                this.storageType.equals("SDCardO") ||
                this.storageType.equals("SDCardDoc") ||
                this.storageType.equals("USBO") ||
                this.storageType.equals("USBDoc") ||
                this.storageType.equals("ODDO") ||
                this.storageType.equals("ODDDoc") ||
                this.storageType.equals("VAULT") ||
                this.storageType.equals("GDRIVE") ||
                this.storageType.equals("DROPBOX")
        ) {
            rootItem = this.buildRootItem(this.storageType, rootPath, currentPath, this.storageConnection);
        }

        this.pullRefresh = (PullRefreshLayout)this.findViewById(R.id.pullRefreshHome);

        // listen refresh event
        pullRefresh.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // start refresh
                runSearch(rootItem);
                pullRefresh.setRefreshing(false);
            }
        });

        // configure the style
        PullRefreshStyler.applyRefreshStyle(pullRefresh, FilesActivitySearch.this);

        ImageView copyImageBtn = (ImageView)this.findViewById(R.id.imgLongClickCopy);
        copyImageBtn.setImageResource(R.drawable.ic_content_copy);

        TextView copyTextBtn = (TextView)this.findViewById(R.id.txtLongClickCopy);
        copyTextBtn.setText(this.getResources().getString(R.string.copy));

        ImageView imgBackBtn = (ImageView)this.findViewById(R.id.imgTopBarBack);
        ThumbnailHelper.mirrorForRtl(this.getApplicationContext(), imgBackBtn);
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked())
                    return;
                closeSearch(false);
            }
        });
        // The button shows the icon of the other mode. The adapter is rebuilt from the current
        // items so that createLayoutManager switches between list and grid.
        ImageView gridBtn = (ImageView)this.findViewById(R.id.imgSearchGridList);
        gridBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked())
                    return;

                if(viewMode.equals("DETAILS"))
                {
                    viewMode = "GRID";
                    gridBtn.setImageResource(R.drawable.ic_view_list_white_24dp);
                } else {
                    viewMode = "DETAILS";
                    gridBtn.setImageResource(R.drawable.ic_view_module_white_24dp);
                }

                if(resultsAdapter != null)
                {
                    try {
                        setupResultsAdapter(resultsAdapter.currentItem, resultsAdapter.items);
                    } catch (Exception e) {

                    }
                }
            }
        });

        sizeFilterKeys.add("gt1MB");
        sizeFilterKeys.add("gt5MB");
        sizeFilterKeys.add("gt10MB");
        sizeFilterKeys.add("gt20MB");

        // Each chip has an outer layout for the background, an inner clickable layout and a label;
        // only the inner layout gets a click handler.
        foldersFilterLayout = (LinearLayout)this.findViewById(R.id.llASearchFolders1);
        foldersFilterLayout2 = (LinearLayout)this.findViewById(R.id.llASearchFolders2);
        foldersLabel = (TextView)this.findViewById(R.id.txtASearchFolders);
        documentsFilterLayout = (LinearLayout)this.findViewById(R.id.llASearchDocumentsOnly1);
        documentsFilterLayout2 = (LinearLayout)this.findViewById(R.id.llASearchDocumentsOnly2);
        documentsLabel = (TextView)this.findViewById(R.id.txtASearchDocumentsOnly);
        photosFilterLayout = (LinearLayout)this.findViewById(R.id.llASearchPhotosOnly1);
        photosFilterLayout2 = (LinearLayout)this.findViewById(R.id.llASearchPhotosOnly2);
        photosLabel = (TextView)this.findViewById(R.id.txtASearchPhotosOnly);
        videosFilterLayout = (LinearLayout)this.findViewById(R.id.llASearchVideosOnly1);
        videosFilterLayout2 = (LinearLayout)this.findViewById(R.id.llASearchVideosOnly2);
        videosLabel = (TextView)this.findViewById(R.id.txtASearchVideosOnly);
        audiosFilterLayout = (LinearLayout)this.findViewById(R.id.llASearchAudiosOnly1);
        audiosFilterLayout2 = (LinearLayout)this.findViewById(R.id.llASearchAudiosOnly2);
        audiosLabel = (TextView)this.findViewById(R.id.txtASearchAudiosOnly);

        // bindFilterToggle stores the key as the view tag, which toggleFilter reads back.
        bindFilterToggle(documentsFilterLayout2, "DOCUMENTS");
        bindFilterToggle(photosFilterLayout2, "PHOTOS");
        bindFilterToggle(videosFilterLayout2, "VIDEOS");
        bindFilterToggle(audiosFilterLayout2, "AUDIOS");
        bindFilterToggle(foldersFilterLayout2, "FOLDERS");

        size1MbLayout = (LinearLayout)this.findViewById(R.id.llASearchSize1mb1);
        size1MbLayout2 = (LinearLayout)this.findViewById(R.id.llASearchSize1mb2);
        size1MbLabel = (TextView)this.findViewById(R.id.txtASearchSize1mb);
        size5MbLayout = (LinearLayout)this.findViewById(R.id.llASearchSize5mb1);
        size5MbLayout2 = (LinearLayout)this.findViewById(R.id.llASearchSize5mb2);
        size5MbLabel = (TextView)this.findViewById(R.id.txtASearchSize5mb);
        size10MbLayout = (LinearLayout)this.findViewById(R.id.llASearchSize10mb1);
        size10MbLayout2 = (LinearLayout)this.findViewById(R.id.llASearchSize10mb2);
        size10MbLabel = (TextView)this.findViewById(R.id.txtASearchSize10mb);
        size20MbLayout = (LinearLayout)this.findViewById(R.id.llASearchSize20mb1);
        size20MbLayout2 = (LinearLayout)this.findViewById(R.id.llASearchSize20mb2);
        size20MbLabel = (TextView)this.findViewById(R.id.txtASearchSize20mb);

        bindFilterToggle(size1MbLayout2, "gt1MB");
        bindFilterToggle(size5MbLayout2, "gt5MB");
        bindFilterToggle(size10MbLayout2, "gt10MB");
        bindFilterToggle(size20MbLayout2, "gt20MB");

        // Restore search options and search text
        SearchFilter lastSettings = searchOptions;
        // On first start the existing options object is kept. After recreation a new SearchFilter
        // takes the whole saved map and text, so the keys written above are replaced by the saved
        // copy.
        if (savedInstanceState != null) {
            lastSettings = new SearchFilter();
            lastSettings.options = (HashMap<String, Boolean>) savedInstanceState.getSerializable("SEARCH_OPTIONS_KEY");
            lastSettings.nameFilter = savedInstanceState.getString("SEARCH_TEXT_KEY", "");
        }
        searchOptions = lastSettings;

        TextView resultCountLabel = (TextView) this.findViewById(R.id.txtSearchCount);

        // After a configuration change the adapter survives, so a selection in progress gets its
        // bar and count back.
        if (resultsAdapter != null && resultsAdapter.selectionMode == 1) {
            showLongClickBar();
            onRangeChanged(resultsAdapter.selectedFileCount, resultsAdapter.selectedItems.size());
        }

        // Restored results only set the count here; onResume builds the adapter from them.
        if (savedInstanceState != null) {
            try {
                pendingResults = FileActionUtils.restoreSearchResults(savedInstanceState, this.getApplicationContext(), this.storageConnection);
            } catch (Exception ignored) { }
            if (pendingResults != null) {
                resultCountLabel.setText("" + pendingResults.size());
            }
        }

        // An adapter that survived a configuration change supplies the count instead.
        if (resultsAdapter != null && resultsAdapter.items != null) {
            resultCountLabel.setText(new StringBuilder("").append(resultsAdapter.items.size()).toString());
        }
        updateFilterViews();

        // Points the field at the options text box and fills it with the saved name filter. The
        // box gets focus, but the soft keyboard is hidden.
        searchEditText = this.findViewById(R.id.edtASearchOptionsText);
        searchEditText.setText(searchOptions.nameFilter);
        searchEditText.requestFocus();
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        // The saved sort is applied before updateSortIcons so that the highlighted button matches
        // it.
        if (savedInstanceState != null)
            sortOrder = savedInstanceState.getString("SEARCH_RESULT_SORT", sortOrder);
        updateSortIcons();

        // Done on the keyboard starts a search. Returning true consumes every editor action, not
        // only Done.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent ev) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    searchFromInput();
                return true;
            }
        });

        // Only empties the text box; the next search reads the empty text.
        View searchOptionsClear = this.findViewById(R.id.imgASearchOptionsClear);
        searchOptionsClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchEditText.setText("");
            }
        });

        ImageView searchOptionsOK = this.findViewById(R.id.imgASearchOptionsOK);
        searchOptionsOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked())
                    return;

                searchFromInput();
            }
        });

        ImageView clockSort = (ImageView) this.findViewById(R.id.imgSearchSortClock);
        ImageView alphaSort = (ImageView) this.findViewById(R.id.imgSearchSortAlpha);
        ImageView sizeSort = (ImageView) this.findViewById(R.id.imgSearchSortSize);
        // Tapping the button of the active field flips its direction; any other state starts that
        // field ascending. For example, from SORT_BY_NAME_ASC the clock gives SORT_BY_DATE_ASC and
        // a second tap gives SORT_BY_DATE_DSC. refreshResults re-sorts the current items without
        // searching.
        clockSort.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                if (clickGuard.isBlocked())
                    return;

                if (sortOrder.equals("SORT_BY_DATE_ASC"))
                    sortOrder = "SORT_BY_DATE_DSC";
                else
                    sortOrder = "SORT_BY_DATE_ASC";

                refreshResults();
            }
        });
        alphaSort.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                if (clickGuard.isBlocked())
                    return;

                if (sortOrder.equals("SORT_BY_NAME_ASC"))
                    sortOrder = "SORT_BY_NAME_DSC";
                else
                    sortOrder = "SORT_BY_NAME_ASC";

                refreshResults();
            }
        });
        sizeSort.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                if (clickGuard.isBlocked())
                    return;

                if (sortOrder.equals("SORT_BY_SIZE_ASC"))
                    sortOrder = "SORT_BY_SIZE_DSC";
                else
                    sortOrder = "SORT_BY_SIZE_ASC";

                refreshResults();
            }
        });

        // For media categories the hint names the category, e.g. "Search photos". Otherwise it
        // reads "Search in" followed by "Internal Storage" at the storage root, "Dropbox" or
        // "Google Drive" at "/", or the last path segment.
        String searchInPhrase = this.getResources().getString(R.string.search);
        if (this.storageType.equals("PHOTOS")) {
            String s = this.getResources().getString(R.string.main_item_photos).toLowerCase();
            searchEditText.setHint(searchInPhrase + " " + s);
        }
        else if (this.storageType.equals("MOVIES")) {
            String s = this.getResources().getString(R.string.main_item_videos).toLowerCase();
            searchEditText.setHint(searchInPhrase + " " + s);
        }
        else if (this.storageType.equals("DOCUMENTS")) {
            String s = this.getResources().getString(R.string.main_item_docs).toLowerCase();
            searchEditText.setHint(searchInPhrase + " " + s);
        }
        else if (this.storageType.equals("MUSIC")) {
            String s = this.getResources().getString(R.string.main_item_music).toLowerCase();
            searchEditText.setHint(searchInPhrase + " " + s);
        }
        else {
            String s = "";
            if (this.storageType.equals("Storage")) {
                String storagePath = StorageHelper.getRootPath(this.getApplicationContext());
                if (this.currentPath.equals(storagePath)) s = "Internal Storage";
            }
            else if (this.storageType.equals("DROPBOX")) {
                if (this.currentPath.equals("/")) {
                    s = "Dropbox";
                }
            }
            else if (this.storageType.equals("GDRIVE")) {
                if (this.currentPath.equals("/")) {
                    s = "Google Drive";
                }
            }
            if (s.equals("")) {
                s = AppUtils.getFileName(this.currentPath);
            }
            searchEditText.setHint(searchInPhrase + " in " + s);
        }

        // Media categories preselect their type filter through toggleFilter, which also starts a
        // search. The view passed is the photos chip, so the value flipped is PHOTOS' current one
        // written under the given key. For example, MOVIES with PHOTOS off turns VIDEOS on.
        if(this.storageType.equals("PHOTOS") && !searchOptions.options.get("PHOTOS"))
            toggleFilter(photosFilterLayout2, "PHOTOS");
        else if (this.storageType.equals("MOVIES"))
            toggleFilter(photosFilterLayout2, "VIDEOS");
        else if (this.storageType.equals("MUSIC"))
            toggleFilter(photosFilterLayout2, "AUDIOS");
        else if (this.storageType.equals("DOCUMENTS"))
            toggleFilter(photosFilterLayout2, "DOCUMENTS");

    }

    /**
     * Stores the filter key as the view tag and routes guarded clicks to toggleFilter.
     */
    public final void bindFilterToggle(View v, String filterKey){
        v.setTag(filterKey);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) {
                    return;
                }

                toggleFilter(v, filterKey);
            }
        });
    }

    /**
     * Rebuilds the adapter from its own items so the current sortOrder applies; without an adapter
     * only the icons change. Errors are ignored.
     */
    public final void refreshResults(){
        updateSortIcons();
        if(resultsAdapter != null){
            try {
                setupResultsAdapter(resultsAdapter.currentItem, resultsAdapter.items);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Highlights the active sort button at full opacity and dims the other two. The local
     * variables are swapped so that clockSort ends up holding the active button. With a name sort,
     * clockSort holds the name button and alphaSort holds the clock button. With a size sort, the
     * three rotate: size, clock, name.
     */
    public final void updateSortIcons(){
        ImageView clockSort = (ImageView) this.findViewById(R.id.imgSearchSortClock);
        ImageView alphaSort = (ImageView) this.findViewById(R.id.imgSearchSortAlpha);
        ImageView sizeSort = (ImageView) this.findViewById(R.id.imgSearchSortSize);
        ImageView tmp;
        // the icon of the active sort ends up in clockSort
        if(sortOrder.equals("SORT_BY_DATE_ASC") || sortOrder.equals("SORT_BY_DATE_DSC")){
            ;
        } else if(sortOrder.equals("SORT_BY_NAME_ASC") || sortOrder.equals("SORT_BY_NAME_DSC")){
            tmp = alphaSort;
            alphaSort = clockSort;
            clockSort = tmp;
        } else {
            tmp = sizeSort;
            sizeSort = alphaSort;
            alphaSort = clockSort;
            clockSort = tmp;
        }
        clockSort.setAlpha(1.0f);
        alphaSort.setAlpha(0.5f);
        sizeSort.setAlpha(0.5f);
    }

    /**
     * Hides the progress bar and cancels the search and SMB connect tasks. A task's reference is
     * cleared only when this call cancels it. The MediaStore task is not touched here; runSearch
     * cancels that one.
     */
    public final void cancelTasks() {
        progressBar.setVisibility(View.INVISIBLE);
        if (searchTask != null) {
            if (!searchTask.isCancelled()) {
                searchTask.cancel(true);
                searchTask = null;
            }
        }
        if (smbTask != null) {
            if (!smbTask.isCancelled()) {
                smbTask.cancel(true);
                smbTask = null;
            }
        }
    }

    /**
     * Starts a search from the text box and the current options. It does nothing until rootItem
     * exists, e.g. while SMB is still connecting.
     */
    public final void searchFromInput() {
        if (rootItem == null)
            return;

        cancelTasks();
        progressBar.setVisibility(View.VISIBLE);

        AppUtils.hideKeyboard(this, searchEditText);

        // Clears any stop request left from an earlier search so the new one runs to the end.
        searchOptions.stopRequested = false;
        // FILES is false only when FOLDERS is on and no type filter is set. For example, FOLDERS
        // alone searches folders only, while FOLDERS together with PHOTOS keeps files in.
        if(searchOptions.options.get("FOLDERS") && (!searchOptions.options.get("DOCUMENTS") &&
                !searchOptions.options.get("PHOTOS") && !searchOptions.options.get("VIDEOS") &&
                !searchOptions.options.get("AUDIOS"))){
            searchOptions.options.put("FILES", false);
        } else {
            searchOptions.options.put("FILES", true);
        }

        searchOptions.nameFilter = searchEditText.getText().toString();

        runSearch(rootItem);
    }

    /**
     * Finds the result whose path equals oldPath, copies size, time, name, id and path from item1
     * into it and redraws that row. Only the first match is updated. resultsAdapter must be
     * non-null.
     */
    public final void refreshResultItem(FileItem item1, String oldPath) {
        for (int i = 0; i < resultsAdapter.getItemCount(); i++) {
            if (oldPath.equals(resultsAdapter.getItem(i).getFilePath())) {
                FileItem updItem = resultsAdapter.getItem(i);
                try {
                    updItem.setSize(item1.getSize());
                    updItem.setUpdatedTime(item1.getUpdatedTime());
                    updItem.setName(item1.getName2());
                    updItem.setId(item1.getId2());
                    updItem.setFilePath(item1.getFilePath());
                } catch (Exception e) {
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
                resultsAdapter.notifyItemChanged(i);
                return;  // only 1 item on list
            }
        }
    }

    /**
     * Grid mode uses 4 columns, or a single column when the list holds only the empty placeholder.
     * Callers assign resultsAdapter before calling this, since it reads the adapter.
     */
    public final RecyclerView.LayoutManager createLayoutManager() {
        if (viewMode.equals("GRID")) {
            return new GridLayoutManager(this, resultsAdapter.isEmptyPlaceholder() ? 1 : 4);
        }
        return new LinearLayoutManager(this);
    }

    /**
     * Copies the values of the adapter's selection map in map order. With nothing selected it
     * shows a toast and returns null, so every caller checks for null.
     */
    public final ArrayList<FileItem> getSelectedItems() {
        Iterator<Map.Entry<String, FileItem>> iterator = resultsAdapter.selectedItems.entrySet().iterator();
        ArrayList<FileItem> selected = new ArrayList<>();
        while (iterator.hasNext()) {
            selected.add(iterator.next().getValue());
        }
        if (selected.size() == 0) {
            Toast.makeText(this, "No items are selected", Toast.LENGTH_LONG).show();
            return null;
        }
        return selected;
    }

    /**
     * Installs a fresh adapter over results, unless the activity is going away. onRefresh resets
     * the selection UI first. The adapter is capped at 2000 items and marked as a search list that
     * shows parent names. The RecyclerView is reset before the layout manager and adapter are set;
     * the layout manager must come after the new adapter, because createLayoutManager reads it.
     */
    public final void setupResultsAdapter(FileItem startingFolder, ArrayList<FileItem> results) {
        if (this.isDestroyed() || this.isFinishing())
            return;

        onRefresh();

        resultsAdapter = new FileListAdapter(this, startingFolder, this, results, viewMode, sortOrder, 2000);
        resultsAdapter.listState = "SEARCH";
        resultsAdapter.showParentName = true;
        resultsAdapter.rootPath = rootPath;
        app.util.RecyclerUtils.reset(resultsView, getApplicationContext());
        resultsView.setLayoutManager(createLayoutManager());
        resultsView.setAdapter(resultsAdapter);
    }

    // Started from searchFromInput()
    public final void runSearch(FileItem rootItem1) {
        // A new search always replaces the list with its first batch rather than appending to old
        // results.
        firstLoad = true;
        if (mediaTask != null) {
            mediaTask.cancel(true);
            mediaTask = null;
        }
        // The filter re-reads its options, which may have changed since an earlier search.
        searchOptions.loaded = false;

        boolean showMediaStore = false;

        // The MediaStore path is used only when FOLDERS is off and the scope is the internal
        // storage root or a media category. For example, Storage at the internal root with PHOTOS
        // on loads pictures from the MediaStore instead of walking folders.
        String internalPath = StorageHelper.getRootPath(this.getApplicationContext());
        if(!searchOptions.options.get("FOLDERS") &&
                ((this.storageType.equals("Storage") && this.currentPath.equals(internalPath)) ||
                this.storageType.equals("PHOTOS") || this.storageType.equals("MOVIES") ||
                this.storageType.equals("MUSIC") || this.storageType.equals("DOCUMENTS"))) {
            showMediaStore = true;
        }

        if(showMediaStore)
        {
            // Media Pictures = 1, Media Movies = 2, Media Music = 3, Media Documents = 4
            int mediaType = 0;
            boolean folders = searchOptions.options.get("FOLDERS");
            boolean docs = searchOptions.options.get("DOCUMENTS");
            boolean photos = searchOptions.options.get("PHOTOS");
            boolean videos = searchOptions.options.get("VIDEOS");
            boolean audios = searchOptions.options.get("AUDIOS");

            // Exactly one of photos, videos or audios gives 1 to 3. Documents with no media filter
            // gives 4, since FOLDERS is always off on this path. Any mix, such as photos plus
            // videos, or no type at all, leaves 0. Size filters reach the loader through
            // searchOptions, not through mediaType.
            if (!folders && !docs && photos && !videos && !audios) {
                mediaType = 1;
            } else if (!folders && !docs && !photos && videos && !audios) {
                mediaType = 2;
            } else if (!folders && !docs && !photos && !videos && audios) {
                mediaType = 3;
            } else if ((folders || docs) && !photos && !videos && !audios) {
                mediaType = 4;
            }

            // The loader scans the volumes from StorageHelper and always sorts by date descending
            // with a 2000 limit, whatever sortOrder holds.
            MediaStoreLoader loader = new MediaStoreLoader();

            loader.volumes = new StorageHelper().getVolumes(this.getApplicationContext(), true);

            ItemLoader itemLoader = new ItemLoader(
                    this.getApplicationContext(), "SORT_BY_DATE_DSC",
                    2000, false,
                    mediaType, loader, searchOptions);

            // Results return in onItemsLoaded as a single batch, so a MediaStore search has no
            // follow-up tasks.
            ItemListTask task = new ItemListTask();
            task.listener = this;
            task.dataSource = itemLoader;
            mediaTask = task;

            FileItem[] items = {};
            ArrayList<FileItem> newList = new ArrayList<>();

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newList.toArray(items));
        } else {
            ((ImageView) this.findViewById(R.id.imgSearchSortClock)).setAlpha(0.5f);
            try {
                // DOWNLOADS searches the downloads folder from FileItemFactory instead of
                // rootItem. Both branches null the adapter so that the first non-empty batch
                // builds a new one.
                if (this.storageType.equals("DOWNLOADS")) {
                    FileItem f1 = null;
                    try {
                        f1 = FileItemFactory.downloadsFolder(getApplicationContext());
                    } catch (Exception ex) { }
                    if (f1 != null) {
                        resultsAdapter = null;
                        startSearch(f1, null);
                    }
                } else if (rootItem1 != null) {
                    resultsAdapter = null;
                    startSearch(rootItem1, null);
                }
            } catch (Exception e) {
                ErrorReporter.report(e, this.getApplicationContext(), 0);
            }
        }
    }

    /**
     * Runs one SearchTask from root over the folders still to scan. A null or empty previous list
     * means a fresh start at root. onSearchResults calls back in with the remaining folders, so a
     * whole search is a chain of these tasks, each capped at 2000 results.
     */
    public final void startSearch(FileItem root, ArrayList<FileItem> previous) {
        FileItem[] params = {};
        ArrayList<FileItem> searchParams = new ArrayList<>();
        searchParams.add(root);
        searchTask = new SearchTask();
        if (previous == null || previous.size() == 0) {
            previous = new ArrayList<>();
            previous.add(root);
        }
        // Hidden files are included only when the files_show_hidden preference reads "yes"; a
        // failed read counts as "no".
        String hiddenPref = "no";
        try {
            hiddenPref = app.util.Prefs.getString(this.getApplicationContext(), "files_show_hidden", "no");
        } catch (Exception e) {

        }
        boolean showHidden = hiddenPref.equals("yes");
        searchTask.listener = this;
        searchTask.sortOrder = sortOrder;
        searchTask.showHidden = showHidden;
        searchTask.filter = searchOptions;
        searchTask.pendingPaths = previous;
        searchTask.maxResults = 2000;
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchParams.toArray(params));
    }

    // can retrieve the RootItem of a dropbox path also
    // can retrieve the RootItem of a smb path also
    public final FileItem buildRootItem(String storageType, String rootDirectory, String currentDirectory, ItemLabel itemLabel) {
        FileItem item = null;

        if (this.storageType.equals("GDRIVE")) {
            try {
                String[] parts = currentDirectory.split("/");

                item = FileTasks.createRootFolder(storageType,
                        rootDirectory, rootDirectory, itemLabel, this.getApplicationContext());

                int i = 0;
                for (String s : parts) {
                    if (i != 0)
                        item = FileItemFactory.cloudChild(item, s, rootNodes.get(i));
                    i++;
                }
            } catch (Exception ex) {
                item = null;
                ErrorReporter.report(ex, this.getApplicationContext(), 0);
            }
            return item;
        }

        // Document-tree storages with no root path treat the current folder as the root, so no
        // walk takes place.
        if ((this.storageType.equals("SDCardDoc") ||
                storageType.equals("USBDoc") || storageType.equals("ODDDoc")) && rootDirectory.equals(""))
            rootDirectory = currentDirectory;

        try {
            item = FileTasks.createRootFolder(storageType,
                    rootDirectory, rootDirectory, itemLabel, this.getApplicationContext());
            // For SDCardDoc the relative path is the part of the document id after ":", e.g.
            // "vol:Music/Rock" gives Music, then Rock; an id without a path part returns the root
            // itself. Other types strip the root prefix plus one separator: root
            // "/storage/emulated/0" and current "/storage/emulated/0/DCIM/Camera" give
            // "DCIM/Camera". A root ending in "/" is stripped without the extra character, e.g.
            // "/" and "/docs/a" give "docs/a".
            if (!currentDirectory.equals(rootDirectory)) {
                String[] parts;
                if (storageType.equals("SDCardDoc")) {
                    String docId = DocumentsContract.getDocumentId(Uri.parse( currentDirectory) );
                    String[] split = docId.split(":");
                    if (split.length > 1) {
                        parts = split[1].split("/");
                    } else {
                        return item;
                    }
                } else {
                    if (rootDirectory.endsWith("/")) {
                        parts = currentDirectory.substring(rootDirectory.length()).split("/");
                    } else {
                        parts = currentDirectory.substring(rootDirectory.length() + 1).split("/");
                    }
                }
                for (String s : parts) {
                    item = FileItemFactory.child(item, s);
                }
            }
        } catch (Exception ex) {
            item = null;
            ErrorReporter.report(ex, this.getApplicationContext(), 0);
        }
        return item;
    }

    /**
     * Handles one batch from a SearchTask or the MediaStore loader. An error shows a toast, hides
     * the progress bar and ends the chain. The first batch builds the adapter, and later batches
     * append to it. When the whole search finds nothing, a single dummy item serves as the empty
     * placeholder, and the count label stays blank. Remaining folders start the next SearchTask,
     * so the progress bar stays up until a batch arrives with none left.
     */
    public final void onSearchResults(FileItem startingFolder, ArrayList<FileItem> newResults, ArrayList<FileItem> remainingPaths, Exception err) {
        searchTask = null;
        if(err != null)
        {
            Toast.makeText(this, err.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        boolean empty = false;
        // task completed, display results
        if (firstLoad) {
            firstLoad = false;
            try {
                // The placeholder appears only when nothing is left to scan. An empty first batch
                // with folders still pending installs no adapter, and the next non-empty batch
                // builds it, because runSearch left resultsAdapter null.
                if (remainingPaths.size() == 0 && newResults.size() == 0) {
                    newResults = new ArrayList<>();
                    FileItem emptyItem = FileItemFactory.dummyItem();
                    newResults.add(emptyItem);
                    empty = true;
                }
                if (newResults.size() > 0)
                    setupResultsAdapter(startingFolder, newResults);
            } catch (Exception ex) {
                Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else {
            try {
                // On later batches the placeholder is added only if no adapter was ever built, so
                // an empty last batch never adds it after real results.
                if (remainingPaths.size() == 0 && newResults.size() == 0 && resultsAdapter == null) {
                    newResults = new ArrayList<>();
                    FileItem emptyItem = FileItemFactory.dummyItem();
                    newResults.add(emptyItem);
                    empty = true;
                }
                if(newResults.size() > 0)
                {
                    if (resultsAdapter != null) {
                        // Only the new rows are announced. For example, 40 existing items plus 10
                        // new ones gives notifyItemRangeInserted(40, 10).
                        int count = resultsAdapter.items.size();
                        resultsAdapter.appendItems(newResults);
                        resultsAdapter.notifyItemRangeInserted(count, resultsAdapter.items.size() - count);
                    } else {
                        setupResultsAdapter(startingFolder, newResults);
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (resultsAdapter != null && resultsAdapter.items != null) {
            TextView textView = (TextView) this.findViewById(R.id.txtSearchCount);
            if (empty)
                textView.setText("");
            else
                textView.setText(new StringBuilder("").append(resultsAdapter.items.size()).toString());
        }

        // The same starting folder is passed along so that every batch belongs to the same search.
        if (remainingPaths.size() > 0) {
            startSearch(startingFolder, remainingPaths);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores free rotation and passes the returned list on to onSearchFinished, which removes
     * those items from the results.
     */
    @Override
    public final void onFinished(ArrayList<FileItem> results, Exception err) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        onSearchFinished(results, err);
    }

    /**
     * Removes the returned items from the list, and does nothing on error or an empty list. If the
     * count to remove equals the adapter's item count, e.g. 3 of 3, the list is replaced by a
     * placeholder adapter built on the same folder. Otherwise the items are removed and the
     * selection UI is reset.
     */
    public final void onSearchFinished(ArrayList<FileItem> removedItems, Exception err) {
        if (err != null)
            return;

        if (removedItems != null && removedItems.size() > 0) {
            try {
                if (resultsAdapter.getItemCount() == removedItems.size()) {
                    // all results removed, show the empty item
                    ArrayList<FileItem> emptyList = new ArrayList<>();
                    emptyList.add(FileItemFactory.dummyItem());
                    if (this.isDestroyed() || this.isFinishing())
                        return;

                    resultsAdapter = new FileListAdapter(this, resultsAdapter.currentItem, this, emptyList, viewMode, sortOrder, 2000);
                    resultsAdapter.listState = "SEARCH";
                    resultsAdapter.showParentName = true;
                    resultsAdapter.rootPath = rootPath;
                    app.util.RecyclerUtils.reset(resultsView, getApplicationContext());
                    resultsView.setLayoutManager(createLayoutManager());
                    resultsView.setAdapter(resultsAdapter);

                } else {
                    resultsAdapter.removeItems(removedItems);
                    onRefresh();
                }
            } catch (Exception ex) {
                Log.getStackTraceString(err);
            }
        }
    }

    @Override
    public final void onRangeChanged(int selectedFolders, int selectedCount) {
        LinearLayout bottomBar = this.findViewById(R.id.llFilesOperationsBottomBar);

        LinearLayout shareBtn = bottomBar.findViewById(R.id.llFilesLongClickShare);
        if (selectedFolders == 0) {
            shareBtn.setVisibility(View.VISIBLE);
        } else {
            shareBtn.setVisibility(View.GONE);
        }

        TextView txtViewCount = this.findViewById(R.id.txtSearchLongClickCount);

        txtViewCount.setTag(selectedCount);

        Locale loc = ConfigurationCompat.getLocales(this.getResources().getConfiguration()).get(0);

        String countTxt = "" + selectedCount;
        if (loc != null) {
            NumberFormat nf = NumberFormat.getInstance(loc);
            countTxt = nf.format(selectedCount);
        }
        txtViewCount.setText(countTxt);
    }

    /**
     * Builds the per-item popup menu as a list of option keys and shows it at the tapped view's
     * screen position. The vault gets a fixed list with long click disabled in the popup.
     * Elsewhere, share and open-with appear only for files, move-to-vault only for items whose
     * root type is Storage, and unzip for names ending ".zip", with zip offered otherwise.
     */
    @Override
    public final void onItemMenuClick(FileItem f1, View view) {
        ArrayList<String> menuOptions = new ArrayList<>();
        boolean enableLongClickOnPopup;
        if(this.storageType.equals("VAULT")) {
            menuOptions.add("MORE_OPTION_SELECT");
            menuOptions.add("MORE_OPTION_FILE_INFO");
            menuOptions.add("MORE_OPTION_RENAME");
            menuOptions.add("MORE_OPTION_SHARE");
            menuOptions.add("MORE_OPTION_OPEN");
            menuOptions.add("MORE_OPTION_OPEN_WITH");
            menuOptions.add("MORE_OPTION_DELETE_PERMANENTLY");
            menuOptions.add("MORE_OPTION_MOVE_OUT_OF_VAULT");
            enableLongClickOnPopup = false;
        } else {
            menuOptions.add("MORE_OPTION_SELECT");
            if (f1.isFile()) menuOptions.add("MORE_OPTION_SHARE");
            menuOptions.add("MORE_OPTION_COPY");
            menuOptions.add("MORE_OPTION_OPEN");
            if (f1.isFile()) menuOptions.add("MORE_OPTION_OPEN_WITH");
            menuOptions.add("MORE_OPTION_FILE_INFO");
            menuOptions.add("MORE_OPTION_DELETE");
            menuOptions.add("MORE_OPTION_RENAME");
            menuOptions.add("MORE_OPTION_MOVE");
            if (f1.getRootType().equals("Storage")) {
                menuOptions.add("MORE_OPTION_MOVE_TO_VAULT");
            }
            if (f1.getName2().endsWith(".zip")) menuOptions.add("MORE_OPTION_UNZIPFILE");
            else menuOptions.add("MORE_OPTION_ZIPFILE");

            // This branch never runs for the vault, so add-to-favorites is always offered here.
            if (!this.storageType.equals("VAULT")) menuOptions.add("MORE_OPTION_ADD_FAV");
            enableLongClickOnPopup = true;
        }

        // The keyboard is hidden so that it cannot cover the popup.
        AppUtils.hideKeyboard(this, searchEditText);

        moreOptionsPopup = new MoreOptionsPopup(this, enableLongClickOnPopup);
        Drawable ddMenu = ContextCompat.getDrawable(this, R.drawable.rounded_dropdown);
        moreOptionsPopup.setBackgroundDrawable(ddMenu);
        moreOptionsPopup.setOutsideTouchable(true);
        moreOptionsPopup.setFocusable(true);

        moreOptionsPopup.inflateOptionList().setAdapter(new MoreOptionsAdapter(this.getApplicationContext(), this, f1, menuOptions));
        moreOptionsPopup.setAnimationStyle(R.style.DialogAnimation);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        moreOptionsPopup.showAtLocation(view, Gravity.TOP|Gravity.LEFT, location[0], location[1]);
    }

    /**
     * Handles the menu options that act on the current multi-selection and does nothing when no
     * adapter or selection exists. Rename and open-with act on the first selected item only.
     */
    public final void onMenuClick(String clickedItem) {
        if (resultsAdapter == null || resultsAdapter.getSelectedItems().size() == 0)
            return;
        ArrayList<FileItem> selectedItems = resultsAdapter.getSelectedItems();
        if (clickedItem.equals("MORE_OPTION_FILE_INFO")) {
            FileActionUtils.showDetailsDialog(selectedItems, FilesActivitySearch.this, this.getSupportFragmentManager(), getApplicationContext(), this.storageType, this.cloudId);
        }
        else if (clickedItem.equals("MORE_OPTION_RENAME")) {
            renameItem(selectedItems.get(0));
        }
        else if (clickedItem.equals("MORE_OPTION_MOVE")) {
            showCopyMoveDialog(selectedItems, "Move");
        }
        else if (clickedItem.equals("MORE_OPTION_ZIPFILE")) {
            zipItems(selectedItems);
        }
        else if (clickedItem.equals("MORE_OPTION_MOVE_OUT_OF_VAULT")) {
            moveOutOfVault(selectedItems);
        }
        else if (clickedItem.equals("MORE_OPTION_OPEN_WITH")) {
            openItem(selectedItems.get(0), true);
        }
        else if (clickedItem.equals("MORE_OPTION_MOVE_TO_VAULT")) {
            FileItemFactory.moveToVault(this, this.storageType, selectedItems);
        }
        else if (clickedItem.equals("MORE_OPTION_ADD_FAV")) {
            FavoritesManager.addAllToFavorites(this.getApplicationContext(), selectedItems);
        }
    }

    /**
     * Leaves selection mode in the UI. The checkbox listener is removed before unchecking so that
     * the adapter is not told to deselect everything. The bottom bar is hidden, and the display
     * options and count come back.
     */
    @Override
    public final void onRefresh() {
        SolveVel selectAllChkBox = (SolveVel) this.findViewById(R.id.chkSearchLongClickSelectAll);
        selectAllChkBox.setOnCheckedChangeListener(null);
        selectAllChkBox.setChecked(false);
        selectAll = false;

        this.findViewById(R.id.llFilesOperationsBottomBar).setVisibility(View.GONE);

        LinearLayout moreOptions = (LinearLayout) this.findViewById(R.id.llSearchLongClickMoreItems);
        if(moreOptions != null) {
            moreOptions.setVisibility(View.INVISIBLE);

            this.findViewById(R.id.llSearchDisplayOptions).setVisibility(View.VISIBLE);

            this.findViewById(R.id.txtSearchCount).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enters selection mode in the UI, the reverse of onRefresh. The checkbox state is restored
     * from selectAll before the new listener is attached, so restoring it triggers nothing.
     */
    public final void showLongClickBar() {
        LinearLayout moreOptions = (LinearLayout) this.findViewById(R.id.llSearchLongClickMoreItems);
        if(moreOptions != null) {
            moreOptions.setVisibility(View.VISIBLE);

            this.findViewById(R.id.llSearchDisplayOptions).setVisibility(View.GONE);

            this.findViewById(R.id.txtSearchCount).setVisibility(View.GONE);
        }
        SolveVel selectAll1 = (SolveVel) this.findViewById(R.id.chkSearchLongClickSelectAll);
        selectAll1.setChecked(selectAll);

        // Binds the adapter current at this call. A later adapter gets its own listener only when
        // this method runs again.
        final class SelectAllListener implements SolveVel.OnCheckedChangeListener {

            public FileListAdapter adapter;

            public SelectAllListener(FileListAdapter adapter1) {
                this.adapter = adapter1;
            }

            @Override
            public final void onChange(SolveVel checkBox, boolean checked) {
                selectAll = checked;
                adapter.selectAll(checked);
            }
        }
        selectAll1.setOnCheckedChangeListener(new SelectAllListener(resultsAdapter));

        if(moreOptions !=  null) {
            // Tapping the selection strip clears the adapter's selection.
            moreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (clickGuard.isBlocked()) {
                        return;
                    }

                    resultsAdapter.clearSelection();
                }
            });
        }
    }

    /**
     * Shows the selection bottom bar with a slide animation, wires its share, copy, delete and
     * more buttons, and then calls showLongClickBar. Running searches are cancelled first so that
     * the list does not change under the selection.
     */
    @Override
    public final void onClearSelection() {
        AppUtils.hideKeyboard(this, searchEditText);
        cancelTasks();

        View op = this.findViewById(R.id.llFilesOperationsBottomBar);
        op.setVisibility(View.VISIBLE);
        op.setAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_in_top));

        LinearLayout shareBtn = op.findViewById(R.id.llFilesLongClickShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (clickGuard.isBlocked()) {
                    return;
                }

                // getSelectedItems has already shown a toast when it returns null.
                ArrayList<FileItem> itemSelected = getSelectedItems();
                if(itemSelected != null) {
                    if (itemSelected.size() == 0)
                        return;
                    shareItems(itemSelected);
                }
            }
        });

        LinearLayout copyBtn = op.findViewById(R.id.llLongClickCopy);
        copyBtn.setTag(this);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickGuard.isBlocked()) {
                    return;
                }

                ArrayList<FileItem> itemSelected = getSelectedItems();
                if(itemSelected != null) {
                    if (itemSelected.size() == 0)
                        return;
                    showCopyMoveDialog(itemSelected, "Copy");
                }
            }
        });

        // The more button opens a bottom sheet whose options depend on storage and on the
        // selection; onCreate registers the listener for this sheet's request key.
        LinearLayout moreItemsBtn = op.findViewById(R.id.llLongClickMoreItemsBottom);

        LinearLayout delBtn = op.findViewById(R.id.llLongClickDelete);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (clickGuard.isBlocked()) {
                    return;
                }

                ArrayList<FileItem> itemSelection = getSelectedItems();
                if(itemSelection != null) {
                    if (itemSelection.size() == 0)
                        return;
                    deleteItems(itemSelection);
                }
            }
        });

        moreItemsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (clickGuard.isBlocked()) {
                    return;
                }

                ArrayList<FileItem> itemSelected = getSelectedItems();
                if(itemSelected == null)
                    return;
                if(itemSelected.size() == 0)
                    return;

                if(resultsAdapter == null) {
                    return;
                }

                MoreOptionsSheet moreOptionsMenuFragment = new MoreOptionsSheet();

                ArrayList<String> menuOptions = new ArrayList<>();
                menuOptions.add("MORE_OPTION_FILE_INFO");

                // File info is the only option for the recycle bin.
                if(storageType.equals("RECYCLE BIN")){
                    ;  // display FILE_INFO only in the recycle bin
                } else {
                    if(!storageType.equals("VAULT")) {
                        menuOptions.add("MORE_OPTION_MOVE");
                        menuOptions.add("MORE_OPTION_RENAME");
                    }
                    HashMap<String, FileItem> selectedMap = resultsAdapter.selectedItems;

                    // Only the first entry of the selection map sets these flags. Move-to-vault
                    // appears only on Storage when that item's root type is Storage. For example,
                    // two selected files give zip rather than unzip and no open-with.
                    boolean isZip = false, isFile = false, onLocalRoot = storageType.equals("Storage");
                    Iterator<Map.Entry<String, FileItem>> items = selectedMap.entrySet().iterator();
                    if(items.hasNext()) {
                        Map.Entry<String, FileItem> item = items.next();
                        isZip = item.getValue().getName2().endsWith(".zip");
                        isFile = item.getValue().isFile();
                        onLocalRoot = onLocalRoot && item.getValue().getRootType().equals("Storage");
                    }
                    if(onLocalRoot)
                        menuOptions.add("MORE_OPTION_MOVE_TO_VAULT");
                    if(selectedMap.size() == 1 && isZip)
                        menuOptions.add("MORE_OPTION_UNZIPFILE");
                    else if(!storageType.equals("VAULT")) // dont zip in VAULT
                        menuOptions.add("MORE_OPTION_ZIPFILE");
                    if(selectedMap.size() == 1 && isFile)
                        menuOptions.add("MORE_OPTION_OPEN_WITH");
                    if(!storageType.equals("VAULT")) // no ADD_FAV in VAULT
                            menuOptions.add("MORE_OPTION_ADD_FAV");
                }

                Bundle args = moreOptionsMenuFragment.buildArguments(menuOptions, resultsAdapter.getSelectedItems().size());

                moreOptionsMenuFragment.setArguments(args);
                // A time-based tag gives each sheet instance its own fragment tag.
                moreOptionsMenuFragment.show(getSupportFragmentManager(),
                        new StringBuilder("bottom_sheet_").append((int) System.currentTimeMillis()).toString());
            }
        });

        showLongClickBar();
    }

    /**
     * Shares the given items and clears the selection one second later. Local, non-vault items go
     * straight to FileIntents. Remote or vault items go through FileOpener with this activity as
     * its finish listener and without deleting the files afterwards. Only the first item decides
     * which path all items take, so sources must be non-empty.
     */
    public final void shareItems(ArrayList<FileItem> sources) {
        if (sources.get(0).isLocal() && !sources.get(0).getType().equals("LOCAL_VAULT_FILE")) {
            try {
                new FileIntents().loadFiles(sources, this.getApplicationContext());
            } catch (Exception e) {

            }
        } else {
            FileOpener task = new FileOpener();
            task.finishListener = FilesActivitySearch.this;
            task.deleteOnFinish = false;
            task.notifyOnFinish = false; // share, don't open, once downloaded (as FilesActivity)
            task.files = sources;
            task.show(FilesActivitySearch.this);
        }
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        resultsAdapter.clearSelection();
                    }
                }, 1000L);  // refresh after 1 sec
            }
        });
    }

    /**
     * mode is "Copy" or "Move". The sheet's tag is its request key, the same key the copy-target
     * listener from onCreate is registered for.
     */
    public final void showCopyMoveDialog(ArrayList<FileItem> sources, String mode) {
        CopyTargetsSheet dest = new CopyTargetsSheet();
        Bundle args = dest.createArguments(mode, sources);
        dest.setArguments(args);
        dest.show(this.getSupportFragmentManager(), CopyTargetsSheet.buildRequestKey());
    }

    // launched from moveOutOfVault
    public final void launchFilesActivity(String directory, String root, String intentObjStr, String task, String storage, String cloudId){
        Intent globalFilesBrowserIntent = new Intent(this.getApplicationContext(), FilesActivity.class);

        try {
            globalFilesBrowserIntent.putExtra("file_operation", task);
            globalFilesBrowserIntent.putExtra("COPY_EXTRA_OBJS", intentObjStr);
            globalFilesBrowserIntent.putExtra("STORAGE_TYPE", storage);
            globalFilesBrowserIntent.putExtra("SRC_STORAGE_TYPE", this.storageType);
            globalFilesBrowserIntent.putExtra("SRC_CLOUD_ID", this.cloudId);
            globalFilesBrowserIntent.putExtra("CLOUD_ID", cloudId);

            globalFilesBrowserIntent.putExtra("FILE_OPS_TIMESTAMP", "" + System.currentTimeMillis());

            if (storageType.equals("VAULT")) {
                globalFilesBrowserIntent.putExtra("ENCRYPT_KEY", vaultStorage.encryptKey);
                globalFilesBrowserIntent.putExtra("master_p", vaultStorage.masterKdf);
                globalFilesBrowserIntent.putExtra("master_a", vaultStorage.masterCipher);
                globalFilesBrowserIntent.putExtra("master_c", vaultStorage.masterMode);
            }
            globalFilesBrowserIntent.putExtra("CURRENT_PATH", directory);
            globalFilesBrowserIntent.putExtra("ROOT_PATH", root);
            String rootNode = "";
            if(storage.equals("GDRIVE"))
                rootNode = "root";
            else
                rootNode = "/";

            JSONArray jRootNodes = new JSONArray();
            try {
                JSONObject jRootNode = new JSONObject();
                jRootNode.put("node", rootNode);
                jRootNodes.put(jRootNode);
                globalFilesBrowserIntent.putExtra("ROOT_NODES", jRootNodes.toString());
            } catch (Exception e) {

            }
            startActivity(globalFilesBrowserIntent, null);
            if(this.storageType.equals("ZIP") || !storage.equals(this.storageType == null ? "" : this.storageType) ||
                    !(cloudId == null ? "" : cloudId).equals(this.cloudId == null ? "" : this.cloudId)) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                resultsAdapter.clearSelection();
            } else {
                this.closeSearch(true);
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Runs the option picked in the per-item popup, which must still be set from onItemMenuClick.
     * MORE_OPTION_SELECT turns on selection mode, shows the selection bar and count, and redraws
     * every row so that checkboxes appear. The other options act on the single item.
     */
    @Override
    public final void onResult(String option, FileItem selectedItem) {
        moreOptionsPopup.dismiss();

        ArrayList<FileItem> selectedItems = new ArrayList<>();
        selectedItems.add(selectedItem);

        if (option.equals("MORE_OPTION_SELECT")) {
            resultsAdapter.selectionMode = 1;
            onClearSelection();
            onRangeChanged(resultsAdapter.selectedFileCount, resultsAdapter.selectedItems.size());
            resultsAdapter.notifyDataSetChanged();
        } else if (option.equals("MORE_OPTION_SHARE")) {
            shareItems(selectedItems);
        } else if (option.equals("MORE_OPTION_SHARE_APK")) {
            shareItems(selectedItems);
        } else if (option.equals("MORE_OPTION_SHARE_LINK")) {
            ShareDropboxDialog fragment = new ShareDropboxDialog();
            fragment.item = selectedItem;
            fragment.show(getSupportFragmentManager(),
                    new StringBuilder("dlg_dropboxsharelink_").append((int) System.currentTimeMillis()).toString());
        } else if (option.equals("MORE_OPTION_OPEN")) {
            openItem(selectedItem, false);
        } else if (option.equals("MORE_OPTION_OPEN_WITH")) {
            openItem(selectedItem, true);
        } else if (option.equals("MORE_OPTION_FILE_INFO")) {
            FileActionUtils.showDetailsDialog(selectedItems, this, this.getSupportFragmentManager(), getApplicationContext(), this.storageType, this.cloudId);
        } else if (option.equals("MORE_OPTION_DELETE") || option.equals("MORE_OPTION_DELETE_PERMANENTLY")) {
            deleteItems(selectedItems);
        } else if (option.equals("MORE_OPTION_RENAME")) {
            renameItem(selectedItem);
        } else if (option.equals("MORE_OPTION_COPY")) {
            showCopyMoveDialog(selectedItems, "Copy");
        } else if (option.equals("MORE_OPTION_MOVE")) {
            showCopyMoveDialog(selectedItems, "Move");
        } else if (option.equals("MORE_OPTION_ZIPFILE")) {
            zipItems(selectedItems);
        } else if (option.equals("MORE_OPTION_RESTORE")) {
            moveOutOfVault(selectedItems);
        } else if (option.equals("MORE_OPTION_MOVE_TO_VAULT")) {
            FileItemFactory.moveToVault(this, this.storageType, selectedItems);
        } else if (option.equals("MORE_OPTION_MOVE_OUT_OF_VAULT")) {
            moveOutOfVault(selectedItems);
        } else if (option.equals("MORE_OPTION_ADD_FAV")) {
            FavoritesManager.addAllToFavorites(this.getApplicationContext(), selectedItems);
        }
    }

    /**
     * Shows the delete dialog, whose outcome arrives through the listener registered in onCreate
     * for the delete sheet's key; an empty list only shows a toast.
     */
    public final void deleteItems(ArrayList<FileItem> selectedItems) {
        if (selectedItems.size() == 0) {
            Toast.makeText(this, "Please select files/folders to delete", Toast.LENGTH_LONG).show();
            return;
        }
        FileActionUtils.showDeleteDialog(selectedItems, this.getSupportFragmentManager(), this.getApplicationContext(), this.storageType, this.cloudId, this.storageConnection);
    }

    /**
     * The full current result list is passed along with the item to rename.
     */
    public final void renameItem(FileItem selectedItem) {
        FileActionUtils.showRenameDialog(selectedItem, resultsAdapter.items, this.getSupportFragmentManager(), this.storageConnection, this.getApplicationContext(), this.storageType, this.cloudId);
    }


    /**
     * Uses the app's zip folder, as an SDCARD item, together with the adapter's current folder and
     * items; any error shows a toast.
     */
    public final void zipItems(ArrayList<FileItem> selectedItems) {
        try{
            FileItem rootSource = FileItemFactory.fromPath(AppUtils2.getZipFolder(this.getApplicationContext()).getFilePath(), "SDCARD");
            FileActionUtils.showZipDialog(rootSource, resultsAdapter.currentItem, selectedItems, resultsAdapter.items, this.getSupportFragmentManager(), this.storageConnection, this.getApplicationContext(), this.storageType, this.cloudId);
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves vault items back to storage. The first item's vault metadata gives its original path,
     * and the destination is that path's parent, or the storage root when no path is recorded.
     * Missing folders are created one level at a time, e.g. "/storage/emulated/0/Docs/a.txt"
     * creates "/storage", "/storage/emulated", "/storage/emulated/0" and
     * "/storage/emulated/0/Docs" as needed. All items are then serialized and FilesActivity
     * performs a Move into Storage.
     */
    public final void moveOutOfVault(ArrayList<FileItem> zipItems) {
        try {
            FileItem selectedItemFromVault = zipItems.get(0);
            VaultConfig vaultConfig = null;
            if (selectedItemFromVault.getType().equals("LOCAL_VAULT_FILE") ||
                    selectedItemFromVault.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
                vaultConfig = (VaultConfig) selectedItemFromVault.getInfo();
            }
            JSONObject jNode = ThumbnailLoader.readMeta(selectedItemFromVault.getParentId(), selectedItemFromVault.getName2(), vaultConfig);

            String parentPath = ThumbnailLoader.originalPathOf(jNode);

            if (parentPath != null) {
                File parentFile = new File(parentPath);

                parentPath = parentFile.getParent();
            } else {
                parentPath = StorageHelper.getRootPath(this.getApplicationContext());
            }
            // create the destination folders one level at a time
            String[] parts = parentPath.split("/");
            String cPath = "/";
            for (int i = 1; i < parts.length; i++) {
                if (cPath.equals("/"))
                    cPath += parts[i];
                else
                    cPath += "/" + parts[i];
                File cFile = new File(cPath);
                if (!cFile.exists()) {
                    cFile.mkdir();
                }
            }
            FileItem destinationFolder = FileItemFactory.localFolder(this.getApplicationContext(), parentPath);
            // If serialization fails, FilesActivity is still launched, with an empty object
            // string.
            String strObjs = "";
            try {
                strObjs = FileActionUtils.serializeObjects(zipItems, this.getApplicationContext());
            } catch (Exception e) {
            }
            launchFilesActivity(destinationFolder.getFilePath(), destinationFolder.getRootPath(), strObjs, "Move", "Storage", this.cloudId);
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens a result. Local, non-vault files go to the SQLite viewer when they are databases,
     * otherwise to FileIntents by MIME type. Remote or vault files of audio, video, image or
     * note-pad type, the last except on Google Drive, open directly unless showWith is set.
     * Everything else is downloaded through FileOpener, which deletes the copy afterwards only for
     * open-with. Folders open in FilesActivity, with DOWNLOADS mapped to Storage.
     */
    public final void openItem(FileItem selectedItem, boolean showWith) {
        if (clickGuard.isBlocked()) {
            return;
        }

        cancelTasks();
        AppUtils.hideKeyboard(this, searchEditText);

        try{
            if (selectedItem.isFile()) {
                FileItem rootSelectedItem = FileItemFactory.getParent(selectedItem);

                if (selectedItem.isLocal() && !selectedItem.getType().equals("LOCAL_VAULT_FILE")) {
                    try {
                        if (FileUtil.isFileTypeSqlite(selectedItem.getFilePath())) {
                            StorageFragment.openDatabaseDisplay(this, selectedItem.getFilePath());
                            return;
                        }
                        String itemType = FileUtil.getMimeType(selectedItem.getName2());
                        FileIntents loader = new FileIntents();
                        loader.loadSingleFile(FilesActivitySearch.this, itemType, FilesActivitySearch.this.getSupportFragmentManager(),
                                rootSelectedItem, selectedItem, showWith, sortOrder);
                    } catch (Exception e) {
                        String title = e.getLocalizedMessage();
                        if (title == null)
                            title = "Unknown Error";
                        // The snackbar shows at most 100 characters, e.g. a 250-character message
                        // is cut to its first 100.
                        if (title.length() > 100)
                            title = title.substring(0, 100);
                        Snackbar snackbar = Snackbar.make(mainLayout, title, Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } else {
                    if (!showWith) {
                        // audio, video, text and image files are opened directly
                        if(FileUtil.isFileTypeAudio(selectedItem.getName2()) || FileUtil.isFileTypeVideo(selectedItem.getName2()))
                        {
                            FileIntents.openItem(FilesActivitySearch.this, rootSelectedItem, selectedItem, sortOrder);
                            return;
                        }
                        if(FileUtil.isFileTypeForMyNotePad(selectedItem.getName2()) && !selectedItem.getType().equals("GOOGLEDRIVE_FILE")) {
                            FileIntents.openItem(FilesActivitySearch.this, rootSelectedItem, selectedItem, sortOrder);
                            return;
                        }
                        if(FileUtil.isFileTypeImage(selectedItem.getName2())) {
                            FileIntents.openItem(FilesActivitySearch.this, rootSelectedItem, selectedItem, sortOrder);
                            return;
                        }
                    }
                    // other files are downloaded first
                    FileOpener downloadTask = new FileOpener();
                    downloadTask.finishListener = FilesActivitySearch.this;
                    downloadTask.deleteOnFinish = showWith;

                    ArrayList<FileItem> items1 = new ArrayList<>();
                    items1.add(selectedItem);
                    downloadTask.files = items1;
                    downloadTask.show(FilesActivitySearch.this);
                }
            } else {
                    Intent intent = new Intent(this.getApplicationContext(), FilesActivity.class);
                    intent.putExtra("CURRENT_PATH", selectedItem.getFilePath());
                    intent.putExtra("ROOT_PATH", rootPath);
                    if (this.storageType.equals("DOWNLOADS"))
                        intent.putExtra("STORAGE_TYPE", "Storage");
                    else
                        intent.putExtra("STORAGE_TYPE", this.storageType);
                    intent.putExtra("CLOUD_ID", cloudId);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            }
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(),  "Error processing the folder", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onProgress() {

    }

    /**
     * A plain tap on a result opens it in the default way.
     */
    @Override
    public final void onItemSelected(FileItem item) {
        openItem(item, false);
    }

    @Override
    public final void onError(String filename, FileItem source, Exception err) {

    }

    /**
     * Ends the SMB connect step. An error shows a toast and leaves through onBackPressed. On
     * success the connection is cached under the credentials' key, so later onResume and initViews
     * calls reuse it, and rootItem is built. Restored results get the connection too. No search
     * starts here.
     */
    @Override
    public final void onConnectResult(String syncMode, SmbConnection sc, SmbCredentials credentials, Exception err) {
        Log.v("FilesActivitySearch", "SmbConnectAsyncReady");
        progressBar.setVisibility(View.GONE);
        if (err != null) {
            Toast.makeText(this, new StringBuilder("Error encountered, please retry. ").append(err.getLocalizedMessage()).toString(), Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        SharedConfig settings = SuperExploperActivity.getSharedConfig();
        this.storageConnection = sc;
        settings.putConnection(credentials.connectionKey(), sc);

        try {
            this.rootItem = this.buildRootItem(this.storageType, rootPath, currentPath, storageConnection);
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }

        if(pendingResults != null) {
            for (FileItem item1 : pendingResults)
                item1.info = storageConnection;
        }
    }

    /**
     * Continues after downloaded files are ready. When viewing, a note-pad text file opened
     * without open-with goes to NotePad, and other files go to FileIntents with the first view
     * entry in the place openItem passes the parent folder. Otherwise the files are shared.
     */
    @Override
    public final void onFilesReady(ArrayList<FileItem> viewChangeFileEntries, FileItem parentFolder, ArrayList<FileItem> resultFileEntries, boolean open_with, boolean viewFiles) {
        FileItem source = resultFileEntries.get(0);
        if (viewFiles) {
            if (!open_with && FileUtil.isFileTypeForMyNotePad(source.getName2())) {
                // open text files in the note pad
                FileIntents.startViewerActivity(this, parentFolder, source, "", NotePad.class);
                return;
            }
            FileItem targetFile = viewChangeFileEntries.get(0);
            try {
                String itemType = FileUtil.getMimeType(source.getName2());
                FileIntents loader = new FileIntents();
                loader.loadSingleFile(FilesActivitySearch.this, itemType, FilesActivitySearch.this.getSupportFragmentManager(),
                        targetFile, source, open_with, sortOrder);
            } catch (Exception e) {
                String title = e.getLocalizedMessage();
                if (title == null)
                    title = "Unknown Error";
                // The snackbar shows at most 100 characters of the error message.
                if (title.length() > 100)
                    title = title.substring(0, 100);
                Snackbar snackbar = Snackbar.make(mainLayout, title, Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } else {
            try {
                shareItems(resultFileEntries);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Restores free rotation and returns the share text for vault items only: the item's original
     * path from its metadata, or the storage root plus its display name when no path is recorded.
     * For other storage, or on error after a toast, it returns null.
     */
    @Override
    public final String getShareText(ArrayList<FileItem> fileItemList) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        String filePath = null;
        if (storageType.equals("VAULT")) {
            try {
                FileItem vaultItem = fileItemList.get(0);
                VaultConfig vault1 = null;
                if (vaultItem.getType().equals("LOCAL_VAULT_FILE") ||
                        vaultItem.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
                    vault1 = (VaultConfig) vaultItem.getInfo();
                }
                JSONObject jNode1 = ThumbnailLoader.readMeta(vaultItem.getParentId(), vaultItem.getName2(), vault1);
                String path = ThumbnailLoader.originalPathOf(jNode1);
                if (path == null)
                    filePath = StorageHelper.getRootPath(this.getApplicationContext()) + "/" + ThumbnailLoader.displayNameOf(jNode1);
                else
                    filePath = path;
            } catch (Exception e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
        return filePath;
    }

    /**
     * Feeds MediaStore results into onSearchResults with rootItem and no remaining folders, so
     * this single batch completes the search and hides the progress bar.
     */
    @Override
    public final void onItemsLoaded(ItemLoader itemLoader, ArrayList<FileItem> results, Exception e) {
        onSearchResults(this.rootItem, results, new ArrayList<>(), e);
    }
}
