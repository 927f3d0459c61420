/*
 * Represents a file held in a local recycle folder. Content streams and URIs work as for an
 * ordinary local file, but renaming is refused, moves are limited to recycle types and the label
 * comes from a stored display_name rather than the file name. Deleting also removes the item's
 * thumbnail metadata.
 */
package app.localstore;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.fs.FileDeleter;

import app.model.FileItem;

import app.task.ThumbnailLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public final class RecycleBinItem extends FileItem {
   public RecycleBinItem(JSONObject json) {
      super(json);
   }

   @Override
   public final boolean isFile() {
      return true;
   }

   @Override
   public final String getDisplayName() {
      return this.json.optString("display_name");
   }

   @Override
   public final boolean isLocal() {
      return true;
   }

   @Override
   public final boolean isMovableTo(FileItem fileItem) {
      // Only recycle folders and recycle files are valid move targets.
      return fileItem.getType().equals("SKY_LOCAL_RECYCLE_FOLDER") || fileItem.getType().equals("SKY_LOCAL_FILE_RECYCLE");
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
   public final Uri getUri(Context context) {
      File file = new File(this.getId2());
      // The authority is the package name plus .provider, so it follows the running app id.
      return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
   }

   @Override
   public final FileItem getChild(String newName) throws Exception {
      // Always throws, so recycled items cannot be renamed.
      throw new Exception("Renaming of Recycle Item not possible");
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
      return this;
   }

   @Override
   public final void delete2() throws IOException {
      File f = new File(this.getItemId());
      FileDeleter.forceDelete(f);
      ThumbnailLoader.deleteMeta(this.getParentId(), this.getName2());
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
