/*
 * Covers the SQL editor opened from the database screen, on the shop.db built by
 * DataBaseDisplayTest, with items apple 1.5, pear 2.0 and plum 0.5. A SELECT put together with
 * keyword buttons opens SelectDisplay with a header row followed by the rows. An UPDATE finishes
 * the editor with RESULT_OK and changes the file on disk. A .sql file picked through
 * DisplayFileExplorer runs as a batch and is then scheduled for a date next year. Feeding the
 * alarm's saved intent to ScheduledJobReceiver runs the batch again. A last test checks the delete
 * control after the only saved query is deleted.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: open the SQL editor from the database screen, run a SELECT (result screen) and an UPDATE (database changes). */
@RunWith(RobolectricTestRunner.class)
public class QueryMakerTest {

    @After
    public void closeSession() {
        // Reuses DataBaseDisplayTest's teardown to close the shared session.
        new DataBaseDisplayTest().closeSession();
    }

    /** Types sql into the editor, taps run and lets the query finish. */
    static void run(QueryMaker editor, String sql) {
        ((EditText) editor.findViewById(R.id.edtQMQueryDisplay)).setText(sql);
        // The run button starts the query; settle lets it complete before callers inspect results.
        editor.findViewById(R.id.imgQMOK).performClick();
        AppHarness.settle();
    }

    @Test
    public void selectShowsResultAndUpdateChangesDatabase() {
        String path = DataBaseDisplayTest.makeDatabase();
        DataBaseDisplay display = DataBaseDisplayTest.open(path);
        display.findViewById(R.id.dbdisplay_sql).performClick();
        Intent toEditor = shadowOf(display).getNextStartedActivity();
        QueryMaker editor = Robolectric.buildActivity(QueryMaker.class, toEditor).setup().get();

        editor.findViewById(R.id.btnQMSelect).performClick();               // keyword buttons write "select * from"
        editor.findViewById(R.id.btnQMSelectStart).performClick();
        editor.findViewById(R.id.btnQMSelectFrom).performClick();
        EditText sql = editor.findViewById(R.id.edtQMQueryDisplay);
        // Appends to the text the three buttons built, and the next assertion confirms the whole
        // statement.
        sql.append(" items where price >= 1 order by name");
        assertEquals("select * from items where price >= 1 order by name", sql.getText().toString());
        editor.findViewById(R.id.imgQMOK).performClick();
        AppHarness.settle();
        Intent toResult = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectDisplay.class.getName(), toResult.getComponent().getClassName());
        SelectDisplay result = Robolectric.buildActivity(SelectDisplay.class, toResult).setup().get();
        AppHarness.settle();
        List<String> texts = AppHarness.shownTexts(result.findViewById(R.id.SelectRows));
        // With price >= 1, plum at 0.5 drops out, and ordering by name puts apple before pear. The
        // column names come first, then each row's id, name and price.
        assertEquals(java.util.Arrays.asList("id", "name", "price", "1", "apple", "1.5", "2", "pear", "2.0"), texts);

        // A non-SELECT statement does not open a result screen; the editor finishes and reports
        // success instead.
        run(editor, "update items set price = 9 where name = 'plum'");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // A separate read-only connection on the file sees the new price, so the update has
        // already been written to the database file.
        SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = d.rawQuery("select price from items where name = 'plum'", null);
        c.moveToFirst();
        assertEquals(9.0, c.getDouble(0), 0);
        c.close();
        d.close();
    }

    /**
     * Counts items rows matching a where clause pasted raw into the query, using its own read-only
     * connection each time.
     */
    static int count(String path, String where) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = d.rawQuery("select count(*) from items where " + where, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        d.close();
        return n;
    }

    /** Job: pick a .sql file from the editor, run it as a batch and schedule it; the alarm runs it again. */
    @Test
    public void batchFileRunsAndIsScheduled() throws Exception {
        String path = DataBaseDisplayTest.makeDatabase();
        File sql = new File(new File(path).getParentFile(), "fig.sql");
        // The batch file holds a comment line and one insert of a fig row.
        Files.write(sql.toPath(), "-- one row\ninsert into items (name, price) values ('fig', 3)\n".getBytes(StandardCharsets.UTF_8));
        DataBaseDisplay display = DataBaseDisplayTest.open(path);
        display.findViewById(R.id.dbdisplay_sql).performClick();
        QueryMaker editor = SqliteScreens.startNext(display, QueryMaker.class);
        editor.findViewById(R.id.querymaker_batch).performClick();
        // Keeps the request intent so the picker's result can be routed back to the editor.
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        DisplayFileExplorer picker = SqliteScreens.startNext(editor, DisplayFileExplorer.class);
        DisplayFileExplorerTest.tap(picker, "fig.sql");
        // Delivering the picked file to the editor makes it start the QueryRunBatch screen.
        shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        QueryRunBatch batch = SqliteScreens.startNext(editor, QueryRunBatch.class);

        batch.findViewById(R.id.txtQueryBatchRunExecute).performClick();
        AppHarness.settle();
        // One execution of the batch adds exactly one fig row.
        assertEquals(1, count(path, "name = 'fig'"));

        batch.findViewById(R.id.textBatchScheduleDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) batch.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // Picks January 2 of next year, so the scheduled date lies in the future.
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        batch.findViewById(R.id.llScheduleAnBatch).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast text is used as the failure message if the batch screen does not finish
        // after scheduling.
        assertTrue(ShadowToast.getTextOfLatestToast(), batch.isFinishing());

        Context context = RuntimeEnvironment.getApplication();
        // Takes the scheduled alarm's PendingIntent to replay the job without waiting for the
        // alarm.
        PendingIntent alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation;
        // Calls the receiver directly with the intent saved in the alarm, standing in for the
        // alarm going off.
        new ScheduledJobReceiver().onReceive(context, shadowOf(alarm).getSavedIntent());
        AppHarness.settle();
        // The replayed batch inserts the fig row a second time, so the count goes from 1 to 2.
        assertEquals(2, count(path, "name = 'fig'"));
    }

    @Test
    public void deleteStaysReachableAfterLastSavedQueryIsDeleted() {
        DataBaseDisplay display = DataBaseDisplayTest.open(DataBaseDisplayTest.makeDatabase());
        display.findViewById(R.id.dbdisplay_sql).performClick();
        QueryMaker editor = SqliteScreens.startNext(display, QueryMaker.class);
        EditText sql = editor.findViewById(R.id.edtQMQueryDisplay);
        sql.setText("select * from items");
        // Saves the query, then deletes it, leaving the saved list empty.
        editor.findViewById(R.id.cardQMSaveNew).performClick();
        editor.findViewById(R.id.txtQMDelete).performClick();
        assertEquals(0, editor.savedQueries.size());
        sql.setText("select name from items");
        editor.findViewById(R.id.cardQMSaveNew).performClick();
        // After a new save following that deletion, the delete control must be visible again.
        assertTrue(editor.findViewById(R.id.txtQMDelete).isShown());
    }
}
