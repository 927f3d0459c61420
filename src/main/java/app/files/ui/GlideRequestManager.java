/*
 * Request manager that hands out GlideRequestBuilder instances instead of plain builders and keeps
 * every stored default options object an ImageRequestBuilder. The base asBitmap and asDrawable
 * build through as(Class), which is overridden here, so their results can be cast.
 */
package app.files.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glideContext, Lifecycle requestTracker, RequestManagerTreeNode lifecycle, Context context) {
        super(glideContext, requestTracker, lifecycle, context);
    }

    @Override
    public final GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public final GlideRequestBuilder<Drawable> load(String str) {
        // String loads build on asDrawable, so they yield drawables.
        return asDrawable().load(str);
    }

    @Override
    public final GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public final <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> cls) {
        // glide and context are fields of the base class; this manager is passed in as the
        // builder's owner.
        return new GlideRequestBuilder<>(glide, this, cls, context);
    }

    @Override
    protected final synchronized void setRequestOptions(RequestOptions options) {
        // Options that are already an ImageRequestBuilder are kept as they are. Any others are
        // applied onto a fresh ImageRequestBuilder.
        if (options instanceof ImageRequestBuilder) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new ImageRequestBuilder().apply(options));
        }
    }
}
