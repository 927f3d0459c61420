package app.localstore;

import org.json.JSONObject;

public final class IconFolderItem extends DownloadException {
    @Override
    public final int getIconResId() {
        return R.drawable.folder_20px;
    }

    public IconFolderItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
