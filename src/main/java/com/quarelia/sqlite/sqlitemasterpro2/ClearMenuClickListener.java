/*
 * Builds and shows the popup of cell actions for a row-edit grid cell when its clear icon is
 * tapped. It finds the cell's EditText through the icon's parent layout and reads the cell
 * position from that EditText's tag. It picks the menu entries from the column type and hands the
 * chosen entry to CellActionMenuListener, together with the adapter, the tapped view, the EditText
 * and the editable cell snapshot.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import app.filebrowser.CellActionMenuListener;
import app.filebrowser.FileSnapshot;

import com.quarelia.filex.R;

import java.util.ArrayList;

public final class ClearMenuClickListener implements View.OnClickListener{
                public final RowInsertAdapter adapter;

                public ClearMenuClickListener(RowInsertAdapter adapter) {
                    this.adapter = adapter;
                }

                @Override
                public void onClick(View v) {
                    // The clear icon must sit in the same LinearLayout as grid_item_edit, and
                    // onBindViewHolder tags that EditText with its Integer position.
                    EditText editText=(EditText)(((LinearLayout)v.getParent()).findViewById(R.id.grid_item_edit));
                    ArrayList<String> menuItems=new ArrayList<>();
                    int position=(Integer) editText.getTag();
                    int columnType=adapter.columnTypes.get(position).intValue();
                    menuItems.add("Clear the cell");
                    menuItems.add("Copy in Clipboard");
                    menuItems.add("Undo clear");
                    // Item ids are list indexes, so the entry sets differ by type. Type 1 gets 6
                    // entries and type 2 only the first 3. Types 0 and 4 get 4, with Set null at
                    // id 3, and any other type gets 13.
                    if (columnType!=0 && columnType!=4) {
                        if (columnType==1) {
                            menuItems.add("yyyyMMdd");
                            menuItems.add("ddMMyyyy");
                            menuItems.add("hhmm");
                        }
                        else if (columnType!=2) {
                            menuItems.add("Set null");
                            menuItems.add("yyyyMMdd");
                            menuItems.add("ddMMyyyy");
                            menuItems.add("hhmm");
                            menuItems.add("yyyy-MM-dd");
                            menuItems.add("yyyy-MM-dd HH:mm:ss");
                            menuItems.add("yyyy-MM-dd HH:mm:ss am/pm");
                            menuItems.add("yyyy/MM/dd");
                            menuItems.add("yyyy/MM/dd HH:mm:ss");
                            menuItems.add("yyyy/MM/dd HH:mm:ss am/pm");
                        }
                    }
                    else {
                        menuItems.add("Set null");
                    }
                    FileSnapshot cellData=adapter.editableRows.get(position);
                    // Set Default is appended last, so its id is the list size before it, for
                    // example 13 for a type 3 column in mode 1.
                    if (cellData.compressed && adapter.mode==1 && columnType!=4) {
                        menuItems.add("Set Default");
                    }
                    PopupMenu clearMenu=new PopupMenu(adapter.activity,v);
                    for (int i=0; i<menuItems.size(); i++) {
                        clearMenu.getMenu().add(1,i,i,menuItems.get(i));
                    }
                    clearMenu.setOnMenuItemClickListener(new CellActionMenuListener(adapter,v,editText,cellData));
                    clearMenu.show();
                }       
            }
