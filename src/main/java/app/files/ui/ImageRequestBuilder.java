package app.files.ui;

import android.content.res.Resources;

/**
 * Overrides each chained option so it returns this subclass type and calls stay typed as
 * ImageRequestBuilder.
 */
public final class ImageRequestBuilder extends e7.g_2
{
    @Override
    public final e7.a_2 z(n6.m_2 transformation) {
        return (ImageRequestBuilder) A(transformation, true);
    }

    @Override
    public final e7.a_2 C() {
        return (ImageRequestBuilder) super.C();
    }

    @Override
    public final ImageRequestBuilder a(e7.a_2<?> requestOptions) {
        return (ImageRequestBuilder) super.a(requestOptions);
    }

    @Override
    public final e7.a_2 b() {
        return (ImageRequestBuilder) super.b();
    }

    @Override
    public final e7.a_2 c_4() {
        return (ImageRequestBuilder) super.c_4();
    }

    @Override
    public final Object clone() {
        // Clones through c_4, the same call the c_4 override makes.
        return (ImageRequestBuilder) super.c_4();
    }

    @Override
    public final e7.a_2 d(Class cls) {
        return (ImageRequestBuilder) super.d(cls);
    }

    @Override
    public final e7.a_2 e(p6.l_2 cacheStrategy) {
        return (ImageRequestBuilder) super.e(cacheStrategy);
    }

    @Override
    public final e7.a_2 f(w6.k_2 sampleStrategy) {
        return (ImageRequestBuilder) super.f(sampleStrategy);
    }

    @Override
    public final e7.a_2 g(int i10) {
        return (ImageRequestBuilder) super.g(i10);
    }

    @Override
    public final e7.a_2 k() {
        this.F = true;
        return this;
    }

    @Override
    public final e7.a_2 l() {
        return (ImageRequestBuilder) super.l();
    }

    @Override
    public final e7.a_2 m() {
        return (ImageRequestBuilder) super.m();
    }

    @Override
    public final e7.a_2 n() {
        return (ImageRequestBuilder) super.n();
    }

    @Override
    public final e7.a_2 p(int i10, int i11) {
        return (ImageRequestBuilder) super.p(i10, i11);
    }

    @Override
    public final e7.a_2 q(int i10) {
        return (ImageRequestBuilder) super.q(i10);
    }

    @Override
    public final e7.a_2 r() {
        return (ImageRequestBuilder) super.r();
    }

    @Override
    public final e7.a_2 u(n6.h_2 option, Object obj) {
        return (ImageRequestBuilder) super.u(option, obj);
    }

    @Override
    public final e7.a_2 v(n6.f key) {
        return (ImageRequestBuilder) super.v(key);
    }

    @Override
    public final e7.a_2 w() {
        return (ImageRequestBuilder) super.w();
    }

    @Override
    public final e7.a_2 x(Resources.Theme theme) {
        return (ImageRequestBuilder) super.x(theme);
    }
}
