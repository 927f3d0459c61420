/*
 * Copies a grid cell's text into its editable row when the EditText loses focus, using the Integer
 * position tag set in onBindViewHolder to pick the row.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;
import android.widget.EditText;

public final class FocusSaveListener implements View.OnFocusChangeListener{
                public final RowInsertAdapter adapter;
                
                public FocusSaveListener(RowInsertAdapter adapter) {
                    this.adapter = adapter;
                }

                @Override
                public void onFocusChange (View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String tmpString=((EditText)v).getText().toString();
                        int tmpPosition=Integer.parseInt(((EditText)v).getTag().toString());
                        adapter.editableRows.get(tmpPosition).name=tmpString;
                        // Saving text here also sets modified to false, while gaining focus
                        // changes nothing.
                        adapter.editableRows.get(tmpPosition).modified=false;
                    }

                }
            }
