package com.quarelia.filex;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start of the second launcher entry, the SQLite browser's tabbed home (app.filebrowser.MainActivity):
 * draws it to target/screens/sqlite-home.png and prints the texts it shows. Run with `mvn -B test -Dtest=SqliteStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SqliteStart {

    @Test
    public void start() throws Exception {
        // Storage and access are set up before the home starts, since it looks at them at its
        // start.
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        // the storage access this home asks for at its start, which the user has allowed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.filebrowser.MainActivity home = AppHarness.startSqliteHome();
        File png = AppHarness.drawWindow(home, new File("target/screens/sqlite-home.png"));
        System.out.println("SQLite home drawn to " + png.getAbsolutePath());
        System.out.println("It shows:");
        // Only texts in the activity's own window are listed; a dialog drawn in a window of its
        // own is not among them.
        for (String text : AppHarness.shownTexts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
