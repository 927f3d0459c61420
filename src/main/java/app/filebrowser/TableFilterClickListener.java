/*
 * Click handler bound to one TableDisplay. It reads the filter field from the table's own views by
 * id, not from the clicked view.
 */
package app.filebrowser;

import android.view.View;
import android.widget.EditText;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.TableDisplay;

// Reads the filter text and passes it to TableDisplay.applyFilter().
public final class TableFilterClickListener implements View.OnClickListener
{
    public final TableDisplay table;

    public TableFilterClickListener(TableDisplay table)
    {
        this.table = table;
    }

    @Override
    public final void onClick(View view)
    {
        // An empty field passes an empty string unchanged to applyFilter.
        String filterText = ((EditText) this.table.findViewById(R.id.edttblfilter_val1)).getText().toString();
        this.table.applyFilter(filterText);
    }
}
