package dbtools;

import android.view.View;

import com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay;

/**
 * The SQL icon of DataBaseDisplay: opens the query maker with an empty statement.
 */
public final class SqlEditorClickListener implements View.OnClickListener {
    public final DataBaseDisplay display;

    public SqlEditorClickListener(DataBaseDisplay display) {
        this.display = display;
    }

    @Override
    public final void onClick(View view) {
        // The empty string opens the query maker with no statement filled in.
        display.openQueryMaker("");
    }
}
