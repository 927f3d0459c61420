package app.task;

import android.os.AsyncTask;

import org.json.JSONObject;

import app.factory.FileItemFactory;
import app.model.FileItem;

/**
 * Creates a new empty file or folder named newName inside parentEntry, on parentEntry's storage.
 * The new item (or the error) goes to the callback on the main thread.
 */
public class CreateFileTask extends AsyncTask<Void, Integer, FileItem> {

    public FileItem parentEntry = null;
    public String newName = null;
    public boolean isFolder = false;
    public CreateFileCallback callback = null;
    public Exception error = null;

    @Override
    protected FileItem doInBackground(Void... voids) {
        try {
            JSONObject json = new JSONObject();
            // A folder takes the parent's (folder) type; a file the file type of that storage.
            json.put("type", isFolder ? parentEntry.getType() : FileItemFactory.fileTypeFor(parentEntry));
            json.put("name", newName);
            json.put("parent_id", parentEntry.getId2());
            json.put("auth_id", parentEntry.getAuthId());
            json.put("root_name", parentEntry.getRootName());
            json.put("root_type", parentEntry.getRootType());
            json.put("root_path", parentEntry.getRootPath());
            FileItem created = FileItemFactory.fromJson(json);
            // Set before resolve() so the item is created with the parent's info and context.
            created.info = parentEntry.info;
            created.context = parentEntry.context;
            // resolve() makes the file or folder on its storage and fills in id, size and time.
            return created.resolve();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(FileItem result) {
        if (callback == null) {
            return;
        }
        // A null item without an exception still becomes an error, so the callback gets exactly
        // one of result or error.
        if (error == null && result == null) {
            error = new Exception("Could not create " + newName);
        }
        callback.onAddResult(error == null ? result : null, error);
    }

    public interface CreateFileCallback {
        void onAddResult(FileItem result, Exception e);
    }
}
