/*
 * Binds one table row into a RecyclerView where each item is one column: a label, an EditText for
 * the value, and icons for distinct values, cell actions, and blob import or share. The position
 * indexes columnNames, columnTypes, editableRows and originalRows alike, so these lists must stay
 * aligned. FocusSaveListener and setBlobValue write edits into editableRows, while originalRows
 * keeps the loaded values that decide whether a blob can be shared. The adapter also receives
 * distinct-value lookups through onResult and caches them per column name.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.CellPresetMenuListener;
import app.filebrowser.DatabaseManager;
import app.filebrowser.FileSnapshot;
import app.filebrowser.SqliteMasterHelper;

import errors.ErrorReporter;

import com.quarelia.filex.R;

import java.util.ArrayList;
import java.util.HashMap;

/* 
* Shows one row as a grid of editable cells.
* Each cell has callbacks for the clear icon,
* the focus of its edit text and its text changes.
* The table name is kept for blob share/import.
*/

public final class RowInsertAdapter 
extends RecyclerView.Adapter<RowInsertAdapter.RowViewHolder> 
implements DistinctValuesTask.ResultListener {
    
    public PositionListener listener=null;
    public FragmentActivity activity=null;
    public ArrayList<String> columnNames=new ArrayList<>();
    public ArrayList<Integer> columnTypes=new ArrayList<>();
    public ArrayList<String> primaryKeys= null;
    /**
     * Snapshot of the row as loaded, read in this adapter only to decide the share link's
     * visibility.
     */
    public ArrayList<FileSnapshot> originalRows;
    /**
     * Working copy of the row that the cell listeners write to, holding one snapshot per column.
     */
    public ArrayList<FileSnapshot> editableRows;
    /**
     * Set by ShareMenuClickListener just before its menu opens.
     */
    public int clickedPosition=0;
    public int mode;
    public String tableName;
    public DatabaseManager database;
    public HashMap<Integer,String> editedValues= new HashMap<Integer,String>();
    /**
     * Keyed by column name and filled by onResult only when no value exceeds 50 characters.
     */
    public HashMap<String, ArrayList<String>> distinctValuesCache = new HashMap<>();
    /**
     * Read only in mode 3, where it decides whether the clear icon shows.
     */
    public Boolean showClearIcon=false;
    public RowInsertAdapter(FragmentActivity activity,
                            PositionListener listener,
                            ArrayList<FileSnapshot> cursorRows,
                            ArrayList<String> columnNames,
                            ArrayList<Integer> columnTypes,
                            ArrayList<HashMap<String, String>> primaryKeys,
                            int mode,
                            String tableName,
                            DatabaseManager database) {
        
        // Both lists are built from new FileSnapshot objects. Setting a field such as name or
        // content on an editable row therefore leaves the matching original snapshot's field as it
        // was.
        this.originalRows= copyRows(cursorRows);
        this.editableRows= copyRows(cursorRows);        
        this.activity=activity;
        this.listener=listener;
        this.mode= mode;
        this.columnNames=columnNames;
        this.columnTypes=columnTypes;
        this.primaryKeys= DatabaseManager.getPrimaryKeyColumns(primaryKeys);
        this.tableName=tableName;
        this.database=database;
        // Read once here, so a change to this setting reaches mode 3 only through a new adapter.
        this.showClearIcon=SqliteMasterHelper.isViewButtonsEnabled(activity);
    }
    public final class RowViewHolder extends RecyclerView.ViewHolder {
        
        public LinearLayout container;
        
        public RowViewHolder(View itemView) {
            super(itemView);
            container=(LinearLayout) itemView;
        }
    }

    @Override
    public RowInsertAdapter.RowViewHolder onCreateViewHolder(ViewGroup parent, int viewtype){
        
        View view= LayoutInflater.from(parent.getContext())
            .inflate(R.layout.layout_rowupdate_grid_content,parent,false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position){
        
        TextView labelTextView=(TextView) holder.container.findViewById(R.id.grid_item_label);
        String currentColumnName=columnNames.get(position);
        int columnType=columnTypes.get(position);
        labelTextView.setText(currentColumnName);
        labelTextView.setTypeface(null, Typeface.BOLD);
        TypedValue typedValueAccentColor = new TypedValue(); 
        activity.getTheme().resolveAttribute(R.attr.colorAccent, typedValueAccentColor, true);
        final int ACCENT_COLOR_VALUE=typedValueAccentColor.data;
        // Both branches set text color, fill and stroke, because a recycled view may still carry
        // another column's styling. Key columns get the accent color and a (PK) suffix.
        if ((primaryKeys != null)&&(primaryKeys.contains(currentColumnName))) {
            labelTextView.setTextColor(Color.WHITE);
            ((GradientDrawable)
                holder.container.findViewById(R.id.grid_item_label).getBackground()).setColor(ACCENT_COLOR_VALUE);
            ((GradientDrawable)
                holder.container.findViewById(R.id.grid_item_label).getBackground()).setStroke(2,ACCENT_COLOR_VALUE);
            labelTextView.setText(currentColumnName+" (PK)");
        }
        else {
            labelTextView.setTextColor(Color.parseColor("#000000"));
            ((GradientDrawable)holder.container.findViewById(R.id.grid_item_label).getBackground()).setColor(Color.WHITE);
            ((GradientDrawable)holder.container.findViewById(R.id.grid_item_label).getBackground()).setStroke(2,Color.WHITE);
        }
        EditText editText=(EditText) holder.container.findViewById(R.id.grid_item_edit);
        FileSnapshot currentCellData=editableRows.get(position);
        editText.setTag(Integer.valueOf(position));
        // Type 0 cells are read-only and show null unless the snapshot has a name.
        if (columnType==0){
            editText.setEnabled(false);
            editText.setText("null");
            if (currentCellData != null) {
                if (currentCellData.name != null) {
                    editText.setText(currentCellData.name);
                }
            }
        }
        else if (columnType==4){
            // Blob cells show only a short hex preview.
            if (currentCellData.content == null) {
                editText.setText("null");
            } else {
                // For example, a 2048-byte value shows as Hex(<preview>...), len=2048, where the
                // preview comes from bytesToHex with a limit of 4.
                editText.setText("Hex("+SqliteMasterHelper.bytesToHex(currentCellData.content,4)+"...), len="+currentCellData.content.length);
            }
            editText.setEnabled(false);
        }
        else {
            editText.setEnabled(true);
            editText.setText(currentCellData.name);
            // Type 1 gets a signed integer keyboard, type 2 a signed decimal one, and every other
            // editable type multi-line text.
            if (columnType==1){
                editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
                
            }
            else if (columnType==2){
                editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            editText.clearFocus();
            
        }
        // Only a single-column key of type 1 in mode 1 gets this hint, so a composite key never
        // does.
        if (( primaryKeys != null)&&
            (primaryKeys.size()==1)&&
            (primaryKeys.contains(currentColumnName))&&
            (columnType==1)&&
            (mode==1)) {
            editText.setHint("Keep empty for auto increment");
        }
        
        ImageView distinctValuesImageView=(ImageView) holder.container.findViewById(R.id.grid_item_label_more_distinct);
        // The icon keeps its space in the layout but is hidden for types 4 and 0 and for key
        // columns. Otherwise its tag carries the EditText that DistinctValuesClickListener reads.
        if ( ( columnType==4 ) || (columnType==0) || (( primaryKeys != null)&&(primaryKeys.contains(currentColumnName))) ) {
            distinctValuesImageView.setVisibility(View.INVISIBLE);
        }
        else {
            distinctValuesImageView.setVisibility(View.VISIBLE);
            distinctValuesImageView.setTag(editText);
            distinctValuesImageView.setOnClickListener(new DistinctValuesClickListener(this, currentColumnName));

        }
        ImageView clearIconImageView=(ImageView) holder.container.findViewById(R.id.imgRowUpdateClear);
        clearIconImageView.setTag(Integer.valueOf(position));
        // Hidden in mode 2 or for type 4. In mode 3 it follows showClearIcon, and in every other
        // mode it shows.
        if ((mode==2)||(columnType==4)) {
            clearIconImageView.setVisibility(View.INVISIBLE);
        }
        else {
            if ((mode==3)) {
                clearIconImageView.setVisibility(showClearIcon?View.VISIBLE:View.INVISIBLE);
            }
            else {
                clearIconImageView.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are attached on every bind. The EditText's Integer tag set above is what
        // FocusSaveListener and ClearMenuClickListener use to find the row.
        clearIconImageView.setOnClickListener(new ClearMenuClickListener(this));
        editText.setOnFocusChangeListener(new FocusSaveListener(this));
        editText.addTextChangedListener(new CellTextWatcher(this,editText));

        LinearLayout importLinearLayout=(LinearLayout)holder.container.findViewById(R.id.ll_insertrow_import);
        LinearLayout exportLinearLayout=(LinearLayout)holder.container.findViewById(R.id.ll_insertrow_share);
        importLinearLayout.setTag(Integer.valueOf(position));
        importLinearLayout.setOnClickListener(new EntryActionClickListener(this));
        exportLinearLayout.setTag(Integer.valueOf(position));
        exportLinearLayout.setOnClickListener(new ShareMenuClickListener(this));                                      
        // Import and share links exist only for type 4. Mode 1 shows import only, and mode 2 shows
        // share only when the loaded blob is non-null. Other modes show import, plus share under
        // the same null check.
        if (columnType==4){
            importLinearLayout.setVisibility(View.VISIBLE);
            FileSnapshot cellOriginalData=originalRows.get(position);
            if (mode==1){
                exportLinearLayout.setVisibility(View.GONE);
            }
            else{
                // Visibility follows originalRows, so a blob set during this edit does not by
                // itself reveal the share link.
                exportLinearLayout.setVisibility((cellOriginalData.content != null) ? View.VISIBLE : View.GONE);
                if (mode==2){
                    importLinearLayout.setVisibility(View.GONE);
                }
                
            }
        }
        else {
            importLinearLayout.setVisibility(View.GONE);
            exportLinearLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount(){
        return columnNames.size();
    }

    @Override
    public long getItemId(int position){
        return 0;
    }
    /**
     * Returns a new list of the same size with one new FileSnapshot per input element, in order,
     * and an empty input gives an empty list.
     */
    public ArrayList<FileSnapshot> copyRows(ArrayList<FileSnapshot> cursorRows) {
        ArrayList<FileSnapshot> result= new ArrayList<FileSnapshot>(cursorRows.size());
        for (FileSnapshot row: cursorRows) {
            result.add(new FileSnapshot(row));
        }
        return result;
    }
    public interface PositionListener {
        void onPositionSelected(int position);     
    }

    @Override
    public void onResult(final String columnName, final ArrayList<String>values, Exception error, View view, EditText editText){
        // Errors go to ErrorReporter and show no menu.
        if (error != null) {
            ErrorReporter.report(error, activity.getApplicationContext(),1);
        }
        else {
            // No menu when any value is too long to show.
            for (int i=0; i<values.size(); i++) {
                if (values.get(i).length()>50) {
                    return;
                }
            }
            distinctValuesCache.put(columnName, values);
            final PopupMenu distinctValuesMenu=new PopupMenu(activity,view);
            for (int menuAddIndex=0; menuAddIndex < values.size(); menuAddIndex++) {
                // Item ids are indexes into values. A value of exactly 50 characters passes the
                // check above yet is left out here.
                if (values.get(menuAddIndex).length()<50) {
                    distinctValuesMenu.getMenu().add(1,menuAddIndex,menuAddIndex,values.get(menuAddIndex));
                }
            }
            distinctValuesMenu.setOnMenuItemClickListener(new CellPresetMenuListener(this,editText));
            distinctValuesMenu.show();
        }
    }
    public void setBlobValue(int position, final byte[] blobValue) {
        // Stores the bytes for the cell and sets modified to false, the same flag
        // FocusSaveListener clears after a text save.
        editableRows.get(position).content= blobValue;
        editableRows.get(position).modified=false;
    }
    
    public void setTextAndShowKeyboard(final EditText editText, String text) {
        editText.setText(text);
        editText.requestFocus();
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
        
        // The keyboard request runs 500 ms later on the looper of the calling thread, after the
        // focus request above.
        new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager keyboard2=(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard2.showSoftInput(editText,1);
                }
            },500);
    }
}
