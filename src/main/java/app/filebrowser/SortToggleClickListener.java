/*
 * Click handler for the ImageView rows of one TableDisplay, where each view's id also serves as
 * the row key stored in selectedRow.
 */
package app.filebrowser;

import android.view.View;
import android.widget.ImageView;

import com.quarelia.sqlite.sqlitemasterpro2.TableDisplay;

// Selects the tapped view's id; tapping the already selected one calls openRowEditor().
public final class SortToggleClickListener implements View.OnClickListener
{
    public final TableDisplay table;

    public SortToggleClickListener(TableDisplay table)
    {
        this.table = table;
    }

    @Override
    public final void onClick(View view)
    {
        int toggleId = ((ImageView) view).getId();

        // Example: with selectedRow 3, tapping id 5 clears the highlight on 3 and highlights 5.
        // Tapping 5 again opens the row editor without changing the selection.
        if (this.table.selectedRow != toggleId) {
            this.table.clearHighlight(this.table.selectedRow);
            this.table.highlightRow(toggleId);
            this.table.selectedRow = toggleId;
        } else {
            this.table.openRowEditor();
        }
    }
}
