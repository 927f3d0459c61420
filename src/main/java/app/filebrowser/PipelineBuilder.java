package app.filebrowser;

import android.os.Environment;

import java.io.File;

import app.ads.bh0;
import app.ads.jd0;
import app.ads.jl0;
import app.ads.ld0;
import app.ads.ml0;
import app.ads.mo0;
import app.ads.nj1;
import app.ads.qf_2;
import app.ads.ti1;
import app.ads.y9_2;

/**
 * Builder for an ld0; each field is held as Object and cast to its real type when zzh() runs.
 */
public final class PipelineBuilder implements jl0 {
    public Object oneValue;
    public Object path;
    public Object storageDirectory;
    public Object commaSeparator;
    public Object quoteSeparator;

    /**
     * Only storageDirectory is set here; the other fields stay null until a() and b() or a later
     * assignment fill them.
     */
    public PipelineBuilder(jd0 directorySource) {
        this.storageDirectory = directorySource;
    }

    /**
     * The default constructor fills the fields with Strings, and zzh() later casts them to mo0,
     * ml0, nj1, ti1 and jd0.
     */
    public PipelineBuilder() {

        File file = 
            Environment.getExternalStorageDirectory();

        storageDirectory = (Object) file;
        path = file.getPath();
        oneValue = new String("1");
        commaSeparator = new String(",");
        quoteSeparator = new String("'");
    }



    /**
     * Replaces path and returns this, so calls can be chained.
     */
    @Override
    public final jl0 a(nj1 pathSource) {

        this.path = pathSource;
        return this;
    }

    @Override
    public final jl0 b(ti1 valueSource) {

        this.oneValue = valueSource;
        return this;
    }

    /**
     * Both separators are passed to a.d_2.w with their target types before they are used as
     * arguments.
     */
    @Override
    public final bh0 zzh() {

        a.d_2.w((mo0) this.commaSeparator,
            mo0.class);

        a.d_2.w((ml0) this.quoteSeparator,
            ml0.class);

        wa.a_2 factory = new wa.a_2();
        y9_2 pool = new y9_2(5);
        b7.c_2 lineBuffer = new b7.c_2(7);
        a0.d_2 retryPolicy = new a0.d_2(7);
        mo0 valueSource = (mo0) this.commaSeparator;
        ml0 directorySource = (ml0) this.quoteSeparator;
        qf_2 threadPolicy = ag.a_2.x();

        // These casts throw ClassCastException when the field still holds the constructor's String
        // or File.
        nj1 pathSource = 
            (nj1)this.path;

        ti1 numberFormatFactory = 
            (ti1)this.oneValue;

        jd0 directoryComponent = 
            (jd0)this.storageDirectory;

        return new ld0(
            directoryComponent, factory, pool, lineBuffer, 
            retryPolicy, valueSource, directorySource, 
            threadPolicy, pathSource, numberFormatFactory);
    }

}
