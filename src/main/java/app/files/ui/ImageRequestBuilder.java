/*
 * Subclass of Glide's RequestOptions whose overrides return ImageRequestBuilder, so a chain that
 * starts on this type keeps it. Every override except lock passes its arguments to the parent
 * unchanged and casts the parent's result.
 */
package app.files.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each cast holds only while the parent returns this object or a copy of the same runtime class;
 * anything else throws ClassCastException.
 */
public final class ImageRequestBuilder extends RequestOptions
{
    @Override
    public final ImageRequestBuilder transform(Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public final ImageRequestBuilder autoClone() {
        // With autoClone set, later option calls change and return a copy instead of this object,
        // and the casts depend on that copy still being an ImageRequestBuilder.
        return (ImageRequestBuilder) super.autoClone();
    }

    @Override
    public final ImageRequestBuilder apply(BaseRequestOptions<?> requestOptions) {
        return (ImageRequestBuilder) super.apply(requestOptions);
    }

    @Override
    public final ImageRequestBuilder centerCrop() {
        return (ImageRequestBuilder) super.centerCrop();
    }

    @Override
    public final ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public final ImageRequestBuilder decode(Class<?> cls) {
        return (ImageRequestBuilder) super.decode(cls);
    }

    @Override
    public final ImageRequestBuilder diskCacheStrategy(DiskCacheStrategy cacheStrategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(cacheStrategy);
    }

    @Override
    public final ImageRequestBuilder downsample(DownsampleStrategy sampleStrategy) {
        return (ImageRequestBuilder) super.downsample(sampleStrategy);
    }

    @Override
    public final ImageRequestBuilder error(int i10) {
        // The int arguments here and in override and placeholder reach the parent unchanged; this
        // class adds no checks.
        return (ImageRequestBuilder) super.error(i10);
    }

    @Override
    public final ImageRequestBuilder lock() {
        // The parent's return value is ignored and this object is returned directly, so no cast is
        // needed.
        super.lock();
        return this;
    }

    @Override
    public final ImageRequestBuilder optionalCenterCrop() {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public final ImageRequestBuilder optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public final ImageRequestBuilder optionalFitCenter() {
        return (ImageRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public final ImageRequestBuilder override(int i10, int i11) {
        return (ImageRequestBuilder) super.override(i10, i11);
    }

    @Override
    public final ImageRequestBuilder placeholder(int i10) {
        return (ImageRequestBuilder) super.placeholder(i10);
    }

    @Override
    public final ImageRequestBuilder dontTransform() {
        return (ImageRequestBuilder) super.dontTransform();
    }

    @Override
    public final <Y> ImageRequestBuilder set(Option<Y> option, Y obj) {
        return (ImageRequestBuilder) super.set(option, obj);
    }

    @Override
    public final ImageRequestBuilder signature(Key key) {
        return (ImageRequestBuilder) super.signature(key);
    }

    @Override
    public final ImageRequestBuilder optionalCircleCrop() {
        return (ImageRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public final ImageRequestBuilder theme(Resources.Theme theme) {
        return (ImageRequestBuilder) super.theme(theme);
    }
}
