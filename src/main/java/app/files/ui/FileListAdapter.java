/*
 * Binds a list of FileItem rows into a RecyclerView, as detail rows or grid cells depending on
 * viewMode, and keeps a multi-select state beside them. The constructor resolves theme colors,
 * sorts the incoming items, copies them up to maxItems and, for grid mode, records per-position
 * row markers. onBindViewHolder fills each row from its item, tags the views with that item and
 * attaches listeners; checkbox changes come back through onChange, which updates selectedItems via
 * toggleSelection and reports counts to the listener. A list holding only one DUMMY item is shown
 * with an empty-state layout. addItems and removeItems merge or drop rows by getId2 and pick
 * between ranged and full change notifications.
 */
package app.files.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;

import app.apps.AppInfo;
import app.localstore.AppFileItem;
import app.model.DocumentSortComparator;
import app.model.FileItem;
import app.model.FileSortComparator;
import app.util.AppUtils;
import app.util.BusyGuard;
import app.util.FileUtil;
import app.util.ThumbnailHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * RecyclerView adapter for file rows in a details list or a grid. It also receives checkbox
 * changes through SolveVel.OnCheckedChangeListener, and tracks the selection by id in selectedItems.
 */
public final class FileListAdapter extends RecyclerView.Adapter implements SolveVel.OnCheckedChangeListener
{
    /**
     * Theme colors are resolved once in the constructor; bindRowState and setRowSelected apply
     * them to rows on each bind.
     */
    public int backgroundColor;
    public int selectedBackgroundColor;
    /**
     * Counts selected entries whose isFile() is false; toggleSelection and selectAll keep it in
     * step with selectedItems, and removeItems and clearSelection reset it to zero.
     */
    public int selectedFileCount = 0;
    public int textColor;
    /**
     * Passed as the length argument to AppUtils.truncateFileName: 36 in DETAILS mode, 25
     * otherwise.
     */
    public int textSize;
    public Activity activity;
    /**
     * In grid mode, holds for each position the index of the item with the longest getName2 in
     * that position's row; it stays empty in other modes.
     */
    public ArrayList<Integer> gridRowStarts = new ArrayList<>();
    /**
     * Rows shown. The constructor fills them through appendItems, and addItems and removeItems
     * change them later; a single DUMMY entry means the empty state.
     */
    public ArrayList<FileItem> items = null;
    public FileItem currentItem = null;
    /**
     * Picks the empty-state text: "LIST" shows the plain empty string, and any other value shows
     * the empty-search string.
     */
    public String listState = "LIST";
    /**
     * Cap on the rows that appendItems accepts; -1 means no cap.
     */
    public int maxItems = -1;
    public FileActionListener selectionListener;
    /**
     * Folder prefix trimmed from parent labels when showParentName is on; null, empty and "/" turn
     * trimming off.
     */
    public String rootPath = "";
    public int selectionMode = 0; // 0 for no_selection, 1 for has_selection
    public boolean showParentName = false;
    /**
     * Selected items keyed by getId2, so equal ids count once; a row's position is found again by
     * scanning items.
     */
    public HashMap<String, FileItem> selectedItems = new HashMap<>();
    public String viewMode;
    public BusyGuard itemSizeHelper = new BusyGuard();

    /**
     * Precondition: items must hold at least one element, because the comparator choice reads
     * items.get(0). The passed list itself is sorted in place before its elements are copied into
     * this adapter.
     */
    public FileListAdapter(@NonNull Activity activity,
                    FileItem parent,
                    @NonNull FileActionListener selectionListener,
                    @NonNull ArrayList<FileItem> items, String viewMode, String sortMode, int maxItems)
    {
        // Column count for the grid row markers below: 4 when more than one item is passed, else
        // 1.
        int span_count=1;
        if(items.size()>1){span_count=4;}

        this.viewMode = viewMode;
        this.activity = activity;
        this.selectionListener = selectionListener;
        this.currentItem = parent;
        ThumbnailHelper.readResourceBounds(activity.getApplicationContext());

        if (this.viewMode.equals("DETAILS")) {
            this.textSize = 36;
        } else {
            this.textSize = 25;
        }

        // Set background colors based on current theme
        Resources.Theme theme = this.activity.getTheme();
        // One TypedValue is reused, so each data field is read right after its own
        // resolveAttribute call, before the next call overwrites it.
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorMainBackGround, typedValue, true);
        this.backgroundColor = typedValue.data;
        theme.resolveAttribute(R.attr.colorBackGroundOther, typedValue, true);
        this.selectedBackgroundColor = typedValue.data;
        theme.resolveAttribute(R.attr.dlgTextColor, typedValue, true);
        this.textColor = typedValue.data;


