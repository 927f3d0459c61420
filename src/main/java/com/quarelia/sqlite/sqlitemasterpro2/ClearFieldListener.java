/*
 * Click listener that empties the EditText passed at construction, so any view can act as a clear
 * button for that field.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;
import android.widget.EditText;

public final class  ClearFieldListener implements View.OnClickListener {
	public final EditText editText;
	public ClearFieldListener(EditText edittext)
	{
		editText = edittext;
	}
    @Override
    public void onClick(View view) {

    	editText.setText("");

    }
}
