/*
 * Logs in to Dropbox in the background from a stored credential, building an account and fetching
 * its display name, then on the main thread saves it as a cloud account and opens it. The context,
 * accountId, credential and listener must be set before execute, and the listener must be a
 * SuperExploperActivity.
 */
package app.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.activity.CloudStore;
import androidx.biometric.DropboxClients;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import app.files.ui.CloudAccount;
import com.dropbox.core.oauth.DbxCredential;
import app.model.FileItem;
import app.util.AppUtils;

public final class DropboxLoginTask extends AsyncTask<FileItem, Integer, String> {
	public Context context;
	public String accountId;
	
	//Param
	public DbxCredential credential = null;
	
	public interface Listener{
	}
	
	public DropboxAccount account = null;
	
	//Listener
	public Listener listener = null;
	
	@Override
	public final String doInBackground(FileItem... params) {
		try{
   			// The client identifier is the app name and version joined by a slash.
   			account = DropboxClients.createAccount(context.getResources().getString(R.string.app_name)+"/"+AppUtils.getAppVersionName(context), credential.getAccessToken(), accountId, credential.getRefreshToken());
   			// The display name is read here, off the main thread.
   			account.name = account.client.users().getCurrentAccount().getName().getDisplayName();
		}catch(Exception e){
			// A failed login leaves the account unset
			Log.e("SEA", "Dropbox login failed", e);
		}
		return "PostExecute";
	}

	@Override
	public final void onPostExecute(String result) {
		if(listener != null && account != null){
			// If login failed, account is null and nothing is stored.
			String accountName = account.name;
			SuperExploperActivity activity = (SuperExploperActivity) listener;
			String token = credential.getAccessToken();
			Log.d("SEA", "Adding dropbox id in pref:" + accountId);
			// The label falls back to the account id when the display name is null or empty.
			CloudAccount cloudAccount = new CloudAccount("DROPBOX", accountName != null && !accountName.equals("") ? accountName : accountId, accountId, 0, token, accountName);
			// The refresh token is copied onto the saved account along with the access token.
			cloudAccount.refreshToken = credential.getRefreshToken();
			CloudStore.saveAccount(cloudAccount, activity.getApplicationContext());
			activity.openDropbox(accountId);
		}
	}
	
	@Override
	public final void onProgressUpdate(Integer... values) {
	}
}
