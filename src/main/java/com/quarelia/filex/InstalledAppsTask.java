/*
 * Counts the installed packages on a worker thread and shows the count in the home screen's apps
 * tile. doInBackground needs context set beforehand. onPostExecute needs host to be the
 * SuperExploperActivity, which it casts to for view lookups, the isActive flag and
 * hideInLandscape. If fetching the list fails, packages stays null and the tile is left untouched.
 */
package com.quarelia.filex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import app.model.FileItem;
import app.util.AppUtils;

import java.util.List;

public final class InstalledAppsTask extends AsyncTask<FileItem, Void, String> {
	 public final String logTag = InstalledAppsTask.class.getSimpleName();
	 public AppCountHost host = null;
	 public Context context = null;
	 public List<PackageInfo> packages = null;
	 
	 public interface AppCountHost {
		  
	 }

	 @Override
	 public final String doInBackground(FileItem... param) {
		  try {
		       Log.v(logTag, "doInBackground");
		       // Flag 0 asks for package info with no optional details. Any exception is dropped
		       // and packages keeps its previous value.
		       PackageManager pm = context.getPackageManager();
		       //get a list of installed apps.
		       packages = pm.getInstalledPackages(0);
	
		  } catch (Exception ex) {
		       
		  }
		  
		  return "PostExecute";
	 }

	 @Override
	 public final void onPostExecute(String params) {
		 if (host != null) {
			 List<PackageInfo> packages = this.packages;
			 boolean isActive = ((SuperExploperActivity)host).isActive;
			 if (packages != null) {
						int mDisplayWidth = AppUtils.getScreenWidth((SuperExploperActivity)host);
						LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
								mDisplayWidth / 5, mDisplayWidth / 5);

						// Show app usage info
						LinearLayout llstorageinfo = (LinearLayout) ((SuperExploperActivity)host)
								.findViewById(R.id.llHomeTopListApps);
						llstorageinfo.setVisibility(View.VISIBLE);
						final TextView txtAppNum = (TextView) ((SuperExploperActivity)host)
								.findViewById(R.id.txtHomeTopListAppsNum);
						
						// For example, 142 packages show "142 apps". The progress view below
						// receives the same count as its value.
						txtAppNum.setText(Integer.toString(packages.size()) + " apps");

						//Load ProgressBar View
						CircleProgressView progressView = (CircleProgressView) ((SuperExploperActivity)host)
								.findViewById(R.id.circleViewApps);
			      ((SuperExploperActivity)host).hideInLandscape(progressView);

						//Load values
						progressView.setLayoutParams(rowParams);
						// Animates from 0 over 500 ms only when the activity's isActive flag was
						// set when this callback began.
						if (isActive) {
							 
			                  progressView.setValueAnimated(0,
			                        packages.size(), 500);
			            } else {
			            	progressView.setValue(packages.size());
			            }
						progressView.setLayoutParams(rowParams);
			 }
		 }
	 }

}
