/*
 * Specializes ItemSource so getPriority returns the folder_zip_20px constant; construction simply
 * forwards the JSON.
 */
package app.localstore;

import com.quarelia.filex.R;

import org.json.JSONObject;

public final class ArchiveItem extends ItemSource {
    @Override
    public final int getPriority() {
        return R.drawable.folder_zip_20px;
    }

    public ArchiveItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
