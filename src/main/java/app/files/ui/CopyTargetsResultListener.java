package app.files.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.model.FileItem;
import app.util.AppUtils;

import com.quarelia.filex.FilesActivitySearch;

import java.util.ArrayList;

/**
 * The copy/move target picked in CopyTargetsSheet from the search screen: the selected search
 * results are handed to a new FilesActivity that runs the operation there.
 */
public final class CopyTargetsResultListener implements FragmentResultListener {

    public final FilesActivitySearch activity;

    public CopyTargetsResultListener(FilesActivitySearch a) {
        this.activity = a;
    }

    /**
     * The request key is not checked. Each string field falls back to an empty string when the
     * bundle lacks it.
     */
    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        String opType = bundle.getString("operationKey", "");
        String path = bundle.getString("currPathKey", "");
        String rootPath = bundle.getString("rootPathKey", "");
        String toStorageType = bundle.getString("toStorageTypeKey", "");
        String toCloudId = bundle.getString("toCloudIdKey", "");
        ArrayList<String> names = bundle.getStringArrayList("selIdsKey");
        // The result is dropped with no adapter, or with no list of selected names.
        if (activity.resultsAdapter == null || names == null) {
            return;
        }
        // Matches the selected names against the search results currently shown.
        ArrayList<FileItem> filteredItems = AppUtils.filterItemsByName(names, activity.resultsAdapter.items);
        String filteredSerialized;
        // If the selection cannot be serialized, the operation is dropped silently and the
        // selection stays as it was.
        try {
            filteredSerialized = FileActionUtils.serializeObjects(filteredItems, activity.getApplicationContext());
        } catch (Exception unused) {
            return;
        }
        activity.launchFilesActivity(path, rootPath, filteredSerialized, opType, toStorageType, toCloudId);
        // The selection is cleared only after the new screen has been launched. It is never
        // cleared on the early returns.
        activity.resultsAdapter.clearSelection();
    }
}
