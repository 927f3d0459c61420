/*
 * Opens the column-type menu from the arrow beside a row's type, finding the row through the
 * COL_ID tag on the tapped view. It passes the row's default-value field, which makes
 * showPopupMenu blank COL_dflt when the type changes.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.List;

public final class ColumnTypeArrowListener implements View.OnClickListener {
   public final ColumnAdapter adapter;
   public final EditText editText;

   public ColumnTypeArrowListener(ColumnAdapter adapter, EditText editText) {
      this.adapter = adapter;
      this.editText = editText;
   }

   @Override
   public final void onClick(View view) {
      String tag = (String)view.getTag();
      int position = this.adapter.findPosition(tag);
      Context context = view.getContext();
      List<String> options = this.adapter.getColumnTypes();
      this.adapter.showPopupMenu(context, view, "COL_TYPE", options, position, this.editText);
   }
}
