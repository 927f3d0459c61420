/*
 * Binds an editable list of table columns, each held as a string map, to rows where the user sets
 * name, type, default value, not-null and primary-key flags, moves rows up or down, or removes
 * them. Every interactive view in a row is tagged with that row's COL_ID. The separate listener
 * and watcher classes read the tag and call findPosition to reach the current map, so an edit
 * lands on the right column even after rows have moved. Menu choices go through showPopupMenu,
 * which writes the map and asks the TableCreate host's adapter to re-bind the row.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the very list passed to the constructor, since the constructor only assigns the reference,
 * so edits made through the adapter show in the caller's list.
 */
public final class ColumnAdapter extends RecyclerView.Adapter {
   public static int sharedCount;
   /**
    * Cast to TableCreate by the popup handler and by the move and remove listeners to send change
    * notices, so any host that reaches those paths must be a TableCreate.
    */
   public ColumnHost host;
   /**
    * One map per row, keyed COL_ID, COL_NAME, COL_TYPE, COL_dflt, COL_notnull and COL_pk; rows are
    * located by COL_ID, so each id has to be unique.
    */
   public ArrayList<HashMap<String, String>> columns;

   public ColumnAdapter(ArrayList<HashMap<String, String>> columns, ColumnHost host) {
      this.columns = columns;
      this.host = host;
   }

   @Override
   public final int getItemCount() {
      ArrayList<HashMap<String, String>> array = this.columns;
      // A null list shows as an empty table rather than failing.
      return array == null?0:array.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ColumnRowHolder rowHolder = (ColumnRowHolder)holder;
      // The COL_ID, not the bound position, goes on every view's tag so listeners find the row at
      // click time, after any moves or removals.
      String tag = this.columns.get(position).get("COL_ID");
      EditText colNameEditText = (EditText)rowHolder.row.findViewById(R.id.edtTableSchemaColName);
      colNameEditText.setTag(tag);
      colNameEditText.setText((CharSequence)this.columns.get(position).get("COL_NAME"));
      ColumnNameWatcher nameWatcher = new ColumnNameWatcher(this, colNameEditText);
      colNameEditText.addTextChangedListener(nameWatcher);
      EditText defaultEditText = (EditText)rowHolder.row.findViewById(R.id.edtTableSchemaDefault);
      TextView colTypeTextView = (TextView)rowHolder.row.findViewById(R.id.txtTableSchemaColType);
      colTypeTextView.setTag(tag);
      colTypeTextView.setText((CharSequence)this.columns.get(position).get("COL_TYPE"));
      // The type text and its arrow both open the same type menu and get the default field, so a
      // type change from either can clear the default.
      ColumnTypeClickListener colTypeClickListener = new ColumnTypeClickListener(this, defaultEditText);
      colTypeTextView.setOnClickListener(colTypeClickListener);
      ImageView imgTableSchemaColTypeDownArrow = (ImageView)rowHolder.row.findViewById(R.id.imgTableSchemaColTypeDownArrow);
      imgTableSchemaColTypeDownArrow.setTag(tag);
      ColumnTypeArrowListener colTypeArrowListener = new ColumnTypeArrowListener(this, defaultEditText);
      imgTableSchemaColTypeDownArrow.setOnClickListener(colTypeArrowListener);
      defaultEditText.setTag(tag);
      defaultEditText.setText((CharSequence)this.columns.get(position).get("COL_dflt"));
      // COL_TYPE must be non-null here; it sets the default field's keyboard: signed whole numbers
      // for INTEGER, signed decimals for REAL, plain text for any other type.
      String type = this.columns.get(position).get("COL_TYPE");
      if(type.equals("INTEGER")) {
         defaultEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
      } else if(type.equals("REAL")) {
         defaultEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      } else {
         defaultEditText.setInputType(InputType.TYPE_CLASS_TEXT);
      }

      DefaultValueWatcher defaultValueWatcher = new DefaultValueWatcher(this, defaultEditText);
      defaultEditText.addTextChangedListener(defaultValueWatcher);
      TextView notNullTextView = (TextView)rowHolder.row.findViewById(R.id.txtTableSchemaNotNull);
      notNullTextView.setTag(tag);
      notNullTextView.setText((CharSequence)this.columns.get(position).get("COL_notnull"));
      // Not-null and primary-key each have a text and an arrow that open the same N/Y menu under
      // their own key.
      NotNullClickListener notNullClickListener = new NotNullClickListener(this);
      notNullTextView.setOnClickListener(notNullClickListener);
      ImageView notNullArrow = (ImageView)rowHolder.row.findViewById(R.id.imgTableSchemaNotNullDownArrow);
      notNullArrow.setTag(tag);
      NotNullArrowListener notNullArrowListener = new NotNullArrowListener(this);
      notNullArrow.setOnClickListener(notNullArrowListener);
      TextView primaryKeyTextView = (TextView)rowHolder.row.findViewById(R.id.txtTableSchemaPrimaryKey);
      primaryKeyTextView.setTag(tag);
      primaryKeyTextView.setText((CharSequence)this.columns.get(position).get("COL_pk"));
      PrimaryKeyClickListener primaryKeyClickListener = new PrimaryKeyClickListener(this);
      primaryKeyTextView.setOnClickListener(primaryKeyClickListener);
      ImageView primaryKeyArrow = (ImageView)rowHolder.row.findViewById(R.id.imgTableSchemaPrimaryKeyDownArrow);
      primaryKeyArrow.setTag(tag);
      PrimaryKeyArrowListener primaryKeyArrowListener = new PrimaryKeyArrowListener(this);
      primaryKeyArrow.setOnClickListener(primaryKeyArrowListener);
      ImageView imgTableSchemaDownArrow = (ImageView)rowHolder.row.findViewById(R.id.imgTableSchemaDownArrow);
      imgTableSchemaDownArrow.setTag(tag);
      // The down, up and remove icons act on whichever row holds this tag when clicked.
      MoveDownListener moveDownListener = new MoveDownListener(this);
      imgTableSchemaDownArrow.setOnClickListener(moveDownListener);
      ImageView imgTableSchemaUpArrow = (ImageView)rowHolder.row.findViewById(R.id.imgTableSchemaUpArrow);
      imgTableSchemaUpArrow.setTag(tag);
      MoveUpListener moveUpListener = new MoveUpListener(this);
      imgTableSchemaUpArrow.setOnClickListener(moveUpListener);
      ImageView imgTableSchemaUpCancel = (ImageView)rowHolder.row.findViewById(R.id.imgTableSchemaUpCancel);
      imgTableSchemaUpCancel.setTag(tag);
      RemoveColumnListener removeColumnListener = new RemoveColumnListener(this);
      imgTableSchemaUpCancel.setOnClickListener(removeColumnListener);
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
      View view = layoutInflater.inflate(R.layout.list_tableschema, parent, false);
      return new ColumnRowHolder(view);
   }

