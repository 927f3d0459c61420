package app.filebrowser;

import android.view.View;

/**
 * Hands the position stored in the clicked row's tag to owner.listener as an item click.
 */
public final class JobRemoveClickListener implements View.OnClickListener {

	public final ExplorerAdapter owner;
    public JobRemoveClickListener(ExplorerAdapter owner) {
        this.owner = owner;
    }

  @Override
  public final void onClick(View view) {

      // The tag must be an Integer index that is still valid for the adapter's items.
      int tag = (Integer) view.getTag();
      this.owner.listener.onItemClick(tag);
  }

}
