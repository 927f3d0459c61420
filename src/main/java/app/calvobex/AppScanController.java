/*
 * Starts a background scan of installed user apps and builds the synthetic root entry that groups
 * them. A caller gets the root from createRootEntry, then calls scan, which stores the listener
 * and launches a PackageScanTask. When the task finishes, it reads that listener back through this
 * controller.
 */
package app.calvobex;

import android.content.Context;
import android.os.AsyncTask;

import app.factory.FileItemFactory;
import app.model.FileItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppScanController implements PackageScanTask.ScanCallback {
    public ScanListener listener = null;
    public PackageScanTask scanTask = null;

    public interface ScanListener {
    }

    public AppScanController() {
        AppScanController.class.toString();
    }

    /**
     * Name, id and parent_id all hold the same label, so the root names itself as its own parent.
     */
    public final FileItem createRootEntry() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("root_name", "User Apps");
        jSONObject.put("type", "SKY_PACKAGE_INFO");
        jSONObject.put("name", "User Apps");
        jSONObject.put("parent_id", "User Apps");
        jSONObject.put("id", "User Apps");
        return FileItemFactory.fromJson(jSONObject);
    }

    public final void scan(ScanListener scanListener, FileItem fileItem, Context context) {
        this.scanTask = new PackageScanTask();
        ArrayList arrayList = new ArrayList();
        arrayList.add(fileItem);
        this.listener = scanListener;
        PackageScanTask packageScanTask = this.scanTask;
        packageScanTask.owner = this;
        packageScanTask.context = context;
        // Thread-pool execution lets several scans run at once, and each call replaces scanTask
        // and listener, so only the latest pair stays reachable from here.
        packageScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (FileItem[]) arrayList.toArray(new FileItem[arrayList.size()]));
    }
}
