/*
 * Keeps a row's COL_NAME in step with its name field. After each edit it reads the field's COL_ID
 * tag, finds that row with the adapter's findPosition and stores the full text in the adapter's
 * column list.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class ColumnNameWatcher implements TextWatcher {
   public final ColumnAdapter adapter;
   public final EditText editText;

   public ColumnNameWatcher(ColumnAdapter adapter, EditText editText) {
      this.adapter = adapter;
      this.editText = editText;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      // The tag is read on every edit, so the value reaches the row's current position even after
      // the row was moved.
      String tag = (String)this.editText.getTag();
      int position = this.adapter.findPosition(tag);
      this.adapter.columns.get(position).put("COL_NAME", editable.toString());
   }

   @Override
   public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
   }
}
