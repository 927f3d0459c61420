/*
 * Lists installed apps and lets the user open an app's system settings page or uninstall it.
 * onCreate builds a paths bar holding one root entry from the AppScanController and opens it, and
 * openItem hands an app-typed entry to that controller to scan. showItems filters a list by the
 * search text and rebuilds the list adapter on each call. A per-item menu and a long-press bar
 * lead to onResult and uninstallApp. onResume then rescans the list or drops an uninstalled row,
 * depending on the appInfoPending and pendingDeleteItem flags set before the user left the screen.
 */
package com.quarelia.filex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.RecyclerUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.widget.PullRefreshLayout;
import com.github.lguipeng.library.solvevel.SolveVel;

import app.util.AppUtils;
import app.util.BusyGuard;
import app.util.ThemeHelper;
import app.util.ViewCrossfader;
import app.util.ThumbnailHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.localstore.MediaStoreFile;
import app.localstore.AppFileItem;

import app.model.FileItem;

import app.files.ui.FileActionListener;
import app.files.ui.FileListAdapter2;
import app.files.ui.PullRefreshStyler;

import app.adapters.MoreOptionsAdapter;
import app.adapters.ResultCallback;
import app.adapters.MoreOptionsPopup;
import app.adapters.AppDetailsDialog;

import app.apps.AppInfo;
import app.calvobex.AppScanController;
import app.calvobex.PackageScanTask;

import app.bottomsheet.ViewOptionsSheet;

import app.factory.FileItemFactory;

import errors.ErrorReporter;

import app.task.OperationListener;

