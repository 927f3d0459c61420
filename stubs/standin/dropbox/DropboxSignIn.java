/*
 * Stands in for Dropbox's sign-in, the page that the SDK's AuthActivity opens in the browser
 * (https://<web host>/1/connect?k=<app key>&state=...&extra_query_params=code_challenge=...), which
 * can't be had here. Its one user (DropboxServer's account) allows the app at once, and it answers as the
 * real page does: the browser is sent to db-<app key>://1/connect with an authorization code, which
 * AuthActivity trades at the API stand-in's oauth2/token. The code is the PKCE challenge itself, so the
 * token call proves it holds the verifier.
 */
package standin.dropbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class DropboxSignIn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        String challenge = "";
        String extra = request.getQueryParameter("extra_query_params");
        for (String pair : (extra == null ? "" : extra).split("&")) {
            if (pair.startsWith("code_challenge=")) {
                challenge = pair.substring("code_challenge=".length());
            }
        }
        // The app key is not checked, so any key gets a code, where the real page refuses an
        // unknown app.
        Uri answer = new Uri.Builder().scheme("db-" + request.getQueryParameter("k")).authority("1").path("/connect")
                .appendQueryParameter("oauth_token", "oauth2code:")
                .appendQueryParameter("oauth_token_secret", challenge)
                .appendQueryParameter("uid", DropboxServer.UID)
                .appendQueryParameter("state", request.getQueryParameter("state"))
                .build();
        startActivity(new Intent(Intent.ACTION_VIEW, answer).addCategory(Intent.CATEGORY_BROWSABLE));
        finish();
    }
}
