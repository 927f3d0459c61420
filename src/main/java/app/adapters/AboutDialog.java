/*
 * Shows a title-less about dialog with the app version in a custom font, a vertical RecyclerView
 * of licenses from AboutLicenseAdapter, and four buttons. Setup is spread over the fragment
 * lifecycle: onCreate picks the no-title style, onCreateView inflates the layout, onViewCreated
 * binds the views and click handlers, and onStart sets the window animation once the dialog
 * exists. The send-log, send-email and rate buttons each call an AppUtils helper with the host
 * activity and then dismiss. The OK button only dismisses.
 */
package app.adapters;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.quarelia.filex.R;

public class AboutDialog extends DialogFragment {

    /**
     * Public no-argument constructor, which the fragment framework needs when it recreates the
     * dialog after a configuration change.
     */
    public AboutDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before the dialog is built, so that no title bar takes space
        // above the layout.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is shown embedded rather than as a dialog, and
        // then there is no window to animate.
        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState
    ) {
        final View rootView = inflater.inflate(R.layout.dialog_about_me,
                container);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final Dialog dialog = getDialog();

        super.onViewCreated(view, savedInstanceState);

        // The decor view is made transparent so that only the layout's own background shows.
        dialog.getWindow().getDecorView()
                .setBackgroundResource(android.R.color.transparent);

        final TextView txtAboutMe =
                view.findViewById(R.id.txtAboutMe);
        // The text is the fixed prefix plus the version name that AppUtils reads through the
        // application context.
        txtAboutMe.setText("FILEX "
                + AppUtils.getAppVersionName(
                        getActivity().getApplicationContext()));
        AppUtils.applyCustomFont(txtAboutMe,
                getActivity().getApplicationContext());

        final RecyclerView rcvLicenses
                = view.findViewById(R.id.rcvAboutMeLicense);
        final AboutLicenseAdapter licAdapter
                = new AboutLicenseAdapter(getActivity());

        rcvLicenses.setLayoutManager(new LinearLayoutManager(
                getActivity().getApplicationContext()));
        rcvLicenses.setAdapter(licAdapter);

        // Send-log passes the device info from AppUtils and true as the last argument. Send-email
        // below passes an empty string and false instead.
        view.findViewById(R.id.txtAboutMeSendLog)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AppUtils.sendFeedbackEmail(
                                AppUtils.getDeviceInfo(getActivity()),
                                getActivity(), true);
                        dismiss();
                    }
                });

        view.findViewById(R.id.txtAboutMeSendEmail)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AppUtils.sendFeedbackEmail("", getActivity(), false);
                        dismiss();
                    }
                });

        view.findViewById(R.id.txtAboutMeOK)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dismiss();
                    }
                });

        view.findViewById(R.id.txtAboutMeRateMe)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        AppUtils.openRatingPage(getActivity());
                        dismiss();
                    }
                });
    }
}
