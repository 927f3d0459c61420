/*
 * Shows the result of a SQL SELECT as a paged grid of rows. It either runs the query itself on a
 * background QueryTask or reuses the cursor QueryMaker left behind. onCreate reads the query,
 * database path and flags from the launching intent; when a query runs, onQueryExecuted receives
 * the cursor and count, and setupNavigation then wires the paging, export and copy controls and
 * calls renderResults for page one. renderResults reads one page into the static queryResult,
 * measures column widths, and builds a header row followed by one horizontal row per record, with
 * thumbnails for blob cells. The static selectedRow is an index within the current page, read by
 * tapping, highlighting, copying and openRowEditor.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;
import com.bumptech.glide.Glide;

import app.filebrowser.DatabaseManager;
import app.filebrowser.SelectItemClickListener;
import app.filebrowser.FileSnapshot;
import app.filebrowser.MainActivity;
import app.filebrowser.QueryResult;
import app.filebrowser.SqliteMasterHelper;
import app.model.ExternalFileItem;
import app.model.FileItem;
import app.util.ThemeHelper;
import app.util.ThumbnailHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements QueryTask.Callback so the background query reports back to this activity through
 * onQueryExecuted.
 */
public class SelectDisplay extends androidx.appcompat.app.AppCompatActivity implements QueryTask.Callback {

    /**
     * 1-based, inclusive bounds of the page on screen; lastRow can run past rowCount on the final
     * page, and updateResultText clamps it only for the label.
     */
    public int firstRow = 1;
    /**
     * Rows per page; every Prev and Next step moves by this amount.
     */
    public int pageSize = 100; 
    public int lastRow = pageSize; 
    /**
     * Total rows in the result; zero means nothing is rendered and the copy button stays hidden.
     */
    public int rowCount = 0;
    public String dbPath = "";
    public DatabaseManager database = null;
    /**
     * Result cursor; closed on back only when this activity ran the query itself, since a cursor
     * taken from QueryMaker belongs to that screen.
     */
    public Cursor cursor = null;
    public ViewGroup actionBarView ;
    public String query = new String("");
    public int initialRowCount = 0;
    /**
     * True when this activity must run the query; it also decides whether onBackPressed closes the
     * cursor.
     */
    public boolean executeSql = false;
    /**
     * Passed to QueryTask; read from the cursor window size setting.
     */
    public int fetchLimit = 0;
    public ProgressBar progressBar = null;
    
