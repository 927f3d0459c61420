/*
 * Shares the binary content of the row at the adapter's clickedPosition, choosing the action by
 * the menu title. The bytes are written to a UUID-named file under the download path for the app's
 * temp database name. The two share as file items open ExportFileNameDialog on that file, and the
 * second also asks it to open the result. Any other item adds an extension and passes the file to
 * FileDeleter.shareFile.
 */
package app.filebrowser;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;

import com.quarelia.sqlite.sqlitemasterpro2.RowInsertAdapter;

import db.Logger;

import files.FileDeleter;

import java.util.UUID;

public final class ShareMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final RowInsertAdapter adapter;

	public ShareMenuListener(RowInsertAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean onMenuItemClick(MenuItem item) {
		String s = item.getTitle().toString();
		FileSnapshot l = adapter.editableRows.get(adapter.clickedPosition);
		String fn = UUID.randomUUID().toString();
		String dn = SqliteMasterHelper.getTempDbName(adapter.activity);
		String tmppath = SqliteMasterHelper.getDownloadPath(dn) + "/" + fn;
		if(s.equals("share as file") || s.equals("share as file and open")) {
			SqliteMasterHelper.writeBytesToFile(l.content, tmppath);
			Logger.log("share: " + tmppath);

			DialogFragment dialog1 = new ExportFileNameDialog();

			((ExportFileNameDialog)dialog1).sourcePath = tmppath;
			((ExportFileNameDialog)dialog1).openAfterExport = s.equals("share as file and open");

			dialog1.show(adapter.activity.getSupportFragmentManager(), "fragment_edit_name");

			return true;
		}

		// Any title other than the PNG and JPEG items falls back to .pdf.
		String ext = ".pdf";
		if(s.equals("share as PNG image"))
			ext = ".png";
		else if(s.equals("share as JPEG image"))
			ext = ".jpg";

		String fs = tmppath + ext;
		SqliteMasterHelper.writeBytesToFile(l.content, fs);
		Logger.log("share: " + fs);
		FileDeleter.shareFile(adapter.activity, fs);

		return true;
	}
}
