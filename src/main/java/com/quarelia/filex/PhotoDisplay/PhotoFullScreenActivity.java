/*
 * Shows photos full screen in a swipeable pager. onCreate reads either an intent data Uri or
 * extras. With a parent folder, it attaches a Dropbox or Drive client and calls loadItems. For SMB
 * it connects first and loads in onConnectResult. loadItems lists the folder in the background and
 * hands the result to onItemsLoaded, which builds the pager adapter and seeks to the chosen photo.
 * Without a parent, the single item goes straight to onItemsLoaded. Favorites apply only to the
 * Storage type, toolbars toggle on taps outside the photo, and the logger is reopened in onResume
 * and closed in onPause.
 */
package com.quarelia.filex.PhotoDisplay;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quarelia.filex.R;

import app.bottomsheet.DeleteFilesSheet;
import app.bottomsheet.FileDetailsSheet;
import app.files.ui.CloudHelper;
import app.files.ui.FavoritesManager;
import app.files.ui.FileActionUtils;
import app.files.ui.FileIntents;
import app.mediastore.ItemListTask;
import app.mediastore.ItemLoader;
import app.model.FileItem;
import app.model.SearchFilter;
import app.task.NoteSettingsDialog;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import photo.display.PhotoBackPressTask;
import photo.display.PhotoFullScreenResultListener;
import photo.display.PhotoPageChangeListener;
import photo.display.PhotoPagerAdapter;

import smb.SmbConnection;
import smb.SmbCredentials;

import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;

import app.factory.FileItemFactory;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Receives three kinds of callback: listing results from ItemListTask, SMB connect results from
 * NoteSettingsDialog, and share-text requests from FileDetailsSheet.
 */
public class PhotoFullScreenActivity extends FragmentActivity implements ItemListTask.ItemListCallback , NoteSettingsDialog.ConnectListener, FileDetailsSheet.ShareTextProvider
{
    public HackyViewPager viewPager;
    public PhotoPagerAdapter pagerAdapter;
    public RelativeLayout topBar;
    public RelativeLayout bottomBar;
    /**
     * True while the system bars and both toolbars are hidden; toggleSystemUi reads it to decide
     * which way to switch.
     */
    public boolean isFullScreen = false;

    public AppLogger logger;
    public FavoritesManager favorites;
    public LinearLayout favoriteLayout;
    public ImageView favoriteIcon;

    /**
     * Id2 of the photo to open on. It comes from the currentObj extra, is replaced by CUR_ITEM_ID
     * after recreation, and is matched in onItemsLoaded.
     */
    public String currentItemId = null;
    /**
     * Holds the single item shown when no parent folder is listed; it is passed directly to
     * onItemsLoaded.
     */
    public ArrayList<FileItem> items = new ArrayList<FileItem>();
    /**
     * Empty until onCreate reads STORAGE_TYPE. The code compares it against Storage, SMB, DROPBOX
     * and GDRIVE.
     */
    public String storageType = "";
    public String orderBy = null;
    public String cloudId;
    /**
     * Any non-null value turns favorites off, whatever its content.
     */
    public String disableFav = null;
    /**
     * Folder whose photos are paged. It stays null when one item is shown alone, which makes
     * loadItems do nothing and hides the delete button.
     */
    public FileItem currentParent = null;

    /**
     * Both helpers exist from construction; the logger is only opened later, in onCreate and
     * onResume.
     */
    public PhotoFullScreenActivity() {
        this.logger = new AppLogger();
        this.favorites = new FavoritesManager();
    }

    /**
     * Starts a background listing of currentParent, and does nothing while it is null. Results or
     * errors arrive in onItemsLoaded.
     */
    public final void loadItems(){
        if(this.currentParent!=null){
            try{

                SearchFilter searchFilter = new SearchFilter();
                // Non-deep listing of files only, with photos and videos included and folders
                // excluded.
                searchFilter.options.put("DEEP", false);
                searchFilter.options.put("FOLDERS", false);
                searchFilter.options.put("FILES", true);
                searchFilter.options.put("PHOTOS", true);
                searchFilter.options.put("VIDEOS", true);

                // The sort order comes from the ORDER_BY extra, and the parent's info field
                // carries any cloud or SMB client attached in onCreate.
                ItemLoader dataSource = new ItemLoader(this.getApplicationContext(), this.orderBy, -1, false, 1, this.currentParent, searchFilter);
                ArrayList<FileItem> results = new ArrayList<FileItem>();
                ItemListTask task = new ItemListTask();
                task.listener = this;
                task.dataSource = dataSource;
                // Runs on the shared thread pool. The array passed in is always empty, because
                // results is created just above.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,results.toArray(new FileItem[results.size()]));
            }
            catch (Exception e) {
                logger.log("PhotoFullScreenActivity",e.getLocalizedMessage());
                showErrorAndFinish(e);
            }
        }

    }

