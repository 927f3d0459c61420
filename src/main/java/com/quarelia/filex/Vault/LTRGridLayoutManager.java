/*
 * Grid layout manager that always lays items out left to right, even under a right-to-left locale;
 * the context-only constructor uses three columns.
 */
package com.quarelia.filex.Vault;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class LTRGridLayoutManager extends GridLayoutManager {

    public LTRGridLayoutManager(Context context) {
        super(context, 3);
    }

    public LTRGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean isLayoutRTL() {
        return false; // forces LTR
    }
}
