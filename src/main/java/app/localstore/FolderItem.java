/*
 * Specializes ItemSource so getPriority returns the folder_20px constant; construction simply
 * forwards the JSON.
 */
package app.localstore;

import com.quarelia.filex.R;

import org.json.JSONObject;

public final class FolderItem extends ItemSource {
    @Override
    public final int getPriority() {
        return R.drawable.folder_20px;
    }

    public FolderItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
