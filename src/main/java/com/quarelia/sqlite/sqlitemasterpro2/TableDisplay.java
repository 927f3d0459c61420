/*
 * Shows one table or view of an SQLite database as a paged grid of text cells and blob thumbnails.
 * The grid supports a one-column filter, sorting by tapping a header, row selection, and launching
 * the update, insert, import and export screens. onCreate reads the database path, table name and
 * item type from the Intent, loads column metadata and picks an initial sort. It then calls
 * loadRows, which opens a cursor over every matching row and sets rowCount, followed by
 * renderRows, which reads only the current page from that cursor into tableData and builds the
 * views. Filtering, sort taps and successful child-activity results all repeat this loadRows,
 * updateTitle, renderRows sequence, sharing the static currentCursor and the rowStart, rowEnd,
 * rowCount and selectedRow fields.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.util.Typewriter;
import com.google.android.material.snackbar.Snackbar;

import app.filebrowser.SortToggleClickListener;
import app.filebrowser.DatabaseManager;
import app.filebrowser.FileSnapshot;
import app.filebrowser.FilterClearListener;
import app.filebrowser.FilterTextWatcher;
import app.filebrowser.MainActivity;
import app.filebrowser.QueryResult;
import app.filebrowser.ShowColumnsClickListener;
import app.filebrowser.OpsMenuClickListener;
import app.filebrowser.SqliteMasterHelper;
import app.filebrowser.TableFilterClickListener;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TableDisplay extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Path taken from the DBPATH extra; it is passed on unchanged to the update and insert
     * editors.
     */
    public String dbPath="";
    public DatabaseManager database=null;
    /**
     * rowStart and rowEnd are 1-based, inclusive bounds of the page on screen, and renderRows
     * receives each minus one. rowEnd can run past rowCount on the last page; updateTitle clamps
     * it only for display.
     */
    public int rowStart =1;
    public int pageSize=100;
    public int rowEnd =pageSize; //rowStart+pageSize-1

    /**
     * Holds only the rows of the current page, filled by renderRows, so the row indexes used with
     * it are page-relative, like selectedRow and the cell view ids.
     */
    public QueryResult tableData=null;
    /**
     * Request codes for startActivityForResult; onActivityResult reloads the grid when any of
     * these three comes back with RESULT_OK.
     */
    public int requestUpdate=1;
    public int requestInsert=2;
    public int requestImport=3;
    /**
     * Page-relative index of the highlighted row, with -1 meaning none. renderRows turns -1 into 0
     * and clamps larger values to the last row on the page.
     */
    public int selectedRow=-1;
    /**
     * Either empty or a " where ..." fragment built by applyFilter. It is reused by header sort
     * taps, by reloads after child activities and by the export query.
     */
    public String filterClause="";
    public int rowCount=0;
    /**
     * Set after a filter is applied or a child activity succeeds; onBackPressed then returns
     * RESULT_OK to the caller.
     */
    public boolean dataChanged=false;

    /**
     * An empty sortColumn means no order by clause. Header taps cycle sortOrder through "asc",
     * "desc" and back to empty.
     */
    public String sortColumn="";
    public String sortOrder="";
    /**
     * One map per column from getTableInfo. colNames, colTypes and the primary-key list are all
     * derived from it.
     */
    public ArrayList<HashMap<String, String>> tableDetails =new ArrayList<>();
    /**
     * colNames and colTypes are parallel lists by column index. In this class type 3 gets quoted
     * text filtering, 1 and 2 get numeric input, 4 is treated as a blob and 0 as null.
     */
    public ArrayList<String> colNames;
    public ArrayList<Integer> colTypes;

    public String tableName =null;
    public String itemType =null;
    /**
     * Static, so it outlives a single activity instance. It is closed and replaced by every
     * loadRows and closed again in onBackPressed.
     */
    public static Cursor currentCursor;
    /**
     * Cursor window size read from settings and passed to queryWithWindow, so rows with large
     * blobs can fit in a window.
     */
    public int windowSize=0;
    /**
     * 1 while a filter is applied. It lets applyFilter skip the reload when the text is empty and
     * no filter is active.
     */
    public int filterActive=0;
    /**
     * Mirrors the auto-search checkbox, initialised from the config file in onCreate and updated
     * by onTableFilterSearchAutoClicked.
     */
    public boolean autoSearch=true;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Operators offered for the current filter column. "with" is added first only for type 3
     * columns, and the first entry is the one displayed by default.
     */
    public ArrayList filterOps;

    /**
     * Closes any previous cursor, then opens a new one selecting every column of the table with
     * extra appended, and stores the total row count in rowCount. It reads no row data; renderRows
     * does that per page afterwards. The title info typewriter is hidden and a second one animates
     * LOADING while the query runs, and the two are swapped back on the normal and blob-too-big
     * paths.
     */
    public final void loadRows(String sortColumn, String sortOrder, String extra) {
        final Typewriter settings= (Typewriter) findViewById(R.id.tabledisplay_title_info);
        settings.setVisibility(View.GONE);
        final Typewriter t = (Typewriter) findViewById(R.id.tblDisplayTypeWriter_info);
        t.setCharacterDelay(25);
        t.setVisibility(View.VISIBLE);
        t.setEndtext("");
        t.animateText("LOADING  ");
        // Reset first, so that a failed query leaves rowCount at 0 and renderRows then returns
        // with an empty grid.
        rowCount=0;
        if(currentCursor !=null){
            currentCursor.close();
            currentCursor=null;
            rowCount=0;
        }
        // The table name has single quotes doubled and is wrapped in single quotes, so a table
        // named O'Neil becomes 'O''Neil'.
        String query = "Select * from '" + tableName.replace("'", "''") + "'" + extra;
        // The sort column is wrapped in square brackets. For example, sortColumn "name" with
        // sortOrder "asc" appends " order by [name] asc".
        if(!sortColumn.equals("")) {
            query = query + " order by [" + sortColumn + "] " + sortOrder;
            Log.i("TableDisplay", query);
        }
        try {
            // getCount gives the size of the whole result, which drives paging. Only one page of
            // it is materialised later by readCursorRows.
            currentCursor = database.queryWithWindow(query, windowSize);
            if(currentCursor !=null) {
                int rowsPerCursor = currentCursor.getCount();
                rowCount = rowsPerCursor;
            }
        }
        catch(final android.database.sqlite.SQLiteBlobTooBigException e) {
            showError(SqliteMasterHelper.buildErrorMessage(e.getLocalizedMessage()));
        }
        catch(final Exception e){
            showError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it. Error-" + e.getLocalizedMessage());
            return;
        }
        t.setVisibility(View.GONE);
        settings.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a where clause from the column whose index is stored in the column label's tag, the
     * trimmed operator text and the value in the EditText, then reloads and keeps the page in
     * range. The query argument only decides whether filtering is on or off; the value itself is
     * read from the EditText. For a type 3 column "name" with "with" and value ab, the clause is
     * where "name" like '%ab%'. For a numeric column "age" with >= and 30, it is where "age" >=
     * 30, with the value left unquoted. Types 0 and 4 yield no clause, so the reload is
     * unfiltered.
     */
    public final void applyFilter(String query) {
        TextView txtColOps=findViewById(R.id.txtTableDisplayColsOps);
        EditText editColVal=findViewById(R.id.edttblfilter_val1);
        String val=editColVal.getText().toString();
        String operator=txtColOps.getText().toString().trim();
        TextView tv=findViewById(R.id.txtTableDisplayColsNames);
        // The tag holds the column index and is set in onCreate and in showColsPopUpMenu.
        int col=((Integer)tv.getTag());
        String colName=colNames.get(col);
        int colType=colTypes.get(col);
        String extra="";
        String whereClause="";
        String qry="";
        if(colType!=4 && colType!=0 ) {
            if (colType == 3) {
                String s = "\"" + colName + "\" ";
                // Quotes in text values are doubled so that a value like it's stays inside the
                // single-quoted literal.
                val = val.replace("'", "''");

                // "with" is the only operator with no SQL form, so it is turned into a
                // contains-style like pattern.
                if (operator.equals("with"))
                    qry = s + "like '%" + val + "%'";
                else
                    qry = s + operator + " '" + val + "'";
            } else {
                qry = "\"" + colName + "\" " + operator + " " + val;
            }
            whereClause = " where " + qry;
        }
        // With empty text and no active filter nothing changes, so the reload is skipped. With
        // empty text and an active filter, the filter is cleared and an unfiltered reload follows.
        if(query.equals("") && filterActive ==0)
            return;
        if (query.equals(""))
            filterActive = 0;
        else {
            filterActive = 1;
            extra = whereClause;
        }
        filterClause = extra;
        loadRows(sortColumn, sortOrder, extra);
        // Pulls rowStart back when the new count no longer reaches the current page. With rowCount
        // 250 and pageSize 100, totalPages is 2, raised to 3 because 200 < 250. A rowStart of 301
        // (page 4) then becomes 201. With rowCount 0, rowStart becomes -99, and the next check
        // resets it to 1.
        int curPage=(((rowStart -1)/pageSize)+1);
        int totalPages = (rowCount / pageSize);
        int diff = totalPages * pageSize;
        if (diff < rowCount)
            totalPages += 1;
        if (curPage > totalPages) {
            rowStart = (totalPages - 1) * pageSize + 1;
            selectedRow = -1;
        }
        if (rowStart < 0)
            rowStart = 1;
        // rowEnd is always recomputed as a full page from rowStart; updateTitle handles the
        // overrun on the last page.
        rowEnd = rowStart + pageSize - 1;
        updateTitle(rowStart, rowEnd, rowCount);
        renderRows(rowStart -1, rowEnd -1);
        dataChanged = true;
    }
    /**
     * Makes the error card visible with the message and rebinds its hide and email buttons on each
     * call, so the email button sends the most recent message.
     */
    public final void showError(final String message){
        CardView generatedSQL=findViewById(R.id.cardError);
        generatedSQL.setVisibility(View.VISIBLE);
        TextView txtErrorVal=findViewById(R.id.tsErrorableDisplay);
        txtErrorVal.setText(message);
        CardView hideError=findViewById(R.id.cardHideError);
        hideError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardView generatedSQL=findViewById(R.id.cardError);
                generatedSQL.setVisibility(View.GONE);
            }
        });
        CardView emailError=findViewById(R.id.cardEmailError);
        emailError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SqliteMasterHelper.sendLogEmail(message, TableDisplay.this);
            }
        });
    }

    /**
     * Relies on coordinatorLayout, which onCreate looks up before any handler can call this.
     */
    public final void showSnackbar(String message){
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Builds the text cell for page row i, column j. Type 0 shows "null", type 4 shows "BLOB", and
     * any other value shows at most 50 characters plus "..", so a 60-character value shows its
     * first 50. The width uses the same formula as the header cells (measured width + 20 scaled
     * pixels + cWidth) so the columns line up. The view id is the page row index, which the click
     * handler uses to find the row. A first tap moves the highlight to that row; a tap on the
     * already selected row opens the update editor.
     */
    public final TextView createCell(final int i,final int j,int colorSqliteTextColor, int colorSqliteTextBg, String fontSize, float textSize, ArrayList<Integer> colWidths, int cWidth){
        FileSnapshot item=(FileSnapshot) ((ArrayList) ((ArrayList) tableData.rows).get(i)).get(j);
        Integer type=(Integer) ((ArrayList) ((ArrayList) tableData.types).get(i)).get(j);
        TextView tv;
        tv=new TextView(this);
        tv.setTextColor(colorSqliteTextColor);
        if(type==0)
            tv.setText("null");
        else if(type==4)
            tv.setText("BLOB");
        else {
            String val=item.name;
            if(val.length()>50) {
                val=val.substring(0, 50) ;
                val=val+"..";
            }
            tv.setText(val);
            tv.setSingleLine(false);
        }
        tv.setId(i);
        if(!fontSize.equals("default"))
            tv.setTextSize(textSize);
        int colWidth=colWidths.get(j);
        tv.setPadding(10, 15, 10, 15);
        tv.setWidth(colWidth+(int) (getResources().getDisplayMetrics().scaledDensity * 20.0F) +cWidth);
        tv.setBackgroundColor(colorSqliteTextBg);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tappedTv = (TextView) v;
                int row2Highlight=tappedTv.getId();
                if(selectedRow !=row2Highlight){
                    clearHighlight(selectedRow);
                    highlightRow(row2Highlight);
                    selectedRow=row2Highlight;
                }
                else{
                    // debounceClick is applied to the view before the editor is launched.
                    SqliteMasterHelper.debounceClick(v);
                    openRowEditor();
                }
            }
        });
        return tv;
    }
    /**
     * Recolours every cell of page row row with the theme's selection colour. When row equals
     * childCount-2, the count check passes but getChildAt returns null, which the null check
     * catches.
     */
    public final void highlightRow(int row){
        int colorSqliteTextSelect = SqliteMasterHelper.resolveThemeValue(getTheme(),R.attr.colorSqliteTextSelect);
        LinearLayout rows=findViewById(R.id.tblRows);
        int childCount=rows.getChildCount();
        //We add 2 because the header row and the blue green line(underlining the header row)
        if(childCount<2+row)
            return;
        LinearLayout dataRow=(LinearLayout)rows.getChildAt(2+row);
        if(dataRow==null)
            return;

        int cols = dataRow.getChildCount();
        for(int j = 0; j< cols; j++){
            View cell=dataRow.getChildAt(j);
            if(cell==null)
                return;
            cell.setBackgroundColor(colorSqliteTextSelect); //Set Color
        }
    }
    /**
     * Shows the table name cut to 15 characters plus "...", and an animated "count/start-end"
     * string. With rowCount 250 and page 201-300, rowEnd is clamped and the text is "250/201-250".
     * With rowCount 0, rowEnd is clamped to 0 and the text is "0/0-0".
     */
    public final void updateTitle(int rowStart, int rowEnd, int rowCount){
        if(rowEnd>rowCount)
            rowEnd=rowCount;
        int MAX_CHAR2DISPLAY=15;
        String tblName =this.tableName;
        if (tblName.length() > MAX_CHAR2DISPLAY) {
            tblName = tblName.substring(0, MAX_CHAR2DISPLAY);
            tblName=tblName+"...";
        }
        TextView settings2=findViewById(R.id.tabledisplay_title_text);
        settings2.setText(tblName);
        final Typewriter t = (Typewriter) findViewById(R.id.tabledisplay_title_info);
        if(rowCount==0)
            t.animateText(rowCount+"/"+0+"-"+rowEnd);
        else
            t.animateText(rowCount+"/"+rowStart+"-"+rowEnd);
    }
    /**
     * Packs the selected row into the Intent for RowDisplayForUpdate, with its values, a
     * per-column null flag taken from item.modified, the column names and types, and the
     * primary-key columns. Blob values are not put in the Intent; each is written to a file with a
     * random UUID name in the download directory created by onCreate, and that file path is passed
     * instead. selectedRow must index tableData.rows; callers rely on renderRows having clamped
     * it.
     */
    public final void openRowEditor(){
        Intent intent=new Intent(this,RowDisplayForUpdate.class);
        intent.putExtra("DBPATH",dbPath);
        intent.putExtra("CURRENT_TBLNAME", tableName);
        int size=((ArrayList) ((ArrayList) tableData.rows).get(selectedRow)).size();
        ArrayList<String> data=new ArrayList<>();
        ArrayList<Integer> nulls=new ArrayList<>();
        for(int i=0;i<size;i++) {
            Integer type=(Integer) ((ArrayList) ((ArrayList) tableData.types).get(selectedRow)).get(i);
            FileSnapshot item=(FileSnapshot) ((ArrayList) ((ArrayList) tableData.rows).get(selectedRow)).get(i);
            if(type==4) {
                String blobFile = UUID.randomUUID().toString();

                String downloadFile = SqliteMasterHelper.getDownloadPath(SqliteMasterHelper.getTempDbName(this)) + "/" + blobFile;
                SqliteMasterHelper.writeBytesToFile(item.content, downloadFile);
                data.add(downloadFile);
            }
            else
                data.add(item.name);
            if(item.modified)
                nulls.add(1);
            else
                nulls.add(0);
        }
        intent.putIntegerArrayListExtra("CURRENT_ROWNULLS", nulls);
        intent.putStringArrayListExtra("CURRENT_ROWDATA",data);
        intent.putStringArrayListExtra("CURRENT_COLNAMES",colNames);
        intent.putIntegerArrayListExtra("CURRENT_ROWTYPES",colTypes);
        intent.putStringArrayListExtra("CURRENT_PK", DatabaseManager.getPrimaryKeyColumns(tableDetails));
        // Views are marked with display type 3 for the editor. Tables send no display type.
        if(itemType.equals("view")){
            intent.putExtra("CURRENT_DISPLAY_TYPE",3);
        }
        // The result arrives in onActivityResult under requestUpdate, which reloads the grid on
        // RESULT_OK.
        startActivityForResult(intent, requestUpdate);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Rebuilds the grid for 0-based rows offset4StartRow to rowLimit; page 2 of 100 passes 100 and
     * 199. It reads that page from currentCursor into tableData and sizes each column to the
     * widest of its header and page values. It then adds the header row, a 5-pixel underline strip
     * marking the sort column and one LinearLayout per data row, and finally clamps and highlights
     * selectedRow. The header and strip are added before the data rows, which is why highlightRow
     * and clearHighlight offset by 2.
     */
    public final void renderRows(int offset4StartRow, int rowLimit) {
        ArrayList<Integer> colWidths=new ArrayList<Integer>();
        Resources.Theme theme=getTheme();
        int colorSqliteTextColor=SqliteMasterHelper.resolveThemeValue(theme,R.attr.colorSqliteTextColor);
        int colorSqliteTextBg=SqliteMasterHelper.resolveThemeValue(theme,R.attr.colorSqliteTextBg);
        LinearLayout rows = findViewById(R.id.tblRows);
        // Views are cleared before the empty check, so a zero-row result leaves an empty grid
        // rather than the previous page.
        rows.removeAllViews();
        rows.setBackgroundColor(colorSqliteTextBg);

        if(rowCount==0)
            return;

        Bitmap mIcon=null;

        // inJustDecodeBounds reads only the placeholder's dimensions without allocating a bitmap.
        // Both thumbnail dimensions default to its height, so the default thumbnail is square.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_blob_placeholder, options);
        int thumbWidth=options.outHeight;
        int thumbHeight=options.outHeight;

        // Non-empty width and height settings override the defaults and are parsed as integers.
        String blobWidth= SqliteMasterHelper.getBlobThumbnailWidth(this);
        if(!blobWidth.equals(""))
            thumbWidth=Integer.parseInt(blobWidth);

        String blobHeight= SqliteMasterHelper.getBlobThumbnailHeight(this);
        if(!blobHeight.equals(""))
            thumbHeight=Integer.parseInt(blobHeight);

        // summary becomes the header row and summary2 the thin underline strip beneath it.
        LinearLayout summary=new LinearLayout(this);
        summary.setOrientation(LinearLayout.HORIZONTAL);
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.customDividerColor, typedValue, true);

        LinearLayout summary2=new LinearLayout(this);
        summary2.setOrientation(LinearLayout.HORIZONTAL);
        summary2.setBackgroundColor(Color.rgb(241,246,254));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity=Gravity.CENTER;

        try {
            // Errors while reading the page zero rowCount, so the Next and End buttons and the
            // export and edit checks treat the table as empty.
            tableData = database.readCursorRows(currentCursor, offset4StartRow, rowLimit);
            if(tableData==null)
                return;
        }
        catch(final android.database.sqlite.SQLiteBlobTooBigException e) {
            showError("Error encountered- "+e.getLocalizedMessage()+". Please go to settings and set appropriate cursor window size.");
            rowCount=0;
            return;
        }
        catch(final Exception e){
            rowCount=0;
            showError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it. Error-" + e.getLocalizedMessage());
            return;
        }
        // The number of rows actually read, which can be fewer than pageSize on the last page.
        int rowsPerCursor=((ArrayList) tableData.rows).size();
        String fontSize=SqliteMasterHelper.getTableFontSize(this);
        // textSize is applied only when the setting is not "default"; otherwise the platform text
        // size is used.
        float textSize=10;
        if(!fontSize.equals("default"))
            textSize=Integer.parseInt(fontSize);
        String colExtWidth=SqliteMasterHelper.getColExtWidth(this);
        // Extra width from settings, added to every column on top of the measured text width.
        int cWidth=Integer.parseInt(colExtWidth);
        // The column count is taken from the first row read; rowCount is above zero by this point.
        int c=((ArrayList) ((ArrayList) tableData.rows).get(0)).size();
        TextView tv2;
        // Used only for measuring: it gets the same text size as the cells so that its Paint
        // measures the text as drawn.
        tv2=new TextView(this);
        if(!fontSize.equals("default"))
            tv2.setTextSize(textSize);

        for(int j=0;j<c;j++)
        {
            colWidths.add(0);
        }
        for(int col=0;col<c;col++)
        {
            String colName =(String) ((ArrayList) this.tableData.columnNames).get(col);

            int finalW=SqliteMasterHelper.measureTextWidth(colName, tv2.getPaint());

            // Very short names are widened fivefold so narrow headers still get a tappable width.
            // For example, "id" measuring 20 pixels reserves 100.
            if(colName.length()<3) {
                finalW=finalW*5;
            }
            colWidths.set(col,finalW);
        }
        for(int i=0;i<rowsPerCursor;i++)
        {
            for(int j=0;j<c;j++)
            {
                int finalW=0;
                Integer type= (Integer) ((ArrayList) ((ArrayList) tableData.types).get(i)).get(j);
                // Blob columns reserve the thumbnail width instead of a text width.
                if(type==4){
                    finalW=thumbWidth;
                }
                else
                {
                    FileSnapshot item = (FileSnapshot) ((ArrayList) ((ArrayList) this.tableData.rows).get(i)).get(j);
                    String val=item.name;
                    // The value is truncated exactly as createCell displays it, so the width fits
                    // the shown text.
                    if(val.length()>50) {
                        val=val.substring(0, 50) ;
                        val=val+"..";
                    }

                    finalW=SqliteMasterHelper.measureTextWidth(val, tv2.getPaint());
                }

                int colW=colWidths.get(j);
                if(finalW>colW)
                    colWidths.set(j,finalW);
            }
        }

        for(int col=0;col<c;col++)
        {
            String colName =(String) ((ArrayList) this.tableData.columnNames).get(col);
            TextView tv=new TextView(this);
            TextView tvBottom=new TextView(this);
            tv.setText(colName);
            tvBottom.setText("");

            tvBottom.setTextColor(Color.rgb(255,255,255));

            tv.setTextColor(colorSqliteTextColor);
            int colWidth=colWidths.get(col);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setPadding(10, 20, 10, 20);
            if(!fontSize.equals("default"))
                tv.setTextSize(textSize);
            // 20 sp converted to pixels through scaledDensity gives padding room on top of the
            // text width plus cWidth.
            tv.setWidth((int) (getResources().getDisplayMetrics().scaledDensity * 20.0F)+colWidth+cWidth);
            tvBottom.setWidth(colWidth+(int) (getResources().getDisplayMetrics().scaledDensity * 20.0F)+cWidth);
            tvBottom.setHeight(5);
            // The sorted column's strip uses colorPrimaryDark for ascending and colorAccent for
            // descending; other columns get the light fill that matches the strip background.
            if(colName.equals(sortColumn))
            {
                TypedValue value = new TypedValue();
                if (sortOrder.equals("asc"))
                {
                    theme.resolveAttribute(R.attr.colorPrimaryDark, value, true);
                    tvBottom.setBackgroundColor(value.data);
                }
                else
                {
                    theme.resolveAttribute(R.attr.colorAccent, value, true);
                    tvBottom.setBackgroundColor(value.data);
                }
            }
            else
            {
                tvBottom.setBackgroundColor(Color.rgb(241,246,254));
            }
            summary.addView(tv,layoutParams2);
            summary2.addView(tvBottom,layoutParams2);
            // A tap on a new column sorts it ascending, a second tap switches to descending, and a
            // third clears the sort. The cursor is then reloaded with the current filter and the
            // same page range is redrawn.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    String newSort = tv.getText().toString();
                    if (sortColumn.equals(newSort)) {
                        if (sortOrder.equals("asc"))
                        {
                            sortOrder = "desc";
                        }
                        else if (sortOrder.equals("desc"))
                        {
                            sortOrder = "";
                            sortColumn = "";
                        }
                    } else
                    {
                        sortOrder = "asc";
                        sortColumn = newSort;
                    }
                    loadRows(sortColumn, sortOrder, filterClause);
                    renderRows(rowStart -1, rowEnd -1);
                }
            });
        }
        rows.addView(summary,layoutParams);
        rows.addView(summary2,layoutParams);

        for(int i=0;i<rowsPerCursor;i++)
        {
            LinearLayout row=new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBackgroundColor(colorSqliteTextBg);
            View cell;
            for(int j=0;j<c;j++) {
                // Null and plain values both become text cells through createCell; only type 4
                // gets an image view.
                Integer type= (Integer) ((ArrayList) ((ArrayList) tableData.types).get(i)).get(j);

                if(type==0)
                {
                    cell= createCell(i, j,colorSqliteTextColor,colorSqliteTextBg,fontSize,textSize,colWidths,cWidth);
                }
                else {
                    if(type==4){
                        FileSnapshot item = (FileSnapshot) ((ArrayList) ((ArrayList) this.tableData.rows).get(i)).get(j);
                        byte[] blobValue = item.content;

                        // Density values are fixed and inScaled is off, so the blob decodes at its
                        // stored size before being scaled to the thumbnail size. If outWidth or
                        // outHeight is -1, or decoding throws, mIcon becomes null and the generic
                        // blob icon is shown.
                        try {
                            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                            bmpFactoryOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                            bmpFactoryOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                            bmpFactoryOptions.inScaled = false;
                            Bitmap bitmap = BitmapFactory.decodeByteArray(blobValue, 0, blobValue.length,bmpFactoryOptions);
                            if (bmpFactoryOptions.outWidth != -1 && bmpFactoryOptions.outHeight != -1) {
                                mIcon=Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, false);
                            }
                            else
                                mIcon=null;
                        }
                        catch(Exception e){
                            mIcon=null;
                        }

                        ImageView imgV=new ImageView(this);
                        LinearLayout.LayoutParams llParams= new LinearLayout.LayoutParams( thumbWidth,thumbHeight);
                        llParams.gravity=Gravity.CENTER;
                        imgV.setLayoutParams(llParams);
                        imgV.setAdjustViewBounds(true);
                        imgV.setScaleType(ImageView.ScaleType.FIT_XY);
                        if(mIcon==null)
                            imgV.setImageResource(R.drawable.blob_icon);
                        else
                            imgV.setImageBitmap(mIcon);

                        // The page row index is used as the id, as with text cells.
                        imgV.setId(i);
                        imgV.setPadding(10, 15, 10, 15);
                        imgV.setBackgroundColor(Color.rgb(255,255,255));

                        imgV.setOnClickListener(new SortToggleClickListener(this));
                        cell=imgV;
                    }
                    else
                    {
                        cell=  createCell(i, j,colorSqliteTextColor,colorSqliteTextBg,fontSize,textSize,colWidths,cWidth);
                    }

                }
                row.addView(cell,layoutParams);
            }
            rows.addView(row,layoutParams);
        }
        // selectedRow -1 becomes 0, and selectedRow 150 on a 40-row page becomes 39, so there is
        // always a highlighted row to edit or copy.
        if(rowsPerCursor>0){
            if(selectedRow<0)
                selectedRow=0;
            else if(selectedRow>rowsPerCursor-1)
                selectedRow=rowsPerCursor-1;
            highlightRow(selectedRow);
        }

    }
    /**
     * Mirror of highlightRow that restores the theme background on every cell of page row row,
     * using the same +2 child offset and null guards.
     */
    public final void clearHighlight(int row){
        int SqliteTextBg = SqliteMasterHelper.resolveThemeValue(getTheme(), R.attr.colorSqliteTextBg);
        LinearLayout rows=findViewById(R.id.tblRows);
        int childCount=rows.getChildCount();
        //We add 2 because the header row and the blue green line(underlining the header row)
        if(childCount<2+row)
            return;
        LinearLayout dataRow=(LinearLayout)rows.getChildAt(2+row);
        if(dataRow==null)
            return;

        int cols = dataRow.getChildCount();
        for(int j = 0; j< cols; j++){
            View cell=dataRow.getChildAt(j);
            if(cell==null)
                return;
            cell.setBackgroundColor(SqliteTextBg); //Set Color
        }
    }
    /**
     * Re-applies the add-row button rule on every return: visible for tables, and for views only
     * when the view-buttons setting is on. An update, insert or import that returns RESULT_OK
     * reloads with the current sort and filter, and the page is pulled back in range exactly as in
     * applyFilter. The export screen uses request code 0, so it never triggers a reload.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        CardView fabAdd=findViewById(R.id.cardfab_add_newrow);
        if(itemType.equals("table"))
            fabAdd.setVisibility(View.VISIBLE);
        else
            if(Boolean.valueOf(SqliteMasterHelper.isViewButtonsEnabled(this)))
                fabAdd.setVisibility(View.VISIBLE);
            else
                fabAdd.setVisibility(View.GONE);

        if ((requestCode == requestUpdate || requestCode == requestInsert || requestCode == requestImport) && resultCode == RESULT_OK) {
            loadRows(sortColumn, sortOrder,filterClause);
            int curPage=(((rowStart -1)/pageSize)+1);
            int totalPages = (rowCount / pageSize);
            int diff = totalPages * pageSize;
            if(diff<rowCount)
                totalPages+=1;
            if(curPage>totalPages) {
                rowStart = (totalPages - 1) * pageSize + 1;
                selectedRow = -1;
            }
            if(rowStart<0)
                rowStart=1;
            rowEnd = rowStart + pageSize - 1;
            updateTitle(rowStart,rowEnd,rowCount);
            renderRows(rowStart -1, rowEnd -1);
            this.dataChanged=true;
        }
    }

    /**
     * Closes the static cursor so the next instance starts without it, and returns RESULT_OK when
     * anything changed so the caller can refresh.
     */
    @Override
    public final void onBackPressed()
    {
        if(currentCursor !=null) {
            currentCursor.close();
            currentCursor = null;
        }
        if(this.dataChanged)
            setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }
    /**
     * Runs in a fixed order: the theme is set before the layout is inflated, and the DBPATH,
     * TBLNAME and ITEMTYPE extras are validated before any query. A missing database, name or type
     * shows a toast and finishes the activity. Column metadata must be loaded before the filter
     * controls, which are indexed by column, and before the initial sort choice. A failed metadata
     * read shows the error card and returns, leaving the paging and action buttons unbound.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_tabledisplay);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflater = getLayoutInflater();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final androidx.appcompat.app.ActionBar ab= actionBar;
        ab.setElevation(0);
        ab.setCustomView((ViewGroup) inflater.inflate(R.layout.actionbar_tabledisplay, null));
        dbPath = getIntent().getStringExtra("DBPATH");
        this.database = MainActivity.openSharedDatabase(this, dbPath);
        if (this.database== null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        tableName = getIntent().getStringExtra("TBLNAME");
        if(tableName == null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        itemType = getIntent().getStringExtra("ITEMTYPE");
        if(itemType == null) {
            Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        windowSize=SqliteMasterHelper.getCursorWindowSizeValue(getApplicationContext());
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        try {
            this.tableDetails = database.getTableInfo(tableName);
        }
        catch(Exception e){
            showError("An error encountered. Error-"+e.getLocalizedMessage());
            return;
        }
        if(this.tableDetails == null)
        {
            showError("An error encountered. Could not retrieved table/view details");
            return;
        }
        this.colNames = this.database.getColumnNames(this.tableDetails);
        this.colTypes = this.database.getColumnTypes(this.tableDetails);


        LinearLayout llColumns = findViewById(R.id.llTableDisplayColsNames);
        llColumns.setOnClickListener(new ShowColumnsClickListener(this));
        int col2Search=0;
        // The default filter column is the first type 3 column, or column 0 when the table has
        // none.
        for(int i=0;i<colTypes.size();i++){
            if(colTypes.get(i)==3){
                col2Search=i;
                break;
            }

        }
        TextView txtCols=findViewById(R.id.txtTableDisplayColsNames);
        String colName =this.colNames.get(col2Search);
        // The column label shows at most 8 characters; the full index is kept in the tag for
        // applyFilter.
        int MAX_CHAR2DISPLAY=8;
        if (colName.length() > MAX_CHAR2DISPLAY) colName = colName.substring(0, MAX_CHAR2DISPLAY);
        txtCols.setText(colName);
        txtCols.setTag(col2Search);

        LinearLayout llOps = findViewById(R.id.llTableDisplayColsOps);
        filterOps=new ArrayList();
        if(colTypes.get(col2Search)==3)
            filterOps.add("with");
        filterOps.add(" >= ");
        filterOps.add(" =  ");
        filterOps.add(" >  ");
        filterOps.add(" <= ");
        filterOps.add(" != ");
        TextView  txtOps=findViewById(R.id.txtTableDisplayColsOps);
        txtOps.setText((CharSequence) filterOps.get(0));
        llOps.setOnClickListener(new OpsMenuClickListener(this));


        // The keyboard follows the column type: signed integers for type 1, signed decimals for
        // type 2, and plain text otherwise.
        EditText edtVal1=findViewById(R.id.edttblfilter_val1);
        if(colTypes.get(col2Search)==1)
            edtVal1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
        else if(colTypes.get(col2Search)==2)
            edtVal1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else
            edtVal1.setInputType(InputType.TYPE_CLASS_TEXT);
        edtVal1.setText("");
        // FilterTextWatcher is attached after setText(""), so that initial clearing happens before
        // it is attached.
        edtVal1.addTextChangedListener(new FilterTextWatcher(this));

        ImageView imgClearTextField1=findViewById(R.id.imgTableFilterSearchClear1);
        imgClearTextField1.setOnClickListener(new FilterClearListener(this));
        // Without a data directory, auto-search defaults to on; otherwise the chkAutoSearch value
        // from the confs file must equal "true".
        String dataDir=SqliteMasterHelper.getDataDir(this);
        String confFile=dataDir+"/confs";
        if(dataDir.equals(""))
            autoSearch=true;
        else{
            if(SqliteMasterHelper.loadConfig(confFile).chkAutoSearch.equals("true"))
                autoSearch=true;
            else
                autoSearch=false;
        }
        CheckBox chkTableFilterSearchAuto=findViewById(R.id.chkTableFilterSearchAuto);
        ImageView imgTableFilterSearch=findViewById(R.id.imgTableFilterSearch);
        if(autoSearch)
            chkTableFilterSearchAuto.setChecked(true);
        else
            chkTableFilterSearchAuto.setChecked(false);
        imgTableFilterSearch.setOnClickListener(new TableFilterClickListener(this));

        // The download directory is created only when some column is a blob, because openRowEditor
        // writes blob values into it.
        boolean hasBlob=false;
        for(int i=0;i<colTypes.size();i++){
            if(colTypes.get(i)==4){
                hasBlob=true;
                break;
            }

        }
        if(hasBlob)
            SqliteMasterHelper.createDownloadDir(SqliteMasterHelper.getTempDbName(this));

        if(database!=null) {
            String currentDb=this.dbPath;
            // When the database path contains the marker produced by toHexChars for that label and
            // the table has a name column, the rows are sorted by name ascending. This takes
            // precedence over the primary-key rule because that rule needs an empty sortColumn.
            if(currentDb!=null && !currentDb.equals("") && currentDb.contains(SqliteMasterHelper.toHexChars("Settings Storage"))){
                ArrayList<HashMap<String, String>> aTableDetails = database.tryGetTableInfo(tableName);
                ArrayList<String> aColNames=database.getColumnNames(aTableDetails);
                if(aColNames.contains("name") && this.sortColumn.equals("")) {
                    this.sortColumn = "name";
                    this.sortOrder = "asc";
                }
            }

            // Sorting by primary key applies only to a single-column key and sorts descending.
            // Composite keys leave the rows unsorted.
            if(SqliteMasterHelper.isSortedByPk(this) && this.sortColumn.equals("")){
                ArrayList<String> pk=DatabaseManager.getPrimaryKeyColumns(this.tableDetails);
                if(pk.size()==1) {
                    this.sortColumn = pk.get(0);
                    this.sortOrder = "desc";
                    Log.v("TableDisplay", "table data sorted by pk:" + sortColumn);
                }
                else{
                    Log.v("TableDisplay", "table not data sorted by pk: multiple columns in pk");
                }
            }
        }

        try {
            loadRows(this.sortColumn, this.sortOrder,this.filterClause);
        }
        catch (android.database.sqlite.SQLiteException sqle){
            Toast.makeText(getApplicationContext(), sqle.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
        // Starts on the first page with no selection; renderRows then selects row 0.
        rowStart=1;
        rowEnd = rowStart + pageSize - 1;
        updateTitle(rowStart,rowEnd,rowCount);
        selectedRow=-1;
        renderRows(rowStart -1, rowEnd -1);


        LinearLayout prev = findViewById(R.id.llTblDisplayPrev);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page. For example, rowStart 201 gives rowEnd 200 and rowStart
                // 101.
                if(rowStart >1){
                    rowEnd=rowStart-1;
                    rowStart=rowEnd-(pageSize-1);

                    updateTitle(rowStart,rowEnd,rowCount);
                    selectedRow=-1;
                    renderRows(rowStart -1, rowEnd -1);
                }
            }
        });
        LinearLayout next = findViewById(R.id.llTblDisplayNext);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward only while rows remain. For example, rowEnd 100 with rowCount 250
                // gives 101-200.
                if(rowEnd< rowCount){
                    rowStart=rowEnd+1;
                    rowEnd =rowStart+pageSize-1;
                    updateTitle(rowStart,rowEnd,rowCount);
                    selectedRow=-1;
                    renderRows(rowStart -1, rowEnd -1);
                }
            }
        });
        LinearLayout begin = findViewById(R.id.llTblDisplayBegin);
        begin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rowStart=1;
                rowEnd =rowStart+pageSize-1;
                updateTitle(rowStart,rowEnd,rowCount);
                selectedRow=-1;
                renderRows(rowStart -1, rowEnd -1);
            }
        });
        LinearLayout end = findViewById(R.id.llTblDisplayEnd);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the last page. With rowCount 250, top is 201, which is at most 250, so
                // the page is 201-250. With rowCount 200, top is 201, which exceeds 200, so it
                // steps back to 101-200.
                int p= pageSize;
                rowEnd = rowCount;
                int top=(rowEnd/p)*p+1;
                if(top<= rowEnd)
                    rowStart=top;
                else
                    rowStart=top-p;
                updateTitle(rowStart,rowEnd,rowCount);
                selectedRow=-1;
                renderRows(rowStart -1, rowEnd -1);
            }
        });



        ImageView importFile=findViewById(R.id.tabledisplay_imageimport);
        // Import is offered only for tables; for views the icon is hidden.
        if(itemType.equals("table")){
            importFile.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String val=tableName;
                            Intent tableImporter = new Intent(TableDisplay.this, DisplayImportFile.class);
                            tableImporter.putExtra("TBLNAME",val);
                            startActivityForResult(tableImporter,requestImport);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                        }
                    }
            );
        }
        else{
            importFile.setVisibility(View.GONE);
        }

        ImageView exportFile=findViewById(R.id.tabledisplay_imageexport);
        exportFile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Export receives the table name, a select query that carries the current
                        // filter clause but not the sort, and the total row count as a string.
                        if(rowCount>0) {
                            String val = tableName;
                            Intent tableExporter = new Intent(TableDisplay.this, ExportData.class);
                            String currentQry = "";
                            if (val != null && !val.isEmpty()) {
                                currentQry = "Select * from '" + val + "'";
                                currentQry = currentQry + filterClause;
                            }
                            tableExporter.putExtra("table", val);
                            tableExporter.putExtra("query", currentQry);
                            tableExporter.putExtra("nrows", rowCount + "");
                            startActivityForResult(tableExporter, 0);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                        }
                        else{
                            showSnackbar("No data to export!");
                        }
                    }
                }
        );

        ImageView imgCopyRow = findViewById(R.id.tabledisplay_copy);
        // Visibility is decided once, from the row count of the initial load.
        if (rowCount <= 0) {
            imgCopyRow.setVisibility(View.GONE);
        }
        else {
            imgCopyRow.setVisibility(View.VISIBLE);
            imgCopyRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Joins the selected row's values with commas and places them on the
                    // clipboard; cells whose size field equals 4 contribute empty text. Any
                    // exception, such as a selection outside the page, is shown on the error card.
                    int selectedRow2=selectedRow;
                    try {
                        int columnCount=((ArrayList) ((ArrayList) tableData.rows).get(selectedRow2)).size();
                        String reportedValue = new String("");
                        for (int j = 0; j < columnCount; j++) {
                            FileSnapshot item = (FileSnapshot) ((ArrayList) ((ArrayList) tableData.rows).get(selectedRow2)).get(j);
                            int size = item.size;
                            String text = "";
                            if (size != 4) {
                                text = item.name;
                            }
                            if (j != 0)
                                reportedValue +=("," + text);
                            else
                                reportedValue += text;
                        }
                        Context context = TableDisplay.this.getApplicationContext();
                        ClipboardManager clipboard = (ClipboardManager) TableDisplay.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("sqlitemaster", reportedValue);
                        clipboard.setPrimaryClip(clip);
                        showSnackbar("Row has been copied to clipboard");

                    } catch (final Exception e) {
                        showError("An error encountered. If you think this is some bug in my code, you can email me with details, I will fix it. Error-" + e.getLocalizedMessage());
                    }
                }
            });
        }

        LinearLayout edit = findViewById(R.id.llTblDisplayEdit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing needs at least one row, since openRowEditor indexes tableData by
                // selectedRow.
                if(rowCount>0)
                    openRowEditor();
                else{
                    showSnackbar("No table data found!");
                }
            }
        });

        // Same visibility rule that onActivityResult re-applies on every return.
        CardView addNewRow=findViewById(R.id.cardfab_add_newrow);
        if(itemType.equals("table"))
            addNewRow.setVisibility(View.VISIBLE);
        else
        if(Boolean.valueOf(SqliteMasterHelper.isViewButtonsEnabled(this)))
            addNewRow.setVisibility(View.VISIBLE);
        else
            addNewRow.setVisibility(View.GONE);
        addNewRow.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The insert editor gets column names, types and primary key but no row
                        // data; its result comes back under requestInsert.
                        Intent rowEditor=new Intent(TableDisplay.this,RowDisplayForInsert.class);
                        rowEditor.putExtra("DBPATH",dbPath);
                        rowEditor.putExtra("TBLNAME", tableName);
                        rowEditor.putExtra("CURRENT_PK", DatabaseManager.getPrimaryKeyColumns(tableDetails));
                        rowEditor.putStringArrayListExtra("CURRENT_COLNAMES",colNames);
                        rowEditor.putIntegerArrayListExtra("CURRENT_ROWTYPES",colTypes);

                        startActivityForResult(rowEditor,requestInsert);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
                    }
                }
        );

        // The navigation and edit icons are mirrored for right-to-left layouts.
        ImageView editIcon=findViewById(R.id.imgTblDisplayEdit);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(),editIcon);
        ImageView prevIcon=findViewById(R.id.imgTblDisplayPrev);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(),prevIcon);
        ImageView nextIcon=findViewById(R.id.imgTblDisplayNext);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(),nextIcon);
        ImageView beginIcon=findViewById(R.id.imgTblDisplayBegin);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(),beginIcon);
        ImageView endIcon=findViewById(R.id.imgTblDisplayEnd);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(),endIcon);
    }

    /**
     * No items are added; returning true still lets the menu be shown.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The up arrow goes through onBackPressed, so it also closes the cursor and reports
     * dataChanged.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int p1 = item.getItemId();
        if (p1 == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the checkbox state in settings. When auto-search is turned off, the search icon is
     * rebound to apply the filter from the current text when tapped.
     */
    public void onTableFilterSearchAutoClicked(View view) {
        autoSearch=((CheckBox) view).isChecked();
        ImageView imgTableFilterSearch=findViewById(R.id.imgTableFilterSearch);
        if(autoSearch) {
            SqliteMasterHelper.setAutoSearch("true",this);
        }
        else {
            SqliteMasterHelper.setAutoSearch("false",this);
            imgTableFilterSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText edt=(EditText)findViewById(R.id.edttblfilter_val1);
                    String filter=edt.getText().toString();
                    applyFilter(filter);
                }
            });
        }
    }

    /**
     * Lists every column, using the column index as the menu item id. Picking one rebuilds the
     * operator list and input type for that column's type, clears the value and stores the index
     * in the label's tag, where applyFilter reads it.
     */
    public void showColsPopUpMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for(int i=0;i<this.colNames.size();i++) {
            String colName =this.colNames.get(i);
            popup.getMenu().add(1, i,i, colName);
        }
        popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id=item.getItemId();
                filterOps=new ArrayList();
                if(colTypes.get(id)==3)
                    filterOps.add("with");
                filterOps.add(" >= ");
                filterOps.add(" =  ");
                filterOps.add(" >  ");
                filterOps.add(" <= ");
                filterOps.add(" != ");
                TextView txtOps=findViewById(R.id.txtTableDisplayColsOps);
                txtOps.setText((CharSequence) filterOps.get(0));

                EditText edtVal1=findViewById(R.id.edttblfilter_val1);
                if(colTypes.get(id)==1)
                    edtVal1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
                else if(colTypes.get(id)==2)
                    edtVal1.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
                else
                    edtVal1.setInputType(InputType.TYPE_CLASS_TEXT);
                edtVal1.setText("");

                TextView txtCols=findViewById(R.id.txtTableDisplayColsNames);
                String colName =colNames.get(id);
                int MAX_CHAR2DISPLAY=8;
                if (colName.length() > MAX_CHAR2DISPLAY) colName = colName.substring(0, MAX_CHAR2DISPLAY);
                txtCols.setText(colName);
                txtCols.setTag(id);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Lists the operators for the current column. Picking one clears the value and shows the
     * operator cut to 8 characters, which none of the listed operators exceed; applyFilter trims
     * the padding spaces before use.
     */
    public void showOpsPopUpMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        for(int i=0;i<this.filterOps.size();i++) {
            popup.getMenu().add(1, i,i, (CharSequence) filterOps.get(i));
        }
        popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                EditText edtVal1=findViewById(R.id.edttblfilter_val1);
                edtVal1.setText("");

                TextView txtOps=findViewById(R.id.txtTableDisplayColsOps);
                String op =item.getTitle().toString();
                int MAX_CHAR2DISPLAY=8;
                if (op.length() > MAX_CHAR2DISPLAY) op = op.substring(0, MAX_CHAR2DISPLAY);
                txtOps.setText(op);

                return true;
            }
        });
        popup.show();
    }
}
