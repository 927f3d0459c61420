/*
 * Presents a menu of actions for the selected items and reports the one the user picks. The
 * arguments made by buildArguments carry a list of allowed option ids and the item count.
 * onViewCreated hides each row whose id is missing from the list and wires the rest to sendOption.
 * sendOption posts the chosen id as a fragment result under buildRequestKey and closes the sheet,
 * so the caller must listen on that same key.
 */
package app.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelia.filex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.util.AppUtils;

import java.util.ArrayList;

public class MoreOptionsSheet extends BottomSheetDialogFragment
{
	/**
	 * A null list filters nothing: every row is offered, though rename still depends on itemCount.
	 */
	public ArrayList<String> options = null;
	/**
	 * Rename is offered only when this is exactly 1.
	 */
	public int itemCount = 0;

	@Override
	public final @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.bottom_sheet_filesop_more, container, false);
	}


	@Override
	public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();

		options   = args.getStringArrayList("BBR_OPTIONS");
		itemCount = args.getInt("BBR_ITEMS");

		// The details row is wired without checking the options list.
		view.findViewById(R.id.llBottomSheetDetails).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendOption("MORE_OPTION_FILE_INFO");
			}
		});


		View llBottomSheetMoveFile = view.findViewById(R.id.llBottomSheetMoveFile);
		// Each row follows the same rule: if a list is given and lacks the id, the row and a
		// companion view are hidden. For example, a list of ["MORE_OPTION_MOVE"] keeps move and
		// details and hides rename, vault, zip, open-with and favourite.
		if (options != null && options.indexOf("MORE_OPTION_MOVE") == -1)
		{
			llBottomSheetMoveFile.setVisibility(View.GONE);
			view.findViewById(R.id.txtBottomSheetMoveFile).setVisibility(View.GONE);
		}
		else
		{
			llBottomSheetMoveFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendOption("MORE_OPTION_MOVE");
				}
			});
		}

		View llBottomSheetRename = view.findViewById(R.id.llBottomSheetRename);
		if (options != null && options.indexOf("MORE_OPTION_RENAME") == -1)
		{
			llBottomSheetRename.setVisibility(View.GONE);
			view.findViewById(R.id.txtBottomSheetRename).setVisibility(View.GONE);
		}
		else
		{
			// With itemCount 2 or more, or 0, the rename row and its separator are hidden even
			// when the option is allowed.
			if (itemCount == 1)
			{
				llBottomSheetRename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sendOption("MORE_OPTION_RENAME");
					}
				});
			}
			else
			{
				llBottomSheetRename.setVisibility(View.GONE);
				view.findViewById(R.id.txtBottomSheetRenameSep).setVisibility(View.GONE);
			}

		}

		View llBottomSheetMoveToVault = view.findViewById(R.id.llBottomSheetMoveToVault);
		if (options != null && options.indexOf("MORE_OPTION_MOVE_TO_VAULT") == -1)
		{
			llBottomSheetMoveToVault.setVisibility(View.GONE);
			view.findViewById(R.id.txtBottomSheetMoveToVaultSep).setVisibility(View.GONE);
		}
		else
		{
			llBottomSheetMoveToVault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendOption("MORE_OPTION_MOVE_TO_VAULT");
				}
			});
		}


		View llBottomSheetMakeZip = view.findViewById(R.id.llBottomSheetMakeZip);
		if (options != null && options.indexOf("MORE_OPTION_ZIPFILE") == -1)
		{
			llBottomSheetMakeZip.setVisibility(View.GONE);
			view.findViewById(R.id.txtBottomSheetZipFilSep).setVisibility(View.GONE);
		}
		else
		{
			llBottomSheetMakeZip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendOption("MORE_OPTION_ZIPFILE");
				}
			});
		}

		View llBottomSheetOpenWith = view.findViewById(R.id.llBottomSheetOpenWith);
		if (options != null && options.indexOf("MORE_OPTION_OPEN_WITH") == -1)
		{
			llBottomSheetOpenWith.setVisibility(View.GONE);
			view.findViewById(R.id.txtBottomSheetAddToFav).setVisibility(View.GONE);
		}
		else
		{
			llBottomSheetOpenWith.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendOption("MORE_OPTION_OPEN_WITH");
				}
			});
		}


		View llBottomSheetAddToFav = view.findViewById(R.id.llBottomSheetAddToFav);
		// Unlike the other rows, no companion view is hidden here.
		if (options != null && options.indexOf("MORE_OPTION_ADD_FAV") == -1)
			llBottomSheetAddToFav.setVisibility(View.GONE);
		else
			llBottomSheetAddToFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendOption("MORE_OPTION_ADD_FAV");
				}
			});
	}

	/**
	 * The keys must match those read in onViewCreated.
	 */
	public final Bundle buildArguments(ArrayList<String> options, int itemCount)
	{
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("BBR_OPTIONS", options);
		bundle.putInt("BBR_ITEMS", itemCount);
		return bundle;
	}

	/**
	 * The result Bundle carries the id under "BBR_RES_OPTION". It is posted only while the
	 * fragment is attached, but the sheet is dismissed either way.
	 */
	public final void sendOption(String strOption)
	{
		Bundle bundle = new Bundle();
		bundle.putString("BBR_RES_OPTION", strOption);
		if (isAdded())
			getParentFragmentManager().setFragmentResult(MoreOptionsSheet.buildRequestKey(), bundle);
		dismiss();
	}

	/**
	 * Built from the class's simple name through AppUtils; sendOption posts under it.
	 */
	public static final String buildRequestKey()
	{   return AppUtils.buildRequestKey(MoreOptionsSheet.class.getSimpleName()); }

}
