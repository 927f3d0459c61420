package com.quarelia.filex;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

import drawer.DrawerToggleBase;

/**
 * Drawer toggle whose open and close callbacks do nothing. Only the indicator sync in onPostCreate
 * uses it.
 */
public final class ActionDrawerToggle extends DrawerToggleBase {
    public ActionDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
    }

    @Override
    public final void onDrawerOpened() {
    }

    @Override
    public final void onDrawerClosed() {
    }
}
