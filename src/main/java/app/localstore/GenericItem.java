package app.localstore;

import org.json.JSONObject;

public final class GenericItem extends ItemSource {
    @Override
    public final int getIconResId() {
        return R.drawable.article_20px;
    }

    public GenericItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
