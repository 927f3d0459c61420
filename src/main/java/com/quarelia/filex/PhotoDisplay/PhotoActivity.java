/*
 * Shows the device's photos or, for any other media type, videos from the media store, grouped by
 * folder, with a horizontal bar of folders above a grid of items. On the first resume, a
 * MediaListTask fetches the folders and hands them to onResult. onResult orders them, builds the
 * folder bar and calls loadFolder, which runs an ItemListTask whose items come back to
 * onItemsLoaded. onItemsLoaded either refreshes the current grid in place or builds a new
 * PhotoGridAdapter, restoring any selection keys saved by onSaveInstanceState. Bottom-bar actions
 * (share, delete, more options) act on the adapter's selected items and return early while
 * busyGuard is blocked.
 */
package com.quarelia.filex.PhotoDisplay;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.RecyclerUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.FilesActivitySearch;
import com.quarelia.filex.R;
import com.quarelia.filex.TopPathAdapter;
import com.baoyz.widget.PullRefreshLayout;

import app.bottomsheet.DeleteFilesSheet;
import app.bottomsheet.FileDetailsSheet;
import app.bottomsheet.MoreOptionsSheet;
import app.files.ui.FavoritesManager;
import app.files.ui.FileActionUtils;
import app.files.ui.FileIntents;
import app.files.ui.PullRefreshStyler;
import app.localstore.MediaStoreFolder;
import app.localstore.MediaStoreLoader;
import app.mediastore.ItemListTask;
import app.mediastore.ItemLoader;
import app.mediastore.MediaListTask;
import app.mediastore.MediaStoreQuery;
import app.model.FileItem;
import app.model.FileSortComparator;
import app.model.SearchFilter;
import app.util.AppUtils;
import app.util.BusyGuard;
import app.util.DisplayUtils;
import app.util.FileUtil;
import app.util.StorageHelper;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import errors.ErrorReporter;

import photo.display.PhotoOptionListener;
import photo.display.PhotoReloadTask;
import photo.display.PhotoRequestResultListener;
import photo.display.SingleSpanLookup;

import app.factory.FileItemFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//show photos or videos
public class PhotoActivity extends FragmentActivity implements PhotoGridAdapter.PhotoActivityCallback, TopPathAdapter.PathSelectListener, MediaListTask.MediaListCallback, ItemListTask.ItemListCallback, FileDetailsSheet.ShareTextProvider {

    /**
     * Keys for the saved-state bundle; onSaveInstanceState writes them and onCreate reads them
     * back.
     */
    private static final String TAG_CUR_BUCKET="curBucket";
    private static final String TAG_CUR_SELECTED_ITEMS="CUR_SELECTED_ITEMS";
    private static final String TAG_CUR_DISPLAY_MODE="CUR_DISPLAY_MODE";
    /**
     * Request code passed to startActivityForResult when the search screen is opened.
     */
    private static final int REQUEST_CODE_SEARCH = 0;


    public final String logTag=PhotoActivity.class.getSimpleName();
    public RecyclerView topPathsView = null;
    public TopPathAdapter topPathAdapter = null;

    /**
     * Only passed on to FileIntents.openFile; loading and sorting in this class use the literal
     * "SORT_BY_DATE_DSC" instead.
     */
    public String sortOrder = "SORT_BY_DATE_DSC";
    /**
     * Item ids restored from saved state; onItemsLoaded matches them against the first freshly
     * built list and then clears them, so they are applied once.
     */
    public ArrayList<String> selectedKeys = null;
    /**
     * Restored selection mode, given to the new grid adapter only when at least one restored key
     * matched an item.
     */
    public int displayMode = 0;
    public RecyclerView photoGrid = null;
    public PhotoGridAdapter photoAdapter = null;

    /**
     * 1 selects photos; any other value selects videos. It is set from the MEDIA_DISPLAY_TYPE
     * intent extra.
     */
    public int mediaType = 1;
    public TextView countView;
    /**
     * Pending folder-list task; onResult clears it and closeActivity cancels it.
     */
    public MediaListTask mediaListTask = null;
    public ArrayList<MediaStoreFolder> folders = null;
    /**
     * Bucket query restored from saved state, used by onResult to preselect that folder in the
     * bar.
     */
    public String curBucket = null;

