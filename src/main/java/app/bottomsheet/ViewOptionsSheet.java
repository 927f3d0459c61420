/*
 * Offers display settings for a file list: switching between DETAILS and GRID, adding a file,
 * folder or database, and choosing a sort order. onViewCreated copies the arguments built by
 * buildArguments into fields and uses them to show or hide each row. Every click posts a Bundle
 * whose "BTR_RES_TYPE" names the action, with a payload where needed, under buildRequestKey, and
 * then dismisses the sheet. Sort rows are bound by bindSortOption, which also highlights the
 * current sort.
 */
package app.bottomsheet;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelia.filex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.AppUtils;

public class ViewOptionsSheet extends BottomSheetDialogFragment
{
	/**
	 * Null hides the toggle row; the click handler flips the value before sending it.
	 */
	public                        String  currentViewType = null;
	/**
	 * bindSortOption calls equals on this, so it must be set whenever sort rows are bound.
	 */
	public                        String  currentSortType = null;
	/**
	 * Colour for unselected sort labels, resolved from the theme at view creation.
	 */
	public        int     textColor        = 0;

	/**
	 * These defaults are overwritten in onViewCreated; Bundle.getBoolean returns false for a
	 * missing key.
	 */
	public boolean showViewTypeOption = true;
	public boolean showAddFileFolder  = true;
	public boolean showSortByType     = true;
	public boolean showDbCreateOption = false;


