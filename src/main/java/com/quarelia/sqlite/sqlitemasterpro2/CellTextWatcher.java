package com.quarelia.sqlite.sqlitemasterpro2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Copies a cell's text into the adapter's editableRows as it is typed, like FocusSaveListener
 * does on focus loss. The EditText's tag holds the cell position. A disabled field (a null or
 * blob cell) is left alone, so its "null" marker is not stored as text.
 */
public final class CellTextWatcher implements TextWatcher {
    /**
     * Both fields are public and final, so one watcher stays tied to one cell's EditText for its
     * lifetime.
     */
    public final RowInsertAdapter adapter;
    public final EditText editText;

    public CellTextWatcher(RowInsertAdapter adapter, EditText editText) {
        this.adapter = adapter;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A disabled field or an untagged one (a view not yet bound to a cell) is skipped before
        // the tag is parsed.
        if (!editText.isEnabled() || editText.getTag() == null) {
            return;
        }
        // The tag must be a decimal int string, such as "3"; any other tag throws
        // NumberFormatException here.
        int position = Integer.parseInt(editText.getTag().toString());
        // An out-of-range position is ignored rather than thrown.
        if (position < 0 || position >= adapter.editableRows.size()) {
            return;
        }
        adapter.editableRows.get(position).name = s.toString();
        adapter.editableRows.get(position).modified = false;
    }
}
