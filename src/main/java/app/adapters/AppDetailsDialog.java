/*
 * Dialog that explains how to grant usage access for app details. OK opens the system usage-access
 * settings screen and closes the dialog; Cancel just closes it.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.R;

public class AppDetailsDialog extends DialogFragment {

    /**
     * Context captured in onAttach; it builds the message text and launches the settings screen.
     */
    public Context context = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_apps_enable_details, container);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Transparent window background, so only the inflated layout's own drawing is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtEnableDetails = view.findViewById(R.id.txt_files_app_details_info);
        // The app_name string resource is inserted into the instruction text.
        String msg = "To enable app details please click on Settings, then select " + context.getString(R.string.app_name) + ", Turn on 'Permit usage access' to allow app details.";
        txtEnableDetails.setText(msg);

        View txtOk = view.findViewById(R.id.txt_files_app_details_enable_ok);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system screen where usage access is granted. FLAG_ACTIVITY_NEW_TASK
                // lets the start succeed even when context is not an Activity. The dialog is
                // dismissed right after launching.
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS );
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dismiss();
            }
        });

        View txtCancel = view.findViewById(R.id.txt_files_app_details_enable_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AppDetailsDialog.this.dismiss();
            }
        });
    }
}
