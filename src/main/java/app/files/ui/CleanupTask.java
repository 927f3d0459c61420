/*
 * Deletes aged files from the app's cache, trash, zip, unzip and tmp folders on a background
 * thread, running the sweep at most once per calendar day. doInBackground waits, touches the cache
 * folder, then calls cleanupOldFiles. cleanupOldFiles compares today's dd-MM-yyyy stamp with the
 * text kept in cleanup-stamp.txt under the app data directory. If the stamps differ, it passes
 * each folder and an age limit in days to deleteOldFiles and stores the new stamp last. The
 * context field must be set before the task runs, and folder lookups on AppUtils2 lock on its
 * class.
 */
package app.files.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.storage.StorageManager;
import android.util.Log;

import app.model.FileItem;
import app.factory.FileItemFactory;
import app.util.FileUtil;
import app.util.AppUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class CleanupTask extends AsyncTask
{
    public final String tag = CleanupTask.class.getSimpleName();
    public Context context = null;


    /**
     * The stamp is written only after every deleteOldFiles call has returned, so an exception from
     * any of them leaves the old stamp in place and the whole sweep runs again on the next
     * execution.
     */
    public final void cleanupOldFiles() throws Exception
    {
        Log.v(tag, "cleanupOldFiles>");
        String dataFolder = context.getApplicationInfo().dataDir;
        String datestampPath = dataFolder+File.separator+"cleanup-stamp.txt";
        File datestampFile = new File(datestampPath);

        String oldDateStampStr = "";
        String newDateStampStr = (new SimpleDateFormat("dd-MM-yyyy")).format(new Date());

        if(datestampFile.exists())
        {
            oldDateStampStr = FileUtil.readDataFromFile(datestampPath);
            Log.v(tag, "cleanupOldFiles, datestamp in cleanup-stamp.txt "+oldDateStampStr);
        }
        // The match uses contains, so any stored text that includes today's stamp counts as
        // already cleaned; when the stamp file is absent the initial value is kept and the sweep
        // proceeds.
        if(oldDateStampStr.contains(newDateStampStr))
        {
            Log.v(tag, "<cleanupOldFiles, date in file same as today. Return.");
            return;
        }

        FileItem cacheFolder;
        synchronized (AppUtils2.class)
        {
            cacheFolder = AppUtils2.getCacheFolder(this.context);
        }
        deleteOldFiles(cacheFolder, 1);
        FileItem externalCacheDirectIngFolder = null;
        // Any failure while locating the emulated-storage Trash folder is swallowed so the
        // remaining folders are still cleaned; the folder then stays null and deleteOldFiles
        // returns at once for it.
        try
        {
            String path = AppUtils2.getEmulatedStoragePath(this.context);
            if(path != null)
            {
                String dirPath = path +"/Trash";
                if(new File (dirPath).exists())
                {
                    externalCacheDirectIngFolder = AppUtils2.createFolderItem(path, "Trash");
                }
            }
        }
        catch(Exception e)
        {

        }
        deleteOldFiles(externalCacheDirectIngFolder, 1);
        // The app trash folder keeps entries for 30 days, while every other folder here uses a
        // one-day limit.
        deleteOldFiles(AppUtils2.getTrashFolder(this.context), 30);

        deleteOldFiles(AppUtils2.getZipFolder(this.context), 1);
        deleteOldFiles(AppUtils2.getUnzipFolder(this.context), 1);
        FileItem tmpFolder;
        synchronized (AppUtils2.class)
        {
            tmpFolder = AppUtils2.getOrCreateFolder(this.context, "tmp");
        }
        deleteOldFiles(tmpFolder, 1);

        FileUtil.writeDataToFile(datestampPath, newDateStampStr);

        Log.v(tag, "<cleanupOldFiles");
    }

    /**
     * Returns without deleting when folder is null or its id contains neither "/<package name>/"
     * nor "/<app trash name>/", so only paths under those segments are swept. Each child whose age
     * in whole days reaches dayToDelete is deleted, and cancellation is checked both before and
     * after each child.
     */
    public final void deleteOldFiles(FileItem folder, int dayToDelete) throws Exception
    {
        if(folder == null)
        {
            return;
        }
        String appPath = "/"+context.getPackageName()+"/";
        String trashPath = "/"+AppUtils2.getAppTrashName(context)+"/";
        if(!folder.getId2().contains(appPath) && !folder.getId2().contains(trashPath))
        {
            return;
        }
        Log.v(tag, "deleteOldFiles. Folder: "+folder.getId2());
        ArrayList<FileItem> filesInTmp = folder.listChildren(true);

        Log.v(tag, "deleteOldFiles. File count "+filesInTmp.size());
        for(FileItem fileItem : filesInTmp)
        {
            if(this.isCancelled())
            {
                break;
            }

            Log.v(tag, "deleteOldFiles. "+ fileItem.getId2()+", update time="+fileItem.getUpdatedTime());
            Long timeDiff = System.currentTimeMillis() - fileItem.getUpdatedTime();
            // TimeUnit conversion truncates, so a file last updated 47 hours ago gives 1 day and
            // is deleted under a one-day limit, while one updated 23 hours ago gives 0 and is
            // kept.
            Long daysDiff = TimeUnit.DAYS.convert(timeDiff, TimeUnit.MILLISECONDS);
            Log.v(tag, "deleteOldFiles. daysDiff "+daysDiff);

            if(daysDiff >= dayToDelete)
            {
                Log.v(tag, "deleteOldFiles. deleting file "+fileItem.getId2()+", age = "+ daysDiff);
                fileItem.delete2();
            }
            if(this.isCancelled())
            {
                break;
            }

        }
    }

    /**
     * Any exception from the delay or the cleanup is swallowed, and "PostExecute" is returned
     * regardless.
     */
    @Override
    public final Object doInBackground(Object[] param)
    {
        FileItem[] items = (FileItem[]) param;
        try
        {
            Log.v(tag, "doInBackground");

            // Work starts only after a three-second pause; an interruption here skips the cleanup
            // through the outer catch.
            Thread.sleep(3000);

            StorageManager storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);

            // A failure resolving the cache folder is only logged, so cleanupOldFiles still runs.
            try
            {
                synchronized (AppUtils2.class)
                {
                    AppUtils2.getCacheFolder(this.context);
                }
            }
            catch (Exception exc)
            {
                Log.v(tag, "Error in getInternalStoragePathCache path " + exc.getLocalizedMessage());
            }

            cleanupOldFiles();

            Log.v(tag, "end");
        }
        catch (Exception exc)
        {
        }

        String result = "PostExecute";
        return result;
    }

    @Override
    public final void onPostExecute(Object result2)
    {
        String result = (String) result2;
    }
}