public class FileXApps extends FragmentActivity implements TopPathAdapter.PathSelectListener,
        AppScanController.ScanListener, ResultCallback, OperationListener, FileActionListener
{
    /**
     * Unfiltered list that the search watcher re-filters through showItems; while it is null or
     * empty, typing in the search box changes nothing.
     */
    public ArrayList<FileItem> originalItems = null;
    /**
     * Item whose uninstall screen was last opened. onResume checks whether its package is still
     * installed, drops its row if it is not, and then resets this to null.
     */
    public FileItem pendingDeleteItem = null;
    /**
     * Set when the app details dialog is opened from the item menu, so the next onResume clears it
     * and rescans the current path.
     */
    public boolean appInfoPending = false;
    /**
     * True until the first onResume finishes; that first call skips the rescan because onCreate
     * has already opened the root path.
     */
    public boolean firstResume = true;


    public FileListAdapter2 itemsAdapter = null;
    public RecyclerView itemsRecyclerView = null;
    public RecyclerView pathsRecyclerView = null;
    public TopPathAdapter topPathAdapter;
    public ProgressBar busyProgress = null;


    /**
     * Any value other than "GRID" gives a vertical list in showItems.
     */
    public String displayMode; // GRID or DETAILS
    public EditText searchText;
    /**
     * Loaded from preferences in onCreate, with date descending as the fallback, and passed to
     * each new list adapter and to the view options sheet.
     */
    public String sortMode;

    public AppScanController appsProvider;


    public PullRefreshLayout refreshLayout;

    public MoreOptionsPopup moreOptionsPopup;
    /**
     * Each click listener in this class checks this first and returns without acting while it
     * reports blocked.
     */
    public BusyGuard clickLock = new BusyGuard();


    public FileXApps()
    {
        // insert defaults
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("DEEP", false );
        settings.put("FILES", true );
        settings.put("FOLDERS", true );

        settings.put("DOCUMENTS", false );
        settings.put("PHOTOS", false );
        settings.put("VIDEOS", false );
        settings.put("AUDIOS", false );

        settings.put("gt1MB", false );
        settings.put("gt5MB", false );
        settings.put("gt10MB", false );
        settings.put("gt20MB", false );

        // Created here rather than in onCreate because onCreate asks it for the root entry and
        // openItem passes entries to it.
        appsProvider = new AppScanController();
        // onResult calls dismiss on this popup, so it expects onItemMenuClick to have created one
        // first.
        moreOptionsPopup = null;
    }


    /**
     * Opens the system details page for packageName. If no activity handles that action, it opens
     * the list of all applications instead, and any other failure goes to ErrorReporter with code
     * 1. Callers here pass the application context, and starting an activity from a non-activity
     * context needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openAppSettings(Context context, String packageName)
    {
        try
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData( Uri.parse("package:" + packageName) );
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // Fallback to the list of all applications
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity( intent );
        }
        catch (Exception error)
        {
            ErrorReporter.report( error, context, 1 );
        }
    }


    /**
     * Records the item before starting the system uninstall request for the package named by
     * getId2, so onResume can tell on return whether the package is gone. The item is recorded
     * even if the user cancels, and onResume then leaves the list as it is.
     */
    public void uninstallApp(FileItem item)
    {
        this.pendingDeleteItem = item;
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData( Uri.parse("package:" + item.getId2()) );
        startActivity(intent);
    }


    /**
     * Filters itemList by a case-insensitive substring match of each display name against the
     * search text, then replaces the list adapter with a new one over the matches. A null or empty
     * input, or a filter with no matches, yields a single placeholder from
     * FileItemFactory.dummyItem, so the list never shows empty. For example, search text "edit"
     * matches "Photo Editor" because both sides are lowercased. Once the activity is finishing or
     * destroyed, the call returns before touching any view.
     */
    public void showItems(FileItem currentDir, ArrayList<FileItem> itemList, boolean resetFilter )
    {
        if( itemList == null || itemList.size() == 0 )
        {
            itemList = new ArrayList<>();
            itemList.add( FileItemFactory.dummyItem() );
        }

        if( isDestroyed() || isFinishing() ) return;

        String filterText = searchText.getText().toString();
        ArrayList<FileItem> items = new ArrayList<>();

        for( FileItem item : itemList )
        {
            if( item.getDisplayName().toLowerCase().contains( filterText.toLowerCase() ) )
                items.add( item );
        }

        if( items.size() == 0 )
            items.add( FileItemFactory.dummyItem() );


        // Resets the selection UI before the new adapter is set: the select-all box is unchecked
        // with its listener detached, the bottom bar is hidden and the paths bar is shown again.
        onRefresh();

        this.itemsAdapter = new FileListAdapter2(
                this, currentDir, this, items, displayMode, sortMode );

        RecyclerUtils.reset(itemsRecyclerView, getApplicationContext());

        // Grid mode uses four columns, but only one when the adapter holds just the placeholder,
        // so the placeholder spans the full width.
        itemsRecyclerView.setLayoutManager(
                displayMode.equals("GRID")
                ? new GridLayoutManager( this, !itemsAdapter.isPlaceholderOnly() ? 4 : 1 )
                : new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false )
        );

        itemsRecyclerView.setAdapter( itemsAdapter );
    }


    /**
     * Finishes the screen, then overrides the exit animation with the slide-in and fade resources;
     * the argument is not read.
     */
    public void exitScreen(boolean transparentTransition)
    {
        finish();
        overridePendingTransition( R.anim.slide_in_left, R.anim.alpha_1_0 );
    }


    /**
     * With a null item, reopens the current path from the paths bar: the selected entry when its
     * selection mode is 0, otherwise the last entry. Only an item whose class is exactly
     * AppFileItem is handed to the scan controller; for other types the busy indicator is shown
     * and nothing is scanned here. Failures from the scan call go to ErrorReporter with code 0.
     */
    public void openItem(FileItem item )
    {
        if( item == null )
        {
            if( topPathAdapter.selectionMode == 0 )
                item = topPathAdapter.getItem( topPathAdapter.selectedPosition );
            else
                item = topPathAdapter.getItem( topPathAdapter.getItemCount() -1 );
        }

        busyProgress.setVisibility( View.VISIBLE );
        try
        {
            if( !item.getClass().equals( MediaStoreFile.class ) &&
                item.getClass().equals( AppFileItem.class ) )
            {
                appsProvider.scan( this, item, getApplicationContext() );
            }
        }
        catch(Exception error )
        {
            ErrorReporter.report( error, getApplicationContext(), 0 );
        }
    }


    /**
     * Updates the long-press bar for a new selection. The share button is always hidden, and the
     * count label shows totalCount and keeps the raw number as its tag. The delete button shows
     * only for a total of 0 or 1, which matches the delete handler in onClearSelection, since that
     * handler uninstalls just one selected item.
     */
    @Override
    public void
    onRangeChanged(int selectedCount, int totalCount )
    {
        View bottomView = findViewById( R.id.llFilesOperationsBottomBar );
        bottomView.findViewById( R.id.llFilesLongClickShare ).setVisibility( View.GONE );

        TextView selectedText = findViewById( R.id.txtAudioTopBarLongClickCount );
        selectedText.setTag( totalCount );

        // locale-aware number formatting
        Locale locale = androidx.core.os.ConfigurationCompat.getLocales( getResources().getConfiguration() ).get(0);
        // Formats with the first configured locale when there is one, so 1234 shows as "1,234" in
        // an English locale; without a locale the plain digits are used.
        String countText = String.valueOf( totalCount );
        if( locale != null )
            countText = NumberFormat.getInstance(locale).format( totalCount );
        selectedText.setText( countText );


        View deleteView = bottomView.findViewById( R.id.llLongClickDelete );
        if( totalCount > 1 )
            deleteView.setVisibility( View.GONE );
        else
            deleteView.setVisibility( View.VISIBLE );
    }


    /**
     * Clearing the search box fires the search watcher, which re-filters originalItems through
     * showItems when that list is non-empty, and then openItem reopens the chosen path. On the
     * first call from onCreate the watcher is not attached yet, so only openItem runs.
     */
    @Override
    public void onPathSelected(FileItem clickedPath)
    {
        // clear searchText
        searchText.setText("");

        // insert defaults
        HashMap<String, Object> settings = new HashMap<>();
        settings.put("DEEP", false );
        settings.put("FILES", true );
        settings.put("FOLDERS", true );

        settings.put("DOCUMENTS", false );
        settings.put("PHOTOS", false );
        settings.put("VIDEOS", false );
        settings.put("AUDIOS", false );

        settings.put("gt1MB", false );
        settings.put("gt5MB", false );
        settings.put("gt10MB", false );
        settings.put("gt20MB", false );


        // open selected path
        openItem( clickedPath );
    }


    /**
     * Builds the option keys for one item and shows them in a new popup placed at the clicked
     * view's screen position; the keys must match the cases that onResult switches on.
     */
    @Override
    public void onItemMenuClick(FileItem file, View view )
    {
        ArrayList<String> options = new ArrayList<>();

        options.add( "MORE_OPTION_SELECT" );

        // the app info option is hidden only when every other app has a non-zero size
        boolean hideAppInfo = false;
        // With no scan task yet, the flag stays false and the app info option is offered. Every
        // entry is cast to AppFileItem, so the scan task must hold only those. Example: with
        // entries for this app at 0 bytes and two others at 0 and 5 MB, the loop skips this app,
        // finds the other 0-byte entry and shows the option.
        PackageScanTask data = this.appsProvider.scanTask;
        if( data != null )
        {
            hideAppInfo = true;
            for (int i = 0; i < data.entries.size(); i++)
            {
                AppInfo info = ((AppFileItem) data.entries.get(i)).options;
                if (info.packageName.equals(data.context.getPackageName()))
                    continue; // skip our own app

                if (info.appBytes == 0L)
                {
                    hideAppInfo = false;
                    break;
                }
            }
        }

        if( ! hideAppInfo )
            options.add( "MORE_OPTION_APPINFO" );

        options.add( "MORE_OPTION_SHOW_DETAILS" );
        options.add( "MORE_OPTION_APP_UNINSTALL" );

        // hide the keyboard before showing the popup window
        AppUtils.hideKeyboard( this, searchText );

        // A new popup is built on each click and kept in moreOptionsPopup so onResult can dismiss
        // it; being focusable and outside-touchable with a background lets a tap elsewhere close
        // it.
        moreOptionsPopup = new MoreOptionsPopup(this, false );
        Drawable srcDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.rounded_dropdown);
        moreOptionsPopup.setBackgroundDrawable( srcDrawable );
        moreOptionsPopup.setOutsideTouchable(true);
        moreOptionsPopup.setFocusable(true);

        MoreOptionsAdapter moreAdapter = new MoreOptionsAdapter(getApplicationContext(), this, file, options );
        RecyclerView recyclerOptions = moreOptionsPopup.inflateOptionList();
        recyclerOptions.setAdapter( moreAdapter );
        int srcStyle = R.style.DialogAnimation;

        moreOptionsPopup.setAnimationStyle( srcStyle );

        final int[] arrayOfInt2 = new int[2];
        view.getLocationOnScreen(arrayOfInt2);
        moreOptionsPopup.showAtLocation(view, 51, arrayOfInt2[0], arrayOfInt2[1]);
    }


    /**
     * getId2 serves as the package name here, as it does in uninstallApp and onResume.
     */
    @Override
    public void
    onItemSelected(FileItem item )
    {
        // clear focus on search controls - also hide the keyboard
        AppUtils.hideKeyboard( this, searchText );

        // open the system settings page of the app
        openAppSettings( getApplicationContext(), item.getId2() );
    }


    /**
     * Returns the top bar to its normal state. The select-all listener is detached before
     * unchecking, because running it would clear the adapter's selection and report new counts.
     * onClearSelection attaches a new listener when the long-press bar is shown again.
     */
    @Override
    public void onRefresh()
    {
        SolveVel checkBox = findViewById( R.id.chkAudioTopBarLongClickSelectAll );
        checkBox.setOnCheckedChangeListener( null );
        checkBox.setChecked( false );

        View bottomLayout = findViewById( R.id.llFilesOperationsBottomBar );
        bottomLayout.setVisibility( View.GONE );

        View pathsLayout = findViewById( R.id.rcvStorageTopPathsBar );
        View longPressLayout = findViewById( R.id.llAudioTopBarLongClickMoreItems );
        ViewCrossfader.crossfade(pathsLayout, longPressLayout, true );
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        // The theme is applied before setContentView so the inflated views pick up its attributes.
        ThemeHelper.applyTheme(this );
        setContentView( R.layout.activity_apps );

        // Only when a status bar height is reported does the window draw edge to edge, with a
        // transparent status bar over the theme's main background drawable.
        if( AppUtils.getStatusBarHeight( this ) > 0 )
        {
            Window window = getWindow();

            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );

            // set our main background as the window background
            Resources.Theme theme = getTheme();
            TypedValue typedValue = new TypedValue(); // resolve our @attr/mainBackGround
            theme.resolveAttribute(R.attr.mainBackGround, typedValue, true);
            Drawable background = getResources().getDrawable(typedValue.resourceId, theme);

            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor( this.getApplicationContext(), android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }

        AppUtils.applyStatusBarMargin( this, findViewById( R.id.rlTopBarItemsParent ));

        this.busyProgress = findViewById( R.id.progressFilesListBusy );
        this.searchText = findViewById( R.id.edtFilesFilterText );

        // retrieve the saved display mode and sort order of the screen
        this.displayMode = "DETAILS";
        // If either preference read throws, the value assigned just before it is kept.
        try
        { this.displayMode = app.util.Prefs.getString(getApplicationContext(), "files_display_mode_key_apps", "DETAILS"); }
        catch ( Exception ignored ) {}

        this.sortMode = "SORT_BY_DATE_DSC";
        try
        { this.sortMode = app.util.Prefs.getString(getApplicationContext(), "files_sort_apps", "SORT_BY_DATE_DSC"); }
        catch ( Exception ignored ) {}


        ImageView imgSearch = findViewById( R.id.imgFilesTopBarSearchItems );
        this.itemsRecyclerView = findViewById(R.id.recyclerAudioFileView);
        ImageView imgMore = findViewById( R.id.imgFilesTopBarMoreItems );
        ImageView imgCancelLongClick = findViewById( R.id.imgLongClickCancel );
        ThumbnailHelper.mirrorForRtl( getApplicationContext(), imgCancelLongClick );


        imgSearch.setVisibility( View.GONE );
        ArrayList<FileItem> rootPaths = new ArrayList<>();


        // Only one root entry is added, and it is given the application context; if creating it
        // throws, the message is shown as a toast and the paths bar gets no entry.
        try
        {
            FileItem root = appsProvider.createRootEntry();
            root.context = getApplicationContext();
            rootPaths.add( root );
        }
        catch( Exception e )
        { Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show(); }


        // searchText and busyProgress are assigned above because the onPathSelected call below
        // clears the search box and openItem shows the busy indicator.
        this.pathsRecyclerView = findViewById( R.id.rcvStorageTopPathsBar );
        this.topPathAdapter = new TopPathAdapter( this, this);

        // add storage roots to adapter to populate paths bar
        for ( int z = 0; z < rootPaths.size(); z++ )
            this.topPathAdapter.addItem( rootPaths.get( z ) );

        LinearLayoutManager layoutManager = new LinearLayoutManager( this, LinearLayoutManager.HORIZONTAL, false );
        this.pathsRecyclerView.setLayoutManager( layoutManager );
        this.pathsRecyclerView.setAdapter( this.topPathAdapter );

        // open the first root item
        onPathSelected( topPathAdapter.getItem(0) );


        this.refreshLayout = findViewById( R.id.pullRefreshHome );

        // Callback => executed when swiped down
        refreshLayout.setOnRefreshListener( new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // Rescans the current path and stops the pull spinner at once; progress is then
                // shown by busyProgress, which openItem makes visible.
                FileXApps.this.openItem( null );
                FileXApps.this.refreshLayout.setRefreshing(false);
            }
        });

        PullRefreshStyler.applyRefreshStyle( refreshLayout, this );



        // ==============================================
        // add a TextWatcher to the searchText EditText
        // ==============================================
        searchText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int count) {}

            // This runs when the search input textbox text changed
            @Override
            public void afterTextChanged(Editable search)
            {
                // Typing before any list has been stored in originalItems does nothing. showItems
                // filters the full list on each change, so deleting characters widens the match
                // again.
                if( originalItems == null || originalItems.size() == 0 )
                    return;

                try {
                    // show items matching the filter
                    showItems(itemsAdapter.currentDir, originalItems, true);
                } catch( Exception e )
                { Toast.makeText(FileXApps.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show(); }
            }
        });

        ImageView clearSearch = findViewById( R.id.imgFilesSearchClear );
        clearSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Re-selects the last path entry, which clears the search box through
                // onPathSelected and reopens that path; it does nothing until the paths adapter
                // exists.
                if( clickLock.isBlocked() ) return;

                if( topPathAdapter == null ) return;

                AppUtils.hideKeyboard( FileXApps.this, searchText );
                FileItem item = FileXApps.this.topPathAdapter.getItem( FileXApps.this.topPathAdapter.getItemCount() -1 );

                FileXApps.this.onPathSelected( item );
            }
        });




        // hide the bottom options bar that appears on CAB
        View optionsLayout = findViewById( R.id.llFilesOperationsBottomBar );
        optionsLayout.setVisibility( View.GONE );





        ImageView backImage = findViewById( R.id.imgTopBarBack );
        ThumbnailHelper.mirrorForRtl( getApplicationContext(), backImage );
        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if( clickLock.isBlocked() ) return;

                exitScreen( false );
            }
        });


        imgMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if( clickLock.isBlocked() ) return;

                // The view options sheet is offered only once a list adapter exists; it receives
                // the current display and sort modes together with "APPS".
                if( itemsAdapter != null )
                {
                    // view/display options panel
                    ViewOptionsSheet optionsFragment = new ViewOptionsSheet();

                    Bundle args = optionsFragment.buildArguments( displayMode,
                            true, sortMode, "APPS", false, false, false );

                    optionsFragment.setArguments( args );
                    // The time is cast to int for the tag suffix, so the suffix can be negative,
                    // but it still changes between calls.
                    String bottomSheetTag = "bottom_sheet_" + (int) System.currentTimeMillis();
                    optionsFragment.show( getSupportFragmentManager(), bottomSheetTag );
                }
            }
        });

    } // end onCreate()



    /**
     * On each return runs at most one of three actions: a rescan after the app details dialog,
     * removal of an uninstalled item's row, or a rescan on any later resume to refresh every
     * item's state. The first resume after onCreate does none of these.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Log.i("FL", "onResume" );

        if( appInfoPending )
        {
            appInfoPending = false;
            openItem( null );
        }
        else if( pendingDeleteItem != null )
        {
            // check whether the package of the item to delete is still installed
            Log.i("FL", "onResume onDeletingPkg" );
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the next line means the package is still present and the list is left
            // alone.
            PackageManager packageManager = getApplicationContext().getPackageManager();
            boolean stillInstalled = false;
            try
            {
                packageManager.getPackageInfo( pendingDeleteItem.getId2(), PackageManager.GET_META_DATA );
                stillInstalled = true;
            }
            catch( PackageManager.NameNotFoundException ignored ) {}

            if( ! stillInstalled )
            {
                // The adapter's selection is emptied before rows are removed, so no removed item
                // stays selected.
                ArrayList<FileItem> items = new ArrayList<>();
                items.add( pendingDeleteItem );
                this.itemsAdapter.selectedItems.clear();
                this.itemsAdapter.selectedCount = 0;

                if (items.size() != 0) {
                    int startIndex = -1;
                    int endIndex = -1;

                    int count = items.size();

                    ArrayList<FileItem> newItems = new ArrayList<>();
                    // Keeps every row whose id matches no pending id. Each matched pending id is
                    // removed from the list, so it drops at most one row, and the first and last
                    // matched indices are kept for the change notification.
                    for (int i = 0; i < itemsAdapter.items.size(); i++) {
                        boolean matched = false;
                        for (int j = 0; j < items.size(); j++) {
                            if (items.get(j).getId2().equals((itemsAdapter.items.get(i)).getId2())) {
                                matched = true;

                                if (startIndex == -1)
                                    startIndex = i;

                                items.remove(j);
                                endIndex = i;
                                break;
                            }
                        }

                        if (!matched)
                            newItems.add(itemsAdapter.items.get(i));
                    }

                    // The list is replaced on the existing adapter instead of going through
                    // showItems, so notifyItemRangeRemoved can animate the dropped row.
                    itemsAdapter.items = newItems;

                    // A single contiguous run of removed items is animated as one range; otherwise
                    // the whole list is refreshed. With one item, start equals end, so 0 == 1 - 1
                    // and the range path is taken; if nothing matched, the list is refreshed.
                    if (startIndex != -1 && endIndex - startIndex == count - 1)
                        itemsAdapter.notifyItemRangeRemoved(startIndex, count);
                    else
                        this.itemsAdapter.notifyDataSetChanged();
                }

                // Clears the selection again one second after the removal is shown; this runs on
                // the UI thread, so the new Handler uses the main looper.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                itemsAdapter.clearSelection();
                            }
                        }, 1000L);
                    }
                });
            }

            // Reset whether or not the package was removed, so a cancelled uninstall is checked
            // only once.
            this.pendingDeleteItem = null;
        }
        else if( ! firstResume )
            openItem( null );   // update status of all items

        this.firstResume =  false;
    }




    // ResultCallback
    @Override
    public void onResult(String action, FileItem selectedItem)
    {
        // Dismisses the popup before acting on the chosen key; any other key, including
        // "MORE_OPTION_SHARE_APK", does nothing.
        moreOptionsPopup.dismiss();

        ArrayList<FileItem> selectedItems = new ArrayList<>();
        selectedItems.add( selectedItem );

        switch( action )
        {
            // Sets the adapter's selectionMode to 1 and shows the long-press bar through
            // onClearSelection. It then updates the bar's counts from the adapter's current
            // selection and redraws every row.
            case "MORE_OPTION_SELECT":
                this.itemsAdapter.selectionMode = 1;
                onClearSelection();
                onRangeChanged(

                    this.itemsAdapter.selectedCount,
                    this.itemsAdapter.selectedItems.size()
                );

                this.itemsAdapter.notifyDataSetChanged();
                break;


            case "MORE_OPTION_APPINFO":
            {
                // the App list is reloaded in onResume once the user returns
                this.appInfoPending = true;
                // open the dialog
                new AppDetailsDialog().show( getSupportFragmentManager(), "dlg_enable_app_details_" + (int)System.currentTimeMillis() );
            }
            break;

            // Opens the same system details page as tapping the item.
            case "MORE_OPTION_SHOW_DETAILS":
                openAppSettings( getApplicationContext(), (selectedItem).getId2() );
                break;

            case "MORE_OPTION_APP_UNINSTALL":
                uninstallApp( selectedItem );
                break;

            case "MORE_OPTION_SHARE_APK":
            default:
                break;
        }
    }


    /**
     * Shows the long-press bar: the bottom options bar slides in and the paths list fades out in
     * favour of the long-press controls. The delete, select-all and cancel controls each get a new
     * listener, replacing those set by any earlier call.
     */
    @Override
    public void onClearSelection()
    {
        // Prevents the keyboard from blocking the long-click option bar + checkbox
        AppUtils.hideKeyboard( this, this.searchText );

        // The long-press controls and the select-all box are looked up inside this container,
        // while the paths list is looked up on the whole screen.
        View pathsLayout = findViewById(R.id.rlAudioPathsBar);
        View bottomLayout = findViewById( R.id.llFilesOperationsBottomBar );
        bottomLayout.setVisibility( View.VISIBLE );

        Animation bottomUpAnim = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.slide_in_top );
        bottomLayout.setAnimation( bottomUpAnim );

        // show the long-click options in place of the paths bar
        View longPressLayout = pathsLayout.findViewById( R.id.llAudioTopBarLongClickMoreItems );
        View pathsLayout2 = findViewById( R.id.rcvStorageTopPathsBar );
        ViewCrossfader.crossfade( pathsLayout2, longPressLayout, false );

        View deleteItemsLayout = bottomLayout.findViewById( R.id.llLongClickDelete );
        deleteItemsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if( clickLock.isBlocked() )
                    return;

                // Collects the selected items from the values of the adapter's map. With none
                // selected, a toast is shown and nothing else happens; otherwise only the first
                // item the iterator returns is uninstalled.
                Iterator<Map.Entry<String,FileItem>> selectedPaths =
                        FileXApps.this.itemsAdapter.selectedItems.entrySet().iterator();

                ArrayList<FileItem> selectedItems = new ArrayList<>();

                while( selectedPaths.hasNext() )
                {
                    Map.Entry selectedPath = (Map.Entry) selectedPaths.next();
                    selectedItems.add( (FileItem) selectedPath.getValue() );
                }

                if( selectedItems.size() == 0 )
                {
                    Toast.makeText(FileXApps.this, "No items are selected",
                            Toast.LENGTH_LONG).show();

                    selectedItems = null;
                }


                if( selectedItems == null || selectedItems.size() == 0 )
                    return;

                // Uninstall selected APK
                FileXApps.this.uninstallApp( selectedItems.get(0) );
            }
        });


        SolveVel checkBox = pathsLayout.findViewById( R.id.chkAudioTopBarLongClickSelectAll );
        // ensure that checkbox is unchecked even in case of re-use
        checkBox.setChecked(false);

        checkBox.setOnCheckedChangeListener(new SolveVel.OnCheckedChangeListener()
        {
            // Captures the adapter when the listener is set; showItems builds a new adapter later,
            // but onRefresh detaches this listener before that happens.
            public FileListAdapter2 adapter = FileXApps.this.itemsAdapter;

            @Override
            public void onChange(SolveVel widget, boolean checked )
            {
                // Select-all rebuilds the selection from scratch, and unchecking leaves it empty.
                // The map is keyed by getId2, so items sharing an id count once, and selectedCount
                // counts only items whose isFile is false. For example, three items with distinct
                // ids where one is not a file give a map size of 3 and a selectedCount of 1. The
                // adapter's listener then gets onRangeChanged(1, 3), and in this activity a total
                // of 3 hides the delete button.
                this.adapter.selectedCount = 0;
                this.adapter.selectedItems.clear();

                if( checked )
                {
                    for( int z = 0; z < this.adapter.items.size(); z++ )
                    {
                        this.adapter.selectedItems.put(
                            (this.adapter.items.get(z)).getId2(), this.adapter.items.get(z) );

                        if (!this.adapter.items.get(z).isFile())
                            this.adapter.selectedCount++;
                    }
                }


                this.adapter.notifyDataSetChanged();
                this.adapter.listener.onRangeChanged(
                        this.adapter.selectedCount, this.adapter.selectedItems.size() );
            }


        });

        // This is the same long-press container that the crossfade shows; tapping it clears the
        // adapter's selection.
        View cancelLayout = pathsLayout.findViewById( R.id.llAudioTopBarLongClickMoreItems );
        cancelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if( clickLock.isBlocked() ) return;

                FileXApps.this.itemsAdapter.clearSelection();
            }
        });
    } // end of onClearSelection




    /**
     * Operation errors are not acted on here.
     */
    @Override
    public void onError(String opType, FileItem sourceItem, Exception e )
    {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back leaves through exitScreen, so it gets the same exit animation as the top bar's back
     * button.
     */
    @Override
    public void onBackPressed()
    {
        exitScreen( false );
    }

} // end FileXApps
