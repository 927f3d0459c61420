/*
 * Fills volume.used and volume.total on a worker thread using StatFs and AppUtils2.getTotalBytes,
 * then on the UI thread writes "used/total" into usageText and sets progressView to the percentage
 * used. volume, progressView, usageText and host must be set before execute. onPostExecute does
 * nothing when host is null or total is not positive.
 */
package com.quarelia.filex;

import android.os.AsyncTask;
import android.os.StatFs;
import android.util.Log;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import app.model.FileItem;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.StorageHelper;

/**
 * Computes the used and total space of a volume in the background
 * and shows it in a progress view and a text view.
 */
public final class VolumeSpaceTask extends AsyncTask<FileItem, Void, String> {
	 public StorageHelper.VolumeInfo volume;
	 public CircleProgressView progressView;
	 public TextView usageText;
	 public boolean showAnimation;
	 public final String logTag = VolumeSpaceTask.class.getSimpleName();
	 public SpaceHost host = null;
	 
	 // Interfaces
	 public interface SpaceHost {
		  
	 }
	 
	 @Override
	 public final String doInBackground(FileItem... param) {
		  try {
		       Log.v(logTag, "doInBackground");
		       
		       StorageHelper.VolumeInfo volume = this.volume;
		       final String dir = volume.path;
		       final StatFs stats = new StatFs(dir);
		       final long blockSize = stats.getBlockSizeLong();
		       // Available bytes are the free blocks times the block size; for example, 1,000,000
		       // blocks of 4096 bytes is about 4.1 GB. Used space is the total minus this.
		       final long available = stats.getAvailableBlocksLong() * blockSize;
		       volume.used = AppUtils2.getTotalBytes(dir) - available;
		      
		       // Assigned after used, so if an earlier step throws, total keeps its prior value,
		       // and the check in onPostExecute decides whether the views are updated.
		       this.volume.total = AppUtils2.getTotalBytes(this.volume.path);
		  
		  } catch (Exception ex) {
		       
		  }
		  
		  return "PostExecute";
	 }
	 
	 @Override
	 public final void onPostExecute(String params) {
		 if (host != null) {
			 StorageHelper.VolumeInfo volume = this.volume;
			 CircleProgressView progressView = this.progressView;
			 TextView usageText = this.usageText;
			 boolean showAnimation = this.showAnimation;
			 long total = volume.total;
				if (total > 0) {
					// For example, 48 GB used of 64 GB gives 75; the cast drops any fraction.
					final int value = (int) (((float) volume.used / total) * 100F);
					String dummyText = AppUtils.formatFileSize(
							volume.used) + "/"
							+ AppUtils.formatFileSize(
									volume.total);
					
					usageText.setText(dummyText);
					
							if (showAnimation) {
								
									progressView.setValueAnimated(0,
											value, 500);
								
							} else {
								progressView.setValue(value);
								 
							}
				}
			 
		 }
	 }

}