   /**
    * Fixed list of SQLite storage types offered in the type menu, built fresh on each call.
    */
   public final List<String> getColumnTypes() {
      ArrayList<String> list = new ArrayList<>();
      list.add("INTEGER");
      list.add("TEXT");
      list.add("REAL");
      list.add("BLOB");
      list.add("NULL");
      return list;
   }

   /**
    * The N/Y choices, shared by the not-null and the primary-key menus.
    */
   public final List<String> getNotNullOptions() {
      ArrayList<String> list = new ArrayList<>();
      list.add("N");
      list.add("Y");
      return list;
   }

   /**
    * Linear scan comparing each row's COL_ID with id; an id that matches no row yields 0, the
    * first row, and every map needs a COL_ID for the comparison to run.
    */
   public final int findPosition(String id) {
      for(int counter = 0; counter < this.columns.size(); ++counter) {
         if(this.columns.get(counter).get("COL_ID").equals(id)) {
            return counter;
         }
      }

      return 0;
   }

   /**
    * Shows options in a popup anchored at the tapped view; a pick is stored under key in the row
    * at position. A non-null editText marks a type menu, whose change also blanks COL_dflt, since
    * an old default may not suit the new type's keyboard.
    */
   public final void showPopupMenu(Context context, View tag, String key, List<String> options, int position, EditText editText) {
      PopupMenu menu = new PopupMenu(context, tag);
      // The group id carries the row position, the item id the option index.
      for(int counter = 0; counter < options.size(); ++counter) {
         menu.getMenu().add(position, counter, counter, options.get(counter));
      }

      PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
         @Override
         public final boolean onMenuItemClick(MenuItem item) {
            // Both indices come back from the menu item itself; for example picking REAL, option
            // 2, on row 4 gives group id 4 and item id 2.
            int position = item.getGroupId();
            int position2 = item.getItemId();
            String objVal = ColumnAdapter.this.columns.get(position).get(key);
            String itemValue = options.get(position2);
            // Picking the value already stored changes nothing and skips the re-bind.
            if(!objVal.equals(itemValue)) {
               ColumnAdapter.this.columns.get(position).put(key, itemValue);
               if(editText != null) {
                  ColumnAdapter.this.columns.get(position).put("COL_dflt", "");
               }

               ((TableCreate)ColumnAdapter.this.host).columnAdapter.notifyItemChanged(position);
            }

            // Returning true marks the click as handled.
            return true;
         }
      };
      menu.setOnMenuItemClickListener(menuItemClickListener);
      menu.show();
   }

   /**
    * Declares no methods; code that needs more from the host casts it to TableCreate.
    */
   public interface ColumnHost {
   }

   /**
    * The inflated list_tableschema root must be a LinearLayout; each bind looks up its child views
    * by id.
    */
   public final class ColumnRowHolder extends RecyclerView.ViewHolder {
      public LinearLayout row;

      public ColumnRowHolder(View view) {
         super(view);
         this.row = (LinearLayout)view;
      }
   }
}
