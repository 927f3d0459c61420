/*
 * Binds a list of CloudAccount entries into grid cells, one cell per entry, each showing an icon
 * and a display name. Each cell's clickable layout carries its adapter position as a tag and gets
 * a CloudTypeClickListener, which reads that tag back to find the chosen entry. Entries whose type
 * is "SMB" get a fixed network-folder tile tinted with color6; all others use their own iconRes.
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

import app.files.ui.CloudAccount;

public final class CloudGridAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Backing list, indexed by position both here and in CloudTypeClickListener, so any change to
     * it must be reported to the adapter.
     */
    public ArrayList<CloudAccount> cloudTypes;
    public CloudGridListener listener;

    public interface CloudGridListener {
    }

    public final class CloudGridViewHolder extends RecyclerView.ViewHolder {
        public View rowView;

        public CloudGridViewHolder(View view) {
            super(view);
            this.rowView = view;
        }
    }

    public CloudGridAdapter(Context context, CloudGridListener listener, ArrayList<CloudAccount> cloudTypes) {
        this.context = context;
        this.cloudTypes = cloudTypes;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CloudGridViewHolder holder = (CloudGridViewHolder) viewHolder;
        View rowView = holder.rowView;
        final LinearLayout cloudListItem = (LinearLayout) rowView.findViewById(R.id.llCloudListItem);
        // CloudTypeClickListener.onClick casts this position tag back to int to look up the entry.
        cloudListItem.setTag(position);
        final ImageView cloudImage = (ImageView) rowView.findViewById(R.id.imgCloudListImageCard);
        final TextView cloudName = (TextView) rowView.findViewById(R.id.txtCloudListGridName);
        final CloudAccount cloudType = this.cloudTypes.get(position);
        // Rows are recycled, so a tint left by an earlier SMB binding must be cleared before a
        // non-SMB icon is set.
        cloudImage.clearColorFilter();
        if (cloudType.type.equals("SMB")) {
            cloudImage.setImageResource(R.drawable.ic_folder_network_tile);
            cloudImage.setColorFilter(this.context.getResources().getColor(R.color.color6));
        } else {
            cloudImage.setImageResource(cloudType.iconRes);
        }
        cloudName.setText(cloudType.displayName);

        cloudListItem.setOnClickListener(new CloudTypeClickListener(this));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CloudGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_grid_item, parent, false));
    }

    @Override
    public final int getItemCount() {
        return this.cloudTypes.size();
    }
}
