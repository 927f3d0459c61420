/*
 * Feeds a RecyclerView home screen that lists recent or favourite files. Positions 0 and 1 are
 * placeholder items standing for a shortcut header and a recent/favourite tab bar, and real
 * entries follow from index 2, where LocalFileItem entries act as group headers for the files
 * after them. getItemViewType picks a layout from the position, recentType and whether the name is
 * an image or video, and onBindViewHolder attaches listener objects that receive the adapter.
 * Multi-selection lives in selectedItems keyed by getId2, with selectionMode switching between
 * normal and selecting and counts reported through FileActionListener. removeItems and
 * removeFavourite also drop group headers left empty and send the narrowest change notification
 * they can.
 */
package app.files.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;

import app.model.ExternalFileItem;
import app.model.FileItem;
import app.model.LocalFileItem;
import app.factory.FileItemFactory;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BusyGuard;
import app.util.FavoritesStore;
import app.util.FileUtil;
import app.util.StorageHelper;
import app.util.ThumbnailHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RecentAdapter extends RecyclerView.Adapter implements SolveVel.OnCheckedChangeListener
{
    /**
     * Keeps only the root view; every bind looks children up again with findViewById because
     * holders are recycled across view types of the same layout.
     */
    public final class RowHolder extends RecyclerView.ViewHolder
    {
        public View view = null;

        public RowHolder(final View itemView)
        {
            super(itemView);
            this.view = itemView;
        }
    }

    public Activity activity = null;
    public int itemWidth = 0;
    public int itemHeight = 0;
    /**
     * Keyed by getId2, so an item can be selected only once; removing the key deselects it.
     */
    public HashMap<String, FileItem> selectedItems = new HashMap<String, FileItem>();
    public String tag = RecentAdapter.class.toString();
    public FileActionListener listener = null;
    /**
     * Indices 0 and 1 are the two header placeholders, so every search over real entries starts at
     * index 2.
     */
    public ArrayList<FileItem> items = null;
    public int spanCount = 4;
    // 0 = normal mode, 1 = multi-selection mode
    public int selectionMode = 0;
    public String viewMode = ImageCardBinder.LIST_FORMAT;
    public String recentType = "Recent Files";
    /**
     * Counts selected entries whose isFile is false, kept in step by toggleItemSelected and reset
     * by clearSelection and removeItems; it is reported next to the total selection size.
     */
    public int selectedCount = 0;

    public BusyGuard helper = new BusyGuard();

    /**
     * Maximum characters passed to truncateFileName for names and header titles.
     */
    public int nameLength;

    public HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();

    public RecentAdapter(final ArrayList<FileItem> items, final Activity activity, final FileActionListener listener,
                         final BrowserHost callback, final int spanCount, final String recentType, final ArrayList<StorageHelper.VolumeInfo> roots)
    {
        super();

        final Resources res = activity.getResources();
        final DisplayMetrics dm = res.getDisplayMetrics();
        final float density = dm.density;

        this.activity = activity;
        // viewMode still holds its initial LIST_FORMAT value here, so a newly built adapter uses
        // 36 characters.
        if (this.viewMode.equals(ImageCardBinder.LIST_FORMAT))
        {
            nameLength = 36;
        }
        else
        {
            nameLength = 10;
        }
        this.listener = listener;
        this.callback = callback;
        this.recentType = recentType;
        this.spanCount = spanCount;

        // Cells are square and sized by integer division of the screen width, e.g. 1080 px with
        // spanCount 4 gives 270 x 270; spanCount must be positive or the division throws.
        itemWidth = (AppUtils.getScreenWidth(activity) - 0) / this.spanCount;
        itemHeight = itemWidth;

        // the first two positions hold the shortcut header and the recent/favourite tabs
        this.items = new ArrayList<FileItem>();
        // The placeholders make positions 0 and 1 map to view types 1 and 2; the caller's list is
        // copied in after them, so the caller's list object itself is not held.
        this.items.add(new ExternalFileItem(null));
        this.items.add(new ExternalFileItem(null));
        this.items.addAll(items);

        this.storageRoots = roots;
        // Each root path is looked up by volume kind and may be null when no such volume exists,
        // in which case the header binding skips that check.
        internalPath = StorageHelper.findRootPath(roots, "STORAGE_MAIN");
        sdCardPath = StorageHelper.findRootPath(this.storageRoots, "SDCARD");
        usbPath = StorageHelper.findRootPath(this.storageRoots, "USB");
        externalPath = StorageHelper.findRootPath(this.storageRoots, "External");

    }

    public BrowserHost callback = null;
    public ArrayList<StorageHelper.VolumeInfo> storageRoots = null;
    public String internalPath = null;
    public String sdCardPath = null;
    public String usbPath = null;
    public String externalPath = null;

    @Override
    public final int getItemCount()
    {
        // The count includes the two placeholders, so an empty recent list still shows both header
        // rows.
        Log.i(tag, "getItemCount=" + this.items.size());
        return this.items.size();
    }

    // 1: shortcut header, 2: recent/favourite tabs, 3: folder header,
    // 4/5: recent list row/grid cell, 8/9: favourite list row/grid cell
    @Override
    public final int getItemViewType(int position)
    {
        // Position alone decides types 1 and 2. Later rows use types 3/4/5 when recentType is
        // "Recent Files" and 3/8/9 for any other value; the LocalFileItem test comes first, so a
        // local header is never treated as media. For example a non-local "clip.mp4" in favourites
        // gives 9.
        if (position == 0)
        {
            return 1;
        }
        else if (position == 1)
        {
            return 2;
        }
        else
        {
            if (this.recentType.equals("Recent Files"))
            {
                if (this.items.get(position) instanceof LocalFileItem)
                {
                    return 3;
                }
                else if (isMediaItem(position))
                {
                    return 5;
                }
                return 4;
            }
            else
            {
                if (this.items.get(position) instanceof LocalFileItem)
                {
                    return 3;
                }
                else if (isMediaItem(position))
                {
                    return 9;
                }
                return 8;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {

        // Each view type from getItemViewType has its own layout here; the favourite layouts (8,
        // 9) differ from the recent ones (4, 5).
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        if (viewType == 1)
        {
            view = inflater.inflate(R.layout.activity_main_media_circles, parent, false);
        }
        else if (viewType == 2)
        {
            view = inflater.inflate(R.layout.recent_fav_header, parent, false);
        }
        else if (viewType == 3)
        {
            view = inflater.inflate(R.layout.recent_item_header, parent, false);
        }
        else if (viewType == 5)
        {
            view = inflater.inflate(R.layout.recent_grid_item, parent, false);
        }
        else if (viewType == 4)
        {
            view = inflater.inflate(R.layout.recent_row_file, parent, false);
        }
        else if (viewType == 9)
        {
            view = inflater.inflate(R.layout.recent_grid_item_fav, parent, false);
        }
        else if (viewType == 8)
        {
            view = inflater.inflate(R.layout.recent_row_file_fav, parent, false);
        }
        RecentAdapter.RowHolder viewHolder = new RecentAdapter.RowHolder(view);
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        final RecentAdapter.RowHolder viewHolder = (RecentAdapter.RowHolder) holder;
        if (getItemViewType(position) == 1)
        {
            // A new listener object is attached to each shortcut on every bind.
            View convertView = viewHolder.view;

            View chrome = convertView.findViewById(R.id.llHomeDownloads);
            chrome.setOnClickListener(new DownloadsClickListener(this));

            chrome = convertView.findViewById(R.id.llHomeCamera);
            chrome.setOnClickListener(new PhotosClickListener(this));

            chrome = convertView.findViewById(R.id.llHomeFilm);
            chrome.setOnClickListener(new MoviesClickListener(this));

            chrome = convertView.findViewById(R.id.llHomeMusic);
            chrome.setOnClickListener(new MusicClickListener(this));

            chrome = convertView.findViewById(R.id.llHomeDocs);
            chrome.setOnClickListener(new DocumentsClickListener(this));

            chrome = convertView.findViewById(R.id.llHomeCloud);
            chrome.setOnClickListener(new AppsClickListener(this));

            chrome = convertView.findViewById(R.id.llHomeVault);
            chrome.setOnClickListener(new VaultClickListener(this));

            chrome = convertView.findViewById(R.id.llHomeRecycleBin);
            chrome.setOnClickListener(new RecycleBinClickListener(this));
        }
        else if (getItemViewType(position) == 2)
        {
            View convertView = viewHolder.view;
            View chrome = convertView.findViewById(R.id.llgHomeRecentRecents);
            chrome.setOnClickListener(new RecentFilesClickListener(this));

            chrome = convertView.findViewById(R.id.llHomeRecentFavourite);
            chrome.setOnClickListener(new RecentFavoritesClickListener(this));

            // Both tab colours are resolved from theme attributes on every bind; the active colour
            // goes to the tab matching recentType.
            Resources.Theme theme = this.activity.getTheme();
            TypedValue activeValue = new TypedValue();
            theme.resolveAttribute(R.attr.color_recent_active, activeValue, true);
            int colorActive = activeValue.data;
            TypedValue inactiveValue = new TypedValue();
            theme.resolveAttribute(R.attr.color_recent_inactive, inactiveValue, true);
            int colorInActive = inactiveValue.data;

            ImageView recentImage = (ImageView) convertView.findViewById(R.id.imgHomeRecentRecents);
            TextView recentText = (TextView) convertView.findViewById(R.id.txtHomeRecentRecents);
            ImageView favImage = (ImageView) convertView.findViewById(R.id.imgHomeRecentFavourite);
            TextView favText = (TextView) convertView.findViewById(R.id.txtHomeRecentFavourite);
            if (recentType.equals("Recent Files"))
            {
                recentImage.setColorFilter(colorActive);
                recentText.setTextColor(colorActive);

                favImage.setColorFilter(colorInActive);
                favText.setTextColor(colorInActive);

            }
            else if (recentType.equals("Recent Fav"))
            {
                recentImage.setColorFilter(colorInActive);
                recentText.setTextColor(colorInActive);

                favImage.setColorFilter(colorActive);
                favText.setTextColor(colorActive);

                // Binding the tab row while favourites are shown also leaves multi-selection and
                // asks the listener to refresh, each time this row is bound.
                selectionMode = 0;
                if (this.listener != null)
                {
                    listener.onRefresh();
                }

            }
        }
        else
        {
            Log.i(tag, "loadRowViewList=" + position);
            FileItem nextFileItem = null;
            FileItem currentFileItem = null;
            // Reads the entry for this position; header and row branches below dereference it.
            if (position < items.size())
            {
                currentFileItem = this.items.get(position);
            }

            View convertView = viewHolder.view;

            if (getItemViewType(position) == 3)
            {

                LinearLayout columnHeader = (LinearLayout) viewHolder.view.findViewById(R.id.llRecentHeaderFolder);
                TextView headerLeft = (TextView) viewHolder.view.findViewById(R.id.txtRecentHeaderFolder);
                LinearLayout columnHeaderRight = (LinearLayout) viewHolder.view.findViewById(R.id.llRecentHeaderRight);
                TextView headerRight = (TextView) viewHolder.view.findViewById(R.id.txtRecentHeaderDate);
                ImageView headerImage = (ImageView) viewHolder.view.findViewById(R.id.imgRecentHeaderFolder);

                //set default
                headerImage.setImageResource(R.drawable.folder_line);

                String folderName = "Unknown";

                try
                {
                    // The title defaults to the last segment of the entry's parent path. The
                    // internal root matches by equals and is replaced by its volume label, while
                    // SD, USB and external roots match by contains and only change the icon. Any
                    // exception leaves the title as assigned so far.
                    File currentFile = new File(currentFileItem.getParentId());
                    folderName = currentFile.getName();

                    if (internalPath != null && currentFileItem.getParentId().equals(internalPath))
                    {
                        folderName = StorageHelper.findVolume(storageRoots, "STORAGE_MAIN").label;
                    }
                    else if (sdCardPath != null && currentFileItem.getParentId().contains(sdCardPath))
                    {
                        // SD card storage icon
                        headerImage.setImageResource(R.drawable.sdcard);
                    }
                    else if (usbPath != null && currentFileItem.getParentId().contains(usbPath))
                    {
                        // USB storage icon
                        headerImage.setImageResource(R.drawable.ic_usb);
                    }
                    else if (externalPath != null && currentFileItem.getParentId().contains(externalPath))
                    {
                        // external storage icon
                        headerImage.setImageResource(R.drawable.ic_external_storage);
                    }
                }
                catch (Exception ex)
                {
                    Log.i(tag, "loadRowViewList=" + ex.getLocalizedMessage());

                }
                // The header's link target is taken from the following entry's parent; when the
                // header is the last entry nextFileItem stays null.
                if ((position + 1) < items.size())
                {
                    nextFileItem = this.items.get(position + 1);
                }

                FileItem parent = null;
                try
                {
                    // If lookup of the parent fails, parent stays null and no storage prefix is
                    // shown.
                    parent = FileItemFactory.getParent(nextFileItem);
                }
                catch (Exception ex)
                {
                }

                // For Google Drive entries the parent's own name replaces the path segment, since
                // the path segment is not used as the title there.
                if (parent != null && FileItemFactory.isGoogleDrive(nextFileItem))
                {
                    folderName = parent.getName2();
                }
                // A prefix is chosen from the parent's type: "gdrive/", "Dropbox/", "Share/" or
                // nothing when parent is null or of another type. For example a DROPBOX_FOLDER
                // parent and folder "docs" gives "Dropbox/docs", then truncated to nameLength.
                headerLeft.setText(AppUtils.truncateFileName(
                        ((((parent == null) ? "" : (FileItemFactory.isGoogleDrive(parent)) ? "gdrive/" : ((parent.getType().equals("DROPBOX_FILE")) || (parent.getType().equals("DROPBOX_FOLDER"))) ? "Dropbox/" : ((parent.getType().equals("SKY_SMB_FILE2")) || (parent.getType().equals("SKY_SMB_FOLDER2"))) ? "Share/" : "") + folderName)), nameLength));//set Tag to item for ItemClick

                // The parent becomes the tag on both clickable header parts, so their click
                // listeners can navigate to it; it may be null.
                columnHeader.setTag(parent);

                headerRight.setText(currentFileItem.getName2());
                columnHeaderRight.setTag(parent);
                ImageView headerBtn = (ImageView) viewHolder.view.findViewById(R.id.imgRecentHeaderGo);
                ThumbnailHelper.mirrorForRtl(this.activity.getApplicationContext(), headerBtn);
                columnHeader.setOnClickListener(new ItemClickListener2(this));
                columnHeaderRight.setOnClickListener(new TagClickListener(this));

            }
            else if (getItemViewType(position) == 5)
            {
                LinearLayout folderInfo = (LinearLayout) viewHolder.view.findViewById(R.id.llPhotoGridInfo);
                SolveVel checkBoxView = (SolveVel) viewHolder.view.findViewById(R.id.phtotGridSelect);

                // The adapter itself receives checkbox changes through onChange; the tag set below
                // tells it which item changed.
                checkBoxView.setOnCheckedChangeListener(this);

                folderInfo.setTag(currentFileItem);
                checkBoxView.setTag(currentFileItem);
                Log.v("Photo Adapter", "pos=" + position + " set tag");

                ImageView sign = (ImageView) viewHolder.view.findViewById(R.id.imgPhotoVideoMark);

                if (FileUtil.isFileTypeVideo(currentFileItem.getName2()))
                {
                    sign.setVisibility(View.VISIBLE);
                }
                else
                {
                    sign.setVisibility(View.GONE);
                }

                folderInfo.setOnClickListener(new CheckBoxClickListener(this, checkBoxView, convertView));

                folderInfo.setOnLongClickListener(new SelectLongClickListener(this, checkBoxView, convertView));

                // Checkbox visibility and state are restored from selectedItems on each bind
                // because a recycled cell may still show another item's state.
                if (selectionMode == 1)
                {
                    checkBoxView.setVisibility(View.VISIBLE);
                    if (this.selectedItems.get((this.items.get(position).getId2())) == null)
                    {
                        checkBoxView.setChecked(false, false);
                    }
                    else
                    {
                        checkBoxView.setChecked(true, false);
                    }
                }
                else
                {
                    checkBoxView.setVisibility(View.GONE);
                }
                ImageCardBinder.bindFolderCard(this.activity, viewHolder.view, currentFileItem, itemWidth, itemHeight);

            }
            else if (getItemViewType(position) == 9)
            {
                LinearLayout folderInfo = (LinearLayout) viewHolder.view.findViewById(R.id.llPhotoGridInfo);
                folderInfo.setTag(currentFileItem);
                Log.v("Photo Adapter", "pos=" + position + " set tag");

                ImageView sign = (ImageView) viewHolder.view.findViewById(R.id.imgPhotoVideoMark);

                if (FileUtil.isFileTypeVideo(currentFileItem.getName2()))
                {
                    sign.setVisibility(View.VISIBLE);
                }
                else
                {
                    sign.setVisibility(View.GONE);
                }

                // Favourite grid cells have no selection checkbox; a tap goes to
                // ItemClickListener3 and the star icon removes the favourite.
                folderInfo.setOnClickListener(new ItemClickListener3(this, convertView));

                ImageCardBinder.bindFolderCard(this.activity, viewHolder.view, currentFileItem, itemWidth, itemHeight);

                ImageView favImageView = (ImageView) viewHolder.view.findViewById(R.id.imgPhotoFullScreenFav);
                favImageView.setTag(currentFileItem);
                favImageView.setOnClickListener(new ActionClickListener(this));
            }
            else
            {
                // Handles list rows, types 4 and 8; the favourite row layout may lack a checkbox,
                // so every checkbox use is null-checked.
                ImageView thumbView = (ImageView) viewHolder.view.findViewById(R.id.imgStorageListImageCard);
                RelativeLayout rowContainer = (RelativeLayout) viewHolder.view.findViewById(R.id.rlRecentListRow);
                SolveVel checkBoxView = (SolveVel) viewHolder.view.findViewById(R.id.checkFileSelect);

                if (checkBoxView != null)
                { // the row layout may have no checkbox
                    checkBoxView.setOnCheckedChangeListener(this);
                }

                rowContainer.setTag(currentFileItem);

                if (checkBoxView != null)
                {
                    checkBoxView.setTag(currentFileItem);
                }

                TextView nameView = (TextView) viewHolder.view.findViewById(R.id.txtRecentFileName);

                TextView sizeView = (TextView) viewHolder.view.findViewById(R.id.txtRecentFileSize);

                // Directories show "directory" instead of a size, and a failure computing a file's
                // size shows a placeholder text.
                if (currentFileItem.isFile())
                {
                    try
                    {
                        sizeView.setText(currentFileItem.getSizeText());
                    }
                    catch (Exception e)
                    {
                        sizeView.setText("--:--:--");
                    }
                }
                else
                {
                    sizeView.setText("directory");
                }

                nameView.setText(AppUtils.truncateFileName(currentFileItem.getDisplayName(), nameLength));

                rowContainer.setOnClickListener(new SelectClickListener(this, checkBoxView, convertView));

                rowContainer.setOnLongClickListener(new RecentFileLongClickListener(this, checkBoxView, convertView));

                if (getItemViewType(position) == 5)
                {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                    params.gravity = Gravity.CENTER;
                    thumbView.setLayoutParams(params);
                }

                // Favourite rows get a more button that removes the favourite and are always drawn
                // unselected; recent rows take their checkbox and background from selectionMode
                // and selectedItems.
                if (getItemViewType(position) == 8)
                {
                    FrameLayout moreButton = (FrameLayout) viewHolder.view.findViewById(R.id.llrRecentFileMore);
                    moreButton.setTag(currentFileItem);
                    moreButton.setOnClickListener(new RemoveFavouriteClickListener(this));

                    bindRowContent(true, convertView, false, currentFileItem);
                }
                else if (selectionMode == 1)
                {
                    if (checkBoxView != null)
                    {
                        checkBoxView.setVisibility(View.VISIBLE);
                    }
                    if (this.selectedItems.get((this.items.get(position).getId2())) == null)
                    {
                        bindRowContent(true, convertView, false, currentFileItem);
                        if (checkBoxView != null)
                        {
                            checkBoxView.setChecked(false, false);
                        }
                    }
                    else
                    {
                        if (checkBoxView != null)
                        {
                            checkBoxView.setChecked(true, false);
                        }
                        bindRowContent(true, viewHolder.view, true, currentFileItem);
                    }

                }
                else
                {
                    if (checkBoxView != null)
                    {
                        checkBoxView.setVisibility(View.GONE);
                    }
                    bindRowContent(true, convertView, false, currentFileItem);
                }

            }

        }

    }

    /**
     * Sets the row panel to the theme's alternate background when selected and the main background
     * otherwise, then binds the card. Selected rows pass whether viewMode is "DETAILS" as the
     * first argument, unselected rows pass true. One TypedValue is reused, so each colour is read
     * right after its own resolve.
     */
    public final void bindRowContent(boolean isList, View container, boolean isSelected, FileItem item)
    {
        Resources.Theme theme = this.activity.getTheme();
        TypedValue sre = new TypedValue();
        theme.resolveAttribute(R.attr.colorBackGroundMainScreen, sre, true);
        int mainBkColor = sre.data;

        theme.resolveAttribute(R.attr.colorBackGroundOther, sre, true);
        int otherBkColor = sre.data;

        LinearLayout rowPanel = (LinearLayout) container.findViewById(R.id.rlRecentListRowLL);
        if (isSelected)
        {
            if (rowPanel != null)
            {
                rowPanel.setBackgroundColor(otherBkColor);
            }
            ImageCardBinder.bindListCard(this.viewMode.equals("DETAILS"), this.activity, container, item);
        }
        else
        {
            if (rowPanel != null)
            {
                rowPanel.setBackgroundColor(mainBkColor);
            }
            ImageCardBinder.bindListCard(true, this.activity, container, item);
        }

    }

    /**
     * Toggles the item stored in the checkbox tag. If nothing remains selected, selection mode
     * ends and the whole list is redrawn; otherwise the loop stops at the first type 4 or 5 row
     * with the same id, and only that row is redrawn after reporting the new counts.
     */
    @Override
    public final void onChange(SolveVel checkBox, boolean checked)
    {
        FileItem item = (FileItem) checkBox.getTag();
        boolean isSelected = this.toggleItemSelected(item);

        if (this.selectedItems.size() == 0)
        {
            selectionMode = 0;
            listener.onRefresh();
            notifyDataSetChanged();
        }
        else
        {
            int pos = 0;
            for (pos = 0; pos < this.items.size(); pos++)
            {
                if ((getItemViewType(pos) == 5) || (getItemViewType(pos) == 4))
                {
                    if (item.getId2().equals(this.items.get(pos).getId2()))
                    {
                        break;
                    }
                }
            }
            listener.onRangeChanged(this.selectedCount, this.selectedItems.size());
            notifyItemChanged(pos);
        }
    }

    public final void clearSelection()
    {
        // Does nothing outside selection mode, so the listener is not refreshed needlessly.
        if (selectionMode == 0)
        {
            return;
        }
        selectionMode = 0;
        this.selectedItems.clear();
        this.selectedCount = 0;
        notifyDataSetChanged();
        listener.onRefresh();
    }

    /**
     * Clears the selection and returns false on every path. Finds the lowest and highest positions
     * of the items to delete, removes them from a copy, then rebuilds the list, dropping any
     * header that is followed by another header or is last, and counting it into iTarget. If any
     * item is not found it returns before the list is replaced.
     */
    public final boolean removeItems(ArrayList<FileItem> toBeDeleted)
    {
        this.selectedItems.clear();
        this.selectedCount = 0;
        if (toBeDeleted.size() == 0)
        {
            return false;
        }
        int iTarget = toBeDeleted.size();
        int fromIndex = -1;
        int toIndex = -1;

        //Create oldItems
        ArrayList<FileItem> oldItems = new ArrayList<FileItem>();

        for (FileItem i : this.items)
        {
            oldItems.add(i);
        }

        for (int i = 0; i < toBeDeleted.size(); i++)
        {
            int j = indexOfItem(toBeDeleted.get(i), this.items); //index in this.items
            if (j == -1)
            {
                return false;
            }
            if ((j < fromIndex) || (fromIndex == -1))
            {
                fromIndex = j;
            }
            if (j > toIndex)
            {
                toIndex = j;
            }

            // The index is looked up again in the copy because earlier removals shift its
            // positions.
            j = indexOfItem(toBeDeleted.get(i), oldItems);  //index in oldItems
            oldItems.remove(j);
        }

        //Create newItems
        ArrayList<FileItem> newItems = new ArrayList<FileItem>();
        newItems.add(this.items.get(0));
        newItems.add(this.items.get(1));
        for (int i = 2; i < oldItems.size(); i++)
        {
            if (oldItems.get(i) instanceof LocalFileItem)
            {
                if (i != (oldItems.size() - 1))
                {
                    if ((oldItems.get(i + 1) instanceof LocalFileItem) == false)
                    {
                        newItems.add(oldItems.get(i));
                    }
                    else
                    {
                        int j = indexOfItem(oldItems.get(i), this.items);
                        if (j == -1)
                        {
                            return false;
                        }
                        if (j < fromIndex)
                        {
                            fromIndex = j;
                        }
                        iTarget++;
                    }
                }
                else
                {
                    int j = indexOfItem(oldItems.get(i), this.items);
                    if (j == -1)
                    {
                        return false;
                    }
                    if (j < fromIndex)
                    {
                        fromIndex = j;
                    }
                    iTarget++;
                }
            }
            else
            {
                newItems.add(oldItems.get(i));
            }
        }

        this.items = newItems;
        // A single range notification is sent only when removed rows are contiguous. Example: [p0,
        // p1, H, a, b, H2, c], deleting c at 6 leaves H2 last, so fromIndex becomes 5 and iTarget
        // 2, and 6 - 5 == 1 gives notifyItemRangeRemoved(5, 2). Deleting a and c instead gives 6 -
        // 3 = 3 against 2, so the full list is redrawn.
        if ((toIndex - fromIndex) == (iTarget - 1))
        {
            notifyItemRangeRemoved(fromIndex, iTarget);
        }
        else
        {
            notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Linear scan with isSameItem from index 2, returning the first match or -1; the placeholders
     * are never compared.
     */
    public final int indexOfItem(FileItem item, ArrayList<FileItem> list)
    {
        int index = -1;
        for (int i = 2; i < list.size(); i++)
        {
            if (list.get(i).isSameItem(item))
            {
                return i;
            }
        }
        return index;
    }

    /**
     * Builds a new list on each call in HashMap iteration order, which need not follow display
     * order.
     */
    public final ArrayList<FileItem> getSelectedItems()
    {
        ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();
        for (Map.Entry<String, FileItem> mapEntry : this.selectedItems.entrySet())
        {
            selectedItems.add(mapEntry.getValue());
        }
        return selectedItems;
    }

    /**
     * Media is decided by FileUtil's name-based image and video checks.
     */
    public final boolean isMediaItem(final int pos)
    {
        final FileItem item = this.items.get(pos);
        final String name = item.getName2();
        return FileUtil.isFileTypeImage(name) || FileUtil.isFileTypeVideo(name);
    }

    /**
     * Toggles first. Outside selection mode the toggled item becomes the first selection, the mode
     * switches to multi-select, the listener is told to clear and given the counts, and every row
     * is redrawn to show checkboxes. Inside it, an emptied selection ends the mode; otherwise only
     * this checkbox and row background change.
     */
    public final void toggleSelection(final FileItem item, final SolveVel checkBox, final View listItemView, final boolean isGrid)
    {
        boolean isSelected = this.toggleItemSelected(item);
        if (selectionMode == 1)
        {
            if (this.selectedItems.size() == 0)
            {
                selectionMode = 0;
                listener.onRefresh();
                notifyDataSetChanged();
            }
            else
            {
                listener.onRangeChanged(this.selectedCount, this.selectedItems.size());
                checkBox.setChecked(isSelected, true);
                if (!isGrid)
                {
                    setRowBackground(listItemView, isSelected);
                }
            }
        }
        else
        {
            selectionMode = 1;
            listener.onClearSelection();
            listener.onRangeChanged(this.selectedCount, this.selectedItems.size());
            notifyDataSetChanged();
        }
    }


    /**
     * Taps are ignored in selection mode; otherwise the selection map is cleared and the item is
     * handed to the listener, whose exceptions are only logged.
     */
    public final void onItemClick(final FileItem item)
    {
        if (selectionMode == 1)
        {

        }
        else
        {
            this.selectedItems.clear();
            try
            {
                listener.onItemSelected(item);
            }
            catch (Exception ex)
            {
                Log.i(tag, "itemOnClick=" + ex.getLocalizedMessage());
            }
        }
    }


    /**
     * Like toggleSelection but never enters selection mode: outside it the item is opened. It
     * allows a null checkbox for row layouts without one.
     */
    public final void onItemSelect(final FileItem item, final SolveVel checkBox, final View listItemView, final boolean isGrid)
    {
        if (selectionMode == 1)
        {
            boolean isSelected = this.toggleItemSelected(item);
            if (this.selectedItems.size() == 0)
            {
                selectionMode = 0;
                listener.onRefresh();
                notifyDataSetChanged();
            }
            else
            {
                listener.onRangeChanged(this.selectedCount, this.selectedItems.size());
                if (checkBox != null)
                {
                    checkBox.setChecked(isSelected, true);
                }
                if (!isGrid)
                {
                    setRowBackground(listItemView, isSelected);
                }
            }
        }
        else
        {
            this.selectedItems.clear();
            listener.onItemSelected(item);
        }
    }


    /**
     * Finds the item from index 2 and returns silently when it is absent. The removal is written
     * to fav.json under the data folder's fav directory before the list changes, so a store
     * failure is logged and leaves the rows untouched.
     */
    public final void removeFavourite(final FileItem item)
    {
        int position = -1;
        for (int i = 2; i < items.size(); i++)
        {
            FileItem favItem = items.get(i);

            if (item.isSameItem(favItem))
            {
                position = i;
                break;
            }
        }
        if (position == -1)
        {
            return;
        }
        try
        {
            int favMax = 100;
            FavoritesStore fStore = new FavoritesStore();

            Context context = activity.getApplicationContext();
            String baseFolder = context.getApplicationInfo().dataDir;
            String dataFolder = baseFolder + "/fav";
            AppUtils2.createDirectory(dataFolder);
            fStore.maxItems = favMax;
            fStore.filePath = dataFolder + java.io.File.separator + "fav.json";
            AppUtils2.createDirectory(dataFolder);
            Context ctx = activity.getApplicationContext();
            fStore.removeFavorite(item.json);

            // a date header left without items is removed as well
            FileItem dicItem = items.get(position - 1);
            // When the preceding DATE header would be left empty, because the item is last or
            // followed by another DATE, both are removed. Removing index position - 1 twice works
            // because the first removal shifts the item into that slot, e.g. header 5 and item 6
            // give notifyItemRangeRemoved(5, 2).
            if (dicItem.getType().equals("DATE"))
            {
                if ((position == items.size() - 1) ||
                        items.get(position + 1).getType().equals("DATE"))
                {
                    items.remove(position - 1);
                    items.remove(position - 1);
                    notifyItemRangeRemoved((position - 1), 2);
                    return;
                }
            }
            items.remove(position);
            notifyItemRemoved(position);
        }
        catch (Exception exc)
        {
            Log.i(tag, "loadRowViewList=" + exc.getLocalizedMessage());
        }
    }

    /**
     * Applies only the selection background used by bindRowContent without rebinding the card; a
     * row without the panel is left unchanged.
     */
    public final void setRowBackground(final View listItemView, final boolean isSelected)
    {
        Resources.Theme theme = this.activity.getTheme();
        TypedValue sre = new TypedValue();
        theme.resolveAttribute(R.attr.colorBackGroundMainScreen, sre, true);
        int mainBkColor = sre.data;

        theme.resolveAttribute(R.attr.colorBackGroundOther, sre, true);
        int otherBkColor = sre.data;

        LinearLayout rowPanel = (LinearLayout) listItemView.findViewById(R.id.rlRecentListRowLL);
        if (isSelected)
        {
            if (rowPanel != null)
            {
                rowPanel.setBackgroundColor(otherBkColor);
            }
        }
        else
        {
            if (rowPanel != null)
            {
                rowPanel.setBackgroundColor(mainBkColor);
            }
        }
    }

    /**
     * Returns the item's new state: true when added, false when removed. Only directories move
     * selectedCount, so selecting one folder and two files gives size 3 and selectedCount 1.
     */
    public final boolean toggleItemSelected(final FileItem item)
    {
        if (this.selectedItems.get(item.getId2()) == null)
        {
            this.selectedItems.put(item.getId2(), item);
            if (item.isFile() == false)
            {
                this.selectedCount++;
            }
            return true;
        }
        else
        {
            this.selectedItems.remove(item.getId2());
            if (item.isFile() == false)
            {
                this.selectedCount--;
            }
            return false;
        }
    }

    @Override
    public final long getItemId(final int pos)
    {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return pos;
    }

}
