/*
 * A help screen for file import. It shows the import help layout under a custom action bar with an
 * Up button, and keeps the soft keyboard hidden. The OK label and the action bar's Back both close
 * the screen, and both use the same slide and fade animation.
 */
package com.quarelia.sqlite.sqlitemasterpro2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.ThemeHelper;

import com.quarelia.filex.R;

public class DisplayImportFileHelp extends androidx.appcompat.app.AppCompatActivity {
	
	@Override
	public void onBackPressed() {
	  this.finish();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
	 
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this);
		setContentView(R.layout.activity_importcsvhelp);
				
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ab.setElevation(0);
		
	
		
		ViewGroup vg = (ViewGroup)getLayoutInflater().inflate(R.layout.actionbar_importhelp, null);		
		ab.setCustomView(vg);
		
		
		 //keep the soft keyboard hidden on startup
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		 
		 
		 // The OK label reuses onBackPressed, so it closes the screen exactly as Back does, with
		 // the same transition.
		 TextView okText = (TextView) findViewById(R.id.txtSqliteImportHelpOK);
		 okText.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			
		    onBackPressed();
		  }
		});
		
	
	}
}
