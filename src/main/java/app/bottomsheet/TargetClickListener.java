/*
 * Turns a tap on a copy-target row into a fragment result for the sheet's parent fragment manager.
 * The row's tag gives the position in the adapter's targets. The target's type picks a storage
 * type and, for SMB, Dropbox and Google Drive, a host or account id. The bundle also carries the
 * operation key, the sheet's selected ids, and the target's id and root path.
 */
package app.bottomsheet;

import android.os.Bundle;
import android.view.View;

import app.dropbox.DropboxAccount;
import app.drive.DriveFileRef;
import app.model.FileItem;

public final class TargetClickListener implements View.OnClickListener {

    public final CopyTargetAdapter adapter;

    public TargetClickListener(CopyTargetAdapter adapter)
    {
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v) {
        Integer pos  = (Integer) v.getTag();
        FileItem fileItem =  adapter.targets.get(pos);
        // Every branch below overwrites this default. A type matching none of them sends an empty
        // storage type with an empty cloud id.
        String  storageType = "ODDDoc";
        String  cloudId     = "";
        if(fileItem.getType().equals("SKY_SMB_FOLDER2"))
        {
            cloudId = fileItem.getAuthId();
            storageType = "SMB";
        }
        else
        if(fileItem.getType().equals("DROPBOX_FOLDER"))
        {
            cloudId = ((DropboxAccount)fileItem.getInfo()).id;
            storageType = "DROPBOX";
        }
        else
        if(fileItem.getType().equals("GOOGLEDRIVE_FOLDER"))
        {
            cloudId = ((DriveFileRef) fileItem.getInfo()).fileId;
            storageType = "GDRIVE";
        }
        else
        if(fileItem.getType().equals("SDCardO"))
            storageType = "SDCardO";
        else
        if(fileItem.getType().equals("SDCardDoc"))
            storageType = "SDCardDoc";
        else
        if(fileItem.getType().equals("USBO"))
            storageType = "USBO";
        else
        if(fileItem.getType().equals("USBDoc"))
            storageType = "USBDoc";
        else
        if(fileItem.getType().equals("ODDO"))
            storageType = "ODDO";
        else
        if(fileItem.getType().equals("ODDDoc"))
            storageType = "ODDDoc";
        else storageType = "";
        CopyTargetAdapter.CopyTargetsListener listener = this.adapter.listener;
        FileItem                               fItem   = this.adapter.targets.get(pos);
        String                                 key     = this.adapter.operationKey;
        // Works only when the adapter's listener is a CopyTargetsSheet, which is what that sheet
        // passes in.
        CopyTargetsSheet sheet = (CopyTargetsSheet) listener;
        Bundle bundle = new Bundle();
        bundle.putString("operationKey", key);
        bundle.putStringArrayList("selIdsKey", sheet.selectedIds);
        bundle.putString("currPathKey", fItem.getId2());
        bundle.putString("rootPathKey", fItem.getRootPath());
        bundle.putString("toStorageTypeKey", storageType);
        bundle.putString("toCloudIdKey", cloudId);
        // The result is posted only while the sheet is still attached, and the sheet is dismissed
        // either way.
        if(sheet.isAdded())
            sheet.getParentFragmentManager().setFragmentResult(CopyTargetsSheet.buildRequestKey(), bundle);
        sheet.dismiss();
    }
}
