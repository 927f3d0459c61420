package app.localstore;

import org.json.JSONObject;

public final class FolderItem extends ItemSource {
    @Override
    public final int getIconResId() {
        return R.drawable.folder_20px;
    }

    public FolderItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
