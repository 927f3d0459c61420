/*
 * Swaps a column with the one above it when its up arrow is tapped, finding the row by its COL_ID
 * tag. The first row, or a single row, stays put; otherwise the two swapped rows are refreshed
 * through the TableCreate host's adapter, starting at the upper one.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class MoveUpListener implements View.OnClickListener {
   public final ColumnAdapter adapter;

   public MoveUpListener(ColumnAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onClick(View view) {
      int position = this.adapter.findPosition((String)view.getTag());
      if(this.adapter.columns.size() != 1 && position != 0) {
         ArrayList<HashMap<String, String>> columns = this.adapter.columns;
         // Example: position 3 swaps with 2, and the refresh of two rows starts at 2.
         int previous = position - 1;
         Collections.swap(columns, previous, position);
         ((TableCreate)this.adapter.host).columnAdapter.notifyItemRangeChanged(previous, 2);
      }
   }
}
