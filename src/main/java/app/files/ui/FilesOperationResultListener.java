/*
 * Turns a file-operation request into an activity call. It picks the listed items whose names
 * match the selected ids and serializes them. It then starts the operation with the paths, target
 * storage type and cloud id from the bundle, and clears the selection.
 */
package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.model.FileItem;
import app.util.AppUtils;

import com.quarelia.filex.FilesActivity;

import java.util.ArrayList;

public final class FilesOperationResultListener implements FragmentResultListener {

    public final FilesActivity activity;

    public FilesOperationResultListener(FilesActivity a) {
        this.activity = a;
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        String opType = bundle.getString("operationKey", "");
        String path = bundle.getString("currPathKey", "");
        String rootPath = bundle.getString("rootPathKey", "");
        String toStorageType = bundle.getString("toStorageTypeKey", "");
        String toCloudId = bundle.getString("toCloudIdKey", "");
        ArrayList<String> names = bundle.getStringArrayList("selIdsKey");
        // Nothing happens without a list adapter or a selected-id list. Other missing keys just
        // become empty strings.
        if (activity.listAdapter == null || names == null) {
            return;
        }
        ArrayList<FileItem> filteredItems = AppUtils.filterItemsByName(names, activity.listAdapter.items);
        String filteredSerialized;
        // If serializing fails, the operation is abandoned silently and the selection is kept.
        try {
            filteredSerialized = FileActionUtils.serializeObjects(filteredItems, activity.getApplicationContext());
        } catch (Exception unused) {
            return;
        }
        activity.startFileOperation(path, rootPath, filteredSerialized, opType, toStorageType, toCloudId);
        // The selection is cleared only after the operation has been started.
        activity.listAdapter.clearSelection();
    }
}
