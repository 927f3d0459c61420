/*
 * Lists local files from Android's MediaStore as FileItem objects and adds up storage use per
 * media type. A caller first calls setParams, and may also set volumes, the primary-volume flag, a
 * bucket or MIME filtering. listChildren then picks a column projection, content URI and SQL
 * selection and hands them to queryItems. queryItems sorts through ContentResolver query arguments
 * and drops unwanted rows. It maps each kept row's volume to a root label, type and path, and
 * builds the item from JSON. getStorageStats sums sizes per type through getVolumeUsage, using a
 * static application context that every loader shares.
 */
package app.localstore;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import app.factory.FileItemFactory;
import app.ads.DocumentsFilter;
import app.model.FileItem;
import app.model.SearchFilter;
import app.util.AppUtils;
import app.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class MediaStoreLoader extends ItemSource {
    /**
     * Context used for content queries; setting it through setContext also refreshes the shared
     * static appContext.
     */
    public Context context = null;
    public boolean primaryVolume = false;
    /**
     * Chooses both the content collection and the listing branch; values other than 1 to 3 query
     * the generic files collection.
     */
    public int mediaType;

    /**
     * One of the SORT_BY_NAME, SORT_BY_SIZE or SORT_BY_DATE keys ending in _ASC or _DSC; null
     * leaves row order to the provider.
     */
    public String sortOrder = null;
    /**
     * Column list whose positions must match the VIEW_IDX constants; listChildren rebuilds it
     * before every query.
     */
    public String[] projection;

    /**
     * Maximum number of items queryItems returns; -1 means no cap.
     */
    public int limit = -1;
    /**
     * When true, listChildren builds a MIME and media-type selection, and queryItems no longer
     * applies the SearchFilter name and size check.
     */
    public boolean filterByMime = false;
    /**
     * Volumes used to turn a row's volume name into root label, root type and root path.
     */
    public ArrayList<StorageHelper.VolumeInfo> volumes = null;
    public SearchFilter listParams;
    /**
     * When set, and neither MIME filtering nor type 4 applies, only rows whose bucket_id equals
     * this value are listed.
     */
    public String bucketId = null;

    public MediaStoreLoader() {
        super(null);
        new ArrayList<>();
    }

    /** Application context of the last loader given one; used when a loader has none of its own. */
    public static Context appContext = null;

    /** What to list: media type (1 images, 2 videos, 3 audio, 4 documents), filter, sort order, cap. */
    public final void setParams(int mediaType, SearchFilter listParams, Context context, String sortOrder, int limit) {
        this.mediaType = mediaType;
        this.listParams = listParams;
        this.sortOrder = sortOrder;
        this.limit = limit;
        // Going through setContext keeps the static appContext in step with the new context.
        setContext(context);
    }

    public final void setContext(Context context) {
        this.context = context;
        // A null context leaves the previously stored appContext in place.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public final void setPrimaryVolume(boolean primaryVolume) {
        this.primaryVolume = primaryVolume;
    }

    public final void setVolumes(ArrayList<StorageHelper.VolumeInfo> volumes) {
        this.volumes = volumes;
    }

    /**
     * isPrimary limits the collection to the primary external volume; otherwise it spans all
     * external volumes.
     */
    public final Uri contentUriFor(int type, boolean isPrimary) {
        Uri contentUri;
        if (type == 1) {
            contentUri = MediaStore.Images.Media.getContentUri(isPrimary ? MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_EXTERNAL);
        } else if (type == 2) {
            contentUri = MediaStore.Video.Media.getContentUri(isPrimary ? MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_EXTERNAL);
        } else if (type == 3) {
            contentUri = MediaStore.Audio.Media.getContentUri(isPrimary ? MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_EXTERNAL);
        } else {
            contentUri = MediaStore.Files.getContentUri(isPrimary ? MediaStore.VOLUME_EXTERNAL_PRIMARY : MediaStore.VOLUME_EXTERNAL);
        }
        Log.i("s", "contentURI=" + contentUri.toString());
        return contentUri;
    }

    /**
     * Finds the volume with a matching volumeName and turns its type into a display label. No
     * volumes, no match or an unrecognised type all yield "Storage"; for example, a volume of type
     * External gives "CD".
     */
    public final String rootLabel(String volumeName) {
        String rootLabel = "Storage";
        if (volumes == null)
            return rootLabel;
        for (StorageHelper.VolumeInfo volume : volumes) {
            if (volume.volumeName.equals(volumeName)) {
                if (volume.type.equals("STORAGE_MAIN")) {
                    rootLabel = "Storage";
                } else if (volume.type.equals("SDCARD")) {
                    rootLabel = "SDCARD";
                } else if (volume.type.equals("USB")) {
                    rootLabel = "USB";
                } else if (volume.type.equals("External")) {
                    rootLabel = "CD";
                }
                break;
            }
        }
        return rootLabel;
    }

    /**
     * Same lookup as rootLabel, but returns the code written into each item's root_type, such as
     * "USBO" for a USB volume, with "Storage" as the fallback.
     */
    public final String rootType(String volumeName) {
        String rootType = "Storage";
        if (volumes == null)
            return rootType;
        for (StorageHelper.VolumeInfo volume : volumes) {
            if (volume.volumeName.equals(volumeName)) {
                if (volume.type.equals("STORAGE_MAIN")) {
                    rootType = "Storage";
                } else if (volume.type.equals("SDCARD")) {
                    rootType = "SDCardO"; // SDCard
                } else if (volume.type.equals("USB")) {
                    rootType = "USBO"; //USB
                } else if (volume.type.equals("External")) {
                    rootType = "ODDO"; // ODD
                }
                break;
            }
        }
        return rootType;
    }

    /**
     * Turns file extensions into a MIME-type selection joined with or, adding one placeholder and
     * one argument per extension that MimeTypeMap recognises. Example: for {"pdf", "zzz"} where
     * only pdf is known, the result is "mime_type=? " with args {"application/pdf"}. When no
     * extension is known, both the selection and the args are empty.
     */
    public final Pair<String, String[]> buildMimeSelection(String[] selection) {

        // only extensions with a known MIME type become selection arguments
        ArrayList<String> extensions = new ArrayList<>();
        ArrayList<String> mimeTypes = new ArrayList<>();
        for (int i = 0; i < selection.length; i++) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String ext = myMime.getMimeTypeFromExtension(selection[i]);
            if (ext != null) {
                extensions.add(selection[i]);
                mimeTypes.add(ext);
            }
        }

        String selectionBuilder = "";
        for (int i = 0; i < extensions.size(); i++) {
            // The last term gets no trailing or, so the clause stays valid SQL.
            if (i == (extensions.size() - 1))
                selectionBuilder = selectionBuilder + MediaStore.Files.FileColumns.MIME_TYPE + "=? ";
            else
                selectionBuilder = selectionBuilder + MediaStore.Files.FileColumns.MIME_TYPE + "=? or ";
        }
        // Arguments keep the order of the placeholders, since the provider binds them by position.
        String[] selectionMimeTypes = mimeTypes.toArray(new String[mimeTypes.size()]);
        return new Pair<String, String[]>(selectionBuilder,selectionMimeTypes);
    }

    /**
     * Runs one ContentResolver query and turns the qualifying rows into FileItems. maxSize, in
     * bytes, turns on the small-file quota; -1 turns it off. projection must be set first, and
     * listParams too unless filterByMime is on. An exception during the query or the scan ends it,
     * and the items gathered so far are returned.
     */
    public final ArrayList<FileItem> queryItems(Uri uri, Context context, Pair<String, String[]> querybuilder, int maxSize) {
        ArrayList<FileItem> mediaItems = new ArrayList<>();
        Bundle queryArgs = new Bundle();
        // Starts with no selection arguments; they are replaced below when a selection is given.
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, null);
        int smallFileCount = 0;

        // Name keys sort on DISPLAY_NAME, size keys on SIZE and date keys on DATE_MODIFIED. Keys
        // ending in _ASC sort ascending; any other non-null value, even one that chose no column,
        // sets descending.
        if (sortOrder != null) {
            if (sortOrder.equals("SORT_BY_NAME_ASC") || sortOrder.equals("SORT_BY_NAME_DSC")) {
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{projection[VIEW_IDX_NAME]});
            } else if (sortOrder.equals("SORT_BY_SIZE_ASC") || sortOrder.equals("SORT_BY_SIZE_DSC")) {
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{projection[VIEW_IDX_SIZE]});
            } else if (sortOrder.equals("SORT_BY_DATE_ASC") || sortOrder.equals("SORT_BY_DATE_DSC")) {
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{projection[VIEW_IDX_UPDATE_TIME]});
            }
            if (sortOrder.equals("SORT_BY_DATE_ASC") || sortOrder.equals("SORT_BY_NAME_ASC") ||
                    sortOrder.equals("SORT_BY_SIZE_ASC") || sortOrder.equals("SORT_BY_DATE_ASC")) {
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
            } else
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        }

        // A null querybuilder queries the whole collection without a selection.
        if (querybuilder != null) {
            String selection = querybuilder.first;
            String[] selectionArgs = querybuilder.second;
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            Log.v("s", "recent QUERY_ARG_SQL_SELECTION=" + selection);
            Log.v("s", "recent QUERY_ARG_SQL_SELECTION_ARGS=" + String.join(" ", selectionArgs));
        }

        try {
            Cursor cursor = context.getContentResolver().query(uri, projection, queryArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Size is read first because the quota depends on it. The counter grows only
                    // for files under maxSize, and before any other filter, so a small file
                    // rejected later still takes one of the ten slots. Example: with maxSize
                    // 10240, only the first ten files under 10 KiB in cursor order can be kept.
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[VIEW_IDX_SIZE]));
                    // after the first ten files smaller than maxSize, further small files are skipped
                    if (maxSize != -1 && size < maxSize && ++smallFileCount > 10)
                        continue;

                    String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[VIEW_IDX_NAME]));
                    // The lower-cased name feeds both the SearchFilter match and the suffix checks
                    // below.
                    String localizedName = name.toLowerCase();
                    // With filterByMime the selection has already chosen the rows, so the
                    // SearchFilter is bypassed.
                    if (filterByMime || listParams.matches(localizedName,true,size))
                        if (!localizedName.endsWith(".flock")) {
                                String path = cursor.getString(cursor.getColumnIndexOrThrow(projection[VIEW_IDX_PATH]));
                                // Drops entries whose path lies under a .Trash or .$recyle_bin$
                                // folder.
                                if (!path.contains(".Trash") && !path.contains(".$recyle_bin$") && !localizedName.contains(".FILEXTrash")) {
                                    // Drops SQLite side files: rollback journals and WAL-mode -shm
                                    // and -wal files.
                                    if (!localizedName.endsWith("-journal") && !localizedName.endsWith("-shm") && !localizedName.endsWith("-wal")) {

                                        File localFile = new File(path);
                                        // Only rows still backed by a regular file on disk become
                                        // items.
                                        if (localFile.isFile()) {

                                            int mediaID = cursor.getInt(cursor.getColumnIndexOrThrow(projection[VIEW_IDX_MEDIA_ID]));
                                            // DATE_MODIFIED holds seconds, so it is scaled to
                                            // milliseconds; for example, 1500 becomes 1500000.
                                            long timeMilli = cursor.getLong(cursor.getColumnIndexOrThrow(projection[VIEW_IDX_UPDATE_TIME])) * 1000L;
                                            String volumeName = cursor.getString(cursor.getColumnIndexOrThrow(projection[VIEW_IDX_VOLUME_NAME]));

                                            Date d = new Date();
                                            d.setTime(timeMilli);
                                            String rootname = rootLabel(volumeName);
                                            String roottype = rootType(volumeName);
                                            String rootpath = "";
                                            // The root path comes from the volume with the same
                                            // name and stays empty when none matches.
                                            for (StorageHelper.VolumeInfo volume : volumes) {
                                                if (volume.volumeName.equals(volumeName)) {
                                                    rootpath = volume.path;
                                                    break;
                                                }
                                            }

                                            try {
                                                // Fields reach FileItemFactory as JSON; the file
                                                // path serves as the id, and its parent path as
                                                // parent_id.
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("type", "LOCAL_FILE");
                                                jsonObject.put("root_name", rootname);
                                                jsonObject.put("name", name);
                                                jsonObject.put("id", path);
                                                jsonObject.put("parent_id", AppUtils.getParentPath(path));
                                                jsonObject.put("root_type", roottype);
                                                jsonObject.put("size", size);
                                                jsonObject.put("updated_time", timeMilli);
                                                jsonObject.put("media_id", mediaID);

                                                FileItem item = FileItemFactory.fromJson(jsonObject);

                                                // Each item gets the query context, an empty auth id
                                                // and the root path of its volume.
                                                item.context = context;
                                                item.setAuthId("");
                                                item.setRootPath(rootpath);

                                                // With a limit set, the first qualifying row past it
                                                // ends the scan; for example, limit 5 stops at the
                                                // sixth row and returns five items.
                                                if (limit == -1) {
                                                    mediaItems.add(item);
                                                } else
                                                if (mediaItems.size() < limit) {
                                                    mediaItems.add(item);
                                                } else {
                                                    break;
                                                }
                                            }
                                            catch (Exception err) {
                                                // A row whose item cannot be built is skipped, and
                                                // the scan moves on.
                                                ;
                                            }
                                        }
                                    }
                                }
                            }
                } while (cursor.moveToNext());
            }
            // Reached both after the last row and after a limit break, so the cursor is closed in
            // both cases.
            cursor.close();
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        Log.v("s","recent mediaItems="+mediaItems.size());
        return mediaItems;
    }

    /**
     * Positions in the projection that listChildren builds: 0 _ID, 1 DISPLAY_NAME, 2 DATA, 3
     * DATE_MODIFIED, 4 SIZE, 8 VOLUME_NAME.
     */
    static final int VIEW_IDX_NAME = 1;
    static final int VIEW_IDX_PATH = 2;
    static final int VIEW_IDX_UPDATE_TIME = 3;
    static final int VIEW_IDX_SIZE = 4;
    static final int VIEW_IDX_VOLUME_NAME = 8;

    static final int VIEW_IDX_MEDIA_ID = 0;
    /**
     * Plain holder describing a storage root or bucket; its root name, label and type default to
     * "Storage".
     */
    public static final class StorageRoot {
        public String bucketId;
        public String name;
        public int count = 0;
        public String rootType = "Storage";
        public int type = 0;
        public String label;
        public String rootName = "Storage";
        public String uuid;
        public String path;
        public String rootLabel = "Storage";
    }

    /**
     * Returns (count, bytes) pairs under key 1 for images, 2 for video and 3 for audio. Key 0
     * holds count -1 and a free-space estimate. Example: a main volume total of 64000 with images
     * 10000 and video 4000 gives 50000, since only image and video bytes are subtracted.
     */
    public final HashMap<Integer,Pair<Integer,Long>> getStorageStats() {

        Pair<Integer,Long> stats_image = getVolumeUsage(1);
        Pair<Integer,Long> stats_video = getVolumeUsage(2);
        Pair<Integer,Long> stats_audio = getVolumeUsage(3);

        StorageHelper helper = new StorageHelper();
        // Volumes are fetched through the shared appContext, so an earlier setContext with a
        // non-null context must have stored it.
        ArrayList<StorageHelper.VolumeInfo> volumeInfos = helper.getVolumes(appContext, false);
        StorageHelper.VolumeInfo vol = StorageHelper.findVolume(volumeInfos,"STORAGE_MAIN");

        long available = 0;
        // Without a STORAGE_MAIN volume, the estimate stays 0.
        if (vol != null) {
            available = vol.total -
                    (stats_image.second) -
                    (stats_video.second) ;
        }

        Pair<Integer,Long> stats_free = new Pair(-1,available);

        HashMap<Integer,Pair<Integer,Long>> stats = new HashMap<>();
        stats.put(1,stats_image);
        stats.put(2,stats_video);
        stats.put(3,stats_audio);
        stats.put(0,stats_free);
        return stats;
    }

    @Override
    public final ArrayList<FileItem> listChildren(boolean root) {

        // All four branches build the same nine-column projection, laid out to match the VIEW_IDX
        // constants.
        if (mediaType == 1) {
            projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Files.FileColumns.VOLUME_NAME};
        }
        else  if (mediaType == 2) {
            projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Files.FileColumns.VOLUME_NAME};
        }
        else  if (mediaType == 3) {
            projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Files.FileColumns.VOLUME_NAME};
        }
        else {
            projection = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Files.FileColumns.VOLUME_NAME};
        }

        // Branch order decides the query: MIME filtering wins over type 4, type 4 wins over a
        // bucket, and otherwise the whole collection is listed.
        Uri uri = contentUriFor(mediaType, this.primaryVolume);
        ArrayList<FileItem> mediaItems;

        if (filterByMime) {
            // extensions whose MIME types make up the selection
            String[] extensions = DocumentsFilter.FILTER_EXTENSIONS;
            ArrayList<String> mimeReceipe = new ArrayList<>();
            ArrayList<String> mimeTypes = new ArrayList<>();
            for (int i = 0; i < extensions.length; i++) {
                MimeTypeMap myMime = MimeTypeMap.getSingleton();
                String ext = myMime.getMimeTypeFromExtension(extensions[i]);
                if (ext != null) {
                    mimeReceipe.add(extensions[i]);
                    mimeTypes.add(ext);
                }
            }

            // Each recognised extension adds "mime_type=? or ". Two media_type terms with values 1
            // and 3 (MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO) follow, so n known extensions give n+2
            // placeholders and n+2 arguments.
            String selection = "";
            for (int i = 0; i < mimeReceipe.size(); i++) {
                selection = selection + MediaStore.Files.FileColumns.MIME_TYPE + "=? or ";
            }

            selection = selection + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? or ";
            mimeTypes.add("1");
            selection = selection + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
            mimeTypes.add("3");

            String[] selectionValues = mimeTypes.toArray(new String[mimeTypes.size()]);
            Pair<String, String[]> querybuilder = new Pair<String, String[]>(selection, selectionValues);
            // 10 KiB, so at most ten files smaller than this are kept.
            int maxFileSize = 10*1024;
            mediaItems = queryItems(uri, context, querybuilder,maxFileSize);
        }
        else if (mediaType == 4) {
            String[] extensions = DocumentsFilter.DOCUMENT_EXTENSIONS;
            Pair<String, String[]> querybuilder = buildMimeSelection(extensions);
            // With allowSize off the quota is disabled (-1); otherwise only ten documents under 10
            // KiB can be kept.
            int maxPdfSize = !this.listParams.allowSize ? -1 : 10*1024;
            mediaItems = queryItems(uri, context, querybuilder,maxPdfSize);
        }
        else if (bucketId != null) {
            ArrayList<String> mimeTypes = new ArrayList<>();
            mimeTypes.add(""+bucketId);
            String[] selectionValues = mimeTypes.toArray(new String[mimeTypes.size()]);
            // Selects rows by bucket, with the bucket id as the single argument.
            String selection = "bucket_id=?";
            Pair<String,String[]> querybuilder = new Pair<String,String[]>(selection,selectionValues);
            int maxFileSize = !this.listParams.allowSize ? -1 : 10*1024;
            mediaItems = queryItems(uri, context, querybuilder,maxFileSize);
        }
        else {
            // No selection and no small-file quota: every row that passes the row filters is
            // listed.
            int maxImageSize = -1;
            mediaItems = queryItems(uri, context, null,maxImageSize);
        }
        Log.i("s","abc3="+(System.currentTimeMillis()/1000));
        return mediaItems;
    }

    /**
     * Counts rows and sums SIZE for images (1), video (2) or audio (3), keeping only the MIME
     * types of that type's extension list. Any other type returns null. An exception stops the
     * scan, and the partial totals are returned.
     */
    public final Pair<Integer,Long> getVolumeUsage(int type) {
        Uri uri = contentUriFor(type, this.primaryVolume);
        String[] projection;
        String[] extensions;
        if (type == 1) { //IMAGE
            projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.SIZE
            };
            extensions = DocumentsFilter.IMAGE_EXTENSIONS;
        }
        else if (type == 2) { //VIDEO
            projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.SIZE
            };
            extensions = DocumentsFilter.VIDEO_EXTENSIONS;
        }
        else if (type == 3) { //AUDIO
            projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.SIZE
            };
            extensions = DocumentsFilter.AUDIO_EXTENSIONS;
        }
        else {
            return null;
        }

        // Filter by mime
        Bundle queryArgs = new Bundle();
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, null);

        Pair<String,String[]> pair = buildMimeSelection(extensions);
        String selection = pair.first;
        String[] args = pair.second;
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
        Log.v("s","recent QUERY_ARG_SQL_SELECTION="+selection);
        Log.v("s","recent QUERY_ARG_SQL_SELECTION_ARGS="+String.join(" ",args));

        int count = 0;
        long rawSize = 0;
        // Without its own context, the loader adopts the shared appContext and keeps it in the
        // field for later calls.
        if (context==null) {
            context = appContext;
        }
        try {
            Cursor cursor = context.getContentResolver().query(
                uri,
                projection,
                queryArgs,
                null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // SIZE sits at position 1 in each of the three projections built above.
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(projection[1]));
                    count++;
                    rawSize = rawSize+size;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }

        Pair<Integer,Long> ret = new Pair<>(count, rawSize);
        return ret;
    }

    @Override
    public final String getType() {
        // Fixed identifier that marks items from this source.
        return "SKY_MEDIASTORE_MEDIAS";
    }

    @Override
    public final ArrayList filterChildren(SearchFilter listParams, boolean fetchAll, String parentKey) {
        // The filter and parent key are not used here; the call simply relists through
        // listChildren, with fetchAll passed as the root flag.
        return listChildren(fetchAll);
    }

}
