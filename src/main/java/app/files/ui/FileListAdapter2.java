/*
 * Sorts a list of file or app items and binds them to RecyclerView holders, either as detail rows
 * or as grid cells, while tracking a multi-selection over them. The constructor sorts and copies
 * the items, reads theme colors and the thumbnail size, and can group items for grid use.
 * onBindViewHolder fills each holder, tags its views with the FileItem and attaches click
 * listeners built with this adapter. Check changes arrive in onChange, which updates selectedItems
 * through toggleSelection and reports counts to the FileActionListener. selectionMode,
 * selectedItems and selectedCount are read during binding and changed by the selection methods, so
 * they must be updated together.
 */
package app.files.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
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

import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;

import app.apps.AppInfo;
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

/**
 * Adapter for the file list in either "DETAILS" (rows) or grid mode; it also receives check
 * changes from each row's SolveVel through a().
 */
public final class FileListAdapter2 extends RecyclerView.Adapter<FileListAdapter2.ItemViewHolder> implements SolveVel.OnCheckedChangeListener {

    /**
     * Receives onRefresh and onRangeChanged callbacks when the selection changes or ends.
     */
    public FileActionListener listener;
    public Activity activity;
    /**
     * Sorted copy of the list given to the constructor; RecyclerView positions index into this
     * list.
     */
    public ArrayList<app.model.FileItem> items;


    /**
     * Binding, layout choice and icon binding test equals("DETAILS"); any other value is handled
     * as grid.
     */
    public String viewMode;

    /**
     * Theme colors resolved once in the constructor: plain row background, selected row
     * background, and the text color used for size and date.
     */
    public int normalBackground;
    public int selectedBackground;
    public int textColor;

    /**
     * Square thumbnail size in pixels, taken from the decoded resource height and applied to the
     * grid image view on every bind.
     */
    public int itemWidth;
    public int itemHeight;


    /**
     * 1 while multi-selection is active, 0 otherwise; binding shows checkboxes only in mode 1.
     */
    public int selectionMode = 0;
    /**
     * Selected items keyed by getId2(), so an id can be selected at most once.
     */
    public HashMap<String, FileItem> selectedItems = new HashMap<>();
    public app.model.FileItem currentDir = null;
    /**
     * Counts only selected directories (items whose isFile() is false), not all selected items.
     */
    public int selectedCount = 0;
    public BusyGuard helper = new BusyGuard();
    /**
     * Passed to truncateFileName for display names: 36 in detail mode, 10 otherwise.
     */
    public int maxNameLength;
    /**
     * One entry per item position, holding the index of the item with the longest getName2() in
     * that item's group.
     */
    public ArrayList<Integer> gridGroups = new ArrayList<>();

    /**
     * items must be non-empty, since items.get(0) picks the comparator; the caller's list is
     * sorted in place before it is copied.
     */
    public FileListAdapter2(Activity activity, app.model.FileItem currentDir, FileActionListener l, ArrayList<app.model.FileItem> items, String viewMode, String sortMode) {


        // Group size for gridGroups: four items per group when there are at least two items,
        // otherwise one.
        int nodes = 1;
        if (items.size() > 1)
            nodes = 4;

        this.viewMode = viewMode;
        this.activity = activity;
        this.listener = l;
        this.currentDir = currentDir;

        // Only the bounds of a resource are read; its height becomes both thumbnail dimensions.
        BitmapFactory.Options options = ThumbnailHelper.readResourceBounds(activity.getApplicationContext());
        this.itemWidth  = options.outHeight;
        this.itemHeight = itemWidth;
        if(this.viewMode.equals("DETAILS"))
            this.maxNameLength=36;
        else
            this.maxNameLength=10;

        Resources.Theme theme = this.activity.getTheme();

        // One TypedValue is reused for three attributes; each data value is copied out before the
        // next resolveAttribute overwrites it.
        TypedValue fileListColor = new TypedValue();
        theme.resolveAttribute(R.attr.colorMainBackGround, fileListColor, true);
        this.normalBackground = fileListColor.data;

        theme.resolveAttribute(R.attr.colorBackGroundOther, fileListColor, true);
        this.selectedBackground = fileListColor.data;

        theme.resolveAttribute(R.attr.dlgTextColor, fileListColor, true);
        this.textColor = fileListColor.data;

        selectedItems.clear();
        Comparator<app.model.FileItem> c = null;
        // The class of the first item picks the comparator for the whole list: AppFileItem lists
        // use DocumentSortComparator, others FileSortComparator, and both get the same sortMode
        // string.
        if (items.get(0).getClass().equals(app.localstore.AppFileItem.class)) {
            c = new DocumentSortComparator();
            ((DocumentSortComparator) c).sortMode = sortMode;
        } else {
            c = new FileSortComparator();
            ((FileSortComparator) c).sortMode = sortMode;
        }
        Collections.sort(items, c);
        // The adapter keeps its own copy, so later changes to the caller's list do not shift
        // positions here.
        this.items = new ArrayList<app.model.FileItem>(items);

        if (viewMode == "GRID") {
            // Example with name lengths [5, 12, 3, 12, 7] and groups of 4: the first group (0 to
            // 3) keeps index 1 because the later 12 is not strictly longer, and the second group
            // keeps 4, giving [1, 1, 1, 1, 4]. Ties go to the earliest item.
            gridGroups = new ArrayList<>();
            for (int x = 0; x < this.items.size(); x += nodes) {
                int max = this.items.get(x).getName2().length();
                Integer keyIndex = x;
                for (int i = x + 1; (i < x + nodes) && (i < this.items.size()); i++) {
                    app.model.FileItem item = this.items.get(i);
                    if (item.getName2().length() > max) {
                        max = this.items.get(i).getName2().length();
                        keyIndex = i;
                    }
                }

                // Every position in the group gets the same entry, so gridGroups stays aligned
                // with items.
                for (int i = x; (i < x + nodes) && (i < this.items.size()); i++) {
                    gridGroups.add(keyIndex);// index of the longest name in this group
                }

            }
        }

    }

