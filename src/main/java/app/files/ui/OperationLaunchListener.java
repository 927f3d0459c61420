/*
 * Handles a fragment result by starting FilesActivity to carry out a file operation on the items
 * selected in the activity's recent adapter. The operation, current and root paths, target storage
 * type and cloud id come from the result bundle. The selection is serialized through
 * FileActionUtils.serializeObjects, so a large selection travels as a temp-file reference. The
 * source is always "Storage" with an empty cloud id.
 */
package app.files.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.FileItem;

public final class OperationLaunchListener implements FragmentResultListener {
    public final SuperExploperActivity activity;

    @Override
    public final void onFragmentResult(String key, Bundle result) {
        // SCREEN_ORIENTATION_UNSPECIFIED releases any orientation lock set while the sheet was open.
        this.activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        String operation = result.getString("operationKey", "");
        String currentPath = result.getString("currPathKey", "");
        String rootPath = result.getString("rootPathKey", "");
        String targetType = result.getString("toStorageTypeKey", "");
        String cloudId = result.getString("toCloudIdKey", "");
        // Without an adapter or a selection, nothing is launched and the selection is left as it
        // is.
        if (this.activity.recentAdapter == null || this.activity.recentAdapter.getSelectedItems().size() == 0) {
            return;
        }
        ArrayList<FileItem> selected = this.activity.recentAdapter.getSelectedItems();
        String extras;
        try {
            extras = FileActionUtils.serializeObjects(selected, this.activity.getApplicationContext());
        } catch (Exception e) {
            // If serialization fails, the method returns before clearing the selection.
            return;
        }
        Intent intent = new Intent(this.activity.getApplicationContext(), FilesActivity.class);
        try {
            intent.putExtra("file_operation", operation);
            intent.putExtra("COPY_EXTRA_OBJS", extras);
            intent.putExtra("STORAGE_TYPE", targetType);
            intent.putExtra("SRC_STORAGE_TYPE", "Storage");
            intent.putExtra("SRC_CLOUD_ID", "");
            intent.putExtra("CLOUD_ID", cloudId);
            // The timestamp is passed as a string, not a long.
            intent.putExtra("FILE_OPS_TIMESTAMP", "" + System.currentTimeMillis());
            intent.putExtra("CURRENT_PATH", currentPath);
            intent.putExtra("ROOT_PATH", rootPath);
            // Google Drive addresses its top folder as "root", other storages as "/"
            String rootNode = targetType.equals("GDRIVE") ? "root" : "/";
            // Produces a one-element array, for example [{"node":"/"}] for a local target, or
            // [{"node":"root"}] for GDRIVE.
            JSONArray rootNodes = new JSONArray();
            try {
                JSONObject node = new JSONObject();
                node.put("node", rootNode);
                rootNodes.put(node);
                intent.putExtra("ROOT_NODES", rootNodes.toString());
            } catch (Exception e) {
            }
            this.activity.startActivity(intent, null);
            this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
            this.activity.recentAdapter.clearSelection();
        } catch (Exception e) {
            // A failed launch shows the exception's message. The selection is cleared below either
            // way.
            Toast.makeText(this.activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        this.activity.recentAdapter.clearSelection();
    }

    public OperationLaunchListener(SuperExploperActivity activity) {
        this.activity = activity;
    }
}
