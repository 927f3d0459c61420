package app.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.task.ImageWriteTask;

import com.quarelia.filex.R;

/**
 * Debug dialog that writes test pictures from a bundled image,
 * using the two counts entered by the user
 */
public class TestPicturesDialog extends DialogFragment implements ImageWriteTask.ProgressListener {


	public ImageWriteTask imageTask = null;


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
	public void onViewCreated(final View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		//make background transparent
		getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		// Touches outside are ignored so the dialog closes only through cancel or the back key.
		getDialog().setCanceledOnTouchOutside(false);


		//setup functionality of controls
		TextView ok = (TextView)root.findViewById(R.id.txtInfoOK);
		ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					EditText txtPictureCount1 = root.findViewById(R.id.edtPictureCount1);
					EditText txtPictureCount2 = root.findViewById(R.id.edtPictureCount2);


					// parseInt throws NumberFormatException on empty or non-numeric input, which
					// is ignored here.
					int nrOfFolder;
					int nrOfImgPerFolder;
					try {
						nrOfFolder = Integer.parseInt(txtPictureCount1.getText().toString());
						nrOfImgPerFolder = Integer.parseInt(txtPictureCount2.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					// bundled test image
					Bitmap theImage = BitmapFactory.decodeResource(getActivity().getResources(),
							R.drawable.sdcard);
					// A new task replaces the reference on each ok click; cancel only stops the
					// latest one.
					imageTask = new ImageWriteTask();
					imageTask.image = theImage;
					imageTask.folderCount = nrOfFolder;
					imageTask.filesPerFolder = nrOfImgPerFolder;
					imageTask.context = getActivity().getApplicationContext();
					imageTask.listener = TestPicturesDialog.this;
					// runs on the thread pool executor
					imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
				}
		});

		TextView cancel = (TextView)root.findViewById(R.id.txtInfoCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// stops a running task

				if(imageTask!=null)
					imageTask.cancel(true);

				// close the dialog
				dismiss();
			}
		});

		// setup keyboard interaction
		if(getDialog()!=null) {
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface currdialog, int keyCode, KeyEvent event) {
					// Only the key release is handled, so the back press is not acted on twice.
					if (event.getAction() == KeyEvent.ACTION_UP)
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dismiss();
							return true; // Capture onKey
						}
					return false; // Don't capture
				}
			});
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// get view from the inflated resource for use 
		return inflater.inflate(R.layout.dialog_test_pictures, container);
	}

}
