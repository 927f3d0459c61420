/*
 * Shows the history list through a HistoryAdapter, rebuilt with an animation on refresh, and opens
 * a chosen path in DataBaseDisplay. When that screen returns, onActivityResult closes the shared
 * pendingSession and, only when remotePath is not empty, asks whether to apply the edits from
 * tempDbPath or to pass backupPath to deleteDatabaseFiles.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AnimationHelper;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistoryFragment extends Fragment {

    /**
     * Replaced by each loadHistory call.
     */
    public HistoryAdapter historyAdapter = null;
    /**
     * Read by onActivityResult: remotePath decides whether the dialog appears, tempDbPath goes to
     * applyRootChange on YES and backupPath to deleteDatabaseFiles on NO.
     */
    public String tempDbPath = new String("");
    public String backupPath = new String("");
    public String remotePath = new String("");

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getView is set once onCreateView has returned, so the list can be built here; the first
        // build runs without the animation.
        loadHistory(false);

        CardView cardHistoryRefresh = getActivity().findViewById(R.id.cardHistoryRefresh);
        cardHistoryRefresh.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                loadHistory(true);
            }
        });


    }

    /**
     * Each call makes a fresh adapter and layout manager, so a refresh reloads the rows the
     * adapter builds.
     */
    public void loadHistory(boolean clickRefresh)
    {
        final RecyclerView rclHistoryView = getView().findViewById(R.id.rclHistoryView);
        historyAdapter = new HistoryAdapter(getActivity(), this);

        rclHistoryView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rclHistoryView.setAdapter(historyAdapter);

        if (clickRefresh) {
            AnimationHelper.animate(rclHistoryView);
        }

    }

    public void openDatabase(String path)
    {
        Intent intent = new Intent(getActivity(), DataBaseDisplay.class);
        intent.putExtra("DBPATH", path);
        // Request code 0; onActivityResult handles the return.
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.alpha_1_0);
    }

        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
    {

        // Closed and cleared before the remotePath check, so this happens even when no dialog
        // follows.
        if (SuperExploperActivity.pendingSession != null) {
            SuperExploperActivity.pendingSession.close2();
            SuperExploperActivity.pendingSession = null;
        }


        // With an empty remotePath there is no target for applyRootChange, so no dialog is shown.
        if (remotePath.equals("")){
            return;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        adb.setTitle("Confirm application's configuration change...");
        adb.setMessage("You may have modified the app's config database. Do you want to apply the changes? " +
                "Press yes to apply the change. You may need to restart that particular app to see the config changes");

        adb.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                SqliteMasterHelper.applyRootChange(remotePath, tempDbPath,
                        getActivity(), "TabStorageFragment");
            }

        });
        adb.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Toast.makeText(getActivity(), "Changes were dismissed",
                        Toast.LENGTH_SHORT).show();
                SqliteMasterHelper.deleteDatabaseFiles(backupPath, getActivity());
                dialog.cancel();

            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.getWindow().setWindowAnimations(
                R.style.DialogAnimation);
        alertDialog.show();
    }

}
