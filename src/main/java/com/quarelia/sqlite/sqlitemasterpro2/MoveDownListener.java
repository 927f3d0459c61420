/*
 * Swaps a column with the one below it when its down arrow is tapped, finding the row by its
 * COL_ID tag. A single row or the last row stays where it is; otherwise the two swapped rows are
 * re-bound through the TableCreate host's adapter.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;

import java.util.Collections;

public final class MoveDownListener implements View.OnClickListener {
   public final ColumnAdapter adapter;

   public MoveDownListener(ColumnAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onClick(View view) {
      int position = this.adapter.findPosition((String)view.getTag());
      if(this.adapter.columns.size() != 1 && position != this.adapter.columns.size() - 1) {
         // Example: position 2 of 5 swaps with 3, and rows 2 and 3 are refreshed.
         Collections.swap(this.adapter.columns, position, position + 1);
         ((TableCreate)this.adapter.host).columnAdapter.notifyItemRangeChanged(position, 2);
      }
   }
}
