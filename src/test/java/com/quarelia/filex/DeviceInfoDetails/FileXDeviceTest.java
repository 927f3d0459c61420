/*
 * Checks the device-info screen opened from home's MEMORY tile: each of its six tabs fills the
 * shared list with details unlike any earlier tab, the battery tab shows what a battery broadcast
 * reports, and the chosen tab still fills the list after the screen is recreated. The tests catch
 * the start request that home records, build the screen from it themselves, then tap tab chips and
 * read the list's texts.
 */
package com.quarelia.filex.DeviceInfoDetails;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.AppHarness;
import com.quarelia.filex.FilesActivitySearchTest;
import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileXDeviceTest {

    /** Home's MEMORY tile opens device info; each tab shows its own details; Battery reads the battery broadcast. */
    @Test
    public void tabsShowTheirDetails() throws Exception {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        // Level 45 on a scale of 50 is 90 percent; the status, plug type and technology are the
        // other values the battery tab is expected to show.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // A sticky broadcast stays with the system, so the screen gets it when it registers for
        // battery changes later, though nothing is sent after that.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        SuperExploperActivity home = AppHarness.startHome();
        home.findViewById(R.id.llHomeTopListMEMORY).performClick();
        // The tap only records the start; the screen is built from that Intent on the next line.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FileXDevice.class.getName(), intent.getComponent().getClassName());
        FileXDevice device = Robolectric.buildActivity(FileXDevice.class, intent).setup().get();
        AppHarness.settle();

        RecyclerView tabs = device.findViewById(R.id.rcvStorageTopPathsBar);
        RecyclerView list = device.findViewById(R.id.recyclerAudioFileView);
        List<List<String>> seen = new ArrayList<>();
        // Six tabs are visited in order; the battery tab is the last, index 5.
        for (int i = 0; i < 6; i++) {
            // The window is laid out before the scroll and again after it, so the chip at position
            // i gets a bound view holder to tap.
            FilesActivitySearchTest.layOut(device);
            tabs.scrollToPosition(i);
            FilesActivitySearchTest.layOut(device);
            View chip = tabs.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lltopCardFolderName);
            chip.performClick();
            AppHarness.settle();
            FilesActivitySearchTest.layOut(device);
            List<String> shown = AppHarness.shownTexts(list);
            assertFalse("tab " + i + " shows nothing", shown.isEmpty());
            // Each tab's texts must differ from every earlier tab's, not just from the previous
            // one.
            assertFalse("tab " + i + " shows the previous tab: " + shown, seen.contains(shown));
            seen.add(shown);
        }
        List<String> batteryTab = seen.get(5);
        assertTrue(batteryTab.toString(), batteryTab.contains("Charging"));
        // The battery percentage is 45 / 50 × 100 = 90.
        assertTrue(batteryTab.toString(), batteryTab.contains("90"));
        assertTrue(batteryTab.toString(), batteryTab.contains("Li-ion"));
        // BATTERY_PLUGGED_AC is shown as "AC".
        assertTrue(batteryTab.toString(), batteryTab.contains("AC"));
    }

    /** The chosen tab survives a rotation: the list still shows that tab's details. */
    @Test
    public void selectedTabKeptAfterRotation() throws Exception {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        SuperExploperActivity home = AppHarness.startHome();
        home.findViewById(R.id.llHomeTopListMEMORY).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The controller is kept so that the same screen can be recreated, as on a rotation.
        org.robolectric.android.controller.ActivityController<FileXDevice> controller =
                Robolectric.buildActivity(FileXDevice.class, intent).setup();
        FileXDevice device = controller.get();
        AppHarness.settle();

        // The user picks the CPU tab, then turns the phone.
        RecyclerView tabs = device.findViewById(R.id.rcvStorageTopPathsBar);
        FilesActivitySearchTest.layOut(device);
        // Index 2 is the CPU tab, already on screen after the layout, so no scrolling is needed.
        tabs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.lltopCardFolderName).performClick();
        AppHarness.settle();
        FilesActivitySearchTest.layOut(device);
        List<String> cpu = AppHarness.shownTexts(device.findViewById(R.id.recyclerAudioFileView));

        // recreate destroys this screen and builds a new one; the selected tab must come back with
        // its saved state.
        device = controller.recreate().get();
        AppHarness.settle();
        FilesActivitySearchTest.layOut(device);
        assertEquals(cpu, AppHarness.shownTexts(device.findViewById(R.id.recyclerAudioFileView)));
    }
}
