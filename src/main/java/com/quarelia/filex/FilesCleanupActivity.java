/*
 * Lists the files of one media type (videos for TYPE 2, photos for TYPE 1, all files otherwise),
 * sorted by size descending, and lets the user select and delete them. onCreate reads the type,
 * wires the buttons and calls startScan, which runs an ItemListTask on the thread pool. Its result
 * arrives in onItemsLoaded, which wraps the items in one folder and passes it to populateList to
 * build the CleanupListAdapter and layout manager. Selection lives in the adapter's selectedItems
 * map keyed by item id and survives recreation through onSaveInstanceState and savedSelection.
 * openFile sets flagRefresh so that onResume scans again.
 */
package com.quarelia.filex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.RecyclerUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLogger;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.DisplayUtils;
import app.util.StorageHelper;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import app.model.FileItem;
import app.model.SearchFilter;

import app.localstore.MediaStoreFolder;
import app.localstore.MediaStoreLoader;

import app.mediastore.ItemListTask;
import app.mediastore.ItemLoader;

import app.bottomsheet.DeleteFilesSheet;
import app.bottomsheet.ViewOptionsSheet;

import app.files.ui.FileActionUtils;
import app.files.ui.FileIntents;
import app.files.ui.FilesCleanupPrefsListener;
import app.files.ui.FilesCleanupResultListener;
import app.files.ui.GridSpanSizeLookup;

import app.factory.FileItemFactory;

