package app.localstore;

import org.json.JSONObject;

public final class MediaItem extends ItemSource {
    @Override
    public final int getIconResId() {
        return R.drawable.perm_media_20px;
    }

    public MediaItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
