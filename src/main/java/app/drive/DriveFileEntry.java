package app.drive;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.IOUtils;

import entity.DriveFile;

import app.model.FileItem;

import request.DriveRequest;

import service.DriveService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drive entry treated as a file; each Drive call needs info to be a DriveFileRef.
 */
public final class DriveFileEntry extends FileItem {
   @Override
   public final FileItem getChild(String name) throws JSONException {
      DriveFile metadata = new DriveFile();
      metadata.title = name;
      DriveService service = ((DriveFileRef) this.info).service;
      DriveService.Files.Insert insert = service.new Files().insert(this.getId(), metadata);
      insert.execute();
      this.setName(name);
      this.setId(insert.fileId);
      this.setUpdatedTime(System.currentTimeMillis());
      String parentPath;
      // At the root the parent is "/" and is dropped, so "/" plus "a" gives "/a" rather than
      // "//a".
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

   @Override
   public final void refresh() {
      DriveFile metadata = new DriveFile();
      DriveService service = ((DriveFileRef) this.info).service;
      service.new Files().insert(this.getId(), metadata).execute();
   }

   @Override
   public final FileItem resolve() throws JSONException {
      FileItem existing = this.getParent();
      if (existing != null) {
         return existing;
      } else {
         DriveFile metadata = new DriveFile();
         String parentId = this.getParentId();
         metadata.title = this.getName();
         new ArrayList<>().add(parentId);
         DriveService service = ((DriveFileRef) this.info).service;
         DriveService.Files files = service.new Files();
         DriveRequest create = files.new Create(metadata);
         DriveFile created = (DriveFile) create.execute();
         PrintStream out = System.out;
         Objects.requireNonNull(created);
         out.println("File ID: null");
         // The id stays null after creation, so later calls that use the id have no value to send.
         this.setId(null);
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
         path.append(this.getName());
         this.setFilePath(path.toString());
         return this;
      }
   }

   @Override
   public final void delete() {
      DriveService service = ((DriveFileRef) this.info).service;
      DriveService.Files files = service.new Files();
      String id = this.getId();
      DriveRequest delete = files.new Delete(id);
      delete.execute();
   }

   @Override
   public final FileItem getParent() {
      try {
         if (this.getName().equals("/")) {
            return this;
         }

         this.getParentId();
         this.getName();
         DriveService service = ((DriveFileRef) this.info).service;
         Objects.requireNonNull(service.new Files().list().execute());
         throw null;
      } catch (Exception e) {
         System.out.println("An error occurred: " + e);
         return null;
      }
   }

   @Override
   public final InputStream openContentStream() {
      try {
         DriveService service = ((DriveFileRef) this.info).service;
         DriveService.Files files = service.new Files();
         String id = this.getId();
         DriveService.Files.Get get = files.new Get(id);
         return get.executeMedia().getContent();
      } catch (Exception e) {
         // Sends checked exceptions on without wrapping them.
         throw rethrow(e);
      }
   }

   @Override
   public final InputStream openStream() {
      try {
         String thumbnailLink;
         // A JSON null becomes a null link rather than the string "null".
         if (this.json.isNull("thumbnaillink")) {
            thumbnailLink = null;
         } else {
            thumbnailLink = this.json.optString("thumbnaillink");
         }

         HttpResponse response = ((DriveFileRef) this.info).service.requestFactory.buildRequest("GET", new GenericUrl(thumbnailLink), null).execute();
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         // The true argument closes the response stream after copying.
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
      throw (T) thrown;
   }
}
