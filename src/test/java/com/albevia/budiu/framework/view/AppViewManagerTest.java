/*
 * HostActivity puts a FrameLayout root into its content view, installs an AppViewManagerImpl on it
 * and passes back presses to the manager. Page objects are built from the Requests made by page(),
 * and they add their lifecycle callbacks to the static EVENTS list. Each test gets a host from
 * host(), starts pages, runs the main looper with idle(), and then checks the stack size, the
 * primary page, the pager item and the order of logged events. The "retain" flag in the intent
 * decides whether the last page stays on back or clear; the two tests cover true and false.
 */
package com.albevia.budiu.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.animator.DefaultPageAnimator;
import com.albevia.budiu.framework.animator.PageAnimator;
import com.albevia.budiu.framework.io.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The page stack of AppViewManagerImpl in an activity: start, back, end node, clear. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppViewManagerTest {

    /**
     * Because this list is static, every Page in every test writes to it; host() empties it so
     * each test sees only its own events.
     */
    static final List<String> EVENTS = new ArrayList<String>();

    /** Hosts the manager like LoginActivity; "retain" in the intent is install's second argument. */
    public static class HostActivity extends Activity implements ViewActivity {
        AppViewManager manager;
        /**
         * Counts calls to onFinish, which the manager makes when the stack cannot pop further.
         */
        int finishes;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The root needs this id because install on the next lines looks for R.id.container,
            // and setContentView has to run before the manager is built.
            root.setId(R.id.container);
            setContentView(root);
            manager = new AppViewManagerImpl(this);
            // If the intent has no "retain" extra, the value is true.
            manager.install(R.id.container, getIntent().getBooleanExtra("retain", true));
        }

        @Override
        public void onBackPressed() {
            manager.onBackPressed();
        }

        public AppViewManager getAppViewManager() { return manager; }
        public void onFinish() { finishes++; }
        public void setIdentity(int identity) { }
        public int getIdentity() { return -1; }
        public void updateView(int target, Request data) { }
        public void viewHandle(Request data) { }
        public void netHandle(Request data) { }
    }

    /** A page that logs "name:event"; the "animate" extra gives it the default slide. */
    public static class Page extends FrameLayout implements AppView {
        private Request request;
        private Activity activity;
        private boolean primary;

        public Page(Context context) { super(context); }

        String name() { return request.getStringExtra("name"); }

        /**
         * The callback fires only when the value changes, so a repeated call logs nothing, and
         * each page switch logs one leave and one active.
         */
        public void setPrimary(boolean isPrimary) {
            if (isPrimary != primary) {
                primary = isPrimary;
                if (isPrimary) onUserActive(); else onUserLeave();
            }
        }
        public boolean isUserActive() { return primary; }
        public boolean isEndNode() { return false; }
        public void onUserActive() { EVENTS.add(name() + ":active"); }
        public void onUserLeave() { EVENTS.add(name() + ":leave"); }
        public void setSlideable(boolean slideable) { }
        public boolean isSlideable() { return false; }
        public void onAttach(Activity a) { activity = a; EVENTS.add(name() + ":attach"); }
        public void onDetach() { activity = null; EVENTS.add(name() + ":detach"); }
        public ViewActivity getAppViewActivity() { return (ViewActivity) activity; }
        public void startView(Request r) { }
        public void setRequest(Request r) { request = r; }
        public Request getRequest() { return request; }
        public int getIdentity() { return 0; }
        public PageAnimator onCreatePageAnimator() {
            // Only a request with "animate" set to true gets a slide; otherwise the page has no
            // animator.
            return request.getBooleanExtra("animate", false) ? DefaultPageAnimator.INSTANCE : null;
        }
        public Bundle saveState(Bundle b) { return b; }
        public void restoreState(Bundle b) { }
        public void updateView(int target, Request data) { }
        public void viewHandle(Request data) { }
        public void netHandle(Request data) { }
    }

    /**
     * The Request names Page.class as the view to build, and carries the name and animate extras
     * that Page reads back.
     */
    private static Request page(String name, boolean animate) {
        Request r = new Request(Page.class);
        r.putExtra("name", name);
        r.putExtra("animate", animate);
        return r;
    }

    private static void idle() {
        // Moves the paused main looper's clock forward by two seconds, so delayed posts and slide
        // animations that fit in that time run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String name(AppView view) {
        // A null view gives a null name, so a check on an empty stack compares with null instead
        // of throwing.
        return view == null ? null : ((Page) view).name();
    }

    private static HostActivity host(boolean retain) {
        EVENTS.clear();
        android.content.Intent intent = new android.content.Intent();
        intent.putExtra("retain", retain);
        // setup() runs the lifecycle through onCreate, so the manager is installed before the test
        // gets the activity.
        return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    }

    @Test
    public void startTwoPagesThenBackPopsToTheFirst() {
        HostActivity activity = host(true);
        AppViewManager manager = activity.manager;
        manager.startView(page("first", false));
        idle();
        manager.startView(page("second", true));
        idle();
        // The pager is looked up by the implementation's container id so the test can read its
        // current item and child count.
        ViewPager pager = (ViewPager) activity.findViewById(AppViewManagerImpl.FRAGMENT_CONTAINER_ID);
        assertEquals(2, manager.getViews().size());
        assertEquals("second", name(manager.getPrimaryView()));
        assertEquals(1, pager.getCurrentItem());

        // The second page slides away, then is finished when the pager is idle.
        activity.onBackPressed();
        idle();
        assertEquals(1, manager.getViews().size());
        assertEquals("first", name(manager.getPrimaryView()));
        assertEquals(0, pager.getCurrentItem());
        assertEquals(1, pager.getChildCount());
        // Starting "second" attaches it before "first" leaves; on back, "second" leaves and
        // "first" becomes active before "second" is detached.
        assertEquals("[first:attach, first:active, second:attach, first:leave, second:active,"
                + " second:leave, first:active, second:detach]", EVENTS.toString());

        // The retained root stays; back on it is the activity's onFinish.
        activity.onBackPressed();
        idle();
        // With retain true, back on the last page keeps it (size stays 1) and calls onFinish once
        // instead.
        assertEquals(1, manager.getViews().size());
        assertEquals(1, activity.finishes);
    }

    @Test
    public void endNodeStartLeavesOnlyTheNewPageAndClearingFinishesTheActivity() {
        HostActivity activity = host(false);
        AppViewManager manager = activity.manager;
        manager.startView(page("a", false));
        // Both starts run before a single idle, so queued work is drained together.
        manager.startView(page("b", false));
        idle();
        // The second argument true starts "c" as an end node; the test expects "a" and "b" to be
        // removed, leaving only "c".
        manager.startView(page("c", false), true);
        idle();
        assertEquals(1, manager.getViews().size());
        assertEquals("c", name(manager.getPrimaryView()));
        assertEquals(0, activity.finishes);

        // With retain false, clearing empties the stack, and the test expects onFinish to be
        // called exactly once.
        manager.clearViews(null);
        idle();
        assertEquals(0, manager.getViews().size());
        assertNull(manager.getPrimaryView());
        assertEquals(1, activity.finishes);
        assertSame(null, manager.getTopView());
    }
}
