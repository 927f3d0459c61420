/*
 * Opens the share menu for a blob cell's share link, offering five share formats whose item ids 0
 * to 4 follow the list order.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.view.View;
import android.widget.PopupMenu;

import app.filebrowser.ShareMenuListener;

import java.util.ArrayList;

public final class ShareMenuClickListener implements View.OnClickListener{
                public final RowInsertAdapter adapter;

                public ShareMenuClickListener(RowInsertAdapter adapter) {
                    this.adapter = adapter;
                }

                @Override
                public void onClick(View view) {
                    // The tag is the Integer position that onBindViewHolder puts on the share
                    // layout.
                    int position=(Integer) view.getTag();
                    ArrayList<String> shareOptions=new ArrayList<>();
                    shareOptions.add("share as PNG image");
                    shareOptions.add("share as JPEG image");
                    shareOptions.add("share as PDF");
                    shareOptions.add("share as file");
                    shareOptions.add("share as file and open");
                    // ShareMenuListener receives only the adapter, so the tapped position reaches
                    // it through clickedPosition, which must be set before the menu shows.
                    adapter.clickedPosition=position;
                    PopupMenu shareMenu=new PopupMenu(adapter.activity,view);
                    for (int i=0; i<shareOptions.size(); i++) {
                        shareMenu.getMenu().add(1,i,i,shareOptions.get(i));
                    }
                    shareMenu.setOnMenuItemClickListener(new ShareMenuListener(adapter));
                    shareMenu.show();
                }
            }
