/*
 * Click handler that passes the tapped view to its TableDisplay's showColsPopUpMenu, which uses it
 * as the anchor for the column menu.
 */
package app.filebrowser;

import android.view.View;

import com.quarelia.sqlite.sqlitemasterpro2.TableDisplay;

// Shows the table's column pop-up menu
public final class ShowColumnsClickListener implements View.OnClickListener {

    public final TableDisplay table;

    public ShowColumnsClickListener(TableDisplay table)
    {
        this.table = table;
    }

    @Override
    public final void onClick(View view)
    {
        this.table.showColsPopUpMenu(view);
    }
}
