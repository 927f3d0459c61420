/*
 * Carries out the four actions of a history row's popup: open the database read-only, open it
 * read/write, switch to the storage page at the file's folder, or drop the entry from history. A
 * successful open is stored in SuperExploperActivity.pendingSession and then passed to
 * HistoryFragment.openDatabase. A failed open shows an alert and clears the session.
 */
package app.filebrowser;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import java.io.File;
import java.util.Objects;

/**
 * Popup menu handler for one history row; the position is fixed at creation and indexes
 * MainActivity.history.
 */
public final class HistoryItemMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final HistoryFragment fragment;
	public final int position;

  public HistoryItemMenuListener(HistoryFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
		HistoryAdapter historyAdapter = this.fragment.historyAdapter;
		int position = this.position;
          // Throws if the fragment has no adapter yet, before any action runs.
          Objects.requireNonNull(historyAdapter);
          // The path is read before the switch, so the position must still be valid for every
          // action, including folder and delete.
          String fileName = MainActivity.history.get(position).toString();

      switch(item.getItemId()) {

          case R.id.menu_hist_open_readonly: {

              SuperExploperActivity.pendingSession = new DatabaseManager(this.fragment.getActivity().getApplicationContext());

              // Success needs a non-null return and an empty errorMessage; otherwise an alert
              // shows the error and the session is dropped.
              if (SuperExploperActivity.pendingSession.openReadOnly(fileName) != null) {
                  String errorMessage = SuperExploperActivity.pendingSession.errorMessage;
                  if (errorMessage != null && errorMessage.equals("")) {
                      this.fragment.openDatabase(fileName);
                      return true;
                  }
              }

              // Fills in a message so the alert is never blank.
              if (SuperExploperActivity.pendingSession.errorMessage == null || SuperExploperActivity.pendingSession.errorMessage.equals("")) {

                  SuperExploperActivity.pendingSession.errorMessage = "unknown error while opening database " + fileName;
              }

              SqliteMasterHelper.showAlertDialog("Opening DB (read only) failed", SuperExploperActivity.pendingSession.errorMessage, this.fragment.getActivity(), false);
              SuperExploperActivity.pendingSession = null;

          } return true;

          case R.id.menu_hist_open: {

              SuperExploperActivity.pendingSession = new DatabaseManager(this.fragment.getActivity().getApplicationContext());
              // Both preference flags are read at each open, so the current settings apply.
              boolean turnOffWal = SqliteMasterHelper.isFcEnabled(this.fragment.getActivity());
              boolean dontCloseTerminal = SqliteMasterHelper.isRtEnabled(this.fragment.getActivity());

              if (SuperExploperActivity.pendingSession.openDatabase(fileName, turnOffWal, dontCloseTerminal) != null) {
                  String errorMessage = SuperExploperActivity.pendingSession.errorMessage;
                  if (errorMessage != null && errorMessage.equals("")) {
                      this.fragment.openDatabase(fileName);
                      return true;
                  }
              }

              if (SuperExploperActivity.pendingSession.errorMessage == null || SuperExploperActivity.pendingSession.errorMessage.equals("")) {

                  SuperExploperActivity.pendingSession.errorMessage = "unknown error while opening database " + fileName;
              }

              SqliteMasterHelper.showAlertDialog("Opening DB (read/write) failed", SuperExploperActivity.pendingSession.errorMessage + ". If this is file permission related error, try read only mode, long press .. on the database and select open read only. or use a file manager to change its permission as r/w.", this.fragment.getActivity(), false);
              SuperExploperActivity.pendingSession = null;

          } return true;

          case R.id.menu_hist_open_folder: {

              // The storage fragment is taken from slot 0 of HistoryPagerAdapter.hf, and its tag
              // is given the file's parent directory before the pager moves to page 0.
              ViewPager mViewPager = (ViewPager) this.fragment.getActivity().findViewById(R.id.mainscreen_pager);
              HistoryPagerAdapter adapter = (HistoryPagerAdapter) mViewPager.getAdapter();
              Fragment storageFragment = adapter.hf[0];

              // If slot 0 is empty or holds another fragment type, the pager still switches, only
              // without a target folder.
              if (storageFragment != null && storageFragment instanceof StorageFragment) {
                  File file = new File(fileName);
                  ((StorageFragment)storageFragment).tag = file.getParent();
              }

              mViewPager.setCurrentItem(0);
          } return true;

          case R.id.menu_histhist_delete: {

              String path = SqliteMasterHelper.getDataDir(fragment.getActivity()) + "/history";
              // remove(Object) drops the first entry equal to this path; the whole list is then
              // rewritten to the history file in the data dir.
              MainActivity.history.remove(fileName);
              SqliteMasterHelper.writeLines(path, MainActivity.history);
              fragment.historyAdapter.notifyDataSetChanged();

          } return true;

      }
	  // Unhandled menu ids are still reported as consumed.
	  return true;
	}

}
