package app.adapters;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.util.AppUtils;

import com.quarelia.filex.R;

/**
 * Dialog showing a title and a message with an ok and an optional cancel button,
 * the choice is sent back as a fragment result
 */
public class InfoOkDialog extends DialogFragment {

	public String title;
	public String message;
	public boolean cancelVisible=false;
	public String cancelLabel="";
	public String okLabel="";
	/**
	 * Default key, replaced by the one passed in the arguments when present.
	 */
	public String requestKey = buildRequestKey();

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

		// retrieve message data
		Bundle args = getArguments();


		// Without arguments the public fields set by the caller are used as they are.
		if(args!=null) {
			title = args.getString("strKeyInfoTitle", "");
			message = args.getString("strKeyInfoMsg", "");
			cancelVisible = args.getBoolean("srcKeyIScancelVisible", false);
			cancelLabel = args.getString("srcKeyCanelLabel", "");
			okLabel = args.getString("srcKeyOkLabel", "");
			this.requestKey = args.getString("srcKeyRequestKey", buildRequestKey());
		}

		//make background transparent
		getDialog().getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(false);

		((TextView)root.findViewById(R.id.txtInfoTitle)).setText(title);
		((TextView)root.findViewById(R.id.txtInfoMsg)).setText(message);

		//setup functionality of controls
		TextView ok = (TextView)root.findViewById(R.id.txtInfoOK);
		// An empty label keeps the text from the layout.
		if(!okLabel.equals("")){
			ok.setText(okLabel);
		}
		ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// notifies the parent, that ok has been clicked
					Bundle result = new Bundle();
					result.putString("strSkyObjOp", "OPTION_SHOW_INFO_OK");
					// setFragmentResult needs the fragment to be attached; a detached dialog sends
					// nothing.
					if (isAdded()) {
						getParentFragmentManager().setFragmentResult(requestKey, result);
					}
					// close the dialog
					dismiss();
				}
		});

		TextView cancel = (TextView)root.findViewById(R.id.txtInfoCancel);
		if(!cancelLabel.equals("")){
			cancel.setText(cancelLabel);
		}
		if(cancelVisible){
			cancel.setVisibility(View.VISIBLE);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// notifies the parent, that cancel has been clicked
					Bundle result = new Bundle();
					if (isAdded()) {
						// Cancel sends an empty bundle under the default key, not under
						// requestKey, so a caller using a custom key gets no cancel result.
						getParentFragmentManager().setFragmentResult(buildRequestKey(), result);
					}
					// close the dialog
					dismiss();
				}
			});
		}
		else{
			cancel.setVisibility(View.GONE);
		}


		// setup keyboard interaction
		if(getDialog()!=null) {
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface currdialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_UP)
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							Bundle result = new Bundle();

							if (isAdded()) {
								// The back key sends the same empty result as cancel, under the
								// default key.
								getParentFragmentManager().setFragmentResult(buildRequestKey(), result);
							}
							// close the dialog
							dismiss();
							return true; // Capture onKey
						}
					return false; // Don't capture
				}
			});
		}

	}
	public static final String buildRequestKey(){
		// Key derived from the class simple name through AppUtils.
		return AppUtils.buildRequestKey(InfoOkDialog.class.getSimpleName());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// get view from the inflated resource for use 
		return inflater.inflate(R.layout.dialog_info_ok, container);
	}

}
