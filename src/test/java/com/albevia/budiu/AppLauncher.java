package com.albevia.budiu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Starts the program" on the Robolectric host: resolves the LAUNCHER activity from the manifest,
 * starts it, and writes target/run/screen.png and target/run/view-tree.txt.
 * Not named *Test, so `mvn test` skips it; run it with `mvn -q -Prun` (exec:exec of main below).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in AndroidManifest.xml", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

        File dir = Screens.outputDir("run");
        Bitmap bitmap = Screens.draw(activity);
        File png = Screens.writePng(bitmap, new File(dir, "screen.png"));
        String tree = Screens.viewTree(activity.getWindow().getDecorView());
        File txt = new File(dir, "view-tree.txt");
        Files.write(txt.toPath(), tree.getBytes(StandardCharsets.UTF_8));

        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launched:    " + cls.getName() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        System.out.println("Screenshot:  " + png.getAbsolutePath());
        System.out.println("View tree:   " + txt.getAbsolutePath());
        System.out.print(tree);
        assertTrue("blank screenshot", Screens.distinctColors(bitmap) > 1);
    }
}
