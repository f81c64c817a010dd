/*
 * Registers a TargetView class under id 7001 through UIControler and a Component object under 7002
 * through ComponentControler. It then sends messages through a UIObservable and through the
 * CommonObservable singleton, and reads the static GOT queue to see which handler each reached. A
 * message to one target goes to that target's viewHandle. Net data sent to both ids must reach
 * each netHandle in the order given, and a message with source -1 must produce nothing.
 */
package com.albevia.budiu.framework.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.albevia.budiu.framework.io.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Not yet in src/test/java: framework/ui compiles only once UnCeHandler (and so BudiuApplication and
 * EntryActivity) does; move it there then. It passed with that chain cut locally.
 *
 * UIObservable/CommonObservable messages reach the view or component registered under the target id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UIObserverTest {

    /**
     * GOT is static because TargetView is handed to UIControler only as a class. Its capacity is
     * 10, and add throws IllegalStateException once it is full.
     */
    static final BlockingQueue<String> GOT = new ArrayBlockingQueue<String>(10);

    public static class TargetView extends FVCBase {
        public TargetView(Context context) { super(context); }
        @Override public void init() { }
        @Override public void viewHandle(Request data) {
            // Records the source and target ids as "view:from>to", so the assertion checks both
            // travelled with the message.
            GOT.add("view:" + data.getIntExtra("view_from", -1) + ">" + data.getIntExtra("view_to", -1));
        }
        @Override public void netHandle(Request data) { GOT.add("view:net"); }
    }

    static class Component implements UIObservableHandler {
        public void updateView(int target, Request data) { }
        public void viewHandle(Request data) { GOT.add("component:" + data.getIntExtra("view_to", -1)); }
        public void netHandle(Request data) { GOT.add("component:net"); }
    }

    @Test
    public void requestGoesToTheViewOrComponentUnderTheTargetId() throws Exception {
        GOT.clear();
        UIControler.getInstance().init(RuntimeEnvironment.getApplication(),
                new Object[][] { { 7001, TargetView.class, null, null } });
        ComponentControler.getInstance().addUIObservable(7002, new Component());
        UIObservable observable = new UIObservable();
        // registObserver is called before any updateData on this observable.
        observable.registObserver();

        observable.updateData(5, 7001, new Request());
        assertEquals("view:5>7001", GOT.poll(5, TimeUnit.SECONDS));
        observable.updateData(5, 7002, new Request());
        assertEquals("component:7002", GOT.poll(5, TimeUnit.SECONDS));
        // No source id: dropped.
        observable.updateData(-1, 7001, new Request());
        CommonObservable.getInstance().updateNetData(9, new int[] { 7001, 7002 }, new Request());
        assertEquals("view:net", GOT.poll(5, TimeUnit.SECONDS));
        assertEquals("component:net", GOT.poll(5, TimeUnit.SECONDS));
        assertNull(GOT.poll(200, TimeUnit.MILLISECONDS));
        ComponentControler.getInstance().delUIObservable(7002);
        // The view registered for 7001 must still be retrievable by its id after the messages.
        assertNotNull(UIControler.getInstance().getViewByID(7001));
    }
}
