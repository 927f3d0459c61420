/*
 * Scans a range of hosts sharing an address prefix for an open TCP port 445 on a background
 * thread. hostStatus is indexed by host number and keeps each result, with 0 meaning not yet
 * tested, so a host settled by the first pass is not probed again in the second. Each open host is
 * published, and the UI-thread callback adds its address once to the listener dialog's list and
 * results. When the task ends it increments the dialog's finished count, hiding the busy bar once
 * that count reaches the dialog's batch size.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import app.adapters.SmbNodeDialog;
import app.lists.HostListAdapter;
import app.model.FileItem;

public final class SmbScanTask extends AsyncTask {

    public interface ScanListener {
    }

    // per host: -1 = no SMB port, 1 = SMB port open
    public int[] hostStatus;

    /**
     * Inclusive bounds; hostStatus must have more than endHost entries.
     */
    public int startHost, endHost;

    public ArrayList<Integer> excludedHosts = null;

    public int timeoutMs = 4000;

    public String hostPrefix = "";

    public ScanListener listener = null;

    // first probes the hosts already known, then walks the whole range
    public final void scanHosts() {
        // First pass: only hosts listed in excludedHosts are probed, so they are reported before
        // the full sweep; with excludedHosts null this pass does nothing.
        for (int i = startHost; i <= endHost; ++i) {
            if (isCancelled()) break;
            if (excludedHosts == null || excludedHosts.indexOf(Integer.valueOf(i)) == -1) continue;
            String currentAddr = hostPrefix + "." + i;
            Log.d("SMBSCAN","HIST: " + Thread.currentThread() + ":" + currentAddr);
            // Hosts already marked -1 are not probed again.
            if (hostStatus[i] == -1) continue;
            // A failed lookup or probe leaves the status unchanged, so the second pass tries that
            // host again.
            try {
                if (isPortOpen(InetAddress.getByName(currentAddr), timeoutMs)) {
                    Log.d("SMBSCAN","Found: " + i);
                    hostStatus[i] = 1;
                    publishProgress(new Integer[]{i});
                } else {
                    hostStatus[i] = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = startHost; i <= endHost; ++i) {
            if (isCancelled()) break;
            String currentAddr = hostPrefix + "." + i;
            Log.d("SMBSCAN","TEST: " + Thread.currentThread() + ":" + currentAddr);

            // Host 1 is never probed in this pass. Hosts settled in the first pass are not probed
            // again: open ones are published once more without a connection, closed ones are
            // skipped. For example, with range 1 to 3 and excludedHosts [3], the first pass probes
            // .3 and the second probes only .2.
            if (i == 1 || hostStatus[i] == -1) continue;
            if (hostStatus[i] == 1) {
                Log.d("SMBSCAN","Found: " + i);
                publishProgress(new Integer[]{i});
                continue;
            }

            try {
                if (isPortOpen(InetAddress.getByName(currentAddr), timeoutMs)) {
                    Log.d("SMBSCAN","Found: " + i);
                    hostStatus[i] = 1;
                    publishProgress(new Integer[]{i});
                } else {
                    hostStatus[i] = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if a TCP connection to port 445 completes within the timeout in
     * milliseconds; any IOException, including a timeout or refusal, gives false.
     */
    public final boolean isPortOpen(InetAddress addr, int timeimeout) {
        boolean didOpen = false;
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(addr, 445), timeimeout);
            s.close();
            didOpen = true;
        } catch (IOException e) {

        }
        return didOpen;
    }

    @Override
    public final Object doInBackground(Object[] myParams) {
        FileItem[] events = (FileItem[]) myParams;
        try {
            scanHosts();
        } catch (Exception e) {
        }
        return "PostExecute";
    }

    @Override
    public final void onPostExecute(Object parent_result) {
        if (null != this.listener) {
            SmbNodeDialog dialog = (SmbNodeDialog) listener;
            dialog.finishedCount++;
            Log.v(SmbNodeDialog.TAG, "mCurrentFinished=" + dialog.finishedCount + ", max=" + dialog.batchSize);
            // The bar is hidden only when the count equals batchSize exactly, so each task sharing
            // the dialog must report here once.
            if (dialog.finishedCount == dialog.batchSize) {
                dialog.busyBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onProgressUpdate(Object[] param) {
        Integer[] param_integer = (Integer[]) param;


        if (null != this.listener) {
            int value = param_integer[0].intValue();
            SmbNodeDialog dialog = (SmbNodeDialog) listener;
            // Synchronizing on the dialog and checking indexOf means an address published more
            // than once, as the second pass can do, is listed only once in the adapter and in
            // scanResults.
            synchronized (dialog) {
                String addr = dialog.hostPrefix + "." + value;
                HostListAdapter adapter = dialog.hostAdapter;
                if (adapter.items.indexOf(addr) == -1) {
                    adapter.items.add(addr);
                    adapter.notifyItemInserted(adapter.items.size() - 1);
                }
                if (dialog.scanResults.indexOf(addr) == -1) {
                    dialog.scanResults.add(addr);
                }
            }
        }
    }
}
