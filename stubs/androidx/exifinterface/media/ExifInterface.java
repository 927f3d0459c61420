// Stand-in for AndroidX ExifInterface (androidx.exifinterface.media.ExifInterface, artifact
// androidx.exifinterface:exifinterface), which no registry here serves. Glide's ExifInterfaceImageHeaderParser
// reads a picture's orientation through it; this one reads the Exif tags with the platform's
// android.media.ExifInterface. Only the members Glide calls: the InputStream constructor and getAttributeInt.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
