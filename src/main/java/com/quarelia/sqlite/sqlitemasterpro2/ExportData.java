/*
 * Collects CSV export settings for a table or query passed in the launching intent, checks them,
 * and starts an ExportTask on a worker thread. The destination folder comes from
 * DisplayFileExplorer, launched with request code 2; its returned path is written into
 * exportPathView. The export click reads the folder back from that view, so the view text is the
 * only record of the destination. Form state is written under EXPORT_* keys in onSaveInstanceState
 * and read back in onCreate. An existing target file is not exported directly: a confirmation
 * dialog is shown instead, and ExportConfirmListener handles its positive button.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import app.filebrowser.CancelListener;
import app.filebrowser.DatabaseManager;
import app.filebrowser.ExportConfirmListener;
import app.filebrowser.SqliteMasterHelper;
import app.factory.FileItemFactory;
import app.model.FileItem;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.StorageHelper;
import app.util.ThemeHelper;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the ExportTask host: startExport assigns this activity to task.host before running the
 * task.
 */
public class ExportData extends androidx.appcompat.app.AppCompatActivity implements ExportTask.ExportHost {
	
	/**
	 * Shows the table name or the query, followed by a row-count suffix; it is filled in onCreate.
	 */
	public TextView infoText = null;
	public TextView exportPathView = null;
	/**
	 * SQL text from the intent extra query, passed unchanged to ExportTask; it is null when that
	 * extra is absent.
	 */
	public String query = null;
	/**
	 * Default file name computed in onCreate; the undo button restores the field to this value,
	 * not to the user's last edit.
	 */
	public String fileName = "";
	
	@Override
	public void onBackPressed() {
	  this.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
	 
	}
	

