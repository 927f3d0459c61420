/*
 * Shows a list of files for cleanup as either a detail list or a square grid, tracks which files
 * the user has ticked, and removes rows once the files are dealt with. The constructor sorts the
 * list and derives the cell size and theme colors. onBindViewHolder reads the shared selectedItems
 * map, keyed by getId2, to draw each row's tick state. Checkbox changes arrive in onChange, which
 * toggles the map, reports the new count to the hosting activity and redraws that row. removeItems
 * drops matching rows and clears the selection, and getSelectedItemsList reads the selection back
 * in list order.
 */
package com.quarelia.filex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.FileItem;
import app.model.FileSortComparator;
import app.model.LocalFileItem;
import app.files.ui.FileActionUtils;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.ThumbnailHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class CleanupListAdapter extends RecyclerView.Adapter implements SolveVel.OnCheckedChangeListener {

    public Activity activity;
    public CleanupCallback callback;
    /**
     * Same list object the caller passed in until removeItems replaces it with a new list; the
     * constructor sorts it in place, so the caller sees the new order too.
     */
    public ArrayList<FileItem> items;
    /**
     * "DETAILS" selects the list layout; any other value selects the grid layout, both when
     * creating and when binding views.
     */
    public String viewType;
    public String logTag = CleanupListAdapter.class.toString();
    public LayoutInflater inflater;
    public int dialogTextColor;

    public int columnCount;
    public int itemWidth;
    public int itemHeight;
    public int normalBackgroundColor;
    public int selectedBackgroundColor;
    public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Ticked files keyed by getId2, so two FileItem objects with the same id count as one
     * selection.
     */
    public HashMap<String, FileItem> selectedItems = new HashMap<>();
    public int maxNameLength;
    /**
     * Picks the overlay on grid cells: 2 draws the play overlay, 1 the photo mark, and any other
     * value sets neither.
     */
    public int gridMode;

    public CleanupListAdapter(ArrayList<FileItem> items, CleanupCallback callback, Activity activity, int columnCount, String viewType, String sortField,
                              int gridMode) {
        this.activity = activity;
        this.callback = callback;
        this.columnCount = columnCount;

        selectedItems.clear();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float sysDensity = metrics.density;

        this.items = items;
        this.viewType = viewType;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (!this.viewType.equals("DETAILS")) {
            this.maxNameLength = 10;
            // Grid cells are square and share the screen width evenly, e.g. a 1080-pixel-wide
            // screen with 3 columns gives 360 by 360 cells.
            this.itemWidth = itemHeight = AppUtils.getScreenWidth(activity) / this.columnCount;
        } else {
            this.maxNameLength = 36;
            BitmapFactory.Options bounds = ThumbnailHelper.readResourceBounds(this.activity.getApplicationContext());
            // Detail rows use a square thumbnail whose side is the height read from the resource
            // bounds.
            itemWidth = itemHeight = bounds.outHeight;
        }
        Resources.Theme theme = this.activity.getTheme();
        // One TypedValue is reused, so each color is copied out right after its own
        // resolveAttribute call, before the next call overwrites data.
        TypedValue backgroundValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorMainBackGround, backgroundValue, true);
        this.normalBackgroundColor = backgroundValue.data;
        theme.resolveAttribute(R.attr.colorBackGroundOther, backgroundValue, true);
        this.selectedBackgroundColor = backgroundValue.data;
        theme.resolveAttribute(R.attr.dlgTextColor, backgroundValue, true);
        this.dialogTextColor = backgroundValue.data;

        FileSortComparator sort = new FileSortComparator();
        sort.sortMode = sortField;
        // Sorting once here means the positions used in binding and removal refer to this sorted
        // order.
        Collections.sort(this.items, sort);
        this.gridMode = gridMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View resultView;
        // The grid layout is inflated without a parent, so it gets no layout params from the
        // RecyclerView; the list layout is inflated against the parent without attaching it.
        if (!viewType.equals("DETAILS"))
            resultView = inflater.inflate(R.layout.row_grid_item_cleanup, null);
        else
            resultView = inflater.inflate(R.layout.row_file_list_cleanup, parent, false);

        CleanupViewHolder viewHolder = new CleanupViewHolder(resultView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind looks its views up again and builds fresh listeners, so nothing bound to a
        // previous item stays on a recycled row.
        CleanupViewHolder myViewHolder = (CleanupViewHolder) holder;
        FileItem item = items.get(position);

        View rowView = myViewHolder.rowView;
        RelativeLayout rlStorageListRow;
        TextView list_tv_filename, list_tv_filesize, list_tv_filedate;
        SolveVel ckSelect;
        ImageView imgPlay;
        ImageView imgStorageFileMore;
        ImageView imgThumb;
        FrameLayout fmThumb;

        if (viewType.equals("DETAILS")) {
            rlStorageListRow = (RelativeLayout) rowView.findViewById(R.id.rlStorageListRow);
            list_tv_filename = (TextView) rowView.findViewById(R.id.list_tv_filename);
            list_tv_filesize = (TextView) rowView.findViewById(R.id.list_tv_filesize);
            list_tv_filedate = (TextView) rowView.findViewById(R.id.list_tv_filedate);
            ckSelect = (SolveVel) rowView.findViewById(R.id.checkFileSelect);
            imgPlay = (ImageView) rowView.findViewById(R.id.imgStorageListImageCardPlay);
            imgStorageFileMore = (ImageView) rowView.findViewById(R.id.imgStorageFileMore);
            imgThumb = (ImageView) rowView.findViewById(R.id.imgStorageListImageCard);
            fmThumb = (FrameLayout) rowView.findViewById(R.id.fmStorageListImageCard);

            ckSelect.setVisibility(View.VISIBLE);
            imgStorageFileMore.setVisibility(View.GONE);
            ckSelect.setOnCheckedChangeListener(this);

            // Tagging the row, checkbox and thumbnail with the item lets the shared listeners,
            // including onChange, find which file a click belongs to.
            rlStorageListRow.setTag(item);
            ckSelect.setTag(item);
            fmThumb.setTag(item);

            PhotoOpenClickListener openClickListener = new PhotoOpenClickListener(this);
            fmThumb.setOnClickListener(openClickListener);

            try {
                list_tv_filesize.setText(item.getSizeText());
            } catch (Exception e) {
                list_tv_filesize.setText("--:--:--");
            }

            // The play mark is hidden only for names FileUtil treats as images; every other file
            // type shows it.
            if (FileUtil.isFileTypeImage(item.getName2())) {
                imgPlay.setVisibility(View.GONE);
            } else {
                imgPlay.setVisibility(View.VISIBLE);
            }
            list_tv_filename.setText(AppUtils.truncateFileName(item.getDisplayName(), maxNameLength));
            if (item.getUpdatedTime() > 0) {
                // hh with aaa gives a 12-hour time with an AM/PM marker; a time of zero or below
                // leaves the date empty.
                list_tv_filedate.setText(new SimpleDateFormat("yyyy-MM-dd hh:mm aaa").format(item.getUpdatedTime()));
            }else{
                list_tv_filedate.setText("");
            }

            SelectAndRefreshClickListener tn = new SelectAndRefreshClickListener(this, ckSelect, myViewHolder, item);
            rlStorageListRow.setOnClickListener(tn);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
            layoutParams.gravity = Gravity.CENTER;
            imgThumb.setLayoutParams(layoutParams);

            // The checkbox and row style are set from the selection map on every bind, so a
            // recycled row never keeps the tick of the item it showed before.
            if (selectedItems.get(items.get(position).getId2()) == null) {
                updateCheckStyle(true, myViewHolder.rowView, false, item);
                ckSelect.setChecked(false, false);
            } else {
                Log.v(logTag, "selected " + items.get(position).getId2());
                updateCheckStyle(true, myViewHolder.rowView, true, item);
                ckSelect.setChecked(true, false);
            }
        } else {
            Log.i(logTag, "loadRowViewGrid=" + position);

            LinearLayout llPhotoGridInfo = (LinearLayout) myViewHolder.rowView.findViewById(R.id.llPhotoGridInfo);
            SolveVel phtotGridSelect = (SolveVel) myViewHolder.rowView.findViewById(R.id.phtotGridSelect);
            TextView txtCleanupGridItemSize = (TextView) myViewHolder.rowView.findViewById(R.id.txtCleanupGridItemSize);
            TextView txtCleanupGridItemDate = (TextView) myViewHolder.rowView.findViewById(R.id.txtCleanupGridItemDate);


            try {
                txtCleanupGridItemSize.setText(item.getSizeText());
                if (item.getUpdatedTime() > 0) {
                    // Grid cells show the date in short month-day-year form; an exception from
                    // either the size or the date blanks both fields.
                    txtCleanupGridItemDate.setText(new SimpleDateFormat("MMM d, yyyy").format(item.getUpdatedTime()));
                }else{
                    txtCleanupGridItemDate.setText("");
                }

            } catch (Exception e) {
                txtCleanupGridItemSize.setText("");
                txtCleanupGridItemDate.setText("");
            }

            phtotGridSelect.setVisibility(View.VISIBLE);
            phtotGridSelect.setOnCheckedChangeListener(this);
            llPhotoGridInfo.setTag(item);
            phtotGridSelect.setTag(item);

            Log.v("Photo Adapter", "pos=" + position + " set tag");

            ImageView imgPhotoImg = (ImageView) myViewHolder.rowView.findViewById(R.id.imgPhotoImg);
            ImageView imgPhotoVideoMark = (ImageView) myViewHolder.rowView.findViewById(R.id.imgPhotoVideoMark);

            // For other gridMode values neither branch runs, so the drawable from the layout or
            // from this row's previous bind stays.
            if (gridMode == 2) {
                imgPhotoVideoMark.setImageDrawable(activity.getDrawable(R.drawable.play_overlay));
            }
            else if (gridMode == 1) {
                imgPhotoVideoMark.setImageDrawable(activity.getDrawable(R.drawable.ic_photo_mark));
            }
            imgPhotoVideoMark.setTag(item);
            FileOpenClickListener fileOpenClickListener = new FileOpenClickListener(this);
            imgPhotoVideoMark.setOnClickListener(fileOpenClickListener);

            SelectToggleClickListener selectToggleClickListener = new SelectToggleClickListener(this, phtotGridSelect);
            llPhotoGridInfo.setOnClickListener(selectToggleClickListener);

            if (selectedItems.get(items.get(position).getId2()) == null) {
                phtotGridSelect.setChecked(false, false);
            } else {
                Log.v(logTag, "selected " + items.get(position).getId2());
                phtotGridSelect.setChecked(true, false);
            }

            FileActionUtils.bindGridIcon(activity, imgPhotoImg, item, itemWidth, itemHeight);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean removeItems(ArrayList<FileItem> removeItems2) {
        // The selection is cleared first, so even a call with a null or empty list, which returns
        // false, leaves nothing ticked.
        selectedItems.clear();
        if (removeItems2 == null || removeItems2.size() == 0)
            return false;

        boolean result = false;
        // This is the caller's own list: each matched entry is removed from it, so afterwards it
        // holds only the entries that matched no row.
        final ArrayList<FileItem> removeItems = removeItems2;

        int j = -1;
        int k = -1;

        int recycleBinCount = removeItems.size();
        ArrayList<FileItem> newItems2 = new ArrayList<FileItem>();
        for (int i = 0; i < items.size(); i++) {
            // LocalFileItem rows are kept without being compared, so they are never removed here.
            if (items.get(i) instanceof LocalFileItem) {
                newItems2.add(items.get(i));
            } else {
                boolean found = false;
                for (int j1 = 0; j1 < removeItems.size(); j1++) {
                    if(removeItems.get(j1).getId2().equals(items.get(i).getId2())){
                        // j records the first removed position and k the last, both in the old
                        // list's numbering.
                        if (j == -1) j = i;
                        k = i;
                        // Removing the matched entry shortens later scans, and a second row with
                        // the same id is only removed if the list holds a second entry for it.
                        removeItems.remove(j1);
                        found = true;
                        result = true;
                        break;
                    }
                }

                if (!found)
                    newItems2.add(items.get(i));
            }
        }

        items = newItems2;
        // Entries taken out of removeItems equal the rows dropped, e.g. 3 passed in and 2 matched
        // gives removedCount 2.
        int removedCount = recycleBinCount - removeItems.size();

        // A contiguous block of removed rows can be animated as a range removal.
        if (result && k - j == removedCount - 1) {
            // Removing old positions 3, 4 and 5 gives j 3, k 5 and a count of 3, so 5 - 3 equals 2
            // and the rows go as one range; removing 3 and 5 gives 2 against 1, so the whole list
            // is redrawn.
            notifyItemRangeRemoved(j, removedCount);
        } else {
            notifyDataSetChanged();
        }

        return result;
    }

    /**
     * Colors a detail row by tick state: a ticked row gets the selected background, an unticked
     * one the normal background, and size and date text use the dialog text color either way. The
     * icon is rebound on both paths; the ticked path passes whether the adapter is in detail mode,
     * the unticked path always passes true.
     */
    public void updateCheckStyle(boolean f, View row, boolean checked, FileItem item) {
        ImageView imgPhotoImg = (ImageView) row.findViewById(R.id.imgStorageListImageCard);
        LinearLayout llGridSelector = (LinearLayout) row.findViewById(R.id.rlStorageListRowLL);
        TextView tvSize = (TextView) row.findViewById(R.id.list_tv_filesize);
        TextView tvDate = (TextView) row.findViewById(R.id.list_tv_filedate);

        if (checked) {
            llGridSelector.setBackgroundColor(selectedBackgroundColor);
            // The null check covers rows without a size view; tvDate is then assumed present
            // alongside it.
            if (tvSize != null) {
                tvSize.setTextColor(dialogTextColor);
                tvDate.setTextColor(dialogTextColor);
            }
            FileActionUtils.bindListItemIcon(viewType.equals("DETAILS"), activity, row, item);
        } else {
            if (tvSize != null) {
                tvSize.setTextColor(dialogTextColor);
                tvDate.setTextColor(dialogTextColor);
            }
            llGridSelector.setBackgroundColor(normalBackgroundColor);
            FileActionUtils.bindListItemIcon(true, activity, row, item);
        }
    }

    /**
     * Adds the item when its id is absent and removes it otherwise, returning true when the item
     * is now ticked.
     */
    public boolean toggleSelection(FileItem item) {
        boolean checked = true;
        if (selectedItems.get(item.getId2()) == null) {
            selectedItems.put(item.getId2(), item);
        } else {
            selectedItems.remove(item.getId2());
            checked = false;
        }
        return checked;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are removed or reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type; the layout is chosen by viewType instead, so all holders share one
        // pool.
        return 1;
    }

    public interface CleanupCallback {

    }

    public final class CleanupViewHolder extends RecyclerView.ViewHolder {
        public View rowView;

        public CleanupViewHolder(View row) {
            super(row);
            this.rowView = row;
        }
    }

    /** The selected items, in list order. */
    public final ArrayList<FileItem> getSelectedItemsList() {
        // Walks items rather than the map, so the result follows list order and leaves out ticked
        // ids that are no longer in the list.
        ArrayList<FileItem> selected = new ArrayList<>();
        for (FileItem item : items) {
            if (selectedItems.containsKey(item.getId2())) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** Redraws every row after the selection changed (for example after it was cleared). */
    public final void refreshSelection() {
        notifyDataSetChanged();
    }

    @Override
    public final void onChange(SolveVel buttonView, boolean isChecked) {
        final FileItem item = (FileItem) buttonView.getTag();
        // The tag was set during bind; callback must be a FilesCleanupActivity, since it is cast
        // to that type to report the new count.
        toggleSelection(item);
        ((FilesCleanupActivity) callback).updateSelectionUi(this.selectedItems.size());

        // Stays at items.size() when the item is no longer in the list.
        int itemPos = items.size();
        // Finds the current position by id, since the position the row was bound at may be stale
        // after removals.
        for (int i = 0; i < items.size(); i++) {
            if(item.getId2().equals(items.get(i).getId2())){
                itemPos = i;
                break;
            }
        }
        notifyItemChanged(itemPos);
    }


}