	@Override
	public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		TypedValue value   = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.dlgTextColor, value, true);
		// The resolved value's data is used directly as a colour int.
		textColor = value.data;

		Bundle args = getArguments();

		currentViewType = args.getString("BTR_CUR_VIEW_TYPE");
		currentSortType = args.getString("BTR_CUR_SORT_TYPE");

		args.getString("BTR_CUR_STORAGE_TYPE");
		this.showViewTypeOption   = args.getBoolean("BTR_CUR_VIEW_TYPE_OPTION");
		this.showAddFileFolder    = args.getBoolean("BTR_SHOW_ADD_FILE_FOLDER");
		this.showSortByType       = args.getBoolean("BTR_SHOW_ADD_SORT_BY_TYPE");
		this.showDbCreateOption   = args.getBoolean("BTR_SHOW_DB_CREATE_OPTION");


		final LinearLayout llBottomSheetFileTopEndMoreOptionViewType     = view.findViewById(R.id.llFileTopEndMoreOptionViewType);
		if (currentViewType != null)
		{
			llBottomSheetFileTopEndMoreOptionViewType.setVisibility(View.VISIBLE);
			llBottomSheetFileTopEndMoreOptionViewType.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The new mode is sent: "DETAILS" becomes "GRID", and any other value becomes
					// "DETAILS".
					if (currentViewType.equals("DETAILS"))
						currentViewType = "GRID";
					else
						currentViewType = "DETAILS";

					Bundle bundle = new Bundle();
					bundle.putString("BTR_RES_TYPE", "BTR_OP_DISPLAY_TYPE");
					bundle.putString("BTR_RES_STR", currentViewType);
					// Results are posted only while the fragment is attached; the sheet closes
					// regardless.
					if (isAdded())
						getParentFragmentManager().setFragmentResult(ViewOptionsSheet.buildRequestKey(), bundle);
					ViewOptionsSheet.this.dismiss();
				}
			});
		}
		else
			llBottomSheetFileTopEndMoreOptionViewType.setVisibility(View.GONE);

		TextView txtBottomSheetFileTopEndMoreOptionViewType     = view.findViewById(R.id.txtFileTopEndMoreOptionViewType);
		// The label names the mode a tap switches to: a DETAILS view shows the grid label, and
		// anything else, null included, shows the list label.
		if ("DETAILS".equals(currentViewType))
			txtBottomSheetFileTopEndMoreOptionViewType.setText(getActivity().getResources().getString(R.string.bottom_sheet_right_grid_view));
		else
			txtBottomSheetFileTopEndMoreOptionViewType.setText(getActivity().getResources().getString(R.string.bottom_sheet_right_list_view));


		final LinearLayout llBottomSheetFileTopEndMoreOptionViewTypeMain = view.findViewById(R.id.llFileTopEndMoreOptionViewTypeMain);
		// This outer container is controlled separately from the inner toggle row, so both must be
		// visible for the toggle to appear.
		if (showViewTypeOption)
			llBottomSheetFileTopEndMoreOptionViewTypeMain.setVisibility(View.VISIBLE);
		else
			llBottomSheetFileTopEndMoreOptionViewTypeMain.setVisibility(View.GONE);

		final LinearLayout llBottomSheetFileTopEndMoreOptionAddNewFile   = view.findViewById(R.id.llFileTopEndMoreOptionAddNewFile);
		final LinearLayout llBottomSheetFileTopEndMoreOptionAddNewFolder = view.findViewById(R.id.llFileTopEndMoreOptionAddNewFolder);
			// One flag controls both rows, so file and folder are shown or hidden together.
			llBottomSheetFileTopEndMoreOptionAddNewFile.setVisibility(showAddFileFolder ? View.VISIBLE : View.GONE);
			llBottomSheetFileTopEndMoreOptionAddNewFolder.setVisibility(showAddFileFolder ? View.VISIBLE : View.GONE);
			if (showAddFileFolder)
			{
				llBottomSheetFileTopEndMoreOptionAddNewFile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// File and folder send the same type; "BTR_RES_BOOL" is false for a new
						// file and true for a new folder.
						bundle.putString("BTR_RES_TYPE", "BTR_OP_ADD_FILE_OR_FODLER");
						bundle.putBoolean("BTR_RES_BOOL", false);
						if (isAdded())
							getParentFragmentManager().setFragmentResult(ViewOptionsSheet.buildRequestKey(), bundle);
						ViewOptionsSheet.this.dismiss();
					}
				});

				llBottomSheetFileTopEndMoreOptionAddNewFolder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("BTR_RES_TYPE", "BTR_OP_ADD_FILE_OR_FODLER");
						bundle.putBoolean("BTR_RES_BOOL", true);
						if (isAdded())
							getParentFragmentManager().setFragmentResult(ViewOptionsSheet.buildRequestKey(), bundle);
						ViewOptionsSheet.this.dismiss();
					}
				});
			}

		final LinearLayout llBottomSheetFileTopEndMoreOptionAddNewDB = view.findViewById(R.id.llFileTopEndMoreOptionAddNewDB);
		if (showDbCreateOption)
		{
			llBottomSheetFileTopEndMoreOptionAddNewDB.setVisibility(View.VISIBLE);

			llBottomSheetFileTopEndMoreOptionAddNewDB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// This result has no payload beyond its type.
					bundle.putString("BTR_RES_TYPE", "BTR_OP_ADD_SQLITEDB");
					if (isAdded())
						getParentFragmentManager().setFragmentResult(ViewOptionsSheet.buildRequestKey(), bundle);
					ViewOptionsSheet.this.dismiss();
				}
			});
		}
		else
			llBottomSheetFileTopEndMoreOptionAddNewDB.setVisibility(View.GONE);


		// The six date, name and size sort rows are always bound; the two type rows are bound
		// below only when shown.
		bindSortOption(view, R.id.llMSortByDateASC, R.id.llSortByDateASC, "SORT_BY_DATE_ASC", R.id.txtSortByDateASC);
		bindSortOption(view, R.id.llMSortByDateDSC, R.id.llSortByDateDSC, "SORT_BY_DATE_DSC", R.id.txtSortByDateDSC);
		bindSortOption(view, R.id.llMSortByNameASC, R.id.llSortByNameASC, "SORT_BY_NAME_ASC", R.id.txtSortByNameASC);
		bindSortOption(view, R.id.llMSortByNameDSC, R.id.llSortByNameDSC, "SORT_BY_NAME_DSC", R.id.txtSortByNameDSC);
		bindSortOption(view, R.id.llMSortBySizeASC, R.id.llSortBySizeASC, "SORT_BY_SIZE_ASC", R.id.txtSortBySizeASC);
		bindSortOption(view, R.id.llMSortBySizeDSC, R.id.llSortBySizeDSC, "SORT_BY_SIZE_DSC", R.id.txtSortBySizeDSC);
		LinearLayout llMSortByTypeASC = view.findViewById(R.id.llMSortByTypeASC);
		LinearLayout llMSortByTypeDSC = view.findViewById(R.id.llMSortByTypeDSC);

		llMSortByTypeASC.setVisibility(showSortByType ? View.VISIBLE : View.GONE);
		llMSortByTypeDSC.setVisibility(showSortByType ? View.VISIBLE : View.GONE);
		if (showSortByType)
		{
			bindSortOption(view, R.id.llMSortByTypeASC, R.id.llSortByTypeASC, "SORT_BY_TYPE_ASC", R.id.txtSortByTypeASC);
			bindSortOption(view, R.id.llMSortByTypeDSC, R.id.llSortByTypeDSC, "SORT_BY_TYPE_DSC", R.id.txtSortByTypeDSC);
		}
	}


	/**
	 * Styles the outer container given by llMenuSortByOptionId and attaches the click to the inner
	 * row. The current sort gets the pink gradient and white text, others a border and the theme
	 * colour. For example, "SORT_BY_NAME_ASC" highlights only the name-ascending row. A click
	 * posts "BTR_OP_SORT_TYPE" with strSortBy.
	 */
	public final void bindSortOption(View view, final int llMenuSortByOptionId, int llSortByOptionId, final String strSortBy, final int txtSortByOptionId)
	{

		LinearLayout llMenuSortByDateOption = (LinearLayout) view.findViewById(llMenuSortByOptionId);
		TextView     txtSortByDate          = (TextView)     view.findViewById(txtSortByOptionId);

		if (currentSortType.equals(strSortBy))
		{
			llMenuSortByDateOption.setBackgroundResource(R.drawable.rounded_color_pink_gradient);
			txtSortByDate.setTextColor(Color.parseColor("#ffffff"));
		}
		else
		{
			llMenuSortByDateOption.setBackgroundResource(R.drawable.rounded_black_border1);
			txtSortByDate.setTextColor(textColor);
		}

		LinearLayout llSortByNameOption           = (LinearLayout) view.findViewById(llSortByOptionId);
		llSortByNameOption.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("BTR_RES_TYPE", "BTR_OP_SORT_TYPE");
				bundle.putString("BTR_RES_STR", strSortBy);

				if (isAdded())
					getParentFragmentManager().setFragmentResult(ViewOptionsSheet.buildRequestKey(), bundle);
				ViewOptionsSheet.this.dismiss();
			}
		});
	}


	@Override
	public final @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.bottom_sheet_files_top_right_moreoptions, container, false);
	}

	/**
	 * Each value is stored under the key onViewCreated reads.
	 */
	public final Bundle buildArguments(String currentViewType, boolean showViewTypeOption, String currentSortType, String currentStorageType, boolean showAddFileFolder, boolean showSortTypeBy, boolean showAddDbCreate)
	{
		Bundle bundle = new Bundle();
		bundle.putString("BTR_CUR_VIEW_TYPE", currentViewType);
		bundle.putBoolean("BTR_CUR_VIEW_TYPE_OPTION", showViewTypeOption);
		bundle.putString("BTR_CUR_SORT_TYPE", currentSortType);
		bundle.putString("BTR_CUR_STORAGE_TYPE", currentStorageType);
		bundle.putBoolean("BTR_SHOW_ADD_FILE_FOLDER", showAddFileFolder);
		bundle.putBoolean("BTR_SHOW_ADD_SORT_BY_TYPE", showSortTypeBy);
		bundle.putBoolean("BTR_SHOW_DB_CREATE_OPTION", showAddDbCreate);
		return bundle;
	}

	/**
	 * Every result in this sheet is posted under this key, so the listener must register with it.
	 */
	public static final String buildRequestKey()
	{   return AppUtils.buildRequestKey(ViewOptionsSheet.class.getSimpleName()); }
}
