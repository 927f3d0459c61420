/*
 * Reports a click on an entry's action view to the owning RowInsertAdapter's listener, passing the
 * Integer row position stored in the view's tag.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;
import android.view.ViewParent;

public final class EntryActionClickListener
    implements View.OnClickListener
  {


    @Override
    public final void onClick(View view)
    {
    	
    	ViewParent vp = view.getParent();
    	Integer  i_pos = (Integer)view.getTag();
		owner.listener.onPositionSelected(i_pos);
    }


    public EntryActionClickListener(RowInsertAdapter parm1)
    {
      owner = parm1;
    }

    public final RowInsertAdapter owner;
  }
