/*
 * Binds the entries of the static MainActivity.history list to list_history cards, each showing
 * one entry's file name and full path. Every bound card stores its position as a view tag. The
 * more icon and the full-row listeners read that tag back to find the entry, so the list's order
 * must not change between bind and click.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import java.io.File;

/**
 * History rows are backed by the static MainActivity.history; a null list shows as empty.
 */
public final class HistoryAdapter extends RecyclerView.Adapter {
    /**
     * Passed on to the click listeners so they can reach the fragment.
     */
    public HistoryFragment fragment;

    public HistoryAdapter(Activity activity, HistoryFragment fragment) {
        this.fragment = fragment;
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getItemCount() {
        if (MainActivity.history == null) {
            return 0;
        }
        return MainActivity.history.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder myholder0, int position) {
        HistoryViewHolder myholder = (HistoryViewHolder) myholder0;

        if (MainActivity.history != null) {

            // Entries are read through toString, which must yield the file path.
            String path = MainActivity.history.get(position).toString();
            File file = new File(path);
            TextView tv = (TextView) myholder.card.findViewById(R.id.filename);
            tv.setText(file.getName());

            TextView tvPath = (TextView) myholder.card.findViewById(R.id.filenamehistory);
            tvPath.setText(path);

            ImageView more = (ImageView) myholder.card.findViewById(R.id.imgFragmentHistDisplayMore);
            // HistoryMoreClickListener and HistoryItemClickListener find the entry through this
            // tag; it is set again on every bind because holders are recycled.
            more.setTag(position);
            more.setOnClickListener(new HistoryMoreClickListener(this));

            View full = myholder.card.findViewById(R.id.rlHistoryFileFull); // big click
            full.setTag(position);
            full.setOnClickListener(new HistoryItemClickListener(this));
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return (long) position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_history, parent, false);

        return new HistoryViewHolder(view);
    }

    public final class HistoryViewHolder extends RecyclerView.ViewHolder
    {

        public CardView card;

        public HistoryViewHolder(View view)
        {
            super(view);
            // The layout root must be a CardView or this cast fails.
            this.card = (CardView)view;
        }
    }
}
