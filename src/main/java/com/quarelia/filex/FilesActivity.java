/*
 * Shows one browsing screen for a single storage source chosen by the storageType string: local
 * storage and its variants, SMB, GDRIVE, DROPBOX, VAULT, ZIP, RECYCLE BIN, MUSIC, DOCUMENTS and
 * DOWNLOADS. The list, dialog and background-task callbacks all return to this one activity.
 * onCreate reads extras or saved state into the path and connection fields, opens any connection
 * it needs, and wires the top bar, the filter box and the paste bar. onResume then calls
 * loadInitial, which builds the breadcrumb bar (buildPathBar or setupPathBar) and starts a
 * FileListTask or a MediaListTask. showItems renders a folder's items, either patching the current
 * FileListAdapter in place or building a new one, and it uses filterCache and scrollPositions to
 * do so. Copy and move span two instances: startFileOperation launches a new FilesActivity
 * carrying the items as JSON, and that instance shows the paste bar until the user confirms or
 * cancels.
 */
package com.quarelia.filex;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.github.lguipeng.library.solvevel.SolveVel;
import com.google.android.material.snackbar.Snackbar;

import config.SharedConfig;

import androidx.core.content.ContextCompat;

import androidx.core.os.ConfigurationCompat;

import app.adapters.AddFileDialog;
import app.adapters.CopyFilesDialog;
import app.adapters.InfoOkDialog;
import app.adapters.MoreOptionsAdapter;
import app.adapters.MoreOptionsPopup;
import app.adapters.RenameDialogFragment;
import app.adapters.ResultCallback;
import app.adapters.ShareDropboxDialog;
import app.adapters.ZipFileDialog;

import errors.ErrorReporter;

import app.factory.FileItemFactory;

import app.files.ui.FilesAddFileListener;
import app.files.ui.FilesJsonResultListener;
import app.files.ui.FilesRequestListener;
import app.dropbox.DropboxAccount;
import app.files.ui.CloudAccount;
import app.files.ui.FavoritesManager;
import app.files.ui.FileActionListener;
import app.files.ui.FileActionUtils;
import app.files.ui.FileIntents;
import app.files.ui.FileListAdapter;
import app.files.ui.FilesOptionResultListener;
import app.files.ui.PullRefreshStyler;
import app.files.ui.FilesRenameResultListener;
import app.files.ui.FilesOperationResultListener;
import app.files.ui.FilesBtrResultListener;
import app.files.ui.FilesNewItemResultListener;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.mediastore.MediaListTask;
import app.mediastore.MediaStoreQuery;

import app.localstore.MediaStoreFolder;

import app.model.FileItem;
import app.model.SearchFilter;
import app.model.ItemLabel;

import org.json.JSONArray;
import org.json.JSONObject;

import errors.ErrorReporter;

import app.files.FileTasks;

import app.bottomsheet.DeleteFilesSheet;
import app.bottomsheet.FileDetailsSheet;
import app.bottomsheet.MoreOptionsSheet;
import app.bottomsheet.CopyTargetsSheet;
import app.bottomsheet.ViewOptionsSheet;

import smb.SmbConnection;
import smb.SmbCredentials;

import app.task.DeleteTask;
import app.task.FileListTask;
import app.task.ThumbnailLoader;
import app.task.NoteSettingsDialog;
import app.task.OperationListener;
import app.task.VaultConfig;
import app.task.ZipTask;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BusyGuard;
import app.util.FileUtil;
import app.util.StorageHelper;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;
import app.util.ViewCrossfader;

import app.filebrowser.StorageFragment;

/**
 * Implements the listener interfaces of the list adapter, path bar, background tasks, connection
 * task and file opener, so each of those objects calls back into this activity and shares its
 * fields.
 */
