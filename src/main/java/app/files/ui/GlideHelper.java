package app.files.ui;

import android.app.Activity;

public final class GlideHelper
{
    /**
     * Returns the manager for the application context, so requests do not follow this activity's
     * lifecycle.
     */
    @Deprecated
    public static GlideRequestManager getGlideRequestManager(Activity activity) {
        return ((GlideRequestManager) com.bumptech.glide.c_2.f(activity.getApplicationContext()));
    }
}
