/*
 * Typed Glide request builder. Each override calls the base RequestBuilder and casts the result
 * back, so chained calls keep this subclass type and its extra methods stay reachable mid-chain.
 * The casts hold because the base methods return this builder or a clone of it, and a clone keeps
 * the runtime class. GlideRequestManager creates it through as(Class), where the transcode class
 * fixes what the request produces. Beyond the covariant overrides, it adds overrideSize, loadUri
 * and two ways to combine bitmap transforms.
 */
package app.files.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Passes the transcode class straight to the base builder; the context supplies resources for
     * the request.
     */
    public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // Glide's listener replaces any listeners set earlier rather than adding to them.
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> autoClone() {
        // After autoClone, each later option call works on a copy. That is why every override
        // returns the base result rather than this.
        return (GlideRequestBuilder<TranscodeType>) super.autoClone();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> options) {
        // Merges the given options into this builder's options; values set later win over earlier
        // ones.
        return (GlideRequestBuilder<TranscodeType>) super.apply(options);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (GlideRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> dontTransform() {
        return (GlideRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the cast to this subclass holds.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> lock() {
        // The base result is discarded and this is returned, since lock changes this builder in
        // place.
        super.lock();
        return this;
    }

    @Override
    public final <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y obj) {
        // The value type must match the Option's type parameter; it is stored under that option
        // key.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, obj);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> signature(Key key) {
        // The key joins the cache key, so a changed signature makes Glide treat the same source as
        // a new resource.
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    /**
     * Named alias of override, which takes the same width and height.
     */
    public final GlideRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        // Goes to super.override and skips this class's override below; both reach the same base
        // code.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height are in pixels and replace the target's measured size when decoding.
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> placeholder(int value) {
        // The value is a drawable resource id shown while the load is in progress.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(value);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> error(int value) {
        // The value is a drawable resource id shown when the load fails.
        return (GlideRequestBuilder<TranscodeType>) super.error(value);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // Chooses which of the source and transformed data Glide writes to its disk cache.
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        // The optional variants skip resource types without a registered transform instead of
        // failing the load.
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        // Controls how the source is scaled down during decoding, before any transform runs.
        return (GlideRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> decode(Class<?> cls) {
        // Sets the resource class decoded before it is transcoded to this builder's type.
        return (GlideRequestBuilder<TranscodeType>) super.decode(cls);
    }

    /**
     * clone() above gives back a GlideRequestBuilder; apply(options) above is the one merge path.
     */

    /**
     * A null URI, or one whose scheme is not android.resource, returns the plain builder. Resource
     * URIs are loaded the same way (Glide 4.12 itself resolves them).
     */
    public final GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        // Delegates to load(Uri) below with no scheme check of its own.
        return load(uri);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> load(String str) {
        // The string may be a URL, file path or URI string; Glide resolves it when the request
        // runs.
        return (GlideRequestBuilder<TranscodeType>) super.load(str);
    }

    /**
     * Bitmaps already in memory get the DiskCacheStrategy.NONE strategy (Glide's own load(Bitmap)
     * sets it through RequestOptions.diskCacheStrategyOf).
     */
    @Override
    public final GlideRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> load(Object obj) {
        // Glide picks a model loader from the object's runtime class when the request runs.
        return (GlideRequestBuilder<TranscodeType>) super.load(obj);
    }

    /**
     * Two or more transforms are wrapped in one MultiTransformation and applied in order. Exactly one is
     * applied directly. An empty array returns this builder unchanged.
     */
    public final GlideRequestBuilder<TranscodeType> applyTransforms(Transformation<Bitmap>... transforms) {
        // A null array, unlike an empty one, throws on reading length.
        if (transforms.length > 1) {
            return (GlideRequestBuilder<TranscodeType>) super.transform(new MultiTransformation<>(transforms));
        }
        // A single transform goes through this class's transform, so it is not wrapped.
        if (transforms.length == 1) {
            return transform(transforms[0]);
        }
        // Options set earlier stay as they were.
        return this;
    }

    /**
     * Always wraps the transforms in MultiTransformation, even for one or none.
     */
    @Deprecated
    public final GlideRequestBuilder<TranscodeType> applyTransformsLegacy(Transformation<Bitmap>... transforms) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(new MultiTransformation<>(transforms));
    }

    /**
     * Applies the FIT_CENTER downsample with a FitCenter transform (Glide's fitCenter marks it
     * scale-only).
     */
    @Override
    public final GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transform) {
        // Unlike the optional variants, this transform is required: a resource type it cannot
        // handle fails the load. It replaces earlier transforms rather than adding to them.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transform);
    }
}
