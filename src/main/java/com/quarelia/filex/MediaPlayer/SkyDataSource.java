package com.quarelia.filex.MediaPlayer;

import android.net.Uri;
import android.util.Log;

import app.model.FileItem;

import java.io.IOException;
import java.io.InputStream;

import r1.f;
import r1.i_2;
import r1.u_2;

/**
 * Data source that serves media bytes from the player's current FileItem stream, with support for
 * starting at an offset and for a bounded length.
 */
public final class SkyDataSource implements f {

    private static final String TAG = "SkyDataSource";

    public static final class SkyDataSourceException extends IOException {

        public SkyDataSourceException(Exception e) {
            super(e);
        }

    }

    public static final class SkyDataSourceFactory implements f.a_2 {
    
        @Override
        public f a() {
            return new SkyDataSource();
        }
    }

    public Uri uri;

    public InputStream inputStream;
    public long bytesRemaining;
    public boolean opened;

    /**
     * Makes up to MAX_RETRIES attempts to open the stream and rethrows the last failure. The loop
     * always runs at least once, so e is never null when it is thrown.
     */
    public final InputStream openStream(FileItem item) throws Exception {
        Log.v(TAG, "input open");

        // Retry opening the stream a few times before giving up

        final int MAX_RETRIES = 4;

        Exception e = null;
        for (int i = 0; i < MAX_RETRIES; i++) {

            try {
                InputStream inputStream = item.openContentStream();
                return inputStream;
            } catch (Exception e2) {
                e = e2;
                Log.v(TAG, "input error, retry "+i+":"+e2.getLocalizedMessage());
            }
        }

        throw e;
    }


    @Override
    public final void d(u_2 listener) {
    }

    @Override
    public final long b(i_2 inputDataSpec) throws IOException {

        this.uri = inputDataSpec.a;

        // A repeated open on an already opened source keeps the existing stream and position and
        // just reports the remaining count.
        if (opened)
            return bytesRemaining;

        try {

            FileItem item = null;

            // The shared player state is read under the activity class lock. An SMB source with no
            // connection yields a null item, so openStream fails and the failure is reported as a
            // SkyDataSourceException.
            synchronized (MediaPlayerActivity.class) {
                if (MediaPlayerActivity.sourceType.equals("SMB") && MediaPlayerActivity.smbConnection == null) {
                    item = null;
                }
                else
                {
                    item = MediaPlayerActivity.currentItem;
                }
            }

            try {
                inputStream = openStream(item);
            }  catch (Exception e) {
                throw new SkyDataSourceException(new IOException(e.getLocalizedMessage()));
            }

            long sourceLength = item.getParent().getSize();

            // -1 means the requested length is unknown
            if (inputDataSpec.g != -1) {
                bytesRemaining = inputDataSpec.g;
            } else {
                bytesRemaining = sourceLength - inputDataSpec.f;
            }

            Log.v(TAG, "sz = "+sourceLength+", skip to="+inputDataSpec.f);

            // The skip result is not checked, so a short skip leaves the stream behind the
            // requested position.
            inputStream.skip(inputDataSpec.f);

            opened = true;
        } catch (Exception e) {
            throw new SkyDataSourceException(new IOException(e.getLocalizedMessage()));
        }

        return bytesRemaining;
    }

    @Override
    public final int c(byte[] buffer, int offset, int readLength) throws IOException {

        // Returning -1 once the byte budget is used up signals end of input, even if the stream
        // still holds data.
        if (bytesRemaining == 0)
            return -1;

        int bytesRead = 0;
        try {
            // The cast is safe because the minimum never exceeds readLength, which is an int.
            readLength = (int) Math.min(bytesRemaining, readLength);
            bytesRead = inputStream.read(buffer, offset, readLength);
        } catch (IOException e) {
            throw new SkyDataSourceException(e);
        }

        // Only a positive count reduces the budget, so a -1 end-of-stream result leaves
        // bytesRemaining unchanged.
        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
        }

        return bytesRead;
    }

    @Override
    public final Uri o() {
        return uri;
    }

    @Override
    public final void close() throws IOException {

        if (inputStream != null) {
            try {
                inputStream.close();
                Log.v(TAG, "input close ");
            } catch (IOException e) {
                Log.v(TAG, "input close error "+e.getLocalizedMessage());
                throw new SkyDataSourceException(e);
            } finally {
                inputStream = null;

                if (opened) {
                    opened = false;
                }
            }
        }
    }
}
