/*
 * Gathers the display names of the rows in the external files collection by walking a
 * content-resolver cursor over the _ID and DISPLAY_NAME columns.
 */
package app.localstore;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.model.FileItem;

import java.util.ArrayList;

import org.json.JSONObject;

public final class MediaStoreFolder extends ItemSource
{
  public ArrayList<FileItem> children = new ArrayList();
  public int position = 0;
  public String query = null;

  @Override
  public final ArrayList listChildren(boolean isForChildren)
  {
    Uri collection = MediaStore.Files.getContentUri("external");
    String[] projection = new String[] {
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME};
    // No selection, arguments or sort order are passed, so every row the provider exposes comes
    // back in its default order.
    Cursor cursor = context.getContentResolver().query( collection, projection, null, null, null);
    ArrayList ret = new ArrayList();
    // moveToFirst returns false on an empty result, so the do-while body runs only when there is
    // at least one row.
    if (cursor != null && cursor.moveToFirst())
    {
      do {
        ret.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
      }
      while (cursor.moveToNext());
    }	
    cursor.close();
    return null;
  }

  public MediaStoreFolder(JSONObject j) { super(j); }
}
