/*
 * Copies each edit of a row's default-value field into that row's COL_dflt. The row is found at
 * edit time from the field's COL_ID tag via findPosition, and the whole text is stored each time,
 * so the map always holds what the field shows.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class DefaultValueWatcher implements TextWatcher {
   public final ColumnAdapter adapter;
   public final EditText editText;

   public DefaultValueWatcher(ColumnAdapter adapter, EditText editText) {
      this.adapter = adapter;
      this.editText = editText;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      String tag = (String)this.editText.getTag();
      int position = this.adapter.findPosition(tag);
      // A tag that matches no row resolves to 0, so the text would go into the first row.
      this.adapter.columns.get(position).put("COL_dflt", editable.toString());
   }

   @Override
   public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
   }
}