    /**
     * The item comes from the checkbox tag set during binding. Removing the last selection leaves
     * selection mode and redraws every row; otherwise only the toggled row is redrawn.
     */
    @Override
    public void onChange(SolveVel checkBox, boolean isChecked) {
        app.model.FileItem item = (app.model.FileItem) checkBox.getTag();
        toggleSelection(item);
        if (selectedItems.size() == 0) {
            selectionMode = 0;
            listener.onRefresh();
            notifyDataSetChanged();
            return;
        }
        // Linear search by getId2() for the toggled item's position in items.
        int index = 0;
        for (; index < items.size(); index++) {
            if (item.getId2().equals(items.get(index).getId2()))
                break;
        }

        // Passes the selected directory count, then the total selected count; for example one
        // folder and two files selected gives (1, 3).
        listener.onRangeChanged(selectedCount, selectedItems.size());
        notifyItemChanged(index);

    }

    /**
     * viewType is ignored, so one layout serves the whole list: the empty layout when the list is
     * only the DUMMY placeholder, row_app_list for DETAILS, and file_grid_item otherwise.
     */
    @Override
    public FileListAdapter2.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout_r_id = R.layout.file_list_item_empty;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = null;

        if (!isPlaceholderOnly()) {
            if (this.viewMode.equals("DETAILS"))
                layout_r_id = R.layout.row_app_list;
            else
                layout_r_id =  R.layout.file_grid_item;
        }

