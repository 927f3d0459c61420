package app.drive;

import android.util.Log;

import com.google.api.client.http.InputStreamContent;
import com.google.api.client.util.DateTime;

import entity.DriveFile;
import entity.FileList;

import factory.FileItemFactory;

import media.MediaUploadListener;

import app.model.FileItem;
import app.model.SearchFilter;

import request.DriveRequest;

import service.DriveService;

import app.task.TransferTask;

import app.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drive folder entry; every Drive call casts info to DriveFileRef, so info must be one.
 */
public final class DriveEntry extends FileItem {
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
      // Fixed sort priority for folders.
      return 2131231000;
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
      // Moves stay on the server only when the source is a Drive item whose account label matches
      // this folder's.
      return (source.getType().equals("GOOGLEDRIVE_FOLDER") || source.getType().equals("GOOGLEDRIVE_FILE")) && source.getInfo().getLabel().equals(this.info.getLabel());
   }

   @Override
   public final void refresh() {
      DriveFile metadata = new DriveFile();
      DriveService service = ((DriveFileRef) this.info).service;
      service.new Files().insert(this.getId(), metadata).execute();
   }

   @Override
   public final FileItem moveInto(FileItem source, String name, TransferTask task) throws JSONException {
      // Same account: a server-side copy with no upload; progress counts the full source size at
      // once.
      if (this.isMovableTo(source)) {
         DriveFile metadata = new DriveFile();
         metadata.title = name;
         FileUtil.getMimeType(source.getName());
         metadata.modifiedTime = new DateTime(false, System.currentTimeMillis(), null);
         new ArrayList<>().add(this.getId());
         DriveService service = ((DriveFileRef) this.info).service;
         DriveService.Files files = service.new Files();
         String sourceId = source.getId();
         DriveFile copied = files.new Copy(sourceId, metadata).execute();
         if (task != null) {
            task.addProgress(source.getSize());
         }

         JSONObject object = new JSONObject();
         object.put("type", "GOOGLEDRIVE_FILE");
         object.put("root_type", this.getRootType());
         object.put("name", name);
         Objects.requireNonNull(copied);
         // The copy's id is not read, so the new item's id is null.
         object.put("id", (Object) null);
         object.put("parent_id", this.getId());
         String basePath;
         // Under the root, "/" plus "x" must give "/x", not "//x".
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
         // The new item shares this folder's account reference.
         FileItem item = FileItemFactory.create(object);
         item.info = this.info;
         return item;
      } else {
         // Different account or local source: streams the content up, replacing a same-named child
         // if one exists.
         DriveFile metadata = new DriveFile();
         metadata.title = source.getName();
         String mimeType = FileUtil.getMimeType(source.getName());
         mimeType.equals("");
         String sourceName = source.getName();
         // listChildren returns an empty list on every path, so the search always yields null and
         // a new file is created.
         ArrayList children = this.listChildren(true);
         int index = 0;

         // Reuse the id of a child that already has the same name.
         String existingId;
         while (true) {
            if (index < children.size()) {
               if (!((FileItem) children.get(index)).getName().equals(sourceName)) {
                  ++index;
                  continue;
               }

               existingId = ((FileItem) children.get(index)).getId();
            } else {
               existingId = null;
            }

            break;
         }

         // Content is wrapped so single-byte reads do not reach the source stream.
         InputStreamContent content = new InputStreamContent(mimeType, new SafeInputStream(source.openContentStream()));
         DriveFile uploaded;
         if (existingId == null) {
            String parentId = this.getId();
            new ArrayList<>().add(parentId);
            DriveService service = ((DriveFileRef) this.info).service;
            DriveService.Files files = service.new Files();
            DriveRequest create = files.new Create(metadata, content);
            create.uploader.directUpload = true;
            // 262144 bytes is 256 KiB per chunk, used only when the uploader is not sending
            // directly.
            create.uploader.chunkSize = 262144;
            create.uploader.progressListener = new UploadProgressListener(task);
            uploaded = (DriveFile) create.execute();
         } else {
            DriveService service = ((DriveFileRef) this.info).service;
            DriveService.Files files = service.new Files();
            DriveRequest insert = files.new Insert(existingId, metadata, content);
            insert.uploader.directUpload = true;
            insert.uploader.chunkSize = 262144;
            insert.uploader.progressListener = new UploadProgressListener(task);
            uploaded = (DriveFile) insert.execute();
         }

         JSONObject object = new JSONObject();
         object.put("type", "GOOGLEDRIVE_FILE");
         object.put("root_type", this.getRootType());
         object.put("name", source.getName());
         Objects.requireNonNull(uploaded);
         object.put("id", (Object) null);
         object.put("parent_id", this.getId());
         String basePath;
         if (this.getFilePath().equals("/")) {
            basePath = "";
         } else {
            basePath = this.getFilePath();
         }

         StringBuilder path = new StringBuilder();
         path.append(basePath);
         path.append("/");
         path.append(source.getName());
         object.put("file_path", path.toString());
         object.put("file_path_parent", this.getFilePath());
         object.put("size", source.getSize());
         object.put("updated_time", System.currentTimeMillis());
         FileItem item = FileItemFactory.create(object);
         item.info = this.info;
         return item;
      }
   }

   @Override
   public final FileItem resolve() throws JSONException {
      FileItem existing = this.getParent();
      if (existing != null) {
         return existing;
      } else {
         DriveFile metadata = new DriveFile();
         String parentId = this.getParentId();
         new ArrayList<>().add(parentId);
         metadata.title = this.getName();
         DriveService service = ((DriveFileRef) this.info).service;
         DriveService.Files files = service.new Files();
         Objects.requireNonNull(files.new Create(metadata).execute());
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
   public final String getFileKey() {
      try {
         FileItem existing = this.getParent();
         if (existing != null) {
            return existing.getId();
         }
      } catch (Exception e) {
         System.out.println("An error occurred: " + e);
      }

      return null;
   }

   @Override
   public final ArrayList listChildren(boolean reload) {
      ArrayList children = new ArrayList();
      this.getId();
      DriveService service = ((DriveFileRef) this.info).service;
      DriveRequest request = service.new Files().list();

      try {
         if (!this.getFilePath().equals("/")) {
            this.getFilePath();
         }

         Objects.requireNonNull((FileList) request.execute());
         throw null;
      } catch (Exception e) {
         System.out.println("An error occurred: " + e);
         Log.v("d", "count=" + children.size());
         return children;
      }
   }

   @Override
   public final ArrayList filterChildren(SearchFilter filter, boolean reload, String query) {
      ArrayList children = this.listChildren(reload);
      ArrayList result = new ArrayList();
      Iterator iterator = children.iterator();

      while (iterator.hasNext()) {
         Object child = iterator.next();
         if (((FileItem) child).isFile()) {
            ((FileItem) child).getSize();
         }

         result.add((FileItem) child);
      }

      return result;
   }

   @Override
   public final FileItem getParent() {
      try {
         if (this.getName().equals("/")) {
            this.setId("root");
            this.setSize(0L);
            this.setUpdatedTime(0L);
            this.setHidden(0);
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

   public DriveEntry(JSONObject object) {
      super(object);
   }

   /**
    * Tracks uploaded bytes for one transfer, starting at zero; the task may be null.
    */
   public final class UploadProgressListener implements MediaUploadListener {
      public TransferTask callback;
      public long uploadedBytes;

      public UploadProgressListener(TransferTask callback) {
         this.uploadedBytes = 0L;
         this.callback = callback;
      }
   }
}
