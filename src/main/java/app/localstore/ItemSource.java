/*
 * Represents a local directory as a FileItem whose id is its absolute path. It builds child items
 * by listing the directory and handing JSON descriptions to FileItemFactory. listChildren and
 * filterChildren copy this folder's context, root path and root type onto each child, and
 * filterChildren also stores a visible-entry count on each matching subfolder through setIndex,
 * which getMaxDepth reports. getParent and resolve refresh size, time and hidden state from disk,
 * moveInto copies another item's content stream into a new file here, and renames, deletes and
 * existence checks go straight to java.io.File on the id path.
 */
package app.localstore;

import android.util.Log;

import com.dropbox.core.DbxException;

import app.factory.FileItemFactory;

import app.fs.FileDeleter;

import app.model.FileItem;
import app.model.SearchFilter;

import app.task.TransferTask;

import app.util.AppUtils;
import app.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSource extends FileItem {
   /**
    * Number of entries inside this folder as counted by a parent's filterChildren; it stays -1
    * when the folder was never counted, and getMaxDepth returns it unchanged.
    */
   public int childCount = -1;

   public ItemSource(JSONObject json) {
      super(json);
   }

   @Override
   public boolean isFile() {
      return false;
   }

   @Override
   public boolean isLocal() {
      return true;
   }

   @Override
   public boolean isMovableTo(FileItem fileItem) {
      return fileItem.getType().equals("SKY_LOCAL_FOLDER") || fileItem.getType().equals("LOCAL_FILE");
   }

   @Override
   public FileItem getChild(String newName) throws Exception {
      String npath = this.getParentId() + "/" + newName;
      File f = new File(this.getId2());
      if (!f.renameTo(new File(npath))) {
         StringBuilder message = new StringBuilder("Renaming of ");
         message.append(this.getName2());
         message.append(" failed");
         throw new Exception(message.toString());
      } else {
         this.setName(newName);
         this.setId(npath);
         return this;
      }
   }

   @Override
   public final FileItem findChild(String name) throws IOException, JSONException, DbxException {
      String child_path = this.getId2() + "/" + name;
      JSONObject obj = new JSONObject();
      obj.put("type", "LOCAL_FILE");
      obj.put("name", name);
      obj.put("id", child_path);
      obj.put("root_type", this.getRootType());
      obj.put("parent_id", this.getId2());
      FileItem child = FileItemFactory.fromJson(obj);
      child.resolve();
      child.setAuthId("");
      child.context = this.context;
      child.setRootPath(this.getRootPath());
      child.setRootType(this.getRootType());
      if (child.getParent() == null) {
         child.resolve();
      }

      return child;
   }

   @Override
   public ArrayList listChildren(boolean showHidden) {
      // Catches Throwable only to pass checked JSON errors through as unchecked, since the
      // override declares none.
      try {
         ArrayList child_list = new ArrayList();
         String parentPath = this.getId2();
         String[] files = AppUtils.listDirectory(parentPath);
         // A null or empty directory listing returns an empty list and skips the log line.
         if (files != null && files.length != 0) {
            for (String f : Arrays.asList(files)) {
               JSONObject obj = new JSONObject();
               // At the root the parent path is dropped so children become /name instead of
               // //name; elsewhere, for example /sdcard with a.txt, the path is /sdcard/a.txt.
               String childPath = (this.isRoot() ? new StringBuilder() : new StringBuilder(parentPath)).append("/").append(f).toString();
               File childFile = new File(childPath);
               if (!showHidden && childFile.isHidden()) {
                  continue;
               }

               // The type is chosen from the entry on disk, so the factory gets a folder or a file
               // description for each entry.
               obj.put("type", childFile.isDirectory() ? "SKY_LOCAL_FOLDER" : "LOCAL_FILE");
               obj.put("root_name", this.getRootName());
               obj.put("name", f);
               obj.put("id", childPath);
               obj.put("parent_id", this.getId2());
               obj.put("root_type", this.getRootType());
               obj.put("size", childFile.length());
               obj.put("updated_time", childFile.lastModified());
               FileItem child = FileItemFactory.fromJson(obj);
               child.context = this.context;
               child.setAuthId("");
               child.context = this.context;
               child.setRootPath(this.getRootPath());
               child.setRootType(this.getRootType());
               child_list.add(child);
            }

            Log.v("folder listing", new StringBuilder("count=").append(child_list.size()).toString());
         }

         return child_list;
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public ArrayList filterChildren(SearchFilter filter, boolean isHidden, String query) throws JSONException {
      ArrayList child_list = new ArrayList();
      String parentPath = this.getId2();
      Log.v("folder listing", parentPath + " level 0");
      String[] files = AppUtils.listDirectory(parentPath);
      if (files != null && files.length != 0) {
         for (String f : Arrays.asList(files)) {
            // Checked once per entry, so a stop request ends the scan between entries and returns
            // what was matched so far.
            if (filter.stopRequested) break;
            JSONObject obj = new JSONObject();
            String childPath = (this.isRoot() ? new StringBuilder() : new StringBuilder(parentPath)).append("/").append(f).toString();
            File childFile = new File(childPath);
            if (!isHidden && childFile.isHidden()) {
               continue;
            }

            boolean isDirectory = childFile.isDirectory();
            long fileSize = 0L;
            if (!isDirectory) {
               fileSize = childFile.length();
            }

            if (filter.matches(f.toLowerCase(), !isDirectory, fileSize)) {
               obj.put("type", isDirectory ? "SKY_LOCAL_FOLDER" : "LOCAL_FILE");
               obj.put("root_name", this.getRootName());
               obj.put("name", f);
               obj.put("id", childPath);
               obj.put("parent_id", this.getId2());
               obj.put("root_type", this.getRootType());
               obj.put("size", childFile.length());
               obj.put("updated_time", childFile.lastModified());
               FileItem child = FileItemFactory.fromJson(obj);
               child.context = this.context;
               child.setAuthId("");
               child.context = this.context;
               child.setRootPath(this.getRootPath());
               child.setRootType(this.getRootType());
               child_list.add(child);
               // Each matching folder gets a count of its own entries: all of them when hidden
               // entries are shown, otherwise only those not hidden, and 0 when the folder cannot
               // be listed. For a folder holding a.txt and a hidden .cache with hidden off, the
               // count is 1.
               if (isDirectory) {
                  String cd = this.getId2() + "/" + f;
                  String[] subfiles = AppUtils.listDirectory(cd);
                  int count;
                  if (subfiles == null) {
                     count = 0;
                  } else if (isHidden) {
                     count = subfiles.length;
                  } else {
                     count = 0;

                     for (Iterator iterator = Arrays.asList(subfiles).iterator(); iterator.hasNext();) {
                        String f1 = (String)iterator.next();
                        String path = cd + "/" + f1;
                        if (!new File(path).isHidden()) {
                           ++count;
                        }
                     }
                  }

                  child.setIndex(count);
               }
            }
         }

         Log.v("folder listing", new StringBuilder("count=").append(child_list.size()).toString());
      }

      return child_list;
   }

   @Override
   public FileItem getParent() {
      if (this.getId2().equals("")) {
         if ((this.getName2()).equals("/")) {
            this.setId(this.getName2());
         } else {
            this.setId(this.getParentId().equals("/") ? this.getParentId() + this.getName2() : this.getParentId() + "/" + this.getName2());
         }
      }

      File f1 = new File(this.getId2());
      if (!f1.exists()) {
         return null;
      } else {
         this.setSize(f1.length());
         this.setUpdatedTime(f1.lastModified());
         this.setHidden(f1.isHidden() ? 1 : 0);
         return this;
      }
   }

   /**
    * True only for the id exactly /; listChildren and filterChildren use it to avoid a doubled
    * slash.
    */
   public boolean isRoot() {
      return this.getId2().equals("/");
   }

   @Override
   public final void setIndex(int count) {
      this.childCount = count;
   }

   @Override
   public final int getMaxDepth() {
      return this.childCount;
   }

   @Override
   public void delete2() {
      File f = new File(this.getItemId());
      FileDeleter.deleteQuietly(f);
   }

   @Override
   public String getFileKey() {
      File f = new File(this.getId2());
      return f.exists() ? this.getId2() : null;
   }

   @Override
   public FileItem resolve() throws IOException {
      String np = this.getParentId() + "/" + this.getName2();
      this.setId(np);
      File f = FileUtil.mkDirectory(this.getParentId(), this.getName2());
      this.setSize(0L);
      this.setUpdatedTime(f.lastModified());
      this.setHidden(f.isHidden() ? 1 : 0);
      return this;
   }

   @Override
   public String getItemId() {
      return this.json.optString("id");
   }

   @Override
   public FileItem moveInto(FileItem source, String newName, TransferTask task) throws Exception {
      String xFn = newName == null ? source.getName2() : newName;
      File newFile = new File(this.getId2() + "/" + xFn);
      OutputStream ostream = null;
      InputStream istream = null;
      boolean copySucceeded = false;

      try {
         istream = source.openContentStream();
         if (task != null && task.isCancelled()) {
            throw new Exception("Operation cancelled");
         }

         ostream = new FileOutputStream(newFile, false);
         // A 1 MiB (1024 × 1024 bytes) copy buffer; a 3 MiB file takes at most three full reads
         // and three progress updates.
         byte[] buffer = new byte[1048576];

         while(true) {
            int len = istream.read(buffer);
            if (len == -1) {
               break;
            }

            ostream.write(buffer, 0, len);
            // Set after the first written chunk, so the cleanup below deletes the target only if
            // some bytes reached it.
            copySucceeded = true;
            if (task != null && task.isCancelled()) {
               throw new Exception("Operation cancelled");
            }

            if (task != null) {
               task.addProgress(len);
            }
         }
      } catch (Exception e) {
         // Streams are closed and nulled here so the finally block does not close them a second
         // time.
         if (istream != null) {
            istream.close();
            istream = null;
         }

         if (ostream != null) {
            ostream.close();
            ostream = null;
         }
         // drop the partially written copy
         if (copySucceeded) {
            newFile.delete();
         }

         throw e;
      } finally {
         if (istream != null) {
            istream.close();
         }

         if (ostream != null) {
            ostream.close();
         }
      }

      // The returned item is built from the file on disk after both streams are closed, so size
      // and modified time reflect the finished copy.
      JSONObject obj = new JSONObject();
      obj.put("type", "LOCAL_FILE");
      obj.put("name", xFn);
      String newId = this.getId2() + "/" + xFn;
      obj.put("id", newId);
      obj.put("parent_id", this.getId2());
      obj.put("root_type", this.getRootType());
      File f = new File(newId);
      obj.put("size", f.length());
      obj.put("updated_time", f.lastModified());
      FileItem file = FileItemFactory.fromJson(obj);
      file.setAuthId("");
      file.context = this.context;
      file.setRootPath(this.getRootPath());
      file.setRootType(this.getRootType());
      return file;
   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The cast to T is erased at runtime, and T is inferred as RuntimeException at the call
      // site, so the Throwable leaves unchanged; the return type only lets callers write throw.
      throw (T) thrown;
   }
}
