/*
 * Shows a database's schema entries as a list, where each row is a map read by the keys "tblname",
 * "tbltype" and "tblinfo". The constructor finds the row whose name matches the given table and
 * stores its index as the selection. onBindViewHolder fills in the row's name and info text and
 * picks an icon for each known type. It also gives the selected row's schema area a theme
 * background and tags three child views with the row position. Each of those views gets a click
 * listener that keeps this adapter, so TableRowClickListener, TableRowSelectListener and
 * DatabaseMoreClickListener can look up the row and reach the listener field.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import app.filebrowser.SqliteMasterHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class DatabaseListAdapter extends RecyclerView.Adapter {

    public DatabaseMoreListener listener;
    public ArrayList<HashMap<String, String>> rows;

    public DataBaseDisplay display;
    /**
     * Index of the highlighted row. It starts as the index of the matching name, or 0 when no row
     * matches, and the click listeners overwrite it.
     */
    public int selectedIndex;

	public interface DatabaseMoreListener {
        void showDataBaseMorePopUp(View row);
    }

	/**
	 * rows and selectedTableName must not be null, because rows.size() and
	 * selectedTableName.equals are called directly. The first matching row wins, so duplicate
	 * names select the earlier one.
	 */
	public DatabaseListAdapter(DataBaseDisplay display, DatabaseMoreListener listener, ArrayList<HashMap<String, String>> rows, String selectedTableName) {
		super();

        this.display = display;
        this.listener = listener;
        selectedIndex = 0;

        this.rows = rows;
        for(int i=0;i<rows.size();i++) {
            String aRow = rows.get(i).get("tblname");
            if(selectedTableName.equals(aRow)) {
                selectedIndex = i;
                break;
            }
        }
			
	}


    public final class RowViewHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public RowViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            
        }
	}
	public int size() {
		if(rows != null) {
			return rows.size();
		}
		return 0;
	}

	
	/**
	 * Returns null when the list is empty or null. Otherwise position must be a valid index, and
	 * the result is null when that row has no "tblname" key.
	 */
	public String getTableName(int position) {
		
		String tblName = null;
		if(size() > 0) {
			tblName = rows.get(position).get("tblname");
		}
		return tblName;
		
	}
	
	public String getTableType(int position) {
		
		String tblType = null;
		if(size() > 0) {
			tblType = rows.get(position).get("tbltype");
		}
		return tblType;
		
	}

    /**
     * Unlike getTableName there is no size check, so rows must be non-null and position in range.
     */
    public String getSelectedName(int position) {
        HashMap<String, String> row = new HashMap<String, String>();
        return rows.get(position).get("tblname");
    }

    @Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return size();
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		RowViewHolder vh = (RowViewHolder)holder;
        View row = vh.itemView;
		if(rows != null) {
			
	        TextView textViewName = (TextView) row.findViewById(R.id.txtdbitemname);
	        TextView textViewDetail = (TextView) row.findViewById(R.id.txtdbiteminfo);
	        ImageView imgIcon = (ImageView) row.findViewById(R.id.dbitemimage);
	       

	        
	            
	        HashMap<String, String> selItem = rows.get(position);
	        textViewName.setText(selItem.get("tblname"));
	        textViewDetail.setText(selItem.get("tblinfo"));
	        // tbltype must be present, since equals is called on it. Types other than the four
	        // listed do not set an image here.
	        String tblType = selItem.get("tbltype");
	        if(tblType.equals("table")) {
	        	imgIcon.setImageResource(R.drawable.tbllogo);
	        } else if(tblType.equals("view")) {
                imgIcon.setImageResource(R.drawable.viewlogo);
	        } else if(tblType.equals("trigger")) {
	        	imgIcon.setImageResource(R.drawable.triggerlogo);
	        } else if(tblType.equals("index")) {
	        	imgIcon.setImageResource(R.drawable.indexlogo);
	        }

            LinearLayout llrRowInfo = (LinearLayout)row.findViewById(R.id.llrDBDisplayInfo);
            // The position stored as the tag is how TableRowClickListener finds which row was
            // clicked. The same applies to the other two tagged views below.
            llrRowInfo.setTag(position);
            TableRowClickListener tblRowClickListener = new TableRowClickListener(this);
            llrRowInfo.setOnClickListener(tblRowClickListener);

            RelativeLayout rlrRowSchema = (RelativeLayout)row.findViewById(R.id.rlDBDisplaySchema);
            // Only the row at selectedIndex gets the main-screen background attribute, and every
            // other row gets the value resolved for white. Both branches set a colour, so a
            // recycled view never keeps the highlight of its previous row.
            if(selectedIndex == position) {
                int attr = R.attr.colorBackGroundMainScreen;
                int resColor = SqliteMasterHelper.resolveThemeValue(display.getTheme(), attr);
                rlrRowSchema.setBackgroundColor(resColor);
            } else {
                int attr = R.color.white;
                int resColor = SqliteMasterHelper.resolveThemeValue(display.getTheme(), attr);
                rlrRowSchema.setBackgroundColor(resColor);
            }


            ImageView imageViewSchema = (ImageView) row.findViewById(R.id.imgDBDisplaySchema);
            imageViewSchema.setTag(position);
            TableRowSelectListener tblRowSelectListener = new TableRowSelectListener(this);
            imageViewSchema.setOnClickListener(tblRowSelectListener);


	        ImageView imageViewMenu = (ImageView) row.findViewById(R.id.imgDBDisplayMore);
            imageViewMenu.setTag(position);
            DatabaseMoreClickListener moreClickListener = new DatabaseMoreClickListener(this);
            imageViewMenu.setOnClickListener(moreClickListener);
            
            
        }
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
		LayoutInflater inflater = LayoutInflater.from(display);
		// Inflating with a null parent means the layout's root layout_ parameters are not applied
		// to the row.
		View row = inflater.inflate(R.layout.list_tablesrow, null, false);
		return new RowViewHolder(row);
	}
}