    /**
     * True while a pull-to-refresh reload is running; it suppresses the full-screen progress bar,
     * and onItemsLoaded resets it.
     */
    public boolean refreshing = false;
    public PullRefreshLayout refreshLayout;
    /**
     * Passed to the details and move-to-vault actions.
     */
    public String storageType = "Storage";

    /**
     * Bucket id of the items now in the grid; when the next load returns the same id, the grid is
     * updated in place instead of being rebuilt.
     */
    public String lastBucket = null;
    /**
     * 4 on tablets and 2 otherwise, set in onCreate and used for the grid layout and adapter.
     */
    public int columnCount;

    /**
     * Each click handler checks this first and does nothing while it reports blocked.
     */
    public BusyGuard busyGuard = new BusyGuard();

    /**
     * Starts a background load of one folder's items; the result arrives in onItemsLoaded.
     */
    public final void loadFolder(MediaStoreFolder folder) {
        SearchFilter filter = new SearchFilter();
        // Deep listing with folders and generic files turned off, so only the media kind switched
        // on below is requested.
        filter.options.put("DEEP", true);
        filter.options.put("FOLDERS", false);
        filter.options.put("FILES", false);

        // The size limit is turned off only for the media kind being shown.
        if (mediaType == 1) {
            filter.options.put("PHOTOS", true);
            filter.limitImagesBySize = false;
        } else {
            filter.options.put("VIDEOS", true);
            filter.limitVideosBySize = false;
        }

        MediaStoreLoader filesSource = new MediaStoreLoader();

        StorageHelper osh = new StorageHelper();
        filesSource.volumes = osh.getVolumes(getApplicationContext(), true);
        // The folder's query becomes the bucket id, which onItemsLoaded reads back to decide
        // between updating and rebuilding.
        filesSource.bucketId = folder.query;

        // This local value shadows the columnCount field. If DisplayUtils returns 3, each group is
        // limited to 3 * 2 + 2 = 8 items.
        int columnCount = DisplayUtils.getColumnCount(this);

        ItemLoader loader = new ItemLoader(getApplicationContext(), "SORT_BY_DATE_DSC", -1, false, mediaType, filesSource, filter);
        loader.perGroupLimit = columnCount * 2 + 2;

        ArrayList<FileItem> arrFiles = new ArrayList<>();
        // An empty array is passed as the task's parameters; the loader carries everything the
        // task needs.
        FileItem[] arrFilesTemp = arrFiles.toArray(new FileItem[arrFiles.size()]);


        ItemListTask task = new ItemListTask();
        // Makes this activity receive onItemsLoaded.
        task.listener=this;

        task.dataSource=loader;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrFilesTemp);

    }

    //callback
    public final void onMoreOption(String opType) {
        // With no adapter or an empty selection there is nothing to act on.
        if (photoAdapter == null || photoAdapter.getSelectedItems().size() == 0)
            return;

        ArrayList<FileItem> files = photoAdapter.getSelectedItems();

        // The four op strings match those offered by the more-options sheet built in onCreate.
        // File info keeps the selection; the other three clear it.
        if (opType.equals("MORE_OPTION_FILE_INFO")) {

            FileActionUtils.showDetailsDialog(files, this, getSupportFragmentManager(), getApplicationContext(), storageType, "");


        } else if (opType.equals("MORE_OPTION_MOVE_TO_VAULT")) {
            photoAdapter.clearSelection();
            FileItemFactory.moveToVault(this, storageType, files);
        } else if (opType.equals("MORE_OPTION_OPEN_WITH")) {
            photoAdapter.clearSelection();
            // Only the first selected item is opened, with showAll set.
            openFileItem(files.get(0), true);
        } else if (opType.equals("MORE_OPTION_ADD_FAV")) {
            FavoritesManager.addAllToFavorites(getApplicationContext(), files);
            photoAdapter.clearSelection();
        }

    }

    public final void closeActivity(){
        // Cancelling the folder task keeps its result from reaching onResult after the activity
        // has finished.
        if(mediaListTask!=null && !mediaListTask.isCancelled()){
            mediaListTask.cancel(true);
            mediaListTask=null;
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);


    }

    public final void openFileItem(FileItem fileItem, boolean showAll) {

        if(busyGuard.isBlocked()){
            return;
        }


        try {

            FileItem item = topPathAdapter.getItem(topPathAdapter.selectedPosition);


            // Despite the variable name, this holds the MIME type derived from the file name.
            String fileExtension = FileUtil.getMimeType(fileItem.getName2());

            int mediaId = fileItem.json.getInt("media_id");
            Uri mediaUri;

            if (mediaType == 1)
                mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), mediaId);
            else
                mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), mediaId);

            FileIntents.openFile(this, fileExtension, getSupportFragmentManager(), item, fileItem, showAll, sortOrder, mediaUri);
        } catch (Exception wx) {
            Toast.makeText(this, wx.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swaps the folder bar for a cancel bar and slides in the bottom action bar. Tapping the
     * cancel bar clears the adapter's selection.
     */
    public final void showSelectionBar(int count) {

        final LinearLayout cancelBar = findViewById(R.id.llPhotoTopBarLongClickCancel);
        cancelBar.setVisibility(View.VISIBLE);
        cancelBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoAdapter.clearSelection();
            }
        });

        final RecyclerView topBar = findViewById(R.id.rcvPhotosTopPathsBar);
        topBar.setVisibility(View.GONE);

        View bottomBar = findViewById(R.id.llPhotoBottomBar);
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top));

        TextView txt = findViewById(R.id.txtAudioTopBarLongClickCount);
        txt.setText(count + "");

    }

    public final void updateSelectionCount(int count) {
        TextView txt = findViewById(R.id.txtAudioTopBarLongClickCount);
        txt.setText(count + "");

    }

    /**
     * Reverses showSelectionBar without an animation and leaves the count text unchanged.
     */
    public final void hideSelectionBar() {

        LinearLayout cancelBar = findViewById(R.id.llPhotoTopBarLongClickCancel);
        cancelBar.setVisibility(View.GONE);


        RecyclerView topBar = findViewById(R.id.rcvPhotosTopPathsBar);
        topBar.setVisibility(View.VISIBLE);


        View bottomBar = findViewById(R.id.llPhotoBottomBar);
        bottomBar.setVisibility(View.GONE);

    }

    /**
     * Reloads the folder currently selected in the bar. Before the bar exists there is nothing to
     * reload, so refreshing is reset and nothing is loaded.
     */
    public final void reloadItems() {

        if (topPathAdapter == null) {
            refreshing = false;
            return;
        }
        FileItem item = topPathAdapter.getItem(topPathAdapter.selectedPosition);
        // A pull-to-refresh shows its own indicator, so the progress bar is shown only for other
        // reloads.
        if (!refreshing) {

            ProgressBar progressBar = findViewById(R.id.progressPhotoScreenBusy);
            progressBar.setVisibility(View.VISIBLE);

        }
        // The cast holds because onResult fills the bar only with MediaStoreFolder entries.
        MediaStoreFolder mfolder = (MediaStoreFolder) item;
        loadFolder(mfolder);

    }

    /**
     * Counts and sums only items with a positive size. For sizes 1000, 0 and 2000 the text is the
     * formatted count 2, then " | ", then the formatted 3000 bytes.
     */
    public final void updateSummary(ArrayList<FileItem> files) {

        int filesCount = 0;
        long filesSize = 0;

        for (FileItem item : files) {

            if (item.getSize() > 0) {
                filesSize += item.getSize();
                filesCount++;
            }
        }

        String size = AppUtils.formatFileSize(filesSize);
        String sizeToDisplay = AppUtils.formatNumber(PhotoActivity.this, filesCount) + " | " + size;

        countView.setText(sizeToDisplay);
    }

    public final void handleDeleteResult(ArrayList<FileItem> deletedItems, Exception error) {

        if (deletedItems.size() > 0) {

            try {

                // When every item in the grid was deleted, the grid is given a single dummy item
                // from FileItemFactory instead of being emptied.
                if (photoAdapter.getItemCount() == deletedItems.size()) {

                    ArrayList<FileItem> itemsToRemove = new ArrayList<>();
                    FileItem rootItem;
                    updateSummary(photoAdapter.items);
                    rootItem = FileItemFactory.dummyItem();
                    itemsToRemove.add(rootItem);
                    photoAdapter.updateItems(itemsToRemove);

                } else {
                    photoAdapter.removeItems(deletedItems);
                    updateSummary(photoAdapter.items);
                }

            } catch (Exception ex) {

                // Failures while updating the grid are reported rather than thrown.
                ErrorReporter.report(ex,getApplicationContext(),1);
            }
        }
    }
    @Override
    public final void onResult(ArrayList<MediaStoreFolder> result, Exception error) {
        mediaListTask = null;

        ProgressBar progressBar = findViewById(R.id.progressPhotoScreenBusy);
        progressBar.setVisibility(View.INVISIBLE);

        if (error != null) {
            Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // A null result is treated like an empty one, which leaves folders empty and loads
        // nothing.
        if (result == null || result.size() == 0) {

            result = new ArrayList<>();//empty result

        }
        folders = new ArrayList<>();
        if (result.size() > 0) {

            ArrayList<String> defaultPaths = new ArrayList<>();
            defaultPaths.add("Camera");
            defaultPaths.add("Download");

            defaultPaths.add(mediaType == 1 ? "Pictures" : "Movies");


            // Moves the first folder whose name matches each default name, ignoring case, to the
            // front in this order. For videos, [Screenshots, camera, Movies] becomes [camera,
            // Movies, Screenshots]. Removing the match keeps it from being added twice, and the
            // break is needed because the removal shifts later indexes.
            for (String path : defaultPaths) {

                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).getName2().equalsIgnoreCase(path)) {
                        folders.add(result.get(i));
                        result.remove(i);

                        break;//exit to get the next path
                    }
                }
            }


            //add others
            for (int i = 0; i < result.size(); i++) {

                folders.add(result.get(i));
            }


            // Falls back to the first folder when no saved bucket exists or none matches.
            int selectedFolderIndex = 0;

            if (curBucket != null) {
                for (int i = 0; i < folders.size(); i++) {
                    MediaStoreFolder folder = folders.get(i);

                    if (folder.query.equals(curBucket)) {
                        selectedFolderIndex = i;
                        break;
                    }
                }
            }

            if (folders != null && folders.size() != 0) {

                // The bar shows at most 50 folders. For example, with 60 folders and a saved
                // folder at index 55, the index drops to 0, so the folder loaded below is always
                // one shown in the bar.
                int limit = folders.size() > 50 ? 50 : folders.size();
                if (selectedFolderIndex >= limit) {
                    selectedFolderIndex = 0;
                }
                List<MediaStoreFolder> topFoldersList = folders.subList(0, limit);

                ArrayList<FileItem> filteredResult = new ArrayList<>(topFoldersList);

                topPathsView = findViewById(R.id.rcvPhotosTopPathsBar);
                // A new adapter is created on every folder result, with this activity as its
                // path-select listener.
                topPathAdapter = new TopPathAdapter(this, this);
                topPathAdapter.highlightSelected = true;
                // photo or video folder icon resource
                int defaultIconRes = mediaType == 1 ? R.drawable.ic_insert_photo : R.drawable.folder_video;
                // The first folder in the ordered list supplies the bar's root label.
                String rootLabel = filteredResult.get(0).getName2();
                topPathAdapter.defaultIconRes = defaultIconRes;
                topPathAdapter.rootLabel = rootLabel;

                for (int i = 0; i < filteredResult.size(); i++) {
                    topPathAdapter.addItem(filteredResult.get(i));
                }

                topPathAdapter.selectedPosition = selectedFolderIndex;

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

                topPathsView.setLayoutManager(mLayoutManager);
                topPathsView.setAdapter(topPathAdapter);


            }

            // Starts loading the items of the preselected folder.
            loadFolder(folders.get(selectedFolderIndex));
        }

    }//onResult


    @Override
    public final void onItemsLoaded(ItemLoader loader, ArrayList<FileItem> result, Exception error) {
        //result may be null on error
        ProgressBar progressBar = findViewById(R.id.progressPhotoScreenBusy);
        progressBar.setVisibility(View.INVISIBLE);

        if (error != null) {
            Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // Items are sorted newest first here whatever order the loader returned.
        FileSortComparator fileSort = new FileSortComparator();
        fileSort.sortMode = "SORT_BY_DATE_DSC";

        Collections.sort(result, fileSort);

        // The cast holds because loadFolder always sets a MediaStoreLoader as the source.
        MediaStoreLoader mediaStoreLoader = (MediaStoreLoader) loader.source;
        String bucketId = mediaStoreLoader.bucketId;


        // Both indicators are cleared before the branch below, so a refresh ends even when the
        // grid is only updated.
        refreshLayout.setRefreshing(false);
        refreshing = false;

        // For the same bucket the existing adapter is kept, so the current selection and scroll
        // survive a reload.
        if (lastBucket != null && lastBucket.equals(bucketId)) {
            //update only
            photoAdapter.updateItems(result);
            updateSummary(result);

        } else {

            // No new adapter is built for an activity that is going away.
            if (isDestroyed() || isFinishing()) {
                return;
            }

            HashMap<String, FileItem> selectedItems = new HashMap<>();

            // Saved keys are matched to the new items by getId2; keys with no matching item are
            // dropped. The selection bar shows the number of saved keys.
            if (selectedKeys != null && selectedKeys.size() > 0) {

                //loop through new  list to match
                for (FileItem item : result) {

                    for (String key : selectedKeys) {
                        if (key.equals(item.getId2())) {
                            selectedItems.put(key, item);
                            break;
                        }

                    }
                }


                if (selectedKeys != null && selectedKeys.size() > 0) {
                    showSelectionBar(selectedKeys.size());
                    updateSelectionCount(selectedKeys.size());
                }

                // Clearing the keys makes restoration happen only on the first rebuild after
                // recreation.
                selectedKeys.clear();

            } else {
                // Switching to another bucket without restored keys hides any selection bar left
                // from the previous folder.
                hideSelectionBar();
            }

            photoAdapter = new PhotoGridAdapter(result, this, this, columnCount);

            if (selectedItems.size() > 0) {
                photoAdapter.selectedItems = selectedItems;
                photoAdapter.selectionMode = displayMode;
            }

            GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), columnCount);
            SingleSpanLookup lookup = new SingleSpanLookup();
            manager.setSpanSizeLookup(lookup);

            RecyclerUtils.reset(photoGrid, getApplicationContext());
            photoGrid.setLayoutManager(manager);
            photoGrid.setAdapter(photoAdapter);
            updateSummary(result);
            // Recording the bucket makes the next load of the same folder take the in-place update
            // branch.
            lastBucket = bucketId;

        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_photo);


        int statusHeight = AppUtils.getStatusBarHeight(this);

        // Only when a status bar height is reported is the layout drawn under a transparent status
        // bar in sticky immersive mode.
        if (statusHeight > 0) {

            Window window = getWindow();
            View decorView = window.getDecorView();

            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), android.R.color.transparent));
        }


        AppUtils.applyStatusBarMargin(this,(RelativeLayout) findViewById(R.id.rlPhotoTopBarItems));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // getInt returns 0 when the extra is missing, and since only 1 means photos, a missing
            // value shows videos.
            mediaType = bundle.getInt("MEDIA_DISPLAY_TYPE");
        }


        String photos = getResources().getString(R.string.main_item_photos);
        String videos = getResources().getString(R.string.main_item_videos);


        TextView textTitle = findViewById(R.id.txtPhotoTitle);
        AppUtils.applyFontIfEnglish(textTitle, getApplicationContext());
        String title = mediaType == 1 ? photos : videos;
        textTitle.setText(title);


        refreshLayout = (PullRefreshLayout) findViewById(R.id.swpPhoto);
        refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting refreshing first keeps reloadItems from showing the progress bar. The
                // indicator is hidden at once here, and onItemsLoaded clears it again.
                refreshing = true;
                reloadItems();
                refreshLayout.setRefreshing(false);


            }
        });
        PullRefreshStyler.applyRefreshStyle(refreshLayout, this);


        if (AppUtils.isTablet(getApplicationContext()))
            columnCount = 4;
        else columnCount = 2;

        photoGrid = findViewById(R.id.rclPhotoGrid);
        photoGrid.setVisibility(View.VISIBLE);
        ImageView backIcon = findViewById(R.id.imgPhotoTopBarBack);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), backIcon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow respects busyGuard, while the system back key in onBackPressed
                // calls closeActivity directly.
                if(busyGuard.isBlocked()){
                    return;
                }
                closeActivity();
            }
        });

        findViewById(R.id.llPhotoBottomBarLongClickShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(busyGuard.isBlocked()){
                    return;
                }

                // Collects the values of the adapter's selection map and turns each item's
                // media_id into a content URI, the same way openFileItem does. It shares them all,
                // and a failure for any one item aborts the whole share with a toast.
                Iterator it = photoAdapter.selectedItems.entrySet().iterator();
                ArrayList<FileItem> files = new ArrayList<>();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    files.add((FileItem) pair.getValue());//containing selectedItems
                }

                try {

                    ArrayList<Uri> sourceUris = new ArrayList<Uri>();
                    int mediaId;
                    Uri mediaUri;
                    for (FileItem item : files) {
                        mediaId = item.json.getInt("media_id");
                        if (mediaType == 1)
                            mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), mediaId);
                        else
                            mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.getContentUri("external"), mediaId);

                        sourceUris.add(mediaUri);


                    }
                    FileIntents.shareFiles(sourceUris, files, getApplicationContext());


                } catch (Exception wx) {
                    Toast.makeText(PhotoActivity.this, wx.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                }
                // Called from a click handler on the main thread, so runOnUiThread runs the reload
                // task immediately.
                runOnUiThread(new PhotoReloadTask(PhotoActivity.this));


            }
        });

        LinearLayout delete = findViewById(R.id.llPhotoBottomBarLongClickDelete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(busyGuard.isBlocked()){
                    return;
                }

                // The selection is copied into a new list before the delete sheet is shown. Its
                // outcome arrives through the DeleteFilesSheet result listener registered at the
                // end of onCreate.
                ArrayList<FileItem> files = photoAdapter.getSelectedItems();
                ArrayList<FileItem> deletedFiles = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    deletedFiles.add(files.get(i));
                }

                FileActionUtils.showDeleteDialog(deletedFiles, getSupportFragmentManager(), getApplicationContext(), "Storage", "", null);
            }
        });

        LinearLayout moreOptions = findViewById(R.id.llPhotoBottomBarLongClickMoreItems);
        moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(busyGuard.isBlocked()){
                    return;
                }


                // The tag includes the current time cast to int, so repeated sheets get different
                // tags.
                MoreOptionsSheet dialog = new MoreOptionsSheet();
                //add opertation types
                ArrayList<String> opTypes = new ArrayList<>();
                opTypes.add("MORE_OPTION_FILE_INFO");
                opTypes.add("MORE_OPTION_MOVE_TO_VAULT");
                opTypes.add("MORE_OPTION_OPEN_WITH");
                opTypes.add("MORE_OPTION_ADD_FAV");
                dialog.setArguments(dialog.buildArguments(opTypes, photoAdapter.getSelectedItems().size()));

                String tag = "bottom_sheet_" + (int) System.currentTimeMillis();
                dialog.show(getSupportFragmentManager(), tag);


            }
        });

        countView = findViewById(R.id.txtPhotoTopBarCount);

        ImageView search = findViewById(R.id.imgFilesTopBarSearchItems);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(busyGuard.isBlocked()){
                    return;
                }

                Intent intent = new Intent(getApplicationContext(), FilesActivitySearch.class);

                // The search screen is told to look for PHOTOS or MOVIES, starting and rooted at
                // the storage root path.
                String contentType = mediaType == 1 ? "PHOTOS" : "MOVIES";
                intent.putExtra("STORAGE_TYPE", contentType);

                String rootPath = StorageHelper.getRootPath(getApplicationContext());
                intent.putExtra("CURRENT_PATH", rootPath);
                intent.putExtra("ROOT_PATH", rootPath);

                startActivityForResult(intent, REQUEST_CODE_SEARCH);
                overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            }
        });


        // Restored values are used later: curBucket by onResult, and selectedKeys and displayMode
        // by onItemsLoaded.
        if (savedInstanceState != null) {
            curBucket = savedInstanceState.getString(TAG_CUR_BUCKET);
            selectedKeys = savedInstanceState.getStringArrayList(TAG_CUR_SELECTED_ITEMS);
            displayMode = savedInstanceState.getInt(TAG_CUR_DISPLAY_MODE, 0);
        }


        // Results from the more-options and delete sheets are routed to listener objects that hold
        // this activity.
        getSupportFragmentManager().setFragmentResultListener(MoreOptionsSheet.buildRequestKey(), this, new PhotoOptionListener(PhotoActivity.this));
        getSupportFragmentManager().setFragmentResultListener(DeleteFilesSheet.buildRequestKey(), this, new PhotoRequestResultListener(PhotoActivity.this));

    }

    @Override
    public final void onResume() {
        super.onResume();

        // On the first resume the folder list is queried. On later resumes the current folder is
        // reloaded, and because lastBucket then matches, the grid is updated in place.
        if (topPathAdapter == null) {

            //show busy
            ProgressBar progressBar = findViewById(R.id.progressPhotoScreenBusy);
            progressBar.setVisibility(View.VISIBLE);

            MediaStoreQuery mediaQuery = new MediaStoreQuery(mediaType);

            ArrayList<FileItem> arrFiles = new ArrayList<>();
            FileItem[] arrFilesTemp = arrFiles.toArray(new FileItem[arrFiles.size()]);

            // This activity receives the folder list in onResult; the application context keeps
            // the task from holding this activity as its context.
            mediaListTask = new MediaListTask();
            mediaListTask.listener=this;
            mediaListTask.context=getApplicationContext();
            mediaListTask.mediaQuery=mediaQuery;
            mediaListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arrFilesTemp);

        } else {

            FileItem item = topPathAdapter.getItem(topPathAdapter.selectedPosition);

            if (!refreshing) {

                ProgressBar progressBar = findViewById(R.id.progressPhotoScreenBusy);
                progressBar.setVisibility(View.VISIBLE);

            }

            MediaStoreFolder mfolder = (MediaStoreFolder) item;
            loadFolder(mfolder);
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stores the selected folder's bucket query, the keys of selected items and the selection
        // mode. If the folder bar or its item is not there yet, the exception is swallowed and
        // nothing from this block is saved.
        try {

            Log.i(logTag, "onSaveInstanceState CURRENT_PATH=" + folders);


            FileItem item = topPathAdapter.getItem(topPathAdapter.selectedPosition);

            MediaStoreFolder mfolder = (MediaStoreFolder) item;
            outState.putString(TAG_CUR_BUCKET, mfolder.query);

            ArrayList<String> selectedKeys = new ArrayList<>();
            if (photoAdapter != null && photoAdapter.selectedItems != null) {
                Iterator it = photoAdapter.selectedItems.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    String key = pair.getKey().toString();
                    selectedKeys.add(key);//containing selectedItems
                }

                outState.putStringArrayList(TAG_CUR_SELECTED_ITEMS, selectedKeys);
                outState.putInt(TAG_CUR_DISPLAY_MODE, photoAdapter.selectionMode);
            }

        } catch (Exception em) {
        }
    }


    @Override
    public final void onPathSelected(FileItem item) {

        reloadItems();

    }

    @Override
    public final String getShareText(ArrayList<FileItem> allItems) {
        // No extra share text is supplied for details sheets opened from this screen.
        return null;
    }

    @Override
    public final void onBackPressed() {
        closeActivity();
    }


}
