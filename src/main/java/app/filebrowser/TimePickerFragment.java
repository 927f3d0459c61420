/*
 * Time picker for a batch schedule. It opens at the hour and minute of the batch's scheduleDate in
 * 24-hour form and passes the chosen time back with seconds set to 0.
 */
package app.filebrowser;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.quarelia.sqlite.sqlitemasterpro2.QueryRunBatch;

import picker.DateTimeHolder;

import java.util.Date;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Must be set to a QueryRunBatch before the dialog is created, because both casts below depend
     * on it.
     */
    public DateTimeHolder batch = null;

    @Override
    public Dialog onCreateDialog(Bundle b) {
        Date dt = ((QueryRunBatch) batch).scheduleDate;
        return new TimePickerDialog(getActivity(),
                this, dt.getHours(), dt.getMinutes(),
                true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((QueryRunBatch) batch).showScheduleTime(hourOfDay, minute, 0);
    }
}
