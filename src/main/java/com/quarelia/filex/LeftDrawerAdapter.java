/*
 * Supplies the rows of the navigation drawer: a header at position 0, then the Debug, About Me,
 * Premium Version and Settings entries that buildItems chooses. buildItems must run before the
 * list is shown, since items starts empty and getView reads it by position. Each row stores its
 * position in a tag, so the shared click listener can find its DrawerItem. A click rebuilds the
 * list, clears the selection in the activity's RecentAdapter, then opens a dialog, screen, cloud
 * drive or network share chosen by the item's id and attached account. host must be a
 * SuperExploperActivity, because the listener casts it.
 */
package com.quarelia.filex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarelia.filex.Settings.FileXSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapters.AboutDialog;
import app.adapters.DebugOptionsDialog;
import app.files.ui.CloudAccount;
import app.files.ui.RecentAdapter;
import smb.SmbCredentials;
import app.util.AppUtils;

public final class LeftDrawerAdapter extends BaseAdapter {
	// adapter inflater
	public LayoutInflater inflater = null;

	// Adapter
	public ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
	/**
	 * Maps a DrawerItem.key to its drawable. getView looks icons up here, so every non-header row
	 * without smbCredentials needs an entry for its key.
	 */
	public HashMap<String, Integer> iconByTitle = new HashMap<String, Integer>();
	/**
	 * Once buildItems sets this to true, nothing here sets it back to false, so the Premium
	 * Version row stays out of every later rebuild.
	 */
	public boolean premium = false;
	// components
	public Activity activity;
	public DrawerHost host;
	
	// Interfaces
	public interface DrawerHost {
	}
	
	// DrawerItem class
	public final class DrawerItem {
		public String id;
	     public String key; // Key into the icon map
	     public CloudAccount cloudAccount;
	     public SmbCredentials smbCredentials;
	     public String title;
	     
	     public DrawerItem(String id, String key, String title) {
	    	 this.id = id;
	         this.key = key;
	         this.cloudAccount = null;
	         this.smbCredentials = null;
	         this.title = title;
	      }
	}

	// OnClickListener
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 Object tag = v.getTag();
		       Integer index = (Integer)tag;
		       // The item is read before buildItems below clears and refills items, so the index
		       // refers to the list as it was drawn.
		       DrawerItem drawerItem = items.get(index);
		       String id = drawerItem.id;
		       CloudAccount cloudAccount = drawerItem.cloudAccount;
		       SmbCredentials smbCredentials = drawerItem.smbCredentials;
		       SuperExploperActivity mainActivity = (SuperExploperActivity) host;
		        
			mainActivity.drawerAdapter.buildItems();
			mainActivity.drawerAdapter.notifyDataSetChanged();
			
			 RecentAdapter recentAdapter = mainActivity.recentAdapter;
			 if (recentAdapter != null)
			       recentAdapter.clearSelection();

