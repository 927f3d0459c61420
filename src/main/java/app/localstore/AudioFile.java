/*
 * Wraps one audio row from the device media store as a file item: lookups go to the audio
 * collection, and it shows a title and a play length where other items show a byte size.
 */
package app.localstore;

import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;

public final class AudioFile extends MediaStoreFile
{
  @Override
  public final Uri getContentUri() { return MediaStore.Audio.Media.getContentUri("external"); }

  @Override
  public final String getDisplayName() { return json.optString("audio_title"); }


  @Override
  public final String getSizeText()
  {
    // The stored duration is read as milliseconds and cut to whole seconds; a non-numeric value
    // makes parseLong throw.
    long sizeInSeconds =  Long.parseLong(json.optString("audio_DURATION"))/1000;
    long h = sizeInSeconds/3600;
    long m = sizeInSeconds % 3600;
    m = m / 60;
    long s = sizeInSeconds % 60;
    // Example: 3725000 gives 3725 s, so h=1, m=2, s=5 and "01:02:05"; an hour count above 99 keeps
    // all its digits.
    String hString = h<10? "0"+h: ""+h;
    String mString = m<10? "0"+m: ""+m;
    String sString = s<10? "0"+s: ""+s;
    String durationString = hString+":"+mString+":"+sString;

    return durationString;
  }
  
  public AudioFile(JSONObject json) { super(json); }
}
