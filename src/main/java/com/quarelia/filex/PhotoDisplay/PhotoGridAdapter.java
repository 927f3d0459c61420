/*
 * Shows a grid of file cells, each with a date, a size, a video mark, a favourite heart and a
 * selection checkbox, built from a list of FileItem. Items are matched by getId2 everywhere.
 * Selection is kept in a map keyed by that id, and selectionMode 1 makes the checkboxes visible. A
 * checkbox change comes back through onChange, which toggles the map and tells the owning
 * PhotoActivity (reached by casting callback) to update or hide its selection bar. removeItems and
 * updateItems trim or replace the list, and send a range-removal notification when the removed
 * indexes are contiguous or redraw everything when they are not.
 */
package com.quarelia.filex.PhotoDisplay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.files.ui.FavoritesManager;
import app.files.ui.FileActionUtils;
import app.model.FileItem;
import app.model.LocalFileItem;
import app.util.AppUtils;
import app.util.FileUtil;

import com.quarelia.filex.R;
import com.github.lguipeng.library.solvevel.SolveVel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PhotoGridAdapter extends RecyclerView.Adapter implements SolveVel.OnCheckedChangeListener {
	public String logTag = PhotoGridAdapter.class.toString();
	public Activity activity;
	public PhotoActivityCallback callback;
	public ArrayList<FileItem> items;
	public HashMap<String, Bitmap> thumbnailCache = new HashMap<>();
	/**
	 * selectionMode is 0 when checkboxes are hidden and 1 when they are shown; the other three are
	 * set in the constructor.
	 */
	public int spanCount, itemWidth, itemImageSize, selectionMode = 0;
	/**
	 * Inflater of the activity that created this adapter.
	 */
	public LayoutInflater inflater;
	/**
	 * Keyed by getId2, so two items sharing an id count as one selection, and toggling either one
	 * removes it.
	 */
	public HashMap<String, FileItem> selectedItems = new HashMap<>();
	/**
	 * Set to null in the constructor if loading fails; onBindViewHolder then skips setting the
	 * heart image.
	 */
	public FavoritesManager favoriteStore = new FavoritesManager();

	public interface PhotoActivityCallback {
	}

	public PhotoGridAdapter(ArrayList<FileItem> data, PhotoActivityCallback callbackParam, Activity activityParam, int spanCountParam) {
		activity = activityParam;
		callback = callbackParam;
		spanCount = spanCountParam;
		selectedItems.clear();
		selectionMode = 0;
		items = data;
		// Cell width is the screen width split by spanCount, less 3dp for spacing: for example
		// 1080 px over 3 columns is 360, and at density 2.75 the cut is (int) 8.25 = 8, giving 352
		// px.
		itemWidth = AppUtils.getScreenWidth(activity) / spanCount;
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int screenValueToCut = (int) ((3) * displayMetrics.density);
		itemWidth -= screenValueToCut;
		itemImageSize = itemWidth;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			favoriteStore.initStore(activity.getApplicationContext());
			favoriteStore.loadFavorites(activity.getApplicationContext());
		} catch (Exception ex) {
			favoriteStore = null;
		}
	}

	public final class PhotoGridViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout rootLayout;

		public PhotoGridViewHolder(View v) {
			super(v);
			// root layout of the grid item showing one photo
			rootLayout = (LinearLayout) v;
		}
	}

	/**
	 * Returns true when the item is now selected and false when it was selected before and has
	 * just been removed.
	 */
	public final boolean toggleSelection(FileItem item) {
		if (selectedItems.get(item.getId2()) == null) {
			selectedItems.put(item.getId2(), item);
			return true;
		} else {
			selectedItems.remove(item.getId2());
			return false;
		}
	}

	@Override
	public final void onChange(SolveVel solveVel, boolean isChecked) {
		// The tag was set to the cell's item in onBindViewHolder, so the handler knows which file
		// was toggled.
		FileItem fi = (FileItem) solveVel.getTag();
		toggleSelection(fi);
		// An emptied selection ends selection mode, and the full redraw hides every checkbox.
		if (selectedItems.size() == 0) {
			selectionMode = 0;
			((PhotoActivity) callback).hideSelectionBar();
			notifyDataSetChanged();
		} else {
			int pos = -1;
			for (int j = 0; j < items.size(); j++) {
				if (items.get(j) == null) {
					continue;
				}
				if (fi.getId2().equals(items.get(j).getId2())) {
					pos = j;
					break;
				}
			}
			((PhotoActivity) callback).updateSelectionCount(selectedItems.size());
		}
	}

	/**
	 * Looks up each child view by id on every bind and tags the views with the item, so the click,
	 * long-click and heart listeners can recover it from the view they receive.
	 */
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		PhotoGridViewHolder viewHolder = (PhotoGridViewHolder) vh;
		FileItem fi = items.get(position);
		Log.i(logTag, "loadRowViewGrid=" + position);
		LinearLayout detailLinearLayout = (LinearLayout) viewHolder.rootLayout.findViewById(R.id.llPhotoGridInfo);
		SolveVel aniCheckBox = (SolveVel) viewHolder.rootLayout.findViewById(R.id.phtotGridSelect);
		ImageView valimgPhotoLove = (ImageView) viewHolder.rootLayout.findViewById(R.id.imgPhotoLove);
		aniCheckBox.setOnCheckedChangeListener(this);

		detailLinearLayout.setTag(fi);

		aniCheckBox.setTag(fi);

		valimgPhotoLove.setTag(fi);
		Log.v("Photo Adapter", "pos=" + position + " set tag");
		ImageView img = (ImageView) viewHolder.rootLayout.findViewById(R.id.imgPhotoImg);

		// Show video mark overlay if this is a video file
		ImageView videoMark = (ImageView) viewHolder.rootLayout.findViewById(R.id.imgPhotoVideoMark);

		if (FileUtil.isFileTypeVideo(fi.getName2())) {
			videoMark.setVisibility(View.VISIBLE);
		} else {
			videoMark.setVisibility(View.GONE);
		}

		TextView valPhotoGridFileName = (TextView) viewHolder.rootLayout.findViewById(R.id.phtotGridDate);

		long inputFileDate = fi.getUpdatedTime();
		// format(Object) takes the Long as epoch milliseconds, so 0 formats as "Jan 1, 1970" in
		// the default locale and a UTC time zone.
		String valFileDateToSet = (new SimpleDateFormat("MMM d, yyyy")).format(inputFileDate);
		valPhotoGridFileName.setText(valFileDateToSet);

		TextView tvphtotGridSize = (TextView) viewHolder.rootLayout.findViewById(R.id.phtotGridSize);

		String formattedStringSizeFile = AppUtils.formatFileSize(fi.getSize());
		tvphtotGridSize.setText(formattedStringSizeFile);
		{
			// A new listener per bind holds this adapter and this cell's checkbox.
			detailLinearLayout.setOnClickListener(new PhotoItemClickListener(this, aniCheckBox));
		}
		{
			detailLinearLayout.setOnLongClickListener(new PhotoItemLongClickListener(this, aniCheckBox));
		}
		{
			// If the store failed to load, the heart keeps whatever image the layout or an earlier
			// bind of this recycled view set.
			if (favoriteStore != null) {
				if (favoriteStore.isFavorite(fi)) {
					valimgPhotoLove.setImageResource(R.drawable.ic_heart_full);
				} else {
					valimgPhotoLove.setImageResource(R.drawable.ic_heart_border);
				}
			}

		}
		{
			valimgPhotoLove.setOnClickListener(new PhotoFavoriteClickListener(this));
		}

		// Checkbox state comes from selectedItems and not from the view, because recycled cells
		// carry the previous item's state.
		if (selectionMode == 1) {
			aniCheckBox.setVisibility(View.VISIBLE);

			if (selectedItems.get(items.get(position).getId2()) == null) {
				aniCheckBox.setChecked(false, false);
			} else {
				aniCheckBox.setChecked(true, false);
			}
		} else {
			aniCheckBox.setVisibility(View.GONE);
		}

		// Use centralized icon binding helper
		FileActionUtils.bindGridIcon(activity, img, fi, itemImageSize, itemWidth);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int paramInt) {
		// Inflating with a null parent means the item root's own layout_ attributes are not
		// applied.
		View localFrameLayout = inflater.inflate(R.layout.activity_photo_grid_item, null);
		PhotoGridViewHolder viewHolder = new PhotoGridViewHolder(localFrameLayout);
		return viewHolder;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	/**
	 * Used to leave selection mode from outside the adapter; the full redraw hides all checkboxes.
	 */
	public final void clearSelection() {
		selectionMode = 0;
		selectedItems.clear();
		notifyDataSetChanged();
		((PhotoActivity) callback).hideSelectionBar();
	}

	/**
	 * Clears the selection even when there is nothing to remove. Each kept item is copied to a new
	 * list that replaces items. Matched entries are removed from input, so every input entry
	 * matches at most once, and the caller's list is left holding only ids that were not found.
	 */
	public final boolean removeItems(ArrayList<FileItem> input) {
		selectedItems.clear();
		if (input == null || input.size() == 0) {
			return false;
		}
		int sizeInput = input.size();
		boolean removed = false;
		int copyStartIndex = -1;
		int lastRemovedIndex = -1;
		ArrayList<FileItem> copyItems = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			boolean removedCopy = false;
			for (int j = 0; j < input.size(); j++) {
				if (input.get(j).getId2().equals(items.get(i).getId2())) {
					removedCopy = true;
					if (copyStartIndex == -1) {
						copyStartIndex = i;

					}
					input.remove(j);
					lastRemovedIndex = i;
					removed = true;
					break;
				}
			}
			if (!removedCopy) {
				copyItems.add(items.get(i));
			}
		}
		// For example, 10 items with 3 matched leave 7 copies, so removedCount is 3.
		int removedCount = items.size() - copyItems.size();
		items = copyItems;
		// Counts the items actually removed. For example, removing indexes 3, 4 and 5 gives
		// 5 - 3 == 2, so a range notification is sent.
		boolean contiguous = removed && (lastRemovedIndex - copyStartIndex) == (removedCount - 1);
		// For removed indexes 3, 4 and 5: 5 - 3 == 3 - 1, so indexes 3 to 5 are reported as one
		// range. For indexes 3, 5 and 7: 7 - 3 = 4 is not 2, so the whole grid is redrawn.
		if (contiguous) {
			notifyItemRangeRemoved(copyStartIndex, removedCount);
		} else {
			notifyDataSetChanged();
		}
		return removed;
	}

	/** Redraws the cell at index (its heart and selection mark). */
	public final void refreshItem(int index) {
		notifyItemChanged(index);
	}

	/** Redraws every cell. */
	public final void refreshItems() {
		notifyDataSetChanged();
	}

	/**
	 * Reads the favourites file again and redraws the grid, so changes made elsewhere (the more
	 * options sheet, the full-screen viewer) show.
	 */
	public final void reload() {
		try {
			favoriteStore.initStore(activity.getApplicationContext());
			favoriteStore.loadFavorites(activity.getApplicationContext());
		} catch (Exception e) {
			// An unreadable favourites file leaves the hearts as they were.
		}
		notifyDataSetChanged();
	}

	/**
	 * Linear scan by id that returns the first match, or -1 when the id is absent.
	 */
	public final int indexOfItem(FileItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (item.getId2().equals(items.get(i).getId2())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The list is in HashMap iteration order, not grid order.
	 */
	public final ArrayList<FileItem> getSelectedItems() {
		ArrayList<FileItem> selItems = new ArrayList<FileItem>();
		for (Map.Entry<String, FileItem> entry : selectedItems.entrySet()) {
			selItems.add(entry.getValue());
		}
		return selItems;
	}

	/**
	 * Updates the items with new items, removing deleted items in place where
	 * possible. Items are matched by their id.
	 * 
	 * @param newItems the new list of items
	 * @return true if the items changed
	 */
	public final boolean updateItems(ArrayList<FileItem> newItems) {
		boolean changed = false;
		// map of new items; items already present are removed from it so that
		// only the ones to add remain
		HashMap<String, FileItem> newItemsMap = new HashMap<>();
		// A later item with the same id overwrites an earlier one in the map.
		for (FileItem item : newItems) {
			newItemsMap.put(item.getId2(), item);
		}
		ArrayList<Integer> toDeleteList = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			// not in the new list, so mark for deletion
			if (newItemsMap.get(items.get(i).getId2()) == null) {
				toDeleteList.add(i);
			} else {
				// exists in new list so remove from newItemsMap so
				// that only new to add remain
				newItemsMap.remove(items.get(i).getId2());
			}
		}
		// Any id not already shown forces a full replace; items then refers to the caller's
		// newItems list itself.
		if (newItemsMap.size() > 0) {
			// replace all items
			items = newItems;
			notifyDataSetChanged();
			changed = true;
		} else if (toDeleteList.size() == 0) {
			return false;
		} else if (toDeleteList.size() == 1) {// only one item to delete && none
												// to insert
			changed = true;
			// The cast picks remove(int index) instead of remove(Object), which would search for
			// an Integer and remove nothing.
			items.remove((int) toDeleteList.get(0));
			notifyItemRangeRemoved(toDeleteList.get(0), 1);

		} else {
			// sort array ascending in place
			Collections.sort(toDeleteList);
			int deleteCount = toDeleteList.size();
			// For deletions at 2, 3 and 4: 4 - 2 == 3 - 1, so the sublist from 2 up to 5
			// (exclusive) is cleared. The kept entries stay the old FileItem objects rather than
			// the ones in newItems.
			if (toDeleteList.get(deleteCount - 1) - toDeleteList.get(0) == deleteCount - 1) {
				// indexes to delete are contiguous: remove the sublist
				// directly
				items.subList(toDeleteList.get(0), toDeleteList.get(deleteCount - 1) + 1).clear();
				changed = true;
				notifyItemRangeRemoved(toDeleteList.get(0), deleteCount);
			} else {
				// Scattered deletions fall back to adopting newItems and redrawing everything.
				items = newItems;
				notifyDataSetChanged();
				changed = true;
			}

		}
		return changed;
	}
}
