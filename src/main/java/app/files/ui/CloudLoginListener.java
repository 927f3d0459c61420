/*
 * Routes a cloud-login choice, sent as a fragment result with a typeKey string, to one of three
 * sign-in flows on the host activity. GDRIVE starts the Drive client's sign-in intent for a
 * result. DROPBOX checks connectivity and that the Dropbox redirect scheme resolves to exactly one
 * activity in this app's package, then starts the SDK's PKCE login. SMB registers a result
 * listener and then opens a host-scan dialog, and any other type does nothing.
 */
package app.files.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.biometric.DropboxClients;
import androidx.fragment.app.FragmentResultListener;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import app.adapters.SmbNodeDialog;
import app.drive.DriveSignInClient;
import app.util.AppUtils;

public final class CloudLoginListener implements FragmentResultListener {
    public final SuperExploperActivity activity;

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        String valAt3 = bundle.getString("typeKey");
        // typeKey must be present, because a missing key gives null and the equals call throws
        // NullPointerException.
        if (valAt3.equals("GDRIVE")) {
            SuperExploperActivity activity = this.activity;
            DriveSignInClient client = activity.driveClient.getClient(activity);
            client.reset();
            // The outcome comes back through the activity's onActivityResult under request code
            // 100, so that code must match there.
            activity.startActivityForResult(client.getSignInIntent(), 100);
        } else if (valAt3.equals("DROPBOX")) {
            Activity c = this.activity;
            int defaultValue = AppUtils.DEFAULT_VALUE;
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            boolean linkAllowed = false;
            // With no active connected network the Dropbox branch does nothing at all, not even
            // setting the pending flag.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                SuperExploperActivity activity = this.activity;
                // Set before the scheme checks, so it stays true even when linking is then refused
                // by the dialog or aborted by an exception.
                activity.addDropboxPending = true;
                // The identifier is the app name, a slash and the version name; for example name X
                // and version 2.1 give X/2.1.
                String clientIdentifier = activity.getResources().getString(R.string.app_name) + "/" + AppUtils.getAppVersionName(activity.getApplicationContext());
                DbxRequestConfig clientConfig = DropboxClients.requestConfig(clientIdentifier);
                // Scopes requested in the authorization; the same list is passed to
                // startOAuth2PKCE below.
                List<String> linkedList = Arrays.asList("account_info.read", "files.metadata.write", "files.metadata.read", "files.content.read", "files.content.write", "file_requests.read", "file_requests.write");
                AuthActivity.Companion bVar = AuthActivity.Companion;
                Intent intent = new Intent("android.intent.action.VIEW");
                // Probe intent for the redirect URI db-<app key>://1/connect, used only to count
                // which activities would receive the login callback.
                intent.setData(Uri.parse("db-" + DropboxClients.APP_KEY + "://1/connect"));
                List<ResolveInfo> handlers = activity.getPackageManager().queryIntentActivities(intent, 0);
                // No handler means the manifest lacks the auth activity for this scheme; the
                // exception is not caught here and propagates out of onFragmentResult.
                if (handlers.size() == 0) {
                    throw new IllegalStateException("URI scheme in your app's manifest is not set up correctly. You should have a "
                            + AuthActivity.class.getName() + " with the scheme: " + "db-" + DropboxClients.APP_KEY);
                }
                // Two or more handlers make the callback target ambiguous, so the user sees a
                // warning and linkAllowed stays false.
                if (handlers.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Security alert");
                    builder.setMessage("Another app on your phone may be trying to pose as the app you are currently using. The malicious app can't access your account, but linking to Dropbox has been disabled as a precaution. Please contact support@dropbox.com.");
                    builder.setPositiveButton("OK", null);
                    builder.show();
                } else {
                    // With exactly one handler, it must have activityInfo and share this app's
                    // package name, otherwise an IllegalStateException is thrown before
                    // linkAllowed is set.
                    ResolveInfo queryIntentActivities2 = handlers.get(0);
                    // the only handler of the scheme must belong to this app
                    if ((queryIntentActivities2 != null ? queryIntentActivities2.activityInfo : null) == null
                            || !Objects.equals(activity.getPackageName(), queryIntentActivities2.activityInfo.packageName)) {
                        throw new IllegalStateException("There must be a " + AuthActivity.class.getName()
                                + " within your app's package registered for your URI scheme ("
                                + "db-" + DropboxClients.APP_KEY
                                + "). However, it appears that an activity in a different package is registered for that scheme instead. If you have multiple apps that all want to use the same accesstoken pair, designate one of them to do authentication and have the other apps launch it and then retrieve the token pair from it.");
                    }
                    linkAllowed = true;
                }
                if (linkAllowed) {
                    String a = linkedList != null ? TextUtils.join(" ", linkedList) : null;
                    // The request is stored in a static field for the auth activity to read when
                    // it starts, so it must be set before startActivity.
                    // The SDK keeps the PKCE request for AuthActivity and starts it.
                    Auth.startOAuth2PKCE(activity, DropboxClients.APP_KEY, clientConfig, DropboxClients.host, linkedList);
                }
            }
        } else if (valAt3.equals("SMB")) {
            SuperExploperActivity superExploperActivity = this.activity;
            SmbNodeDialog smbNodeDialog = new SmbNodeDialog();
            // The listener is registered before the dialog is shown, keyed by the dialog's class
            // name and bound to the activity's lifecycle, so the scan result is delivered to it.
            superExploperActivity.getSupportFragmentManager().setFragmentResultListener(AppUtils.buildRequestKey(SmbNodeDialog.class.getSimpleName()), superExploperActivity, new SuperExploperHostListener(superExploperActivity));
            // The tag appends the current time cast to int, which keeps only the low 32 bits and
            // can be negative.
            smbNodeDialog.show(superExploperActivity.getSupportFragmentManager(), "dlg_smbscanhost_" + ((int) System.currentTimeMillis()));
        }
    }

    public CloudLoginListener(SuperExploperActivity SuperExploperActivity) {
        this.activity = SuperExploperActivity;
    }
}
