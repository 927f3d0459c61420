package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class J6ProbeTest {
    @After
    public void closeSession() {
        new DataBaseDisplayTest().closeSession();
    }

    @Test
    public void probe3() {
        String path = DataBaseDisplayTest.makeDatabase();
        DataBaseDisplay display = DataBaseDisplayTest.open(path);
        DataBaseDisplayTest.laidOutList(display);
        System.out.println("PROBE3 dbd " + AppHarness.shownTexts(display.getWindow().getDecorView()));
        TableDisplay t = TableDisplayTest.openTable(path, "items");
        System.out.println("PROBE3 td " + AppHarness.shownTexts(t.getWindow().getDecorView()));
        t.findViewById(R.id.cardfab_add_newrow).performClick();
        RowDisplayForInsert insert = Robolectric.buildActivity(RowDisplayForInsert.class, shadowOf(t).getNextStartedActivity()).setup().get();
        RowEditTest.type(insert, 0, "");
        System.out.println("PROBE3 ins " + AppHarness.shownTexts(insert.getWindow().getDecorView()));
        t.findViewById(R.id.llTblDisplayEdit).performClick();
        RowDisplayForUpdate u = Robolectric.buildActivity(RowDisplayForUpdate.class, shadowOf(t).getNextStartedActivity()).setup().get();
        RowEditTest.type(u, 0, "1");
        System.out.println("PROBE3 upd " + AppHarness.shownTexts(u.getWindow().getDecorView()));
        display.findViewById(R.id.dbdisplay_sql).performClick();
        QueryMaker editor = Robolectric.buildActivity(QueryMaker.class, shadowOf(display).getNextStartedActivity()).setup().get();
        System.out.println("PROBE3 qm " + AppHarness.shownTexts(editor.getWindow().getDecorView()));
        QueryMakerTest.run(editor, "select * from items");
        SelectDisplay result = Robolectric.buildActivity(SelectDisplay.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        AppHarness.settle();
        System.out.println("PROBE3 sel " + AppHarness.shownTexts(result.getWindow().getDecorView()));
    }

    @Test
    public void probe2() {
        String path = DataBaseDisplayTest.makeDatabase();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        for (int i = 1; i <= 147; i++) d.execSQL("INSERT INTO items (name, price) VALUES (?, ?)", new Object[]{"n" + i, i});
        d.execSQL("CREATE VIEW agg AS SELECT count(*) AS n, max(price) mx FROM items");
        d.close();
        TableDisplay v = TableDisplayTest.openTable(path, "agg");
        System.out.println("PROBE view title=" + TableDisplayTest.title(v) + " rows=" + TableDisplayTest.shownRows(v) + " " + TableDisplayTest.cell(v, 0, 0));
        ((EditText) v.findViewById(R.id.edttblfilter_val1)).setText("5");
        TableDisplayTest.idle();
        System.out.println("PROBE view filter title=" + TableDisplayTest.title(v) + " err=" + ((TextView) v.findViewById(R.id.tsErrorableDisplay)).getText());
        TableDisplay c = TableDisplayTest.openTable(path, "cheap");
        System.out.println("PROBE cheap title=" + TableDisplayTest.title(c) + " rows=" + TableDisplayTest.shownRows(c));
        c.findViewById(R.id.llTblDisplayEdit).performClick();
        Intent e = shadowOf(c).getNextStartedActivity();
        RowDisplayForUpdate u = Robolectric.buildActivity(RowDisplayForUpdate.class, e).setup().get();
        System.out.println("PROBE view editor " + AppHarness.shownTexts(u.getWindow().getDecorView()));
        TableDisplay t = TableDisplayTest.openTable(path, "items");
        t.findViewById(R.id.llTblDisplayEnd).performClick();
        TableDisplayTest.idle();
        System.out.println("PROBE end title=" + TableDisplayTest.title(t) + " rows=" + TableDisplayTest.shownRows(t));
        t.findViewById(R.id.llTblDisplayPrev).performClick();
        TableDisplayTest.idle();
        System.out.println("PROBE prev title=" + TableDisplayTest.title(t) + " rows=" + TableDisplayTest.shownRows(t));
        ((EditText) t.findViewById(R.id.edttblfilter_val1)).setText("zzz");
        TableDisplayTest.idle();
        System.out.println("PROBE nomatch title=" + TableDisplayTest.title(t) + " rows=" + TableDisplayTest.shownRows(t));
        ((EditText) t.findViewById(R.id.edttblfilter_val1)).setText("");
        TableDisplayTest.idle();
        System.out.println("PROBE cleared title=" + TableDisplayTest.title(t) + " rows=" + TableDisplayTest.shownRows(t));

        DataBaseDisplay display = DataBaseDisplayTest.open(path);
        display.findViewById(R.id.dbdisplay_sql).performClick();
        QueryMaker editor = Robolectric.buildActivity(QueryMaker.class, shadowOf(display).getNextStartedActivity()).setup().get();
        QueryMakerTest.run(editor, "select * from items");
        Intent toResult = shadowOf(editor).getNextStartedActivity();
        SelectDisplay result = Robolectric.buildActivity(SelectDisplay.class, toResult).setup().get();
        AppHarness.settle();
        System.out.println("PROBE sel " + ((TextView) result.findViewById(R.id.txtSelectDisplayResult)).getText() + " rows=" + ((android.widget.LinearLayout) result.findViewById(R.id.SelectRows)).getChildCount());
        result.findViewById(R.id.llSelectDisplayNext).performClick();
        TableDisplayTest.idle();
        System.out.println("PROBE sel next " + ((TextView) result.findViewById(R.id.txtSelectDisplayResult)).getText() + " rows=" + ((android.widget.LinearLayout) result.findViewById(R.id.SelectRows)).getChildCount());
        QueryMakerTest.run(editor, "select * from items where 1=0");
        System.out.println("PROBE empty finishing=" + editor.isFinishing() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        QueryMakerTest.run(editor, "selec nonsense");
        android.app.Dialog dl = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("PROBE bad dialog=" + (dl == null ? null : AppHarness.shownTexts(dl.getWindow().getDecorView())) + " ad=" + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void probe() {
        String path = DataBaseDisplayTest.makeDatabase();
        SQLiteDatabase d = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        d.execSQL("CREATE TABLE \"it's\" (id INTEGER PRIMARY KEY, \"my name\" TEXT)");
        d.execSQL("INSERT INTO \"it's\" (\"my name\") VALUES ('o''neil'), ('bob')");
        d.close();
        TableDisplay t = TableDisplayTest.openTable(path, "it's");
        System.out.println("PROBE title=" + TableDisplayTest.title(t) + " rows=" + TableDisplayTest.shownRows(t));
        System.out.println("PROBE error=" + ((TextView) t.findViewById(R.id.tsErrorableDisplay)).getText());
        try {
            ((EditText) t.findViewById(R.id.edttblfilter_val1)).setText("o'n");
            TableDisplayTest.idle();
            System.out.println("PROBE filter title=" + TableDisplayTest.title(t) + " rows=" + TableDisplayTest.shownRows(t));
            System.out.println("PROBE error=" + ((TextView) t.findViewById(R.id.tsErrorableDisplay)).getText());
        } catch (Throwable e) { System.out.println("PROBE filter ex " + e); }
        try {
            ((EditText) t.findViewById(R.id.edttblfilter_val1)).setText("");
            TableDisplayTest.idle();
            t.findViewById(R.id.cardfab_add_newrow).performClick();
            Intent toInsert = shadowOf(t).getNextStartedActivity();
            RowDisplayForInsert insert = Robolectric.buildActivity(RowDisplayForInsert.class, toInsert).setup().get();
            RowEditTest.type(insert, 1, "zed");
            insert.findViewById(R.id.cardRowInsertAdd).performClick();
            TableDisplayTest.idle();
            System.out.println("PROBE insert finishing=" + insert.isFinishing() + " err=" + ((TextView) insert.findViewById(R.id.tsError)).getText());
        } catch (Throwable e) { System.out.println("PROBE insert ex " + e); }
        try {
            t.findViewById(R.id.llTblDisplayEdit).performClick();
            RowDisplayForUpdate update = Robolectric.buildActivity(RowDisplayForUpdate.class,
                    shadowOf(t).getNextStartedActivity()).setup().get();
            RowEditTest.type(update, 1, "x");
            update.findViewById(R.id.cardRowUpdate).performClick();
            RowEditTest.confirm();
            System.out.println("PROBE update finishing=" + update.isFinishing() + " err=" + ((TextView) update.findViewById(R.id.tsError)).getText());
        } catch (Throwable e) { System.out.println("PROBE update ex " + e); }
        SQLiteDatabase r = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = r.rawQuery("select * from \"it's\"", null);
        while (c.moveToNext()) System.out.println("PROBE row " + c.getString(0) + "|" + c.getString(1));
        c.close();
        // query maker with a non-select that fails and with a select that returns nothing
        DataBaseDisplay display = DataBaseDisplayTest.open(path);
        display.findViewById(R.id.dbdisplay_sql).performClick();
        QueryMaker editor = Robolectric.buildActivity(QueryMaker.class, shadowOf(display).getNextStartedActivity()).setup().get();
        QueryMakerTest.run(editor, "insert into items (name) values ('a'); ");
        System.out.println("PROBE qm finishing=" + editor.isFinishing());
        c = r.rawQuery("select count(*) from items", null);
        c.moveToFirst();
        System.out.println("PROBE items=" + c.getInt(0));
    }
}
