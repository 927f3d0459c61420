/*
 * Confirms an export. On the dialog button it reads the current separator, enclosure, header
 * switch, file name and write option from the ExportData screen, then starts the export of that
 * screen's query with them.
 */
package app.filebrowser;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.ExportData;

public final class ExportConfirmListener implements DialogInterface.OnClickListener {
    public final ExportData exportData;

    public ExportConfirmListener(ExportData exportData) {
        this.exportData = exportData;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        EditText edtExportFieldSeperator = (EditText) exportData.findViewById(R.id.edtExportFieldSeperator);
        EditText edtExportEnclosedby = (EditText) exportData.findViewById(R.id.edtExportEnclosedby);

        SwitchCompat switchSqliteExportAddHeaders = (SwitchCompat) exportData.findViewById(R.id.switchSqliteExportAddHeaders);

        // Values are read at click time, so the latest edits count. None is checked, so an empty
        // separator or enclosure is passed on as is.
        String fieldSep = edtExportFieldSeperator.getText().toString();
        String encBy = edtExportEnclosedby.getText().toString();
        boolean addHeaders = switchSqliteExportAddHeaders.isChecked();
        EditText edtNewFileNameExportTo = (EditText) exportData.findViewById(R.id.edtNewFileNameExportTo);
        String newFilename = edtNewFileNameExportTo.getText().toString();
        String newPath = exportData.exportPathView.getText().toString();
        // The target path is the chosen folder, a slash and the typed name; folder /sdcard/out and
        // name a.csv give /sdcard/out/a.csv. An empty name leaves a path ending in a slash.
        newPath = newPath + "/" + newFilename;
        TextView txtExportWriteOptions = (TextView) exportData.findViewById(R.id.txtExportWriteOptions);
        // The write option is taken from the label's displayed text, so startExport receives
        // whatever string the label currently shows.
        String writeOption = txtExportWriteOptions.getText().toString();
        exportData.startExport(fieldSep, encBy, addHeaders, writeOption, newPath, exportData.query);
    }
}
