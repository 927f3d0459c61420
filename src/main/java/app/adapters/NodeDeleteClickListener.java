/*
 * Deletes a stored connection when its row's delete icon is tapped. The entry is removed from
 * CloudStore or SmbHostStore and the store is saved. Then the matching row is removed from the
 * adapter's drawerItems and the adapter is notified. Storage errors are swallowed, so the row
 * disappears even if saving failed.
 */
package app.adapters;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import androidx.activity.CloudStore;
import app.util.SmbHostStore;
import app.files.ui.CloudAccount;
import smb.SmbCredentials;

public final class NodeDeleteClickListener implements View.OnClickListener
{
    public final LeftDrawerAdapter adapter;

    public NodeDeleteClickListener(LeftDrawerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View v) {
        LeftDrawerAdapter.DrawerItem item = (LeftDrawerAdapter.DrawerItem) v.getTag();

        CloudAccount cloudAccount = item.cloudAccount;
        SmbCredentials smbAccount = item.smbConnection;

        String nodeId = "Unknown";
        if (cloudAccount != null) {
            Context context = adapter.context;
            try {
                ArrayList<CloudAccount> clouds = CloudStore.loadAccounts(context, "");
                // Only the first stored account with the same type and cloudId is removed.
                // Breaking right after remove also stops the for-each loop from iterating the
                // modified list.
                if (clouds.size() != 0) {
                    for (CloudAccount cloud : clouds) {
                        if (cloud.type.equals(cloudAccount.type) && cloud.cloudId.equals(cloudAccount.cloudId)) {
                            clouds.remove(cloud);
                            break;
                        }
                    }

                    CloudStore.saveAccounts(context, clouds);
                }
            } catch (Exception ignored) {
            }

            nodeId = item.cloudAccount.cloudId;
        } else if (smbAccount != null) {
            Context context = adapter.context;
            try {
                ArrayList<SmbCredentials> smbs = SmbHostStore.load(context);
                if (smbs.size() != 0) {
                    for (SmbCredentials smb : smbs) {
                        // SMB hosts are matched on connectionKey(); for example, a list of three
                        // whose second entry matches is saved back with two.
                        if (smb.connectionKey().equals(smbAccount.connectionKey())) {
                            smbs.remove(smb);
                            break;
                        }
                    }

                    SmbHostStore.save(context, smbs);
                }
            } catch (Exception ignored) {
            }
            nodeId = item.smbConnection.connectionKey();
        }

        String type = item.typeKey;

        // Rows are matched on typeKey, then on the id found above. index advances only past rows
        // that don't match, so it holds the matched row's position when notifyItemRemoved runs.
        int index = 0;
        for (LeftDrawerAdapter.DrawerItem node : adapter.drawerItems) {
            if (node.typeKey.equals(type)) {
                String nodeStr = "";
                if (node.cloudAccount != null) {
                    nodeStr = node.cloudAccount.cloudId;
                } else if (node.smbConnection != null) {
                    nodeStr = node.smbConnection.connectionKey();
                }
                if (nodeStr.equals(nodeId)) {
                    adapter.drawerItems.remove(index);
                    adapter.notifyItemRemoved(index);

                    break;
                }
            }

            ++index;
        }

    }
}
