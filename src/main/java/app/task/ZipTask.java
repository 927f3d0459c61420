package app.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.files.FileTasks;
import app.model.FileItem;

/**
 * Runs an unzip of the first file when no targetName is given, else a zip of all files; the caller
 * must set files, parentFolder, destRoot and targetName before execute, since params is never read.
 */
public final class ZipTask extends AsyncTask<FileItem, Integer, String>{
    public OperationListener callback = null;
    public Exception error = null; 
    public ArrayList<FileItem> files = null;
    public String targetName; 
    public FileItem parentFolder, destRoot, result;

    @Override public final String doInBackground(FileItem[] params){
        try{
            FileItem firstFile = files.get(0);
            // The unzip callers give no target name; the zip dialog always gives one.
            if(targetName == null){ /// Unzip operation
                FileTasks.unzipEntries(firstFile, parentFolder);
            }
            else{ /// Zip operation
                result = parentFolder.findChild(targetName);
                if(result != null) FileTasks.zipEntries(files, result, this);
                else{
                    /// Zip under destRoot, then move the created folder into parentFolder
                    result = destRoot.findChild(targetName);
                    FileTasks.zipEntries(files, result, this);
                    // The parent of the created archive is moved as a whole folder, so result now
                    // names that folder rather than the archive.
                    result = result.getParent();
                    FileItem moved = parentFolder.moveInto(result, result.getName2(), null);
                    // Deleting the staging folder only after moveInto returns keeps the archive if
                    // the move throws.
                    result.delete2();
                    result = moved;
                }
                result = result.getParent();
            }
        }catch(Exception ex){ error = ex; }
        // The return value carries no status; failures are reported only through error.
        return "You are at PostExecute";
    }

    @Override public final void onProgressUpdate(Integer[] p){}
    @Override public final void onPostExecute(String result){
        // Both outcomes go through onError, with a null error meaning success.
        if(targetName == null) callback.onError("MORE_OPTION_UNZIPFILE", parentFolder, error);
        else callback.onError("MORE_OPTION_ZIPFILE", this.result, error);
    }
}
