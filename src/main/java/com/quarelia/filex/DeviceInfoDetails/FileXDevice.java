/*
 * Shows device information in tabs: a horizontal bar of six tab items (Device, System, CPU,
 * Memory, NetWork, Battery) above a vertical list whose adapter is swapped to match the chosen
 * tab. onResume builds the tabs once, preselecting the one whose id was saved under "CUR_TAB_ID",
 * then loads its content through loadTab and setupAdapter. TopPathAdapter gets this activity as
 * its PathSelectListener, so onPathSelected loads the same way. The fields currentItem,
 * contentAdapter and tabAdapter are shared by the refresh, share and save callbacks, and
 * onSaveInstanceState expects tabAdapter to have been set by onResume.
 */
package com.quarelia.filex.DeviceInfoDetails;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.ui.FileViewHolder;
import app.files.ui.PullRefreshStyler;
import app.model.FileItem;
import app.util.AppUtils;
import app.util.BusyGuard;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import com.quarelia.filex.R;
import com.quarelia.filex.TopPathAdapter;
import com.baoyz.widget.PullRefreshLayout;

import deviceinfo.BatteryInfoAdapter;
import deviceinfo.CpuInfoAdapter;
import deviceinfo.DeviceInfoAdapter;
import deviceinfo.MemoryInfoAdapter;
import deviceinfo.NetworkInfoAdapter;
import deviceinfo.ReportSection;
import deviceinfo.SystemInfoAdapter;

import app.factory.FileItemFactory;

import java.util.ArrayList;

import errors.ErrorReporter;

public class FileXDevice extends FragmentActivity implements TopPathAdapter.PathSelectListener {

    /**
     * Holds the tab id restored from the saved bundle; empty means nothing was restored and the
     * first tab is used.
     */
    public String currentTabId = "";

    /**
     * Adapter of the tab now shown, null until the first tab loads; the share button casts it to
     * ReportSection, so every adapter chosen in setupAdapter must implement that interface.
     */
    public RecyclerView.Adapter<FileViewHolder> contentAdapter = null;

    public RecyclerView recyclerView = null;

    public RecyclerView topPathsBar = null;

    public TopPathAdapter tabAdapter = null;

    /**
     * Checked by both top-bar click handlers; while it reports blocked, the click is dropped.
     */
    public BusyGuard clickGuard = new BusyGuard();

    /**
     * Tab item last loaded; pull-to-refresh reloads this item.
     */
    public FileItem currentItem = null;

    public PullRefreshLayout pullRefreshLayout;

