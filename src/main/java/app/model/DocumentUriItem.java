/*
 * Represents a document addressed by a URI string stored as its id, and works through the Android
 * content resolver for size, deletion, reading and writing. The inherited public context field
 * must be set before any of these calls. Reading picks a path by URI scheme: content URIs go to
 * the resolver, while file URIs are rebuilt as a LOCAL_FILE item through FileItemFactory and read
 * from there.
 */
package app.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import app.factory.FileItemFactory;
import app.uri.UriPermissions;

public final class DocumentUriItem extends FileItem {

	@Override
	public boolean isFile() {
		return true;
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public Uri getUri(Context context) {
		return Uri.parse(getId2());
	}

	@Override
	public void delete2() throws Exception {
		// The resolver returns the number of rows deleted. Zero means nothing was removed, so the
		// method fails with the id in the message.
		if (context.getContentResolver().delete(getUri(context), null, null) < 1) {
			throw new Exception("Could not delete " + getId2());
		}
	}

	@Override
	public long getSize() {
		Uri uri = Uri.parse(getId2());
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		try {
			// Takes OpenableColumns.SIZE from the first row of the query. The finally block closes
			// the cursor even when reading throws.
			int sizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
			c.moveToFirst();
			return c.getLong(sizeIndex);
		} finally {
			c.close();
		}
	}

	public DocumentUriItem(JSONObject json) {
		super(json);
	}

	@Override
	public FileItem getChild(String name) {
		return this;
	}

	@Override
	public FileItem resolve() {
		return this;
	}

	@Override
	public InputStream openContentStream() {

		InputStream in = null;

		try {
			Uri uri = Uri.parse(getId2());
			if(uri.getScheme().equalsIgnoreCase("content")){
				// A URI under this app's own authority is opened only if UriPermissions.canAccess
				// allows it; otherwise in stays null and null is returned. Schemes other than
				// content or file also yield null.
				if(uri.getAuthority().equals(context.getPackageName())){
					if(UriPermissions.canAccess(context, uri)){
						in = context.getContentResolver().openInputStream(uri);
					}
				}else{
					in = context.getContentResolver().openInputStream(uri);
				}
			}else if (uri.getScheme().equalsIgnoreCase("file")) {
				JSONObject json = new JSONObject();
				try {
					json.put("type", "LOCAL_FILE");
					json.put("name", getName2());
					json.put("id", uri.getPath());
					FileItem fileItem = FileItemFactory.fromJson(json);
					in = fileItem.openContentStream();
				} catch (Exception e) {
					throw e;
				}
			}
		} catch (Exception e) {
			throw sneakyThrow(e);
		}

		return in;
	}

	@Override
	public OutputStream openOutputStream2() throws FileNotFoundException {
		return context.getContentResolver().openOutputStream(getUri(context));
	}

	@Override
	public String getFileKey() {
		return getId2();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
