/*
 * Represents a single local file whose id is its absolute path, and reads and writes it through
 * java.io streams. Renaming and resolve report changed paths to the Android media scanner when a
 * context is set. openStream supplies a PNG preview only for PDF and APK files, the same two types
 * isArchive reports, and getParent and resolve refresh size, modified time and hidden flag from
 * disk.
 */
package app.localstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.fs.FileDeleter;

import app.model.FileItem;

import app.util.FileUtil;
import app.util.ThumbnailHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public final class LocalFile extends FileItem {
   public LocalFile(JSONObject json) {
      super(json);
   }

   @Override
   public final boolean isFile() {
      return true;
   }

   @Override
   public final boolean isLocal() {
      return true;
   }

   @Override
   public final boolean isMovableTo(FileItem fileItem) {
      return fileItem.getType().equals("SKY_LOCAL_FOLDER") || fileItem.getType().equals("LOCAL_FILE");
   }

   @Override
   public final InputStream openContentStream() {
      try {
         FileInputStream fis = new FileInputStream(this.getId2());
         return fis;
      } catch (Throwable e) {
         throw rethrowUnchecked(e);
      }
   }

   @Override
   public final OutputStream openOutputStream2() throws FileNotFoundException {
      FileOutputStream fos = new FileOutputStream(this.getId2(), false);
      return fos;
   }

   @Override
   public final boolean isArchive() {
      return FileUtil.isFileTypePdf(this.getName2()) || FileUtil.isFileTypeApk(this.getName2());
   }

   @Override
   public final InputStream openStream() {
      Context context = this.context;
      try {
         Bitmap bitmap;
         if(FileUtil.isFileTypePdf(this.getName2())) {
            bitmap = ThumbnailHelper.renderPdfFirstPage(this);
         } else if(FileUtil.isFileTypeApk(this.getName2())) {
            bitmap = ThumbnailHelper.loadApkIcon(this.getId2(), context);
         } else {
            bitmap = null;
         }

         if(bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
         }
      } catch (Exception e) {
         // no preview available; fall through to null
      }

      return null;
   }

   @Override
   public final Uri getUri(Context context) {
      // The content URI uses a fixed provider authority, which must match a FileProvider the app
      // declares or getUriForFile throws; RecycleBinItem builds its authority from the package
      // name instead.
      File file = new File(this.getId2());
      return FileProvider.getUriForFile(context, "com.quarelia.filex.provider", file);
   }

   @Override
   public final FileItem getChild(String newName) throws Exception {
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
         if (this.context != null) {
            MediaScannerConnection.scanFile(this.context, new String[]{npath}, null, null);
         }

         return this;
      }
   }

   @Override
   public final FileItem resolve() throws IOException {
      String np = this.getParentId() + "/" + this.getName2();
      File f = new File(np);
      if (!f.exists()) {
         f.createNewFile();
      }

      this.setSize(f.length());
      this.setUpdatedTime(f.lastModified());
      this.setHidden(f.isHidden() ? 1 : 0);
      this.setId(np);
      if (this.context != null) {
         MediaScannerConnection.scanFile(this.context, new String[]{np}, null, null);
      }

      return this;
   }

   @Override
   public final void delete2() throws IOException {
      File f = new File(this.getItemId());
      FileDeleter.forceDelete(f);
   }

   @Override
   public final String getFileKey() {
      File f = new File(this.getId2());
      return f.exists() ? this.getId2() : null;
   }

   @Override
   public final FileItem getParent() {
      if ((this.getName2()).equals("/")) {
         this.setId(this.getName2());
      } else {
         this.setId(this.getParentId().equals("/") ? this.getParentId() + this.getName2() : this.getParentId() + "/" + this.getName2());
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

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
