/*
 * Builds the content of a popup window that lists more options, choosing a large or a normal
 * layout from the flag given to the constructor. inflateOptionList inflates that layout, sets it
 * as the popup's content and returns its RecyclerView with a linear layout manager, so the caller
 * only has to attach an adapter. Each call replaces the previous content.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

/**
 * Popup window showing the more options list in a RecyclerView
 */
public final class MoreOptionsPopup extends PopupWindow {

	public Context context=null;
	public boolean largeLayout=false;

	public MoreOptionsPopup(Context c, boolean large){
		super(c);
		context = c;
		largeLayout = large;
	}

	public RecyclerView inflateOptionList(){
		// picks the large or the normal layout
		View popupLayout=null;
		if(largeLayout){
			popupLayout = LayoutInflater.from(context).inflate(R.layout.popup_files_moreoptions_large,null,false);
		}else{
			popupLayout = LayoutInflater.from(context).inflate(R.layout.popup_files_moreoptions,null,false);
		}

		RecyclerView listView = (RecyclerView) popupLayout.findViewById(R.id.rvMoreOptionsPopUp);
		// The list's size may change with its content, so it is not marked as fixed.
		listView.setHasFixedSize(false);
		listView.setLayoutManager(new LinearLayoutManager(context));
		setContentView(popupLayout);

		return listView;
	}

}
