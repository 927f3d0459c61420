/*
 * Builds one folder entry per MediaStore bucket for a media type, with the number of matching
 * files in each. createItems prepares a SearchFilter and a MediaStoreLoader for the type, queries
 * the matching MediaStore table and tallies rows per bucket_id into StorageRoot records. It turns
 * each record into a MediaStoreFolder through FileItemFactory.fromJson and sorts the folders by
 * file count, largest first. Any throwable, checked or not, leaves through sneakyThrow unchanged.
 */
package app.mediastore;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import app.ads.DocumentsFilter;
import app.factory.FileItemFactory;
import app.localstore.MediaStoreFolder;
import app.localstore.MediaStoreLoader;
import app.model.SearchFilter;
import app.util.AppUtils;
import app.util.StorageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MediaStoreQuery extends FileItemFactory
{
    /**
     * 1 is photos, 2 videos, 3 audio and 4 documents, as the branches below map them; other values
     * set no type flag and query the generic files table.
     */
    public int mediaType;
    public MediaStoreQuery(int mediaType)
    {
        this.mediaType = mediaType;
    }

    @Override
    public final ArrayList<MediaStoreFolder> createItems(Context context)
    {
        try {
            SearchFilter filter = new SearchFilter();
            filter.options.put("DEEP", true);
            filter.options.put("FOLDERS", false);
            filter.options.put("FILES", true);

            if (mediaType == 1) {
                filter.options.put("PHOTOS", true);

            } else if (mediaType == 2) {
                filter.options.put("VIDEOS", true);

            } else if (mediaType == 3) {
                filter.options.put("AUDIOS", true);

            } else if (mediaType == 4) {
                filter.options.put("DOCUMENTS", true);
            }

            MediaStoreLoader loader = new MediaStoreLoader();
            loader.setParams(this.mediaType, filter, context, null, -1);
            loader.setVolumes(new StorageHelper().getVolumes(context, true));

            // All branches use the same projection, and later code reads it by index: 2 is _data,
            // 4 _size, 6 bucket_display_name, 7 bucket_id, 8 volume_name. Reordering the array
            // breaks those lookups.
            Uri contentUri;
            if (mediaType == 1) {
                loader.projection = new String[]{"_id", "_display_name", "_data", "date_modified", "_size", "mime_type",
                        "bucket_display_name", "bucket_id", "volume_name"};
                contentUri = MediaStore.Images.Media.getContentUri("external");
            } else if (mediaType == 2) {
                loader.projection = new String[]{"_id", "_display_name", "_data", "date_modified", "_size", "mime_type",
                        "bucket_display_name", "bucket_id", "volume_name"};
                contentUri = MediaStore.Video.Media.getContentUri("external");
            } else if (mediaType == 3) {
                loader.projection = new String[]{"_id", "_display_name", "_data", "date_modified", "_size", "mime_type",
                        "bucket_display_name", "bucket_id", "volume_name"};
                contentUri = MediaStore.Audio.Media.getContentUri("external");
            } else {
                loader.projection = new String[]{"_id", "_display_name", "_data", "date_modified", "_size", "mime_type",
                        "bucket_display_name", "bucket_id", "volume_name"};
                contentUri = MediaStore.Files.getContentUri("external");
            }

            Log.i("s", "abc1="+(System.currentTimeMillis()/1000));

            // documents are picked from the generic files table by a selection
            String[] selectionTypes;
            if (mediaType == 4) {
                selectionTypes = DocumentsFilter.DOCUMENT_EXTENSIONS;
            } else {
                selectionTypes = null;
            }

            HashMap<String, MediaStoreLoader.StorageRoot> map = new HashMap<>();
            String selection;
            String[] selectionArgs;
            if (selectionTypes != null) {
                // buildMimeSelection returns the WHERE clause and its arguments as a raw Pair,
                // hence the casts; without a selection every row of the table is returned.
                Pair pair = loader.buildMimeSelection(selectionTypes);
                selection = (String) pair.first;
                selectionArgs = (String[]) pair.second;
                Log.v("s", "docs QUERY_ARG_SQL_SELECTION=" + selection);
                Log.v("s", "docs QUERY_ARG_SQL_SELECTION_ARGS=" + String.join(" ", selectionArgs));
            } else {
                selection = null;
                selectionArgs = null;
            }

            // one entry per bucket, counting the files it holds
            try {
                Cursor cursor = context.getContentResolver().query(contentUri, loader.projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(loader.projection[7]));
                        cursor.getLong(cursor.getColumnIndexOrThrow(loader.projection[4]));
                        // The first row of a bucket fixes its name, root label, root type and
                        // path, and later rows only increment count. Example: rows in buckets A,
                        // A, B give A with count 2 and B with count 1.
                        if (map.containsKey(bucketId)) {
                            map.get(bucketId).count++;
                        } else {
                            String volumeName = cursor.getString(cursor.getColumnIndexOrThrow(loader.projection[8]));
                            String rootName = loader.rootLabel(volumeName);
                            String rootType = loader.rootType(volumeName);
                            String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(loader.projection[6]));
                            MediaStoreLoader.StorageRoot root = new MediaStoreLoader.StorageRoot();
                            root.bucketId = bucketId;
                            root.name = bucketName;
                            root.count = 1;
                            root.rootName = rootName;
                            root.rootType = rootType;
                            // The folder path is the parent directory of the first file seen in
                            // the bucket, and it becomes both id and parent_id below.
                            root.path = AppUtils.getParentPath(cursor.getString(cursor.getColumnIndexOrThrow(loader.projection[2])));
                            map.put(bucketId, root);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                throw e;
            }

            Log.i("s", "abc2="+(System.currentTimeMillis()/1000));

            ArrayList<MediaStoreFolder> items = new ArrayList<>();

            // HashMap iteration order is unspecified, so the sort at the end is what fixes the
            // order of the result.
            for (Map.Entry<String, MediaStoreLoader.StorageRoot> entry : map.entrySet()) {
                MediaStoreLoader.StorageRoot item = entry.getValue();

                JSONObject json = new JSONObject();
                json.put("root_type", item.rootType);
                json.put("root_name", item.rootName);
                json.put("type", "SKY_MEDIASTORE_FOLDER");
                json.put("name", item.name);
                json.put("parent_id", item.path);
                json.put("id", item.path);

                // The cast relies on fromJson building a MediaStoreFolder for the
                // SKY_MEDIASTORE_FOLDER type.
                MediaStoreFolder folder = (MediaStoreFolder)FileItemFactory.fromJson(json);
                folder.context = context;
                // position carries the file count that RootItemComparator sorts on, and query
                // carries the bucket id.
                folder.position = item.count;
                folder.query = item.bucketId;

                items.add(folder);
            }

            // Collections.sort is stable, so buckets with equal counts keep their HashMap order.
            Collections.sort(items, new RootItemComparator());
            return items;

        } catch (Throwable t) {
            // json.put can throw JSONException, which this method does not declare; sneakyThrow
            // lets it and any other throwable propagate as is, so MediaListTask's catch of
            // Exception still receives it.
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original throwable is thrown with no
        // conversion; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
