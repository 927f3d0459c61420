/*
 * Shows details for one or more selected items in a bottom sheet and lets the user share them as
 * plain text. onViewCreated reads the source, destination and selection from the arguments and
 * starts a CloudConnectTask. The loaded items come back through cloudConnectAsyncReady, which
 * fills in the name, update time, parent or restore path and size, and wires the share button. For
 * sizes, showFolderSize either sums file sizes at once or starts a FolderSizeTask whose result
 * arrives in skObjsSizeReady. Both tasks are held in fields while they run and cleared when they
 * finish; cancelling the dialog cancels both.
 */
package app.bottomsheet;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quarelia.filex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.factory.FileItemFactory;
import app.model.FileItem;
import app.model.ItemLabel;
import app.task.CloudConnectTask;
import app.task.ContextView;
import app.task.FolderSizeTask;
import app.util.AppUtils;
import app.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class FileDetailsSheet extends BottomSheetDialogFragment implements CloudConnectTask.CloudConnectListener, FolderSizeTask.FolderSizeListener
{
	public static final String TAG = FileDetailsSheet.class.getSimpleName();

	/**
	 * Assigned in cloudConnectAsyncReady before showFolderSize runs, because showFolderSize and
	 * skObjsSizeReady write to it; the share handler reads it at click time.
	 */
	public TextView      txtFileDetailsSize;
	/**
	 * Non-null only while a task is running; cleared in the task callbacks and in
	 * cancelAllAsyncObjs.
	 */
	public CloudConnectTask cloudConnect = null;
	/**
	 * A non-null value makes showFolderSize return early, so only one size calculation runs at a
	 * time.
	 */
	public FolderSizeTask   objSizeAsync = null;

	public ProgressBar  filesDetailsBusy = null;
	public FileItem     srcParent        = null;
	/**
	 * Argument key; when a value is present, the restore path replaces the parent folder in both
	 * the sheet and the share text.
	 */
	public static final String strRestorePathConst = "strRestorePathConst";
	public              String strRestorePath      = null;


	/**
	 * Clears both references after cancelling them, so a later showFolderSize call is not blocked
	 * by a stale task.
	 */
	public void cancelAllAsyncObjs()
	{
		AppUtils.cancelTask(cloudConnect);
		cloudConnect = null;

		AppUtils.cancelTask(objSizeAsync);
		objSizeAsync = null;
	}

	@Override
	public void cloudConnectAsyncReady(String firstType, ItemLabel firstLabel, String secondType, ItemLabel secondLabel, ContextView contextView, ArrayList<FileItem> files, Exception ex)
	{
		// Cleared first so the field never holds a finished task, even on the early returns below.
		cloudConnect = null;
		if (ex != null)
		{
			Toast.makeText(getActivity(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			return;
		}

		// A null dialog means the sheet is already gone, so the views are not touched and any size
		// task is cancelled.
		if (getDialog() == null)
		{
			cancelAllAsyncObjs();
			return;
		}

		View               fragView            = contextView.view;
		TextView           txtFileDetailsName  =   fragView.findViewById(R.id.txtFileDetailsFileName);
		LinearLayout       llSha2Checksum      = fragView.findViewById(R.id.llSha2ChecksumOut);
		LinearLayout       llMD5Checksum       = fragView.findViewById(R.id.llMD5ChecksumOut);


		txtFileDetailsSize                    = fragView.findViewById(R.id.txtFileDetailsSize);

		// A tap passes bForceCalc true, so remote folders whose size is not computed automatically
		// can still be measured on request.
		txtFileDetailsSize.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showFolderSize(files, true);
				}
			});

		TextView           txtFileDetailsParentLabel =  fragView.findViewById(R.id.txtFileDetailsParentStart);
		TextView           txtFileDetailsParent =       fragView.findViewById(R.id.txtFileDetailsParent);

		filesDetailsBusy                      = fragView.findViewById(R.id.filesDetailsBusy);
		// Stays hidden until showFolderSize starts a size task.
		filesDetailsBusy.setVisibility(View.INVISIBLE);

		// The first item supplies the icon and parent shown for the whole selection, so files must
		// hold at least one item.
		FileItem oneFile = files.get(0);
		CharSequence title = FileUtil.getDetailsTitle(files);
		txtFileDetailsName.setText(title);


		// For example, two items named a and b give "Files: [2 items] a, b".
		String shareDetails = "Files: " + getDetailsShareText(files);

		if (strRestorePath != null)
			shareDetails += "\n"+ getActivity().getResources().getText(R.string.file_detail_restore_path) + ": " + strRestorePath;
		else
			shareDetails += "\nParent folder's Id: " + oneFile.getParentPath();


		//update time
		TextView updateTimeTextView = fragView.findViewById(R.id.txtUpdateTime);
		// With several items the row shows a count, such as "3 items". With one item it shows the
		// time only when that time is positive; otherwise the row is hidden.
		if(files.size() > 1e0) {
			updateTimeTextView.setText(files.size()+" items");
			shareDetails += "\n" + "Update time: " + "multiple items";
		}else if (files.get(0).getUpdatedTime()>0){
			// SimpleDateFormat treats the long as milliseconds since the epoch; hh with aaa gives
			// a 12-hour clock with an AM/PM marker.
			String updatedTime = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa").format(files.get(0).getUpdatedTime());
			updateTimeTextView.setText(updatedTime);
			shareDetails += "\n" +"Update time: "+updatedTime;
			shareDetails += "\n"+"Unix time: "+files.get(0).getUpdatedTime();
		}else
			fragView.findViewById(R.id.llUpdateTime).setVisibility(View.GONE);


		ImageView imgFileDetailsFileIcon = fragView.findViewById(R.id.imgFileDetailsFileIcon);
		// Only folders change the icon; files keep the layout's default image.
		if (!oneFile.isFile())
			imgFileDetailsFileIcon.setImageResource(R.drawable.ic_folder_black_24dp);

		// Runs only after txtFileDetailsSize and filesDetailsBusy are assigned above, since
		// showFolderSize uses both.
		showFolderSize(files, false);

		// The restore path wins over the parent; an empty parent id hides both parent views;
		// otherwise the parent path is shortened to a limit of 50 by FileUtil.getShortPath.
		if (strRestorePath != null)
		{
			txtFileDetailsParentLabel.setText(getActivity().getResources().getText(R.string.file_detail_restore_path));
			txtFileDetailsParent.setText(strRestorePath);
		}
		else if (oneFile.getParentId().equals(""))
		{
			txtFileDetailsParentLabel.setVisibility(View.GONE);
			txtFileDetailsParent.setVisibility(View.GONE);
		}
		else
		{
			String parentStr      = FileUtil.getShortPath(oneFile.getParentPath(), 50);
			txtFileDetailsParent.setText(parentStr);
		}

		llSha2Checksum.setVisibility(View.GONE);
		llMD5Checksum.setVisibility(View.GONE);

		TextView txtShareDetails  = fragView.findViewById(R.id.txtShareDetails);
		txtShareDetails.setVisibility(View.VISIBLE);
		// The text is kept in the view tag, and the size is appended at click time, so a
		// calculation that finishes later is still included.
		txtShareDetails.setTag(shareDetails);
		txtShareDetails.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String shareDetails = (String) v.getTag();
				shareDetails += "\n" + "Total size:" + txtFileDetailsSize.getText().toString();

				Intent shareIntent =new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareDetails);
				shareIntent.setType("text/plain");

				Intent chooserIntent = Intent.createChooser(shareIntent, null);
				startActivity(chooserIntent);
				dismiss();
			}
		});

	}

	/**
	 * Joins display names with ", " and adds a count prefix only for more than one item: ["a","b"]
	 * gives "[2 items] a, b", ["a"] gives "a", and an empty list gives "".
	 */
	public String getDetailsShareText(ArrayList<FileItem> files)
	{
		String sHeader = "";

		if (files.size() > 1)
			sHeader = "[" + files.size()+ " items] ";

		for (int i = 0; i < files.size(); ++i)
		{
			String fileName = files.get(i).getDisplayName();
			if (i == 0)
				sHeader += fileName;
			else
				sHeader += ", " + fileName;
		}

		return sHeader;
	}

	/**
	 * Releases the orientation lock that showFolderSize takes while a size task runs.
	 */
	@Override
	public void onCancel(@NonNull DialogInterface dialog)
	{
		super.onCancel(dialog);
		AppUtils.unlockOrientation(getActivity());
	}

	/**
	 * Reads the source and destination types and paths, the selected names and the parent item
	 * (parsed from JSON) from the arguments. It then starts the CloudConnectTask, whose result
	 * arrives in cloudConnectAsyncReady.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();

		String firstType = args.getString("srcTypeConst",        "");
		String firstPath = args.getString("srcIdConst",          "");
		ContextView context = new ContextView(requireContext(), view);

		ArrayList<String> files = args.getStringArrayList("srcObJIDList");
		String parentStr = args.getString("srcObjParentStr");
		Log.i(TAG, "parent len" + parentStr.length() + ", content "+ parentStr);

		try {
			srcParent = FileItemFactory.fromJson(new JSONObject(args.getString("srcObjParentStr")));
			srcParent.context = getActivity().getApplicationContext();
		}catch (Exception e){}
		if (srcParent.getName2().equals(""))
			Log.i(TAG, "name is empty");
		else
			Log.i(TAG, "name is not empty");

		String secondType = args.getString("destTypeConst",       "");
		String secondPath = args.getString("destIdConst",         "");
		// A null default keeps the normal parent-folder display.
		strRestorePath = args.getString(strRestorePathConst, null);

		ArrayList<FileItem> tempArray = new ArrayList<>();
		cloudConnect = new CloudConnectTask();

		cloudConnect.params = context;
		cloudConnect.listener = this;
		cloudConnect.firstType = firstType;
		cloudConnect.firstPath = firstPath;
		cloudConnect.secondType = secondType;
		cloudConnect.secondPath = secondPath;
		cloudConnect.selectedNames = files;
		cloudConnect.rootFile = srcParent;
		// The inputs travel through the task's fields, so it is run with an empty array; the
		// thread pool executor lets it run alongside other AsyncTasks instead of queuing on the
		// serial default.
		cloudConnect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempArray.toArray(new FileItem[tempArray.size()]));


		// Replacing the dialog's cancel listener means the fragment's onCancel must be called here
		// explicitly, after the tasks are cancelled, so the orientation still gets unlocked.
		getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAllAsyncObjs();
				FileDetailsSheet.this.onCancel(dialog);
			}
		});
	}

	public void calculateSha2(TextView txtOutputChecksum)
	{

	}
	public void calculateMD5(TextView txtOutputChecksum)
	{

	}

	/**
	 * Sums sizes while every item is a file; for example, files of 100 and 250 bytes show
	 * formatFileSize(350). It stops at the first folder. Local or "URI" folders are measured
	 * automatically; other folders only when bForceCalc is true, and otherwise the size text is
	 * left as it is.
	 */
	public void showFolderSize(ArrayList<FileItem> files, boolean bForceCalc)
	{
		if (objSizeAsync != null) //there is already a running task
			return;

		boolean bContainsFolder = false;
		long ckSize = 0;
		for (FileItem file : files)
		{
			if (file.isFile())
				ckSize += file.getSize();
			else
			{
				bContainsFolder = true;
				break;
			}
		}

		if (!bContainsFolder) //means not a folder
		{
			txtFileDetailsSize.setText(AppUtils.formatFileSize(ckSize));
			return;
		}

		// The choice rests on the first item only.
		if (files.get(0).isLocal() || files.get(0).getType().equals("URI"))
		{
			bForceCalc = true;
			txtFileDetailsSize.setText("Calculating...");
		}


		if (bForceCalc)
		{
			// Orientation stays locked while the task runs and is released in skObjsSizeReady or
			// onCancel.
			AppUtils.lockOrientation(getActivity());
			filesDetailsBusy.setVisibility(View.VISIBLE);

			ArrayList<FileItem> tempArray = new ArrayList<>();
			objSizeAsync = new FolderSizeTask();
			objSizeAsync.listener = this;
			objSizeAsync.files = files;
			objSizeAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tempArray.toArray(new FileItem[tempArray.size()]));
		}
	}

	/**
	 * Undoes the lock and busy indicator and clears the field so another calculation can start,
	 * then shows either the error or the formatted size.
	 */
	@Override
	public void skObjsSizeReady(long ullSize, Exception ex)
	{
		AppUtils.unlockOrientation(getActivity());
		filesDetailsBusy.setVisibility(View.INVISIBLE);
		objSizeAsync = null;

		if (ex != null)
			Toast.makeText(getActivity(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		else
			txtFileDetailsSize.setText(AppUtils.formatFileSize(ullSize));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.bottom_sheet_filesdetails, container, false);
	}


	/**
	 * Derived from TAG, so the listener must build its key the same way.
	 */
	public static final String buildRequestKey()
	{ return AppUtils.buildRequestKey(TAG); }

	public static FileDetailsSheet newInstance()
	{
		return new FileDetailsSheet();
	}

	/**
	 * Contract for producing share text from a list of items, with the same shape as
	 * getDetailsShareText.
	 */
	public interface ShareTextProvider
	{
		public String getShareText(ArrayList<FileItem> files);
	}
}