        itemView = inflater.inflate(layout_r_id, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FileListAdapter2.ItemViewHolder holder, int position) {
        FileItem file = null;
        View listItem = null;
        ImageView imageView = null;

        if (this.viewMode.equals("DETAILS")) {

            // A DUMMY item only fills the empty-message text and returns before any tags or
            // listeners are set.
            file = this.items.get(position);
            if (file.getType().equals("DUMMY")) {
                TextView emptyTextView = holder.itemView.findViewById(R.id.file_txt_empty_filedesc);
                emptyTextView.setText(activity.getResources().getString(R.string.empty));
                return;
            }
            listItem = holder.itemView;
            View rowListItem = (RelativeLayout) listItem.findViewById(R.id.rlStorageListRow);
            TextView txtFileName = (TextView) holder.itemView.findViewById(R.id.list_tv_filename);
            TextView txtFileSize = (TextView) holder.itemView.findViewById(R.id.list_tv_filesize);
            TextView txtDate = (TextView) holder.itemView.findViewById(R.id.list_tv_filedate);
            ImageView btnMore = (ImageView) holder.itemView.findViewById(R.id.imgStorageFileMore);
            SolveVel checkBox = (SolveVel) holder.itemView.findViewById(R.id.checkFileSelect);
            ImageView btnFileVideoPreview = (ImageView) holder.itemView.findViewById(R.id.imgStorageListImageCardPlay);
            // Hidden first because holders are recycled; the file branch below shows it again for
            // videos.
            btnFileVideoPreview.setVisibility(View.GONE);


            TextView parentDir = (TextView) holder.itemView.findViewById(R.id.list_tv_parent_name);
            // The adapter itself receives check changes, and the tags set below let onChange, the
            // click listeners and the more button recover the FileItem from the view.
            checkBox.setOnCheckedChangeListener(this);

            rowListItem.setTag(file);
            checkBox.setTag(file);

            btnMore.setTag(file);

            // App entries: size is data plus APK bytes with cache excluded, a zero total shows "No
            // details", and the date line shows the install date instead of an update time.
            if (file.getClass().equals(app.localstore.AppFileItem.class)) {
                AppInfo info = ((app.localstore.AppFileItem) file).options;
                long total_size = info.dataBytes + info.appBytes;
                if (total_size == 0)
                    txtFileSize.setText("No details");
                else
                    txtFileSize.setText(new StringBuilder("").append(AppUtils.formatFileSize(total_size)).toString());


                Date lastDate = new Date(info.firstInstallTime);
                txtDate.setText("Install date " + new SimpleDateFormat("yyyy-MM-dd").format(lastDate));
                Log.d("RunningAppProcessInfo", "Package name : " + info.packageName
                        + "  c " + AppUtils.formatFileSize(info.cacheBytes)
                        + " Data " + AppUtils.formatFileSize(info.dataBytes)
                        + " Apk " + AppUtils.formatFileSize(info.appBytes)
                        + " da " + AppUtils.formatFileSize(info.dataBytes + info.appBytes)
                        + " al " + AppUtils.formatFileSize(info.cacheBytes + info.dataBytes + info.appBytes));
            } else if (file.isFile()) {

                // If getSizeText throws, a placeholder text is shown and binding continues.
                try {

                    txtFileSize.setText(file.getSizeText());
                } catch (Exception e) {
                    txtFileSize.setText("--:--:--");
                }

                // The play overlay appears when the stored name is a video, or for a vault file
                // when the display name is a video.
                if (FileUtil.isFileTypeVideo(file.getName2())) {
                    btnFileVideoPreview.setVisibility(View.VISIBLE);
                }
                if (file.getType().equals("LOCAL_VAULT_FILE")
                        && FileUtil.isFileTypeVideo(file.getDisplayName())) {
                    btnFileVideoPreview.setVisibility(View.VISIBLE);
                }


            } else {
                txtFileSize.setText("directory");

            }


            String prettyName = AppUtils.truncateFileName(file.getDisplayName(), this.maxNameLength);
            txtFileName.setText(prettyName);


            // App entries keep the install date set above; other items show their update time, or
            // an empty text when it is 0 or less so a recycled row does not keep an earlier date.
            if (!file.getClass().equals(app.localstore.AppFileItem.class)) {
                if (file.getUpdatedTime() > 0)
                    txtDate.setText(new SimpleDateFormat("yyyy-MM-dd hh:mm aaa").format(file.getUpdatedTime()));
                else
                    txtDate.setText("");
            }


            // New listeners are attached on every bind, replacing those left by the item
            // previously bound to this holder.
            rowListItem.setOnClickListener(new SelectionClickListener2(this, checkBox, listItem, file));
            rowListItem.setOnLongClickListener(new ItemLongClickListener(this, checkBox, listItem, file));
            btnMore.setOnClickListener(new ItemClickListener(this));


            // In selection mode the more button gives way to the checkbox, and the checked state
            // and row colors follow selectedItems by id.
            if (selectionMode == 1) {
                btnMore.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                FileItem selected = selectedItems.get(this.items.get(position).getId2());
                if (selected == null) {
                    applyRowColors(true, listItem, false, file);
                    checkBox.setChecked(false, false);
                } else {
                    checkBox.setChecked(true, false);
                    applyRowColors(true, holder.itemView, true, file);
                }
            } else {
                btnMore.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                applyRowColors(true, listItem, false, file);
                btnMore.setColorFilter(activity.getResources().getColor(R.color.colorLightGraySideItems));
            }
        } else {//grid mode

            // Grid cells follow the same steps as detail rows, without size, date or the more
            // button.
            file = this.items.get(position);

            if (file.getType().equals("DUMMY")) {
                TextView emptyTextView = holder.itemView.findViewById(R.id.file_txt_empty_filedesc);
                emptyTextView.setText(activity.getResources().getString(R.string.empty));
                return;
            }

            listItem = holder.itemView;
            View rowListItem = (LinearLayout) listItem.findViewById(R.id.rlStorageListRowLL);
            imageView = (ImageView) listItem.findViewById(R.id.imgStorageListImageCard);

            String prettyName = AppUtils.truncateFileName(file.getDisplayName(), this.maxNameLength);


            TextView txtFileName = (TextView) listItem.findViewById(R.id.list_tv_filename);
            txtFileName.setText(prettyName);

            SolveVel checkBox = (SolveVel) listItem.findViewById(R.id.checkFileSelect);
            ImageView btnFileVideoPreview = (ImageView) listItem.findViewById(R.id.imgStorageListImageCardPlay);
            checkBox.setOnCheckedChangeListener(this);
            rowListItem.setTag(file);
            checkBox.setTag(file);


            // Directories never show the play overlay; files use the same video test as detail
            // rows. Each case sets visibility explicitly because the cell may be recycled.
            if (!file.isFile()) {
                btnFileVideoPreview.setVisibility(View.GONE);
            } else if (FileUtil.isFileTypeVideo(file.getName2())
                    || (file.getType().equals("LOCAL_VAULT_FILE")
                    && FileUtil.isFileTypeVideo(file.getDisplayName()))) {
                btnFileVideoPreview.setVisibility(View.VISIBLE);
            } else {
                btnFileVideoPreview.setVisibility(View.GONE);
            }


            rowListItem.setOnClickListener(new SelectionClickHandler(this, checkBox, listItem, file));
            rowListItem.setOnLongClickListener(new ItemLongClickListener2(this, checkBox, listItem, file));

            // The image view is sized to the square thumbnail dimension and centered in its
            // FrameLayout parent.
            FrameLayout.LayoutParams imageVideoLayoutParams = new FrameLayout.LayoutParams(this.itemWidth, this.itemHeight);
            imageVideoLayoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageVideoLayoutParams);

            if (selectionMode == 1) {
                checkBox.setVisibility(View.VISIBLE);
                FileItem selected = selectedItems.get(this.items.get(position).getId2());
                if (selected == null) {
                    applyRowColors(false, listItem, false, file);
                    checkBox.setChecked(false, false);
                } else {
                    checkBox.setChecked(true, false);
                    applyRowColors(false, holder.itemView, true, file);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                applyRowColors(false, listItem, false, file);
            }


        }

    }