        selectedItems.clear();
        {
            // Sort items
            Comparator fileComparator;
            // Only items whose exact class is AppFileItem get the document comparator, since
            // getClass().equals compares exact classes; every other class gets the file
            // comparator.
            if (items.get(0).getClass().equals(AppFileItem.class)) {
                DocumentSortComparator documentSortComparator = new DocumentSortComparator();
                fileComparator = documentSortComparator;
                // Sort mode
                documentSortComparator.sortMode = sortMode;
            } else {
                FileSortComparator fileSortComparator = new FileSortComparator();
                fileComparator = fileSortComparator;
                // Sort mode
                fileSortComparator.sortMode = sortMode;
            }
            // SORT_BY_NONE keeps the caller's order; any other mode is handed to the chosen
            // comparator through its sortMode field.
            if (!sortMode.equals("SORT_BY_NONE")) {
                Collections.sort(items, fileComparator);
            }

            // Max items to show in this instance of adapter
            this.maxItems = maxItems;
            // maxItems must be set before appendItems runs, because appendItems trims to it; the
            // fresh list means later adds and removes do not touch the caller's list object.
            this.items = new ArrayList<>();
            appendItems(items);

            if(viewMode == "GRID")
            {
                gridRowStarts = new ArrayList<>();
                // Example with span 4 and name lengths 3, 9, 5, 2, 7: the first row finds index 1
                // and the second row finds index 4, giving gridRowStarts [1, 1, 1, 1, 4]. On a tie
                // the earliest index stays, because only a strictly longer name replaces it.
                for (int row_begin = 0; row_begin < this.items.size(); row_begin += span_count)
                {
                    int max_String = this.items.get(row_begin).getName2().length();
                    int max_index = row_begin;
                    for (int i = row_begin + 1; i < row_begin + span_count && i < this.items.size(); ++i)
                    {
                        if (this.items.get(i).getName2().length() > max_String)
                        {
                            max_String = this.items.get(i).getName2().length();
                            max_index = i;
                        }
                    }
                    for (int i = row_begin; i < row_begin + span_count && i < this.items.size(); ++i)
                    {
                        gridRowStarts.add(max_index);
                    }
                }
            }
        }
    }

    /**
     * Inflates with attachToRoot false, since RecyclerView attaches the view itself; the view type
     * from getItemViewType picks the layout.
     */
    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View itemView;
        // The empty layout is used when the list is just one DUMMY item. getItemViewType gives
        // that state its own view type, so holders are not reused across it.
        if (viewType == 1) {
            itemView = inflater.inflate(R.layout.file_list_item_empty, parent, false);
        } else {
            // Any mode other than DETAILS falls to the grid cell layout.
            itemView = inflater.inflate(this.viewMode.equals("DETAILS") ?
                    R.layout.row_file_list : R.layout.file_grid_item, parent, false);
        }

        return new RowViewHolder(itemView);
    }

    /**
     * Fills a holder from getItem(position). Views such as the play overlay, the date text and the
     * checkbox are set in both cases of their condition, so a reused holder does not keep values
     * from the row it showed before.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        RowViewHolder rowViewHolder = (RowViewHolder) holder;

        if (this.viewMode.equals("DETAILS")) {
            final FileItem item = getItem(position);
            // DUMMY marks the empty-state entry; its holder uses the empty layout, so only the
            // description text is bound.
            if (item.getType().equals("DUMMY")) {
                TextView emptyTextView = rowViewHolder.itemView.
                        findViewById(R.id.file_txt_empty_filedesc);

                boolean isGroupScanComplete = listState.equals("LIST");
                String object = isGroupScanComplete ? activity.getResources().getString(R.string.empty) :
                        activity.getResources().getString(R.string.empty_search);
                emptyTextView.setText(object);

            } else {

                View convertView = rowViewHolder.itemView;
                final View rowLayout, handle;
                TextView txtTitle, filesize, filedate;
                SolveVel checkBox;
                ImageView imgPlayListItemButton;


                rowLayout = (RelativeLayout) convertView.findViewById(
                        R.id.rlStorageListRow);
                txtTitle = (TextView) rowViewHolder.itemView.
                        findViewById(R.id.list_tv_filename);
                filesize = (TextView) rowViewHolder.itemView.
                        findViewById(R.id.list_tv_filesize);
                filedate = (TextView) rowViewHolder.itemView.
                        findViewById(R.id.list_tv_filedate);
                handle = rowViewHolder.itemView.findViewById(R.id.imgStorageFileMore);
                checkBox = rowViewHolder.itemView.findViewById(R.id.checkFileSelect);
                imgPlayListItemButton = rowViewHolder.itemView.findViewById(R.id.imgStorageListImageCardPlay);
                // Hidden first and shown further down only for non-image files, so directories and
                // app entries don't carry an overlay over from a reused holder.
                imgPlayListItemButton.setVisibility(View.GONE);
                TextView txtParentTitle = rowViewHolder.itemView.
                        findViewById(R.id.list_tv_parent_name);

                if (this.showParentName)
                {
                    String parenta = "";
                    /*
                    * Google Drive items take their parent from the file path. Items without
                    * a parent folder in their path are shown under root(/).
                    */
                    if(item.getRootType().equals("GDRIVE"))
                    {
                        final String googleFileId = item.getFilePath();
                        // Example: "/a/b/c.txt" gives "/a/b"; "/c.txt" splits at index 0 and
                        // leaves an empty string, which becomes "/"; a path with no slash is also
                        // shown under "/".
                        int lastmeet = googleFileId.lastIndexOf("/");
                        if(lastmeet > -1)
                        {
                            parenta = googleFileId.substring(0,lastmeet);
                            if (parenta.equals(""))
                            {
                                parenta = "/";
                            }
                        }
                        else
                        {
                            parenta = "/";
                        }
                    }
                    else
                    {
                        parenta = item.getParentPath();
                    }

                     /*
                     * If a root folder is set, items directly inside it get no parent label,
                     * other items show their path relative to the root folder.
                     */
                    boolean inRootFolder = false;
                    if (rootPath != null && !rootPath.equals("") && !rootPath.equals("/"))
                    {
                        if (!rootPath.equals(parenta))
                        {
                            // Example: with rootPath "/sdcard/Docs" and parent
                            // "/sdcard/Docs/Work/2", the match is at 0 and the +1 skips the
                            // separator, giving "Work/2". A parent that does not contain rootPath
                            // keeps its full path.
                            final int first = parenta.indexOf(rootPath);

                            if (first > -1)
                            {
                                parenta = parenta.
                                        substring(first + rootPath.length()+1);
                            }
                        }
                        else
                        {
                            // A parent equal to rootPath hides the label, and the visibility step
                            // below is skipped.
                            txtParentTitle.setVisibility(View.GONE);
                            inRootFolder = true;
                        }
                    }

                    if (!inRootFolder)
                    {
                        if (!parenta.equals(""))
                        {
                            txtParentTitle.setText(parenta);
                            txtParentTitle.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            txtParentTitle.setVisibility(View.GONE);
                        }
                    }
                }

                // Set click and other events
                {
                    // The item is stored as a tag on the row, the checkbox and the menu handle;
                    // onChange reads it back from the checkbox, so the tag must be set on every
                    // bind because holders are reused.
                    checkBox.setOnCheckedChangeListener(this);

                    rowLayout.setTag(item);
                    checkBox.setTag(item);
                    handle.setTag(item);
                }

                if (item.getClass().equals(AppFileItem.class))
                {

                    AppInfo options = ((AppFileItem) item).options;

                    // The size shown is data bytes plus app bytes; a sum of zero shows "No
                    // details" instead of a formatted size.
                    long totalSize = options.dataBytes+options.appBytes;
                    if(totalSize==0)
                    {
                        filesize.setText("No details");
                    }
                    else
                    {
                        filesize.setText((new StringBuilder("")).append(
                                AppUtils.formatFileSize(totalSize)).toString());
                    }

                    Date date = new Date(options.firstInstallTime);
                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                    filedate.setText("Install date "+simpleDate.format(date));

                    // Builds a summary of the app's byte counts only for the debug log; it is not
                    // shown in the row.
                    String name = "Package name : "+options.packageName+"  c "+ AppUtils.formatFileSize(options.cacheBytes)+" Data "+ AppUtils.formatFileSize(options.dataBytes)+" Apk "+ AppUtils.formatFileSize(options.appBytes)+" da "+ AppUtils.formatFileSize(options.dataBytes+options.appBytes)+" al "+ AppUtils.formatFileSize(options.cacheBytes+options.dataBytes+options.appBytes);

                    Log.d("RunningAppProcessInfo",name);

                }

                else if (item.isFile())
                {
                    // Any exception from getSizeText falls back to a placeholder text, so binding
                    // carries on.
                    try
                    {
                        filesize.setText(item.getSizeText());
                    }
                    catch (Exception e)
                    {
                        filesize.setText("--:--:--");
                    }

                    if(FileUtil.isFileTypeImage(item.getDisplayName()))
                    {
                        imgPlayListItemButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        imgPlayListItemButton.setVisibility(View.VISIBLE);
                    }

                }
                else if(item.getMaxDepth()!=-1)
                {
                    // For a non-file item, a getMaxDepth other than -1 is shown as a count, e.g.
                    // 12 gives "12 Items"; -1 falls through to the plain "directory" label.
                    filesize.setText(item.getMaxDepth()+ " Items");
                }
                else
                {
                    filesize.setText("directory");
                }

                {
                    String val = AppUtils.truncateFileName(item.getDisplayName(), this.textSize);
                    txtTitle.setText(val);
                }

                // App entries already got their install date above, so only other items get the
                // modified time here.
                if(!item.getClass().equals(AppFileItem.class))
                {
                    // A time of zero or less blanks the field. Otherwise the long is formatted as
                    // milliseconds, in 12-hour time with an AM/PM marker.
                    if(item.getUpdatedTime() > 0)
                    {
                        filedate.setText(new SimpleDateFormat("yyyy-MM-dd hh:mm aaa").
                                format(item.getUpdatedTime()));
                    }
                    else
                    {
                        filedate.setText("");
                    }

                }
                {
                    // New listeners are created on each bind and capture this holder's checkbox
                    // and view, so they act on the row that is shown now.
                    SelectionClickListener clickListener = new SelectionClickListener(this, checkBox, convertView);
                    rowLayout.setOnClickListener(clickListener);
                }


                rowLayout.setOnLongClickListener(new AdapterLongClickListener(this, checkBox, convertView));
                handle.setOnClickListener(new AdapterItemClickListener(this));
                // In selection mode the menu handle gives way to the checkbox, and the checked
                // state and colors depend on whether the item's getId2 is in selectedItems.
                if (selectionMode == 1)
                {
                    handle.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                    // items.get(position) is the same entry as item, so the lookup uses the bound
                    // item's id.
                    FileItem selectedItem = items.get(position);
                    FileItem selected =
                            selectedItems.get(selectedItem.getId2());

                    if (selected == null)
                    {
                        boolean selected1 = false;
                        bindRowState(true, convertView, selected1, item);

                        checkBox.setChecked(false, false);
                    }
                    else
                    {
                        checkBox.setChecked(true, false);
                        boolean selected1 = true;
                        bindRowState(true, rowViewHolder.itemView, selected1, item);
                    }
                }
                else
                {
                    // Outside selection mode each row shows the handle, tinted with the side-item
                    // gray, and is drawn unselected.
                    handle.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                    boolean selected = false;
                    bindRowState(true, convertView, selected, item);
                    ImageView imageView21 = (ImageView) handle;
                    imageView21.setColorFilter
                            (this.activity.getResources().
                                    getColor(R.color.colorLightGraySideItems));
                }
            }
        } else { // Grid layout

            View row;

            final FileItem item = getItem(position);

            if (item.getType().equals("DUMMY"))
            {

                TextView textView = rowViewHolder.itemView.
                        findViewById(R.id.file_txt_empty_filedesc);
                boolean search;
                // Same rule as the list branch: "LIST" shows the plain empty text, and any other
                // state shows the empty-search text.
                search = this.listState.equals("LIST");
                String av;
                if(!search)
                    av = activity.getResources().getString(R.string.empty_search);
                else
                    av = activity.getResources().getString(R.string.empty);
                textView.setText(av);
            }
            else
            {
                row= rowViewHolder.itemView;

                View convertView = row;
                final View rowLayout;

                TextView txtTitle;
                SolveVel checkBox;
                ImageView imgPlayListItemButton;

                // Grid cells use a LinearLayout row. Only the name, the checkbox and the play
                // overlay are bound, with no size, date or parent label.
                rowLayout =  (LinearLayout) convertView.findViewById(
                        R.id.rlStorageListRowLL);
                String val = AppUtils.truncateFileName(item.getDisplayName(), this.textSize);
                txtTitle = (TextView) rowViewHolder.itemView.
                        findViewById(R.id.list_tv_filename);
                txtTitle.setText(val);
                checkBox = rowViewHolder.itemView.findViewById(R.id.checkFileSelect);
                imgPlayListItemButton = rowViewHolder.itemView.findViewById(R.id.imgStorageListImageCardPlay);
                imgPlayListItemButton.setVisibility(View.GONE);

                checkBox.setOnCheckedChangeListener(this);
                rowLayout.setTag(item);
                checkBox.setTag(item);
                if (item.isFile())
                {

                    if(FileUtil.isFileTypeImage(item.getDisplayName()))
                    {
                        imgPlayListItemButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        imgPlayListItemButton.setVisibility(View.VISIBLE);
                    }
                }

                // Grid cells use their own click and long-click listener classes, each given this
                // adapter, the checkbox and the cell view.
                AdapterClickListener clickListener =
                        new AdapterClickListener(this, checkBox, row);
                rowLayout.setOnClickListener(clickListener);
                rowLayout.setOnLongClickListener(new AdapterLongClickHandler(this, checkBox, row));

                // Same selection rule as list rows, but bindRowState gets list_mode false and
                // there is no menu handle to toggle.
                if (selectionMode == 1)
                {

                        checkBox.setVisibility(View.VISIBLE);

                        FileItem selectedItem = items.get(position);
                        FileItem selected =
                                selectedItems.get(selectedItem.getId2());

                        if (selected == null)
                        {
                            boolean selected1 = false;
                            bindRowState(false,row, selected1, item);

                            checkBox.setChecked(false, false);

                        }
                        else
                        {
                            checkBox.setChecked(true, false);

                            boolean selected1 = true;
                            bindRowState(false, rowViewHolder.itemView, selected1, item);



                        }
                }
                else
                {
                    checkBox.setVisibility(View.GONE);
                    boolean selected = false;
                    bindRowState(false, row, selected, item);
                }
            }
        }
    }

    @Override
    public final int getItemCount()
    {
        return items.size();
    }

    /**
     * Every position gets the same type: 1 while the list is only the DUMMY entry, else 0.
     * onCreateViewHolder maps these to the empty layout or the row layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        return isEmptyPlaceholder() ? 1 : 0;
    }

    public final boolean isEmptyPlaceholder()
    {
        return items.size() == 1 && items.get(0).getType().equals("DUMMY");
    }

    public final FileItem getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Keeps the inflated view; the bind code looks up child views through it on each bind rather
     * than caching them.
     */
    public final class RowViewHolder extends RecyclerView.ViewHolder
    {
        public View itemView;

        public RowViewHolder(@NonNull View itemView)
        {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * Appends up to maxItems rows in total. Example: with maxItems 50, 45 rows already held and 10
     * passed, the first 5 are kept; once the count reaches 50, later calls add nothing. Null or
     * empty input is ignored, and no change notification is sent.
     */
    public final void appendItems(ArrayList<FileItem> items)
    {
        if (items == null || items.size() == 0)
        {
            return;
        }
        int totalCount = this.items.size();
        if (this.maxItems != -1 && totalCount >= this.maxItems)
        {
            return;
        }

        if (this.maxItems != -1)
        {
            int toBeAdded = this.maxItems - totalCount;
            items = new ArrayList<>(items.subList(0, items.size() <= toBeAdded ? items.size() : toBeAdded));
        }
        for (FileItem item : items)
        {
            this.items.add(item);
        }
    }

    /**
     * Merges by getId2 and does not apply maxItems. A held item with the same id is replaced at
     * its position, and the rest are appended in order. Example: 10 rows held and 3 passed, one
     * with an id already present, gives 12 rows and a full refresh, because a row changed in
     * place; only when all 3 are new is notifyItemRangeInserted(10, 3) used.
     */
    public final void addItems(ArrayList<FileItem> items)
    {
        if (items.size() == 0)
        {
            return;
        }

        // The DUMMY placeholder is dropped rather than merged, so new rows never sit after the
        // empty-state entry.
        if (isEmptyPlaceholder())
        {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
            return;
        }
        int offset = this.items.size();
        ArrayList<FileItem> newItems = new ArrayList<>();
        int index;
        for (FileItem item : items)
        {
            index = 0;
            // A linear scan for each incoming item, so a merge costs held rows times passed rows
            // comparisons.
            while (index < this.items.size())
            {
                if (item.getId2().equals(this.items.get(index).getId2()))
                {
                    break;
                }
                ++index;
            }
            if (index == this.items.size())
            {
                newItems.add(item);
            }
            else
            {
                this.items.set(index, item);
            }
        }

        if (newItems.size() > 0)
        {
            this.items.addAll(newItems);
        }

        if (newItems.size() == items.size())
        {
            notifyItemRangeInserted(offset, newItems.size());
        }
        else
        {
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the rows whose getId2 matches a passed item and returns whether any matched. The
     * selection is cleared first, even when nothing is passed.
     */
    public final boolean removeItems(ArrayList<FileItem> items)
    {
        boolean needtoBeRemoved = false;
        selectedItems.clear();
        selectedFileCount = 0;
        if (items == null || items.size() == 0)
        {
            return needtoBeRemoved;
        }

        int totalToBeRemoved = items.size();
        int a;
        int lastIndex = -1;
        int firstIndex = -1;
        ArrayList<FileItem> newitems = new ArrayList<>();
        // Working copy: each matched request entry is removed from it, so one passed item removes
        // at most one row, and anything left over is a request that matched no row.
        ArrayList<FileItem> toBeRemoved = new ArrayList<>(items);
        boolean found = false;
        for (a = 0; a < this.items.size(); a++) {
            found = false;
            for (int b = 0; b < toBeRemoved.size(); b++) {
                if (toBeRemoved.get(b).getId2().equals(this.items.get(a).getId2())) {
                    if (firstIndex == -1) {
                        firstIndex = a;
                    }
                    toBeRemoved.remove(b);
                    lastIndex = a;
                    found = true;
                    needtoBeRemoved = true;
                    break;
                }
            }

            if (!found) {
                newitems.add(this.items.get(a));
            }
        }

        this.items = newitems;
        // A ranged notify is used only when the removed positions were contiguous and each
        // requested item was found. Otherwise the whole view is refreshed.
        if (toBeRemoved.isEmpty() && lastIndex - firstIndex == totalToBeRemoved - 1) {
            // Example: removing 3 items found at positions 4, 5 and 6 gives 6 - 4 == 3 - 1, so
            // notifyItemRangeRemoved(4, 3) is used; positions 4, 6 and 7 give 3, not 2, and fall
            // back to a full refresh.
            notifyItemRangeRemoved(firstIndex,totalToBeRemoved);
        }
        else
        {
            notifyDataSetChanged();
        }

        return needtoBeRemoved;
    }

    /**
     * Rebuilds the selection from scratch: false leaves it empty, and true adds every row keyed by
     * getId2. selectionMode is left as it is. All rows are redrawn, and the listener gets the
     * non-file count and the selection size.
     */
    public final void selectAll(boolean select)
    {
        selectedFileCount = 0;
        this.selectedItems.clear();

        if (select)
        {


            for (int a = 0; a < items.size(); a++)
            {
                this.selectedItems.put(this.items.get(a).getId2(), this.items.get(a));
                if (!this.items.get(a).isFile())
                {
                    selectedFileCount++;
                }

            }
        }

        notifyDataSetChanged();
        selectionListener.onRangeChanged(this.selectedFileCount,
                this.selectedItems.size());
    }

    /**
     * Returns a new list of the selected items; HashMap iteration order is not the adapter's row
     * order.
     */
    public final ArrayList<FileItem> getSelectedItems()
    {
        ArrayList<FileItem> items = new ArrayList<>();
        for (Map.Entry<String, FileItem> entry : selectedItems.entrySet())
        {
            items.add(entry.getValue());
        }
        return items;
    }

    /**
     * Returns early outside selection mode, so onRefresh fires only when selection mode actually
     * ends.
     */
    public final void clearSelection()
    {
        if (selectionMode == 0)
        {
            return;
        }
        selectionMode = 0;
        selectedItems.clear();
        selectedFileCount = 0;
        notifyDataSetChanged();
        selectionListener.onRefresh();
    }

    /**
     * Flips the item's membership by getId2 and returns true when the item is now selected.
     * selectedFileCount moves only for items whose isFile() is false, matching how selectAll
     * counts.
     */
    public final boolean toggleSelection(FileItem item)
    {
        FileItem selItem = selectedItems.get(item.getId2());

        // Select
        if (selItem == null)
        {
            selectedItems.put(item.getId2(), item);
            if (!item.isFile()) selectedFileCount++;
            return true;
        }
        else
        {
            selectedItems.remove(item.getId2());
            if (!item.isFile()) selectedFileCount--;
            return false;
        }
    }

    /**
     * Paints one row's background and text colors, then binds its icon through
     * FileActionUtils.bindListItemIcon. In the selected case the icon's list flag comes from
     * viewMode; in the unselected case it comes from list_mode. filesize may be absent from the
     * layout, and filedate is only touched when filesize is found.
     */
    public final void bindRowState(boolean list_mode, View convertView, boolean selected, FileItem item)
    {
        final View rowLayout;
        TextView filesize, filedate;

        rowLayout = (LinearLayout) convertView.findViewById(
                R.id.rlStorageListRowLL);

        filesize = (TextView) convertView.
                findViewById(R.id.list_tv_filesize);

        filedate = (TextView) convertView.
                findViewById(R.id.list_tv_filedate);

        if (selected)
        {
            rowLayout.setBackgroundColor(selectedBackgroundColor);
            if (filesize != null) {
                filesize.setTextColor(textColor);

                filedate.setTextColor(textColor);

            }
            FileActionUtils.bindListItemIcon(
                    (this.viewMode.equals("DETAILS") ? true : false),
                            activity, convertView, item);
        }
        else
        {
            if (filesize != null)
            {
                filesize.setTextColor(textColor);

                filedate.setTextColor(textColor);
            }
            rowLayout.setBackgroundColor(backgroundColor);
            FileActionUtils.bindListItemIcon(
                    list_mode,
                            activity, convertView, item);
        }

    }

    /**
     * Same color painting as bindRowState, without binding the icon again.
     */
    public final void setRowSelected(View convertView, boolean selected)
    {
        final View rowLayout;
        TextView filesize, filedate;

        rowLayout = (LinearLayout) convertView.findViewById(
                R.id.rlStorageListRowLL);

        filesize = (TextView) convertView.
                findViewById(R.id.list_tv_filesize);

        filedate = (TextView) convertView.
                findViewById(R.id.list_tv_filedate);

        if (selected)
        {
            rowLayout.setBackgroundColor(selectedBackgroundColor);
            if (filesize != null) {
                filesize.setTextColor(textColor);

                filedate.setTextColor(textColor);

            }
        }
        else
        {
            if (filesize != null) {
                filesize.setTextColor(textColor);

                filedate.setTextColor(textColor);

            }
            rowLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Checkbox callback. The new state comes from toggleSelection flipping the item's entry, not
     * from the selected argument. An empty selection ends selection mode and redraws every row;
     * otherwise the item's position is found by getId2, the listener gets the new counts, and only
     * that row is redrawn.
     */
    @Override
    public final void onChange(SolveVel checkBox, boolean selected)
    {
        FileItem item = (FileItem) checkBox.getTag();
        this.toggleSelection(item);
        int currentpos = 0;
        if (this.selectedItems.size() == 0)
        {
            this.selectionMode = 0;
            this.selectionListener.onRefresh();
            notifyDataSetChanged();
        }
        else
        {
            while (currentpos < items.size())
            {
                if (item.getId2().equals(items.get(currentpos).getId2()))
                {
                    break;
                }
                currentpos++;
            }

            this.selectionListener.onRangeChanged(this.selectedFileCount,
                    this.selectedItems.size());
            this.notifyItemChanged(currentpos);
        }
    }
}
