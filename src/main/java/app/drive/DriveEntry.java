/*
 * Presents a remote Drive folder as a FileItem and runs each operation on it through the Drive v2
 * client held in the item's info, which must be a DriveFileRef. Listing pages through the folder's
 * untrashed children and turns each one into an item with childItem. getParent finds this folder
 * by title under its parent id, and resolve creates the folder when none is found. moveInto either
 * copies a source from the same label on the server or uploads the source's content into this
 * folder. Every item it builds is made from JSON by FileItemFactory and gets this item's info, so
 * later calls use the same client.
 */
package app.drive;

import android.util.Log;

import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.DateTime;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import app.factory.FileItemFactory;

import app.model.FileItem;
import app.model.SearchFilter;

import app.task.TransferTask;

import app.util.FileUtil;

import com.quarelia.filex.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public final class DriveEntry extends FileItem {
   @Override
   public final FileItem getChild(String name) throws JSONException, IOException {
      // Renames this folder on Drive and then updates the local fields to match; for example,
      // parent path "/" with name "a" gives "/a", and "/docs" gives "/docs/a".
      File metadata = new File();
      metadata.setTitle(name);
      Drive service = ((DriveFileRef) this.info).service;
      // Drive v2: a rename is an update of the title.
      Drive.Files.Update insert = service.new Files().update(this.getId2(), metadata);
      insert.execute();
      this.setName(name);
      // getFileId returns the id the update request was built with, so the stored id stays the
      // same.
      this.setId(insert.getFileId());
      this.setUpdatedTime(System.currentTimeMillis());
      String parentPath;
      if (this.getParentPath().equals("/")) {
         parentPath = "";
      } else {
         parentPath = this.getParentPath();
      }

      this.setFilePath(parentPath + "/" + name);
      return this;
   }

   @Override
   public final int getPriority() {
      return R.drawable.google_drive;
   }

   @Override
   public final boolean isFile() {
      return false;
   }

   @Override
   public final boolean isLocal() {
      return false;
   }

   @Override
   public final boolean isMovableTo(FileItem source) {
      // A source can be copied on the server only when it is a Drive folder or file item and its
      // info label equals this item's label.
      return (source.getType().equals("GOOGLEDRIVE_FOLDER") || source.getType().equals("GOOGLEDRIVE_FILE")) && source.getInfo().getLabel().equals(this.info.getLabel());
   }

   @SneakyThrows
   @Override
   public final void refresh() {
      // Sets the trashed label rather than deleting, so the folder goes to the trash; SneakyThrows
      // lets the IOException from execute escape undeclared.
      File metadata = new File();
      metadata.setLabels(new File.Labels().setTrashed(true));
      Drive service = ((DriveFileRef) this.info).service;
      service.new Files().update(this.getId2(), metadata).execute();
   }

   @Override
   public final FileItem moveInto(FileItem source, String name, TransferTask task) throws JSONException, IOException {
      // Same-label Drive sources are copied on the server by id; any other source has its bytes
      // read from openContentStream and uploaded.
      if (this.isMovableTo(source)) {
         File metadata = new File();
         metadata.setTitle(name);
         FileUtil.getMimeType(source.getName2());
         metadata.setModifiedDate(new DateTime(false, System.currentTimeMillis(), null));
         // The copy is placed in this folder under the new name.
         metadata.setParents(Collections.singletonList(new ParentReference().setId(this.getId2())));
         Drive service = ((DriveFileRef) this.info).service;
         Drive.Files files = service.new Files();
         String sourceId = source.getId2();
         File copied = files.copy(sourceId, metadata).execute();
         if (task != null) {
            // A server-side copy reports no byte progress, so the whole source size is added in
            // one step.
            task.addProgress(source.getSize());
         }

         JSONObject object = new JSONObject();
         object.put("type", "GOOGLEDRIVE_FILE");
         object.put("root_type", this.getRootType());
         object.put("name", name);
         Objects.requireNonNull(copied);
         // The new item carries the id Drive gave the copy.
         object.put("id", copied.getId());
         object.put("parent_id", this.getId2());
         String basePath;
         // The root path "/" becomes an empty prefix so the new path is "/name" rather than
         // "//name".
         if (this.getFilePath().equals("/")) {
            basePath = "";
         } else {
            basePath = this.getFilePath();
         }

         StringBuilder path = new StringBuilder();
         path.append(basePath);
         path.append("/");
         path.append(name);
         object.put("file_path", path.toString());
         object.put("file_path_parent", this.getFilePath());
         object.put("size", source.getSize());
         object.put("updated_time", System.currentTimeMillis());
         FileItem item = FileItemFactory.fromJson(object);
         // The factory-built item gets this item's info so its own calls reach the same Drive
         // client.
         item.info = this.info;
         return item;
      } else {
         File metadata = new File();
         metadata.setTitle(name);
         String mimeType = FileUtil.getMimeType(source.getName2());
         mimeType.equals("");
         String sourceName = name;
         // A same-named child is looked up first; when there is none a new file is created.
         ArrayList children = this.listChildren(true);
         // Linear scan that stops at the first child whose name is exactly equal; with children
         // "a" and "b" and the name "b", index stops at 1 and b's id is taken, and with no match
         // the id is null.
         int index = 0;

         // Reuse the id of a child that already has the same name.
         String existingId;
         while (true) {
            if (index < children.size()) {
               if (!((FileItem) children.get(index)).getName2().equals(sourceName)) {
                  ++index;
                  continue;
               }

               existingId = ((FileItem) children.get(index)).getId2();
            } else {
               existingId = null;
            }

            break;
         }

         // The MIME type is taken from the source's name and sent as the media type of the upload.
         InputStreamContent content = new InputStreamContent(mimeType, new SafeInputStream(source.openContentStream()));
         File uploaded;
         // With no match, a new file is inserted under this folder; otherwise the matching child's
         // content and title are replaced in place, and its parents are left as they are.
         if (existingId == null) {
            String parentId = this.getId2();
            metadata.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
            Drive service = ((DriveFileRef) this.info).service;
            Drive.Files files = service.new Files();
            Drive.Files.Insert create = files.insert(metadata, content);
            // Direct upload sends the content in a single request; 262144 bytes is 256 KiB, and
            // the listener forwards byte progress to the task, which may be null.
            create.getMediaHttpUploader().setDirectUploadEnabled(true);
            create.getMediaHttpUploader().setChunkSize(262144);
            create.getMediaHttpUploader().setProgressListener(new UploadProgressListener(task));
            uploaded = create.execute();
         } else {
            Drive service = ((DriveFileRef) this.info).service;
            Drive.Files files = service.new Files();
            Drive.Files.Update insert = files.update(existingId, metadata, content);
            insert.getMediaHttpUploader().setDirectUploadEnabled(true);
            insert.getMediaHttpUploader().setChunkSize(262144);
            insert.getMediaHttpUploader().setProgressListener(new UploadProgressListener(task));
            uploaded = insert.execute();
         }

         JSONObject object = new JSONObject();
         object.put("type", "GOOGLEDRIVE_FILE");
         // The JSON mirrors the copy branch, except that the id is the one Drive returned for the
         // uploaded file.
         object.put("root_type", this.getRootType());
         object.put("name", name);
         Objects.requireNonNull(uploaded);
         object.put("id", uploaded.getId());
         object.put("parent_id", this.getId2());
         String basePath;
         if (this.getFilePath().equals("/")) {
            basePath = "";
         } else {
            basePath = this.getFilePath();
         }

         StringBuilder path = new StringBuilder();
         path.append(basePath);
         path.append("/");
         path.append(name);
         object.put("file_path", path.toString());
         object.put("file_path_parent", this.getFilePath());
         object.put("size", source.getSize());
         object.put("updated_time", System.currentTimeMillis());
         FileItem item = FileItemFactory.fromJson(object);
         item.info = this.info;
         return item;
      }
   }

   @Override
   public final FileItem resolve() throws JSONException, IOException {
      // Finds or creates the folder: a folder found by getParent is returned as is, and otherwise
      // a folder with this title is created under the parent id.
      FileItem existing = this.getParent();
      if (existing != null) {
         return existing;
      } else {
         File metadata = new File();
         String parentId = this.getParentId();
         metadata.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
         // The folder MIME type is what makes Drive create a folder instead of an empty file.
         metadata.setMimeType(FOLDER_MIME);
         metadata.setTitle(this.getName2());
         Drive service = ((DriveFileRef) this.info).service;
         Drive.Files files = service.new Files();
         File created = Objects.requireNonNull(files.insert(metadata).execute());
         // The new folder's id replaces the local one, and the path is rebuilt from the parent
         // path in the same way as in the rename.
         this.setId(created.getId());
         this.setSize(0L);
         this.setUpdatedTime(System.currentTimeMillis());
         this.setHidden(0);
         String parentPath;
         if (this.getParentPath().equals("/")) {
            parentPath = "";
         } else {
            parentPath = this.getParentPath();
         }

         StringBuilder path = new StringBuilder();
         path.append(parentPath);
         path.append("/");
         path.append(this.getName2());
         this.setFilePath(path.toString());
         return this;
      }
   }

   @Override
   public final void delete2() throws IOException {
      // Deletes the folder permanently, skipping the trash, unlike refresh.
      Drive service = ((DriveFileRef) this.info).service;
      Drive.Files files = service.new Files();
      String id = this.getId2();
      Drive.Files.Delete delete = files.delete(id);
      delete.execute();
   }

   @Override
   public final String getFileKey() {
      try {
         FileItem existing = this.getParent();
         if (existing != null) {
            return existing.getId2();
         }
      } catch (Exception e) {
         System.out.println("An error occurred: " + e);
      }

      return null;
   }

   @SneakyThrows
   @Override
   public final ArrayList listChildren(boolean reload) {
      // Builds a new list on every call, fetching all pages from the server each time.
      ArrayList children = new ArrayList();
      this.getId2();
      Drive service = ((DriveFileRef) this.info).service;
      Drive.Files.List request = service.new Files().list();

      try {
         String basePath = "";
         // At the root the prefix stays empty, so each child's path is "/" followed by its title.
         if (!this.getFilePath().equals("/")) {
            basePath = this.getFilePath();
         }

         // Drive v2 lists by query: the children of this folder that are not in the trash, page
         // by page.
         request.setQ("'" + escapeQuery(this.getId2()) + "' in parents and trashed = false");
         // Keeps requesting until Drive returns no next page token or an empty one, with each
         // request carrying the token from the page before.
         do {
            FileList page = Objects.requireNonNull(request.execute());
            if (page.getItems() != null) {
               for (File child : page.getItems()) {
                  children.add(childItem(child, basePath));
               }
            }
            request.setPageToken(page.getNextPageToken());
         } while (request.getPageToken() != null && !request.getPageToken().isEmpty());
         return children;
      } catch (Exception e) {
         // Prints and logs how many children were collected before the failure, then rethrows the
         // same exception.
         System.out.println("An error occurred: " + e);
         Log.v("d", "count=" + children.size());
         throw e;
      }
   }

   @Override
   public final ArrayList filterChildren(SearchFilter filter, boolean reload, String query) {
      // Keeps the children whose lowercased name, file flag and size pass the filter, in listing
      // order.
      ArrayList children = this.listChildren(reload);
      ArrayList result = new ArrayList();
      Iterator iterator = children.iterator();

      while (iterator.hasNext()) {
         Object child = iterator.next();
         if (((FileItem) child).isFile()) {
            ((FileItem) child).getSize();
         }

         if (filter.matches(((FileItem) child).getName2().toLowerCase(), ((FileItem) child).isFile(), ((FileItem) child).getSize())) {
            result.add((FileItem) child);
         }
      }

      return result;
   }

   @SneakyThrows
   @Override
   public final FileItem getParent() {
      try {
         // The folder named "/" stands for the Drive root and takes the id "root", which the Drive
         // API accepts for the root folder, with no request sent.
         if (this.getName2().equals("/")) {
            this.setId("root");
            this.setSize(0L);
            this.setUpdatedTime(0L);
            this.setHidden(0);
            return this;
         }

         String parentId = this.getParentId();
         String title = this.getName2();
         Drive service = ((DriveFileRef) this.info).service;
         // Re-reads this folder by title under its parent; null when it is gone.
         FileList found = Objects.requireNonNull(service.new Files().list().setQ("'" + escapeQuery(parentId) + "' in parents and title = '" + escapeQuery(title) + "' and mimeType = '" + FOLDER_MIME + "' and trashed = false").execute());
         if (found.getItems() == null || found.getItems().isEmpty()) {
            return null;
         }
         // When several untrashed folders share the title, the first one returned is used.
         File folder = found.getItems().get(0);
         this.setId(folder.getId());
         this.setSize(0L);
         // A missing modified date is stored as 0; otherwise it is the time in milliseconds since
         // the epoch.
         this.setUpdatedTime(folder.getModifiedDate() == null ? 0L : folder.getModifiedDate().getValue());
         this.setHidden(0);
         return this;
      } catch (Exception e) {
         System.out.println("An error occurred: " + e);
         throw e;
      }
   }

   public DriveEntry(JSONObject object) {
      super(object);
   }

   /**
    * Drive marks folders with this MIME type; listing and lookups use it to tell folders from
    * files.
    */
   public static final String FOLDER_MIME = "application/vnd.google-apps.folder";

   /** Quotes a value for a Drive query string. */
   public static String escapeQuery(String value) {
      // Backslashes are doubled first so that the backslashes added before quotes are not doubled
      // again; for example, it's becomes it\'s.
      return value.replace("\\", "\\\\").replace("'", "\\'");
   }

   /** Builds the item for one listed child of this folder. */
   public final FileItem childItem(File child, String basePath) throws JSONException {
      // Folders, and files that report no size, get size 0; a missing thumbnail is stored as JSON
      // null, which is what DriveFileEntry.openStream checks for.
      boolean folder = FOLDER_MIME.equals(child.getMimeType());
      JSONObject object = new JSONObject();
      object.put("type", folder ? "GOOGLEDRIVE_FOLDER" : "GOOGLEDRIVE_FILE");
      object.put("root_type", this.getRootType());
      object.put("name", child.getTitle());
      object.put("id", child.getId());
      object.put("parent_id", this.getId2());
      object.put("file_path", basePath + "/" + child.getTitle());
      object.put("file_path_parent", this.getFilePath());
      object.put("size", folder || child.getFileSize() == null ? 0L : child.getFileSize().longValue());
      object.put("updated_time", child.getModifiedDate() == null ? 0L : child.getModifiedDate().getValue());
      object.put("thumbnaillink", child.getThumbnailLink() == null ? JSONObject.NULL : child.getThumbnailLink());
      object.put("hidden", 0);
      // auth_id carries this folder's label, so the child can be matched with the same label by
      // isMovableTo.
      object.put("auth_id", this.info.getLabel());
      FileItem item = FileItemFactory.fromJson(object);
      item.info = this.info;
      item.context = this.context;
      return item;
   }

   /**
    * Turns the uploader's running byte total into increments for the transfer task.
    */
   public final class UploadProgressListener implements MediaHttpUploaderProgressListener {
      public TransferTask callback;
      public long uploadedBytes;

      public UploadProgressListener(TransferTask callback) {
         this.uploadedBytes = 0L;
         this.callback = callback;
      }

      @Override
      public void progressChanged(MediaHttpUploader uploader) throws IOException {
         // Only the bytes added since the last report go to the task.
         long uploaded = uploader.getNumBytesUploaded();
         // Adds only the growth since the last report; for example, totals of 262144 and then
         // 524288 add 262144 each time, and a total that does not grow adds nothing.
         if (this.callback != null && uploaded > this.uploadedBytes) {
            this.callback.addProgress(uploaded - this.uploadedBytes);
         }
         this.uploadedBytes = uploaded;
      }
   }
}
