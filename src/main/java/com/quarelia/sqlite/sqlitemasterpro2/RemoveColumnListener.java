/*
 * Removes the column whose COL_ID tags the tapped cancel icon from the shared list, then tells the
 * TableCreate host's adapter that position is gone so the rows below shift up.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;

public final class RemoveColumnListener implements View.OnClickListener {
   public final ColumnAdapter adapter;

   public RemoveColumnListener(ColumnAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onClick(View view) {
      String tag = (String)view.getTag();
      int position = adapter.findPosition(tag);
      // The map leaves the list before the notice, so the adapter already sees the smaller count
      // when it updates.
      adapter.columns.remove(position);
      ((TableCreate)adapter.host).columnAdapter.notifyItemRemoved(position);
   }
}
