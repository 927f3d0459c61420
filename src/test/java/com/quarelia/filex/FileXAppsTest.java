/*
 * Checks the apps screen opened from home's Apps tile: it lists installed user apps by label,
 * leaves out those flagged as system apps, and narrows the list when text goes into its filter
 * box. install puts made-up packages into Robolectric's package manager so the screen has apps to
 * read; SuperExploperActivity records the start, and the test builds the screen from that Intent.
 */
package com.quarelia.filex;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileXAppsTest {

    /**
     * Puts a package into the shadow package manager with the given label; other tests can call it
     * too.
     */
    public static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1.0-beta";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel sets the name shown without needing a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM is what separates a system app from a user app here; zero means user app.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Each package gets an APK path under /data/app named after the package.
        info.applicationInfo.publicSourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Home's Apps tile lists the user apps (not system ones); the filter box narrows the list by name. */
    @Test
    public void listsUserAppsAndFilters() throws Exception {
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        install("org.example.notes", "Pocket Notes", false);
        install("org.example.maps", "City Maps", false);
        // The one system app must stay off the list.
        install("android.system.clock", "System Clock", true);

        SuperExploperActivity home = AppHarness.startHome();
        home.findViewById(R.id.llHomeTopListApps).performClick();
        // The tile only records a start, so the screen is built from the captured Intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FileXApps.class.getName(), intent.getComponent().getClassName());

        FileXApps apps = Robolectric.buildActivity(FileXApps.class, intent).setup().get();
        AppHarness.settle();
        FilesActivitySearchTest.layOut(apps);
        List<String> shown = AppHarness.shownTexts(apps.findViewById(R.id.recyclerAudioFileView));
        assertTrue(shown.toString(), shown.contains("Pocket Notes"));
        assertTrue(shown.toString(), shown.contains("City Maps"));
        // Leaving out the system app is what shows that the system flag is read.
        assertFalse(shown.toString(), shown.contains("System Clock"));

        ((EditText) apps.findViewById(R.id.edtFilesFilterText)).setText("maps");
        // The filter takes effect after the looper and background tasks run, so settle comes
        // before reading the list.
        AppHarness.settle();
        FilesActivitySearchTest.layOut(apps);
        shown = AppHarness.shownTexts(apps.findViewById(R.id.recyclerAudioFileView));
        assertTrue(shown.toString(), shown.contains("City Maps"));
        // The "maps" filter keeps City Maps and drops Pocket Notes, so the match is made against
        // the label and not case-sensitively.
        assertFalse(shown.toString(), shown.contains("Pocket Notes"));
    }
}
