/*
 * Click handler that shows the table screen's operations popup menu, anchored at the clicked view.
 */
package app.filebrowser;

import android.view.View;

import com.quarelia.sqlite.sqlitemasterpro2.TableDisplay;

public final class OpsMenuClickListener implements View.OnClickListener {

    public final TableDisplay table;

    public OpsMenuClickListener(TableDisplay table) {
        this.table = table;
    }

    @Override
    public void onClick(View v) {
        table.showOpsPopUpMenu(v);
    }
}
