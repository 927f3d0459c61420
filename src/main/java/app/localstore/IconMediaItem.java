package app.localstore;

import org.json.JSONObject;

public final class IconMediaItem extends DownloadException {
    @Override
    public final int getIconResId() {
        return R.drawable.perm_media_20px;
    }

    public IconMediaItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
