/*
 * Backs the list of schedule jobs. Each row shows a job's name and a one-line summary. Its more
 * button opens a popup menu whose choices go to ScheduleDeleteMenuListener, built with the
 * fragment and the job's sid.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quarelia.filex.R;

import java.util.ArrayList;

public final class SchedulerAdapter extends BaseAdapter {
    public Activity activity = null;
    public ArrayList<ScheduleJob> items = null;
    public LayoutInflater inflater = null;
    public SchedulerFragment opsListener = null;

    public SchedulerAdapter(Activity act, SchedulerFragment fragment, ArrayList<ScheduleJob> jobs) {
        activity = act;
        // The list is copied, so later changes to the caller's list show only after a new adapter
        // is set.
        items = new ArrayList<ScheduleJob>(jobs);
        opsListener = fragment;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the job; callers must look up items by index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused, and a new one is inflated only when none is given.
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_schedules, null);
        if (items == null)
            return vi;
        TextView name = (TextView) vi.findViewById(R.id.schedule_name);
        TextView info = (TextView) vi.findViewById(R.id.schedule_info);
        ImageView btn = (ImageView) vi.findViewById(R.id.imgScheduleFileMore);
        ScheduleJob job = items.get(position);
        // The sid is stored on the button and a fresh listener is set on every bind, so a recycled
        // row's button acts on the job that row currently shows.
        btn.setTag(job.sid);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final SchedulerFragment os = opsListener;
                String sid = (String) v.getTag();
                PopupMenu popup = new PopupMenu(os.getActivity(), v);
                popup.getMenuInflater().inflate(R.menu.menuschedulerops, popup.getMenu());
                popup.setOnMenuItemClickListener(new ScheduleDeleteMenuListener(os, sid));
                popup.show();
            }
        });
        name.setText(job.name);
        // The summary is date and time, interval, then database. Export jobs add the export file,
        // an append marker when appendToExportFile is exactly "yes", and at most the first 20
        // characters of the query: a 35-character query shows 20, an 8-character one shows all 8.
        // Other jobs add their type.
        String inf = job.date + " " + job.time
                + ", "
                + job.interval + ", " + job.database;
        if (!job.exportFile.isEmpty()) {
            inf += ", export to " + job.exportFile;
            if(job.appendToExportFile.equals("yes")) {
                inf += " | append";
            }
            inf += ", " + job.query.substring(0, job.query.length() > 20 ? 20 : job.query.length());
        } else {
            inf += ", " + job.type;
        }
        info.setText(inf);
        return vi;
    }

}
