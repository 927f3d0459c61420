/*
 * Builds and shows the list of stored connections. The constructor loads Google Drive and Dropbox
 * accounts from CloudStore, then SMB hosts from SmbHostStore, into drawerItems. If one source
 * fails to load, the error is swallowed and only that source's rows are lost. Each row's layout
 * and delete icon carry its DrawerItem as a tag: NodeClickListener uses it to open the connection,
 * and NodeDeleteClickListener removes the connection from storage and from drawerItems.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.activity.CloudStore;
import app.util.SmbHostStore;
import app.files.ui.CloudAccount;
import smb.SmbCredentials;

public final class LeftDrawerAdapter extends RecyclerView.Adapter {

    public  Context context;

    public DrawerNodeListener listener;

    /**
     * Maps storageType to the icon for cloud rows. It is filled at the end of the constructor,
     * before any row can be bound.
     */
    public HashMap<String, Integer> iconByType = new HashMap<>();
    /**
     * Rows in display order. NodeDeleteClickListener removes from this list directly, and
     * CloudNodesDialogFragment checks its size to hide an empty list.
     */
    public ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    public ArrayList<CloudAccount> cloudAccounts = new ArrayList<>();

    public final class DrawerViewHolder extends RecyclerView.ViewHolder {

        public View rowView;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
        }
    }

    public final class DrawerItem {
        /**
         * Holds the first constructor argument: the account display name for cloud rows and the
         * host path for SMB rows. NodeDeleteClickListener matches rows on it.
         */
        public String typeKey;
        public String storageType;
        public CloudAccount cloudAccount;
        public SmbCredentials smbConnection;
        public String title;

        /**
         * Cloud rows get an account and a null smb, and SMB rows the reverse. Binding and both
         * click listeners branch on which one is set.
         */
        public DrawerItem(String typeKey, String cloudType, String title, CloudAccount account, SmbCredentials smb) {
            this.typeKey = typeKey;
            this.storageType = cloudType;
            this.cloudAccount = account;
            this.smbConnection = smb;
            this.title = title;
        }
    }

    @SuppressWarnings("unchecked")
    public LeftDrawerAdapter(Context context, DrawerNodeListener listener) {
        this.context = context;
        this.listener = listener;

        drawerItems.clear();
        
        try {
            ArrayList<CloudAccount> googleClouds = CloudStore.loadAccounts(context, "GDRIVE");
            for (CloudAccount account : googleClouds) {
                // The title argument here is the type name, so the row's main text reads "GDRIVE"
                // and the display name appears on the id line.
                DrawerItem di = new DrawerItem(account.displayName, "GDRIVE", "GDRIVE", account, null);
                drawerItems.add(di);
            }
            cloudAccounts.addAll(googleClouds);
        } catch (Exception ignored) {
        }

        try {
            ArrayList<CloudAccount> dropboxClouds = CloudStore.loadAccounts(context, "DROPBOX");
            for (CloudAccount account : dropboxClouds) {
                DrawerItem di = new DrawerItem(account.displayName, "DROPBOX", "DROPBOX", account, null);
                drawerItems.add(di);
            }
            cloudAccounts.addAll(dropboxClouds);
        } catch (Exception ignored) {
        }

        try {
            ArrayList<SmbCredentials> smbClouds = SmbHostStore.load(context);
            for (SmbCredentials smb : smbClouds) {
                DrawerItem di = new DrawerItem(smb.path, "SMB", "SMB", null, smb);
                drawerItems.add(di);
            }
        } catch (Exception ignored) {
        }

        iconByType.put("GDRIVE", R.drawable.google_drive);
        iconByType.put("DROPBOX", R.drawable.dropbox);
        iconByType.put("SMB", R.drawable.ic_folder_network);
    }

    public interface DrawerNodeListener {
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        DrawerViewHolder viewHolder = (DrawerViewHolder) holder;

        DrawerItem item = this.drawerItems.get(index);

        View rowView = viewHolder.rowView;

        TextView folderNameText = rowView.findViewById(R.id.txtLeftDrawerMidtitle);
        ImageView iconImage = rowView.findViewById(R.id.imgLeftDrawerCloudNode);


        folderNameText.setText(item.title);

        Integer resId = this.iconByType.get(item.storageType);

        iconImage.clearColorFilter();
        // SMB rows ignore iconByType and always get the network icon tinted color6. The tint is
        // cleared first because a recycled row may still carry it.
        if (item.smbConnection != null) {
            iconImage.setImageResource(R.drawable.ic_folder_network);
            iconImage.setColorFilter(this.context.getResources().getColor(R.color.color6));
        } else {
            iconImage.setImageResource(resId);
        }

        iconImage.setTag(index);

        TextView accountIdText = rowView.findViewById(R.id.txtLeftDrawerMidId);
        // Cloud rows show the display name and SMB rows show "path/host"; for example, path
        // "share" and host "nas" give "share/nas".
        if (item.cloudAccount != null) {
            accountIdText.setText(item.cloudAccount.displayName);
        } else if (item.smbConnection != null) {
            accountIdText.setText(item.smbConnection.path + "/" + item.smbConnection.host);
        }

        LinearLayout nodeLayout = rowView.findViewById(R.id.llLeftDrawerCloudNode);
        // The tag is the DrawerItem itself rather than the index, so the click listeners still
        // find the right item after earlier rows are deleted.
        nodeLayout.setTag(item);
        nodeLayout.setOnClickListener(new NodeClickListener(this));

        ImageView deleteImg = rowView.findViewById(R.id.imgLeftDrawerCloudNodeDelete);
        deleteImg.setTag(item);

        deleteImg.setOnClickListener(new NodeDeleteClickListener(this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        View rowView = inflater.inflate(R.layout.leftdrawer_miditemlevel2, parent, false);
        return new DrawerViewHolder(rowView);
    }

    @Override
    public final int getItemCount() {
        return drawerItems.size();
    }
}
