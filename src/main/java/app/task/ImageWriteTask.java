/*
 * Fills storage with copies of one bitmap: the background step creates a base folder, then
 * folderCount subfolders, and writes the same image filesPerFolder times into each as a JPEG.
 * After each folder it stores a message in status and publishes progress, so the UI-thread
 * callback can show that message as a toast through the listener's dialog. When the run ends the
 * dialog is dismissed. The listener must be a TestPicturesDialog, since both callbacks cast it.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.adapters.TestPicturesDialog;
import app.model.FileItem;

public final class ImageWriteTask extends AsyncTask {


    public interface ProgressListener {

    }

    public ProgressListener listener;

    public Bitmap image;

    public String status = "";

    public int filesPerFolder;
    public int folderCount;
    public Context context;

    /**
     * Compresses the bitmap at quality 100 into path/imageName, then asks the media scanner to
     * index the file using context, which must be set first. Returns true on success; on
     * IOException it logs, closes the stream if it was opened, and returns false.
     */
    public final boolean saveBitmapToImage(File path, String imageName, Bitmap imageToSave, Bitmap.CompressFormat compFormat) {

        File imageFile = new File(path, imageName);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(imageFile);

            imageToSave.compress(compFormat, 100, out);
            out.close();
            MediaScannerConnection.scanFile(
                    context, new String[]{imageFile.toString()}, null, null);
            return true;

        } catch (IOException e) {
            Log.e("app", String.valueOf(e.getMessage()));
            try {
                if (null != out) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return false;
        }
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Object doInBackground(Object[] myParams) {
        FileItem[] events = (FileItem[]) myParams;
        try {

            String baseFolder = "/storage/emulated/0/test";

            /** if the file not exist create it */
            File baseFile = new File(baseFolder);
            if (!baseFile.exists()) {
                baseFile.mkdir();
            }

            // Folders are named test0 to test(folderCount-1) and files teck0.JPG to
            // teck(filesPerFolder-1).JPG. For example, folderCount 2 and filesPerFolder 3 write
            // six files and raise two toasts.
            for (int i = 0; i < folderCount; i++) {
                String folderName = baseFolder + "/test" + i;
                File folderFile = new File(folderName);
                if (!folderFile.exists()) {
                    folderFile.mkdir();
                }
                for (int j = 0; j < filesPerFolder; j++) {
                    Bitmap finalBitmap = image;
                    String filename = "teck" + j + ".JPG";
                    saveBitmapToImage(folderFile, filename, finalBitmap, Bitmap.CompressFormat.JPEG);
                    if (isCancelled()) {
                        break;
                    }
                }

                // status is written here on the background thread and read by onProgressUpdate on
                // the UI thread; the Integer passed carries no meaning.
                this.status = folderName + " done";
                publishProgress(new Integer[]{0});
            }
        } catch (Exception e) {
        }
        return "You are at PostExecute";
    }

    @Override
    public final void onPostExecute(Object parent_result) {

        if (null != this.listener) {
            ((TestPicturesDialog) listener).dismiss();
        }


    }

    @Override
    public final void onProgressUpdate(Object[] param) {
        Integer[] param_integer = (Integer[]) param;
        if (null != this.listener) {


            String val = status;

            Toast.makeText(((TestPicturesDialog) listener).getActivity().getApplicationContext(), val, Toast.LENGTH_SHORT).show();
        }
    }

}
