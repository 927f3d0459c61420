/*
 * Loads the device's storage volumes on a worker thread, then on the UI thread fills the home
 * screen tiles for main storage, SD card, USB, external storage and RAM. Each volume tile is shown
 * or hidden depending on whether StorageHelper.findVolume finds a volume of that type, and the
 * found list is stored in the activity's storageList. The caller must set context before
 * executing, and host must be the SuperExploperActivity, because onPostExecute casts it to that
 * type for every view lookup. After the tiles are drawn, it loads recent files or favorites and
 * starts an InstalledAppsTask to fill the apps tile.
 */
package com.quarelia.filex;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Prefs;

import at.grabner.circleprogress.CircleProgressView;

import app.model.FileItem;
import app.util.AppUtils;
import app.util.StorageHelper;

import java.util.ArrayList;

public final class HomeStorageTask extends AsyncTask<FileItem, Void, String> {
	 // Variables
	 public ArrayList<StorageHelper.VolumeInfo> volumes;
	 public final String logTag = HomeStorageTask.class.getSimpleName();
	 public StorageHost host = null;
	 public Context context = null;
	 
	 // Interfaces
	 public interface StorageHost {
		  
	 }

	 @Override
	 public final String doInBackground(FileItem... param) {
		  // The FileItem arguments are not read. If getVolumes throws, the exception is dropped
		  // and volumes keeps whatever it held before, but the method still returns normally, so
		  // onPostExecute still runs.
		  try {
		       Log.v(logTag, "doInBackground");
		       StorageHelper s = new StorageHelper();
		       volumes = s.getVolumes(context, false);
		  
		  } catch (Exception ex) {
		       
		  }
		  
		  return "PostExecute";
	 }

