/*
 * Shows a panel of test shortcuts in a title-less, centered dialog and wires each entry in
 * onViewCreated. Entries bound through bindOption either hand a fixed action tag to the host
 * activity or store their tag as a string preference. The other entries open system settings, the
 * file browser, the notepad or other dialogs, or clear stored data, and most of them then dismiss
 * this dialog. The host field must be set before the entries that go through it are clicked,
 * because those branches cast it to SuperExploperActivity.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import errors.ErrorReporter;
import app.factory.FileItemFactory;
import app.task.VaultConfig;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileUtil;
import app.util.StorageHelper;

import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.NotePad;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import java.io.File;
import java.util.HashSet;

/**
 * Dialog to select type of file browsing at app start up
 * implements handy options to run various features tests
 */
public class DebugOptionsDialog extends DialogFragment {

	/**
	 * Marker file names: the first is only checked for at a fixed storage path, and the second is
	 * created by the key option in onViewCreated.
	 */
	private static final String FILEX_DEBUG_FILE = "filex_1201.txt";
	private static final String FILEX_VAULT_DEBUG_FILE = "filex_1201_vault.txt";

	/**
	 * Set by the caller; every onActionSelected call below casts it to SuperExploperActivity, so
	 * the host has to be that activity.
	 */
	public DebugOptionsHost host=null;

	public static boolean hasFilexDebugFile(){
	    // Checks a fixed path on the primary emulated storage rather than the root reported by
	    // StorageHelper, so the marker only counts when it sits at that exact path.
	    String filePath = "/storage/emulated/0/"+FILEX_DEBUG_FILE;
		return  app.util.FileUtil.exists(filePath);
	}
	
	/**
	 * opens the given file in the Notepad activity
	 */
	public void openInNotePad(Uri uri, Context appCtx) {
		Intent intent = new Intent(appCtx, NotePad.class);
	    // The MIME type is derived from the URI's string form, and the intent carries both data
	    // and type; starting it from this fragment routes any result back to the fragment with
	    // request code 0.
	    String mime = FileUtil.getMimeType(uri.toString());
		intent.setDataAndType(uri, mime);
		startActivityForResult(intent, 0);
	}


