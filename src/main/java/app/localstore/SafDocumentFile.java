/*
 * Represents a single file reached through the Storage Access Framework, keeping its document URI
 * as the id and its folder's tree URI as the parent id. Lookups by name go through findChild,
 * which lists the parent folder and matches display names. getParent and getFileKey use it to
 * refresh size, time and id from the live document. resolve replaces any same-named file with a
 * new empty one. The stream methods open the stored id through the content resolver, so the id
 * must hold a document URI before any read or write.
 */
package app.localstore;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.model.FileItem;
import app.util.FileUtil;
import androidx.documentfile.provider.DocumentFile;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class SafDocumentFile extends FileItem
{
  @Override
  public final FileItem getChild(String newName) throws Exception
  {
    Uri uri = Uri.parse(getId2());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    // err stays 1 unless the provider returns a new URI; a thrown exception is swallowed and also
    // ends as failure.
    int err = 1;
    try
    {
      Uri newUri = DocumentsContract.renameDocument(context.getContentResolver(), doc.getUri(), newName);
      if(newUri != null) { uri = newUri; err = 0;}
    } 
    catch(Exception ex) {}

    if(err != 0) throw new Exception("Unable to rename");

    setName(newName);
    // The provider may give the renamed document a new URI, so the id is replaced to keep later
    // opens pointing at it.
    setId(uri.toString());
    return this;
  }

  public final DocumentFile findChild()
  {
    Uri uri = Uri.parse(getParentId());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    // The name "/" stands for the parent tree itself rather than an entry in it.
    if(getName2().equals("/")) return doc;

    DocumentFile[] children = doc.listFiles();
    if((children == null) || (children.length == 0)) return null;
    // Matching is exact and case-sensitive on display name, and the first match in listing order
    // wins.
    for(DocumentFile child : Arrays.asList(children))
      if(child.getName().equals(getName2()))
    {
      return child;
    }
    return null;
  }

  @Override
  public final FileItem getParent()
  {
    DocumentFile doc = findChild();
    if(findChild() == null) return null;
    // On a match the item's size, id and time are overwritten from the live document, and the same
    // item is returned.
    if(getFileKey() != null)
    {
      setSize(doc.length());
      setId(doc.getUri().toString());
      setUpdatedTime(doc.lastModified());
      setHidden(0);
      return this;
    }
    return null;
  }

  @Override
  public final FileItem resolve()
  {
    Uri uri = Uri.parse(getParentId());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    // Deleting a same-named file first means resolve yields a fresh, empty document instead of
    // reusing old content.
    DocumentFile existing = doc.findFile(getName2());
    if(existing != null) existing.delete();
    String mime = FileUtil.getMimeType(getName2());
    if(mime.equals("")) mime = "*/*";
    DocumentFile outfile = doc.createFile(mime, getName2());
    setSize(outfile.length());
    setUpdatedTime(outfile.lastModified());
    setHidden(0);
    setId(outfile.getUri().toString());
    return this;
  }

  @Override
  public final void delete2() throws Exception
  {
    Uri uri = Uri.parse(getId2());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    if(!doc.delete()) throw new Exception("Unable to delete");
  }

  @Override
  public final boolean isLocal() { return true; }

  @Override
  public final Uri getUri(Context ctx) { return Uri.parse(getId2()); }

  @Override
  public final String getFileKey()
  {
    DocumentFile doc = findChild();
    if(findChild() == null) return null;
    return doc.getUri().toString();
  }

  @Override
  public final boolean isFile() { return true; }

  @Override
  @SneakyThrows
  public final InputStream openContentStream()
  {
    Uri uri = Uri.parse(getId2());
    ContentResolver resolver = context.getContentResolver();
    return resolver.openInputStream(uri);
  }

  @Override
  public final OutputStream openOutputStream2() throws FileNotFoundException
  {
    Uri uri = Uri.parse(getId2());
    ContentResolver resolver = context.getContentResolver();
    // Mode "wt" opens for writing and truncates, so shorter new content leaves no old bytes
    // behind.
    return resolver.openOutputStream(uri, "wt");
  }

  public SafDocumentFile(JSONObject json) { super(json); }
}
