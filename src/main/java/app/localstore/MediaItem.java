package app.localstore;

import com.quarelia.filex.R;

import org.json.JSONObject;

public final class MediaItem extends ItemSource {
    @Override
    public final int getPriority() {
        return R.drawable.perm_media_20px;
    }

    public MediaItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
