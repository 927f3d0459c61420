/*
 * Test screen that prepares sample data for one of two dialogs, chosen by matching the dialogName
 * extra against the class names of CopyFilesDialog and DeleteFilesSheet. For the copy case it
 * builds file and folder items from JSON under the external storage root. For the delete case it
 * loads the root item through LocalStorageHelper and collects its first and last children, keeping
 * the root in currentItem. As a DeleteTask listener, onFinished refilters the children of
 * currentItem, so it depends on the delete branch having set that field first.
 */
package com.quarelia.filex.TestActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quarelia.filex.R;

import app.adapters.CopyFilesDialog;
import app.bottomsheet.DeleteFilesSheet;
import app.model.FileItem;
import app.model.SearchFilter;
import app.task.DeleteTask;
import app.util.LocalStorageHelper;
import app.factory.FileItemFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class DialogTestActivity extends FragmentActivity implements DeleteTask.DeleteListener {
    /**
     * Set only in the delete branch of onCreate and read again in onFinished after a delete
     * completes.
     */
    public FileItem currentItem;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_skydrive_box_test_helper);
        Intent intent = getIntent();
        String dialogName = intent.getStringExtra("dialogName");
        // The extra must hold a fully qualified class name, because it is compared with getName()
        // and not with a simple name.
        if(dialogName.equals(CopyFilesDialog.class.getName())) {
            // Every sample item uses this root as its parent, e.g. a root of /storage/emulated/0
            // gives the id /storage/emulated/0/d1.csv.
            String moveFilesDestination = Environment.getExternalStorageDirectory().toString();
            CopyFilesDialog moveFilesDialog = new CopyFilesDialog();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "LOCAL_FILE");
                jsonObject.put("name", "d1.csv");
                jsonObject.put("parent_id", moveFilesDestination);
                jsonObject.put("id", moveFilesDestination + "/d1.csv");
                // getParent is applied to the item built from the JSON, and the result is what
                // goes into fileList.
                FileItem destinationItem = FileItemFactory.fromJson(jsonObject).getParent();
                ArrayList<FileItem> fileList = new ArrayList<>();
                fileList.add(destinationItem);
                JSONObject jsonObject2 = new JSONObject();
                // SKY_LOCAL_FOLDER marks the two folder entries, while the first entry uses
                // LOCAL_FILE.
                jsonObject2.put("type", "SKY_LOCAL_FOLDER");
                jsonObject2.put("name", "testdb");
                jsonObject2.put("parent_id", moveFilesDestination);
                jsonObject2.put("id", moveFilesDestination + "/testdb");
                destinationItem = FileItemFactory.fromJson(jsonObject2).getParent();
                fileList.add(destinationItem);
                JSONObject jsonObject3 = new JSONObject();
                jsonObject3.put("type", "SKY_LOCAL_FOLDER");
                jsonObject3.put("name", "Movies");
                jsonObject3.put("parent_id", moveFilesDestination);
                jsonObject3.put("id", moveFilesDestination + "/Movies");
                destinationItem = FileItemFactory.fromJson(jsonObject3);
            }catch (Exception x) {
                // Any failure while building the items shows its message in a short toast, and the
                // activity stays open.
                Toast.makeText(this, x.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }

        }else if(dialogName.equals(DeleteFilesSheet.class.getName())) {
            // A missing optionFromRC extra defaults to false.
            boolean moveOperation = Boolean.valueOf(intent.getBooleanExtra("optionFromRC", false));
            try {
                LocalStorageHelper factory = new LocalStorageHelper();
                // The root item is stored in the field so that onFinished can refilter the same
                // folder after deletion.
                currentItem = factory.getItem(Environment.getExternalStorageDirectory().toString());
                // The first and last children of the root make up the two-item delete list.
                FileItem damageItem = factory.getFirstChild(currentItem);
                ArrayList<FileItem> delFileList = new ArrayList<>();
                delFileList.add(damageItem);
                FileItem table = factory.getLastChild(currentItem);
                delFileList.add(table);
            }catch (Exception e) {
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onProgress() {

    }

    /**
     * Runs when a delete task reports completion, whether or not exception is set, and refreshes
     * the folder view of currentItem.
     */
    @Override
    public void onFinished(ArrayList<FileItem> resultFileList, Exception exception) {
        try {
            SearchFilter options = new SearchFilter();
            // A default SearchFilter is used, so no filter options are applied during the refresh.
            currentItem.filterChildren(options, true, null);
        }catch (Exception e) {
            // Exceptions from refiltering are shown as a short toast rather than passed on to the
            // caller.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