			 if (id.equals("Debug")) {
			      DebugOptionsDialog debugDialog = new DebugOptionsDialog();
			      debugDialog.host = mainActivity;
			      debugDialog.show(mainActivity.getSupportFragmentManager(), "debug");
			 } else if (id.equals("About Me")) {
			      new AboutDialog().show(mainActivity.getSupportFragmentManager(), "about me");
			 } else if (id.equals("Premium Version")) {
			      AppUtils.openPremiumActivity(mainActivity);
			 } else if (id.equals("Settings")) {
			      // Request code 300 identifies this launch when its result returns to the
			      // activity. The slide-in animation replaces the default transition for this
			      // start.
			      mainActivity.startActivityForResult(new Intent(mainActivity, FileXSettingsActivity.class), 300);
			      mainActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
			 } else if (cloudAccount != null && cloudAccount.type.equals("GDRIVE")) {
			      mainActivity.openGoogleDrive(cloudAccount.accountName);
			 } else if (cloudAccount != null && cloudAccount.type.equals("DROPBOX")) {
			      mainActivity.openDropbox(cloudAccount.accountName);
			 } else if (smbCredentials != null) {
			      mainActivity.openSmb(smbCredentials.path);
			 }
		}
	};

	public LeftDrawerAdapter(Activity activity, DrawerHost host) {
		super();

		this.activity = activity;
		this.host = host;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Settings and, when the debug file exists, Debug share this drawable.
		Integer devIcon = R.drawable.ic_tune_settings;
		// Debug gets an icon here if the debug file exists when the adapter is built; buildItems
		// checks again and adds the icon if needed.
		if (DebugOptionsDialog.hasFilexDebugFile())
			iconByTitle.put("Debug", devIcon);
		iconByTitle.put("About Me", R.drawable.ic_folder_black_24dp);
		iconByTitle.put("Premium Version", R.drawable.ic_crown_premium);
		iconByTitle.put("Settings", devIcon);

	}

	public void buildItems() {
		 items.clear();
		 // The header row drawn at position 0. Its key has no icon entry, and getView never looks
		 // one up for that position.
		 DrawerItem drawerItem = new DrawerItem("FIELX", "FIELX", "FIELX");
		 items.add(drawerItem);
		 
		 // Debug Menu
		 if (DebugOptionsDialog.hasFilexDebugFile()) {
		      
		      // Copies the Settings icon, which is the same drawable the constructor would have
		      // stored for Debug.
		      if (!iconByTitle.containsKey("Debug"))
		           iconByTitle.put("Debug", iconByTitle.get("Settings"));
		      drawerItem = new DrawerItem("Debug", "Debug", "Debug");
		      items.add(drawerItem);
		      
		 }
		 
		 // About Me Menu
		 String left_lbl1 = activity.getResources().getString(R.string.about_me);
		 drawerItem = new DrawerItem("About Me", "About Me", left_lbl1);
		 items.add(drawerItem);
		 
		 // Premium Menu
		 if (AppUtils.isProVersion(activity.getApplicationContext())) {
		     
		      premium = true;
		 }
		 
		 if (!premium) {
		      left_lbl1 = activity.getResources().getString(R.string.left_drawer_premium);
		      drawerItem = new DrawerItem("Premium Version", "Premium Version", left_lbl1);
		      items.add(drawerItem);
		 }
		 
		 // Settings Menu
		 left_lbl1 = activity.getResources().getString(R.string.settings);
		 drawerItem = new DrawerItem("Settings", "Settings", left_lbl1);
		 items.add(drawerItem);
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return "aa";
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift whenever buildItems changes which rows are
		// present.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		DrawerItem o = items.get(position);

		View listItemView = null;
		// Every call inflates a new view and ignores convertView. Position 0 gets the header
		// layout and every other position gets a menu row.
		if (position == 0)
			listItemView = inflater.inflate(R.layout.leftdrawer_topll, null);
		else
			listItemView = inflater.inflate(
					R.layout.leftdrawer_miditemlevel1, null);

				    if (position == 0) {
				    	LinearLayout home_topll = (LinearLayout) listItemView
								.findViewById(R.id.llHomeActionbarLeftDrawer);
				       
				       final TextView txtAppTitle = (TextView) listItemView.findViewById(R.id.actionIdTitleLeftDrawer);
				       AppUtils.applyCustomFont(txtAppTitle, activity.getApplicationContext());
				       
				       AppUtils.applyStatusBarMargin(activity, home_topll);

				    } else {
				      
				      RelativeLayout leftdrawer_itemrl = (RelativeLayout) listItemView
								.findViewById(R.id.leftdrawer_itemrl);
				      
				      TextView txtLeftDrawerMidTitle = (TextView) listItemView
								.findViewById(R.id.txtLeftDrawerMidtitle);
				      
					  ImageView imgLeftDrawerCloudNode = (ImageView) listItemView
								.findViewById(R.id.imgLeftDrawerCloudNode);
					  
					  txtLeftDrawerMidTitle.setText(o.title);
					  
					  Integer iconRes = iconByTitle.get(o.key);
					  // Clears any tint first, so only rows with smbCredentials get the
					  // network-folder icon and the color6 tint. Other rows take their icon from
					  // iconByTitle by key.
					  imgLeftDrawerCloudNode.clearColorFilter();
					  
					  if (o.smbCredentials != null) {
					       imgLeftDrawerCloudNode.setImageResource(R.drawable.ic_folder_network);
					       imgLeftDrawerCloudNode.setColorFilter(activity.getResources().getColor(R.color.color6));
					  } else
					      imgLeftDrawerCloudNode.setImageResource(iconRes);
					  
					  // The position is stored as an Integer, which the click listener casts the
					  // tag back to. Only the row layout has the listener, so a row click reads
					  // the row's tag, not the image's.
					  imgLeftDrawerCloudNode.setTag(position);
					  // Item click listener
					    leftdrawer_itemrl.setTag(position);

					    leftdrawer_itemrl.setOnClickListener(ocl);
				    } 

		return listItemView;
	}

}