	 @Override
	 public final void onPostExecute(String params) {
		 if (host != null) {
			 ArrayList<StorageHelper.VolumeInfo> volumes = this.volumes;
			 // Read once here, so every tile in this pass uses the same value. It chooses between
			 // an animated fill from 0 over 500 ms and setting the value at once.
			 boolean isActive = ((SuperExploperActivity) host).isActive;
			 
						SuperExploperActivity mainActivity = (SuperExploperActivity) host;
						synchronized (mainActivity) {
							 int mDisplayWidth = AppUtils.getScreenWidth(mainActivity);
							// Update values
							mainActivity.storageList = volumes;
							StorageHelper.VolumeInfo c = StorageHelper.findVolume(volumes, "STORAGE_MAIN");
							// Counts the volume tiles made visible (main, SD card, USB, external),
							// not the RAM tile. The count is used at the end to choose how the
							// device list is aligned.
							int childIds = 0;
							// Every progress view gets a square one fifth of the screen width
							// wide, so a 1080 px screen gives 216 x 216.
							LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
									mDisplayWidth / 5, mDisplayWidth / 5);

							if (c != null) {
								childIds++;

								// Load ProgressBar View
								CircleProgressView progressView = (CircleProgressView) mainActivity
										.findViewById(R.id.circleViewStorage);

								mainActivity.hideInLandscape(progressView);
								
								progressView.setLayoutParams(rowParams);

								// Load values
								if (c.total > 0) {
									// Percentage used, truncated by the cast: 30 GB used of 120 GB
									// gives 0.25 * 100 = 25, and 1 of 3 gives 33. When total is
									// not positive, this block is skipped and the tile keeps its
									// earlier text and value.
									final int value = (int) (((float) c.used / c.total) * 100F);
									final String valueString = AppUtils
											.formatFileSize(c.used)
											+ "/"
											+ AppUtils
													.formatFileSize(c.total);
									final TextView txtStorageNum = (TextView) mainActivity
											.findViewById(R.id.txtHomeTopListStorageNum);
									txtStorageNum.setText(valueString);
									if (isActive) {
										 
											progressView.setValueAnimated(0,
														value, 500);
									} else {
										progressView.setValue(value);
									}
								}
							}

							// Reads mainActivity.storageList, which was set to this pass's volumes
							// above, so that assignment must come before these lookups.
							c = StorageHelper.findVolume(mainActivity.storageList, "SDCARD");
							LinearLayout llstorageinfo = (LinearLayout) mainActivity
									.findViewById(R.id.llHomeTopListSDCARD);
							TextView txtStorageNum = (TextView) mainActivity
									.findViewById(R.id.txtHomeTopListSDCARDNum);

							CircleProgressView circleViewStorage = (CircleProgressView) mainActivity
									.findViewById(R.id.circleViewSDCARD);
							
							mainActivity.hideInLandscape(circleViewStorage);
							if (c != null) {
								// Any failure while moving the saved uri is dropped, so the SD
								// card tile is still shown below.
								try {
					                  // Move a tree uri saved under the old shared key to the volume's own key
					                  Uri uriSdCard = null;
					                  // The empty default makes a missing key act like a cleared
					                  // one. Once the old key has been blanked here, later runs
					                  // find an empty string and skip the move.
					                  String uriString = Prefs.getString(mainActivity.getApplicationContext(), "treedir", "");
					                  if (!uriString.equals(""))
					                      uriSdCard = Uri.parse(uriString);
					                  if (uriSdCard != null) {
					                       mainActivity.logger.log("SEA", "upgrading uri for sdcard: " + uriSdCard.toString());
					                       Prefs.putString(mainActivity.getApplicationContext(), "treedir", "");
					                       String volumeId = StorageHelper.getVolumeId(c);
					                       Prefs.putString(mainActivity.getApplicationContext(), volumeId, uriSdCard.toString());
					                  }
								} catch (Exception ex) {
								     
								}
								circleViewStorage.setLayoutParams(rowParams);
								// Change linear layout to visible
								llstorageinfo.setVisibility(View.VISIBLE);
								// loadStorageInfo fills this tile from c. The USB and external
								// blocks below repeat the same show-or-hide steps with their own
								// view ids.
								mainActivity.loadStorageInfo(c, circleViewStorage, txtStorageNum, isActive);
								childIds++;
							} else {
								llstorageinfo.setVisibility(View.GONE);
							}

							c = StorageHelper.findVolume(mainActivity.storageList, "USB");
							llstorageinfo = (LinearLayout) mainActivity
									.findViewById(R.id.llHomeTopListUSB);
							txtStorageNum = (TextView) mainActivity
									.findViewById(R.id.txtHomeTopListUSBNum);
							
							circleViewStorage = (CircleProgressView) mainActivity
									.findViewById(R.id.circleViewUSB);
							
							mainActivity.hideInLandscape(circleViewStorage);
							if (c != null) {
								childIds++;
								llstorageinfo.setVisibility(View.VISIBLE);
								circleViewStorage.setLayoutParams(rowParams);
								mainActivity.loadStorageInfo(c, circleViewStorage, txtStorageNum, isActive);
							} else {
								llstorageinfo.setVisibility(View.GONE);
							}

							c = StorageHelper.findVolume(mainActivity.storageList, "External");
							llstorageinfo = (LinearLayout) mainActivity
									.findViewById(R.id.llHomeTopListCD);
							txtStorageNum = (TextView) mainActivity
									.findViewById(R.id.txtHomeTopListCDNum);
							
							circleViewStorage = (CircleProgressView) mainActivity
									.findViewById(R.id.circleViewCD);
							
							mainActivity.hideInLandscape(circleViewStorage);
							if (c != null) {
								childIds++;
								llstorageinfo.setVisibility(View.VISIBLE);
								circleViewStorage.setLayoutParams(rowParams);
								mainActivity.loadStorageInfo(c, circleViewStorage, txtStorageNum, isActive);
							} else {
								llstorageinfo.setVisibility(View.GONE);
							}

							// Memory status
							llstorageinfo = (LinearLayout) mainActivity
									.findViewById(R.id.llHomeTopListMEMORY);

							ActivityManager activityManager = (ActivityManager) mainActivity
									.getSystemService(Context.ACTIVITY_SERVICE);
							ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
							activityManager.getMemoryInfo(memoryInfo);
							// Used RAM in bytes. For example, totalMem 4 GB and availMem 1 GB give
							// 3 GB used, and rama becomes 75.
							long rami = memoryInfo.totalMem - memoryInfo.availMem;

							int rama = 0;
							// When totalMem is zero the division is skipped and rama stays 0.
							if (memoryInfo.totalMem > 0)
								rama = (int) ((float) rami / memoryInfo.totalMem * 100F);
							
							llstorageinfo.setVisibility(View.VISIBLE);
							String str1 = AppUtils.formatFileSize(rami) + "/"
									+ AppUtils.formatFileSize(memoryInfo.totalMem);
							final TextView txtRamNum = (TextView) mainActivity
									.findViewById(R.id.txtHomeTopListRamNum);
							txtRamNum.setText(str1);

							// Memory usage view
							circleViewStorage = (CircleProgressView) mainActivity
									.findViewById(R.id.circleViewMemory);
							mainActivity.hideInLandscape(circleViewStorage);
							circleViewStorage.setLayoutParams(rowParams);
							if (isActive) {
								 
								circleViewStorage.setValueAnimated(
											0, rama, 500);
							} else {
								circleViewStorage.setValue(rama);
							}
							
							// Set the used memory UI params
							circleViewStorage.setLayoutParams(rowParams);
								
							// Cleared after every tile above has read its local copy, so a later
							// pass sets values without animation unless the flag is set again. The
							// InstalledAppsTask started below reads the flag after this point.
							mainActivity.isActive = false;

							// With more than two volumes shown, align the device list to the left
							 if (childIds > 2) {
							      LinearLayout llDevices = (LinearLayout) mainActivity.findViewById(R.id.llHomeTopListDevices);
							      // Replaces the list's layout params with full width, wrapped
							      // height and left gravity. With two or fewer volume tiles, the
							      // existing params are left as they are.
							      FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							      params2.gravity = Gravity.LEFT;
							      llDevices.setLayoutParams(params2);
							 }
							
							Log.v("SEA", "Sky <- DeviceInfo");

						}
						
						// Recent Files or favorites
					    String cloudStorePrefValue = Prefs.getRecentMode(mainActivity.getApplicationContext());

					    // Any value other than the exact string "Recent Files" loads favorites
					    // instead. Both loaders receive this pass's volume list.
					    if (cloudStorePrefValue.equals("Recent Files")) {
					    	mainActivity.loadRecentFiles(volumes);
					    } else {
					         // Load favorites list
					         mainActivity.loadRecentFav(volumes);
					    }
					    
						// Installed apps
						ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
						InstalledAppsTask getAppsTask = new InstalledAppsTask();
						Context context = mainActivity.getApplicationContext();
						Log.v(getAppsTask.logTag, "setOptions");
						getAppsTask.host = mainActivity;
						getAppsTask.context = context;
						// The apps task gets an empty FileItem array, which its doInBackground
						// ignores. THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks
						// instead of waiting in the serial default queue.
						getAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						        		 fileItemList.toArray(new FileItem[fileItemList.size()]));

					}
	 }

}