public class FilesActivity extends FragmentActivity implements FileActionListener, TopPathAdapter.PathSelectListener,
        FileListTask.FileListListener, NoteSettingsDialog.ConnectListener, FileOpener.DownloadFinishListener,
        ResultCallback, OperationListener, MediaListTask.MediaListCallback, DeleteTask.DeleteListener,
        FileDetailsSheet.ShareTextProvider {
    /**
     * Controls the behaviour of nearly every method below. It is compared by exact string, so
     * values such as "Storage", "RECYCLE BIN" and "SMB" must match in case and spacing. It falls
     * back to "Storage" when the intent has none and becomes "ZIP" when the intent data names a
     * .zip file.
     */
    public String storageType;
    /**
     * Identifies the account or SMB host of the shown storage. It is read from CLOUD_ID in saved
     * state or extras, so it is "" when neither bundle exists.
     */
    public String cloudId;
    /**
     * Top of the breadcrumb bar. buildPathBar strips it from currentPath to get the relative
     * segments.
     */
    public String rootPath;
    /**
     * Path to open first and the value saved on rotation before a path bar exists. After that,
     * getCurrentItem and the path bar track the shown folder; this field is not updated as the
     * user navigates.
     */
    public String currentPath;
    public EditText filterEdit;
    public PullRefreshLayout pullRefresh;
    /**
     * "GRID" gives a grid in buildLayoutManager and any other value gives a list. It is persisted
     * under a separate key for MUSIC.
     */
    public String displayMode;
    public String sortMode;
    /**
     * Unfiltered items of the shown folder that the filter box searches. addToFilterCache keeps it
     * free of duplicate getId2 values, and it stays null until something is added.
     */
    public ArrayList<FileItem> filterCache = null;
    /**
     * Maps a folder id to the name of the first visible item when the user left that folder, so
     * showItems can scroll back to it.
     */
    public HashMap<String, String> scrollPositions = new HashMap<>();
    public boolean pathBarReady = false;
    /**
     * Holds "Move" or "Copy" while the paste bar waits for confirmation, and null or "" when no
     * paste is pending.
     */
    public String fileOperation = "";
    /**
     * Breadcrumb display names below the vault root, restored from saved state. buildPathBar
     * matches them to path segments by index.
     */
    public ArrayList<String> vaultNodeNames = null;
    /**
     * Selection restored from saved state: the item ids, the folder count and the selection mode.
     * showItems applies them once, the next time it builds an adapter.
     */
    public ArrayList<String> savedSelectedItems = null;
    public int savedSelectedFolderCount = 0;
    public int savedSelectionMode = 0;
    /**
     * Node ids parsed from the ROOT_NODES extra. For GDRIVE, buildPathBar uses the entry at index
     * i as the id of path segment i.
     */
    public ArrayList<String> rootNodes = new ArrayList<>();
    /**
     * Set just before code clears the filter text, so the TextWatcher skips that one change. The
     * watcher resets it after each change.
     */
    public boolean ignoreFilterChange = false;
    /**
     * While a notepad-type file is open for editing, these three hold that state, the file and the
     * folder it came from, so onResume can upload the file back if its modified time changed.
     */
    public boolean textFileInProgress = false;
    public FileItem downloadItem = null;
    public FileItem downloadParent = null;
    /**
     * exitPending marks that a cleanup DeleteTask is running and that onMoveResult must finish the
     * activity. exitSlideRight keeps the exit direction for finishActivity. Both start as
     * Boolean.FALSE.
     */
    public Boolean exitPending;
    public Boolean exitSlideRight = exitPending = Boolean.FALSE;
    /**
     * Adapter for the file list. Many methods read its currentItem and items as the shown folder
     * and its children, so most of them expect it to be non-null.
     */
    public FileListAdapter listAdapter = null;
    public RecyclerView fileRecycler = null;
    public RecyclerView pathRecycler = null;
    /**
     * Breadcrumb adapter. Its last crumb, or the crumb at selectedPosition in flat bars, is the
     * folder that refresh, paste and back navigation act on.
     */
    public TopPathAdapter pathAdapter = null;
    public RelativeLayout rootLayout = null;
    public ProgressBar progressBar = null;
    /**
     * listTask, zipTask and mediaTask each mark a running background job. onPathSelected ignores
     * taps while any of them is set and not cancelled.
     */
    public FileListTask listTask = null;
    public ZipTask zipTask = null;
    /**
     * Storage type of the items waiting to be pasted. It is set in onCreate only when an operation
     * is pending and stays "" otherwise.
     */
    public String srcStorageType = "";
    public String srcCloudId = "";
    public boolean showHidden = false;
    /**
     * Vault settings, including the keys passed in through the ENCRYPT_KEY and master_* extras.
     * For VAULT it also serves as the connection.
     */
    public VaultConfig vaultConfig = null;
    /**
     * Options for the next listing. reloadFolder replaces it, and listFolder turns folders on for
     * path-based types.
     */
    public SearchFilter searchFilter = new SearchFilter();
    /**
     * Makes the next showItems call build a new adapter instead of patching the current one.
     * showItems clears it after either path.
     */
    public boolean forceNewAdapter = false;
    public MediaListTask mediaTask = null;
    public ArrayList<MediaStoreFolder> mediaFolders = null;
    /**
     * Set once a connection task for the shown SMB host has started. loadInitial then leaves
     * listing to onConnectResult.
     */
    public NoteSettingsDialog smbConnectTask = null;
    /**
     * connection serves the shown storage: an SMB session, a drive reference, a DROPBOX account or
     * the vault config. srcConnection serves the storage that the pasted items come from.
     */
    public ItemLabel connection = null;
    public ItemLabel srcConnection = null;
    /**
     * The single-item option popup. onResult(String, FileItem) dismisses it, so it must be shown
     * before that callback arrives.
     */
    public MoreOptionsPopup moreOptionsPopup = null;
    /**
     * Checked first by the click handlers; when isBlocked() returns true the click is dropped.
     */
    public BusyGuard clickGuard = new BusyGuard();
    /**
     * Items waiting to be pasted here, read from the intent extras in onCreate.
     */
    public ArrayList<FileItem> pasteItems = new ArrayList<>();

    @Override
    public final void onError(String option, FileItem item, Exception e) {
        if (zipTask != null) {
            zipTask = null;
        }
        // After a failure nothing more happens. Only a successful MORE_OPTION_UNZIPFILE lists the
        // item it reports.
        if (e != null) {
            return;
        }
        if (option.equals("MORE_OPTION_UNZIPFILE")) {
            try {
                listFolder(item);
            } catch (Exception e2) {
                ErrorReporter.report(e2, this, 1);
            }
        }
    }

    /**
     * Opens AddFileDialog for the shown folder. The bundle carries the folder JSON, the flag z
     * unchanged and the display names of the current children. The dialog tag ends in the current
     * time cast to int, so repeated dialogs get different tags. The result returns under the
     * AddFileDialog request key registered in onCreate.
     */
    public final void showNewFileDialog(boolean z) {
        AddFileDialog dialog = new AddFileDialog();
        String sourceId = cloudId;
        // For VAULT the source id becomes the vault config JSON instead of cloudId. If that
        // conversion throws, cloudId is kept.
        if (storageType.equals("VAULT")) {
            try {
                sourceId = ((VaultConfig) listAdapter.currentItem.getInfo()).toJson().toString();
            } catch (Exception e) {}
        }
        FileListAdapter adapter = listAdapter;
        FileItem parent = adapter.currentItem;
        String type = storageType;
        ArrayList<FileItem> children = adapter.items;
        Bundle bundle = new Bundle();
        bundle.putString("FILE_ADD_PARENT", parent.json.toString());
        bundle.putBoolean("FILE_ADD_FLAG", z);
        ArrayList<String> names = new ArrayList<>();
        for (FileItem child : children) {
            names.add(child.getDisplayName());
        }
        bundle.putStringArrayList("FILE_ADD_CUR_CHILDS", names);
        bundle.putString("srcTypeConst", type);
        bundle.putString("srcIdConst", sourceId);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(),
                new StringBuilder("dlg_new_file_").append((int) System.currentTimeMillis()).toString());
    }

    /**
     * Persists the mode under its own key for MUSIC and another for all other types, then redraws
     * the current items with force set so showItems builds a new adapter and layout manager. If
     * the preference write fails, the new mode still applies for this session.
     */
    public final void setDisplayMode(String displayMode) {
        String key = storageType.equals("MUSIC") ? "files_display_mode_music" : "files_display_mode";
        Context applicationContext = getApplicationContext();
        try {
            app.util.Prefs.putString(applicationContext, key, displayMode);
        } catch (Exception e) {}
        this.displayMode = displayMode;
        try {
            FileListAdapter adapter = listAdapter;
            showItems(adapter.currentItem, adapter.items, true);
        } catch (Exception e) {
            ErrorReporter.report(e, this, 1);
        }
    }

    /**
     * Same flow as setDisplayMode, but the selection is cleared first. The redraw passes
     * adapter.items and the new sortMode to a new FileListAdapter; that adapter decides the order.
     */
    public final void setSortMode(String sortMode) {
        String key = storageType.equals("MUSIC") ? "files_sort_music" : "files_sort";
        Context applicationContext = getApplicationContext();
        try {
            app.util.Prefs.putString(applicationContext, key, sortMode);
        } catch (Exception e) {}
        this.sortMode = sortMode;
        listAdapter.clearSelection();
        try {
            FileListAdapter adapter = listAdapter;
            showItems(adapter.currentItem, adapter.items, true);
        } catch (Exception e) {
            ErrorReporter.report(e, this, 1);
        }
    }

    /**
     * Puts pasted items into the list when the paste target is the folder on screen; otherwise
     * only the paste bar and the selection are reset. Without an adapter the whole screen is
     * loaded from scratch and nothing else happens.
     */
    public final void onItemsPasted(FileItem parent, ArrayList<FileItem> list) {
        if (listAdapter == null) {
            loadInitial();
            return;
        }
        if (parent.getId2().equals(listAdapter.currentItem.getId2())) {
            // Vault folders are relisted from storage instead of having the items appended, and
            // the method returns before the paste bar is hidden.
            if (listAdapter.currentItem.getType().equals("SKY_LOCAL_VAULT_FOLDER")) {
                refreshFolder(parent);
                return;
            }
            // Scrolls to the end of the list, where the new items are appended.
            if (listAdapter.getItemCount() > 0) {
                fileRecycler.scrollToPosition(listAdapter.getItemCount());
            }
            if (isDestroyed() || isFinishing()) {
                return;
            }
            // A list that holds only the placeholder cannot be appended to, so a new adapter and
            // layout manager are built from the pasted items alone.
            if (listAdapter.isEmptyPlaceholder()) {
                try {
                    listAdapter = new FileListAdapter(this, parent, this, list, displayMode, sortMode, -1);
                    app.util.RecyclerUtils.reset(fileRecycler, getApplicationContext());
                    fileRecycler.setLayoutManager(buildLayoutManager());
                    fileRecycler.setAdapter(listAdapter);
                    addToFilterCache(list);
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
            } else {
                listAdapter.addItems(list);
                addToFilterCache(list);
            }
        }
        try {
            // Waits half a second on this thread, then hides the paste bar and drops the pending
            // operation.
            Thread.sleep(500L);
            ((LinearLayout) findViewById(R.id.llFilesOBottomBarPaste)).setVisibility(View.GONE);
            fileOperation = null;
        } catch (Exception e) {
            ErrorReporter.report(e, this, 1);
        }
        FileListAdapter adapter = listAdapter;
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Reloads a folder with a fresh filter. The filter text is cleared without triggering the
     * TextWatcher, forceNewAdapter makes showItems rebuild, and new SearchFilter options decide
     * what the listing returns. DEEP is set false for every type.
     */
    public final void reloadFolder(FileItem folder) {
        ignoreFilterChange = true;
        filterEdit.setText("");
        SearchFilter filter = searchFilter = new SearchFilter();
        forceNewAdapter = true;
        HashMap<String, Boolean> options = filter.options;
        Boolean no = Boolean.FALSE;
        options.put("DEEP", no);
        // DOCUMENTS and MUSIC list only files of their kind and turn FOLDERS off. Every other type
        // lists folders.
        if (storageType.equals("DOCUMENTS")) {
            searchFilter.options.put("FOLDERS", no);
            HashMap<String, Boolean> fileOptions = searchFilter.options;
            Boolean yes = Boolean.TRUE;
            fileOptions.put("FILES", yes);
            searchFilter.options.put("DOCUMENTS", yes);
        } else if (storageType.equals("MUSIC")) {
            searchFilter.options.put("FOLDERS", no);
            HashMap<String, Boolean> fileOptions = searchFilter.options;
            Boolean yes = Boolean.TRUE;
            fileOptions.put("FILES", yes);
            searchFilter.options.put("AUDIOS", yes);
        } else {
            searchFilter.options.put("FOLDERS", Boolean.TRUE);
        }
        refreshFolder(folder);
    }

    /**
     * Launches a new FilesActivity on the target storage that shows the paste bar for the given
     * items. The extras carry the operation, the items JSON, the target and source storage with
     * their ids, and a millisecond timestamp that onCreate uses to ignore a repeat of the same
     * request.
     */
    public final void startFileOperation(String currentPath, String rootPath, String itemsJson, String operation,
            String targetType, String targetCloudId) {
        String empty = "";
        Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
        try {
            intent.putExtra("file_operation", operation);
            intent.putExtra("COPY_EXTRA_OBJS", itemsJson);
            intent.putExtra("STORAGE_TYPE", targetType);
            intent.putExtra("SRC_STORAGE_TYPE", storageType);
            intent.putExtra("SRC_CLOUD_ID", cloudId);
            intent.putExtra("CLOUD_ID", targetCloudId);
            intent.putExtra("FILE_OPS_TIMESTAMP", "" + System.currentTimeMillis());
            // A VAULT source passes its four key fields so the new screen can read the encrypted
            // items.
            if (storageType.equals("VAULT")) {
                intent.putExtra("ENCRYPT_KEY", vaultConfig.encryptKey);
                intent.putExtra("master_p", vaultConfig.masterKdf);
                intent.putExtra("master_a", vaultConfig.masterCipher);
                intent.putExtra("master_c", vaultConfig.masterMode);
            }
            intent.putExtra("CURRENT_PATH", currentPath);
            intent.putExtra("ROOT_PATH", rootPath);
            // ROOT_NODES holds one object whose node is "root" for GDRIVE and "/" for every other
            // target.
            String rootNode = targetType.equals("GDRIVE") ? "root" : "/";
            JSONArray array = new JSONArray();
            try {
                JSONObject object = new JSONObject();
                object.put("node", rootNode);
                array.put(object);
                intent.putExtra("ROOT_NODES", array.toString());
            } catch (Exception e) {}
            startActivity(intent, null);
            // Outside ZIP, if the target type equals srcStorageType and the target id equals
            // cloudId (a null reads as ""), this activity exits with a right slide. Otherwise it
            // stays and only clears the selection.
            if (!storageType.equals("ZIP")) {
                String srcType = this.srcStorageType;
                if (targetType.equals(srcType == null ? "" : srcType)) {
                    String id = cloudId;
                    if ((targetCloudId == null ? "" : targetCloudId).equals(id != null ? id : empty)) {
                        exitWithTasks(true);
                        return;
                    }
                }
            }
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            listAdapter.clearSelection();
        } catch (Exception e) {
            ErrorReporter.report(e, this, 1);
        }
    }

    /**
     * Appends each item whose getId2 is not yet cached, creating the cache on first use. Each item
     * costs a linear scan of the cache, so the work is list size times cache size.
     */
    public final void addToFilterCache(ArrayList<FileItem> list) {
        if (filterCache == null) {
            filterCache = new ArrayList<>();
        }
        for (FileItem item : list) {
            boolean found = false;
            for (int i = 0; i < filterCache.size(); i++) {
                if (item.getId2().equals(filterCache.get(i).getId2())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                filterCache.add(item);
            }
        }
    }

    /**
     * Hides the spinner even when nothing runs. A running listing is cancelled with interruption
     * and dropped; a task already cancelled keeps its reference.
     */
    public final void cancelListTask() {
        progressBar.setVisibility(View.INVISIBLE);
        FileListTask task = this.listTask;
        if (task != null && !task.isCancelled()) {
            this.listTask.cancel(true);
            this.listTask = null;
        }
    }

    /**
     * For each given item, removes the first cache entry with the same getId2, and the inner scan
     * stops there. Items not in the cache are skipped. Nothing is removed when the cache is null
     * or empty.
     */
    public final void removeFromFilterCache(ArrayList<FileItem> list) {
        Log.i("delete from filter cache s ", new StringBuilder("").append(list.size()).toString());
        Log.i("delete from filter cache d ", "" + filterCache.size());
        ArrayList<FileItem> cache = filterCache;
        if (cache != null && cache.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < filterCache.size(); j++) {
                    Log.i("delete from filter s id ",
                            new StringBuilder("").append(list.get(i).getId2()).toString());
                    if (list.get(i).getId2().equals(filterCache.get(j).getId2())) {
                        filterCache.remove(j);
                        Log.i("delete from filter d id", "" + list.get(i).getId2());
                        break;
                    }
                }
            }
            Log.i("delete from filter cache d f ",
                    new StringBuilder("").append(filterCache.size()).toString());
        }
    }

    /**
     * Builds the breadcrumb bar for MUSIC, DOCUMENTS and RECYCLE BIN, whose crumbs are a flat list
     * of folders rather than a path. list must hold at least one FileItem because its first
     * entry's name becomes the root label. selectionMode is left at the adapter's own value, which
     * getCurrentItem reads.
     */
    public final void setupPathBar(ArrayList list, int selected) {
        pathBarReady = true;
        pathRecycler = (RecyclerView) findViewById(R.id.rcvStorageTopPathsBar);
        TopPathAdapter adapter = new TopPathAdapter(this, this);
        pathAdapter = adapter;
        // Note icon for MUSIC, recycle-bin icon for RECYCLE BIN, documents icon otherwise.
        int icon = storageType.equals("MUSIC") ? R.drawable.ic_music_note : storageType.equals("RECYCLE BIN") ? R.drawable.ic_recycle_bin : R.drawable.ic_home_docs;
        String title = ((FileItem) list.get(0)).getName2();
        adapter.defaultIconRes = icon;
        adapter.rootLabel = title;
        for (int i = 0; i < list.size(); i++) {
            pathAdapter.addItem((FileItem) list.get(i));
        }
        pathAdapter.selectedPosition = selected;
        // Horizontal orientation (0), not reversed.
        LinearLayoutManager manager = new LinearLayoutManager(this, 0, false);
        pathRecycler.setLayoutManager(manager);
        pathRecycler.setAdapter(pathAdapter);
    }

    /**
     * Starts a FileListTask for one folder on the thread pool, passing the sort order, the
     * hidden-file flag and the current SearchFilter; results return through the FileListListener
     * callbacks. With a null folder the spinner shows but no task starts. The new task replaces
     * listTask.
     */
    public final void listFolder(FileItem folder) {
        progressBar.setVisibility(View.VISIBLE);
        if (folder != null) {
            ArrayList list = new ArrayList<>();
            list.add(folder);
            this.listTask = new FileListTask();
            ArrayList<FileItem> requested = new ArrayList<>();
            requested.add(folder);
            // Outside DOCUMENTS and MUSIC, folders are listed even when this is reached without
            // reloadFolder, as it is from openItem.
            if (!storageType.equals("DOCUMENTS") && !storageType.equals("MUSIC")) {
                this.searchFilter.options.put("FOLDERS", Boolean.TRUE);
            }
            FileListTask task = this.listTask;
            String sortMode = this.sortMode;
            SearchFilter filter = this.searchFilter;
            boolean showHidden = this.showHidden;
            task.listener = this;
            task.sortOrder = sortMode;
            task.showHidden = showHidden;
            task.filter = filter;
            task.folder = null;
            task.deepFolders = requested;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) list.toArray(new FileItem[list.size()]));
        }
    }

    /**
     * Moves the breadcrumb bar to item. The first call creates the adapter with item as its only
     * crumb and selectionMode 1. Example: with crumbs [root, A, B], item A leads to truncateTo(1),
     * and a new item C gives [root, A, B, C] with C scrolled into view.
     */
    public final void updatePathBar(FileItem item) {
        pathRecycler = (RecyclerView) findViewById(R.id.rcvStorageTopPathsBar);
        if (this.pathAdapter == null) {
            (this.pathAdapter = new TopPathAdapter(this, this)).addItem(item);
            this.pathAdapter.selectionMode = 1;
            LinearLayoutManager manager = new LinearLayoutManager(this, 0, false);
            pathRecycler.setLayoutManager(manager);
            pathRecycler.setAdapter(this.pathAdapter);
            return;
        }
        for (int i = 0; i < this.pathAdapter.items.size(); i++) {
            if (this.pathAdapter.items.get(i).getId2().equals(item.getId2())) {
                if (i == 0) {
                    // A match at the root crumb truncates only when other crumbs exist.
                    if (this.pathAdapter.getItemCount() > 1) {
                        this.pathAdapter.truncateTo(i);
                    }
                    return;
                }
                this.pathAdapter.truncateTo(i);
                return;
            }
        }
        int count = this.pathAdapter.getItemCount();
        // The old last crumb loses its current state (0) before item is appended as the new last
        // crumb.
        if (count > 0) {
            TopPathAdapter adapter = this.pathAdapter;
            int last = count - 1;
            adapter.setItemState(last, 0);
            this.pathAdapter.notifyItemChanged(last);
        }
        this.pathAdapter.addItem(item);
        TopPathAdapter adapter = this.pathAdapter;
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        pathRecycler.scrollToPosition(this.pathAdapter.getItemCount() - 1);
    }

    /**
     * Rebuilds the breadcrumb bar from root and path and returns the deepest crumb, which callers
     * then list. It returns null when building throws. The root crumb comes from
     * FileTasks.createRootFolder, and each crumb gets state 0 as it is added.
     */
    public final FileItem buildPathBar(String type, String root, String path, ItemLabel storageConnection) {
        boolean isDrive = storageType.equals("GDRIVE");
        Integer inactive = 0;
        FileItem current = null;
        if (isDrive) {
            pathRecycler = (RecyclerView) findViewById(R.id.rcvStorageTopPathsBar);
            (this.pathAdapter = new TopPathAdapter(this, this)).selectionMode = 1;
            try {
                // Each segment after the first takes its id from rootNodes at the same index.
                // Example: a path "/A/B" splits into ["", "A", "B"]; A uses rootNodes[1] and B
                // uses rootNodes[2], so rootNodes needs at least as many entries as there are
                // parts. In this branch no crumb is set to state 1.
                String[] parts = path.split("/");
                FileItem node = FileTasks.createRootFolder(type, root, root, storageConnection, getApplicationContext());
                this.pathAdapter.addItem(node);
                this.pathAdapter.setItemState(0, inactive);
                int index = 0;
                for (String part : parts) {
                    // The first segment is the drive root itself
                    if (index != 0) {
                        node = FileItemFactory.cloudChild(node, part, rootNodes.get(index));
                        this.pathAdapter.addItem(node);
                        TopPathAdapter adapter = this.pathAdapter;
                        adapter.setItemState(adapter.getItemCount() - 1, inactive);
                    }
                    index++;
                }
                LinearLayoutManager manager = new LinearLayoutManager(this, 0, false);
                pathRecycler.setLayoutManager(manager);
                pathRecycler.setAdapter(this.pathAdapter);
                current = node;
            } catch (Exception e) {
                ErrorReporter.report(e, getApplicationContext(), 0);
            }
            return current;
        }
        pathRecycler = (RecyclerView) findViewById(R.id.rcvStorageTopPathsBar);
        (this.pathAdapter = new TopPathAdapter(this, this)).selectionMode = 1;
        try {
            FileItem node = FileTasks.createRootFolder(type, root, root, storageConnection, getApplicationContext());
            this.pathAdapter.addItem(node);
            this.pathAdapter.setItemState(0, inactive);
            // When the path is the root itself, only the root crumb is added.
            if (!path.equals(root)) {
                String relative;
                if (type.equals("SDCardDoc")) {
                    // SDCardDoc paths are document URIs. The relative path is the second
                    // colon-separated part of the document id, and an id without a colon returns
                    // only the root crumb.
                    String[] idParts = DocumentsContract.getDocumentId(Uri.parse(path)).split(":");
                    if (idParts.length <= 1) {
                        return node;
                    }
                    relative = idParts[1];
                } else {
                    // Example: root "/mnt/x" with path "/mnt/x/A/B" gives "A/B". Root "/" with
                    // path "/A/B" also gives "A/B", because a root ending in "/" is cut without
                    // skipping one more character.
                    relative = root.endsWith("/") ? path.substring(root.length()) : path.substring(root.length() + 1);
                }
                String[] parts = relative.split("/");
                int index = 0;
                for (String part : parts) {
                    node = FileItemFactory.child(node, part);
                    // For VAULT each crumb shows the restored display name at the same index, so
                    // vaultNodeNames needs one entry per segment.
                    if (vaultNodeNames != null && storageType.equals("VAULT")) {
                        node.setDisplayName(vaultNodeNames.get(index));
                    }
                    this.pathAdapter.addItem(node);
                    TopPathAdapter adapter = this.pathAdapter;
                    adapter.setItemState(adapter.getItemCount() - 1, inactive);
                    index++;
                }
            }
            TopPathAdapter adapter = this.pathAdapter;
            // Only the last crumb gets state 1, which marks the shown folder.
            adapter.setItemState(adapter.getItemCount() - 1, 1);
            LinearLayoutManager manager = new LinearLayoutManager(this, 0, false);
            pathRecycler.setLayoutManager(manager);
            pathRecycler.setAdapter(this.pathAdapter);
            return node;
        } catch (Exception e) {
            ErrorReporter.report(e, getApplicationContext(), 0);
            return null;
        }
    }

    /**
     * Finishes with a right or left slide, chosen by z. When AppUtils shows its rate prompt, the
     * activity stays open and nothing else happens.
     */
    public final void finishActivity(boolean z) {
        if (AppUtils.showRatePromptIfDue(this)) {
            return;
        }
        finish();
        if (z) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
        }
    }

    /**
     * Handles an option picked in the selection's MoreOptionsSheet and applies it to all selected
     * items; with no selection it does nothing. Rename and open-with use only the first selected
     * item, whose position follows the adapter's getSelectedItems. Options not named here are
     * ignored.
     */
    public final void onMoreOptionAction(String option) {
        FileListAdapter adapter = listAdapter;
        if (adapter != null && adapter.getSelectedItems().size() != 0) {
            ArrayList<FileItem> list = listAdapter.getSelectedItems();
            if (option.equals("MORE_OPTION_FILE_INFO")) {
                FileActionUtils.showDetailsDialog(list, this, getSupportFragmentManager(), getApplicationContext(), storageType,
                        cloudId);
            } else if (option.equals("MORE_OPTION_RENAME")) {
                renameItem(list.get(0));
            } else if (option.equals("MORE_OPTION_MOVE")) {
                showTransferSheet(list, "Move");
            } else if (option.equals("MORE_OPTION_ZIPFILE")) {
                showZipDialog(list);
            } else if (option.equals("MORE_OPTION_MOVE_OUT_OF_VAULT")) {
                moveOutOfVault(list);
                listAdapter.clearSelection();
            } else if (option.equals("MORE_OPTION_OPEN_WITH")) {
                listAdapter.clearSelection();
                openItem(list.get(0), true);
            } else if (option.equals("MORE_OPTION_MOVE_TO_VAULT")) {
                listAdapter.clearSelection();
                FileItemFactory.moveToVault(this, storageType, list);
            } else if (option.equals("MORE_OPTION_ADD_FAV")) {
                FavoritesManager.addAllToFavorites(getApplicationContext(), list);
                listAdapter.clearSelection();
            }
        }
    }

    /**
     * Applies a changed item to the list. id is the old id, so a rename still finds its row before
     * setId changes it. With only the placeholder shown, the folder is relisted instead.
     */
    public final void onItemUpdated(FileItem updated, String id) {
        if (listAdapter.isEmptyPlaceholder()) {
            refreshFolder(null);
            return;
        }
        // The matching row takes the new size, time, names and id and is redrawn alone.
        for (int i = 0; i < listAdapter.getItemCount(); i++) {
            if (id.equals(listAdapter.getItem(i).getId2())) {
                FileItem existing = listAdapter.getItem(i);
                try {
                    existing.setSize(updated.getSize());
                    existing.setUpdatedTime(updated.getUpdatedTime());
                    existing.setName(updated.getName2());
                    existing.setDisplayName(updated.getDisplayName());
                    existing.setId(updated.getId2());
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
                listAdapter.notifyItemChanged(i);
                return;
            }
        }
        // When no row matches, the item is appended, scrolled to and added to filterCache, which
        // must already exist at this point.
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(updated);
        int count = listAdapter.getItemCount();
        listAdapter.addItems(list);
        fileRecycler.scrollToPosition(count);
        filterCache.add(updated);
    }

    @Override
    public final void onResult(ArrayList<MediaStoreFolder> mediaFolders, Exception e) {
        progressBar.setVisibility(View.INVISIBLE);
        mediaTask = null;
        this.mediaFolders = mediaFolders;
        if (!storageType.equals("MUSIC")) {
            storageType.equals("DOCUMENTS");
        }
        int size = this.mediaFolders.size();
        int selected = 0;
        // With no folders, an info dialog reports it, and its OK result (OPTION_SHOW_INFO_OK)
        // exits the screen.
        if (size == 0) {
            InfoOkDialog dialog = new InfoOkDialog();
            Context applicationContext = getApplicationContext();
            String title;
            String message;
            if (storageType.equals("MUSIC")) {
                title = applicationContext.getString(R.string.main_item_music);
                message = applicationContext.getString(R.string.error_no_music);
            } else {
                title = applicationContext.getString(R.string.main_item_docs);
                message = applicationContext.getString(R.string.error_no_doc);
            }
            Bundle bundle = new Bundle();
            bundle.putString("strKeyInfoTitle", title);
            bundle.putString("strKeyInfoMsg", message);
            bundle.putBoolean("srcKeyIScancelVisible", false);
            bundle.putString("srcKeyCanelLabel", applicationContext.getString(R.string.no));
            bundle.putString("srcKeyOkLabel", applicationContext.getString(R.string.ok));
            dialog.setArguments(bundle);
            getSupportFragmentManager().setFragmentResultListener(InfoOkDialog.buildRequestKey(), this,
                    new FragmentResultListener() {
                @Override
                public final void onFragmentResult(String key, Bundle result) {
                    if (result.getString("strSkyObjOp", "").equals("OPTION_SHOW_INFO_OK")) {
                        FilesActivity.this.exitWithTasks(false);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(),
                    new StringBuilder("dlg_info_media_").append((int) System.currentTimeMillis())
                    .toString());
        } else {
            ArrayList<MediaStoreFolder> folders = this.mediaFolders;
            ArrayList list = new ArrayList<>();
            try {
                Iterator<MediaStoreFolder> iterator = folders.iterator();
                int count = 0;
                // An item is added before ++count <= 30 is checked, so at most 31 folders are
                // kept: after the 31st add, count becomes 31 and the loop ends.
                do {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    list.add(iterator.next());
                } while (++count <= 30);
            } catch (Exception e2) {
                ErrorReporter.report(e2, this, 1);
            }
            // The crumb whose file path equals currentPath is selected and loaded. With no match,
            // or with an empty path, the first crumb is used.
            String path = currentPath;
            if (path != null && !path.equals("")) {
                for (int i = 0; i < list.size(); i++) {
                    if (((FileItem) list.get(i)).getFilePath().equals(currentPath)) {
                        selected = i;
                        break;
                    }
                }
            }
            setupPathBar(list, selected);
            reloadFolder(pathAdapter.getItem(selected));
        }
    }

    /**
     * Returns the positions in list whose item differs, by updated time or by size, from the item
     * with the same id in map. The new time and size are copied into the list item first. Every id
     * in list must be in map; otherwise the lookup yields null and the comparison throws. Example:
     * sizes [10, 20] in list and [10, 25] in map give [1].
     */
    public final ArrayList<Integer> diffLongSetModified(ArrayList<FileItem> list, HashMap<String, FileItem> map) {
        ArrayList<Integer> changed = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            FileItem item = list.get(i);
            FileItem fresh = map.get(item.getId2());
            if (fresh.getUpdatedTime() != item.getUpdatedTime() || fresh.getSize() != item.getSize()) {
                try {
                    item.setUpdatedTime(fresh.getUpdatedTime());
                    item.setSize(fresh.getSize());
                } catch (Exception e) {}
                changed.add(Integer.valueOf(i));
            }
        }
        return changed;
    }

    /**
     * Returns the shown folder. With selectionMode 0 it is the crumb at selectedPosition; with any
     * other mode it is the last crumb, and buildPathBar and updatePathBar set mode 1. This needs a
     * path bar to exist.
     */
    public final FileItem getCurrentItem() {
        TopPathAdapter adapter = this.pathAdapter;
        if (adapter.selectionMode == 0) {
            return adapter.getItem(adapter.selectedPosition);
        }
        return adapter.getItem(adapter.getItemCount() - 1);
    }

    @Override
    public final void onRangeChanged(int selectedFolders, int selectedCount) {
        View shareButton = findViewById(R.id.llFilesOperationsBottomBar).findViewById(R.id.llFilesLongClickShare);
        if (selectedFolders == 0 && !storageType.equals("RECYCLE BIN")) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }
        TextView countView = (TextView) findViewById(R.id.txtAudioTopBarLongClickCount);
        countView.setTag(Integer.valueOf(selectedCount));
        // The raw count is stored as the view's tag and shown formatted for the first configured
        // locale, e.g. 1234 as "1,234" in an English locale; with no locale the plain digits are
        // shown.
        Locale locale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        String fallback = "" + selectedCount;
        countView.setText(locale != null ? NumberFormat.getInstance(locale).format(selectedCount) : fallback);
    }

    /**
     * GRID gives four columns, or one column when only the placeholder is shown; any other
     * displayMode gives a vertical list. listAdapter is read, so it must be set before this is
     * called.
     */
    public final RecyclerView.LayoutManager buildLayoutManager() {
        String mode = this.displayMode;
        if (mode.equals("GRID")) {
            return new GridLayoutManager(this, listAdapter.isEmptyPlaceholder() ? 1 : 4);
        }
        return new LinearLayoutManager(this);
    }

    @Override
    public final void onPathSelected(FileItem item) {
        ZipTask zip = zipTask;
        if (zip != null && !zip.isCancelled()) {
            AppUtils.showSnackbar(this, rootLayout, getResources().getString(R.string.str_unzip_msg_please_wait));
            return;
        }
        FileListTask list = listTask;
        if (list != null && !list.isCancelled()) {
            Log.v("FilesActivity", "mListFilesAsync != null");
            return;
        }
        MediaListTask media = mediaTask;
        if (media != null && !media.isCancelled()) {
            Log.v("FilesActivity", "mMediaStoreAlbumAsync != null");
            return;
        }
        reloadFolder(item);
    }

    /**
     * Copies the values of the selection map, so their order follows HashMap iteration, not list
     * order. It returns null and shows a toast when nothing is selected, so callers test for null.
     */
    public final ArrayList<FileItem> getSelectedItems() {
        Iterator<Map.Entry<String, FileItem>> iterator = listAdapter.selectedItems.entrySet().iterator();
        ArrayList<FileItem> list = new ArrayList<>();
        while (iterator.hasNext()) {
            list.add(iterator.next().getValue());
        }
        if (list.size() == 0) {
            Toast.makeText(this, "No items are selected", Toast.LENGTH_LONG).show();
            return null;
        }
        return list;
    }

    /**
     * Saved state wins whenever it exists, even when it lacks the key and so yields null. With
     * neither bundle the result is "".
     */
    public final String getExtraOrState(String key, Bundle extras, Bundle savedState) {
        if (savedState != null) {
            Log.i("FilesActivity",
                    new StringBuilder().append("key=").append(key).append(" from savedinstance:").append(savedState.getString(key))
                    .toString());
            return savedState.getString(key);
        }
        if (extras != null) {
            Log.i("FilesActivity",
                    new StringBuilder().append("key=").append(key).append(" from extra:").append(extras.getString(key)).toString());
            return extras.getString(key);
        }
        return "";
    }

    /**
     * Opens a tapped item. A click blocked by clickGuard is dropped; otherwise the running listing
     * is cancelled and the keyboard hidden first. In RECYCLE BIN nothing opens. Folders are listed
     * after the current scroll position is saved.
     */
    public final void openItem(FileItem item, boolean openWith) {
        if (clickGuard.isBlocked()) {
            return;
        }
        cancelListTask();
        AppUtils.hideKeyboard(this, filterEdit);
        try {
            if (storageType.equals("RECYCLE BIN")) {
                return;
            }
            if (item.isFile()) {
                FileItem parent = listAdapter.currentItem;
                // Local files other than vault files open straight from their path: SQLite files
                // in StorageFragment's database view, and all others by MIME type through
                // FileIntents.
                if (item.isLocal() && !item.getType().equals("LOCAL_VAULT_FILE")) {
                    try {
                        if (FileUtil.isFileTypeSqlite(item.getFilePath())) {
                            StorageFragment.openDatabaseDisplay(this, item.getFilePath());
                            return;
                        }
                        String mimeType = FileUtil.getMimeType(item.getName2());
                        new FileIntents().loadSingleFile(this, mimeType, getSupportFragmentManager(), parent, item, openWith,
                                sortMode);
                    } catch (Exception e) {
                        String localizedMessage = e.getLocalizedMessage();
                        if (localizedMessage == null) {
                            localizedMessage = "Unknown Error";
                        }
                        // Shows at most the first 100 characters of the message; for example, a
                        // 250-character message is cut to 100.
                        Snackbar.make(rootLayout,
                                localizedMessage.substring(0,
                                localizedMessage.length() <= 100 ? localizedMessage.length() : 100), 0).show();
                    }
                } else {
                    // Without open-with, audio, video, image and notepad-type files open through
                    // FileIntents.openItem. A notepad-type GOOGLEDRIVE_FILE skips that branch and
                    // is fetched first.
                    if (!openWith) {
                        if (FileUtil.isFileTypeAudio(item.getName2()) || FileUtil.isFileTypeVideo(item.getName2())) {
                            FileIntents.openItem(this, parent, item, sortMode);
                            return;
                        }
                        if (FileUtil.isFileTypeForMyNotePad(item.getName2())
                                && !item.getType().equals("GOOGLEDRIVE_FILE")) {
                            FileIntents.openItem(this, parent, item, sortMode);
                            return;
                        }
                        if (FileUtil.isFileTypeImage(item.getName2())) {
                            FileIntents.openItem(this, parent, item, sortMode);
                            return;
                        }
                    }
                    // Every other remote or vault file, and every open-with request, is fetched by
                    // FileOpener. Its deleteOnFinish follows openWith, and the result arrives in
                    // onFilesReady.
                    FileOpener handler = new FileOpener();
                    handler.finishListener = this;
                    handler.deleteOnFinish = openWith;
                    ArrayList<FileItem> list = new ArrayList<>();
                    list.add(item);
                    handler.files = list;
                    handler.show(this);
                }
            } else if (!storageType.equals("RECYCLE BIN")) {
                // Clearing the filter must not re-filter the old folder, which is why
                // ignoreFilterChange is set first.
                ignoreFilterChange = true;
                filterEdit.setText("");
                try {
                    // Remember the first visible item so the list can scroll back to it
                    RecyclerView.LayoutManager layoutManager = fileRecycler.getLayoutManager();
                    // The cast follows displayMode. If it does not match the layout manager, or
                    // nothing is visible, the catch skips saving. The saved value is the item's
                    // name, keyed by the current folder's id.
                    String mode = this.displayMode;
                    int first = mode.equals("GRID") ? ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition()
                            : ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    String name = listAdapter.getItem(first).getName2();
                    Log.i("FilesActivity", "scrollItem added in map=" + listAdapter.currentItem.getId2() + " : " + name);
                    scrollPositions.put(listAdapter.currentItem.getId2(), name);
                } catch (Exception e) {}
                listFolder(item);
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error processing the folder", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onItemMenuClick(FileItem item, View anchor) {
        ArrayList list = new ArrayList<>();
        boolean showFileActions;
        if (storageType.equals("VAULT")) {
            list.add("MORE_OPTION_SELECT");
            list.add("MORE_OPTION_FILE_INFO");
            list.add("MORE_OPTION_RENAME");
            list.add("MORE_OPTION_SHARE");
            list.add("MORE_OPTION_OPEN");
            list.add("MORE_OPTION_OPEN_WITH");
            list.add("MORE_OPTION_DELETE_PERMANENTLY");
            list.add("MORE_OPTION_MOVE_OUT_OF_VAULT");
            showFileActions = false;
        } else if (storageType.equals("RECYCLE BIN")) {
            list.add("MORE_OPTION_SELECT");
            list.add("MORE_OPTION_FILE_INFO");
            list.add("MORE_OPTION_DELETE_PERMANENTLY");
            list.add("MORE_OPTION_RESTORE");
            showFileActions = false;
        } else if (!storageType.equals("ZIP")) {
            list.add("MORE_OPTION_SELECT");
            if (item.isFile()) {
                list.add("MORE_OPTION_SHARE");
            }
            list.add("MORE_OPTION_COPY");
            list.add("MORE_OPTION_OPEN");
            if (item.isFile()) {
                list.add("MORE_OPTION_OPEN_WITH");
            }
            list.add("MORE_OPTION_FILE_INFO");
            list.add("MORE_OPTION_DELETE");
            list.add("MORE_OPTION_RENAME");
            list.add("MORE_OPTION_MOVE");
            if (storageType.equals("Storage") || storageType.equals("DOCUMENTS") || storageType.equals("DOWNLOADS")
                    || storageType.equals("MUSIC")) {
                list.add("MORE_OPTION_MOVE_TO_VAULT");
            }
            if (item.getName2().endsWith(".zip")) {
                list.add("MORE_OPTION_UNZIPFILE");
            } else {
                list.add("MORE_OPTION_ZIPFILE");
            }
            if (!storageType.equals("VAULT") && !storageType.equals("RECYCLE BIN") && !storageType.equals("ZIP")) {
                list.add("MORE_OPTION_ADD_FAV");
            }
            // showFileActions is true only for the general storage branch and is passed to
            // MoreOptionsPopup.
            showFileActions = true;
        } else {
            list.add("MORE_OPTION_SELECT");
            list.add("MORE_OPTION_SHARE");
            list.add("MORE_OPTION_COPY");
            list.add("MORE_OPTION_OPEN");
            list.add("MORE_OPTION_OPEN_WITH");
            showFileActions = false;
        }
        AppUtils.hideKeyboard(this, filterEdit);
        moreOptionsPopup = new MoreOptionsPopup(this, showFileActions);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.rounded_dropdown);
        moreOptionsPopup.setBackgroundDrawable(drawable);
        moreOptionsPopup.setOutsideTouchable(true);
        moreOptionsPopup.setFocusable(true);
        moreOptionsPopup.inflateOptionList().setAdapter(new MoreOptionsAdapter(getApplicationContext(), this, item, list));
        moreOptionsPopup.setAnimationStyle(R.style.DialogAnimation);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // TOP|LEFT, so the popup's corner sits on the anchor's screen position.
        moreOptionsPopup.showAtLocation(anchor, android.view.Gravity.TOP | android.view.Gravity.LEFT, location[0], location[1]);
    }

    /**
     * Renders list as the contents of folder. A null or empty list, or a filter matching nothing,
     * becomes a single DUMMY placeholder item. The same folder shown again with no filter, no
     * forced rebuild and real items on both sides is patched in place. Any other case builds a new
     * adapter. Nothing is drawn while the activity is finishing or destroyed.
     */
    public final void showItems(FileItem folder, ArrayList<FileItem> list, boolean force) {
        if (list == null || list.size() == 0) {
            list = new ArrayList<>();
            list.add(FileItemFactory.dummyItem());
        }
        // Recycle-bin entries whose names start with "meta_" are hidden, and the adapter is
        // rebuilt for every RECYCLE BIN call.
        if (storageType.equals("RECYCLE BIN")) {
            Iterator<FileItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getName2().startsWith("meta_")) {
                    iterator.remove();
                }
            }
            force = true;
        }
        if (!isDestroyed() && !isFinishing()) {
            // Filters by case-insensitive substring of the display name; an empty filter keeps
            // every item.
            String filter = filterEdit.getText().toString();
            ArrayList<FileItem> visible = new ArrayList<>();
            for (FileItem item : list) {
                if (item.getDisplayName().toLowerCase().contains(filter.toLowerCase())) {
                    visible.add(item);
                }
            }
            if (visible.size() == 0) {
                visible.add(FileItemFactory.dummyItem());
            }
            // Same folder reloaded: update the existing adapter in place
            if (filter.equals("") && !forceNewAdapter && !force && listAdapter != null && folder != null
                    && folder.getId2().equals(listAdapter.currentItem.getId2())
                    && !listAdapter.items.get(0).getType().equals("DUMMY")
                    && !visible.get(0).getType().equals("DUMMY")) {
                ArrayList<FileItem> current = listAdapter.items;
                update: {
                    if (current.size() == 1 && current.get(0).getType().equals("DUMMY")) {
                        FileListAdapter adapter = listAdapter;
                        adapter.items = visible;
                        adapter.notifyDataSetChanged();
                    } else {
                        // Items are matched by getId2. removed holds positions in the current list
                        // that are missing from the new one, and added holds positions in the new
                        // list that are missing from the current one.
                        HashMap<String, FileItem> currentMap = toMap(current);
                        HashMap<String, FileItem> newMap = toMap(visible);
                        ArrayList<Integer> removed = new ArrayList<>();
                        for (int i = 0; i < current.size(); i++) {
                            if (newMap.get(current.get(i).getId2()) == null) {
                                removed.add(Integer.valueOf(i));
                            }
                        }
                        ArrayList<Integer> added = new ArrayList<>();
                        for (int i = 0; i < visible.size(); i++) {
                            if (currentMap.get(visible.get(i).getId2()) == null) {
                                added.add(Integer.valueOf(i));
                            }
                        }
                        FileListAdapter adapter;
                        // Only removals: the current list is edited in place, and one range notice
                        // is sent when the removed positions are consecutive. Example: [3, 4, 5]
                        // gives last 5 == 3 + 3 - 1, so notifyItemRangeRemoved(3, 3). [2, 5] gives
                        // 5 != 2 + 2 - 1, so the adapter takes the new list and redraws fully.
                        if (removed.size() > 0 && added.size() == 0) {
                            ArrayList<FileItem> removedItems = new ArrayList<>();
                            removed.sort(Comparator.naturalOrder());
                            for (int i = 0; i < removed.size(); i++) {
                                removedItems.add(current.get(removed.get(i).intValue()));
                            }
                            for (int i = 0; i < removedItems.size(); i++) {
                                for (int j = 0; j < current.size(); j++) {
                                    if (current.get(j).getId2().equals(removedItems.get(i).getId2())) {
                                        current.remove(j);
                                        break;
                                    }
                                }
                            }
                            int last = removed.get(removed.size() - 1);
                            int first = removed.get(0);
                            if (last == removed.size() + first - 1) {
                                listAdapter.notifyItemRangeRemoved(removed.get(0), removed.size());
                            } else {
                                adapter = listAdapter;
                                adapter.items = visible;
                                adapter.notifyDataSetChanged();
                            }
                        } else if (removed.size() == 0 && added.size() > 0) {
                            // Only additions: the new items are appended at the end, whatever
                            // their position in the new list, and one inserted range covers them.
                            // Example: 8 current items and 2 added give notifyItemRangeInserted(8,
                            // 2).
                            int size = current.size();
                            for (int i = 0; i < added.size(); i++) {
                                current.add(visible.get(added.get(i).intValue()));
                            }
                            listAdapter.notifyItemRangeInserted(size, added.size());
                        } else {
                            // Otherwise, time and size changes are copied into the current items.
                            // No change means no redraw, and consecutive changed positions get one
                            // range notice. When items were both added and removed, an id in
                            // current has no entry in newMap, so diffLongSetModified throws and
                            // the catch falls through to the full replacement below. Scattered
                            // changes fall through there as well.
                            try {
                                ArrayList<Integer> changed = diffLongSetModified(current, newMap);
                                if (changed.size() == 0) {
                                    break update;
                                }
                                changed.sort(Comparator.naturalOrder());
                                if (changed.get(changed.size() - 1).intValue()
                                        == changed.get(0).intValue() + changed.size() - 1) {
                                    RecyclerView.Adapter recyclerAdapter = listAdapter;
                                    int start = changed.get(0);
                                    int size = changed.size();
                                    recyclerAdapter.notifyItemRangeChanged(start, size);
                                    break update;
                                }
                            } catch (Exception e) {}
                            adapter = listAdapter;
                            adapter.items = visible;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                forceNewAdapter = false;
                return;
            }
            // Restores a selection saved before recreation. Saved ids are matched against the
            // visible items, the selection header is shown with the saved counts, and the saved
            // list is then cleared so later rebuilds start unselected. Without a saved selection,
            // onRefresh hides the selection bars.
            HashMap<String, FileItem> restored = new HashMap<>();
            ArrayList<String> saved = savedSelectedItems;
            if (saved != null && saved.size() > 0) {
                for (FileItem item : visible) {
                    for (String id : savedSelectedItems) {
                        if (id.equals(item.getId2())) {
                            restored.put(id, item);
                            break;
                        }
                    }
                }
                ArrayList<String> stillSaved = savedSelectedItems;
                if (stillSaved != null && stillSaved.size() > 0) {
                    onClearSelection();
                    onRangeChanged(savedSelectedFolderCount, savedSelectedItems.size());
                }
                savedSelectedItems.clear();
            } else {
                onRefresh();
            }
            listAdapter = new FileListAdapter(this, folder, this, visible, displayMode, sortMode, -1);
            if (restored.size() > 0) {
                FileListAdapter adapter = listAdapter;
                adapter.selectedItems = restored;
                adapter.selectionMode = savedSelectionMode;
            }
            listAdapter.showParentName = false;
            // The list scroll is reset unless the list has more than 5 items and a name was saved
            // for this folder.
            if ((listAdapter.getItemCount() > 5 ? scrollPositions.get(folder.getId2()) : null) == null) {
                app.util.RecyclerUtils.reset(fileRecycler, getApplicationContext());
            }
            fileRecycler.setLayoutManager(buildLayoutManager());
            fileRecycler.setAdapter(listAdapter);
            forceNewAdapter = false;
            // Lists of 5 items or fewer skip scroll restoring.
            if (listAdapter.getItemCount() <= 5) {
                return;
            }
            // After the next layout, the saved name is looked up and scrolled to. The listener
            // removes itself after one run; a missing name or no match leaves position at -1 and
            // nothing scrolls.
            fileRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    String target = FilesActivity.this.scrollPositions.get(folder.getId2());
                    int position;
                    search: {
                        if (target != null) {
                            FileListAdapter adapter = FilesActivity.this.listAdapter;
                            if (!adapter.isEmptyPlaceholder()) {
                                for (position = 0; position < adapter.items.size(); position++) {
                                    FileItem item = adapter.items.get(position);
                                    // Vault files and folders are matched by display name, every
                                    // other item by name.
                                    if (!item.getType().equals("LOCAL_VAULT_FILE")
                                            && !item.getType().equals("SKY_LOCAL_VAULT_FOLDER")
                                            ? target.equals(item.getName2())
                                            : target.equals(adapter.items.get(position).getDisplayName())) {
                                        break search;
                                    }
                                }
                            }
                        }
                        position = -1;
                    }
                    Log.i("FilesActivity",
                            new StringBuilder("parent id=").append(folder.getId2()).append(", scrollItemTo=")
                            .append(target == null ? "null" : target).append(", scrollItemPos=").append(position)
                            .toString());
                    FilesActivity.this.fileRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (position != -1) {
                        FilesActivity.this.fileRecycler.scrollToPosition(position);
                    }
                }
            });
        }
    }

    /**
     * Keys items by getId2; when two items share an id, the later one wins.
     */
    public final HashMap<String, FileItem> toMap(ArrayList<FileItem> list) {
        HashMap<String, FileItem> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            map.put(list.get(i).getId2(), list.get(i));
        }
        return map;
    }

    /**
     * Lets the user pick a copy or move target. The choice returns through the
     * FilesOperationResultListener registered in onCreate under CopyTargetsSheet's request key.
     */
    public final void showTransferSheet(ArrayList<FileItem> list, String operation) {
        CopyTargetsSheet sheet = new CopyTargetsSheet();
        sheet.setArguments(sheet.createArguments(operation, list));
        sheet.show(getSupportFragmentManager(), CopyTargetsSheet.buildRequestKey());
    }

    /**
     * Leaves the screen, first deleting temporary files when the storage type calls for it. If no
     * crumb exists, it finishes at once.
     */
    public final void exitWithTasks(boolean z) {
        ArrayList<FileItem> list = new ArrayList<>();
        DeleteTask task = new DeleteTask();
        task.permanent = false;
        task.minDuration = 0L;
        exitPending = Boolean.FALSE;
        exitSlideRight = z;
        TopPathAdapter adapter = this.pathAdapter;
        if (adapter != null && adapter.getItemCount() >= 1) {
            // Remove temporary extracted or decrypted files before leaving
            if (storageType.equals("ZIP")) {
                ZipTask zip = zipTask;
                if (zip != null && !zip.isCancelled()) {
                    zipTask.cancel(true);
                    zipTask = null;
                }
                FileItem root = this.pathAdapter.getItem(0);
                try {
                    list.add(root);
                    task.setup(list, this);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                    // exitPending makes onFinished, through onMoveResult, finish the activity once
                    // the DeleteTask ends. If starting the task throws, the code falls through to
                    // an immediate finish.
                    exitPending = Boolean.TRUE;
                    return;
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
            } else if (storageType.equals("VAULT")) {
                try {
                    // For VAULT, the file that FileOpener.resolveFile returns is deleted only when
                    // it has a file key; otherwise the screen closes at once.
                    FileItem temp = FileOpener.resolveFile(getApplicationContext(), true);
                    if (temp.getFileKey() != null) {
                        list.add(temp);
                        task.setup(list, this);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                        exitPending = Boolean.TRUE;
                        return;
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
            }
        }
        finishActivity(z);
    }

    @Override
    public final void onConnectResult(String tag, SmbConnection smbConnection, SmbCredentials credentials, Exception e) {
        Log.v("FilesActivity", "SmbConnectAsyncReady");
        if (e != null) {
            Toast.makeText(this,
                    new StringBuilder("Error encountered, please retry. ").append(e.getLocalizedMessage())
                    .toString(), Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        SharedConfig sharedConfig = SuperExploperActivity.getSharedConfig();
        // The tag "CLOUD_ID" means the shown storage: the connection is stored, cached in
        // SharedConfig under the credentials key, and used to build and list the path bar. Any
        // other tag means the paste source, which is only stored and cached.
        if (tag.equals("CLOUD_ID")) {
            this.connection = smbConnection;
            sharedConfig.putConnection(credentials.getKey(), smbConnection);
            try {
                listFolder(buildPathBar(storageType, rootPath, currentPath, this.connection));
            } catch (Exception e2) {
                ErrorReporter.report(e2, this, 1);
            }
            // A pending text-file upload gets the new connection on its target folder.
            if (textFileInProgress) {
                downloadItem.info = null;
                downloadParent.info = this.connection;
            }
        } else {
            srcConnection = smbConnection;
            sharedConfig.putConnection(credentials.getKey(), smbConnection);
        }
    }

    /**
     * Relists a folder, the current crumb by default. DOWNLOADS rebuilds a root item from the
     * folder's root path and id. RECYCLE BIN ignores the argument and relists from rootPath and
     * currentPath. Every other type lists the folder as given.
     */
    public final void refreshFolder(FileItem folder) {
        if (folder == null) {
            folder = getCurrentItem();
            Log.i("FilesActivity", "refresh2");
        }
        progressBar.setVisibility(View.VISIBLE);
        try {
            if (storageType.equals("DOWNLOADS")) {
                listFolder(FileTasks.createRootFolder(storageType, folder.getRootPath(), folder.getId2(), null,
                        getApplicationContext()));
            } else if (storageType.equals("RECYCLE BIN")) {
                try {
                    listFolder(FileTasks.createRootFolder(storageType, rootPath, currentPath, null, getApplicationContext()));
                } catch (Exception e) {
                    Log.e("DEBUG", "error=" + e.getLocalizedMessage());
                }
            } else {
                listFolder(folder);
            }
        } catch (Exception e) {
            ErrorReporter.report(e, getApplicationContext(), 0);
        }
    }

    @Override
    public final String getShareText(ArrayList<FileItem> list) {
        boolean isVault = storageType.equals("VAULT");
        String text = null;
        if (isVault || storageType.equals("RECYCLE BIN")) {
            try {
                FileItem item = list.get(0);
                // Only vault items pass their VaultConfig to readMeta; other items pass null.
                VaultConfig config = !item.getType().equals("LOCAL_VAULT_FILE")
                        && !item.getType().equals("SKY_LOCAL_VAULT_FOLDER") ? null
                        : (VaultConfig) item.getInfo();
                JSONObject node = ThumbnailLoader.readMeta(item.getParentId(), item.getName2(), config);
                String nodePath = ThumbnailLoader.originalPathOf(node);
                text = nodePath == null
                        ? StorageHelper.getRootPath(getApplicationContext()) + "/" + ThumbnailLoader.displayNameOf(node)
                        : nodePath;
            } catch (Exception e) {
                ErrorReporter.report(e, this, 1);
            }
        }
        return text;
    }

    /**
     * Starts the first listing for the storage type when no path bar exists, and otherwise relists
     * the current crumb. onResume calls it on every resume, so returning to the screen refreshes
     * the list.
     */
    public final void loadInitial() {
        if (pathAdapter == null) {
            // MUSIC and DOCUMENTS query media folders first. RECYCLE BIN builds one flat crumb
            // whose id is currentPath.
            if (storageType.equals("MUSIC")) {
                loadMediaFolders();
            } else if (storageType.equals("DOWNLOADS")) {
                try {
                    listFolder(FileItemFactory.downloadsFolder(getApplicationContext()));
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
            } else if (storageType.equals("DOCUMENTS")) {
                loadMediaFolders();
            } else if (storageType.equals("RECYCLE BIN")) {
                ((ImageView) findViewById(R.id.imgFilesTopBarSearchItems)).setVisibility(View.GONE);
                ArrayList list = new ArrayList<>();
                try {
                    FileItem bin = FileItemFactory.create("Recycle Bin", "Recycle Bin", "SKY_LOCAL_RECYCLE_FOLDER");
                    bin.setId(currentPath);
                    bin.context = getApplicationContext();
                    list.add(bin);
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
                setupPathBar(list, 0);
                reloadFolder(pathAdapter.getItem(0));
            } else if (storageType.equals("SMB") && smbConnectTask == null) {
                try {
                    listFolder(buildPathBar(storageType, rootPath, currentPath, connection));
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
            } else if (storageType.equals("Storage") || storageType.equals("SDCardO") || storageType.equals("USBO")
                    || storageType.equals("ODDO") || storageType.equals("VAULT") || storageType.equals("GDRIVE")
                    || storageType.equals("DROPBOX")) {
                FileItem folder = buildPathBar(storageType, rootPath, currentPath, connection);
                try {
                    listFolder(folder);
                } catch (Exception e) {
                    Log.e("DEBUG", new StringBuilder("error=").append(e.getLocalizedMessage()).toString());
                }
            }
        } else {
            try {
                listFolder(getCurrentItem());
            } catch (Exception e) {
                ErrorReporter.report(e, this, 1);
            }
        }
    }

    /**
     * Opens the rename dialog with the folder's current items and the connection, then clears the
     * selection.
     */
    public final void renameItem(FileItem item) {
        FileActionUtils.showRenameDialog(item, listAdapter.items, getSupportFragmentManager(), connection,
                getApplicationContext(), storageType, cloudId);
        FileListAdapter adapter = listAdapter;
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public final void onRefresh() {
        SolveVel box = (SolveVel) findViewById(R.id.chkAudioTopBarLongClickSelectAll);
        box.setOnCheckedChangeListener(null);
        box.setChecked(false);
        findViewById(R.id.llFilesOperationsBottomBar).setVisibility(View.GONE);
        ViewCrossfader.crossfade(findViewById(R.id.rcvStorageTopPathsBar),
                findViewById(R.id.llAudioTopBarLongClickMoreItems), true);
        if (storageType.equals("ZIP")) {
            findViewById(R.id.llAudioTopBarLongClickExtract).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves items back to where the first one came from, out of the vault or the recycle bin. Its
     * metadata gives the original path; the target is that path's parent, or the storage root when
     * no path is recorded. A Move paste into local "Storage" then starts through
     * startFileOperation.
     */
    public final void moveOutOfVault(ArrayList<FileItem> list) {
        try {
            FileItem item = list.get(0);
            VaultConfig config = item.getType().equals("LOCAL_VAULT_FILE")
                    || item.getType().equals("SKY_LOCAL_VAULT_FOLDER") ? (VaultConfig) item.getInfo() : null;
            String originalPath = ThumbnailLoader.originalPathOf(ThumbnailLoader.readMeta(item.getParentId(), item.getName2(), config));
            String parent;
            if (originalPath != null) {
                parent = new File(originalPath).getParent();
            } else {
                parent = StorageHelper.getRootPath(getApplicationContext());
            }
            // Recreate the original folder chain if it no longer exists
            String[] parts = parent.split("/");
            String path = "/";
            // Example: parent "/a/b/c" splits into ["", "a", "b", "c"]. From index 1 the loop
            // checks "/a", "/a/b" and "/a/b/c" and creates each missing one, one level at a time,
            // since mkdir makes no parents.
            for (int i = 1; i < parts.length; i++) {
                if (path.equals("/")) {
                    path = path + parts[i];
                } else {
                    path = path + "/" + parts[i];
                }
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
            FileItem target = FileItemFactory.localFolder(getApplicationContext(), parent);
            String itemsJson = "";
            try {
                itemsJson = FileActionUtils.serializeObjects(list, getApplicationContext());
            } catch (Exception e) {}
            startFileOperation(target.getId2(), target.getRootPath(), itemsJson, "Move", "Storage", cloudId);
            listAdapter.clearSelection();
        } catch (Exception e) {
            ErrorReporter.report(e, this, 1);
        }
    }

    @Override
    public final void onBackPressed() {
        MediaListTask media = this.mediaTask;
        if (media != null && !media.isCancelled()) {
            this.mediaTask.cancel(true);
            this.mediaTask = null;
        }
        cancelListTask();
        if (!storageType.equals("RECYCLE BIN") && !storageType.equals("DOCUMENTS") && !storageType.equals("MUSIC")
                && !storageType.equals("ZIP")) {
            TopPathAdapter adapter = this.pathAdapter;
            if (adapter != null && adapter.getItemCount() != 1) {
                int count = this.pathAdapter.getItemCount();
                reloadFolder(this.pathAdapter.getItem(count - 2));
            } else {
                exitWithTasks(false);
            }
            return;
        }
        exitWithTasks(false);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_files);
        Log.i("FilesActivity", "onCreate");
        // Only when the status bar has a height, the window is drawn behind a transparent status
        // bar with the theme's mainBackGround drawable as its background.
        if (AppUtils.getStatusBarHeight(this) > 0) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(5376);
            Resources.Theme theme = getTheme();
            TypedValue value = app.util.ThemeHelper.resolveAttribute(theme, R.attr.mainBackGround, true);
            Drawable drawable = getResources().getDrawable(value.resourceId, theme);
            window.addFlags(Integer.MIN_VALUE);
            Context applicationContext = getApplicationContext();
            window.setStatusBarColor(ContextCompat.getColor(applicationContext, android.R.color.transparent));
            window.setBackgroundDrawable(drawable);
        }
        AppUtils.applyStatusBarMargin(this, (RelativeLayout) findViewById(R.id.rlTopBarItemsParent));
        rootLayout = (RelativeLayout) findViewById(R.id.layoutFramentAudioMain);
        progressBar = (ProgressBar) findViewById(R.id.progressFilesListBusy);
        filterEdit = (EditText) findViewById(R.id.edtFilesFilterText);
        Bundle extras = getIntent().getExtras();
        // Without extras the screen opens local storage at its root.
        if (extras == null) {
            storageType = "Storage";
            rootPath = currentPath = StorageHelper.getRootPath(getApplicationContext());
        } else {
            String type = extras.getString("STORAGE_TYPE");
            storageType = type;
            if (type == null || type.equals("")) {
                storageType = "Storage";
            }
            // Paths and ids come from saved state after recreation and from the extras otherwise.
            currentPath = getExtraOrState("CURRENT_PATH", extras, bundle);
            Context applicationContext = getApplicationContext();
            String currentType = storageType;
            String root = getExtraOrState("ROOT_PATH", extras, bundle);
            // For Storage the root is the device storage root, and for DROPBOX it is "/", whatever
            // was passed in.
            if (currentType.equals("Storage")) {
                root = StorageHelper.getRootPath(applicationContext);
            } else if (currentType.equals("DROPBOX")) {
                root = "/";
            }
            rootPath = root;
            cloudId = getExtraOrState("CLOUD_ID", extras, bundle);
            srcCloudId = getExtraOrState("SRC_CLOUD_ID", extras, bundle);
            // After recreation, restores a pending text-file upload, the vault crumb names and the
            // saved selection. The download item's info is cleared here; the parent's info is set
            // to the connection later in onCreate.
            if (bundle != null) {
                textFileInProgress = bundle.getBoolean("TXT_FILE_IN_PROGRESS", false);
                if (textFileInProgress) {
                    String itemJson = bundle.getString("CUR_DOWNLOAD_OBJ", "");
                    String parentJson = bundle.getString("CUR_DOWNLOAD_PARENT_OBJ", "");
                    try {
                        if (!itemJson.equals("")) {
                            (downloadItem = FileItemFactory.fromJson(new JSONObject(itemJson))).info = null;
                        }
                        if (!parentJson.equals("")) {
                            downloadParent = FileItemFactory.fromJson(new JSONObject(parentJson));
                        }
                    } catch (Exception e) {}
                }
                if (storageType.equals("VAULT")) {
                    vaultNodeNames = bundle.getStringArrayList("CUR_TOP_NODES_DNAME");
                }
                savedSelectedItems = bundle.getStringArrayList("CUR_SELECTED_ITEMS");
                savedSelectedFolderCount = bundle.getInt("CUR_SELECTED_FOLDER_COUNT");
                savedSelectionMode = bundle.getInt("CUR_DISPLAY_MODE", 0);
            }
            // ROOT_NODES is read from the extras only. A missing value parses as "", which throws
            // and leaves rootNodes empty.
            String nodes = extras.getString("ROOT_NODES");
            try {
                String json = nodes == null ? "" : nodes;
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    rootNodes.add(array.getString(i));
                }
            } catch (Exception e) {}
        }
        // An intent with data opens an archive. For content: URIs the name comes from the
        // provider's _display_name, and otherwise, or when that is empty, from the URI's last path
        // segment.
        Uri data = getIntent().getData();
        if (data != null) {
            Log.v("files activity intent uri", data.toString());
            Cursor cursor;
            String name;
            if (data.getScheme().equalsIgnoreCase("content") && (cursor = getApplicationContext().getContentResolver()
                    .query(data, new String[]{"_display_name"}, null, null, null)) != null) {
                cursor.moveToFirst();
                try {
                    name = cursor.getString(cursor.getColumnIndex("_display_name"));
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                    name = "";
                }
                cursor.close();
            } else {
                name = "";
            }
            if (name.equals("")) {
                name = data.getLastPathSegment();
            }
            if (name.endsWith(".zip")) {
                // The name comes from another app; keep only its last path part
                name = new File(name).getName();
                // The archive is extracted into a folder named after it under the unzip folder.
                // That folder becomes rootPath, currentPath and the only crumb, and the ZipTask
                // reports back through onError.
                storageType = "ZIP";
                ArrayList<FileItem> list = new ArrayList<>();
                try {
                    AppUtils2.createDirectory(currentPath = AppUtils2.getUnzipFolder(getApplicationContext()).getId2() + "/" + name);
                    updatePathBar(FileItemFactory.fromPath(rootPath = currentPath, "UnZip"));
                    FileItem archive = FileItemFactory.fromUri(getApplicationContext(), data);
                    FileItem destination = FileItemFactory.fromPath(currentPath, "SDCARD");
                    list.add(archive);
                    progressBar.setVisibility(View.VISIBLE);
                    ZipTask task = new ZipTask();
                    zipTask = task;
                    task.files = list;
                    task.destRoot = null;
                    task.callback = this;
                    task.parentFolder = destination;
                    task.targetName = null;
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
                } catch (Exception e) {}
            }
        }
        // Hidden files are shown only for the stored value "yes", and the display mode defaults to
        // DETAILS.
        String hidden = "no";
        try {
            hidden = app.util.Prefs.getString(getApplicationContext(), "files_show_hidden", "no");
        } catch (Exception e) {}
        showHidden = hidden.equals("yes");
        String modeKey = storageType.equals("MUSIC") ? "files_display_mode_music" : "files_display_mode";
        String mode = "DETAILS";
        try {
            mode = app.util.Prefs.getString(getApplicationContext(), modeKey, "DETAILS");
        } catch (Exception e) {}
        displayMode = mode;
        ImageView searchButton = (ImageView) findViewById(R.id.imgFilesTopBarSearchItems);
        // RECYCLE BIN and VAULT hide search and sort by newest date; every other type reads its
        // saved sort, with the same default.
        boolean hideSearch = storageType.equals("RECYCLE BIN") | storageType.equals("VAULT");
        String sort = "SORT_BY_DATE_DSC";
        if (hideSearch) {
            searchButton.setVisibility(View.GONE);
            sortMode = "SORT_BY_DATE_DSC";
        } else {
            String sortKey = storageType.equals("MUSIC") ? "files_sort_music" : "files_sort";
            try {
                sort = app.util.Prefs.getString(getApplicationContext(), sortKey, "SORT_BY_DATE_DSC");
            } catch (Exception e) {}
            sortMode = sort;
        }
        if (storageType.equals("ZIP")) {
            searchButton.setVisibility(View.GONE);
        }
        // VAULT takes its root from the stored vault config and its keys from the extras. After
        // recreation, the saved path replaces the vault root as currentPath.
        if (storageType.equals("VAULT")) {
            try {
                currentPath = (vaultConfig = FileItemFactory.getVaultConfig(getApplicationContext())).rootPath;
                if (bundle != null) {
                    currentPath = getExtraOrState("CURRENT_PATH", extras, bundle);
                }
                VaultConfig config = vaultConfig;
                rootPath = config.rootPath;
                config.encryptKey = extras.getString("ENCRYPT_KEY");
                vaultConfig.masterKdf = extras.getString("master_p");
                vaultConfig.masterCipher = extras.getString("master_a");
                vaultConfig.masterMode = extras.getString("master_c");
                connection = vaultConfig;
            } catch (Exception e) {
                ErrorReporter.report(e, this, 1);
            }
        }
        // In ZIP mode, extract copies every listed item through the transfer sheet. Before the
        // first listing exists it only asks the user to wait.
        if (storageType.equals("ZIP")) {
            View extractButton = findViewById(R.id.llAudioTopBarLongClickExtract);
            extractButton.setVisibility(View.VISIBLE);
            extractButton.setTag(this);
            extractButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (FilesActivity.this.clickGuard.isBlocked()) {
                        return;
                    }
                    FilesActivity activity = FilesActivity.this;
                    FileListAdapter adapter = activity.listAdapter;
                    if (adapter == null) {
                        AppUtils.showSnackbar(activity, activity.rootLayout,
                                activity.getResources().getString(R.string.str_unzip_msg_please_wait));
                        return;
                    }
                    activity.showTransferSheet(adapter.items, "Copy");
                }
            });
        } else {
            findViewById(R.id.llAudioTopBarLongClickExtract).setVisibility(View.GONE);
        }
        // SMB: empty paths default to "/", search is hidden at the share root, and a cached
        // connection is reused. Without one, a connection task starts and its result goes to
        // onConnectResult with tag CLOUD_ID.
        if (storageType.equals("SMB")) {
            ArrayList list = new ArrayList<>();
            FileItem[] noItems = (FileItem[]) list.toArray(new FileItem[list.size()]);
            ArrayList hosts = new ArrayList<>();
            try {
                hosts = app.util.SmbHostStore.load(getApplicationContext());
            } catch (Exception e) {
                ErrorReporter.report(e, getApplicationContext(), 0);
            }
            if (rootPath.equals("")) {
                rootPath = "/";
            }
            if (currentPath.equals("")) {
                currentPath = "/";
            }
            if (currentPath.equals("/")) {
                searchButton.setVisibility(View.GONE);
            }
            SmbCredentials credentials = app.util.SmbHostStore.find(cloudId, hosts);
            if ((connection = SuperExploperActivity.getSharedConfig().getConnection(credentials.getKey())) == null) {
                NoteSettingsDialog task = new NoteSettingsDialog();
                smbConnectTask = task;
                task.callback = this;
                task.credentials = credentials;
                task.tag = "CLOUD_ID";
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noItems);
            }
        } else if (storageType.equals("GDRIVE")) {
            if (rootPath.equals("")) {
                rootPath = "/";
            }
            try {
                connection = drive.DriveClient.buildDriveRef(this, cloudId, this.getString(com.quarelia.filex.R.string.app_name));
            } catch (Exception e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        } else if (storageType.equals("DROPBOX")) {
            CloudAccount account;
            try {
                account = androidx.activity.CloudStore.findAccount(getApplicationContext(), cloudId);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error retrieving dropbox configuration", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The client name is the app name and its version joined by "/".
            String clientName = getResources().getString(R.string.app_name) + "/"
                    + AppUtils.getAppVersionName(getApplicationContext());
            try {
                connection = androidx.biometric.DropboxClients.createAccount(clientName, account.accessToken, cloudId, account.refreshToken);
            } catch (Exception e) {
                ErrorReporter.report(e, this, 1);
            }
        }
        // A restored download parent needs the new connection so it can upload later.
        FileItem parent = downloadParent;
        if (parent != null) {
            parent.info = connection;
        }
        View pasteBar = findViewById(R.id.llFilesOBottomBarPaste);
        // The paste bar is restored only if it was visible when state was saved. 8 is View.GONE,
        // and it is also the default when the key is missing.
        if (extras != null) {
            if (bundle != null && bundle.getInt("CURRENT_PAST_BOTTOM_BAR", 8) == 8) {
                fileOperation = null;
            } else {
                String operation = extras.getString("file_operation");
                if (operation != null && !operation.equals("")) {
                    // Skip operations whose timestamp was already handled
                    String timestamp = extras.getString("FILE_OPS_TIMESTAMP");
                    // Handled timestamps are kept as one comma-joined string. A match is a
                    // substring test, and a timestamp already present cancels the operation.
                    String lastTimestamps = "";
                    try {
                        lastTimestamps = app.util.Prefs.getString(getApplicationContext(), "files_file_ops_timestamp", "");
                    } catch (Exception e) {}
                    Log.v("FilesActivity", "lastTimeStamp=" + lastTimestamps);
                    if (lastTimestamps.contains(timestamp)) {
                        Log.v("FilesActivity", "contains curOpTimeStamp=" + timestamp);
                        operation = null;
                    } else {
                        String updated = lastTimestamps + "," + timestamp;
                        int length = updated.length();
                        // Keeps the last 100 characters. A 13-digit millisecond value plus its
                        // comma takes 14, so about seven recent operations are remembered; a
                        // 110-character string keeps characters 10 to 109.
                        if (length > 100) {
                            int start = length - 100;
                            updated = updated.substring(start, length);
                        }
                        try {
                            app.util.Prefs.putString(getApplicationContext(), "files_file_ops_timestamp", updated);
                        } catch (Exception e) {}
                        Log.v("FilesActivity", "saving new lastTimeStamp=" + updated);
                    }
                }
                fileOperation = operation;
            }
        }
        String pendingOperation = fileOperation;
        // With an operation pending, the paste bar shows, the source storage's connection is
        // prepared in the same way as the target's, and the items to paste are read from the
        // extras.
        if (pendingOperation != null && !pendingOperation.equals("")) {
            pasteBar.setVisibility(View.VISIBLE);
            if ((srcStorageType = extras.getString("SRC_STORAGE_TYPE")).equals("SMB")) {
                ArrayList list = new ArrayList<>();
                FileItem[] noItems = (FileItem[]) list.toArray(new FileItem[list.size()]);
                new ArrayList<>();
                ArrayList hosts;
                try {
                    hosts = app.util.SmbHostStore.load(getApplicationContext());
                } catch (Exception e) {
                    ErrorReporter.report(e, getApplicationContext(), 0);
                    finish();
                    return;
                }
                // For an SMB source the cache is looked up by srcCloudId directly. A connection
                // task with tag SRC_STORAGE_TYPE starts only when nothing is cached.
                if ((srcConnection = SuperExploperActivity.getSharedConfig().getConnection(srcCloudId)) == null) {
                    SmbCredentials credentials = app.util.SmbHostStore.find(srcCloudId, hosts);
                    NoteSettingsDialog task = new NoteSettingsDialog();
                    task.callback = this;
                    task.credentials = credentials;
                    task.tag = "SRC_STORAGE_TYPE";
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noItems);
                }
            } else if (srcStorageType.equals("GDRIVE")) {
                try {
                    srcConnection = drive.DriveClient.buildDriveRef(this, srcCloudId, this.getString(com.quarelia.filex.R.string.app_name));
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
            } else if (srcStorageType.equals("DROPBOX")) {
                CloudAccount account;
                try {
                    account = androidx.activity.CloudStore.findAccount(getApplicationContext(), srcCloudId);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Error retrieving dropbox configuration", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                String clientName = getResources().getString(R.string.app_name) + "/"
                        + AppUtils.getAppVersionName(getApplicationContext());
                try {
                    srcConnection = androidx.biometric.DropboxClients.createAccount(clientName, account.accessToken, srcCloudId,
                            account.refreshToken);
                } catch (Exception e) {
                    ErrorReporter.report(e, this, 1);
                }
            } else if (srcStorageType.equals("VAULT")) {
                // A VAULT source reuses this screen's vault config when one exists; otherwise it
                // loads one and fills in the keys from the extras.
                try {
                    if (vaultConfig == null) {
                        (vaultConfig = FileItemFactory.getVaultConfig(getApplicationContext())).encryptKey =
                                extras.getString("ENCRYPT_KEY");
                        vaultConfig.masterKdf = extras.getString("master_p");
                        vaultConfig.masterCipher = extras.getString("master_a");
                        vaultConfig.masterMode = extras.getString("master_c");
                    }
                    srcConnection = vaultConfig;
                } catch (Exception e) {}
            }
            try {
                pasteItems = FileActionUtils.readCopyObjects(extras, getApplicationContext(), srcConnection);
            } catch (Exception e) {
                ErrorReporter.report(e, this, 1);
            }
            TextView pasteOk = (TextView) findViewById(R.id.txtFilePasteOK);
            String operation = fileOperation;
            // Sources in RECYCLE BIN or VAULT read "restore here", and others read move or copy.
            // The title picks the vault restore, recycle restore, copy-into-vault, move or copy
            // message and adds the item count.
            if (operation != null && !operation.equals("")) {
                pasteOk.setText(!srcStorageType.equals("RECYCLE BIN") && !srcStorageType.equals("VAULT")
                        ? fileOperation.equals("Move") ? getResources().getString(R.string.move_here)
                        : getResources().getString(R.string.copy_here)
                        : getResources().getString(R.string.restore_here));
                TextView pasteTitle = (TextView) findViewById(R.id.txtCardProgressTitle);
                String countText = AppUtils.formatNumber(this, pasteItems.size());
                pasteTitle.setText(fileOperation.equals("Move")
                        ? srcStorageType.equals("VAULT")
                        ? getResources().getString(R.string.restore_msg_vault) + " : " + countText
                        : srcStorageType.equals("RECYCLE BIN")
                        ? getResources().getString(R.string.restore_msg_recycle) + " : " + countText
                        : storageType.equals("VAULT")
                        ? getResources().getString(R.string.copy_msg_into_vault) + " : " + countText
                        : getResources().getString(R.string.move_msg) + " : " + countText
                        : getResources().getString(R.string.copy_msg) + " : " + countText);
            }
            // Confirming pastes into the last crumb. It waits for an SMB source connection and for
            // any running listing, puts the source connection on each item, and stops when the
            // first item is the target folder itself. Otherwise the copy dialog opens, and the bar
            // hides with the operation cleared.
            pasteOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (FilesActivity.this.clickGuard.isBlocked()) {
                        return;
                    }
                    if (FilesActivity.this.srcStorageType.equals("SMB")) {
                        FilesActivity activity = FilesActivity.this;
                        if (activity.srcConnection == null) {
                            Toast.makeText(activity, "Connecting to windows share. Please wait for a moment and retry", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    FileListTask task = FilesActivity.this.listTask;
                    if (task != null && !task.isCancelled()) {
                        Toast.makeText(FilesActivity.this,
                                "Folders are not loaded yet. Please wait for a moment and retry", Toast.LENGTH_LONG).show();
                        return;
                    }
                    TopPathAdapter adapter = FilesActivity.this.pathAdapter;
                    FileItem target = adapter.getItem(adapter.getItemCount() - 1);
                    String operation = FilesActivity.this.fileOperation;
                    boolean isMove = operation != null && operation.equals("Move");
                    FilesActivity activity = FilesActivity.this;
                    if (activity.srcConnection != null) {
                        Iterator<FileItem> iterator = activity.pasteItems.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().info = FilesActivity.this.srcConnection;
                        }
                    }
                    if (target.isSameItem(FilesActivity.this.pasteItems.get(0))
                            && FilesActivity.this.pasteItems.get(0).getId2().equals(target.getId2())) {
                        Toast.makeText(FilesActivity.this.getApplicationContext(),
                                FilesActivity.this.getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();
                        return;
                    }
                    FilesActivity current = FilesActivity.this;
                    ArrayList<FileItem> items = current.pasteItems;
                    FragmentManager manager = current.getSupportFragmentManager();
                    ItemLabel source = current.srcConnection;
                    Context applicationContext = current.getApplicationContext();
                    FileActionUtils.showCopyDialog(target, items, isMove, false, "", manager, source, applicationContext,
                            current.srcStorageType, current.srcCloudId, current.storageType, current.cloudId,
                            current.connection);
                    ((LinearLayout) FilesActivity.this.findViewById(R.id.llFilesOBottomBarPaste)).setVisibility(View.GONE);
                    FilesActivity.this.fileOperation = null;
                }
            });
            ((TextView) findViewById(R.id.textFilePasteCancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (FilesActivity.this.clickGuard.isBlocked()) {
                        return;
                    }
                    try {
                        Thread.sleep(250L);
                        ((LinearLayout) FilesActivity.this.findViewById(R.id.llFilesOBottomBarPaste)).setVisibility(View.GONE);
                        FilesActivity.this.fileOperation = null;
                    } catch (Exception e) {}
                }
            });
        } else {
            pasteBar.setVisibility(View.GONE);
        }
        fileRecycler = (RecyclerView) findViewById(R.id.recyclerAudioFileView);
        View moreButton = findViewById(R.id.imgFilesTopBarMoreItems);
        ImageView cancelButton = (ImageView) findViewById(R.id.imgLongClickCancel);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), cancelButton);
        (pullRefresh = (PullRefreshLayout) findViewById(R.id.pullRefreshHome))
                .setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                FilesActivity.this.refreshFolder(null);
                FilesActivity.this.pullRefresh.setRefreshing(false);
            }
        });
        PullRefreshStyler.applyRefreshStyle(pullRefresh, this);
        ((ImageView) findViewById(R.id.imgFilesTopBarSearchItems)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!FilesActivity.this.clickGuard.isBlocked() && FilesActivity.this.pathAdapter != null) {
                    Intent intent = new Intent(FilesActivity.this.getApplicationContext(), FilesActivitySearch.class);
                    if (FilesActivity.this.storageType.equals("VAULT")) {
                        intent.putExtra("ENCRYPT_KEY", FilesActivity.this.vaultConfig.encryptKey);
                        intent.putExtra("master_p", FilesActivity.this.vaultConfig.masterKdf);
                        intent.putExtra("master_a", FilesActivity.this.vaultConfig.masterCipher);
                        intent.putExtra("master_c", FilesActivity.this.vaultConfig.masterMode);
                    }
                    FilesActivity activity = FilesActivity.this;
                    FileListAdapter adapter = activity.listAdapter;
                    if (adapter != null && adapter.currentItem != null) {
                        if (!activity.storageType.equals("MUSIC") && !FilesActivity.this.storageType.equals("DOCUMENTS")) {
                            intent.putExtra("CURRENT_PATH", FilesActivity.this.listAdapter.currentItem.getFilePath());
                            intent.putExtra("ROOT_PATH", FilesActivity.this.rootPath);
                        } else {
                            String storageRoot = StorageHelper.getRootPath(FilesActivity.this.getApplicationContext());
                            intent.putExtra("CURRENT_PATH", storageRoot);
                            intent.putExtra("ROOT_PATH", storageRoot);
                        }
                        String folderId = FilesActivity.this.listAdapter.currentItem.getId2();
                        FilesActivity current = FilesActivity.this;
                        ArrayList<FileItem> pathItems = current.pathAdapter.items;
                        JSONArray array;
                        // For GDRIVE, ROOT_NODES holds the crumbs' ids. For other types it holds
                        // the cumulative prefixes of the folder id: "/a/b" yields ["/", "/a",
                        // "/a/b"] and "/" yields ["/"].
                        if (current.listAdapter.currentItem.getRootType().equals("GDRIVE")) {
                            array = new JSONArray();
                            try {
                                for (FileItem item : pathItems) {
                                    array.put(item.getId2());
                                }
                            } catch (Exception e) {}
                        } else {
                            array = new JSONArray();
                            try {
                                array.put("/");
                                if (!folderId.equals("/")) {
                                    String[] parts = folderId.split("/");
                                    String prefix = "/";
                                    for (String part : parts) {
                                        if (!part.equals("")) {
                                            array.put(prefix + part);
                                            prefix = prefix + part + "/";
                                        }
                                    }
                                }
                            } catch (Exception e) {}
                        }
                        intent.putExtra("ROOT_NODES", array.toString());
                        // DOWNLOADS is searched as Storage.
                        if (FilesActivity.this.storageType.equals("DOWNLOADS")) {
                            intent.putExtra("STORAGE_TYPE", "Storage");
                        } else {
                            intent.putExtra("STORAGE_TYPE", FilesActivity.this.storageType);
                        }
                        intent.putExtra("CLOUD_ID", FilesActivity.this.cloudId);
                        FilesActivity.this.startActivityForResult(intent, 0);
                        FilesActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                    }
                }
            }
        });
        // Typing in the filter re-renders from filterCache with force set. The watcher skips one
        // change while ignoreFilterChange is set and then resets the flag. With an empty or null
        // cache, typing changes nothing.
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                FilesActivity activity = FilesActivity.this;
                if (!activity.ignoreFilterChange) {
                    ArrayList<FileItem> cache = activity.filterCache;
                    if (cache != null && cache.size() != 0) {
                        try {
                            activity.showItems(activity.listAdapter.currentItem, activity.filterCache, true);
                        } catch (Exception e) {
                            ErrorReporter.report(e, activity, 1);
                        }
                    }
                }
                FilesActivity.this.ignoreFilterChange = false;
            }

            @Override
            public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
        ((ImageView) findViewById(R.id.imgFilesSearchClear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!FilesActivity.this.clickGuard.isBlocked()) {
                    FilesActivity activity = FilesActivity.this;
                    if (activity.pathAdapter != null) {
                        AppUtils.hideKeyboard(activity, activity.filterEdit);
                        TopPathAdapter adapter = FilesActivity.this.pathAdapter;
                        FileItem folder = adapter.getItem(adapter.getItemCount() - 1);
                        FilesActivity.this.reloadFolder(folder);
                    }
                }
            }
        });
        ((ImageView) findViewById(R.id.imgLongClickCopy)).setImageResource(R.drawable.ic_content_copy);
        findViewById(R.id.llFilesOperationsBottomBar).setVisibility(View.GONE);
        ImageView backButton = (ImageView) findViewById(R.id.imgTopBarBack);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), backButton);
        // The on-screen back arrow exits directly, while onBackPressed first goes up a crumb.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (FilesActivity.this.clickGuard.isBlocked()) {
                    return;
                }
                FilesActivity.this.exitWithTasks(false);
            }
        });
        // The view-options sheet gets the current display and sort modes plus flags. Creating
        // items is offered outside MUSIC, DOCUMENTS, RECYCLE BIN and ZIP, and isLocalStorage
        // covers Storage, SDCardO, USBO and ODDO.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (FilesActivity.this.clickGuard.isBlocked()) {
                    return;
                }
                FilesActivity activity = FilesActivity.this;
                if (activity.listAdapter != null) {
                    ViewOptionsSheet sheet = new ViewOptionsSheet();
                    boolean canCreate = !activity.storageType.equals("MUSIC") && !activity.storageType.equals("DOCUMENTS")
                            && !activity.storageType.equals("RECYCLE BIN") && !activity.storageType.equals("ZIP");
                    boolean notMusic = !activity.storageType.equals("MUSIC");
                    boolean isLocalStorage = activity.storageType.equals("Storage") || activity.storageType.equals("SDCardO")
                            || activity.storageType.equals("USBO") || activity.storageType.equals("ODDO");
                    sheet.setArguments(sheet.buildArguments(activity.displayMode, true, activity.sortMode, activity.storageType,
                            canCreate, notMusic, isLocalStorage));
                    sheet.show(activity.getSupportFragmentManager(),
                            new StringBuilder("bottomsheet_for_top_right_")
                            .append((int) System.currentTimeMillis()).toString());
                }
            }
        });
        // Results from sheets and dialogs come back as fragment results, one listener object per
        // request key. Each listener is built with this activity and registered with it as the
        // lifecycle owner.
        getSupportFragmentManager().setFragmentResultListener(MoreOptionsSheet.buildRequestKey(), this,
                new FilesOptionResultListener(this));
        getSupportFragmentManager().setFragmentResultListener(ViewOptionsSheet.buildRequestKey(), this,
                new FilesBtrResultListener(this));
        getSupportFragmentManager().setFragmentResultListener(CopyTargetsSheet.buildRequestKey(), this,
                new FilesOperationResultListener(this));
        getSupportFragmentManager().setFragmentResultListener(DeleteFilesSheet.buildRequestKey(), this,
                new FilesRequestListener(this));
        FragmentManager manager = getSupportFragmentManager();
        manager.setFragmentResultListener(AppUtils.buildRequestKey(AddFileDialog.class.getSimpleName()), this,
                new FilesAddFileListener(this));
        getSupportFragmentManager().setFragmentResultListener(ZipFileDialog.buildRequestKey(), this,
                new FilesNewItemResultListener(this));
        getSupportFragmentManager().setFragmentResultListener(RenameDialogFragment.buildRequestKey(), this,
                new FilesRenameResultListener(this));
        getSupportFragmentManager().setFragmentResultListener(CopyFilesDialog.buildRequestKey(), this,
                new FilesJsonResultListener(this));
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        Log.i("FilesActivity", "onRestoreInstanceState");
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.i("FilesActivity", "onResume");
        if (textFileInProgress) {
            textFileInProgress = false;
            try {
                // Upload the edited text file back if it changed while open
                long lastModified = downloadItem.getUpdatedTime();
                // When the time changed and a target folder is known, the file is uploaded through
                // the copy dialog and loadInitial is skipped for this resume. With no change, no
                // target or any failure, loadInitial runs.
                if ((downloadItem = downloadItem.getParent()).getUpdatedTime() != lastModified) {
                    if (downloadParent == null) {
                        return;
                    }
                    ArrayList list = new ArrayList<>();
                    list.add(downloadItem);
                    FileActionUtils.showCopyDialog(downloadParent, list, true, true, "Updating remote file",
                            getSupportFragmentManager(), srcConnection, getApplicationContext(), srcStorageType,
                            srcCloudId, storageType, cloudId, connection);
                    return;
                }
            } catch (Exception e) {}
        }
        loadInitial();
        Log.i("FilesActivity", "end of resume");
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        String path;
        // getCurrentItem needs the path adapter, so RECYCLE BIN and screens without a path bar
        // save currentPath instead.
        if (storageType.equals("RECYCLE BIN") || pathAdapter == null) {
            path = currentPath;
        } else {
            // getCurrentItem needs the path adapter; before the path bar is built, the starting
            // path is saved instead.
            path = getCurrentItem().getFilePath();
        }
        Log.i("FilesActivity", "onSaveInstanceState CURRENT_PATH=" + path);
        Log.i("FilesActivity", "onSaveInstanceState ROOT_PATH=" + rootPath);
        Log.i("FilesActivity", "onSaveInstanceState CLOUD_ID" + cloudId);
        Log.i("FilesActivity", "onSaveInstanceState SRC_CLOUD_ID=" + srcCloudId);
        bundle.putString("CURRENT_PATH", path);
        bundle.putString("ROOT_PATH", rootPath);
        bundle.putString("CLOUD_ID", cloudId);
        bundle.putString("SRC_CLOUD_ID", srcCloudId);
        // Vault crumb names are saved without the root, so index i lines up with path segment i in
        // buildPathBar.
        if (storageType.equals("VAULT")) {
            ArrayList<String> names = new ArrayList<>();
            for (FileItem item : pathAdapter.items) {
                names.add(item.getDisplayName());
            }
            names.remove(0);
            bundle.putStringArrayList("CUR_TOP_NODES_DNAME", names);
        }
        bundle.putInt("CURRENT_PAST_BOTTOM_BAR", findViewById(R.id.llFilesOBottomBarPaste).getVisibility());
        boolean inProgress = textFileInProgress;
        if (inProgress) {
            bundle.putBoolean("TXT_FILE_IN_PROGRESS", inProgress);
            Log.i("FilesActivity", "onSaveInstanceState TXT_FILE_IN_PROGRESS=" + textFileInProgress);
            bundle.putString("CUR_DOWNLOAD_OBJ", downloadItem.json.toString());
            bundle.putString("CUR_DOWNLOAD_PARENT_OBJ", downloadParent.json.toString());
        }
        FileListAdapter adapter = listAdapter;
        if (adapter != null) {
            // The selection is saved as item ids plus the adapter's selectionMode (under
            // CUR_DISPLAY_MODE) and selectedFileCount (under CUR_SELECTED_FOLDER_COUNT). showItems
            // later passes that count to onRangeChanged as the folder count.
            HashMap<String, FileItem> selected = adapter.selectedItems;
            if (selected != null) {
                ArrayList<String> ids = new ArrayList<>();
                for (Map.Entry<String, FileItem> entry : selected.entrySet()) {
                    ids.add(entry.getKey().toString());
                }
                bundle.putStringArrayList("CUR_SELECTED_ITEMS", ids);
                bundle.putInt("CUR_DISPLAY_MODE", listAdapter.selectionMode);
                bundle.putInt("CUR_SELECTED_FOLDER_COUNT", listAdapter.selectedFileCount);
            }
        }
    }

    /**
     * Shares local non-vault files directly. Other items are fetched by FileOpener first, and
     * onFilesReady shares the files when called with open false. Only the first item decides which
     * path is taken.
     */
    public final void shareItems(ArrayList<FileItem> items) {
        if (items.get(0).isLocal() && !items.get(0).getType().equals("LOCAL_VAULT_FILE")) {
            try {
                new FileIntents().loadFiles(items, getApplicationContext());
            } catch (Exception e) {}
        } else {
            FileOpener handler = new FileOpener();
            handler.finishListener = this;
            handler.deleteOnFinish = false;
            handler.notifyOnFinish = false;
            handler.files = items;
            handler.show(this);
        }
        // Clears the selection one second later through a Handler created on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        FilesActivity.this.listAdapter.clearSelection();
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Queries media folders on the thread pool, with MediaStoreQuery type 4 for DOCUMENTS and 3
     * for any other type. Results come to onResult(ArrayList, Exception), and mediaTask marks the
     * query as running until then.
     */
    public final void loadMediaFolders() {
        int mediaType = storageType.equals("DOCUMENTS") ? 4 : 3;
        try {
            MediaStoreQuery query = new MediaStoreQuery(mediaType);
            ArrayList list = new ArrayList<>();
            MediaListTask task = new MediaListTask();
            mediaTask = task;
            Context applicationContext = getApplicationContext();
            task.listener = this;
            task.mediaQuery = query;
            task.context = applicationContext;
            mediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) list.toArray(new FileItem[list.size()]));
        } catch (Exception e) {
            ErrorReporter.report(e, this, 1);
        }
    }

    @Override
    public final void onResult(String option, FileItem item) {
        moreOptionsPopup.dismiss();
        ArrayList<FileItem> list = new ArrayList<>();
        list.add(item);
        if (option.equals("MORE_OPTION_SELECT")) {
            // SELECT switches the adapter to selection mode 1, shows the selection header with the
            // adapter's current counts, and redraws every row.
            listAdapter.selectionMode = 1;
            onClearSelection();
            FileListAdapter adapter = listAdapter;
            onRangeChanged(adapter.selectedFileCount, adapter.selectedItems.size());
            listAdapter.notifyDataSetChanged();
        } else if (option.equals("MORE_OPTION_SHARE")) {
            shareItems(list);
        } else if (option.equals("MORE_OPTION_SHARE_APK")) {
            shareItems(list);
        } else if (option.equals("MORE_OPTION_SHARE_LINK")) {
            ShareDropboxDialog dialog = new ShareDropboxDialog();
            dialog.item = item;
            dialog.show(getSupportFragmentManager(),
                    new StringBuilder("dlg_dropboxsharelink_").append((int) System.currentTimeMillis())
                    .toString());
        } else if (option.equals("MORE_OPTION_OPEN")) {
            openItem(item, false);
        } else if (option.equals("MORE_OPTION_OPEN_WITH")) {
            openItem(item, true);
        } else if (option.equals("MORE_OPTION_FILE_INFO")) {
            FileActionUtils.showDetailsDialog(list, this, getSupportFragmentManager(), getApplicationContext(), storageType, cloudId);
        } else if (!option.equals("MORE_OPTION_DELETE") && !option.equals("MORE_OPTION_DELETE_PERMANENTLY")) {
            if (option.equals("MORE_OPTION_RENAME")) {
                renameItem(item);
            } else if (option.equals("MORE_OPTION_COPY")) {
                showTransferSheet(list, "Copy");
            } else if (option.equals("MORE_OPTION_MOVE")) {
                showTransferSheet(list, "Move");
            } else if (option.equals("MORE_OPTION_ZIPFILE")) {
                showZipDialog(list);
            } else if (option.equals("MORE_OPTION_UNZIPFILE")) {
                // Remote archives are fetched first; local ones open through FileIntents.openZip
                // with a file URI.
                if (!item.isLocal()) {
                    FileOpener handler = new FileOpener();
                    handler.finishListener = this;
                    handler.deleteOnFinish = false;
                    handler.files = list;
                    handler.show(this);
                } else {
                    FileItem archive = list.get(0);
                    FileIntents.openZip(this, archive, Uri.fromFile(new File(archive.getFilePath())));
                }
            } else if (option.equals("MORE_OPTION_RESTORE")) {
                // RESTORE and MOVE_OUT_OF_VAULT both go through moveOutOfVault, which reads the
                // same metadata.
                moveOutOfVault(list);
            } else if (option.equals("MORE_OPTION_MOVE_TO_VAULT")) {
                FileItemFactory.moveToVault(this, storageType, list);
            } else if (option.equals("MORE_OPTION_MOVE_OUT_OF_VAULT")) {
                moveOutOfVault(list);
            } else if (option.equals("MORE_OPTION_ADD_FAV")) {
                FavoritesManager.addAllToFavorites(getApplicationContext(), list);
            }
        } else {
            // Both delete options open the same delete dialog, with the storage type, id and
            // connection.
            FileActionUtils.showDeleteDialog(list, getSupportFragmentManager(), getApplicationContext(), storageType,
                    cloudId, connection);
        }
    }

    /**
     * Called when a delete or move finishes. A pending exit finishes the activity before any other
     * check, and after an error nothing changes.
     */
    public final void onMoveResult(ArrayList<FileItem> list, Exception e) {
        if (exitPending) {
            finishActivity(exitSlideRight);
            return;
        }
        if (e != null) {
            return;
        }
        if (list != null && list.size() > 0) {
            try {
                // If the removed count equals the row count (for example 3 rows and 3 items), the
                // list becomes a placeholder adapter. Otherwise the rows are removed and the
                // selection UI is reset. In both cases the items leave filterCache.
                if (listAdapter.getItemCount() == list.size()) {
                    ArrayList<FileItem> emptyList = new ArrayList<>();
                    emptyList.add(FileItemFactory.dummyItem());
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    listAdapter = new FileListAdapter(this, listAdapter.currentItem, this, emptyList, displayMode,
                            sortMode, -1);
                    app.util.RecyclerUtils.reset(fileRecycler, getApplicationContext());
                    fileRecycler.setLayoutManager(buildLayoutManager());
                    fileRecycler.setAdapter(listAdapter);
                } else {
                    listAdapter.removeItems(list);
                    onRefresh();
                }
                removeFromFilterCache(list);
            } catch (Exception e2) {}
        }
    }

    /**
     * Opens the zip dialog with the app's zip folder as the default target, along with the shown
     * folder and its items. The selection is cleared even if opening fails.
     */
    public final void showZipDialog(ArrayList<FileItem> list) {
        try {
            FileItem target = FileItemFactory.fromPath(AppUtils2.getZipFolder(getApplicationContext()).getId2(), "SDCARD");
            FileListAdapter adapter = listAdapter;
            FileActionUtils.showZipDialog(target, adapter.currentItem, list, adapter.items, getSupportFragmentManager(),
                    connection, getApplicationContext(), storageType, cloudId);
        } catch (Exception e) {
            ErrorReporter.report(e, this, 1);
        }
        FileListAdapter adapter = listAdapter;
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public final void onFilesReady(ArrayList<FileItem> parents, FileItem parent, ArrayList<FileItem> files,
            boolean openWith, boolean open) {
        FileItem file = files.get(0);
        // A notepad-type file is remembered with the shown folder so onResume can upload edits.
        // Without open-with it opens in NotePad; any other file opens by MIME type.
        if (open) {
            if (FileUtil.isFileTypeForMyNotePad(file.getName2())) {
                textFileInProgress = true;
                downloadItem = files.get(0);
                downloadParent = listAdapter.currentItem;
            }
            if (!openWith && FileUtil.isFileTypeForMyNotePad(file.getName2())) {
                FileIntents.startViewerActivity(this, parent, file, "", NotePad.class);
                return;
            }
            FileItem folder = parents.get(0);
            try {
                String mimeType = FileUtil.getMimeType(file.getName2());
                new FileIntents().loadSingleFile(this, mimeType, getSupportFragmentManager(), folder, file, openWith, sortMode);
            } catch (Exception e) {
                String localizedMessage = e.getLocalizedMessage();
                if (localizedMessage == null) {
                    localizedMessage = "Unknown Error";
                }
                Snackbar.make(rootLayout,
                        localizedMessage.substring(0,
                        localizedMessage.length() <= 100 ? localizedMessage.length() : 100), 0).show();
            }
        } else {
            try {
                shareItems(files);
            } catch (Exception e) {}
        }
    }

    @Override
    public final void onClearSelection() {
        AppUtils.hideKeyboard(this, filterEdit);
        cancelListTask();
        View pathsBar = findViewById(R.id.rlAudioPathsBar);
        View bottomBar = findViewById(R.id.llFilesOperationsBottomBar);
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top));
        ((LinearLayout) findViewById(R.id.llFilesOBottomBarPaste)).setVisibility(View.GONE);
        fileOperation = null;
        View shareButton = bottomBar.findViewById(R.id.llFilesLongClickShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (FilesActivity.this.clickGuard.isBlocked()) {
                    return;
                }
                ArrayList<FileItem> list = FilesActivity.this.getSelectedItems();
                if (list != null && list.size() != 0) {
                    FilesActivity.this.shareItems(list);
                }
            }
        });
        View copyButton = bottomBar.findViewById(R.id.llLongClickCopy);
        copyButton.setTag(this);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (FilesActivity.this.clickGuard.isBlocked()) {
                    return;
                }
                ArrayList<FileItem> list = FilesActivity.this.getSelectedItems();
                if (list != null && list.size() != 0) {
                    FilesActivity.this.showTransferSheet(list, "Copy");
                }
            }
        });
        View moreButton = bottomBar.findViewById(R.id.llLongClickMoreItemsBottom);
        // RECYCLE BIN hides share, copy and more, and ZIP hides delete and more.
        if (storageType.equals("RECYCLE BIN")) {
            shareButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        }
        View deleteButton = bottomBar.findViewById(R.id.llLongClickDelete);
        if (storageType.equals("ZIP")) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (FilesActivity.this.clickGuard.isBlocked()) {
                        return;
                    }
                    ArrayList<FileItem> list = FilesActivity.this.getSelectedItems();
                    if (list != null && list.size() != 0) {
                        FragmentManager manager = FilesActivity.this.getSupportFragmentManager();
                        Context applicationContext = FilesActivity.this.getApplicationContext();
                        FilesActivity activity = FilesActivity.this;
                        FileActionUtils.showDeleteDialog(list, manager, applicationContext, activity.storageType,
                                activity.cloudId, activity.connection);
                    }
                }
            });
        }
        if (storageType.equals("ZIP")) {
            moreButton.setVisibility(View.GONE);
        } else {
            // The selection's more sheet offers file info in every case. Outside RECYCLE BIN it
            // adds move and rename outside VAULT, move-to-vault for four types, unzip for a single
            // .zip or else zip outside VAULT, open-with for a single file, and favourites outside
            // VAULT and ZIP.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (FilesActivity.this.clickGuard.isBlocked()) {
                        return;
                    }
                    ArrayList<FileItem> list = FilesActivity.this.getSelectedItems();
                    if (list != null && list.size() != 0) {
                        FilesActivity activity = FilesActivity.this;
                        if (activity.listAdapter != null) {
                            MoreOptionsSheet sheet = new MoreOptionsSheet();
                            ArrayList<String> options = new ArrayList<>();
                            options.add("MORE_OPTION_FILE_INFO");
                            if (!activity.storageType.equals("RECYCLE BIN")) {
                                if (!activity.storageType.equals("VAULT")) {
                                    options.add("MORE_OPTION_MOVE");
                                    options.add("MORE_OPTION_RENAME");
                                }
                                HashMap<String, FileItem> selected = activity.listAdapter.selectedItems;
                                Iterator<Map.Entry<String, FileItem>> iterator = selected.entrySet().iterator();
                                boolean hasNext = iterator.hasNext();
                                boolean isZip = false;
                                boolean isFile;
                                // isZip and isFile come from the first map entry, and they are
                                // used only when exactly one item is selected.
                                if (hasNext) {
                                    FileItem first = iterator.next().getValue();
                                    isZip = first.getName2().endsWith(".zip");
                                    isFile = first.isFile();
                                } else {
                                    isFile = false;
                                }
                                if (activity.storageType.equals("Storage") || activity.storageType.equals("DOCUMENTS")
                                        || activity.storageType.equals("DOWNLOADS") || activity.storageType.equals("MUSIC")) {
                                    options.add("MORE_OPTION_MOVE_TO_VAULT");
                                }
                                if (selected.size() == 1 && isZip) {
                                    options.add("MORE_OPTION_UNZIPFILE");
                                } else if (!activity.storageType.equals("VAULT")) {
                                    options.add("MORE_OPTION_ZIPFILE");
                                }
                                if (selected.size() == 1 && isFile) {
                                    options.add("MORE_OPTION_OPEN_WITH");
                                }
                                if (!activity.storageType.equals("VAULT") && !activity.storageType.equals("ZIP")) {
                                    options.add("MORE_OPTION_ADD_FAV");
                                }
                            }
                            sheet.setArguments(sheet.buildArguments(options, activity.listAdapter.getSelectedItems().size()));
                            sheet.show(activity.getSupportFragmentManager(),
                                    new StringBuilder("bottom_sheet_")
                                    .append((int) System.currentTimeMillis()).toString());
                        }
                    }
                }
            });
        }
        // Swaps the breadcrumb bar for the selection header. Select-all is unchecked before its
        // new CheckBoxListener, bound to the current adapter, is attached, so unchecking selects
        // nothing.
        View moreItems = pathsBar.findViewById(R.id.llAudioTopBarLongClickMoreItems);
        ViewCrossfader.crossfade(findViewById(R.id.rcvStorageTopPathsBar), moreItems, false);
        SolveVel box = (SolveVel) pathsBar.findViewById(R.id.chkAudioTopBarLongClickSelectAll);
        box.setChecked(false);
        box.setOnCheckedChangeListener(new CheckBoxListener(listAdapter));
        pathsBar.findViewById(R.id.llFilesTopBarLongClickCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (FilesActivity.this.clickGuard.isBlocked()) {
                    return;
                }
                FilesActivity.this.listAdapter.clearSelection();
            }
        });
        pathsBar.findViewById(R.id.llAudioTopBarLongClickExtract).setVisibility(View.GONE);
    }

    @Override
    public final void onItemSelected(FileItem item) {
        openItem(item, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onFinished(ArrayList<FileItem> list, Exception e) {
        onMoveResult(list, e);
    }

    @Override
    public final void onProgress() {}
}
