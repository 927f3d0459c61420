package com.quarelia.filex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: starts the app as a user finds it (all-files access granted), draws the home
 * screen to target/screens/home.png and prints the texts it shows. Run with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Storage is mounted and all-files access granted before the home screen starts, so it
        // opens as a user who already gave that access sees it.
        AppHarness.mountStorage();
        AppHarness.grantAllFilesAccess();
        AppHarness.startDropbox(new File("target/dropbox")); // Dropbox's servers: the stand-ins over this folder
        SuperExploperActivity home = AppHarness.startHome();
        File png = AppHarness.drawWindow(home, new File("target/screens/home.png"));
        System.out.println("Home screen drawn to " + png.getAbsolutePath());
        System.out.println("It shows:");
        // Texts are read from the whole decor view, so every text the window shows is printed, not
        // only one list's.
        for (String text : AppHarness.shownTexts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
