package com.albevia.budiu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import com.albevia.budiu.framework.bluetooth.service.BluetoothService;
import com.albevia.budiu.stub.StubServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * "Starts the program" on the Robolectric host, as a first run of the app: the server stand-in
 * (unless -Dbudiu.server names a running one), external storage mounted, the Bluetooth service's
 * binder registered; then the manifest's launcher (EntryActivity) with the launch ad, its 2 s timer,
 * the guide it opens, and the login screen the guide's last page leads to.
 * Writes target/run/entry.png, guide.png and screen.png (the final screen) and view-tree.txt.
 * Not named *Test, so `mvn test` skips it; run it with `mvn -q -Prun` (exec:exec of main below).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Lets the exec plugin run the test as a program: it prints each failure's trace and exits 0
     * only if every test passed, else 1.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = null;
        String named = System.getProperty("budiu.server");
        if (named == null || named.trim().isEmpty()) {
            server = StubServer.start(0).pointApp();
        }
        System.out.println("Server:      " + System.getProperty("budiu.server"));
        // Without mounted external storage, the app's start would not find its storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent bind = new Intent("com.albevia.budiu.framework.bluetooth.BluetoothService").setPackage(app.getPackageName());
        // Registered before the looper runs the application's first bind, so that its rebind
        // gets this binder; the service is created after (creating it idles the looper).
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class, bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, BluetoothService.class), service.get().onBind(bind));
        service.create();
        idle();

        // The launch intent is taken from the manifest, so the run follows whatever activity is
        // declared MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in AndroidManifest.xml", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(cls, launch).setup().get();

        // The launch ad: asked of the server in onResume, its image fetched on a worker thread.
        ImageView ad = (ImageView) entry.findViewById(R.id.img_cooperation);
        // The ad view starts out with the splash bitmap, and the ad counts as shown once the width
        // changes. An ad exactly as wide as entry_welcome would read as "not shown".
        int splash = ((BitmapDrawable) entry.getResources().getDrawable(R.drawable.entry_welcome)).getBitmap().getWidth();
        // Waits at most 10 s of wall time, idling the looper so the worker thread's post can land.
        // If it times out, the run goes on without the ad.
        long until = System.currentTimeMillis() + 10000;
        while (imageWidth(ad) == splash && System.currentTimeMillis() < until) {
            idle();
            Thread.sleep(10);
        }
        System.out.println("Launch ad:   " + (imageWidth(ad) != splash ? "shown, " + imageWidth(ad) + " px wide" : "not shown"));
        File dir = Screens.outputDir("run");
        report(entry, new File(dir, "entry.png"), false);

        // EntryActivity's 2 s timer, then the scene it switches to.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        idle();
        Activity next = startNext(app);
        // The guide appears only on a first run. Otherwise next is already the screen after it.
        if (next instanceof GuideActivity) {
            report(next, new File(dir, "guide.png"), false);
            // The guide's last page: its enter button ends the first run.
            ViewPager pager = (ViewPager) next.findViewById(R.id.viewpager);
            // Jumps to the last page without animation, so its enter button is there to click at
            // once.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            idle();
            next.findViewById(R.id.enter_app).performClick();
            idle();
            next = startNext(app);
        }
        // Only the final screen writes view-tree.txt and prints the tree.
        Bitmap bitmap = report(next, new File(dir, "screen.png"), true);
        // The server is stopped before the assertion, so a blank screen still stops it. An earlier
        // exception leaves it running.
        if (server != null) {
            server.stop();
        }
        // A screenshot of one colour means nothing was drawn.
        assertTrue("blank screenshot", Screens.distinctColors(bitmap) > 1);
    }

    private static int imageWidth(ImageView view) {
        // Throws ClassCastException if the view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the last one asked for, as the system would. */
    private static Activity startNext(Application app) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is built
        // only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup takes the activity through create, start and resume, as the system would before
        // showing it.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c.get();
    }

    private static Bitmap report(Activity activity, File png, boolean last) throws Exception {
        Bitmap bitmap = Screens.draw(activity);
        Screens.writePng(bitmap, png);
        String tree = Screens.viewTree(activity.getWindow().getDecorView());
        System.out.println("Screen:      " + activity.getClass().getName() + " (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ") -> " + png.getAbsolutePath());
        if (last) {
            File txt = new File(png.getParentFile(), "view-tree.txt");
            Files.write(txt.toPath(), tree.getBytes(StandardCharsets.UTF_8));
            System.out.println("View tree:   " + txt.getAbsolutePath());
            System.out.print(tree);
        }
        return bitmap;
    }
}
