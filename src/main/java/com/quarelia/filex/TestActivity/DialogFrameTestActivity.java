package com.quarelia.filex.TestActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quarelia.filex.R;

import app.bottomsheet.ShareAppsSheet;
import app.model.FileItem;
import app.factory.FileItemFactory;

import org.json.JSONObject;

public class DialogFrameTestActivity extends FragmentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_skydrive_box_test_helper);
        Intent intent = getIntent();
        // The launching intent must carry the bottomsheetname extra, because the result of
        // getStringExtra is compared directly.
        if(intent.getStringExtra("bottomsheetname").equalsIgnoreCase("BottomSheetFileShare")) {
            FileItem shareFileItem = null;
            try {
                JSONObject jsonObject = new JSONObject();
                // The JSON needs type, name, parent_id and id, where id is parent_id plus a slash
                // plus the name.
                jsonObject.put("type", "LOCAL_FILE");
                jsonObject.put("name", "a.txt");
                jsonObject.put("parent_id", "/storage/emulated/0");
                jsonObject.put("id", "/storage/emulated/0/a.txt");
                shareFileItem = FileItemFactory.fromJson(jsonObject);
            }catch (Exception e){

            }
            Intent ia = new Intent();
            ia.setAction(android.content.Intent.ACTION_VIEW);
            ia.setType("text/*");
            // The URI comes from the item built above and becomes the data of the view intent
            // handed to the sheet.
            Uri shareuri = shareFileItem.getUri(getApplicationContext());
            ia.setData(shareuri);
            ia.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read-permission flag lets whichever app is picked from the sheet open the URI.
            ia.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ShareAppsSheet shareAppsSheet = new ShareAppsSheet();
            shareAppsSheet.intent = ia;
            shareAppsSheet.prefKey = "text/*";
            shareAppsSheet.fileItem = shareFileItem;
            shareAppsSheet.fileKey = null;
            shareAppsSheet.show(getSupportFragmentManager(), shareAppsSheet.getTag());
        }
    }
}
