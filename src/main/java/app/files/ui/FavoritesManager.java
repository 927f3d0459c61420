/*
 * Keeps a capped, file-backed list of favourite file items as JSON objects. A caller runs
 * initStore first to point the shared FavoritesStore at fav.json under the app's data directory
 * and set its cap. addFavorite then rewrites that file and the store's cached list, while
 * isFavorite and loadFavorites read through the store. loadFavorites turns each stored object back
 * into a FileItem bound to the given context.
 */
package app.files.ui;

import android.content.Context;
import android.widget.Toast;

import com.quarelia.filex.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.FileItem;
import app.factory.FileItemFactory;
import app.util.FileUtil;
import app.util.AppUtils2;
import app.util.FavoritesStore;

public final class FavoritesManager {
    public FavoritesStore favStore = new FavoritesStore();
    public int maxFavorites = 100;

    /**
     * Builds a fresh manager on every call, so initStore has to run before the first add. Any
     * exception, including one from an item partway through, ends the loop and skips the toast
     * without any message.
     */
    public static void addAllToFavorites(Context context, ArrayList<FileItem> selectedObjs) {
        try {
            FavoritesManager favoritesManager = new FavoritesManager();
            favoritesManager.initStore(context);
            Iterator<FileItem> it = selectedObjs.iterator();
            while (it.hasNext()) {
                favoritesManager.addFavorite(it.next());
            }
            // One item is named in the toast; otherwise the count is shown, so three items give "3
            // items " followed by the FAV_ADD string.
            Toast.makeText(context, selectedObjs.size() == 1 ? selectedObjs.get(0).getName2() + " " + context.getResources().getString(R.string.FAV_ADD) : selectedObjs.size() + " items " + context.getResources().getString(R.string.FAV_ADD), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    public final void addFavorite(FileItem clickedObj) throws IOException, JSONException {
        JSONObject json = clickedObj.json;
        FavoritesStore store = this.favStore;
        // Works on the list the store hands back for this JSON, then appends the item so it ends
        // up last in that list.
        ArrayList<JSONObject> list = store.removeFavorite(json);
        // Drop the oldest entry once the store is full
        if (list.size() >= store.maxItems) {
            // With maxItems 100 and 100 entries, index 0 is dropped and the new item brings the
            // count back to 100.
            list.remove(0);
        }
        list.add(json);
        JSONArray array = new JSONArray(list);
        // The whole list is rewritten on each add. The file is written before cachedItems is
        // replaced, so if the write throws, the cached list is not swapped.
        FileUtil.writeDataToFile(store.filePath, array.toString());
        store.cachedItems = list;
    }

    public final void refreshFavorite(FileItem clickedObj) throws FileNotFoundException, JSONException {
        this.favStore.removeFavorite(clickedObj.json);
    }

    /**
     * Must run before addFavorite, since it sets the store's file path and cap. It resets the cap
     * to 100 on each call.
     */
    public final void initStore(Context context) {
        this.maxFavorites = 100;
        String favDir = context.getApplicationInfo().dataDir + "/fav";
        AppUtils2.createDirectory(favDir);
        FavoritesStore store = this.favStore;
        store.maxItems = this.maxFavorites;
        store.filePath = favDir + File.separator + "fav.json";
        AppUtils2.createDirectory(favDir);
    }

    public final boolean isFavorite(FileItem fileItem) {
        try {
            // Any failure while checking the store reads as "not a favourite", so callers never
            // see an exception here.
            return this.favStore.contains(fileItem.json);
        } catch (Exception e) {
            return false;
        }
    }

    public final ArrayList<FileItem> loadFavorites(Context context) throws FileNotFoundException, JSONException {
        ArrayList<FileItem> favList = new ArrayList<>();
        // Each stored JSON object is rebuilt by FileItemFactory, and the context is attached
        // because the rebuilt item has none.
        Iterator<JSONObject> it = this.favStore.loadAll().iterator();
        while (it.hasNext()) {
            JSONObject obj = it.next();
            FileItem item = FileItemFactory.fromJson(obj);
            item.context = context;
            favList.add(item);
        }
        return favList;
    }
}
