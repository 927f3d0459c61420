/*
 * Represents one row of the device media store as a file item, addressed by its numeric row id
 * within a collection URI that subclasses can narrow. Rename, delete and create go through the
 * content resolver against that collection. Rename and delete match the row by _ID and treat zero
 * affected rows as failure, while resolve inserts a new row and records the returned id. Reads
 * open the row's content URI. The resolver-based methods need the inherited context to be set
 * first.
 */
package app.localstore;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import app.model.FileItem;
import app.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class MediaStoreFile extends FileItem
{
  public Uri getContentUri() { return MediaStore.Files.getContentUri("external"); }

  @Override
  public final Uri getUri(Context context) { return ContentUris.withAppendedId(getContentUri(), Integer.parseInt(getId2())); }

  @Override
  public final boolean isLocal() { return true; }

  @Override
  public final FileItem getParent() { return null; }

  @Override
  public final String getFileKey() { return getUri(context).toString(); }

  @Override
  public final boolean isFile() { return true; }

  @Override
  public final FileItem getChild(String newName) throws Exception
  {
    Uri uri = getContentUri(); 
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, newName);
    int count = 0;
    String[] args = { getId2() };
    count = context.getContentResolver().update(uri, values,
            "_ID=?",
            args);
    // Zero updated rows means no row with this id was changed.
    if(count == 0) throw new Exception("Unable to rename");

    setName(newName);
    return this;
  }

  @Override
  public final void delete2() throws Exception
  {
    Uri uri = getContentUri(); 
    int count = 0;
    String[] args = { getId2() };
    count = context.getContentResolver().delete(uri,
            "_ID=?",
            args);
    if(count == 0) throw new Exception("Unable to delete");
  }

  @Override
  public final FileItem resolve() throws IOException
  {
    Uri uri = getContentUri();
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getName2());
    // An unknown extension gives an empty MIME type, which is replaced by the wildcard so the
    // insert still carries a type.
    String mime = FileUtil.getMimeType(getName2());
    if(mime.equals("")) mime = "*/*";
    values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
    Uri outUri = context.getContentResolver().insert(uri, values);
    if (outUri == null)
    {
      throw new IOException("Failed to create new MediaStore record.");
    }
    // The new row has no content yet, so size starts at zero, and the time is the current time in
    // seconds.
    setSize(0);
    setUpdatedTime(System.currentTimeMillis() / 1000);
    setHidden(0);
    // Stores the bare row number as id, as the other methods parse.
    setId(String.valueOf(ContentUris.parseId(outUri)));
    return this;
  }

  @Override
  @SneakyThrows
  public final InputStream openContentStream()
  {
    // SneakyThrows lets the resolver's FileNotFoundException escape without a throws clause.
    Uri uri = getUri(context);
    ContentResolver resolver = context.getContentResolver();
    return resolver.openInputStream(uri);
  }

  public MediaStoreFile(JSONObject json) { super(json); }
}
