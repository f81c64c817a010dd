/*
 * Robolectric tests of the first launch. setUp resets a static flag, builds the entry activity and
 * waits until its ad image holds the 1080-px bitmap. Each test then follows the app's own activity
 * starts with start(), which checks the class of the next recorded start, builds that activity
 * from its intent and idles. The first test lets the ad time out into the guide, leaves from its
 * last page to the login screen, and checks the first-login flag and the copied alarm sound. The
 * second taps the ad, checks the page it loads, and goes back to the guide.
 */
package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.AppData;
import com.albevia.budiu.framework.dir.DirType;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The first run: the launch ad from the server, the guide, then the login screen. */
public class StartTest extends AppTestBase {

    private EntryActivity entry;

    @Before
    public void launch() throws Exception {
        // The flag is static, so it outlives a test in the same JVM; clearing it makes this launch
        // start from the uninitialised state.
        EntryActivity.isInited = false;
        // setup() runs the activity through create, start, resume and becoming visible before the
        // view lookup.
        entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        final ImageView ad = (ImageView) entry.findViewById(R.id.img_cooperation);
        // The stand-in draws the ad 1080 px wide, the size EntryActivity asks for.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == 1080;
            }
        });
    }

    @Test
    public void theAdTimesOutToTheGuideWhoseLastPageEndsTheFirstRun() {
        // Moves the main looper's clock 2000 ms ahead, so that tasks the entry screen posted for
        // that span run, the ad's timeout among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        GuideActivity guide = (GuideActivity) start(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // Item 2 is the third page. With smoothScroll false the pager switches at once, with no
        // scroll animation left for idle() to finish.
        pager.setCurrentItem(2, false);
        idle();
        guide.findViewById(R.id.enter_app).performClick();

        LoginActivity login = (LoginActivity) start(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.edt_phonenumber_al));
        // The default is true, so reading false proves the app stored false under this key.
        assertFalse(AppData.getInstance().getBoolean("app_first_login", true));
        // init() copied the alarm sound out of the assets.
        assertTrue(new File(AppContext.getInstance().getDirectoryManager().getDirPath(DirType.APP_BASE),
                "alarm.mp3").length() > 0);
    }

    @Test
    public void tappingTheAdOpensItsPageAndBackGoesOnToTheGuide() {
        entry.findViewById(R.id.img_cooperation).performClick();
        CooperationActivity page = (CooperationActivity) start(CooperationActivity.class);
        // ShadowWebView records the last URL passed to loadUrl, so no page really loads.
        String url = shadowOf((WebView) page.findViewById(R.id.web_cooperation)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/ad/summer", url);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two seconds with the ad page open start nothing more, so the ad's timeout does not also
        // open the guide. peek leaves the record unchanged.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Only this left bar button leads on to the guide, checked by the start() call after it.
        page.findViewById(R.id.bar_rl_left).performClick();
        start(GuideActivity.class);
    }

    /** Starts the activity the app asked for last, after checking it is of the given class. */
    private static Activity start(Class<? extends Activity> cls) {
        // The intent is taken off Robolectric's record of starts, so each start is checked once;
        // null means the app started nothing.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building with the app's own intent keeps its extras for the new activity.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }
}