 	/**
 	 * Builds the form, then applies saved state in two places. Path, name and write mode are
 	 * restored inline as each is computed. The header switch, separator and enclosure are restored
 	 * at the very end, after their listeners are attached.
 	 */
 	public final void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_exporttocsv);
				
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ab.setElevation(0);
		
		
		
		ViewGroup vg = (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_export, null);		
		ab.setCustomView(vg);
		
		
		 //keep the soft keyboard hidden on startup
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		 ProgressBar bar = (ProgressBar) findViewById(R.id.progressSqliteExportBusy);
		 bar.setVisibility(View.INVISIBLE);
		 
		 View folderPickerImg = findViewById(R.id.imgExportFolderPicker);
		 folderPickerImg.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 openFolderPicker();
			 }
		 });
		 
		 // The default destination is the storage root; a recreated activity uses the path saved
		 // in onSaveInstanceState instead.
		 String exportPath = StorageHelper.getRootPath(this.getApplicationContext());

		 if (icicle!=null) {
			 exportPath = icicle.getString("EXPORT_FILE_PATH");
		 }
		  //build default file name from current time
		 SimpleDateFormat f = new SimpleDateFormat("mm");
		 String minute = f.format(new Date());
		 fileName = "exp-" + minute + ".csv";
		 if (icicle!=null) {
			 fileName = icicle.getString("EXPORT_FILE_NAME");
		 }

		 infoText = (TextView) findViewById(R.id.textNewFileExportInfo1);
		 //retrieve parameters from intent
		 BaseBundle b = this.getIntent().getExtras();
		 query = b.getString("query");
		 
		 // TBLNAME takes precedence; table is the fallback, used when TBLNAME is absent.
		 String tbleName = b.getString("TBLNAME", b.getString("table"));
		 String nrows = b.getString("nrows");
		 infoText.setText("");
		 if (tbleName!=null && !tbleName.isEmpty()) {
			 infoText.setText("Table " + tbleName);
			 // Only names of three or more characters replace the prefix: table customers at
			 // minute 07 gives cus-07.csv, while a two-letter name keeps exp-07.csv. This runs
			 // after the icicle restore above, so it takes precedence over a saved
			 // EXPORT_FILE_NAME.
			 if (tbleName.length()>=3) {
				 fileName = tbleName.subSequence(0,3) + "-" + minute + ".csv";
			 }
		 }
		 else if (query!=null) {
			 infoText.setText(query);
		 }
		 
		 
        
		 exportPathView = (TextView) findViewById(R.id.txtNewFileExportPath);
		 exportPathView.setText(exportPath);
		 
		 exportPathView.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				
				    
				    openFolderPicker();
			  
			  }
			});
		 
		 //set file name
		 
				 EditText fileNameEdt = (EditText) findViewById(R.id.edtNewFileNameExportTo);
		    
		    fileNameEdt.setText(fileName);
		    // Puts the cursor after the name, so typing extends it.
		    fileNameEdt.setSelection(fileNameEdt.getText().length());
		    
		    View clearBut = findViewById(R.id.imgNewFileNameExportToClear);
		    clearBut.setOnClickListener(new ClearFieldListener(fileNameEdt));
		 // listen to undo
		    View undoBut = findViewById(R.id.imgNewFileNameExportToUndo);
			// Undo restores fileName as computed in onCreate, discarding any manual edits.
			undoBut.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
				
					fileNameEdt.setText(fileName);
				
				}
			});
			TextView writeOptionsView;
			writeOptionsView = (TextView) findViewById(R.id.txtExportWriteOptions);
			// The write mode exists only as this label's text. The export click compares it to
			// Append to file, so this default and the popup strings must match that literal
			// exactly.
			String writeMode = "Append to file";
			if (icicle!=null) {
				writeMode = icicle.getString("EXPORT_MODE");

			}
			writeOptionsView.setText(writeMode);
			LinearLayout ll = (LinearLayout) findViewById(R.id.llExportWriteOptions);
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAppedOverWritePopUpMenu(v);
				}
			});
			// The suffix is appended to whatever infoText already holds. Examples: Table users,
			// Rows 120; or, Rows Unknown when nrows is missing or empty.
			String nrowString = ", Rows Unknown";
			if (nrows!=null && !nrows.isEmpty()) {
				nrowString = ", Rows " + nrows;
			}
			infoText.setText(infoText.getText() + nrowString);

		 // Free version only: shows the banner ad and the buy-pro card, and the card opens the
		 // premium screen.
		 if (SqliteMasterHelper.isFreeVersion(this.getApplicationContext())) {
			 CardView buyButton = (CardView) findViewById(R.id.cardSQLExportBuyPro);
			 buyButton.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 AppUtils.openPremiumActivity(ExportData.this);
				 }
			 });

			 com.google.android.gms.ads.AdView v = (com.google.android.gms.ads.AdView)findViewById(R.id.adViewSqliteExport);
			 v.setVisibility(View.VISIBLE);
			 com.google.android.gms.ads.AdRequest.Builder abuilder = new com.google.android.gms.ads.AdRequest.Builder();
			 v.loadAd(abuilder.build());
			 buyButton.setVisibility(View.VISIBLE);

		 }
		 
		 // Checks run in this order: the path is under the storage root, the file name is not
		 // empty, the folder exists or can be created, and the target is not a folder. The first
		 // failure shows an alert and stops.
		 TextView exportBut = (TextView) findViewById(R.id.txtSqliteExportExport);
		 exportBut.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				
				  
					  
					  // retrieve export options
					  EditText fieldSep = (EditText) ExportData.this.findViewById(R.id.edtExportFieldSeperator);
					  EditText enclosedBy = (EditText) ExportData.this.findViewById(R.id.edtExportEnclosedby);
					  SwitchCompat addHeaders = (SwitchCompat) ExportData.this.findViewById(R.id.switchSqliteExportAddHeaders);
					  
					  // Separator and enclosure are passed exactly as typed, with no unescaping;
					  // an empty enclosure is passed as an empty string.
					  String fieldSepVal = fieldSep.getText().toString();
					  String enclosedByVal = enclosedBy.getText().toString();
					  boolean addHeadersBool = addHeaders.isChecked();
					  final String path  = exportPathView.getText().toString();
					  final String root = StorageHelper.getRootPath(getApplicationContext());

					  //validate path is under root
					  if (!path.contains(root)) {
						  String message = path + " is not under " + root + ". Please provide valid folder path.";
						  SqliteMasterHelper.showAlertDialog("Error during export", message,ExportData.this,false);
						  return;
					  }
					  TextView exportFileName = (EditText) findViewById(R.id.edtNewFileNameExportTo);
					  String fname = exportFileName.getText().toString();
					  if (fname.equals("")) {
						  String message = "Please provide a valid file name to export to";
						  SqliteMasterHelper.showAlertDialog("Error during export", message,ExportData.this,false);
						  return;
					  }
					  TextView writeOptionsView = (TextView) findViewById(R.id.txtExportWriteOptions);

					  String writeMode = writeOptionsView.getText().toString();
					  // A missing folder is created before the file checks; if creation fails, its
					  // exception message is shown and the export aborts.
					  if (!new java.io.File(path).exists()) {

						  try {AppUtils2.createDirectory(path);}
						  catch (Exception e) {
							  String message = e.getLocalizedMessage();
							  SqliteMasterHelper.showAlertDialog("Error during export", message,ExportData.this,false);

							  return;
						  }

					  }
					  // Built from the view text, e.g. /a/exports plus cus-07.csv gives
					  // /a/exports/cus-07.csv.
					  final String fullname = exportPathView.getText().toString() + "/" + fname;
					  final File f = new File(fullname);
					  if (f.isDirectory()) {
						  String message = fname + " is a folder. Please append a non-existent filename (e.g. "+fname+"export.csv) to the folder path to export!";
						  SqliteMasterHelper.showAlertDialog("Error during export", message, ExportData.this,false);
						  return;
					  }
					  final ProgressBar progressBar = (ProgressBar) ExportData.this.findViewById(R.id.progressSqliteExportBusy);

					  // Any label other than Append to file, which in practice means Overwrite
					  // file, is treated as overwrite.
					  final boolean isAppending = writeMode.equals("Append to file");
					  // For an existing file, no export starts here. The dialog names the action;
					  // its positive button goes to ExportConfirmListener with this activity, and
					  // Cancel goes to CancelListener.
					  if (f.exists()) {//ask for confirmation

						  String action = "append data to it";
						  if (!isAppending) {action = "overwrite it";}
						  progressBar.setVisibility(View.INVISIBLE);
						  String title = "Export file";
						  String message = "A file name " + fullname + " already exist, do you want to " + action +"?";
						  AlertDialog.Builder builder = new AlertDialog.Builder(ExportData.this);
						  builder.setTitle(title);
						  builder.setMessage(message);

						  builder.setPositiveButton(action, new ExportConfirmListener(ExportData.this));


						  builder.setNegativeButton("Cancel", new CancelListener());


						  builder.show();
					  }
					  else {
						  // For a new file, the spinner is shown and the export starts at once.
						  progressBar.setVisibility(View.VISIBLE);
						  startExport(fieldSepVal, enclosedByVal, addHeadersBool, writeMode, fullname, query);
					  }

				  
			  
			  }
			});


		 
		 TextView sepVal = (TextView) findViewById(R.id.txtSqliteExportSepComma);
		 sepVal.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				
				  EditText fSepEdt = (EditText) ExportData.this.findViewById(R.id.edtExportFieldSeperator);
				  fSepEdt.setText(",");
				
			  
			  }
			});
		 
		 TextView sepTab = (TextView) findViewById(R.id.txtSqliteExportSepTab);
		 sepTab.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				
				  EditText fSepEdt = (EditText) ExportData.this.findViewById(R.id.edtExportFieldSeperator);
				  // Sets the two characters backslash and t, not an actual tab character.
				  fSepEdt.setText("\\t");
				
			  
			  }
			});
		 
		 TextView encNone = (TextView) findViewById(R.id.txtSqliteExportEnclosedNone);
		 encNone.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				
				  EditText encEdt = (EditText) ExportData.this.findViewById(R.id.edtExportEnclosedby);
				  encEdt.setText("");
				
			  
			  }
			});
		 
		 TextView encQuote = (TextView) findViewById(R.id.txtSqliteExportEnclosedQuote);
		 encQuote.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				
				  EditText encEdt = (EditText) ExportData.this.findViewById(R.id.edtExportEnclosedby);
				  // The quote button inserts a single quote.
				  encEdt.setText("'");
				
			  
			  }
			});
		 // Restored last, so these saved values replace whatever the layout shows.
		 if (icicle!=null) {
			 SwitchCompat addColumnHeader = (SwitchCompat) findViewById(R.id.switchSqliteExportAddHeaders);

			  addColumnHeader.setChecked(icicle.getBoolean("EXPORT_COLUMN_HEADER"));
			  EditText fldSep = (EditText) findViewById(R.id.edtExportFieldSeperator);
			  fldSep.setText(icicle.getString("EXPORT_FIELD_SEP"));
			  EditText encBy = (EditText) findViewById(R.id.edtExportEnclosedby);
			  encBy.setText(icicle.getString("EXPORT_ENCLOSED_BY"));
		 }

	}
	/**
	 * Wraps the target path in a FileItem of kind LOCAL_FILE and hands it, together with all
	 * options, to a new ExportTask. The database session is the static
	 * SuperExploperActivity.pendingSession. It is created here only when still null, so the task
	 * shares any session already open.
	 */
	public void startExport(String fieldSepVal, String enclosedByVal, boolean addHeadersBool, String writeMode, String fullname, String query) {
		ArrayList<FileItem> files = new ArrayList<>();;
		try {
			if (SuperExploperActivity.pendingSession==null)
				SuperExploperActivity.pendingSession = new DatabaseManager(ExportData.this.getApplicationContext());

			FileItem f = FileItemFactory.fromPath(fullname,"LOCAL_FILE");
			files.add(f);

			//create thread
			ExportTask task = new ExportTask();
			task.host = ExportData.this;
			task.context = ExportData.this.getApplicationContext();
			task.delimiter = fieldSepVal;
			task.quoteChar = enclosedByVal;
			task.writeHeader = addHeadersBool;
			task.writeMode = writeMode;
			task.exportFile = f;
			task.query = query;
			task.queryRunner = SuperExploperActivity.pendingSession;
			// THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
			// queueing on the default serial executor; the one-element FileItem array is the
			// task's input.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, files.toArray(new FileItem[files.size()]));

			return;
		}
		catch (Exception ee) {
			String message = "Error " + ee.getLocalizedMessage();
			android.app.Activity ctx = ExportData.this;
			SqliteMasterHelper.showAlertDialog("export data to csv", message, ctx, true);
			return;
		}
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("EXPORT_FILE_PATH",exportPathView.getText().toString());
		EditText exportFileName = (EditText) findViewById(R.id.edtNewFileNameExportTo);
		savedInstanceState.putString("EXPORT_FILE_NAME",exportFileName.getText().toString());

		TextView writeOptionsView = (TextView) findViewById(R.id.txtExportWriteOptions);
		savedInstanceState.putString("EXPORT_MODE",writeOptionsView.getText().toString());

		SwitchCompat addColumnHeader = (SwitchCompat) findViewById(R.id.switchSqliteExportAddHeaders);
		savedInstanceState.putBoolean("EXPORT_COLUMN_HEADER",addColumnHeader.isChecked());
		EditText fldSep = (EditText) findViewById(R.id.edtExportFieldSeperator);
		savedInstanceState.putString("EXPORT_FIELD_SEP",fldSep.getText().toString());
		EditText encBy = (EditText) findViewById(R.id.edtExportEnclosedby);
		savedInstanceState.putString("EXPORT_ENCLOSED_BY",encBy.getText().toString());


	}
	/**
	 * Launches DisplayFileExplorer with request code 2, which onActivityResult matches. rootpath
	 * stops navigation above the storage root, lastpath opens the picker at the current
	 * destination, and the filetypes list is empty.
	 */
	public void openFolderPicker() {

		// open the folder picker
		Intent fileExploreIntent = new Intent(ExportData.this,DisplayFileExplorer.class);

		ArrayList<String> exts = new ArrayList<>();
		fileExploreIntent.putStringArrayListExtra("filetypes",exts);
		fileExploreIntent.putExtra("message","Select Destination Folder for export");

		// Re-fetched so the picker starts from the latest path text.
		exportPathView = (TextView) findViewById(R.id.txtNewFileExportPath);
		fileExploreIntent.putExtra("rootpath", StorageHelper.getRootPath(this.getApplicationContext()));
		fileExploreIntent.putExtra("lastpath", exportPathView.getText().toString());

		fileExploreIntent.putExtra("title","FOLDER PICKER");

		ExportData.this.startActivityForResult(fileExploreIntent, 2);
		ExportData.this.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The picker returns its shown folder when OK is pressed, or a tapped file's full path
		// when a non-folder entry is chosen; either string becomes the destination text.
		if (requestCode==2)
		{	// retrieve the selected folder path
			// A cancelled pick leaves the path unchanged.
			if (resultCode==RESULT_OK){

				final String result = data.getStringExtra("path");

				exportPathView = (TextView) findViewById(R.id.txtNewFileExportPath);
				exportPathView.setText(result);
			

			}}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Returns true without adding any items, so the options menu stays empty.
		return true;		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Respond to the action bar's Up/Home button
		if (item.getItemId() == android.R.id.home) {
			// Home reuses onBackPressed for the same finish and animation; the call still falls
			// through to super.
			onBackPressed();
			
			
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Popup for choosing the write mode. Each item's id is its index in items, so the click
	 * handler maps id 0 to Append to file and id 1 to Overwrite file. It writes that label into
	 * the view, which the export click later reads as the mode.
	 */
	public void showAppedOverWritePopUpMenu(View button) {

		PopupMenu popup = new PopupMenu(ExportData.this, button);
		final ArrayList<String> items = new ArrayList<String>();
		items.add("Append to file");
		items.add("Overwrite file");
		int counter = 0;
		for (String s : items) {
			popup.getMenu().add(1,counter,counter, s);
			counter ++;
		}
		// listen to menu item click
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int itmid = item.getItemId();
				TextView writeOptionsView = (TextView) findViewById(R.id.txtExportWriteOptions);
				writeOptionsView.setText(items.get(itmid));
				return true;

			}
		});

		popup.show();

	}



}
