/*
 * Shows the scheduled jobs and the scheduler log in two lists, with three cards for help,
 * reloading jobs and reloading the log. The jobs list is static, so ConfirmDeleteListener edits
 * the same list through SchedulerFragment.jobs and then calls loadLog. onCreateView creates the
 * schedules folder. onActivityCreated then fills both lists, which requires the activity's views
 * to be in place because they are found through getActivity().findViewById.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.quarelia.filex.R;

import app.ui.AnimationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SchedulerFragment extends Fragment {

  public SchedulerAdapter schedulerAdapter = null;

    /**
     * Static, so it is shared by every instance and by ConfirmDeleteListener; loadSchedules
     * replaces it with a new list on each call.
     */
    public static ArrayList<ScheduleJob> jobs = new ArrayList<ScheduleJob>();
      /**
       * Set from the data dir each time it is needed: in onCreateView, in loadSchedules and in
       * ConfirmDeleteListener.
       */
      public String schedulesDir = null;

      @Override
      public final void onActivityCreated(Bundle savedSchedulerInstanceState) {
      super.onActivityCreated(savedSchedulerInstanceState);
      // The first load does not scroll; the card handlers below reload with scroll set to true.
      loadSchedules(false);
      loadLog(false);
      CardView cardScheduleHelp = (CardView)getActivity().findViewById(R.id.cardScheduleHelp);

      cardScheduleHelp.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {

              AlertDialog.Builder builder = new AlertDialog.Builder(SchedulerFragment.this.getActivity());
              builder.setTitle("Info Scheduler");
              String msg =
                      "To schedule an Export job\nGo to Table Display or Execute a Query, then click option schedule this export\nor\nTo schedule a Batch job\nGo to Query Maker, click on Batch button, then click on schedule this batch.";
              builder.setMessage(msg);
              builder.setPositiveButton("OK",
                      new DialogInterface.OnClickListener() {
                          @Override
                          public final void onClick(DialogInterface dialog, int which) {

                          }
                      });
              Dialog alert = builder.create();
              alert.getWindow().setWindowAnimations(R.style.DialogAnimation);
              alert.show();
          }
      });

      CardView cardScheduleItems = (CardView)getActivity().findViewById(R.id.cardScheduleItems);
      cardScheduleItems.setOnClickListener(new View.OnClickListener() {

          @Override
          public final void onClick(View view) {
              loadSchedules(true);
          }
      });

      CardView cardScheduleLog = (CardView)getActivity().findViewById(R.id.cardScheduleLog);
      cardScheduleLog.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {

              loadLog(true);
          }
      });
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {

        View output = inflater.inflate(R.layout.fragment_scheduler, group, false);

        schedulesDir = SqliteMasterHelper.getDataDir(getActivity()) + "/schedules";

        File file1 = new File(schedulesDir);
        // mkdirs creates any missing parents and does nothing when the folder already exists; its
        // result is ignored.
        file1.mkdirs();

      return output;
  }

  public final void loadSchedules(boolean scroll) {

      schedulesDir = SqliteMasterHelper.getDataDir(getActivity()) + "/schedules";
      // The adapter is rebuilt around the new list on every call, so the index used by
      // ConfirmDeleteListener refers to this list's order.
      jobs = SqliteMasterHelper.readScheduleJobs(schedulesDir);
      ListView listSchedulerView = (ListView)getActivity().findViewById(R.id.listSchedulerView);
      schedulerAdapter = new SchedulerAdapter(getActivity(), this, jobs);

      listSchedulerView.setAdapter(schedulerAdapter);

      if (scroll) {
          AnimationHelper.scrollToEnd(listSchedulerView);
      }
  }

  public final void loadLog(boolean scroll) {

    String item;
		ListView listSchedulerViewSch = (ListView)getActivity().findViewById(R.id.listSchedulerViewLog);

        ArrayList<String> lines = new ArrayList<String>();
        String logPath = SqliteMasterHelper.getDataDirFromContext(getActivity().getApplicationContext()) + "/log.txt";
        lines = SqliteMasterHelper.readLines(logPath);

        ArrayList<String> sortedlines = new ArrayList<String>();
        // Each line has the sqlitemaster_sch_tag marker stripped before display.
        for(int q = 0; q < lines.size(); q++) {

            item = lines.get(q);
            item = item.replace("sqlitemaster_sch_tag", "");
            sortedlines.add(item);
        }

        // Reversing puts the file's last line first, so lines A, B, C display as C, B, A.
        Collections.reverse(sortedlines);

		ArrayAdapter<String> arrayAdapterSchedulerViewSch = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, sortedlines);
        listSchedulerViewSch.setAdapter(arrayAdapterSchedulerViewSch);

        // Because the list is reversed, scrolling to the end lands on the file's first line.
        if (scroll) {
            AnimationHelper.scrollToEnd(listSchedulerViewSch);
        }
	}

}
