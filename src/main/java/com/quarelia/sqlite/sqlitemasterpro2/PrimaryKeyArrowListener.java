/*
 * Opens the N/Y menu from the primary-key arrow of the row whose COL_ID tags the tapped view and
 * stores the choice under COL_pk. It passes no edit field, so the row's default value is kept.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.List;

public final class PrimaryKeyArrowListener implements View.OnClickListener {
   public final ColumnAdapter adapter;

   public PrimaryKeyArrowListener(ColumnAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onClick(View view) {
      String tag = (String)view.getTag();
      int position = this.adapter.findPosition(tag);
      Context context = view.getContext();
      List<String> options = this.adapter.getNotNullOptions();
      this.adapter.showPopupMenu(context, view, "COL_pk", options, position, (EditText)null);
   }
}
