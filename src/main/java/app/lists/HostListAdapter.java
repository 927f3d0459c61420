package app.lists;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapters.SmbNodeDialog;

/**
 * Hosts found by the SMB network scan, one address per row; tapping a row puts the address into
 * the SMB dialog's server field.
 */
public final class HostListAdapter extends RecyclerView.Adapter<HostListAdapter.HostViewHolder> {
    public final ArrayList<String> items = new ArrayList<>();
    public final Context context;
    public final HostSelectListener listener;

    /**
     * Marker only. Taps act only when the listener is an SmbNodeDialog; with any other listener
     * they do nothing.
     */
    public interface HostSelectListener {
    }

    public HostListAdapter(Context context, HostSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        // Converts 8 dp to pixels for this display, e.g. 16 px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, parent.getResources().getDisplayMetrics());
        text.setPadding(pad, pad, pad, pad);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new HostViewHolder(text);
    }

    @Override
    public void onBindViewHolder(HostViewHolder holder, int position) {
        // Captured at bind time, so the click reports the host of the row as it is bound now.
        final String host = items.get(position);
        holder.text.setText(host);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHostSelected(host);
            }
        });
    }

    public void onHostSelected(String host) {
        if (listener instanceof SmbNodeDialog) {
            SmbNodeDialog dialog = (SmbNodeDialog) listener;
            // With no server field the tap is ignored.
            if (dialog.serverEdit != null) {
                dialog.serverEdit.setText(host);
                // Leaves the cursor after the inserted address so it can be edited further.
                dialog.moveCursorToEnd(dialog.serverEdit);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class HostViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public HostViewHolder(TextView itemView) {
            super(itemView);
            this.text = itemView;
        }
    }
}