    /**
     * Does nothing outside selection mode; otherwise resets the map and the directory count
     * together, redraws all rows and asks the listener to refresh.
     */
    public void clearSelection() {

        if (selectionMode == 0)
            return;

        selectionMode = 0;
        selectedItems.clear();
        selectedCount = 0;
        notifyDataSetChanged();
        listener.onRefresh();
    }


    /**
     * Sets the row background from the selected flag and rebinds the icon; the text color is the
     * same in both states. Size and date are recolored only when a size view is found, and the
     * date view is then expected as well.
     */
    public void applyRowColors(boolean isDetailMode, View itemView, boolean selected, FileItem item) {

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imgStorageListImageCard);
        View itemRow = (LinearLayout) itemView.findViewById(R.id.rlStorageListRowLL);
        TextView size = (TextView) itemView.findViewById(R.id.list_tv_filesize);
        TextView dateV = (TextView) itemView.findViewById(R.id.list_tv_filedate);


        if (selected) {
            itemRow.setBackgroundColor(selectedBackground);
            if (size != null) {
                size.setTextColor(textColor);
                dateV.setTextColor(textColor);
            }
            FileActionUtils.bindListItemIcon(this.viewMode.equals("DETAILS"), activity, imageView, item);
        } else {
            if (size != null) {
                size.setTextColor(textColor);
                dateV.setTextColor(textColor);
            }
            itemRow.setBackgroundColor(normalBackground);
            FileActionUtils.bindListItemIcon(isDetailMode, activity, imageView, item);
        }

    }

    /**
     * Holds the inflated view; binding looks up child views by id on each call rather than caching
     * them here.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public ItemViewHolder(View itemView) {

            super(itemView);
            this.itemView = itemView;
        }

    }


    /**
     * Adds the file when its id is absent and returns true, otherwise removes it and returns
     * false; selectedCount moves only for directories. Toggling the same folder twice adds and
     * then removes it, leaving the count where it started.
     */
    public boolean toggleSelection(app.model.FileItem file) {
        if (this.selectedItems.get(file.getId2()) == null) {
            this.selectedItems.put(file.getId2(), file);
            if (!file.isFile()) {
                this.selectedCount++;
            }

            return true;
        } else {
            this.selectedItems.remove(file.getId2());
            if (!file.isFile()) {
                this.selectedCount--;
            }

            return false;
        }
    }


    @Override
    public int getItemCount() {
        return items.size();

    }

    /**
     * True when the list holds just the single DUMMY placeholder item.
     */
    public boolean isPlaceholderOnly() {

        return (this.items.size() == 1 && this.items.get(0).getType().equals("DUMMY"));

    }
}
