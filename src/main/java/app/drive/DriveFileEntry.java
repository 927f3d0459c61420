/*
 * Presents a remote Drive file as a FileItem and runs each call through the Drive v2 client in its
 * DriveFileRef info. Rename, trash and delete work as they do for folders, and getParent finds the
 * file by title under its parent id, with folders excluded. resolve creates an empty file when
 * none is found. Content is downloaded as a stream from executeMedia, and the thumbnail is fetched
 * through the client's request factory and held in memory. Checked exceptions are passed to
 * callers undeclared through rethrow.
 */
package app.drive;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.IOUtils;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import app.model.FileItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public final class DriveFileEntry extends FileItem {
   @Override
   public final FileItem getChild(String name) throws JSONException, IOException {
      File metadata = new File();
      metadata.setTitle(name);
      Drive service = ((DriveFileRef) this.info).service;
      // Drive v2: a rename is an update of the title.
      Drive.Files.Update insert = service.new Files().update(this.getId2(), metadata);
      insert.execute();
      this.setName(name);
      // The update request's file id is the id it was built with, so the stored id does not
      // change.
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
   public final boolean isArchive() {
      return true;
   }

   @Override
   public final boolean isFile() {
      return true;
   }

   @Override
   public final boolean isLocal() {
      return false;
   }

   @SneakyThrows
   @Override
   public final void refresh() {
      File metadata = new File();
      // Sets the trashed label, so the file can still be restored from the trash.
      metadata.setLabels(new File.Labels().setTrashed(true));
      Drive service = ((DriveFileRef) this.info).service;
      service.new Files().update(this.getId2(), metadata).execute();
   }

   @Override
   public final FileItem resolve() throws JSONException, IOException {
      // Finds or creates the file: a match from getParent is returned, and otherwise an empty file
      // with this title is created under the parent id, with no MIME type set.
      FileItem existing = this.getParent();
      if (existing != null) {
         return existing;
      } else {
         File metadata = new File();
         String parentId = this.getParentId();
         metadata.setTitle(this.getName2());
         metadata.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
         Drive service = ((DriveFileRef) this.info).service;
         Drive.Files files = service.new Files();
         Drive.Files.Insert create = files.insert(metadata);
         File created = create.execute();
         PrintStream out = System.out;
         Objects.requireNonNull(created);
         out.println("File ID: " + created.getId());
         // The item takes the id Drive gave the new file.
         this.setId(created.getId());
         // The created file has no content, so its size is set to 0 locally.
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
      Drive service = ((DriveFileRef) this.info).service;
      Drive.Files files = service.new Files();
      String id = this.getId2();
      Drive.Files.Delete delete = files.delete(id);
      delete.execute();
   }

   @Override
   public final FileItem getParent() {
      try {
         // The name "/" returns this item unchanged, with no request sent and no fields set.
         if (this.getName2().equals("/")) {
            return this;
         }

         String parentId = this.getParentId();
         String title = this.getName2();
         Drive service = ((DriveFileRef) this.info).service;
         // Re-reads this file by title under its parent; null when it is gone.
         FileList found = Objects.requireNonNull(service.new Files().list().setQ("'" + DriveEntry.escapeQuery(parentId) + "' in parents and title = '" + DriveEntry.escapeQuery(title) + "' and mimeType != '" + DriveEntry.FOLDER_MIME + "' and trashed = false").execute());
         if (found.getItems() == null || found.getItems().isEmpty()) {
            return null;
         }
         File file = found.getItems().get(0);
         this.setId(file.getId());
         // The size and modified time come from Drive, with 0 used when either is missing.
         this.setSize(file.getFileSize() == null ? 0L : file.getFileSize().longValue());
         this.setUpdatedTime(file.getModifiedDate() == null ? 0L : file.getModifiedDate().getValue());
         this.setHidden(0);
         return this;
      } catch (Exception e) {
         System.out.println("An error occurred: " + e);
         throw rethrow(e);
      }
   }

   @Override
   public final InputStream openContentStream() {
      try {
         Drive service = ((DriveFileRef) this.info).service;
         Drive.Files files = service.new Files();
         String id = this.getId2();
         Drive.Files.Get get = files.get(id);
         // Returns the live HTTP content stream of the file's bytes; the caller reads it and must
         // close it.
         return get.executeMedia().getContent();
      } catch (Exception e) {
         throw rethrow(e);
      }
   }

   @Override
   public final InputStream openStream() {
      try {
         String thumbnailLink;
         // A thumbnail link stored as JSON null is read back as null, not as the text "null".
         if (this.json.isNull("thumbnaillink")) {
            thumbnailLink = null;
         } else {
            thumbnailLink = this.json.optString("thumbnaillink");
         }

         // The request comes from the service's request factory, so it is sent with the same
         // initializer as the client's API calls.
         HttpResponse response = ((DriveFileRef) this.info).service.getRequestFactory().buildRequest("GET", new GenericUrl(thumbnailLink), null).execute();
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         // Copying with close set to true closes the response stream, so the returned in-memory
         // stream holds the whole thumbnail.
         IOUtils.copy(response.getContent(), buffer, true);
         return new ByteArrayInputStream(buffer.toByteArray());
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public DriveFileEntry(JSONObject object) {
      super(object);
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at run time, so the throwable passes through unchanged; the
      // RuntimeException return type lets callers write "throw rethrow(e)".
      throw (T) thrown;
   }
}
