package app.files.ui;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.quarelia.filex.MyGlideModule;

import java.util.Collections;
import java.util.Set;

public final class GlideHelper
{
    /** The one manager for the application context (made on first use). */
    private static GlideRequestManager applicationManager;

    /**
     * Returns the manager for the application context, so requests do not follow this activity's
     * lifecycle.
     */
    @Deprecated
    public static GlideRequestManager getGlideRequestManager(Activity activity) {
        return getApplicationManager(activity.getApplicationContext());
    }

    /**
     * Builds the application manager once: Glide is set up, the app's module adds its FileItem loader to the
     * registry (no annotation processor generates that step here), and the manager starts at once, as Glide's
     * own application lifecycle does.
     */
    public static synchronized GlideRequestManager getApplicationManager(Context context) {
        if (applicationManager == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Glide glide = Glide.get(appContext);
            new MyGlideModule().registerComponents(appContext, glide, glide.getRegistry());
            applicationManager = new GlideRequestManager(glide, new ApplicationLifecycle(), new NoDescendants(), appContext);
        }
        return applicationManager;
    }

    /** The application's lifecycle: always started, never stopped. */
    static final class ApplicationLifecycle implements Lifecycle {
        @Override
        public void addListener(LifecycleListener listener) {
            listener.onStart();
        }

        @Override
        public void removeListener(LifecycleListener listener) {
        }
    }

    /** The application manager has no child managers. */
    static final class NoDescendants implements RequestManagerTreeNode {
        @Override
        public Set<RequestManager> getDescendants() {
            return Collections.emptySet();
        }
    }
}
