/*
 * Specializes ItemSource so getPriority returns the article_20px constant; construction simply
 * forwards the JSON.
 */
package app.localstore;

import com.quarelia.filex.R;

import org.json.JSONObject;

public final class GenericItem extends ItemSource {
    @Override
    public final int getPriority() {
        return R.drawable.article_20px;
    }

    public GenericItem(JSONObject jsonObject) {
        super(jsonObject);
    }
}
