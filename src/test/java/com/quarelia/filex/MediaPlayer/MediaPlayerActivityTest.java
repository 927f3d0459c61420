/*
 * Checks that a song in the storage list plays in the in-app player, by walking from the home
 * screen's storage entry to the file browser and tapping the song's row. Activities are never
 * started by the click itself; each recorded intent is fed to Robolectric.buildActivity. The two
 * static helpers are shared with the vault tests: findRow locates a clickable row by its visible
 * text and layOut gives the window a fixed phone-sized layout so list rows are created.
 */
package com.quarelia.filex.MediaPlayer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.FilesActivity;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media player: tapping a song in the storage list starts the in-app player on that file. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

    @Test
    public void tappedSongPlaysInApp() throws Exception {
        // Uses the vault tests' storage setup and writes a ten-byte file named song.mp3 at its
        // root, so the browser's first listing shows it.
        File storage = com.quarelia.filex.Vault.VaultPinTest.freshStorage();
        AppHarness.grantAllFilesAccess();
        File song = new File(storage, "song.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        SuperExploperActivity home = AppHarness.startHome();
        layOut(home);
        home.findViewById(R.id.llHomeTopListStorage).performClick();
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(FilesActivity.class.getName(), browse.getComponent().getClassName());
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, browse).setup().get();
        AppHarness.settle();
        layOut(files);

        View row = findRow(files.getWindow().getDecorView(), "song.mp3");
        // On failure the message lists every text the browser window shows.
        assertNotNull(AppHarness.shownTexts(files.getWindow().getDecorView()).toString(), row);
        row.performClick();
        AppHarness.settle();
        Intent play = shadowOf(files).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
        AppHarness.settle();
        assertFalse(player.isFinishing());
        // The player must take the file as audio, show its name, and hand the exact intent URI to
        // its VideoView, checked through the Robolectric shadow's recorded URI string.
        assertTrue(player.isAudio);
        assertEquals("song.mp3", player.messageView.getText().toString());
        assertNotNull(play.getData());
        assertEquals(play.getData().toString(), shadowOf(player.videoView).getVideoURIString());
    }

    /** The clickable row that shows the given text. */
    public static View findRow(View view, String text) {
        // Searches depth first for a TextView whose text equals the given text, then climbs
        // parents to the nearest view with a click listener. If the first matching TextView has no
        // clickable ancestor, null is returned at once and later matches are not tried; null is
        // also returned when no view shows the text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View v = view;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Measures the decor view at exactly 1080 by 2220 pixels and lays it out at that size, so list
     * and recycler views create their child rows for getChildAt and findRow.
     */
    static void layOut(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2220);
    }
}
