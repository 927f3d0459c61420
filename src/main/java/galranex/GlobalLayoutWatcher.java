/*
 * Manages the lifetime of one layout listener. The attached flag stops repeated attach or detach
 * calls from registering or unregistering twice. A missing activity, window or decor view only
 * skips the decor-view step and never throws.
 */
package galranex;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import ads.ViewLayoutHelper;
import adsruntime.AdsRuntime;

/**
 * Adds a global layout listener to the activity's decor view and the given view; detach removes
 * it from the activity's decor view.
 */
public final class GlobalLayoutWatcher {
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public final View view;
    /**
     * Not final, so the activity may be replaced or cleared; attach and detach read it at the
     * moment they are called.
     */
    public Activity activity;
    public boolean attached;

    public boolean pendingDetach;
    public boolean pendingAttach;

    public GlobalLayoutWatcher(Activity activity, View view,ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.activity = activity;
        this.view = view;
        this.layoutListener = listener;
    }

    /**
     * The view registration through ViewLayoutHelper happens even when the activity is null or its
     * window or decor view is missing; only the decor-view step is skipped in those cases.
     */
    public final void attach() {
        if (!this.attached) {
            Activity activity = this.activity;
            ViewTreeObserver viewTreeObserver = null;
            if (activity != null) {
                ViewTreeObserver.OnGlobalLayoutListener listener = this.layoutListener;
                Window window = activity.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView != null) {
                        viewTreeObserver = decorView.getViewTreeObserver();
                    }
                }
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(listener);
                }
            }
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = this.layoutListener;
            ViewLayoutHelper helper = AdsRuntime.instance.viewHelper;
            ViewLayoutHelper.attachLayoutListener(this.view, onGlobalLayoutListener);
            // Set after both registrations, so a second attach call returns at once instead of
            // adding the same listener again.
            this.attached = true;
        }
    }

    public final void detach() {
        Activity activity = this.activity;
        // A null activity makes detach do nothing and leaves attached true.
        if (activity == null || !this.attached) {
            return;
        }
        ViewTreeObserver.OnGlobalLayoutListener listener = this.layoutListener;
        Window window = activity.getWindow();
        ViewTreeObserver viewTreeObserver = null;
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                viewTreeObserver = decorView.getViewTreeObserver();
            }
        }
        if (viewTreeObserver != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);

        }
        // Clearing the flag lets a later attach register the listener again.
        this.attached = false;
    }
}
