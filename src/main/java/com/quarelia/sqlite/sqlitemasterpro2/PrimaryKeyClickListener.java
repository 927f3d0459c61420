/*
 * Opens the N/Y menu when a row's primary-key text is tapped, finding the row by the view's COL_ID
 * tag and storing the choice under COL_pk. No edit field is passed, so the default value stays.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.List;

public final class PrimaryKeyClickListener implements View.OnClickListener {
   public final ColumnAdapter adapter;

   public PrimaryKeyClickListener(ColumnAdapter adapter) {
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
