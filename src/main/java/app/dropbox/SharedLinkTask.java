/*
 * Creates a public Dropbox shared link for the item in the background, then shows it, or reports
 * the error, in the dialog acting as listener. The file field and a ShareDropboxDialog listener
 * must be set before execute.
 */
package app.dropbox;

import android.os.AsyncTask;

import android.view.View;
import errors.ErrorReporter;

import com.dropbox.core.v2.sharing.RequestedVisibility;
import com.dropbox.core.v2.sharing.SharedLinkSettings;

import adapters.DismissClickListener;
import app.adapters.OpenUrlClickListener;
import app.adapters.ShareDropboxDialog;

import app.model.FileItem;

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
			// Only visibility is set, to public; every other setting is left null.
			SharedLinkSettings sharedLinkSettings = new SharedLinkSettings(null, null, null, null, null, RequestedVisibility.PUBLIC, null);
			link = (((DropboxAccount)file.getInfo()).client.sharing().createSharedLinkWithSettings(file.getId2(), sharedLinkSettings)).getUrl();
		}catch(Exception e){
			//Save error and show later
			error = e;
		}
		return "PostExecute";
	}

	@Override
	public final void onPostExecute(String result) {
		if(listener != null){
			ShareDropboxDialog dialog = (ShareDropboxDialog) listener;
			dialog.progressBar.setVisibility(View.GONE);
			// On error the progress bar is still hidden, while the share layout keeps its earlier
			// visibility.
			if(error != null){
				ErrorReporter.report(error, dialog.getActivity().getApplicationContext(), 0);
			}else{
				dialog.shareLayout.setVisibility(View.VISIBLE);
				dialog.urlText.setText(link);
				dialog.urlText.setOnClickListener(new OpenUrlClickListener(dialog, link));
				dialog.shareLayout.setOnClickListener(new DismissClickListener(dialog));
			}
		}
	}
	
	@Override
	public final void onProgressUpdate(Integer... values) {
		
	}
}
