package app.files.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Makes every builder it hands out a GlideRequestBuilder, so the custom typed chain is always
 * used.
 */
public final class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glideContext, Lifecycle requestTracker, RequestManagerTreeNode lifecycle, Context context) {
        super(glideContext, requestTracker, lifecycle, context);
    }

    @Override
    public final GlideRequestBuilder<Bitmap> l() {
        return (GlideRequestBuilder) k(Bitmap.class).E_2(w);
    }

    @Override
    public final RequestBuilder p(String str) {
        return (GlideRequestBuilder) m().N(str);
    }

    @Override
    public final RequestBuilder m() {
        return (GlideRequestBuilder) super.m();
    }

    @Override
    public final RequestBuilder k(Class cls) {
        return new GlideRequestBuilder<>(m, this, cls, n);
    }

    /**
     * Default options that are not already ImageRequestBuilder are merged into a new one first, so
     * the stored options always have that type.
     */
    @Override
    public final void r(e7.g_2 options) {
        if (options instanceof ImageRequestBuilder) {
            super.r(options);
        } else {
            super.r(new ImageRequestBuilder().a(options));
        }
    }
}
