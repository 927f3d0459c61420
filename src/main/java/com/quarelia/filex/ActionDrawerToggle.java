package com.quarelia.filex;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

/**
 * Drawer toggle whose open and close callbacks do nothing. Only the indicator sync in onPostCreate
 * uses it.
 */
public final class ActionDrawerToggle extends ActionBarDrawerToggle {
    public ActionDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        // No action bar here, so there is no open/close content description to show (0).
        super(activity, drawerLayout, 0, 0);
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
    }
}