    /**
     * Rows of the page currently shown, replaced by each renderResults call and read by the copy
     * handler, the cell views and openRowEditor; being static, it outlives this activity.
     */
    public static QueryResult queryResult;
    /**
     * 0-based index of the selected row within the current page, or -1 when none; static like
     * queryResult.
     */
    public static int selectedRow = -1;
    
    

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_sqlselectdisplay);

        //setup action bar
        final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The custom action bar view holds the result label that updateResultText writes.
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);
        
        LayoutInflater inflator = getLayoutInflater();
        actionBarView= (ViewGroup)inflator.inflate(R.layout.actionbar_selectquery, null);
        actionBar.setCustomView(actionBarView);
        
                
        Bundle bundle = getIntent().getExtras();
        query = bundle.getString("query");
        initialRowCount = bundle.getInt("row_count");
        dbPath = bundle.getString("DBPATH");
        executeSql = bundle.getBoolean("EXECUTESQL");
        
        progressBar = (ProgressBar)findViewById(R.id.sl_progressFilesQueryExecBusy);
        
        // Reuse is only possible while QueryMaker still holds a cursor; otherwise the query runs
        // here, which also makes this activity the one that closes the cursor.
        if(!executeSql) {
            if(QueryMaker.resultCursor == null){
                executeSql = true;
            }
        }    
        
        if(executeSql){

            fetchLimit = SqliteMasterHelper.getCursorWindowSizeValue(getApplicationContext());
            
            //open database
            database = MainActivity.openSharedDatabase(this, dbPath);
            // Without a database there is nothing to query, so the activity closes at once and
            // skips the rest of onCreate.
            if(database == null) {
                Toast.makeText(getApplicationContext(), "Sorry for some reason it encountered error. Click again to reopen the database. I do not know why, tried hard to find it. Send me email if you know how to reproduce this. I want to fix this, sorry.",Toast.LENGTH_LONG).show();
                this.finish();
                return;
            }    
            
            try{                            
                // The task is started with a one-element array holding a single ExternalFileItem
                // built from null.
                List<FileItem> fileItems = new ArrayList<FileItem>();
                FileItem item = new ExternalFileItem(null);
                fileItems.add(item);
                QueryTask queryTask = new QueryTask();
                // initialize must come before executeOnExecutor so the task has the callback,
                // database, SQL and fetch limit; THREAD_POOL_EXECUTOR lets it run alongside other
                // AsyncTasks instead of waiting in the serial queue.
                queryTask.initialize(this, database, query, fetchLimit);
                queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,fileItems.toArray(new FileItem[fileItems.size()]));
                // The spinner stays up until onQueryExecuted hides it.
                progressBar.setVisibility(View.VISIBLE);                
            } catch (Exception e) {
                // Only failures in starting the task land here; errors from the query itself
                // arrive through onQueryExecuted.
                SqliteMasterHelper.showAlertDialog("Error running query", e.toString(), this, false); 
            }
        
            
        } else {
            //display previously executed queryMaker results
            cursor = QueryMaker.resultCursor; 
            // The row count comes from the intent here, because no QueryTask runs to report one.
            rowCount = initialRowCount;
            //prepare display
            setupNavigation();
        }
        
        // Each of the five toolbar icons is passed through ThumbnailHelper.mirrorForRtl.
        ImageView imagebutton = (ImageView)findViewById(R.id.imgSelectDisplayPrev);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), imagebutton);
        
        ImageView imagebutton1 = (ImageView)findViewById(R.id.imgSelectDisplayNext);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), imagebutton1);
        
        ImageView imagebutton2 = (ImageView)findViewById(R.id.imgSelectDisplayBegin);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), imagebutton2);
        
        ImageView imagebutton3 = (ImageView)findViewById(R.id.imgSelectDisplayEnd);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), imagebutton3);
        
        ImageView imagebutton4 = (ImageView)findViewById(R.id.imgSelectDisplayExport);
        ThumbnailHelper.mirrorForRtl(getApplicationContext(), imagebutton4);
        
    }  
    
    @Override
    public final void onBackPressed(){
        //release cursor resources
        if(executeSql && cursor != null){
            cursor.close();
            cursor = null;
        }    
        // finish() is called directly so the custom slide animation below applies to this exit.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0); 
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated keeps the bar free of menu entries.
        return true;
    }    
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home ) {
            // The up arrow behaves like back, so the cursor release and exit animation run the
            // same way; the event still passes to the superclass afterwards.
            onBackPressed();
        }
        
        return super.onOptionsItemSelected(item);
    } 

    @Override
    public final void onQueryExecuted(Cursor resultSet,String sql,int resultCount,Exception exception) { 

        // Runs when the background task ends; the spinner is hidden on every outcome.
        progressBar.setVisibility(View.GONE);
        
        if(exception != null){
            // On error, cursor and rowCount stay unset and no navigation listeners are attached.
            SqliteMasterHelper.showAlertDialog("Error running query", SqliteMasterHelper.buildErrorMessage(exception.getLocalizedMessage()), this, false);
        } else {
            
            // A zero count only shows a toast; setupNavigation is not called, so the grid stays
            // empty and the buttons do nothing.
            if(resultCount > 0) {
                cursor = resultSet;
                rowCount = resultCount;
                setupNavigation();
                
            } else{
            
                String message = "Query executed, Row count in result = " + resultCount + ".";
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }        
    }
    
    /**
     * Resets to page one and binds the paging, export and copy handlers. Row numbers are 1-based
     * for the label and shifted down by one for renderResults, which takes 0-based indexes: page
     * one is rows 1-100, rendered as indexes 0-99.
     */
    public final void setupNavigation(){
        
        firstRow = 1;
        lastRow = pageSize + firstRow - 1;
        updateResultText(firstRow, lastRow, rowCount);            
        renderResults(firstRow -1, lastRow - 1);//-1 to begin with at zero as first item index
        
        LinearLayout linkPrev = (LinearLayout)findViewById(R.id.llSelectDisplayPrev);
        linkPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step back one page: with firstRow 201 and pageSize 100, lastRow becomes 200 and
                // firstRow 101. Since firstRow is always 1 plus a multiple of pageSize, it never
                // drops below 1.
                if(firstRow > 1 ){ 
                    lastRow = firstRow - 1;                    
                    firstRow = lastRow - (pageSize - 1);
                    updateResultText(firstRow, lastRow, rowCount);            
                    renderResults(firstRow - 1, lastRow - 1);                    
                }
            }
        });
         
        LinearLayout linkNext = (LinearLayout)findViewById(R.id.llSelectDisplayNext);
        linkNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step forward only while rows remain past the current page: with rowCount 250 and
                // lastRow 200, the next page is 201-300, labelled 201-250.
                if(lastRow < rowCount ){ 
                    firstRow = lastRow + 1;                    
                    lastRow = firstRow + pageSize - 1;
                    updateResultText(firstRow, lastRow, rowCount);            
                    renderResults(firstRow - 1, lastRow - 1);
                }
            }
        });
         
        LinearLayout linkBegin = (LinearLayout)findViewById(R.id.llSelectDisplayBegin);
        linkBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping to the start needs no guard; it always renders rows 1 to pageSize.
                firstRow = 1;
                lastRow = firstRow + pageSize - 1;
                updateResultText(firstRow, lastRow, rowCount);            
                renderResults(firstRow - 1, lastRow - 1);
            }
        });
         
        LinearLayout linkEnd = (LinearLayout)findViewById(R.id.llSelectDisplayEnd);
        linkEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start of the last page: rowCount 250 gives 2*100+1 = 201. When rowCount is an
                // exact multiple, e.g. 200, the formula gives 201, past the end, so one page is
                // taken off to get 101.
                int firstRowOfLastPage = (rowCount / pageSize) * pageSize + 1;
                if(firstRowOfLastPage > rowCount)
                    firstRowOfLastPage -= pageSize;
                
                firstRow = firstRowOfLastPage;
                // Here lastRow is set to the real last row, while the other handlers may leave it
                // past rowCount.
                lastRow = rowCount;
                updateResultText(firstRow, lastRow, rowCount);            
                renderResults(firstRow - 1, lastRow - 1);
            }
        });
         
        LinearLayout linkExport = (LinearLayout)findViewById(R.id.llSelectDisplayExport);
        linkExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export hands ExportData the query text and the total row count as a string, with
                // an empty table name.
                if(rowCount > 0) {
                    
                    String businessQuery = query;       
                    Intent I = new Intent(SelectDisplay.this, ExportData.class);
                    I.putExtra("table", "");
                    I.putExtra("query", businessQuery);
                    I.putExtra("nrows", "" + rowCount);
                    startActivityForResult(I, 0);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0); 
                }else{
                    Toast.makeText(getApplicationContext(), "No data to export!", Toast.LENGTH_SHORT).show();
                }   
            }
        });
        
        ImageView copyL = (ImageView)findViewById(R.id.selectdisplay_copy);
        // The copy button is only shown and wired when there are rows; its visibility is decided
        // once, when navigation is set up.
        if(rowCount <= 0) {
            copyL.setVisibility(View.GONE);                    
        } else {
            copyL.setVisibility(View.VISIBLE);
            copyL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = SelectDisplay.this;
                    // Copies the selected row of the current page as one comma-joined line;
                    // nothing happens while no row is selected.
                    int position = SelectDisplay.selectedRow;
                    if(position < 0)
                        return;
                    StringBuilder values = new StringBuilder();
                    // The column count is taken from the page's first row.
                    int nCols = queryResult.rows.get(0).size();
                    String value = new String("");
                    String sep = "";
                    
                    for (int idxRight = 0; idxRight < nCols; idxRight++) {
                        FileSnapshot item = queryResult.rows.get(position).get(idxRight);
                        // A cell whose size field equals the blob type code contributes an empty
                        // string; others contribute their name text. For example, a row of 7, Ann
                        // and a blob copies as 7,Ann,
                        if(item.size != Cursor.FIELD_TYPE_BLOB )
                            value = item.name;
                        else
                            value = "";
                        // The separator is empty before the first value and a comma from then on.
                        if(idxRight != 0)
                            sep = ",";
                        values.append(sep);
                        values.append(value);
                    }   
                    
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip label is fixed; only the joined text is the payload.
                    ClipData clip = ClipData.newPlainText("sqlitemaster",values.toString());
                    clipboard.setPrimaryClip(clip);     
                    final Toast toast = Toast.makeText(context.getApplicationContext(), "Row copied to clipboard", Toast.LENGTH_LONG);
                    toast.show();
                
                }
            });
        }
    } 
    
    
    /**
     * Builds the grid for 0-based rows start to end. It clears the container, loads the page into
     * queryResult, sizes columns from both header names and cell text, then adds a header row and
     * one row per record. Child 0 of the container is always the header, so record i sits at child
     * i + 1, which highlightRow and clearRowHighlight rely on.
     */
    public final void renderResults(int start ,int end) {              
        Resources.Theme theme = getTheme();
        final int textColor = SqliteMasterHelper.resolveThemeValue(theme, R.attr.colorSqliteTextColor);
        final int textBgColor = SqliteMasterHelper.resolveThemeValue(theme, R.attr.colorSqliteTextBg);
        List<String> colWidths = new ArrayList<String>();        
        ArrayList<Integer> widthsInt = new ArrayList<Integer>();
        // Selection is dropped before rebuilding, since the old index pointed into the previous
        // page.
        SelectDisplay.selectedRow = -1;
        int NUM_COLUMN_PADDING = 20;
        final int maxTextLen = 50;
        final String maxTextEllipsed = "..";  
        final int verticalPadding = 15;
  
        LinearLayout rowsDisplay = (LinearLayout)findViewById(R.id.SelectRows);
        // Old rows are removed before the rowCount check, so a zero count leaves an empty grid.
        rowsDisplay.removeAllViews();
        if(rowCount == 0)
            return;
                
        int thumbnailWidth = 0;
        int thumbnailHeight = 0;
        // inJustDecodeBounds reads only the placeholder's dimensions without allocating pixels;
        // they serve as the default thumbnail size.
        BitmapFactory.Options dims = new BitmapFactory.Options();
        dims.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_blob_placeholder, dims);
        thumbnailWidth = dims.outHeight; 
        thumbnailHeight = dims.outHeight;  
        
        // Settings override the defaults; an empty string means not set.
        String width = SqliteMasterHelper.getBlobThumbnailWidth(this);
        if(!width.equals(""))
            thumbnailWidth = Integer.parseInt(width);

        String height = SqliteMasterHelper.getBlobThumbnailHeight(this);
        if(!height.equals(""))
            thumbnailHeight = Integer.parseInt(height);
        
        String fontSizeString = SqliteMasterHelper.getTableFontSize(this);
        float fontSize = 10; //in SP   
        if(!fontSizeString.equals("default")){ 
            int fs = Integer.parseInt(fontSizeString);
            // A custom size stays in sp, because setTextSize applies the scaling; the "default"
            // setting leaves the TextView's own size.
            fontSize = fs;
        }            
        
        // Extra width added to every column, from settings; it must parse as an integer.
        int colExtWidth = Integer.parseInt(SqliteMasterHelper.getColExtWidth(this));
        //add headers
        
        LinearLayout RowHead = new LinearLayout(this);
        RowHead.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramsWrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        try {
            // Reads the page's rows from the cursor through the shared pendingSession. On failure
            // the error is shown and rowCount is set to zero, so later renders just clear the grid
            // and return.
            queryResult = SuperExploperActivity.pendingSession.readCursorRows(cursor, start, end);
        }catch(SQLiteBlobTooBigException e) {
            SqliteMasterHelper.showAlertDialog("Error running query", SqliteMasterHelper.buildErrorMessage(e.getLocalizedMessage()), this, false);
            rowCount = 0;
            return;
        }catch(Exception ex) {
            String message = "Error encountered- " + ex.getLocalizedMessage();
            SqliteMasterHelper.showAlertDialog("Error running query", message, this, false);
            rowCount = 0;
            return;
        }
       
        // A null result leaves only the cleared container.
        if(queryResult == null)
            return;
        
        boolean hasBlobCols = false;
        // Only the first row's types are scanned for blob columns. If one is found, the download
        // folder for the temporary database is created, and openRowEditor later writes blob files
        // there.
        List<Integer> typesClause = queryResult.types.get(0);
        
        for(int i = 0; i < typesClause.size(); i++){
            int t = typesClause.get(i);
           
           
            if(t == Cursor.FIELD_TYPE_BLOB){
               hasBlobCols = true;
               break;
            }
        }    
        if(hasBlobCols){
            SqliteMasterHelper.createDownloadDir(SqliteMasterHelper.getTempDbName(this));
        }    
        
        int NUM_ROWS = queryResult.rows.size();
        int NUM_COLUMNS = queryResult.rows.get(0).size();
        
        // An off-screen TextView with the same font size as the cells supplies the Paint for
        // measuring, so measured widths match what is drawn.
        TextView tempView = new TextView(this);
        if(!fontSizeString.equals("default")){ 
            tempView.setTextSize(fontSize);
        }  
        
        // One width slot per column, starting at zero.
        for (int idxRight = 0; idxRight < NUM_COLUMNS; idxRight++) {
            widthsInt.add(0);
            
        }
        //measure col names
        for (int idxRight = 0; idxRight < NUM_COLUMNS; idxRight++) {
            String columnName = queryResult.columnNames.get(idxRight);        
            
            //very short col names get a wider column
            int calculatedWidth = SqliteMasterHelper.measureTextWidth(columnName, tempView.getPaint());
            
            // Names under three characters get five times their measured width: a 12-pixel "id"
            // becomes 60.
            if(columnName.length() < 3)
                calculatedWidth *= 5;
            
            widthsInt.set(idxRight, calculatedWidth);
        }    
        //measure cell values
        for(int idxDown = 0; idxDown < NUM_ROWS; idxDown++){                
            for (int idxRight = 0; idxRight < NUM_COLUMNS; idxRight++) {                
                // Each column's width ends as the largest of its header width and every cell width
                // on this page. Blob cells count as the thumbnail width. Text is cut to 50
                // characters plus ".." before measuring, the same cut createCellView makes, so the
                // column fits the text actually shown.
                int typeCol =  queryResult.types.get(idxDown).get(idxRight);
                //for blobcols use the thumbnail width
                int calculatedWidth = thumbnailWidth;
                //if no blob col
                if(typeCol != Cursor.FIELD_TYPE_BLOB) {
                    FileSnapshot record = queryResult.rows.get(idxDown).get(idxRight);
                    String columnValue = record.name;
                    String truncated = columnValue;
                    //truncate length of str to limit for huge text str
                    if(columnValue.length() > maxTextLen) {
                        truncated = columnValue.substring(0, maxTextLen) + maxTextEllipsed;                            
                    }     
                    calculatedWidth = SqliteMasterHelper.measureTextWidth(truncated, tempView.getPaint());            
                }                        
                if(calculatedWidth > widthsInt.get(idxRight))
                    widthsInt.set(idxRight, calculatedWidth);
            }
        }    
        for (int index = 0; index < NUM_COLUMNS; index++) {
            String currentValue = queryResult.columnNames.get(index);
            TextView cell = new TextView(SelectDisplay.this);
            cell.setText(currentValue);
            cell.setTextColor(textColor);
            // Final width is the measured maximum, plus 20 sp converted to pixels, plus the
            // settings extra. With scaledDensity 2 and extra 0, a 100-pixel column becomes 140.
            // createCellView uses the same formula, so header and cells line up.
            int width2 = widthsInt.get(index);
            // Header cells use 20 vertical padding, taller than the 15 used for data cells.
            cell.setPadding(10, 20, 10, 20);
            if(!fontSizeString.equals("default")){ 
                cell.setTextSize(fontSize);
            } 
            //set dynamic width for this col
            int finalWidth = width2 + (int)(NUM_COLUMN_PADDING * (getResources().getDisplayMetrics().scaledDensity)) + colExtWidth;
            cell.setWidth(finalWidth);
            RowHead.addView(cell,paramsWrapContent);
        }
        rowsDisplay.addView(RowHead, paramsWrapContent);

        //display table content 
        for(int idxDown = 0; idxDown < NUM_ROWS; idxDown++){
            // One horizontal layout per record, holding a view for each column.
            LinearLayout RowDown = new LinearLayout(this);
            RowDown.setOrientation(LinearLayout.HORIZONTAL);
            
            for (int idxRight = 0; idxRight < NUM_COLUMNS; idxRight++) {                
                
                int typeCol =  queryResult.types.get(idxDown).get(idxRight);
                int offsetX = 10;
                
                // NULL cells go through createCellView, which shows the text null; blob cells get
                // an image; everything else is text.
                if(typeCol == Cursor.FIELD_TYPE_NULL) {
                    TextView cell = createCellView(idxDown, idxRight, textColor, textBgColor, fontSizeString, fontSize, widthsInt, colExtWidth);
                    RowDown.addView(cell,paramsWrapContent);                    
                }                   
                else if(typeCol == Cursor.FIELD_TYPE_BLOB) {                     
                    FileSnapshot record = queryResult.rows.get(idxDown).get(idxRight);
                    
                    byte[] blobContent = record.content;
                    Bitmap bitmap = null;
                    try {                    
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        
                        // Equal densities and inScaled false keep the decode at the image's own
                        // pixel size.
                        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                        options.inScaled = false;
                        
                        Bitmap mimagebmp = BitmapFactory.decodeByteArray(blobContent, 0, blobContent.length, options);
                        // outWidth and outHeight are -1 when the bytes are not a decodable image,
                        // and then the placeholder icon is used.
                        if(options.outWidth != -1 && options.outHeight != -1)  {
                            bitmap = Bitmap.createScaledBitmap(mimagebmp, thumbnailWidth , thumbnailHeight, false);
                        }else {
                            bitmap = null;
                        } 
                    }catch(Exception ex) {
                        bitmap = null;                     
                    }  
 
                    
                    ImageView imgVIew1=new ImageView(this);           
                    LinearLayout.LayoutParams imgViewParams1 = new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight);
                    imgViewParams1.gravity = Gravity.CENTER;
                    imgVIew1.setLayoutParams(imgViewParams1);
                    imgVIew1.setAdjustViewBounds(true);
                    imgVIew1.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The scaled bitmap only tells whether the bytes decode; Glide loads
                    // record.content itself, sized to the thumbnail box.
                    if(bitmap != null) {
                        Glide.with(SelectDisplay.this).asBitmap().load(record.content).fitCenter().override(thumbnailWidth, thumbnailHeight).centerCrop().into(imgVIew1);   
                        
                    } else {
                        imgVIew1.setImageResource(R.drawable.blob_icon);
                    }

                    // The view id holds the row index within the page, as text cells do, so a
                    // click handler can find its row.
                    imgVIew1.setId(idxDown);
                    imgVIew1.setPadding(offsetX, verticalPadding, offsetX, verticalPadding);
                    // Blob cells get a white background rather than the theme color.
                    imgVIew1.setBackgroundColor(Color.rgb(255, 255, 255));
                    imgVIew1.setOnClickListener(new SelectItemClickListener(this));       
                    RowDown.addView(imgVIew1,paramsWrapContent);
                } else {
                    
                    TextView cell = createCellView(idxDown, idxRight, textColor, textBgColor, fontSizeString, fontSize, widthsInt, colExtWidth);
                    RowDown.addView(cell,paramsWrapContent);
                }
                
            }
            rowsDisplay.addView(RowDown, paramsWrapContent);
            
        } 

        // Because the index is reset to -1 at the top of this method, each rendered page starts
        // with its first row selected and highlighted; the clamp keeps any other index inside the
        // page.
        if(NUM_ROWS > 0) {
            //initially highlight first row if no row currently selected
            if(SelectDisplay.selectedRow < 0) { 
                SelectDisplay.selectedRow = 0;
            }else {                 
                int lastIndex = NUM_ROWS - 1;
                if(SelectDisplay.selectedRow > lastIndex) {                        
                    SelectDisplay.selectedRow = lastIndex;
                }                    
            }
            highlightRow(SelectDisplay.selectedRow);
        }
    }
    
    /**
     * Builds one data cell: NULL shows null, blob shows BLOB, and other values show their text cut
     * to 50 characters plus "..". Its width uses the same formula as the header, so columns align.
     * The id is the row index within the page, and the tap handler reads it back to know its row.
     */
    public final TextView createCellView(int row,int col, int textColor, int textBgColor, String fontSizeString, float fontSize, ArrayList<Integer> colWidthsInt, int colExtWidth) {
        final int maxTextLen = 50;        
        final String maxTextEllipsed = "..";        
        final int verticalPadding = 15;
        int NUM_COLUMN_PADDING = 20;
        
        FileSnapshot record = queryResult.rows.get(row).get(col);
        int typeCol =  queryResult.types.get(row).get(col);
        String columnValue;
        if(typeCol == Cursor.FIELD_TYPE_NULL) {
                columnValue = "null";
        }  
        else if(typeCol == Cursor.FIELD_TYPE_BLOB) {                     
            columnValue = "BLOB";
        }else {
            columnValue = record.name;
            
            //truncate length of str to limit for huge text str
            if(columnValue.length() > maxTextLen) {
                columnValue = columnValue.substring(0, maxTextLen) + maxTextEllipsed;               
            }            
        }    
        TextView cell = new TextView(SelectDisplay.this);
        cell.setId(row);
        cell.setText(columnValue);
        cell.setTextColor(textColor);
        if(!fontSizeString.equals("default")){ 
            cell.setTextSize(fontSize);
        }  
        int width2 = colWidthsInt.get(col);
        cell.setPadding(10, verticalPadding, 10, verticalPadding);                        
        int finalWidth = width2 + (int)(NUM_COLUMN_PADDING * (getResources().getDisplayMetrics().scaledDensity)) + colExtWidth;
        cell.setWidth(finalWidth);
        cell.setBackgroundColor(textBgColor);
        //Set tap listener here
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView cell = (TextView)v;
                int id = cell.getId();
                // A tap on another row moves the highlight and updates selectedRow; clearing
                // before highlighting keeps only one row colored.
                if(SelectDisplay.selectedRow != id) {
                    clearRowHighlight(SelectDisplay.selectedRow);
                    highlightRow(id);
                    SelectDisplay.selectedRow = id;
                } else {
                    // second tap on the selected row opens it for editing
                    openRowEditor();
                }
            }
        }); 
        return cell;            
    }
    
    /**
     * Colors every cell of a page row with the theme's selection color. Child 0 is the header, so
     * row i is child i + 1. An index past the last row makes getChildAt return null, and the
     * method returns without change.
     */
    public final void highlightRow(int rowIndex) {
        Resources.Theme theme = getTheme();
        int highlightColor = SqliteMasterHelper.resolveThemeValue(theme, R.attr.colorSqliteTextSelect);
        LinearLayout rowsLayout = (LinearLayout)findViewById(R.id.SelectRows);
        int count = rowsLayout.getChildCount();
        // Indexes too large for the container stop here.
        if(count < rowIndex + 1)
            return;
        LinearLayout row = (LinearLayout)rowsLayout.getChildAt(rowIndex + 1);
        if(row == null)
            return;
        count = row.getChildCount();
        for(int i = 0; i < count; i++){
            View v = row.getChildAt(i);
            if(v == null)
                return;
            v.setBackgroundColor(highlightColor);
        }    
        
    }    
    
    
    /**
     * Reverse of highlightRow: paints every cell of the row with the theme text background,
     * including blob image cells that were drawn white.
     */
    public final void clearRowHighlight(int rowIndex) {
        Resources.Theme theme = getTheme();
        int bgColor = SqliteMasterHelper.resolveThemeValue(theme, R.attr.colorSqliteTextBg);
        LinearLayout rowsLayout = (LinearLayout)findViewById(R.id.SelectRows);
        int count = rowsLayout.getChildCount();
        if(count < rowIndex + 1)
            return;
        LinearLayout row = (LinearLayout)rowsLayout.getChildAt(rowIndex + 1);
        if(row == null)
            return;
        count = row.getChildCount();
        for(int i = 0; i < count; i++){
            View v = row.getChildAt(i);
            if(v == null)
                return;
            v.setBackgroundColor(bgColor);
        } 
    }   
    
    
    /**
     * Writes "SQL Result: total/first-last" to the action bar. last is clamped to total, so rows
     * 201-300 of 250 read 250/201-250.
     */
    public final void updateResultText(int first, int last, int total) {
        
        if(last > total)
            last = total;

        TextView resultText = (TextView)actionBarView.findViewById(R.id.txtSelectDisplayResult);

        StringBuilder message = new StringBuilder();
        message.append("SQL Result: ").append(total).append("/").append(first).append("-").append(last);
        String csrTxt = message.toString(); 
        resultText.setText(csrTxt);
            
    }  
    
    /**
     * Opens the selected row in RowDisplayForUpdate. Text values are passed as strings. A blob
     * value is written to a new file named by a random UUID under the temp database's download
     * folder, and that path is passed instead of its bytes. record.modified becomes 1 or 0 in
     * CURRENT_ROWNULLS, one entry per column.
     */
    public final void openRowEditor(){
        Intent i = new Intent(SelectDisplay.this, RowDisplayForUpdate.class);
        i.putExtra("DBPATH", dbPath);
        
        i.putExtra("CURRENT_TBLNAME", "");

        // selectedRow indexes the current page, matching queryResult's rows.
        int size = queryResult.rows.get(SelectDisplay.selectedRow).size();

        ArrayList<String> currentRowContent = new ArrayList<>();
        ArrayList<Integer> currentRowNulls = new ArrayList<Integer>();

        for (int j = 0; j < size; j++) {
            int typeCol = queryResult.types.get(SelectDisplay.selectedRow).get(j);
            FileSnapshot record = queryResult.rows.get(SelectDisplay.selectedRow).get(j);

            if(typeCol == Cursor.FIELD_TYPE_BLOB ) {

                String file_new = UUID.randomUUID().toString();
                String dir = SqliteMasterHelper.getDownloadPath(SqliteMasterHelper.getTempDbName(this)) + "/" + file_new ;
                SqliteMasterHelper.writeBytesToFile(record.content, dir);
                currentRowContent.add(dir);
            }else {
                currentRowContent.add(record.name );
            }
            if(record.modified) {
                currentRowNulls.add(1);
            }else {
                currentRowNulls.add(0);
            }      
        }   
        // Display type 2 goes with an empty table name and an empty key list; column names and the
        // row's type codes come from queryResult.
        i.putExtra("CURRENT_DISPLAY_TYPE", 2);
        i.putIntegerArrayListExtra("CURRENT_ROWNULLS", currentRowNulls);
        i.putStringArrayListExtra("CURRENT_ROWDATA", currentRowContent);
        i.putStringArrayListExtra("CURRENT_COLNAMES", queryResult.columnNames);
        i.putIntegerArrayListExtra("CURRENT_ROWTYPES", queryResult.types.get(SelectDisplay.selectedRow));
        i.putStringArrayListExtra("CURRENT_PK", new ArrayList<String>());
        startActivityForResult(i, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);  
    }
    
    
}
