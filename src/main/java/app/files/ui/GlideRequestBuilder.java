package app.files.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * Narrows the fluent calls of the base builder so every chained call returns this subclass and
 * chains keep their type.
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder {
    public GlideRequestBuilder(Glide glide, RequestManager requestManager, Class cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public final RequestBuilder D(e7.f listener) {
        return (GlideRequestBuilder) super.D(listener);
    }

    @Override
    public final e7.a_2 C() {
        return (GlideRequestBuilder) super.C();
    }

    @Override
    public final RequestBuilder E_2(e7.a_2 options) {
        return (GlideRequestBuilder) super.E_2(options);
    }

    @Override
    public final e7.a_2 x(Resources.Theme theme) {
        return (GlideRequestBuilder) super.x(theme);
    }

    @Override
    public final e7.a_2 r() {
        return (GlideRequestBuilder) super.r();
    }

    /**
     * Copies the builder through the base clone, so later changes to the copy leave this one as it
     * is.
     */
    @Override
    public final GlideRequestBuilder<TranscodeType> c_4() {
        return (GlideRequestBuilder) super.c_4();
    }

    /**
     * Sets the flag directly and returns this same builder without calling the base method.
     */
    @Override
    public final e7.a_2 k() {
        F = true;
        return this;
    }

    @Override
    public final e7.a_2 u(n6.h_2 option, Object obj) {
        return (GlideRequestBuilder) super.u(option, obj);
    }

    @Override
    public final e7.a_2 v(n6.f key) {
        return (GlideRequestBuilder) super.v(key);
    }

    /**
     * Named alias of p, which takes the same width and height.
     */
    public final GlideRequestBuilder<TranscodeType> overrideSize(int width, int height) {
        return (GlideRequestBuilder) super.p(width, height);
    }

    @Override
    public final e7.a_2 p(int width, int height) {
        return (GlideRequestBuilder) super.p(width, height);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> q(int value) {
        return (GlideRequestBuilder) super.q(value);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> g(int value) {
        return (GlideRequestBuilder) super.g(value);
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> e(p6.l_2 strategy) {
        return (GlideRequestBuilder) super.e(strategy);
    }

    @Override
    public final e7.a_2 m() {
        return (GlideRequestBuilder) super.m();
    }

    @Override
    public final e7.a_2 l() {
        return (GlideRequestBuilder) super.l();
    }

    @Override
    public final e7.a_2 w() {
        return (GlideRequestBuilder) super.w();
    }

    @Override
    public final e7.a_2 n() {
        return (GlideRequestBuilder) super.n();
    }

    @Override
    public final e7.a_2 f(w6.k_2 downsampleStrategy) {
        return (GlideRequestBuilder) super.f(downsampleStrategy);
    }

    @Override
    public final e7.a_2 d(Class cls) {
        return (GlideRequestBuilder) super.d(cls);
    }

    /**
     * Goes through c_4, so clone and c_4 both give back a GlideRequestBuilder.
     */
    @Override
    public final Object clone() {
        return c_4();
    }

    /**
     * Routes to E_2 instead of the base a, so merging options always runs through the E_2 path.
     */
    @Override
    public final e7.a_2 a(e7.a_2 options) {
        return (GlideRequestBuilder) super.E_2(options);
    }

    /**
     * A null URI, or one whose scheme is not android.resource, returns the plain builder. Resource
     * URIs are also passed through F.
     */
    public final GlideRequestBuilder<TranscodeType> loadUri(Uri uri) {
        RequestBuilder requestBuilder = O(uri);
        return (GlideRequestBuilder) ((uri == null || !"android.resource".equals(uri.getScheme())) ? requestBuilder : F(requestBuilder));
    }

    @Override
    public final RequestBuilder N(String str) {
        return (GlideRequestBuilder) O(str);
    }

    /**
     * Bitmaps already in memory get the p6.l_2.a strategy, set through e7.g_2.D.
     */
    @Override
    public final RequestBuilder L(Bitmap bitmap) {
        return (GlideRequestBuilder) O(bitmap).E_2(e7.g_2.D(p6.l_2.a));
    }

    @Override
    public final GlideRequestBuilder<TranscodeType> M(Object obj) {
        return (GlideRequestBuilder) O(obj);
    }

    /**
     * Two or more transforms are wrapped in one n6.g_2 and applied in order. Exactly one is
     * applied directly. An empty array calls t() and returns this builder unchanged.
     */
    public final GlideRequestBuilder<TranscodeType> applyTransforms(n6.m_2<Bitmap>... transforms) {
        if (transforms.length > 1) {
            return (GlideRequestBuilder) A(new n6.g_2<>(transforms), true);
        }
        if (transforms.length == 1) {
            return (GlideRequestBuilder) z(transforms[0]);
        }
        t();
        return this;
    }

    /**
     * Always wraps the transforms in n6.g_2, even for one or none.
     */
    @Deprecated
    public final GlideRequestBuilder<TranscodeType> applyTransformsLegacy(n6.m_2<Bitmap>... transforms) {
        return (GlideRequestBuilder) A(new n6.g_2<>(transforms), true);
    }

    /**
     * Applies the w6.k_2.a downsample with a w6.p_2 transform, then sets K on the options that
     * result.
     */
    @Override
    public final e7.a_2 h() {
        e7.a_2 options = B(w6.k_2.a, new w6.p_2());
        options.K = true;
        return (GlideRequestBuilder) options;
    }

    @Override
    public final e7.a_2 z(n6.m_2 transform) {
        return (GlideRequestBuilder) A(transform, true);
    }
}
