package app.filebrowser;

import android.view.View;

/**
 * Removes the element whose index is stored in the clicked view's tag from owner.callback.
 */
public final class JobRemoveClickListener implements View.OnClickListener {

	public final ExplorerAdapter owner;
    public JobRemoveClickListener(ExplorerAdapter owner) {
        this.owner = owner;
    }

  @Override
  public final void onClick(View view) {

      // The tag must be an Integer index that is still valid for callback.
      int tag = (Integer) view.getTag();
      this.owner.listener.onItemClick(tag);
  }

}
