/*
 * Click handler that opens the stored file item with AppUtils.openNotePad, passing the ExportData
 * screen as the second argument.
 */
package app.filebrowser;

import android.view.View;

import com.quarelia.sqlite.sqlitemasterpro2.ExportData;

import app.model.FileItem;
import app.util.AppUtils;

public final class ExportResultClickListener implements View.OnClickListener {

    public final FileItem connection;
    public final ExportData exportData;

    public ExportResultClickListener(ExportData exportData, FileItem connection) {
        this.exportData = exportData;
        this.connection = connection;
    }

    @Override
    public void onClick(View view) {
        AppUtils.openNotePad(connection, exportData);
    }
}
