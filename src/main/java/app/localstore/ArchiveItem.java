package app.localstore;

import org.json.JSONObject;

public final class ArchiveItem extends ItemSource {
    @Override
    public final int getIconResId() {
        return R.drawable.folder_zip_20px;
    }

    public ArchiveItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
