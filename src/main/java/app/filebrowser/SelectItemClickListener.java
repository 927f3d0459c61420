/*
 * Two-tap row selection for a SelectDisplay: the first tap on a row highlights it, and a second
 * tap on the same row opens its editor.
 */
package app.filebrowser;

import android.view.View;
import android.widget.ImageView;

import com.quarelia.sqlite.sqlitemasterpro2.SelectDisplay;

public final class SelectItemClickListener implements View.OnClickListener {

    public final SelectDisplay display;

    public SelectItemClickListener(SelectDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View view) {
        final ImageView imgView = (ImageView) view;
        // The image's view id doubles as the row index. selectedRow is static, so every
        // SelectDisplay shares it. With row 3 selected, tapping row 5 clears 3 and highlights 5;
        // tapping 5 again opens the editor.
        final int pos = imgView.getId();
        if (SelectDisplay.selectedRow != pos) {
            display.clearRowHighlight(SelectDisplay.selectedRow);
            display.highlightRow(pos);
            SelectDisplay.selectedRow = pos;

            return;
        }
        display.openRowEditor();

    }
}
