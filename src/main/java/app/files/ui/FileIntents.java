/*
 * Starts the activities that view, play or share files. Sharing builds a single intent with one
 * common MIME type for all files. Opening goes through openFile, which tries a kept app, then a
 * lone handler, then preferred packages, and otherwise shows a ShareAppsSheet; when the handler is
 * this app, openItemWithUri picks the in-app viewer by file name. The instance methods run a
 * FileItemsTask and finish in onItemsLoaded, which reads the fields set by loadSingleFile to call
 * openFile.
 */
package app.files.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.adapters.InfoOkDialog;
import app.bottomsheet.ShareAppsSheet;
import app.model.FileItem;
import app.task.FileItemsTask;
import app.util.AppUtils2;
import app.util.FileUtil;

import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.MediaPlayer.MediaPlayerActivity;
import com.quarelia.filex.NotePad;
import com.quarelia.filex.PhotoDisplay.PhotoActivity;
import com.quarelia.filex.PhotoDisplay.PhotoFullScreenActivity;
import com.quarelia.filex.R;

import app.util.OpenWithStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FileIntents implements FileItemsTask.TaskListener
{
    /**
     * The fields below are set only by loadSingleFile and read by onItemsLoaded when loadAll is
     * false; loadFiles leaves them unchanged.
     */
    public String mimeType;
    public FileItem currentItem;
    public FileItem selectedItem;
    /**
     * Holds loadSingleFile's isMultiSelected argument and is passed back unchanged as openFile's
     * isMultiSelected.
     */
    public boolean fromSingleSelection;
    public String sortOrder;

    /**
     * Null until loadSingleFile runs, and onItemsLoaded opens nothing while it is null.
     */
    public androidx.fragment.app.FragmentActivity activity;
    public FragmentManager fragmentManager;

    /**
     * Shares the URIs through the system chooser; the MIME type comes from the names in fileItems,
     * while the action and the stream extra come from fileUris.
     */
    public static void shareFiles(ArrayList<Uri> fileUris, ArrayList<FileItem> fileItems, Context context) throws Exception {
        String allTypes = "";
        for(int i = 0; i < fileItems.size(); i++) {
            FileItem fi = fileItems.get(i);
            try {
                String t = FileUtil.getMimeType(fi.getName2());
                if (allTypes.equals("")) {
                    allTypes = t;
                }
                else {
                    if (!t.equalsIgnoreCase(allTypes)) allTypes = "*/*";
                }
            }
            catch (Exception ex) {
                // A FileProvider setup failure is recognized by its message text and rethrown as
                // an Error, which onItemsLoaded's catch of Exception does not catch; other
                // exceptions are rethrown as they are.
                if (ex.getMessage().contains("ProviderInfo.loadXmlMetaData")) {
                    throw new Error("FileProvider is not set or doesn't have needed permissions");
                }
                else {
                    throw ex;
                }
            }
        }
        if (allTypes == null || allTypes.equals("")) {
            allTypes = "*/*";
        }

        Intent shareIntent = new Intent();
        // Exactly one URI is sent as a single stream extra; zero or several URIs use
        // ACTION_SEND_MULTIPLE with the whole list.
        shareIntent.setAction((fileUris.size() == 1) ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(allTypes);
        if (fileUris.size() == 1) {
            Uri fileUri = fileUris.get(0);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        else {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_file_intent_title));
        // let the receiving app read the files
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // check whether an app is able to handle this intent
        PackageManager packageManager = context.getPackageManager();
        // If no app accepts the intent, the localized message is thrown, and onItemsLoaded shows
        // it as a toast.
        ComponentName cn = shareIntent.resolveActivity(packageManager);
        if (cn == null) {
            throw new Exception(context.getString(R.string.share_file_no_apps_found));
        }

        Intent chooserIntent = Intent.createChooser(shareIntent, null);
        // NEW_TASK is needed because the context passed in need not be an Activity.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    /**
     * Starts MediaPlayerActivity for audio or video, chosen by the item's name; any other name
     * returns without starting anything.
     */
    public static void openMedia(Activity activity, FileItem fileItem, Uri fileUri) {
        Intent MM = new Intent(activity, MediaPlayerActivity.class);

        // non-local items are played from a temp file
        if (!fileItem.isLocal()) {
            // For a non-local item the uri argument is replaced by temp_video.<ext> in the tmp
            // folder. The extension is the text after the last dot when that dot is past index 0,
            // so clip.mkv gives temp_video.mkv, while .hidden or clip give temp_video.mp4.
            String fn = "";
            Context context = activity.getApplicationContext();
            String fileExtension = "mp4";
            int n = fileItem.getName2().lastIndexOf('.');
            if (n > 0) fileExtension = fileItem.getName2().substring(n+1);
            try {
                FileItem folderTemp;
                // block other thread creating same folder
                synchronized (AppUtils2.class) {
                    folderTemp = AppUtils2.getOrCreateFolder(context, "tmp");
                }
                fn = folderTemp.getId2();
            }
            catch (Exception ex) {
                // If the folder cannot be obtained, fn stays empty and the path becomes
                // /temp_video.<ext>.
                fn = "";
            }
            fileUri = Uri.fromFile(new File(fn + "/temp_video." + fileExtension));
        }

        // Audio is tested before video, so a name that both checks accept is treated as audio.
        if (FileUtil.isFileTypeAudio(fileItem.getName2())) {
            MM.setDataAndType(fileUri,"audio/*");
        } else if (FileUtil.isFileTypeVideo(fileItem.getName2())) {
            MM.setDataAndType(fileUri, "video/*");
        } else {
            return;
        }
        // The player gets the item as JSON, its root type, and its info label as CLOUD_ID, or an
        // empty string when getInfo is null.
        MM.putExtra("currentObj", fileItem.json.toString());
        MM.putExtra("STORAGE_TYPE", fileItem.getRootType());
        String cloudId = (fileItem.getInfo() != null) ? fileItem.getInfo().getLabel() : "";
        MM.putExtra("CLOUD_ID", cloudId);
        // activity for result
        activity.startActivityForResult(MM, 0);

        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * Opens FilesActivity on the given URI, typed by the MIME type of the item's name.
     */
    public static void openZip(Activity activity, FileItem fileItem, Uri fileUri) {
        Context context = activity.getApplicationContext();
        Intent FV = new Intent(context, FilesActivity.class);
        FV.setDataAndType(fileUri, FileUtil.getMimeType(fileItem.getName2()));
        activity.startActivityForResult(FV, 0);

        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    // Generic Call

    public static void openFile(
            androidx.fragment.app.FragmentActivity activity,
            String mimeType,
            FragmentManager sheetManager,
            FileItem currentParent,
            FileItem clickedItem,
            boolean isMultiSelected,
            String orderBy,
            Uri fileUri)
    {
        // For a single selection the order is: a still-available kept app, the lone enabled
        // handler, a preferred package or the in-app viewer for images, video and PDF, and
        // otherwise a sheet listing the enabled handlers. With several items selected, the kept
        // app and preferred packages are skipped, so the sheet is shown whenever at least one
        // handler exists.
        Context context = activity.getApplicationContext();
        // create intent
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // get the activity info listing from package manager
        PackageManager packageManager = context.getPackageManager();
        // The dialog and sheet below need a live activity, so a destroyed or finishing one ends
        // the call before any work is done.
        if (activity.isDestroyed() || activity.isFinishing()) {
            return; // don't show the dialog
        }
        // create a list
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // filter list for enabled apps
        ArrayList<ResolveInfo> resolveInfos = new ArrayList<>();
        for (ResolveInfo ri: resolveList) {
            // Null entries and apps with missing or disabled application info are dropped; every
            // later count and lookup uses this filtered list.
            if (ri != null && ri.activityInfo.applicationInfo != null
                    && ri.activityInfo.applicationInfo.enabled) {
                resolveInfos.add(ri);
            }
        }

        // use the app kept for this mime type if it is still available
        String[] defaultApp = null;
        // getKeptApp's array is read at index 1 as the package and at index 2 as the activity
        // name, and the app is used only if that exact pair is among the enabled handlers.
        if (!isMultiSelected) {
            try {
                defaultApp = OpenWithStore.getKeptApp(mimeType, context);
                if (defaultApp != null) {
                    boolean validApp = false;
                    for (ResolveInfo res: resolveInfos) {
                        if (res.activityInfo.packageName.equals(defaultApp[1]) &&
                                res.activityInfo.name.equals(defaultApp[2])) {
                            validApp = true;
                            break;
                        }
                    }
                    if (!validApp) {
                        defaultApp = null;

                        // remove mime from keep app pref
                        Set<String> mimeAppSet = app.util.OpenWithStore.getAlwaysApps(context);
                        if (mimeAppSet != null && !mimeType.equals("*/*")) {
                            // The cast requires getAlwaysApps to return a HashSet; otherwise the
                            // ClassCastException is caught below and the call goes on without a
                            // kept app.
                            HashSet<String> ms = (HashSet < String >) mimeAppSet;
                            for (String s : ms) {
                                String[] values = s.split("=");
                                if (values[0].equals(mimeType)) {
                                    ms.remove(s);
                                    // Breaking right after the removal stops the for-each before
                                    // its iterator touches the changed set again.
                                    break;
                                }
                            }
                            app.util.OpenWithStore.saveAlwaysApps(context, mimeAppSet);
                        }
                    }
                }
            }
            catch (Exception ignored) {
                // Any failure while reading or cleaning the kept app falls through to the normal
                // choice below.
                defaultApp = null;
            }
        }

        // A usable kept app opens at once; if it names this app's own package, the in-app viewer
        // is used instead of an external launch.
        if (defaultApp != null) {
            // open in default app
            if (defaultApp[1].equals(activity.getApplicationContext().getPackageName())) {
                openItemWithUri(activity, currentParent, clickedItem, orderBy, fileUri);
            }
            else {
                OpenWithStore.openWithApp(mimeType, activity, fileUri, defaultApp[1], defaultApp[2]);
            }
            return;
        }

        // With no enabled handler, an InfoOkDialog gets its title and message through the two
        // string keys.
        if (resolveInfos.size() == 0) {
            // no app can open the file

            InfoOkDialog a = new InfoOkDialog();
            Bundle b = new Bundle();
            b.putString("strKeyInfoTitle", context.getString(R.string.view_file_info_no_app));
            b.putString("strKeyInfoMsg", context.getString(R.string.view_file_info_no_app_detail));
            a.setArguments(b);
            a.show(activity.getSupportFragmentManager(), "View file");
        }
        else if (resolveInfos.size() == 1 && !isMultiSelected) {
            // open in the only app
            ResolveInfo appInfo = resolveInfos.get(0);
            // A lone handler on a single selection is launched without asking; if it is this app,
            // the in-app viewer is used.
            if (appInfo.activityInfo.packageName.equals(context.getPackageName())) {
                openItemWithUri(activity, currentParent, clickedItem, orderBy, fileUri);
            }
            else {
                OpenWithStore.openWithApp(mimeType, activity, intent.getData(), appInfo.activityInfo.packageName,
                        appInfo.activityInfo.name);
            }
        }
        else {
            if (!isMultiSelected) {
                // For a single image or video, the two preferred packages are tried in order, and
                // the in-app viewer is the last resort, so the sheet never appears for these
                // types.
                if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
                    // open for photo gallery
                    ResolveInfo appInfo =
                            findResolveInfoForPackage(resolveInfos, "com.google.android.apps.photos");
                    if (appInfo != null) {
                        OpenWithStore.openWithApp(mimeType, activity, intent.getData(),
                                appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                        return;
                    }
                    // open for files
                    appInfo = findResolveInfoForPackage(resolveInfos, "com.google.android.apps.nbu.files");
                    if (appInfo != null) {
                        OpenWithStore.openWithApp(mimeType, activity, intent.getData(),
                                appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                        return;
                    }
                    // open in current app
                    openItemWithUri(activity, currentParent, clickedItem, orderBy, fileUri);
                    return;
                }
                else if (mimeType.equals("application/pdf")) {
                    // For a PDF only one preferred package is tried; without it, the sheet is
                    // shown.
                    ResolveInfo appInfo =
                            findResolveInfoForPackage(resolveInfos, "com.google.android.apps.docs1");
                    if (appInfo != null) {
                        OpenWithStore.openWithApp(mimeType, activity, intent.getData(),
                                appInfo.activityInfo.packageName, appInfo.activityInfo.name);
                        return;
                    }
                }
            }
            // show other options
            // make new sheet for other options
            ShareAppsSheet sheet = new ShareAppsSheet();
            // The sheet gets the intent with its URI grants, the filtered candidates, mimeType as
            // prefKey, the parent as fileItem, orderBy as fileKey and the clicked item as
            // fileTarget.
            sheet.intent = intent;
            sheet.prefKey = mimeType;
            sheet.fileItem = currentParent;
            sheet.fileKey = orderBy;
            sheet.fileTarget = clickedItem;
            sheet.packageManager = packageManager;
            sheet.resolveInfos = resolveInfos;
            // The current time in milliseconds, truncated to int, gives each showing its own tag.
            sheet.show(sheetManager, "bottom_sheet_" + (int) System.currentTimeMillis());
        }
    }

    /**
     * Linear search for the first candidate whose package name matches exactly, or null if none
     * does.
     */
    public static ResolveInfo findResolveInfoForPackage(List<ResolveInfo> resolveInfos, String packageName) {
        for (ResolveInfo resolveInfo: resolveInfos) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return resolveInfo;
            }
        }
        return null;
    }

    /**
     * Dispatches on the lower-cased name to the image viewer, the note pad, the media player or
     * the zip browser, in that order, so the first test that matches wins; any other name opens
     * nothing. Media gets a null URI, while a zip gets the item's own URI.
     */
    public static void openItem(Activity activity, FileItem currentParent, FileItem currentItem, String orderBy) {
        Context context = activity.getApplicationContext();
        String fileName = currentItem.getName2().toLowerCase();
        if (FileUtil.isFileTypeImage(fileName)) {
            startViewerActivity(activity, currentParent, currentItem, orderBy, PhotoFullScreenActivity.class);
        }
        else if (FileUtil.isFileTypeForMyNotePad(fileName)) {
            startViewerActivity(activity, currentParent, currentItem, orderBy, NotePad.class);
        }
        else if (FileUtil.isFileTypeAudioL(fileName) || FileUtil.isFileTypeVideoL(fileName)) {
            Uri uri = null;
            openMedia(activity, currentItem, uri);
        }
        else if (FileUtil.isFileTypeZipL(fileName)) {
            openZip(activity, currentItem, currentItem.getUri(context));
        }
    }

    /**
     * Same dispatch as openItem, except that media and zip use the uri argument; openFile calls it
     * whenever the chosen handler is this app.
     */
    public static void openItemWithUri(
            Activity activity, FileItem currentParent, FileItem currentItem, String orderBy, Uri uri) {
        String fileName = currentItem.getName2().toLowerCase();
        if (FileUtil.isFileTypeImage(fileName)) {
            startViewerActivity(activity, currentParent, currentItem, orderBy, PhotoFullScreenActivity.class);
        }
        else if (FileUtil.isFileTypeForMyNotePad(fileName)) {
            startViewerActivity(activity, currentParent, currentItem, orderBy, NotePad.class);
        }
        else if (FileUtil.isFileTypeAudioL(fileName) || FileUtil.isFileTypeVideoL(fileName)) {
            openMedia(activity, currentItem, uri);
        }
        else if (FileUtil.isFileTypeZipL(fileName)) {
            openZip(activity, currentItem, uri);
        }
    }

    /**
     * Passes the item as JSON, the parent when one is given, the paths, the root type, the sort
     * order and the cloud label; the callers in this class pass PhotoFullScreenActivity or
     * NotePad.
     */
    public static void startViewerActivity(
            Activity activity, FileItem currentParent, FileItem currentItem, String orderBy, Class<?> cls) {
        Context context = activity.getApplicationContext();
        Intent i = new Intent(context, cls);
        i.putExtra("currentObj", currentItem.json.toString());
        if (currentParent != null) {
            i.putExtra("currentParent", currentParent.json.toString());
        }
        i.putExtra("CURRENT_PATH", currentItem.getParentPath());
        i.putExtra("ROOT_PATH", currentItem.getRootPath());
        i.putExtra("STORAGE_TYPE", currentItem.getRootType());
        i.putExtra("ORDER_BY", orderBy);
        String cloudId = (currentItem.getInfo() != null) ? currentItem.getInfo().getLabel() : "";
        i.putExtra("CLOUD_ID", cloudId);
        // DISABLE_FAV is added only when the caller is a PhotoActivity or a subclass of it.
        if (activity instanceof PhotoActivity) {
            i.putExtra("DISABLE_FAV", "yes");
        }
        activity.startActivityForResult(i, 0);

        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }

    /**
     * With loadAll set, onItemsLoaded shares the results through shareFiles; the list goes to the
     * task both as its items field and as its execute arguments.
     */
    public final void loadFiles(ArrayList<FileItem> documentFiles, Context context) {
        FileItemsTask fileItemsTask = new FileItemsTask();
        fileItemsTask.context = context;
        fileItemsTask.items = documentFiles;
        fileItemsTask.listener = this;
        fileItemsTask.loadAll = true;
        fileItemsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentFiles.toArray(new FileItem[documentFiles.size()]));
    }

    /**
     * Stores the arguments in the fields before starting the task, because onItemsLoaded has only
     * the task's results and needs them to call openFile. Each call overwrites the fields, so a
     * callback uses the arguments of the latest call.
     */
    public final void loadSingleFile(
            androidx.fragment.app.FragmentActivity activity,
            String mimeType, FragmentManager sheetManager,
            FileItem currentParent,
            FileItem clickedItem,
            boolean isMultiSelected,
            String orderBy)
    {
        Context context = activity.getApplicationContext();
        // set vars
        this.activity = activity;
        this.mimeType = mimeType;
        this.fragmentManager = sheetManager;
        this.currentItem = currentParent;
        this.selectedItem = clickedItem;
        this.fromSingleSelection = isMultiSelected;
        this.sortOrder = orderBy;

        // create file item objects
        ArrayList<FileItem> fileObjects = new ArrayList<>();
        fileObjects.add(clickedItem);
        // files list
        ArrayList<FileItem> fileItems = new ArrayList<>();
        fileItems.add(clickedItem);

        FileItemsTask fileItemsTask = new FileItemsTask();
        fileItemsTask.context = activity.getApplicationContext();
        fileItemsTask.items = fileItems;
        fileItemsTask.listener = this;
        fileItemsTask.loadAll = false;
        // With loadAll false, onItemsLoaded opens the first URI instead of sharing.
        fileItemsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileObjects.toArray(new FileItem[fileObjects.size()]));
    }

    /**
     * The task's answer: with loadAll the resolved files are shared; otherwise the one file is
     * opened with the arguments kept by loadSingleFile. A failure is shown as a toast.
     */
    @Override
    public final void onItemsLoaded(Context context, ArrayList<FileItem> items, ArrayList<Uri> uris, boolean loadAll, Exception error) {
        try {
            if (error != null) {
                // Rethrowing the task's error sends it to the same toast as share and open
                // failures.
                throw error;
            }
            if (loadAll) {
                shareFiles(uris, items, context);
            } else if (activity != null && uris.size() > 0) {
                // Reached only when loadSingleFile has set activity and the task returned at least
                // one URI; otherwise nothing opens.
                openFile(activity, mimeType, fragmentManager, currentItem, selectedItem, fromSingleSelection, sortOrder, uris.get(0));
            }
        } catch (Exception e) {
            android.widget.Toast.makeText(context, e.getLocalizedMessage(), android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
