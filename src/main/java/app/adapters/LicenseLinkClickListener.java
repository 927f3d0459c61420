/*
 * Opens the license URL for the tapped row of AboutLicenseAdapter in an external viewer. If that
 * fails, it shows an InfoOkDialog with the error text instead. The row index travels in the
 * clicked view's tag, so the adapter must set it to a valid position in its licenses list.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quarelia.filex.R;

public final class LicenseLinkClickListener implements View.OnClickListener {
    public final AboutLicenseAdapter owner;

    public LicenseLinkClickListener(final AboutLicenseAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        // The tag is read through toString, so both an Integer and a numeric String work. A
        // non-numeric tag throws NumberFormatException outside the try.
        final Integer index = Integer.parseInt(v.getTag().toString());
        final String url = this.owner.licenses.get(index).url;

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(url));

            owner.fragment.startActivity(intent);
        } catch (final Exception ex) {
            final String msg = "Unable to open the url " + url
                    + " in a browser due to error: "
                    + ex.getLocalizedMessage();
            final InfoOkDialog infoDialog = new InfoOkDialog();
            final Context appContext
                    = this.owner.fragment.getApplicationContext();
            final Bundle args = new Bundle();

            // These keys must match the ones InfoOkDialog reads. The false flag hides the cancel
            // button, and both labels come from string resources of the application context.
            args.putString("strKeyInfoTitle", "");
            args.putString("strKeyInfoMsg", msg);
            args.putBoolean("srcKeyIScancelVisible", false);
            args.putString("srcKeyCanelLabel",
                    appContext.getString(R.string.no));
            args.putString("srcKeyOkLabel",
                    appContext.getString(R.string.ok));
            infoDialog.setArguments(args);
            // The tag includes the current time cast to int, so repeated failures usually get
            // distinct tags.
            infoDialog.show(this.owner.fragment.getSupportFragmentManager(),
                    "dlg_info_license_" + (int) System.currentTimeMillis());
        }
    }
}
