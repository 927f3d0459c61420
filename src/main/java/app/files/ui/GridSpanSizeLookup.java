/*
 * Gives LocalFileItem entries the full row width of spanCount spans and every other entry one
 * cell; with spanCount 3, other items sit three per row.
 */
package app.files.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import app.model.LocalFileItem;

import com.quarelia.filex.FilesCleanupActivity;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final FilesCleanupActivity activity;

    public GridSpanSizeLookup(FilesCleanupActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getSpanSize(int position) {
        return (activity.adapter.items.get(position) instanceof LocalFileItem) ? activity.spanCount : 1;
    }


}
