/*
 * Import settings kept as plain Objects with chainable setters. The no-argument constructor fills
 * in every default, while the other constructor sets only the directory and leaves the rest null.
 */
package app.filebrowser;

import android.os.Environment;

import java.io.File;


/**
 * Holds the CSV import settings of DisplayImportFile: path, headers flag, field separator and quote.
 */
public final class PipelineBuilder {
    public Object oneValue;
    public Object path;
    public Object storageDirectory;
    public Object commaSeparator;
    public Object quoteSeparator;

    public PipelineBuilder(Object directorySource) {
        this.storageDirectory = directorySource;
    }

    /**
     * The defaults are the external storage directory and its path, the value "1", a comma
     * separator and a single quote.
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
     * Both setters return this so that calls can be chained.
     */
    public final PipelineBuilder a(Object pathSource) {

        this.path = pathSource;
        return this;
    }

    public final PipelineBuilder b(Object valueSource) {

        this.oneValue = valueSource;
        return this;
    }

}
