/*
 * Shows the menudatabasehisops popup anchored on a history row's more icon and sends the chosen
 * item to a HistoryItemMenuListener for that row.
 */
package app.filebrowser;

import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.quarelia.filex.R;

import java.util.Objects;

public final class HistoryMoreClickListener implements View.OnClickListener {
	public final HistoryAdapter adapter;

  public HistoryMoreClickListener(HistoryAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View view) {
		HistoryFragment fragment = this.adapter.fragment;

          Objects.requireNonNull(fragment);
          // HistoryAdapter.onBindViewHolder stored this row position, and it is fixed into the
          // menu listener here.
          int tag = (Integer) view.getTag();
          PopupMenu popup = new PopupMenu(fragment.getActivity(), view);
          MenuInflater inflater = popup.getMenuInflater();
          inflater.inflate(R.menu.menudatabasehisops, popup.getMenu());
          popup.setOnMenuItemClickListener(
                  new HistoryItemMenuListener(fragment, tag));
      popup.show();
    }

}
