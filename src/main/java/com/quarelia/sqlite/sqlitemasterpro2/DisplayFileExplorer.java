package com.quarelia.sqlite.sqlitemasterpro2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.filebrowser.FileBrowserAdapter;
import app.util.ThemeHelper;

import com.quarelia.filex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Folder/file picker screen. The caller passes "filetypes", "rootpath", "lastpath", "title" and
 * "message" extras, and gets back a "path" extra with result -1 (RESULT_OK).
 */
public class DisplayFileExplorer extends androidx.appcompat.app.AppCompatActivity {
	
	public FileBrowserAdapter fileAdapter = null;
	public String currentPath="";
	public String rootPath = new String();
	
	@Override
	public void onBackPressed() {
	  // Leaves without calling setResult, so the caller receives no "path" extra.
	  this.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
	 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_fileexplorer);
				
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ab.setElevation(0);
			
		
		ViewGroup vg = (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_filepicker, null);		
		ab.setCustomView(vg);
		
		
		 //keep the soft keyboard hidden on startup
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//retrieve parameters from intent
		Intent calIntent = getIntent();
		ArrayList<String> fileTypes = calIntent.getStringArrayListExtra("filetypes");
		rootPath = calIntent.getStringExtra("rootpath");
		String lastPath = calIntent.getStringExtra("lastpath");
		// A missing or empty "lastpath" means browsing starts at rootPath. If both extras are
		// missing, currentPath stays null.
		if (lastPath==null || lastPath.equals(""))
		{ lastPath = rootPath;}
		
		TextView pathView =(TextView) findViewById(R.id.txtFXPath);
		pathView.setText(lastPath);
		
		// currentPath is the directory now shown. The OK button returns it and the root check
		// compares against it.
		currentPath = lastPath;
		String title = calIntent.getStringExtra("title");
		if (title!=null && !title.equals(""))
			getWindow().setTitle(title);
		
		ListView lv = (ListView) findViewById(R.id.listFXExplorer);		
		 // retrieve files info in current folder and create adapter
			fileAdapter = new FileBrowserAdapter(this, currentPath, fileTypes);		
			lv.setAdapter(fileAdapter);
			
		String message = calIntent.getStringExtra("message");
		
		//set textview to display message
		TextView tv = (TextView) findViewById(R.id.txtFXMessage);	
		if (message!=null)
			tv.setText(message);
		else
			tv.setText("");
		
		// listen to OK click
		CardView okBut = (CardView) findViewById(R.id.cardFXOK);
		okBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			
				//send intent back to calling app
				Intent returnIntent = new Intent();
				returnIntent.putExtra("path", currentPath);
				// Pressing OK returns the shown directory itself rather than a selected file.
				setResult(RESULT_OK, returnIntent);
				
				DisplayFileExplorer.this.finish();
				DisplayFileExplorer.this.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
				
			}
		});
		
		//listen to list click
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				String rslt = new String();
				// The == compares references, not contents, so the ".." branch runs only when the
				// adapter stores that exact string instance.
				if (fileAdapter.entries.get(position).get("fname") == "..")
				{
					// check if current directory is not already the root directory
					if (currentPath.equals(rootPath)) return;
					rslt = fileAdapter.parentPath();
				}
				else
				{
					// build the full path of the clicked entry
					HashMap entry = fileAdapter.entries.get(position);
					// At "/" no separator is added, so the path becomes "/name" rather than
					// "//name".
					if (fileAdapter.currentPath.equals("/"))
						rslt = "/" + (String) entry.get("fname");
					else
						rslt = fileAdapter.currentPath + "/" + (String) entry.get("fname");
				}
				//check if it a directory and return the full path of a file
				if (fileAdapter.isDirectory2(rslt))
				{				
					// The path is changed before the reload, so the OK button and later root
					// checks see the new directory.
					currentPath=rslt;
					//build list content for new path
					fileAdapter.loadDirectory(rslt);
					fileAdapter.notifyDataSetChanged();

					//update path in txt
					TextView tv = (TextView) findViewById(R.id.txtFXPath);	
					tv.setText(rslt);
					
				}
				else
				{
					// Tapping a non-directory ends the picker at once and returns that file's full
					// path.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("path",rslt);
					setResult(RESULT_OK, returnIntent);	
					
					DisplayFileExplorer.this.finish();
					DisplayFileExplorer.this.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
				}
				
				
				
			}
		});
		

		// listen to the up button
		CardView upBut = (CardView) findViewById(R.id.cardFXUp);

		upBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				
				
				// Same root limit as the ".." entry. Pressing Up at the root does nothing.
				if (DisplayFileExplorer.this.currentPath.equals(DisplayFileExplorer.this.rootPath)) return;
				String rslt = fileAdapter.parentPath();
				// Navigates only if the parent is a directory, so currentPath and the list never
				// point at a non-directory.
				if (fileAdapter.isDirectory2(rslt))
				{				
					currentPath=rslt;
					//build list content for new path
					fileAdapter.loadDirectory(rslt);
					fileAdapter.notifyDataSetChanged();

					//update path in txt
					TextView tv = (TextView) findViewById(R.id.txtFXPath);	
					tv.setText(rslt);
					
				}
			}
		});

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			// Home goes through onBackPressed so it plays the same exit animation.
			onBackPressed();
			
			
		}
		return super.onOptionsItemSelected(item);
	}



}
