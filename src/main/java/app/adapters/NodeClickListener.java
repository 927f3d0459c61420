/*
 * Opens a stored connection when its row is tapped. The row's DrawerItem selects Google Drive,
 * Dropbox or SMB, and each case starts FilesActivity at path "/" with STORAGE_TYPE and CLOUD_ID
 * extras. When the item has no id, the first stored entry of that kind is used, and if none is
 * stored a toast is shown instead. The dialog set as the adapter's listener is dismissed at the
 * end, whether or not an activity was started.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quarelia.filex.FilesActivity;

import java.util.ArrayList;

import org.json.JSONArray;

import androidx.activity.CloudStore;
import app.util.SmbHostStore;
import errors.ErrorReporter;
import app.files.ui.CloudAccount;
import app.util.AppUtils;
import smb.SmbCredentials;

public final class NodeClickListener implements View.OnClickListener
{
    public final LeftDrawerAdapter adapter;

    public NodeClickListener(LeftDrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View v) {
        LeftDrawerAdapter.DrawerItem item = (LeftDrawerAdapter.DrawerItem) v.getTag();

        String storageType = item.typeKey;
        CloudAccount cloudAccount = item.cloudAccount;
        SmbCredentials smbCreds = item.smbConnection;

        // The listener is always the cloud nodes dialog
        CloudNodesDialogFragment dialog = (CloudNodesDialogFragment) adapter.listener;

        // The labelled block lets each failure path break out without starting an activity while
        // still reaching the dismissal below.
        openNode:
        {
            if (cloudAccount != null && cloudAccount.type.equals("GDRIVE")) {
                String cloudId = cloudAccount.cloudId;
                // Fallback for an account without an id. For example, with two stored Drive
                // accounts the first one's cloudId is used; with none, a toast is shown and
                // nothing opens.
                if (cloudId == null) {
                    try {
                        ArrayList<CloudAccount> clouds = CloudStore.loadAccounts(dialog.getContext(), "GDRIVE");
                        if (clouds.size() <= 0) {
                            Toast.makeText(dialog.getContext(), "No google configuration found", Toast.LENGTH_SHORT).show();
                            break openNode;
                        }
                        cloudId = clouds.get(0).cloudId;
                    } catch (Exception err) {
                        // A load error is reported and the open is abandoned; the dialog is still
                        // dismissed.
                        ErrorReporter.report(err, dialog.getContext(), 0);
                        break openNode;
                    }
                }

                Intent filesIntent = new Intent(dialog.getContext(), FilesActivity.class);
                filesIntent.putExtra("CURRENT_PATH", "/");
                filesIntent.putExtra("ROOT_PATH", "/");

                // Only Google Drive receives ROOT_NODES, a JSON array holding the single node
                // "root", which serializes as ["root"].
                ArrayList<String> rootNodeList = new ArrayList<>();
                rootNodeList.add("root");
                String strRootNodes = new JSONArray(rootNodeList).toString();

                filesIntent.putExtra("ROOT_NODES", strRootNodes);
                filesIntent.putExtra("CLOUD_ID", cloudId);
                filesIntent.putExtra("STORAGE_TYPE", "GDRIVE");

                // Launched through the dialog fragment with request code 0; the dialog is
                // dismissed right after.
                dialog.startActivityForResult(filesIntent, 0);
            } else if (cloudAccount != null && cloudAccount.type.equals("DROPBOX")) {
                String cloudId = cloudAccount.cloudId;
                if (cloudId == null) {
                    try {
                        ArrayList<CloudAccount> clouds = CloudStore.loadAccounts(dialog.getContext(), "DROPBOX");
                        if (clouds.size() <= 0) {
                            Toast.makeText(dialog.getContext(), "Not dropbox configuration found", Toast.LENGTH_SHORT).show();
                            break openNode;
                        }
                        cloudId = clouds.get(0).cloudId;
                    } catch (Exception err) {
                        ErrorReporter.report(err, dialog.getContext(), 0);
                        break openNode;
                    }
                }

                Intent filesIntent = new Intent(dialog.getContext(), FilesActivity.class);
                filesIntent.putExtra("CURRENT_PATH", "/");
                filesIntent.putExtra("ROOT_PATH", "/");
                filesIntent.putExtra("STORAGE_TYPE", "DROPBOX");
                filesIntent.putExtra("CLOUD_ID", cloudId);

                dialog.startActivityForResult(filesIntent, 0);
            } else if (smbCreds != null) {
                // SMB connections are identified by connectionKey() rather than by a cloudId.
                String connectionId = smbCreds.connectionKey();
                if (connectionId == null) {
                    ArrayList<SmbCredentials> connections = new ArrayList<>();

                    // A load failure is reported and leaves the list empty, so control falls
                    // through to the toast below instead of breaking out here.
                    try {
                        connections = SmbHostStore.load(dialog.getContext());
                    } catch (Exception err) {
                        ErrorReporter.report(err, dialog.getContext(), 0);
                    }

                    if (connections.size() <= 0) {
                        Toast.makeText(dialog.getContext(), "Not SMB configuration found", Toast.LENGTH_SHORT).show();
                        break openNode;
                    }
                    connectionId = connections.get(0).connectionKey();
                }

                Intent filesIntent = new Intent(dialog.getContext(), FilesActivity.class);
                filesIntent.putExtra("CURRENT_PATH", "/");
                filesIntent.putExtra("ROOT_PATH", "/");
                filesIntent.putExtra("STORAGE_TYPE", "SMB");
                filesIntent.putExtra("CLOUD_ID", connectionId);

                dialog.startActivityForResult(filesIntent, 0);
            }
        }

        AppUtils.dismissDialogSafely(dialog);
    }
}