    /**
     * Sets the heart to full or outline for the page at position. It returns early when favorites
     * are disabled, the adapter is not built yet, or the storage type is not Storage.
     */
    public final void updateFavoriteIcon(int position){

        //check if favorite is disabled via param
        if (this.disableFav != null)
        {
            return;
        }
        if(this.pagerAdapter == null)
            return;
        //favorites are only available for storage items
        if(!this.storageType.equals("Storage"))
        {
            return;
        }

        FileItem item = this.pagerAdapter.getItem(position);
        // favorites is null when its initialisation failed in onCreate; the icon is then left as
        // it is.
        if(this.favorites != null)
        {
            if (this.favorites.isFavorite(item))
            {
                this.favoriteIcon.setImageResource (R.drawable.ic_heart_full_white);
            }
            else
            {
                this.favoriteIcon.setImageResource(R.drawable.ic_heart_border_white);
            }
        }
    }

    /**
     * Logs the message, shows it in a long toast and closes the activity; later callers return
     * right after it.
     */
    public final void showErrorAndFinish(Exception e){
        logger.log("PhotoFullScreenActivity",e.getLocalizedMessage());
        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Sets isFullScreen first, so the next toggleSystemUi call shows the bars again. The
     * WindowInsetsController calls used here exist from API level 30.
     */
    public final void hideSystemUi() {
        isFullScreen = true;
        // Lets content draw behind the system bars, so the photo is not resized when the bars
        // appear or disappear.
        getWindow().setDecorFitsSystemWindows(false);
        final WindowInsetsController controller = getWindow().getInsetsController();
        if (controller != null) {
            // 1. Hide the bars
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // 2. Set behavior to "Swipe to Reveal"
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // The toolbars hide together with the system bars. topBar and bottomBar must already be
        // found, which is why onCreate calls this after its findViewById lookups.
        bottomBar.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
    }

    public final void toggleSystemUi() {
        if(isFullScreen){
            isFullScreen = false;
            // Decor fitting stays off when the bars return, so the photo layout does not jump; the
            // bottom bar's margin already makes room for the navigation bar.
            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            bottomBar.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
        }else{
            hideSystemUi();
        }
    }

    /**
     * Drops the photo on the current page once a delete finishes, and releases any orientation
     * lock.
     */
    public final void onFilesDeleted(ArrayList<FileItem> deletedItems, Exception exception) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (deletedItems.size() > 0) {
            if (pagerAdapter.getCount() > 1) {
                int currentIndex = viewPager.getCurrentItem();
                Log.v("PhotoFullScreenActivity", "Sky removing " + currentIndex + " " + deletedItems.get(0).getId2());
                Log.v("PhotoFullScreenActivity", "Sky deleting postion=" + currentIndex);
                int countBefore = pagerAdapter.getCount();
                // Removes the current page rather than searching deletedItems, because the delete
                // dialog is opened with the current page's item from getCurrentItemList.
                pagerAdapter.items.remove(currentIndex);
                // stay on the same position unless the last page was removed
                int newIndex = currentIndex == countBefore - 1 ? pagerAdapter.getCount() - 1 : currentIndex;
                // Setting the adapter again makes the pager rebuild its pages from the shortened
                // list.
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(newIndex);
            } else {
                // the only remaining photo was deleted
                runOnUiThread(new PhotoBackPressTask(this));
            }
        }
    }

    /**
     * Wraps the visible page's item in a one-element list, the form the info and delete dialogs
     * take.
     */
    public final ArrayList<FileItem> getCurrentItemList() {
        final int currentIndex = viewPager.getCurrentItem();
        final FileItem item = pagerAdapter.getItem(currentIndex);
        final ArrayList<FileItem> items = new ArrayList<FileItem>();;
        items.add(item);
        return items;
    }


    // ItemListTask.ItemListCallback Interface
    @Override
    public final void onItemsLoaded(ItemLoader loader, ArrayList<FileItem> results, Exception exception) {
        // Also called directly from onCreate with a null loader for a single item. Any previous
        // pager adapter is replaced on each call.
        if (exception != null)
        {
            logger.log("PhotoFullScreenActivity",exception.getLocalizedMessage());
            showErrorAndFinish(exception);
        }
        else
        {
            pagerAdapter = new PhotoPagerAdapter(this,results);
            pagerAdapter.photoTapListener =  new PhotoTapListener();
            pagerAdapter.outsideTapListener = new OutsideTapListener();
            // Keeps four pages on each side of the current one alive, so nearby photos are already
            // decoded when swiped to.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setAdapter(pagerAdapter);
            // Picks the first item whose Id2 matches. If none matches, the pager stays on page 0
            // and the favorite icon is not updated.
            if(currentItemId!=null){
                Log.v("PhotoFullScreenActivity", "Sky current id=" + currentItemId);
                for(int i=0; i<results.size();i++) {
                    FileItem item = results.get(i);
                    if (item.getId2().equals(currentItemId)) {
                        viewPager.setCurrentItem(i);
                        Log.v("PhotoFullScreenActivity", "Sky viewPagerPhotos setCurrentItem=" + i);
                        updateFavoriteIcon(i);
                        break;
                    }
                }
            }else{
                Log.v("PhotoFullScreenActivity", "Sky else viewPagerPhotos setCurrentItem=" + 0);
                viewPager.setCurrentItem(0);
                updateFavoriteIcon(0);
            }
            // The page listener is attached after the first setCurrentItem, so that initial jump
            // does not reach it.
            viewPager.addOnPageChangeListener(new PhotoPageChangeListener(this));
        }
    }

    // NoteSettingsDialog.ConnectListener Interface
    @Override
    public final void onConnectResult(String resultKey, SmbConnection connection, SmbCredentials credentials,Exception exception) {
        // Arrives after the SMB connect started in onCreate. On failure it only reports the error
        // and the pager stays empty.
        if(exception!=null){
            String errorMsg = exception.getLocalizedMessage();
            // getLocalizedMessage can return null, so a fixed text keeps the toast from failing.
            if (errorMsg == null) errorMsg = "Unknown Error";
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
            logger.log("PhotoFullScreenActivity",exception.getLocalizedMessage());
        }else{
            // On success the connection becomes the parent's info before loadItems lists the
            // folder through it.
            if(currentParent!=null)
                currentParent.info = connection;
            try{loadItems();}catch (Exception e){showErrorAndFinish(e);}
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_photo_fullscreen);
        // Translucent bars plus no layout limits let the photo extend under the status and
        // navigation bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        );
        // Short-edges mode also lets the photo draw into a display cutout area.
        getWindow().getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        favoriteLayout = (LinearLayout) findViewById(R.id.llPhotoFullScreenFav);
        favoriteIcon = (ImageView) findViewById(R.id.imgPhotoFullScreenFav);
        viewPager = (HackyViewPager) findViewById(R.id.viewPagerPhotos);

        logger.open(getApplicationContext());

        Bundle parameters = getIntent().getExtras();

        // An intent data Uri takes precedence over extras and shows just that one item.
        Uri photoUri = getIntent().getData();
        if (photoUri != null) {
            Log.e("PhotoFullScreenActivity","photo uri: "+photoUri.toString());
            FileItem item = FileItemFactory.fromUri(getApplicationContext(),photoUri);
            this.items.add(item);
            onItemsLoaded(null,items,null);
        }
        else if (parameters != null)
        {
            this.storageType = parameters.getString("STORAGE_TYPE");
            this.cloudId = parameters.getString("CLOUD_ID");
            this.orderBy = parameters.getString("ORDER_BY");
            this.disableFav = parameters.getString("DISABLE_FAV",null);

            //initialize favorites container only when storage type is Storage and favorites are not disabled
            if (this.storageType.equals("Storage") && this.disableFav == null)
            {
                try
                {
                    this.favorites.initStore(getApplicationContext());
                    this.favorites.loadFavorites(getApplicationContext());
                }
                catch(Exception e) {
                    // A failed init leaves favorites null, which every favorite path checks for;
                    // the favorite layout is still shown.
                    this.favorites = null;
                }
                this.favoriteLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                this.favoriteLayout.setVisibility(View.GONE);
            }

            try {
                //init the selected item clicked by the user
                FileItem item = FileItemFactory.fromJson(new JSONObject(getIntent().getStringExtra("currentObj")));
                // Seeded from currentObj, then overridden by the CUR_ITEM_ID saved in
                // onSaveInstanceState when the activity is recreated.
                this.currentItemId = item.getId2();
                if(savedInstanceState!=null){
                    this.currentItemId = savedInstanceState.getString("CUR_ITEM_ID", this.currentItemId);
                }
                //init the photos list container
                String currentParentJson = getIntent().getStringExtra("currentParent");
                // A current item whose id contains /cache/ is shown alone even when a parent is
                // given.
                if(currentParentJson!=null && !this.currentItemId.contains("/cache/")){
                    //load all items of the parent
                    this.currentParent = FileItemFactory.fromJson(new JSONObject(currentParentJson));
                    if(this.currentParent!=null)
                        this.currentParent.context = getApplicationContext();
                    //smb connects first, items are loaded in onConnectResult
                    if(this.storageType.equals("SMB")){
                        // For SMB nothing is listed here; onConnectResult receives the connection
                        // and then calls loadItems.
                        CloudHelper.uploadToCloud(getApplicationContext(),this,this.cloudId);
                    }else{
                        // Dropbox and Drive clients are attached to the parent before listing; any
                        // other type lists with no client attached.
                        if(this.storageType.equals("DROPBOX"))
                            this.currentParent.info = CloudHelper.createDropboxClient(getApplicationContext(),this.cloudId);
                        else if(this.storageType.equals("GDRIVE"))
                            this.currentParent.info = drive.DriveClient.buildDriveRef(this, this.cloudId, this.getString(com.quarelia.filex.R.string.app_name));

                        loadItems();
                    }
                }else{
                    if(this.storageType.equals("DROPBOX")){
                        // A lone Dropbox item gets its own client, and its auth id is taken from
                        // that client's label.
                        item.info = CloudHelper.createDropboxClient(getApplicationContext(),this.cloudId);
                        item.setAuthId(item.getInfo().getLabel());
                    }
                    //show only the selected item
                    item.context = getApplicationContext();
                    this.items.add(item);
                    onItemsLoaded(null,items,null);
                }
            } catch (Exception e) {
                // Any failure while parsing the JSON extras or setting up clients closes the
                // activity. The return skips the toolbar setup below.
                showErrorAndFinish(e);
                return;
            }
        }
        else
        {
            showErrorAndFinish(new Exception("Invalid uri"));
            return;
        }

        //adjust margin by status bar height
        topBar = (RelativeLayout)findViewById(R.id.rlPhotoFullScreenTopBar);
        AppUtils.applyStatusBarMargin(this,topBar);

        bottomBar = (RelativeLayout)findViewById(R.id.rlPhotoFullScreenBottomBar);
        // Example: a 16 px bottom margin with a 48 px navigation bar becomes 64 px, keeping the
        // bottom bar clear of it.
        if(AppUtils.getNavigationBarHeight(getApplicationContext()) > 0){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
            params.setMargins(
                    params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    AppUtils.getNavigationBarHeight(getApplicationContext()) + params.bottomMargin
            );
            // Needed so the changed margin takes effect.
            bottomBar.requestLayout();
        }

        ProgressBar progresss = findViewById(R.id.prPhotoScreenBusy);
        // The spinner is hidden whether the listing has finished or is still running.
        progresss.setVisibility(View.GONE);

        //default to full screen mode when activity starts
        hideSystemUi();

        ImageView imgBack = (ImageView)findViewById(R.id.imgPhotoFullScreenBack);
        ThumbnailHelper.mirrorForRtl(this.getApplicationContext(),imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView imgShare = (ImageView)findViewById(R.id.imgPhotoFullScreenShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int currentIndex = viewPager.getCurrentItem();
                // Shares only the visible page's photo; a failure in FileIntents closes the
                // activity.
                final FileItem item = pagerAdapter.getItem(currentIndex);
                final ArrayList<FileItem> items = new ArrayList<FileItem>();;
                items.add(item);
                FileIntents intents = new FileIntents();
                try {
                    intents.loadFiles(items,getApplicationContext());
                }catch (Exception e){
                    showErrorAndFinish(e);
                }
            }
        });

        ImageView imgInfo = (ImageView)findViewById(R.id.imgPhotoFullScreenInfo);
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<FileItem> items = getCurrentItemList();
                // Passes storageType and cloudId so the details dialog can handle the photo's
                // storage.
                FileActionUtils.showDetailsDialog(items,PhotoFullScreenActivity.this,getSupportFragmentManager(),getApplicationContext()
                        ,storageType,cloudId);
            }
        });

        ImageView imgDelete = (ImageView)findViewById(R.id.imgPhotoFullScreenDelete);
        // Hidden without a parent list or for a cache-path parent; the click listener is still
        // attached either way.
        if(this.currentParent == null || this.currentParent.getId2().contains("/cache/"))
            imgDelete.setVisibility(View.GONE);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<FileItem> items = getCurrentItemList();
                // The result of this dialog comes back through the fragment result listener
                // registered at the end of onCreate.
                FileActionUtils.showDeleteDialog(items,getSupportFragmentManager(),getApplicationContext(),storageType,cloudId,null);
            }
        });

        ImageView imgFavorite = (ImageView)findViewById(R.id.imgPhotoFullScreenFav);

        //favorites are only available for storage items and only when disable fav is null
        if(!this.storageType.equals("Storage") || this.disableFav!= null)
        {
            // Matches the favoriteLayout rule above: no favorites unless the type is Storage and
            // DISABLE_FAV is absent.
            imgFavorite.setVisibility(View.GONE);

        }
        else
        {
            imgFavorite.setVisibility(View.VISIBLE);

            imgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v)
                {
                    final int currentIndex = viewPager.getCurrentItem();
                    final FileItem item = pagerAdapter.getItem(currentIndex);
                    // Skipped when the favorites store failed to initialise in onCreate.
                    if(favorites!=null){
                        boolean isFavorite = favorites.isFavorite(item);
                        try
                        {
                            if (isFavorite)
                            {
                                getApplicationContext();
                                favorites.refreshFavorite(item);
                                // The icon is set directly to the new state here rather than
                                // through updateFavoriteIcon.
                                imgFavorite.setImageResource (R.drawable.ic_heart_border_white);
                            }
                            else
                            {
                                getApplicationContext();
                                favorites.addFavorite(item);
                                imgFavorite.setImageResource(R.drawable.ic_heart_full_white);
                            }
                        }catch (Exception e){}
                    }
                }
            });
        }

        // Results under DeleteFilesSheet's request key go to PhotoFullScreenResultListener, tied
        // to this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener(DeleteFilesSheet.buildRequestKey(), this, new PhotoFullScreenResultListener(this));
    }


    @Override
    public final void onBackPressed() {
        // Closes the logger and finishes with a slide-in transition set right after finish.
        logger.log("PhotoFullScreenActivity","Sky PhotoFullscreen onBackPressed");
        logger.close();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
        Log.i("PhotoFullScreenActivity", "Sky PhotoFullscreen <- finish");
    }


    @Override
    public final void onPause() {
        super.onPause();
        // Paired with onResume, so the logger is open only while the activity is in the
        // foreground.
        logger.close();
    }


    @Override
    public final void onResume() {
        super.onResume();
        logger.open(getApplicationContext());
    }


    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saves the visible page's Id2 under CUR_ITEM_ID for onCreate to restore. If the pager
            // adapter is not built yet, the exception is swallowed and nothing is saved.
            int currentIndex = viewPager.getCurrentItem();
            FileItem restoredItem = pagerAdapter.getItem(currentIndex);
            Log.i("PhotoFullScreenActivity", "onSaveInstanceState curItem=" + restoredItem.getId2());
            outState.putString("CUR_ITEM_ID",restoredItem.getId2());
        }catch (Exception e){

        }
    }

    @Override
    public final String getShareText(ArrayList<FileItem> selectedItems) {
        // Returns no share text for any selection.
        return null;
    }

    /**
     * Taps on the photo itself do nothing; only taps outside it toggle the bars.
     */
    public final class PhotoTapListener implements OnPhotoTapListener {
        @Override
        public void onPhotoTap(ImageView view, float x, float y) {
        }
    }

    public final class OutsideTapListener implements OnOutsidePhotoTapListener {
        @Override
        public void onOutsidePhotoTap(ImageView imageView) {
            // Each tap outside the photo switches between full screen and showing the bars and
            // toolbars.
            toggleSystemUi();
        }
    }

}
