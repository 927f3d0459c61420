/*
 * Copies or decrypts a batch of files into an app cache folder with a background TransferTask and
 * reports progress in a bottom bar of the given activity. The caller sets files, and optionally
 * finishListener and the two finish flags, before calling show. show fills the bar, resolves the
 * target folder and starts the task, which then calls onProgress and onDone on this object. On
 * success onDone hands the files and the target folder to finishListener and hides the bar; the
 * bar's cancel action stops the task and hides the bar as well.
 */
package com.quarelia.filex;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import app.model.FileItem;
import app.task.TransferTask;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.FileUtil;

import java.util.ArrayList;

public final class FileOpener implements TransferTask.TransferListener {
    /**
     * Must be set and non-empty before show; the type of its first entry decides for the whole
     * batch whether it is decrypted or downloaded.
     */
    public ArrayList<FileItem> files = null;
    public FileItem currentFile = null;
    public TransferTask downloadTask = null;
    public ArrayList<FileItem> pendingFiles = new ArrayList<FileItem>();
    public FileOpener.DownloadFinishListener finishListener = null;
    /**
     * Both flags are passed unchanged to finishListener when the transfer succeeds.
     */
    public boolean deleteOnFinish = false;
    public boolean notifyOnFinish = true;
    public Context context = null;
    public View bottomBar = null;
    public TextView statusText;
    public TextView nameText;

    /**
     * Returns a folder item under the app cache folder, named "decrypt_file" when isDecrypt is
     * true and "download_remote_file" otherwise.
     */
    public static FileItem resolveFile(Context context, boolean isDecrypt) {
        String folderName = "download_remote_file";
        if(isDecrypt){
            folderName = "decrypt_file";
        }
        FileItem cacheFolder = AppUtils2.createFolderItem(AppUtils2.getCacheFolder(context).getId2(), folderName);
        return cacheFolder;
    }

    public final void show(Activity activity) {
        this.bottomBar = activity.findViewById(R.id.llFilesOBottomBarRemoteDownload);
        this.bottomBar.setVisibility(View.VISIBLE);
        this.context = activity.getApplicationContext();
        TextView cancel = (TextView) this.bottomBar.findViewById(R.id.txt_downloading_cancel);
        statusText = (TextView) this.bottomBar.findViewById(R.id.txtDownloadingDetails);
        nameText = (TextView) this.bottomBar.findViewById(R.id.txtDownloadingName);
        String fileName = FileUtil.getDetailsTitle(files);
        long fileSize = 0;
        // The total in bytes is shown before the first progress update, e.g. files of 300 and 700
        // bytes give "0/1000 bytes [0%]".
        for(FileItem currFile: files){
            fileSize += currFile.getSize();
        }

        if(files.get(0).getType().equals("LOCAL_VAULT_FILE")) {
            statusText.setText("0/" + fileSize + " bytes [0%]");
            nameText.setText("Decrypting: " + fileName);
        }else{
            statusText.setText("0/" + fileSize + " bytes [0%]");
            nameText.setText("Downloading: " + fileName);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cancelling clears downloadTask, so a second tap leaves the task alone but still
                // hides the bar after the pause.
                if (downloadTask != null && !downloadTask.isCancelled()) {
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                try{
                    Thread.sleep(500);
                }catch(Exception ex){}
                bottomBar.setVisibility(View.GONE);
            }
        });

        try {
            currentFile = resolveFile(this.context, files.get(0).getType().equals("LOCAL_VAULT_FILE"));
            // The target folder is resolved before setup; an exception from it or from starting
            // the task is shown in the status line instead of being thrown.
            currentFile.resolve();
            ArrayList<FileItem> tasks = new ArrayList<FileItem>();
            tasks.addAll(files);
            this.downloadTask = new TransferTask();
            this.downloadTask.setup(currentFile, tasks, null, 0, this.pendingFiles, 0, true, true, false, (TransferTask.TransferListener) this, this.context);
            // THREAD_POOL_EXECUTOR lets this transfer run alongside other AsyncTasks instead of
            // queuing on the serial executor.
            this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        } catch (Exception e) {
            this.statusText.setText(e.getLocalizedMessage());
        }

    }

    @Override
    public final void onProgress(long byteWritten, long fileSize, float progress) {
        // Both byte counts are shown as formatted sizes rather than raw bytes.
        String writtenFormat = AppUtils.formatFileSize(byteWritten);
        String fileSizeFormat = AppUtils.formatFileSize(fileSize);
        if(files.get(0).getType().equals("LOCAL_VAULT_FILE")) {
            statusText.setText(fileSizeFormat + "/" + writtenFormat + " [" + progress + "%]");
        }else{
            statusText.setText(fileSizeFormat + "/" + writtenFormat + " [" + progress + "%]");
        }
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onDone(
            ArrayList successList,
            ArrayList errorList,
            long totalByteWritten,
            ArrayList pendingList,
            long lastESSrc,
            Exception exception,
            FileItem dstFileStore) {
        // On failure the bar stays visible with the exception message and finishListener is not
        // called.
        if(exception == null) {
            if(files.get(0).getType().equals("LOCAL_VAULT_FILE")) {
                this.statusText.setText("completed");
            }else{
                this.statusText.setText("completed");
            }
            if (this.finishListener != null) {
                // The task's pending list is handed over in the listener's successList parameter.
                this.finishListener.onFilesReady(this.files, currentFile, pendingList, this.deleteOnFinish, this.notifyOnFinish);
            }

            downloadTask = null;
            try{
                Thread.sleep(500);
            }catch(Exception ex){}
            this.bottomBar.setVisibility(View.GONE);
        }else{
            this.statusText.setText(exception.getLocalizedMessage());
        }
    }

    /**
     * Receives the batch, the cache folder and the task's list after a transfer finishes without
     * an exception.
     */
    public interface DownloadFinishListener {
        void onFilesReady(ArrayList<FileItem> files, FileItem baseItem, ArrayList<FileItem> successList, boolean deleteOnFinish, boolean notifyOnFinish);
    }
}
