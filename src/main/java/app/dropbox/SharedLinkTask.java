package app.dropbox;

import android.os.AsyncTask;

import errors.ErrorReporter;

import sharing.RequestedVisibility;
import sharing.SharedLinkSettings;

import adapters.DismissClickListener;
import app.adapters.OpenUrlClickListener;
import app.adapters.ShareDropboxDialog;

import app.model.FileItem;

/**
 * Creates a public shared link for one Dropbox file and shows it in the sharing dialog.
 */
public final class SharedLinkTask extends AsyncTask<FileItem, Integer, String> {
	//Params
	public FileItem file;
	
	//Result
	public String link;
	public Exception error = null;
	public interface Listener{
	}
	
	//Listener
	public Listener listener = null;
	
	@Override
	public final String doInBackground(FileItem... params) {
		try{
			SharedLinkSettings sharedLinkSettings = new SharedLinkSettings(null, null, null, null, null, RequestedVisibility.PUBLIC, null);
			link = (((DropboxAccount)file.getInfo()).client.sharing.createSharedLinkWithSettings(file.getId(), sharedLinkSettings)).getUrl();
		}catch(Exception e){
			//Save error and show later
			error = e;
		}
		return "PostExecute";
	}

	@Override
	public final void onPostExecute(String result) {
		if(listener != null){
			// The listener must be the dialog for this cast to succeed.
			ShareDropboxDialog dialog = (ShareDropboxDialog) listener;
			// 8 and 0 are the View GONE and VISIBLE constants: the spinner is hidden on both paths
			// and the link is shown only on success.
			dialog.progressView.setVisibility(8);
			if(error != null){
				ErrorReporter.showError(error, dialog.getActivity().getApplicationContext(), 0);
			}else{
				dialog.linkContainer.setVisibility(0);
				dialog.linkText.setText(link);
				dialog.linkText.setOnClickListener(new OpenUrlClickListener(dialog, link));
				dialog.linkContainer.setOnClickListener(new DismissClickListener(dialog));
			}
		}
	}
	
	@Override
	public final void onProgressUpdate(Integer... values) {
		
	}
}
