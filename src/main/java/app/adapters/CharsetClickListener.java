/*
 * Handles a tap on a charset row. It reads the row's position tag and takes the charset of that
 * item. It then posts the charset's name under "strCharSetSelected" with CharsetPickerDialog's
 * request key and dismisses the dialog.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import app.util.AppUtils;

import java.nio.charset.Charset;

public final class CharsetClickListener implements View.OnClickListener {

    public final CharsetAdapter adapter;

    public CharsetClickListener(CharsetAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set in onBindViewHolder, parsed back from its string
        // form.
        Integer position = Integer.parseInt(v.getTag().toString());

        CharsetAdapter.CharsetSelectListener listener = this.adapter.listener;

        if (listener == null)
            return;

        Charset charset = this.adapter.items.get(position.intValue()).charset;

        // The cast requires the adapter's listener to be a CharsetPickerDialog instance.
        CharsetPickerDialog dialog = (CharsetPickerDialog) listener;
        Bundle result = new Bundle();
        result.putString("strCharSetSelected", charset.name());
        // The result is posted only while the dialog is attached to a fragment manager, but the
        // dialog is dismissed in every case.
        if (dialog.isAdded())
            dialog.getParentFragmentManager().setFragmentResult(CharsetPickerDialog.buildRequestKey(), result);
        AppUtils.dismissDialogSafely(dialog);
    }
}
