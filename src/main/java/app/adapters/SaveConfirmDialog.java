/*
 * Two-button confirmation dialog. Save posts "strSkyObjOp" set to "OPTION_CONFIRM_SAVE_NOW" under
 * buildRequestKey. Cancel posts an empty bundle under the same key, so the listener tells the
 * answers apart by whether that key is present. Both buttons post only while the dialog is
 * attached, and both then close the dialog.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.R;

import app.util.AppUtils;

public class SaveConfirmDialog extends DialogFragment {
    public SaveConfirmDialog() {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is built so its window has no title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips the window animation when the fragment is not shown as a dialog.
        if (getDialog() == null)
            return;
        getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_notepad_save_confirm, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the window background transparent so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtSave = view.findViewById(R.id.txt_notepad_save_save);
        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                result.putString("strSkyObjOp", "OPTION_CONFIRM_SAVE_NOW");
                // getParentFragmentManager needs the fragment to be attached, so the result is
                // posted only when isAdded is true.
                if (isAdded())
                    getParentFragmentManager().setFragmentResult(buildRequestKey(), result);
                AppUtils.dismissDialogSafely(SaveConfirmDialog.this);
            }
        });

        TextView txtCancel = view.findViewById(R.id.txt_notepad_save_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle result = new Bundle();
                // The same attachment check applies to the empty cancel result.
                if (isAdded())
                    getParentFragmentManager().setFragmentResult(buildRequestKey(), result);
                dismiss();
            }
        });

    }

    /**
     * Built from the class's simple name through AppUtils, and used both when posting and by the
     * parent when listening.
     */
    public static final String buildRequestKey() {
        return AppUtils.buildRequestKey(SaveConfirmDialog.class.getSimpleName());
    }
}
