package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.SqliteMasterHelper;
import app.util.AppUtils;

import com.quarelia.filex.R;

import java.util.ArrayList;

/**
 * Helper dialog to select a character set from a list of frequently 
 * used character sets
 */
public class CharsetPickerDialog extends DialogFragment implements
			CharsetAdapter.CharsetSelectListener
			{
	public Context context = null;
	
	/**
	 * View that shows the list of known character sets
	 */
	public RecyclerView charSetList=null;
	/**
	 * Adapter to use on {@see charSetList}
	 */
	public CharsetAdapter charSetAdapter =null;
	/**
	 * Holds the sizes shown in the popup; the list is rebuilt on each open.
	 */
	public ArrayList fontSizes = new ArrayList();

	
	@Override
	public void onAttach(android.content.Context activity) {
		// stores the context for later use
		super.onAttach(activity);
		// Stored for the layout manager created in onViewCreated.
		context = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,0);

	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() == null)
			return;
		getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
	}
	
	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		// Transparent background
		getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setGravity(Gravity.CENTER);

		// Wrap content in both directions keeps the dialog sized to its list and buttons.
		getDialog().getWindow().setLayout(
				RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		
		
		// list of the character sets
		charSetList = (RecyclerView)root.findViewById(R.id.rcvNotePadCharSets);
		// adapter for the character sets
	    this.charSetAdapter = new CharsetAdapter(this);

		// assigns list adapter to the list view
	    this.charSetList.setLayoutManager(new LinearLayoutManager(context));
		this.charSetList.setAdapter(this.charSetAdapter);
		root.findViewById(R.id.txt_notepad_charset_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.dismissDialogSafely(CharsetPickerDialog.this);
			}
		});

		((LinearLayout)root.findViewById(R.id.llNotepadFontSize)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				androidx.appcompat.widget.PopupMenu popupMenu = new androidx.appcompat.widget.PopupMenu(CharsetPickerDialog.this.getActivity(),
                                        view);

				// default font-size then 8 to 18 are valid values
				CharsetPickerDialog.this.fontSizes.clear();
				CharsetPickerDialog.this.fontSizes.add("default");
				for(int i=8;i<=18;i++){
					CharsetPickerDialog.this.fontSizes.add(""+i);
				}
				for(int i=0;i<CharsetPickerDialog.this.fontSizes.size();i++){
					// Every item uses group 1, with its index as both id and order, so the
					// selection callback can map the id back to fontSizes.
					popupMenu.getMenu().add(1, i, i, (CharSequence) CharsetPickerDialog.this.fontSizes.get(i));
				}

				popupMenu.setOnMenuItemClickListener(new ItemSelectCallback(CharsetPickerDialog.this));
				popupMenu.show();
			}
		});

		// assign last selection if any
		String fontSize= SqliteMasterHelper.getNotePadFontSize(getActivity());
		((TextView)root.findViewById(R.id.txtNotepadFontSize)).setText(fontSize);

	}

	public static final String buildRequestKey(){
		return AppUtils.buildRequestKey(CharsetPickerDialog.class.getSimpleName());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_notepad_settings, container);
	}
}
