/*
 * Dialog button handler that sends the user to an app-store search for the tool and then closes
 * the dialog.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class BusyboxInstallListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public BusyboxInstallListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The web search URL is the default, kept when the store app is absent.
        final Intent goMarket = new Intent(Intent.ACTION_VIEW).setData(
                Uri.parse("https://play.google.com/store/search?q=BusyBox&c=apps"));
        try {
            // getPackageInfo throws when the store package is not installed, and the empty catch
            // then keeps the web URL. Otherwise the market scheme opens the store app directly.
            activity.getPackageManager().getPackageInfo(
                    "com.android.vending", 0);
            goMarket.setData(Uri
                    .parse("market://search?q=BusyBox"));
        } catch (Exception e) {
        }

        // NEW_TASK lets the store open in its own task, and NEW_DOCUMENT gives it a separate
        // recents entry.
        goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(goMarket);
        dialog.dismiss();
    }
}
