/*
 * Pairs the Drive client with an id string, and its label is that string, which isMovableTo and
 * auth_id compare.
 */
package app.drive;

import app.model.ItemLabel;

import com.google.api.services.drive.Drive;

public final class DriveFileRef extends ItemLabel {
   public Drive service;
   public String fileId;

   public DriveFileRef(Drive service, String fileId) {
      this.service = service;
      this.fileId = fileId;
   }

   @Override
   public final String getLabel() {
      return this.fileId;
   }
}