    /**
     * Maps a tab name to a new adapter: null or "Device" gives DeviceInfoAdapter, and names must
     * match exactly (note "NetWork"). An unmatched name leaves contentAdapter as it was, so the
     * previous adapter is attached again. Any exception is swallowed, so the list keeps whatever
     * adapter it had.
     */
    public final void setupAdapter(String tabName)
    {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerAudioFileView);
        try {


            if (tabName == null || tabName.equals("Device")) {
                contentAdapter = new DeviceInfoAdapter(this);
            } else if (tabName.equals("System")) {
                contentAdapter = new SystemInfoAdapter(this);
            } else if (tabName.equals("CPU")) {
                contentAdapter = new CpuInfoAdapter(this);
            } else if (tabName.equals("Memory")) {
                contentAdapter = new MemoryInfoAdapter(this);
            } else if (tabName.equals("NetWork")) {
                contentAdapter = new NetworkInfoAdapter(this);
            } else if (tabName.equals("Battery")) {
                contentAdapter = new BatteryInfoAdapter(this);
            }
            // A fresh layout manager is set on every call, which resets the scroll position for
            // each tab.
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(contentAdapter);

        } catch (Exception e) {
        }
    }

    /**
     * Finishes the activity; overridePendingTransition comes after finish so the slide and fade
     * animations apply to this close.
     */
    public final void exit(boolean stayPlay) {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }

    /**
     * Uses the item's getName2 value as the tab name; a null item throws inside the try and is
     * passed to ErrorReporter instead of crashing.
     */
    public final void loadTab(FileItem item) {
        try {
            setupAdapter(item.getName2());
        } catch (Exception e)
        {
            ErrorReporter.report(e, getApplicationContext(), 0);
        }
    }

    @Override
    public final void onPathSelected(FileItem item) {

        // Stored before loading, so a later refresh reloads this tab.
        this.currentItem = item;

        loadTab(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(this);

        setContentView(R.layout.activity_device);

        // The edge-to-edge setup runs only when a status bar height is reported.
        if (AppUtils.getStatusBarHeight(this) > 0)
        {
            final Window win = getWindow();
            final View decorView = win.getDecorView();

            // Lay the content out behind the status bar
            decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );

            Resources.Theme theme = getTheme();

            TypedValue typedValue = new TypedValue();
            // Resolves the theme attribute to a drawable resource id, so the window background
            // behind the transparent status bar follows the current theme.
            theme.resolveAttribute(R.attr.mainBackGround, typedValue, true);

            Drawable drawable = getResources().getDrawable(typedValue.resourceId, theme);

            // This flag is required for setStatusBarColor to take effect.
            win.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            win.setStatusBarColor(  ContextCompat.getColor(getApplicationContext(),android.R.color.transparent));
            win.setBackgroundDrawable(drawable);
        }

        RelativeLayout topBar = (RelativeLayout) findViewById(R.id.rlTopBarItemsParent);
        // The top bar is pushed down by the status bar height, since content now lays out behind
        // the status bar.
        AppUtils.applyStatusBarMargin(this, topBar);

        RelativeLayout root = (RelativeLayout) findViewById(R.id.layoutFramentAudioMain);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerAudioFileView);

        TextView title = (TextView) findViewById(R.id.txtFilesTitle);
        title.setText("Device");
        title.setVisibility(View.VISIBLE);
        AppUtils.applyFontIfEnglish(title, getApplicationContext());

        // This view acts as a share button: it sends the current tab's summary as plain text
        // through a system chooser.
        ImageView exit = (ImageView) findViewById(R.id.imgTopBarShareItems);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                if (clickGuard.isBlocked())
                                    return;

                                ReportSection reportSection = (ReportSection) contentAdapter;
                                String html =    reportSection.getSummary();
                                Intent intent = new Intent();
                                 intent.setAction(Intent.ACTION_SEND);
                                 intent.putExtra(Intent.EXTRA_TEXT, html);
                                 intent.setType("text/plain");
                                Intent shareIntent = Intent.createChooser(intent, null);
                                startActivity(shareIntent);
                               
                            }
                        }
                );

        if (savedInstanceState != null) // figure out what path to show
        {
            // Only read in onResume, where it picks the tab to select.
            currentTabId = savedInstanceState.getString("CUR_TAB_ID");
        }

        pullRefreshLayout = (PullRefreshLayout)findViewById(R.id.pullRefreshHome);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Rebuilds the current tab's adapter; the spinner is stopped as soon as loadTab
                // returns.
                loadTab(currentItem);
                pullRefreshLayout.setRefreshing(false);
            }

        });

        PullRefreshStyler.applyRefreshStyle(pullRefreshLayout, this);

        ImageView topBarBackImage;

        topBarBackImage = (ImageView) findViewById(R.id.imgTopBarBack);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), topBarBackImage);
        topBarBackImage.setOnClickListener
                (
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                if (clickGuard.isBlocked())
                                    return;
                                exit(false);

                            }
                        }
                );
    }

    @Override
    public final void onResume() {
        super.onResume();

        // tabAdapter is null only on the first resume of this instance, so the tabs are built once
        // and later resumes keep the shown tab.
        if ( tabAdapter==null)
        {
            // Snapshot of the restored id used to pick the starting tab.
            final String oldId = currentTabId;

            ArrayList<FileItem> items = new ArrayList<FileItem>();

            // If creating an item fails, a toast shows the message and the items already created
            // are still used.
            try {

                // Id and name are the same string: the name drives setupAdapter and the id is
                // matched against the saved tab id.
                FileItem item = FileItemFactory.create("Device",  "Device", "DUMMY");
                item.context = getApplicationContext();
                items.add(item);

                item = FileItemFactory.create("System",  "System", "DUMMY");
                item.context = getApplicationContext();
                items.add(item);

                item = FileItemFactory.create("CPU",  "CPU", "DUMMY");
                item.context = getApplicationContext();
                items.add(item);

                item = FileItemFactory.create("Memory",  "Memory", "DUMMY");
                item.context = getApplicationContext();
                items.add(item);

                item = FileItemFactory.create("NetWork",  "NetWork", "DUMMY");
                item.context = getApplicationContext();
                items.add(item);

                item = FileItemFactory.create("Battery",  "Battery", "DUMMY");
                item.context = getApplicationContext();
                items.add(item);

            } catch (Exception e) {
                Toast.makeText(FileXDevice.this,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
            }

            topPathsBar = (RecyclerView) findViewById(R.id.rcvStorageTopPathsBar);

            tabAdapter = new TopPathAdapter(FileXDevice.this, this);
            int tabIndex = 0;
            for (int i = 0; i < items.size(); i++) {
                tabAdapter.addItem(items.get(i));
                // Example: a saved id "CPU" matches the third item, so tabIndex becomes 2; with no
                // match or an empty id it stays 0.
                if (!oldId.equals("") && (items.get(i)).getId2().equals(oldId)) {
                    tabIndex = i;

                }
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            // The restored index sets the highlighted tab; the content loaded below uses the same
            // index, so after a restore the highlight and the list match.
            tabAdapter.selectedPosition = tabIndex;
            topPathsBar.setLayoutManager(layoutManager);
            topPathsBar.setAdapter(tabAdapter);

            currentItem = items.get(0);
            // Throws if no tab item was created, since items.get(0) and getItem(tabIndex) need at
            // least one entry.
            loadTab(currentItem = tabAdapter.getItem(tabIndex));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Saves the id of the highlighted tab, for example "Memory", which onCreate reads back and
        // onResume uses to reselect that tab.
        FileItem item = tabAdapter.getItem(tabAdapter.selectedPosition);
        final String curId = item.getId2();
        bundle.putString("CUR_TAB_ID", curId);
        Log.i("FL","onSaveInstanceState curId="+curId);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only forwards to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed()
    {
        // Back goes through exit so it plays the same closing animation as the back icon.
        exit(false);
    }
}