import errors.ErrorReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FilesCleanupActivity extends FragmentActivity
        implements CleanupListAdapter.CleanupCallback,
        TopPathAdapter.PathSelectListener,
        ItemListTask.ItemListCallback {

    /**
     * Used only when opening a file through FileIntents; sortType is the value given to the
     * adapter and the options sheet.
     */
    public String sortOrder = "SORT_BY_SIZE_DSC";
    public String viewMode = "GRID";
    public boolean gridEnabled = true;
    /**
     * Set in onCreate to 4 on tablets and 2 otherwise, then used for the adapter and the grid
     * layout; startScan declares its own local of the same name.
     */
    public int spanCount;
    /**
     * Comes from the TYPE extra: 2 means videos, 1 means photos, and any other value means general
     * files.
     */
    public int mediaType;
    public String title = "";
    public RecyclerView recyclerView = null;
    public CleanupListAdapter adapter = null;
    public ArrayList<MediaStoreFolder> folders = null;
    public String sortType = "SORT_BY_SIZE_DSC";
    /**
     * Ids restored from saved state, held until populateList matches them against the loaded
     * items.
     */
    public ArrayList<String> savedSelection = null;
    /**
     * Set by openFile and consumed once by onResume, which rescans and then resets it.
     */
    public boolean flagRefresh = false;
    /**
     * Non-null while a scan is running; onItemsLoaded clears it and closeScreen cancels it.
     */
    public ItemListTask itemListTask = null;
    public AppLogger logger = new AppLogger();

    // Sets up the screen and its buttons, registers the delete result listener,
    // then kicks off a background scan.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_cleanup);

        // The edge-to-edge window with a transparent status bar is set up only when a status bar
        // height is reported; the margin call below runs either way.
        if (AppUtils.getStatusBarHeight(this) > 0) {
            Window w = getWindow();
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }

        RelativeLayout rl_top_bar = findViewById(R.id.rlCleanupTopBarItems);
        AppUtils.applyStatusBarMargin(this, rl_top_bar);

        TextView txtScreenTitle = findViewById(R.id.txtCleanupTitle);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras, mediaType stays 0, the GRID defaults stay in place and the title stays
        // empty.
        if (null != extras) {
            mediaType = extras.getInt("TYPE");
            if (mediaType == 2) {
                gridEnabled = true;
                viewMode = "GRID";
                title = "Videos";
            } else if (mediaType == 1) {
                gridEnabled = true;
                viewMode = "GRID";
                title = "Photos";
            } else {
                gridEnabled = false;
                viewMode = "DETAILS";
                title = "Files";
            }
        }

        txtScreenTitle.setText(title);
        AppUtils.applyFontIfEnglish(txtScreenTitle, getApplicationContext());

        if (AppUtils.isTablet(getApplicationContext())) {
            spanCount = 4;
        } else {
            spanCount = 2;
        }

        recyclerView = findViewById(R.id.rclCleanupGrid);
        recyclerView.setVisibility(View.VISIBLE);

        // Back arrow at top-left
        final ImageView btnBack = findViewById(R.id.imgCleanupTopBarBack);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { closeScreen(); } });

        // Delete button
        findViewById(R.id.txtCleanupDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is null until the first scan result has been shown, so a tap before
                // then does nothing.
                if (null == adapter) {
                    return;
                }
                ArrayList<FileItem> selectedItems = adapter.getSelectedItemsList();

                FileActionUtils.showDeleteDialog(selectedItems, getSupportFragmentManager(), getApplicationContext(), "Storage", "", null);
            }
        });

        // Options button (opens the view/sort sheet)
        findViewById(R.id.imgCleanupMoreItems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewOptionsSheet sheet = new ViewOptionsSheet();
                // The sheet receives the current view mode, grid flag and sort type; the
                // millisecond clock, truncated to int, gives each shown sheet its own tag.
                sheet.setArguments(sheet.buildArguments(viewMode, gridEnabled, sortType, "Storage",
                        false, false, false));
                sheet.show(getSupportFragmentManager(), "bottomsheet_right_more_" + String.valueOf((int) System.currentTimeMillis()));
            }
        });

        // Deselect all
        View unselectLayout = findViewById(R.id.llCleanupTopBarUnSelect);
        unselectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a count of 0, updateSelectionUi never reads the adapter, so this runs even
                // before any list exists.
                updateSelectionUi(0);
                if (null != adapter) {
                    adapter.selectedItems.clear();
                    adapter.refreshSelection();
                }
            }
        });

        // These ids are applied later, by populateList, once the scan has loaded the items.
        if (null != savedInstanceState) {
            savedSelection = savedInstanceState.getStringArrayList("CUR_SELECTED_ITEMS");
        }

        String key = DeleteFilesSheet.buildRequestKey();
        // The delete sheet reports its result under this key, and the listener is tied to this
        // activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener(key, FilesCleanupActivity.this, new FilesCleanupResultListener(FilesCleanupActivity.this));

        startScan();
    }

    // Loads the files of the selected type, largest first, in the background.
    public void startScan() {
        try {
            SearchFilter searchFilter = new SearchFilter();
            // Searches deeply for files only, never folders; the VIDEOS or PHOTOS flag is added
            // only for types 2 and 1, so the files type adds neither.
            searchFilter.options.put("DEEP", true);
            searchFilter.options.put("FOLDERS", false);
            searchFilter.options.put("FILES", true);
            if (mediaType == 2) {
                searchFilter.options.put("VIDEOS", true);
            } else if (mediaType == 1) {
                searchFilter.options.put("PHOTOS", true);
            }

            MediaStoreLoader msl = new MediaStoreLoader();
            msl.volumes = new StorageHelper().getVolumes(getApplicationContext(), true);
            msl.primaryVolume = true;

            int spanCount = DisplayUtils.getColumnCount(this);
            // Two rows of the current column count plus two, for example 3 columns gives 3 × 2 + 2
            // = 8, applied as the loader's per-group limit.
            int limit = (spanCount * 2) + 2;

            ItemLoader il = new ItemLoader(
                    getApplicationContext(),
                    "SORT_BY_SIZE_DSC",
                    400, false,
                    mediaType,
                    msl, searchFilter);
            il.perGroupLimit = limit;


            // The task is started with an empty array; the items come from the ItemLoader set as
            // its data source.
            ArrayList<FileItem> arr = new ArrayList<>();
            itemListTask = new ItemListTask();
            // The task reports back through onItemsLoaded on this activity.
            itemListTask.listener = this;
            itemListTask.dataSource = il;
            itemListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    arr.toArray(new FileItem[arr.size()]));
        } catch (Exception exc) {
            // Failures while setting up the scan are only logged, so no list appears.
            this.logger.log("Photo", exc.getLocalizedMessage());
        }//end try
    }

    /**
     * Builds the adapter for the folder's children, restores any saved selection and sets the
     * layout manager; it is called from onItemsLoaded after a scan.
     */
    public void populateList(MediaStoreFolder assetFolder) {
        ArrayList<FileItem> fileItems = assetFolder.children;

        // The scan result can arrive after the screen has begun closing, and no views are touched
        // in that case.
        if (isDestroyed() || isFinishing()) {
            return; // bail before layout
        }

        // Each loaded item is compared with every saved id through getId2, for example saved ids a
        // and c with items a, b and c give a map of a and c.
        HashMap<String, FileItem> initialMap = new HashMap<>();
        if (null != savedSelection && savedSelection.size() > 0) {
            for (FileItem item: fileItems) {
                for (String selectedId: savedSelection) {
                    if (selectedId.equals(item.getId2())) {
                        initialMap.put(selectedId, item);
                        break;
                    }
                }
            }
            // Clearing the ids keeps a later rescan from selecting them again.
            savedSelection.clear();
        }

        // ── Adapter ──────────────────────────────────────────────────────
        adapter = new CleanupListAdapter(
                fileItems, this, this, spanCount, viewMode, sortType, mediaType);

        // The restored map replaces the adapter's selection before updateSelectionUi runs, because
        // that method sums sizes from adapter.selectedItems.
        if (initialMap.size() > 0) {
            adapter.selectedItems = initialMap;
            updateSelectionUi(initialMap.size());
        } else {
            updateSelectionUi(0);
        }

        // ── RecyclerView & LayoutManager ─────────────────────────────────
        RecyclerUtils.reset(recyclerView, getApplicationContext());
        RecyclerView.LayoutManager rlm;
        // GRID mode uses spanCount columns with a custom span lookup; DETAILS and any other mode
        // use a single-column list.
        if (viewMode.equals("GRID")) {
            rlm = new GridLayoutManager(this, spanCount);
            ((GridLayoutManager) rlm).setSpanSizeLookup(
                    new GridSpanSizeLookup(this));
        } else {
            rlm = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(rlm);

        recyclerView.setAdapter(adapter);

    }

    /**
     * Clears the whole selection and then removes the deleted rows from the adapter; deletedItems
     * must not be null, because its size is read.
     */
    public void onDeleteFinished(ArrayList<FileItem> deletedItems, Exception  exc) {

        updateSelectionUi(0);
        if (null != adapter) {
            adapter.selectedItems.clear();
            adapter.refreshSelection();
        }

        // An empty list of deleted items leaves the rows unchanged, and any failure while removing
        // rows goes to ErrorReporter instead of being thrown.
        if (deletedItems.size() > 0) {
            try {
                // When every listed item was deleted, all rows go and the list is left empty.
                // Otherwise only the deleted rows are removed.
                if (adapter.getItemCount() == deletedItems.size()) {
                    ArrayList<FileItem> placeholderItems = new ArrayList<FileItem>();
                    placeholderItems.add(FileItemFactory.dummyItem());
                    adapter.removeItems(deletedItems);
                } else {
                    adapter.removeItems(deletedItems);
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex, getApplicationContext(), 1);
            }
        }
    }

    @Override
    public void onItemsLoaded(ItemLoader il, ArrayList<FileItem> items, Exception exc) {
        // Cleared first, so closeScreen will not try to cancel a task that has already finished.
        this.itemListTask = null;

        // On a load error the user sees a toast, the message is logged and the current list is
        // left as it was.
        if (null != exc) {
            Toast.makeText(this, exc.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            this.logger.log("Photo", exc.getLocalizedMessage());
            return;
        }

        this.folders = new ArrayList<>();
        try {
            // All loaded items go into one folder built by the factory and cast to
            // MediaStoreFolder.
            MediaStoreFolder mediaFolder = (MediaStoreFolder) FileItemFactory.create("All", "", "SKY_MEDIASTORE_FOLDER");
            mediaFolder.context = getApplicationContext();
            mediaFolder.children = items;
            this.folders.add(mediaFolder);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            this.logger.log("Photo", ex.getLocalizedMessage());
            return;
        }

        if (this.folders.size() > 0) {
            populateList(this.folders.get(0));
        }

        // The listener for view and sort changes is registered only after a load succeeds, and
        // again after each later load.
        String key = ViewOptionsSheet.buildRequestKey();
        getSupportFragmentManager().setFragmentResultListener(key, this, new FilesCleanupPrefsListener(this));
    }

    /**
     * Shows the selection count from the caller and sums byte sizes from adapter.selectedItems,
     * for example sizes 1000 and 2500 give 3500 for formatFileSize; any count above zero requires
     * the adapter to exist.
     */
    public void updateSelectionUi(int selectedItemsCount) {
        TextView txtUnSelectCount = findViewById(R.id.txtCleanupTopUnSelectCount);
        TextView txtUnSelectSize = findViewById(R.id.txtCleanupReadyToFreeUpSpaceBytes);
        View btnDelete = findViewById(R.id.txtCleanupDelete);

        if (selectedItemsCount > 0) {
            txtUnSelectCount.setText("Unselect " + selectedItemsCount);

            long size = 0;
            // The count passed in and the map size are separate values, and an empty map shows 0
            // bytes.
            if (adapter.selectedItems.size() == 0) {
                txtUnSelectSize.setText(" " + "0 bytes");
            } else {
                for (Map.Entry<String, FileItem> entry: adapter.selectedItems.entrySet()) {
                    size += entry.getValue().getSize();
                }
                txtUnSelectSize.setText(" " + AppUtils.formatFileSize(size));
            }

            // Only the opacity changes; the delete button stays clickable at half opacity.
            btnDelete.setAlpha(1);
        } else {
            txtUnSelectCount.setText("Unselect");
            txtUnSelectSize.setText("");
            btnDelete.setAlpha(.5f);
        }
    }


    //----------
    // Back press
    //----------

    @Override
    public void onBackPressed() {
        closeScreen();
    }

    //----------
    // Close screen
    //----------

    public void closeScreen() {
        // A scan that is still running is cancelled, with interruption, before the screen
        // finishes.
        if (null != itemListTask && !itemListTask.isCancelled()) {
            itemListTask.cancel(true);
            itemListTask = null;
        }
        // The logger is opened in onResume and closed both here and in onPause.
        this.logger.close();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }


    //----------
    // Lifecycle and saved state
    //----------

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the close in onPause, so the logger is open only while the screen is in the
        // foreground.
        this.logger.open(getApplicationContext());

        // Rescans once after a file opened through openFile, so the list reflects any change made
        // there.
        if (flagRefresh) {
            startScan();
            flagRefresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.logger.close();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the id keys are saved; onCreate reads them back into savedSelection.
        if (null != adapter && null != adapter.selectedItems) {
            ArrayList<String> selectList = new ArrayList<>();
            for (Map.Entry<String, FileItem> entry: adapter.selectedItems.entrySet()) {
                selectList.add(entry.getKey().toString());
            }
            outState.putStringArrayList("CUR_SELECTED_ITEMS", selectList);
        }
    }

    @Override
    public void onPathSelected(FileItem path) {
        // currently no action
    }

    /**
     * Builds a local folder item from the file's parent id, takes the MIME type from the file name
     * and passes both to FileIntents with sortOrder.
     */
    public void openFile(FileItem item) {
        try {
            FileItem folderItem = FileItemFactory.fromPath(item.getParentId(), "SKY_LOCAL_FOLDER");

            String mimeType = FileUtil.getMimeType(item.getName2());

            FileIntents fileIntents = new FileIntents();
            fileIntents.loadSingleFile(this, mimeType, getSupportFragmentManager(), folderItem, item, false, sortOrder);
            // Reached only if loadSingleFile returns without throwing, so a failed open does not
            // trigger a rescan.
            flagRefresh = true;
        } catch (Exception exc) {
            Toast.makeText(this, exc.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            this.logger.log("Photo", exc.getLocalizedMessage());
        }//end try
    }
}
