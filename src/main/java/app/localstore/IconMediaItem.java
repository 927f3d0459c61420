/*
 * Specializes SafDocumentTree so getPriority returns the perm_media_20px constant; construction
 * simply forwards the JSON.
 */
package app.localstore;

import com.quarelia.filex.R;

import org.json.JSONObject;

public final class IconMediaItem extends SafDocumentTree {
    @Override
    public final int getPriority() {
        return R.drawable.perm_media_20px;
    }

    public IconMediaItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
