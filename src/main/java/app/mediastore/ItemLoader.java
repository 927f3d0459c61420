/*
 * Loads a source's children, sorts them, trims them to a count and can insert date headers.
 * loadItems reads the fields set by the constructor. It configures a media-store source, calls
 * filterChildren, sorts other sources' results with FileSortComparator by key, and keeps the first
 * count items, where -1 means all. When grouped is set, it passes the result to groupByDate with
 * perGroupLimit.
 */
package app.mediastore;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import app.factory.FileItemFactory;
import app.localstore.MediaStoreLoader;
import app.model.FileItem;
import app.model.FileSortComparator;
import app.model.SearchFilter;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemLoader
{
    public String key;
    public int count;
    public boolean grouped = false;
    public FileItem source = null;

    /**
     * Maximum items kept after each date header, where -1 keeps all; the constructor does not set
     * it.
     */
    public int perGroupLimit = -1;
    public Context context;
    public int rootType;
    public SearchFilter options;

    public ItemLoader(Context context,
                      String sortBy,
                      int take,
                      boolean groupByDate,
                      int rootType,
                      FileItem source,
                      SearchFilter options)
    {
        this.context = context;
        this.key = sortBy;
        this.count = take;
        this.grouped = groupByDate;
        this.rootType = rootType;
        this.source = source;
        this.options = options;
    }

    /**
     * Walks items in order and opens a new group whenever the formatted day or the parent id
     * differs from the previous item, emitting a DATE header FileItem first. Groups follow runs,
     * so unsorted input can repeat a header. Example with maxPerGroup 2 and three items of one day
     * and parent: header, item1, item2, with the third dropped.
     */
    public static ArrayList<FileItem> groupByDate(ArrayList<FileItem> items,
                                                  int maxPerGroup)
    {
        ArrayList<FileItem> list = new ArrayList<>();

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.get(Calendar.YEAR);

        Calendar old = Calendar.getInstance();

        String lastPathId = "";
        String lastDate = "";
        int groupLengthCount = 0;

        for (FileItem item: items) {
            String directoryName = new SimpleDateFormat("MMM d, yyyy").format(item.getUpdatedTime());
            if (!lastDate.equals(directoryName) || !lastPathId.equals(item.getParentId())) {
                lastDate = directoryName;
                groupLengthCount = 0;
                lastPathId = item.getParentId();

                old.setTime(new Date(item.getUpdatedTime()));
                old.get(Calendar.YEAR);

                long updatedTime = item.getUpdatedTime();
                String parentId = item.getParentId();

                // header item opening a new day group
                JSONObject json = new JSONObject();
                try {
                    json.put("root_name", "Storage");
                    json.put("type", "DATE");
                    json.put("name", new SimpleDateFormat("MMM d, yyyy").format(updatedTime));
                    json.put("parent_id", parentId);
                    // The header id is the first item's updatedTime in milliseconds as text, and
                    // its name uses the same day format as the grouping key.
                    json.put("id", "" + updatedTime);
                } catch (Exception e) {
                    // A header whose JSON cannot be built is skipped, but the items of its group
                    // are still added.
                    json = null;
                }

                FileItem dateItem = null;
                if (json != null) {
                    dateItem = FileItemFactory.fromJson(json);
                }

                if (dateItem != null) {
                    list.add(dateItem);
                }

            } // end check for day-bar

            // add raw list
            if (maxPerGroup == -1) {
                list.add(item);
                continue;
            }

            if (groupLengthCount < maxPerGroup) {
                list.add(item);
                groupLengthCount++;
            }
        }

        return list;
    }

    private final String TAG = ItemLoader.class.toString();

    public ArrayList<FileItem> loadItems() throws JSONException
    {

        String sortBy = key;
        int limit = count;
        boolean groupByReviewDatePlace = grouped;

        try {

            FileSortComparator comparator = new FileSortComparator();
            ArrayList<FileItem> filesList = new ArrayList<>();

            // check media-store
            if (this.source.getType().equals("SKY_MEDIASTORE_MEDIAS")) {
                ((MediaStoreLoader) this.source).setParams(this.rootType, this.options, this.context, sortBy, limit);
            }

            filesList = this.source.filterChildren(this.options, false, sortBy);
            // -1 becomes the full size so the min below keeps everything; any other limit must be
            // zero or more, since a negative end makes subList throw.
            if (limit == -1) {
                limit = filesList.size();
            }

            // Media-store sources received sortBy through setParams, so only other sources are
            // sorted here; a null key keeps filterChildren's order.
            if (sortBy != null && !this.source.getType().equals("SKY_MEDIASTORE_MEDIAS")) {
                comparator.sortMode = sortBy;
                Collections.sort(filesList, comparator);
            }

            int rc = filesList.size() <= limit ? filesList.size() : limit;
            // Copying the subList detaches the result from filesList.
            ArrayList<FileItem> rlist = new ArrayList<>(filesList.subList(0, rc));

            if (groupByReviewDatePlace) {
                rlist = groupByDate(rlist, this.perGroupLimit);
            }

            return rlist;

        } catch (Exception e) {
            // Errors are logged and rethrown unchanged, so ItemListTask stores them in its error
            // field.
            Log.e("DEBUG", "error="+e.getLocalizedMessage());
            throw e;
        }
    }
}