	/**
	 * Binds tag, view click handler of an option
	 * @param root view holding the option
	 * @param id id of the option view
	 * @param fileType tag of the option
	 */
	public void bindOption(View root, int id, String fileType) {
		// The id must exist in the inflated layout, since the view is used without a null check;
		// the tag set here is read back in the click handler, so one listener body serves every
		// option.
		View v = root.findViewById(id);
		v.setTag(fileType);
		v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
							String type = (String)v.getTag();
							// Only these five tags go to the host, and only when host is set; with
							// host null they fall into the else branch and are stored like any
							// other tag. Example: "ACTION_SHOW_CLEANUP" is not listed, so clicking
							// it saves that string and toasts "Set at Start ACTION_SHOW_CLEANUP".
							if((type.equals("ACTION_BUY_PROD") ||
								type.equals("ACTION_QUERY_PRODS") ||
								type.equals("ACTION_QUERY_PURCHASES") ||
								type.equals("ACTION_SHOW_LOG") || 
								type.equals("ACTION_SAF_SCADRD")
								) && host !=null){
								// hands the action over to the hosting activity
								((SuperExploperActivity)host).onActionSelected(type);

							}else {// sets the type as the one to use at browser start up
									Context appCtx = getActivity().getApplicationContext();
                                    try {
                                        // Stored on the application context under a fixed
                                        // preference key, overwriting any earlier choice.
                                        app.util.Prefs.putString(appCtx, "files_debug_show_at_start_storage", type);
										Toast.makeText(appCtx, "Set at Start " + type, Toast.LENGTH_LONG).show();
									}
									catch(Exception e){
										ErrorReporter.report(e,
												appCtx,
												1);
										// Returning here skips the dismiss below, so the dialog
										// stays open after a failed save and the error goes to
										// ErrorReporter instead of a toast.
										return;
									}
							}
							// Reached after a host hand-off or a successful save.
							dismiss();
				}
		});
	}

	/**
	 * Prepares the intent that opens the file browser
	 * on the app data directory or on the emulated storage path; the storage root is used
	 * instead when that directory is neither the root nor passes the path check
	 * @param showData opens the app data directory
	 */
	public void openFileManager(boolean showData){
		// Example: showData true picks the app's data directory; if it exists it replaces the
		// storage root, otherwise the root from StorageHelper is kept. Either way CURRENT_PATH and
		// ROOT_PATH carry the same value, so the browser opens at that directory and treats it as
		// its top.
		Intent intent = new Intent(getActivity().getApplicationContext(), FilesActivity.class);
				       String currentPath = StorageHelper.getRootPath(getActivity().getApplicationContext());
					   String dirPath;
					   if(showData) {
						   dirPath = getActivity().getApplicationInfo().dataDir;
						   }
                       else{
						   dirPath = AppUtils2.getEmulatedStoragePath(getActivity().getApplicationContext());
						   }

					   // The equality test lets the root itself through even when the existence
					   // check fails.
					   if(dirPath.equals(currentPath) ||
						  app.util.FileUtil.exists(dirPath))
						   	{
                                currentPath = dirPath;
						    }

                            intent.putExtra("CURRENT_PATH",   currentPath);
                            intent.putExtra("ROOT_PATH", currentPath);
                            intent.putExtra("STORAGE_TYPE", "Storage");
                            // The caller dismisses this dialog right after this returns.
                            startActivityForResult(intent, 0);
   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; theme 0 keeps the default dialog theme.
		setStyle(DialogFragment.STYLE_NO_TITLE,0);
	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog returns null when the fragment is not shown as a dialog, so the animation is
		// set only when a window exists.
		if (getDialog() == null)
			return;
		getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
	}

	@Override
	public void onViewCreated(final View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		// Centers the window and clears its background so that only the inflated layout draws.
		getDialog().getWindow().setGravity(Gravity.CENTER);
		// Transparent background
		getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		root.findViewById(R.id.txtDebugShowFilePermission).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Targets the all-files-access page for this package; if starting it throws,
					// for example when no activity handles the action, the general
					// all-files-access list is opened instead.
					Uri uri = Uri.parse("package:com.quarelia.filex");

					Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
					startActivity(intent);
				} catch (Exception ignored) {
					// falls back to the general all files access settings
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
					startActivity(intent);
				}
				dismiss();
			}
		});
		root.findViewById(R.id.txtDebugShowAppFiles).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DebugOptionsDialog.this.openFileManager(false);
				dismiss();
			}
		});
		root.findViewById(R.id.txtDebugShowAppDataFiles).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DebugOptionsDialog.this.openFileManager(true);
				dismiss();
			}
		});
		root.findViewById(R.id.txtDebugShowAppUsageSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shown on the activity's fragment manager, so it stays up after this dialog is
				// dismissed on the next line.
				AppDetailsDialog dlg = new AppDetailsDialog();
				dlg.show(getActivity().getSupportFragmentManager(), "fragment_edit_name");
				dismiss();

			}
		});
		// Each tag below is either one of the five host actions in bindOption or is saved as the
		// preference; txtDebugShowFileXVault and txtDebugShowFileXVaultShow both store "VAULT".
		bindOption(root, R.id.txtDebugShowFileXStorage, "Storage");
		bindOption(root, R.id.txtDebugShowFileXSDCARD,"SDCardO");
		bindOption(root, R.id.txtDebugShowFileXSMB,"SMB");
		bindOption(root, R.id.txtDebugShowFileXSMBDlg,"SMB_DLG");
		bindOption(root, R.id.txtDebugShowFileXDropBox,"DROPBOX");
		bindOption(root, R.id.txtDebugShowFileXGoogleD,"GDRIVE");
		bindOption(root, R.id.txtDebugShowFileXNone,"");
		bindOption(root, R.id.txtDebugShowFileXRecyclerBin, "RECYCLE BIN");
		bindOption(root, R.id.txtDebugShowFileXVault, "VAULT");
		bindOption(root, R.id.txtDebugShowFileXDownloads, "DOWNLOADS");
		bindOption(root, R.id.txtDebugShowFileXPhotos, "PHOTOS");
		bindOption(root, R.id.txtDebugShowFileXVideos, "MOVIES");
		bindOption(root, R.id.txtDebugShowFileXMusic, "MUSIC");
		bindOption(root, R.id.txtDebugShowFileXDocs, "DOCUMENTS");
		bindOption(root, R.id.txtDebugShowFileXApps, "APPS");
		bindOption(root, R.id.txtDebugShowFileXDeviceShow, "DEVICE_INFO");
		bindOption(root, R.id.txtDebugShowFileXFullScreenImage, "Full Screen Image");
		bindOption(root, R.id.txtDebugShowFileXNotepadShow, "Notepad");
		bindOption(root, R.id.txtDebugShowFileXInAppProducts, "ACTION_QUERY_PRODS");
		bindOption(root, R.id.txtDebugShowFileXBuy, "ACTION_BUY_PROD");
		bindOption(root, R.id.txtDebugShowFileXQueryPurchases, "ACTION_QUERY_PURCHASES");
		bindOption(root, R.id.txtDebugShowSAFSDCardDlg,"ACTION_SAF_SCADRD");
		bindOption(root, R.id.txtDebugShowFileXVaultShow,"VAULT");
		bindOption(root,R.id.txtDebugShowAppLogFile,"ACTION_SHOW_LOG");
		bindOption(root,R.id.txtDebugCleanupDlg,"ACTION_SHOW_CLEANUP");
		bindOption(root,R.id.txtDebugSearch,"ACTION_SHOW_SEARCH");
		bindOption(root,R.id.txtDebugShowFileXPermissionIntro,"ACTIVITY_FILEX_PERM_INTRO");

		root.findViewById(R.id.txtDebugShowFileXVaultClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Deletes the whole directory at the vault config's current path; any failure,
					// including one while reading the config, shows only the exception message,
					// and the dialog still closes.
					VaultConfig vc = FileItemFactory.getVaultConfig(getActivity().getApplicationContext());
					AppUtils2.deleteRecursively(new File(vc.currentPath));
					Toast.makeText(getActivity(),"Vault deleted",Toast.LENGTH_LONG).show();
				}catch(Exception e){
					Toast.makeText(getActivity(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
				}
				dismiss();
			}
		});

		root.findViewById(R.id.txtDebugShareClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					Context appCtx = getActivity().getApplicationContext();
					// Each store is cleared in its own try, so a failure in the first does not
					// stop the second and the confirmation toast still appears.
					try {
						app.util.OpenWithStore.saveOnceApps(appCtx, new HashSet<String>());
					} catch (Exception e) {
					}
					appCtx = getActivity().getApplicationContext();
					try {
						app.util.OpenWithStore.saveAlwaysApps(appCtx, new HashSet<String>());
					} catch (Exception ignored) {
					}

					Toast.makeText(getActivity(),"Share apps once/always selection cleared", Toast.LENGTH_LONG).show();
				}catch (Exception e){
					Toast.makeText(getActivity(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
				}
				dismiss();
			}
		});

		root.findViewById(R.id.txtFilePermissionCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		root.findViewById(R.id.txtDebugFileXVaultCreateKey).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 try {
					 // Creates the key file at the storage root, then wraps it in a content URI;
					 // the authority packageName + ".provider" must match a FileProvider declared
					 // for this app, or getUriForFile throws and the catch shows its message.
					 String keyLocation = StorageHelper.getRootPath(getActivity().getApplicationContext());
					 FileUtil.createNewFile(keyLocation,FILEX_VAULT_DEBUG_FILE);
					 Toast.makeText(getActivity(), "Created key file " + FILEX_VAULT_DEBUG_FILE,Toast.LENGTH_LONG).show();

					String filePath = keyLocation + "/"+FILEX_VAULT_DEBUG_FILE;
					File file = new File(filePath);
					Context appCtx = getActivity().getApplicationContext();
					Uri uri = FileProvider.getUriForFile(appCtx,
							appCtx.getPackageName()+".provider",
							file);

					openInNotePad(uri, appCtx);

				 }
				 catch(Exception e){
					 Toast.makeText(getActivity(),e.getLocalizedMessage(),Toast.LENGTH_LONG).show();
				 }
				 dismiss();
			}
		});

		root.findViewById(R.id.txtDebugCPUInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The kernel's CPU info file is passed through the same FileProvider authority, so
				// the notepad receives it as a content URI.
				String filePath = "/proc/cpuinfo"; 
				Context appCtx = getActivity().getApplicationContext();
				File file = new File(filePath);
				Uri uri = FileProvider.getUriForFile(appCtx,
									 appCtx.getPackageName()+".provider",
				file);
				openInNotePad(uri, appCtx);
				// end dialog if we called cpu info
				dismiss();


			}
		});

		root.findViewById(R.id.txtDebugExternalList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// list to display
				String msg="";
				 StorageHelper storageUtil = new StorageHelper();

                 // Builds one line per volume with label, path, state, uuid and type separated by
                 // commas; with no volumes the message stays empty.
                 for(StorageHelper.VolumeInfo volume: storageUtil.getVolumes(getActivity().getApplicationContext(), false))
					         msg += volume.label+","+volume.path+","+volume.state+","+volume.uuid+","+volume.type+"\n";


					InfoOkDialog infoDialog = new InfoOkDialog();
					Bundle args = new Bundle();
					// These are the argument keys InfoOkDialog reads in onViewCreated for its
					// title and message.
					args.putString("strKeyInfoTitle", "Device info");
					args.putString("strKeyInfoMsg",msg);
					infoDialog.setArguments(args);
					infoDialog.show(getActivity().getSupportFragmentManager(), "View file");

				dismiss();
			}
		});

		root.findViewById(R.id.txtDebugRateMeTest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Delegates the rate prompt to AppUtils with the current activity.
				AppUtils.showRatePromptIfDue(getActivity());
				dismiss();
			}
		});

		root.findViewById(R.id.txtDebugShowFileXPermissionActionInto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// show file permission intro activity
				((SuperExploperActivity)host).onActionSelected("ACTION_SHOW_FILEX_PERM_INTRO");
				dismiss();
			}
		});
		// Saved as a preference through bindOption, while the entry below hands ACTION_SHOW_SQLITE
		// straight to the host.
		bindOption(root, R.id.txtDebugSqliteApp,"SQLITE");

		root.findViewById(R.id.txtDebugSqliteAppShow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((SuperExploperActivity)host).onActionSelected("ACTION_SHOW_SQLITE");
				dismiss();
			}
		});

		root.findViewById(R.id.txtDebugCreatePhotos).setOnClickListener(new View.OnClickListener() {
			// The tag ends with the current time truncated to int, so repeated opens get different
			// tags; this dialog is not dismissed and stays behind the new one.
			@Override
			public void onClick(View view) {
				(new TestPicturesDialog())
						.show(getActivity().getSupportFragmentManager(), "dlg_info_" + (int)System.currentTimeMillis());

			}
		});
	}



	/**
	 * Implemented by the hosting activity, which actions are handed to
	 */
	public interface DebugOptionsHost{
	}

	/**
	 * attachToRoot is false, so the fragment attaches the returned view itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// get view from the inflated resource for use 
		return inflater.inflate(R.layout.dialog_debug_options, container,false);
	}



}
