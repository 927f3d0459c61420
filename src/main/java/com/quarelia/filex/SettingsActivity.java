/*
 * Shows the settings screen, optionally restyles the window to draw under the system bars with a
 * gradient background, and wires one text view to two static calls made with the application
 * context. Pressing back closes the screen with a custom transition.
 */
package com.quarelia.filex;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import b.n.a.e_2;

import d.a.d.f_2;

public class SettingsActivity extends e_2 {
	
	@Override
	public void onBackPressed() {
		
		finish();
		// This is called right after finish so that these animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		
		// The window is restyled only when this returns a positive value; otherwise the theme's
		// window is kept.
		if (f_2.m(this) > 0) {
			
			Window window = getWindow();
			View decor = this.getWindow().getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			Drawable background = getResources().getDrawable(R.drawable.gradient_background3);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
			window.setBackgroundDrawable(background);
			
		}
		
		TextView txtSettingsEraseAlways = (TextView) findViewById(R.id.txtSettingsEraseAlways);
		txtSettingsEraseAlways.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Any exception from either call is swallowed, so if the first call fails, the
				// second is skipped without notice.
				try {
					
					b.h.b.b_2.q1(getApplicationContext(), null);
					b.h.b.b_2.a0(getApplicationContext());
					
				}
				catch (Exception e) {
				}
				
			}
		});
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		
		super.onSaveInstanceState(savedInstanceState);
		
	}
	
}
