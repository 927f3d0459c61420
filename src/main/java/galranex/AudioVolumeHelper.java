/*
 * Converts the device's music-stream volume into a 0–1 fraction. The class also holds a separately
 * set volume, and reads of that volume and of the initialized check are synchronized on the
 * instance.
 */
package galranex;

import android.content.Context;
import android.media.AudioManager;

public final class AudioVolumeHelper {
    public boolean initialized = false;
    public float volume = 1.0f;

    public static float getDeviceVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float volume = 0.0f;
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume != 0) {
                // Example: a current volume of 5 with a max of 15 gives 0.333. A missing
                // AudioManager or a max of 0 leaves the result at 0.
                volume = currentVolume / (float) maxVolume;
            }
        }
        return volume;
    }

    public final float getVolume() {
        synchronized (this) {
            // A negative stored volume is reported as full volume, 1.0.
            if (this.volume >= 0.0f) {
                return this.volume;
            } else {
                return 1.0f;
            }
        }
    }

    public final synchronized boolean isInitialized() {
        return this.initialized;
    }

}
