/*
 * Represents a folder reached through the Storage Access Framework, with its tree document URI as
 * the id and the containing tree URI as the parent id. Children are listed by turning each
 * DocumentFile into JSON and building items through FileItemFactory, so the type, root and parent
 * fields must match what the factory expects. moveInto copies another item's content stream into a
 * new document here, replacing a same-named one, and reports progress and cancellation through the
 * transfer task. With the DEEP option on, filterChildren walks subfolders recursively and flattens
 * the results into one list.
 */
package app.localstore;

import android.net.Uri;
import android.provider.DocumentsContract;

import app.model.FileItem;
import app.model.SearchFilter;
import app.task.TransferTask;
import app.util.FileUtil;
import androidx.documentfile.provider.DocumentFile;
import app.factory.FileItemFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class SafDocumentTree extends FileItem
{
  @Override
  public final boolean isLocal() { return true; }

  @Override
  public final boolean isFile() { return false; }

  @Override
  public final FileItem getChild(String newName) throws Exception
  {
    Uri uri = Uri.parse(getId2());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    DocumentFile treeDoc = doc;
    int err = 1;
    try
    {
      Uri newUri = DocumentsContract.renameDocument(context.getContentResolver(), treeDoc.getUri(), newName);
      if(newUri != null) { doc = DocumentFile.fromTreeUri(context, newUri); err = 0;}
    } 
    catch(Exception ex) {}

    // If the rename threw or returned null, the folder is looked up by its new name among the
    // parent's children, since the rename may still have taken effect; only a miss there raises
    // the error.
    if(err != 0) if((doc = findChildNamed(newName)) == null)
      throw new Exception("Unable to rename " + getName2() + " uri " + uri.toString());

    setName(newName);
    // Both paths leave doc pointing at the renamed folder, and its URI becomes the new id.
    setId(doc.getUri().toString());
    return this;
  }

  @Override
  public final FileItem getParent()
  {
    DocumentFile doc = findChild();
    if(findChild() == null) return null;
    if(getFileKey() != null)
    {
      setSize(doc.length());
      setUpdatedTime(doc.lastModified());
      setId(doc.getUri().toString());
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
    DocumentFile existing = doc.findFile(getName2());
    // Unlike files, an existing folder of the same name is reused rather than replaced, so its
    // contents survive.
    if(existing != null)
    {
      setId(existing.getUri().toString());
      setSize(0);
      setUpdatedTime(existing.lastModified());
      setHidden(0);
      return this;
    }

    // create the folder under the parent document
    DocumentFile parentDoc = doc;
    DocumentFile newDoc = null;
    Uri newUri = null;
    try
    {
      // The directory MIME type makes the provider create a folder; failures are swallowed and
      // leave newUri null.
      newUri = DocumentsContract.createDocument(context.getContentResolver(), parentDoc.getUri(), "vnd.android.document/directory", getName2());
    }
    catch(Exception ex) {}
    if(newUri != null) newDoc = DocumentFile.fromTreeUri(context, newUri);

    setId(newDoc.getUri().toString());
    setSize(0);
    setUpdatedTime(newDoc.lastModified());
    setHidden(0);
    return this;
  }

  @Override
  public final void delete2() throws Exception
  {
    Uri uri = Uri.parse(getId2());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    if(!doc.delete()) throw new Exception("Unable to delete");
  }

  public SafDocumentTree(JSONObject json) { super(json); }

  public final DocumentFile findChild() { return findChildNamed(getName2()); }

  public final DocumentFile findChildNamed(String name)
  {
    Uri uri = Uri.parse(getParentId());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    // The "/" test uses this item's own name, not the name argument, so a root item returns the
    // parent tree whatever name is asked for.
    if(getName2().equals("/")) return doc;
    
    DocumentFile[] children = doc.listFiles();
    if((children == null) || (children.length == 0)) return null;
    for(DocumentFile child : Arrays.asList(children))
      if(child.getName().equals(name))
    {
      return child;
    }
    return null;
  }

  @Override
  public final String getFileKey()
  {
    DocumentFile doc = findChild();
    if(findChild() == null) return null;
    return doc.getUri().toString();
  }

  @Override
  public final FileItem moveInto(FileItem item, String name, TransferTask task) throws Exception
  {

    // A null name keeps the source item's name.
    if(name == null) name = item.getName2();

    Uri uri = Uri.parse(getId2());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);

    // Any same-named document in this folder is deleted before the new one is created, so the copy
    // takes its place.
    DocumentFile existing = doc.findFile(name);
    if(existing != null) existing.delete();

    String mime = FileUtil.getMimeType(name);
    if((mime == null) || mime.equals("")) mime = "*/*";
    
    DocumentFile created = doc.createFile(mime, name);
    Uri outUri = created.getUri();
    
    OutputStream out = context.getContentResolver().openOutputStream(outUri);

    InputStream in = null;

    boolean error = false;
    try
    {
      in = item.openContentStream();
      // Cancellation is checked before the first read and again before each write, so a cancelled
      // task stops within one buffer.
      if(task != null) if(task.isCancelled()) throw new Exception("Operation cancelled");
      // A 1 MiB buffer is used; each chunk is flushed and its byte count added to the task's
      // progress.
      byte[] buf = new byte[1024 * 1024];
      int count = 0;
      while((count = in.read(buf)) != -1)
      {
        if(task != null) if(task.isCancelled()) throw new Exception("Operation cancelled");
        out.write(buf, 0, count);
        out.flush();
        // error marks that at least one chunk reached the output, and only then does the catch
        // block delete the partial document.
        error = true;
        if(task!=null) task.addProgress(count);
      }
    }
    catch(Exception ex)
    {
      // The streams are closed and nulled here so that the finally block does not close them a
      // second time as the exception is rethrown.
      if(in != null) in.close();
      in = null;
      if(out != null) out.close();
      out = null;
      // remove the partly written file
      if(error)
      { 
        try { created.delete(); }
        catch(Exception deleteEx) {}
      }
      throw ex;
    }
    finally { if(in != null) in.close();
          if(out != null) out.close();
    }

    // The result is rebuilt from a fresh lookup by name, so its size and time reflect what was
    // just written.
    JSONObject json = new JSONObject();
    json.put("type", "SKY_DOCUMENT_FILE");
    json.put("name", item.getName2());
    json.put("root_type", getRootType());
    DocumentFile childDoc = doc.findFile(name);
    json.put("id", childDoc.getUri().toString());
    json.put("parent_id", getId2());
    json.put("size", childDoc.length());
    json.put("updated_time", childDoc.lastModified());
    FileItem newItem = FileItemFactory.fromJson(json);
    newItem.context = context;
    return newItem;
  }

  @Override
  @SneakyThrows
  public final java.util.ArrayList listChildren(boolean recursive)
  {
    ArrayList children = new ArrayList();
    Uri uri = Uri.parse(getId2());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    DocumentFile[] childs = doc.listFiles();
    // An empty or null listing yields an empty list, not null.
    if((childs == null) || (childs.length == 0)) return children;
    for(DocumentFile childDoc : Arrays.asList(childs))
    {
      long updatedTime = 0, size = 0;
      boolean isDir = childDoc.isDirectory();
      // Folders report size 0; only files read their length.
      if(!isDir) size = childDoc.length();
      updatedTime = childDoc.lastModified();
      JSONObject json = new JSONObject();
      json.put("type", isDir ? "SKY_DOCUMENT_FOLDER" : "SKY_DOCUMENT_FILE");
      json.put("root_name", getRootName());
      json.put("name", childDoc.getName());
      json.put("root_type", getRootType());
      json.put("id", childDoc.getUri().toString());
      // The parent id is the child's parent tree URI, which findChild later parses to look the
      // child up by name.
      json.put("parent_id", childDoc.getParentFile().getUri().toString());
      json.put("size", size);
      json.put("updated_time", updatedTime);
      FileItem newItem = FileItemFactory.fromJson(json);
      newItem.context = context;
      children.add(newItem);
    }
    return children;
  }


  @Override
  public final ArrayList filterChildren(SearchFilter searchFilter, boolean first, String itemsPerPage) throws JSONException
  {
    boolean filterDeep = false;
    if(searchFilter.options.get("DEEP")) filterDeep = true;

    ArrayList files  = new ArrayList();
    Uri uri = Uri.parse(getId2());
    DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
    DocumentFile[] childs = doc.listFiles();
    if((childs == null) || (childs.length == 0)) return files;
    // Each child is added; with DEEP on, a subfolder's own filterChildren results follow it
    // directly, so the list comes out depth-first.
    for(DocumentFile childDoc : Arrays.asList(childs))
    {
      long updatedTime = 0, size = 0;
      boolean isDir = childDoc.isDirectory();
      if(!isDir) size = childDoc.length();
      updatedTime = childDoc.lastModified();        
      JSONObject json = new JSONObject();
      json.put("type", isDir ? "SKY_DOCUMENT_FOLDER" : "SKY_DOCUMENT_FILE");
      json.put("root_name", getRootName());
      json.put("name", childDoc.getName());
      json.put("root_type", getRootType());
      json.put("id", childDoc.getUri().toString());
      json.put("parent_id", childDoc.getParentFile().getUri().toString());
      json.put("size", size);
      json.put("updated_time", updatedTime);
      FileItem newItem = FileItemFactory.fromJson(json);
      newItem.context = context;
      files.add(newItem);
      if(isDir && filterDeep)
      {
        // first and itemsPerPage are passed unchanged to every level of the recursion.
        files.addAll(newItem.filterChildren(searchFilter, first, itemsPerPage));
      }
    }
    return files;
  }
}
