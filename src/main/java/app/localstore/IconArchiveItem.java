package app.localstore;

import org.json.JSONObject;

public final class IconArchiveItem extends DownloadException {
    @Override
    public final int getIconResId() {
        return R.drawable.folder_zip_20px;
    }

    public IconArchiveItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
