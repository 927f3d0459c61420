/*
 * Shows a date picker preset to the scheduleDate of the QueryRunBatch held in queryBatch. When a
 * date is picked, it builds a new Date from the chosen day plus the old time of day and passes it
 * to showScheduleDate. queryBatch must be set to a QueryRunBatch before the dialog is created.
 */
package app.filebrowser;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.quarelia.sqlite.sqlitemasterpro2.QueryRunBatch;

import picker.DateTimeHolder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {
	public DateTimeHolder queryBatch = null;

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		Date d = ((QueryRunBatch)queryBatch).scheduleDate;;
		// Date.getYear counts from 1900, so 1900 is added back. getMonth is zero-based, which is
		// also what DatePickerDialog expects.
		int year = d.getYear() + 1900;
		int month = d.getMonth();
		int day = d.getDate();

		DatePickerDialog d1 = new DatePickerDialog(getActivity(), this, year, month, day);
		return d1;
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		Date d = ((QueryRunBatch)queryBatch).scheduleDate;

		DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		Date result = new Date();

		// The picker's month is zero-based, so one is added before the text is parsed with the
		// dd-MM-yyyy HH:mm:ss pattern.
		String s = SqliteMasterHelper.formatDate(day, month + 1, year) + " ";
		s += SqliteMasterHelper.formatTime(d.getHours(), d.getMinutes(), d.getSeconds());

		// If parsing fails, result keeps the current moment from new Date().
		try {
			result = sdf.parse(s);
		} catch (ParseException e) {}

		((QueryRunBatch)queryBatch).showScheduleDate(result);
	}
}
