/*
 * Media item for a video whose content URI is the external video collection and whose size text is
 * its playing time.
 */
package app.localstore;

import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;

public final class VideoItem extends MediaStoreFile {
    public VideoItem(JSONObject json) {
        super(json);
    }
    @Override
    public final Uri getContentUri() {
        return MediaStore.Video.Media.getContentUri("external");
    }

    @Override
    public final String getSizeText() {

        // Needs a numeric millisecond string under video_DURATION; 3723000 becomes "01:02:03", and
        // hours above 99 appear unpadded.
        long milliseconds = Long.parseLong(json.optString("video_DURATION"));
        long h = milliseconds / 1000 / 3600;
        long m = (milliseconds / 1000 % 3600) / 60;
        long s = milliseconds / 1000 % 60;
        String durationText = "" + (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":"
                + (s < 10 ? "0" + s : s);

        return durationText;
    }}
