/*
 * Runs the SMB flow end to end in Robolectric against a live server, whose host, share, user,
 * password and local folder arrive as system properties. Each step taps a view through tap, which
 * idles the main looper, clicks and settles. It then finds the dialog fragment or list row that
 * appeared and builds any started FilesActivity from the captured intent. Results are checked in
 * two places: the server's folder on disk, read through smb.dir, and the files in the mounted
 * storage. list lays a RecyclerView out before rowShowing or names search it, because unlaid lists
 * have no rows.
 */
package com.quarelia.filex;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.adapters.CloudNodesDialogFragment;
import app.adapters.SmbNodeDialog;
import app.bottomsheet.CopyTargetsSheet;
import com.quarelia.filex.PhotoDisplay.PhotoActivityTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMB job from the home screen against the Samba server that scripts/samba.sh runs on loopback (surefire passes
 * its host, share, user, password and shared folder): scan, add the host, browse a share, copy each way.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbShareTest {

    /**
     * Read once when the class loads. A property that is not passed gives null, and the tests then
     * fail at their first check.
     */
    private static final String HOST = System.getProperty("smb.host");
    private static final String SHARE = System.getProperty("smb.share");

    @Test
    public void addHostFromHomeBrowseShareAndCopyBothWays() throws Exception {
        File storage = AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        File shared = new File(System.getProperty("smb.dir"));
        // Removing to-share.txt from the share first means the read at the end proves that this
        // run's copy arrived.
        new File(shared, "to-share.txt").delete();
        write(new File(shared, "from-share.txt"), "on the server");
        write(new File(storage, "to-share.txt"), "on the phone");

        SuperExploperActivity home = AppHarness.startHome();
        tap(home.findViewById(R.id.llHomeCloud));
        // The cloud tile shows CloudNodesDialogFragment. Its PC Shared row is what opens
        // SmbNodeDialog.
        View pcShared = rowShowing(list(shown(home, CloudNodesDialogFragment.class).getView(), R.id.rcl_cloud_nodes),
                "PC Shared");
        tap(pcShared.findViewById(R.id.llCloudListItem));
        SmbNodeDialog dialog = shown(home, SmbNodeDialog.class);

        tap(dialog.scanHostLayout);
        // The scan must find the loopback server among its hosts. Tapping that host's row must
        // copy the host into the server field.
        assertTrue(dialog.hostAdapter.items.toString(), dialog.hostAdapter.items.contains(HOST));
        tap(rowShowing(list(dialog.getView(), R.id.rcvScanSMBHost), HOST));
        assertEquals(HOST, dialog.serverEdit.getText().toString());

        dialog.userNameEdit.setText(System.getProperty("smb.user"));
        // A wrong password first: saving must show the error panel with the authentication message
        // instead of opening the share.
        dialog.passwordEdit.setText("wrong");
        tap(dialog.saveButton);
        assertEquals(View.VISIBLE, dialog.errorLayout.getVisibility());
        assertTrue(dialog.errorText.getText().toString(),
                dialog.errorText.getText().toString().contains("Authentication failed"));

        dialog.passwordEdit.setText(System.getProperty("smb.password"));
        tap(dialog.saveButton);
        // Saving with good credentials starts FilesActivity for a result, so the intent is taken
        // with getNextStartedActivityForResult, not getNextStartedActivity.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("SMB", opened.getStringExtra("STORAGE_TYPE"));
        FilesActivity smb = start(opened);
        assertTrue(names(smb).toString(), names(smb).contains(SHARE));
        // Tapping the share's row changes folder inside the same activity, so names is read again
        // from the same list.
        tap(rowShowing(list(smb.getWindow().getDecorView(), R.id.recyclerAudioFileView), SHARE));
        assertTrue(names(smb).toString(), names(smb).contains("from-share.txt"));

        itemMenu(smb, "from-share.txt", R.string.MORE_OPTION_COPY);
        // A null target takes the first row of the copy sheet, internal storage. Pasting there
        // puts the file at the storage root, where it is read back.
        FilesActivity paste = pickTarget(smb, null);
        tap(paste.findViewById(R.id.txtFilePasteOK));
        assertEquals("on the server", read(new File(storage, "from-share.txt")));

        tap(home.findViewById(R.id.llHomeTopListStorage));
        FilesActivity local = start(shadowOf(home).getNextStartedActivity());
        itemMenu(local, "to-share.txt", R.string.MORE_OPTION_COPY);
        // The reverse copy picks the row that names the host. The paste screen then steps into the
        // share before OK is tapped.
        paste = pickTarget(local, HOST);
        tap(rowShowing(list(paste.getWindow().getDecorView(), R.id.recyclerAudioFileView), SHARE));
        tap(paste.findViewById(R.id.txtFilePasteOK));
        assertEquals("on the phone", read(new File(shared, "to-share.txt")));
        // Besides the file on disk, the paste screen's own listing must show the new file.
        assertTrue(names(paste).toString(), names(paste).contains("to-share.txt"));
    }

    @Test
    public void aPictureOpenedInAShareFolderPagesThroughItsPicturesOnly() throws Exception {
        // The storage is not emptied here, because only the share's contents are checked.
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        File trips = new File(System.getProperty("smb.dir"), "Trips");
        write(new File(trips, "beach.png"), "png");
        write(new File(trips, "sea.jpg"), "jpg");
        write(new File(trips, "notes.txt"), "notes");
        // notes.txt and the Old folder sit beside the two pictures. The viewer must leave them out
        // and list only beach.png and sea.jpg.
        new File(trips, "Old").mkdirs();

        SuperExploperActivity home = AppHarness.startHome();
        tap(home.findViewById(R.id.llHomeCloud));
        tap(rowShowing(list(shown(home, CloudNodesDialogFragment.class).getView(), R.id.rcl_cloud_nodes), "PC Shared")
                .findViewById(R.id.llCloudListItem));
        SmbNodeDialog dialog = shown(home, SmbNodeDialog.class);
        dialog.serverEdit.setText(HOST);
        dialog.userNameEdit.setText(System.getProperty("smb.user"));
        dialog.passwordEdit.setText(System.getProperty("smb.password"));
        tap(dialog.saveButton);
        FilesActivity smb = start(shadowOf(home).getNextStartedActivityForResult().intent);
        // Each tap moves the same list one level down: into the share, into Trips, and then onto
        // the picture, which starts the viewer that viewerPages builds.
        for (String name : new String[] {SHARE, "Trips", "beach.png"}) {
            tap(rowShowing(list(smb.getWindow().getDecorView(), R.id.recyclerAudioFileView), name));
        }
        assertEquals(java.util.Arrays.asList("beach.png", "sea.jpg"), PhotoActivityTest.viewerPages(smb));
    }

    private static void tap(View view) {
        // Runs the main looper's work due within 600 ms before clicking. performClick returns
        // false when the view has no click listener, and that fails the test as not clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("not clickable", view.performClick());
        AppHarness.settle();
    }

    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the type that is attached and has a view wins. A fragment that
            // is only created or already removed does not count.
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static FilesActivity start(Intent intent) {
        // Fails with a clear message when the tap before it started no activity, instead of
        // failing inside Robolectric.
        assertNotNull("nothing was started", intent);
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
        AppHarness.settle();
        return files;
    }

    /** The recycler view with this id inside root, laid out at a phone's size. */
    private static RecyclerView list(View root, int id) {
        RecyclerView recycler = root.findViewById(id);
        // The 4000 px height is taller than a phone's screen, so long lists bind more rows. Rows
        // lying beyond 4000 px still do not exist and cannot be found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    /** The list's row whose texts include one that contains this text. */
    private static View rowShowing(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            for (String shown : AppHarness.shownTexts(recycler.getChildAt(i))) {
                if (shown.contains(text)) {
                    View row = recycler.getChildAt(i).findViewById(R.id.rlStorageListRow);
                    return row != null ? row : recycler.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> names(FilesActivity files) {
        List<String> names = new ArrayList<>();
        RecyclerView recycler = list(files.getWindow().getDecorView(), R.id.recyclerAudioFileView);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.list_tv_filename);
            // Only names that are shown count, so hidden name views in rows are skipped.
            if (name != null && name.isShown()) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static void itemMenu(FilesActivity files, String item, int label) {
        View row = rowShowing(list(files.getWindow().getDecorView(), R.id.recyclerAudioFileView), item);
        // rowShowing gives the inner row of a file list. Its parent holds the row's more button,
        // which opens the options popup searched next.
        tap(((View) row.getParent()).findViewById(R.id.imgStorageFileMore));
        // The option is found by its displayed label, read from the string resource, inside the
        // popup's own list.
        tap(rowShowing(list(files.moreOptionsPopup.getContentView(), R.id.rvMoreOptionsPopUp), files.getString(label))
                .findViewById(R.id.llPopUpFilesMoreOption));
    }

    /** In the copy target sheet, taps the row naming this text (null: the first, internal storage); opens the paste screen. */
    private static FilesActivity pickTarget(FilesActivity files, String target) {
        RecyclerView targets = list(shown(files, CopyTargetsSheet.class).getView(), R.id.dlgRclFileCopyTargets);
        // With a null target the first row is taken, which is internal storage; otherwise the row
        // is the one whose text contains the target.
        View row = target == null ? targets.getChildAt(0) : rowShowing(targets, target);
        tap(row.findViewById(R.id.llfilecopytarget));
        return start(shadowOf(files).getNextStartedActivity());
    }

    private static String read(File file) throws Exception {
        // Decoding as UTF-8 matches how write encodes, so the texts compare equal.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders, such as Trips, before the first file is written into
        // them.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
