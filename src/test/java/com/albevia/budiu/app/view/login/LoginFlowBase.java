package com.albevia.budiu.app.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albevia.budiu.AppTestBase;
import com.albevia.budiu.EntryActivity;
import com.albevia.budiu.LoginActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.app.config.AppContext;
import com.albevia.budiu.framework.config.Constants;
import com.albevia.budiu.framework.dir.DirType;
import com.albevia.budiu.framework.ui.UIControler;
import com.albevia.budiu.framework.utils.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 4-7 are run from the app's start (EntryActivity, second run) through the login flow's own
 * views. The app keeps its state in static singletons, as in one process, so each job is its own
 * test class (one JVM each).
 */
public abstract class LoginFlowBase extends AppTestBase {

    /**
     * Grows until code() resets it. Writes and reads lock on it because the server may print from
     * other threads.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    protected Activity login;

    /** Keeps the stand-in's output, to read the codes it "sends". */
    @Before
    public void keepOutput() {
        out = System.out;
        // Everything printed still reaches the real output as well as the buffer. Autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
    }

    @After
    public void restoreOut() {
        // Puts back the stream that keepOutput replaced, so nothing is captured after the test.
        System.setOut(out);
    }

    /** The second start of the app (the guide was seen): the launcher activity, then LoginActivity. */
    protected Activity startApp() throws Exception {
        // With app_first_login false, EntryActivity skips the guide and starts LoginActivity. The
        // assert below depends on it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.APPNAME, Context.MODE_PRIVATE)
                .edit().putBoolean("app_first_login", false).commit();
        final Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the assignment keeps it
                // for after the wait.
                return (next[0] = shadowOf(entry).getNextStartedActivity()) != null;
            }
        });
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        waitFor(shown(R.id.view_login));
        return login;
    }

    /** True once the login flow shows the view registered under id. */
    protected static Callable<Boolean> shown(final int id) {
        return new Callable<Boolean>() {
            public Boolean call() {
                View v = (View) UIControler.getInstance().getViewByID(id);
                // A registered view that is not yet added to the flow has no parent and counts as
                // not shown.
                return v.getParent() != null && v.isShown();
            }
        };
    }

    protected View view(int viewId, int childId) {
        return ((View) UIControler.getInstance().getViewByID(viewId)).findViewById(childId);
    }

    protected void type(int viewId, int childId, String text) {
        ((EditText) view(viewId, childId)).setText(text);
    }

    /** A tap, after the 300 ms that MonkeyClick needs between two taps. */
    protected void tap(View v) throws Exception {
        // Both real time and the looper's clock move past the 300 ms gap.
        Thread.sleep(310);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
        // Fails on a view without a click listener.
        assertTrue(v.performClick());
    }

    protected void tap(int viewId, int childId) throws Exception {
        tap(view(viewId, childId));
    }

    /**
     * The text of the app's message dialog (CustomDialog) once it was shown, even if it closed itself
     * since; the text is then cleared, so the next call waits for the next message.
     */
    protected String dialogText() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_content_text);
                return t != null && d.findViewById(R.id.re_content).getVisibility() == View.VISIBLE
                        && t.getText().length() > 0;
            }
        });
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = (TextView) d.findViewById(R.id.tv_content_text);
        String text = t.getText().toString();
        // Clearing the text keeps a reused dialog from matching again until a new message is set.
        t.setText("");
        d.dismiss();
        return text;
    }

    protected String toast() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        String text = ShadowToast.getTextOfLatestToast();
        // Reset so the next call waits for a new toast rather than returning this one.
        ShadowToast.reset();
        return text;
    }

    /** The code the stand-in printed as sent to phone (the last one). */
    protected String code(final String phone) throws Exception {
        // The pattern runs over everything printed since the last reset. The loop keeps the last
        // match, so a code sent again overrides the first.
        final Pattern p = Pattern.compile("to " + phone + ": verification code (\\d+)");
        final String[] code = new String[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String s;
                synchronized (printed) {
                    s = printed.toString();
                }
                Matcher m = p.matcher(s);
                while (m.find()) {
                    code[0] = m.group(1);
                }
                return code[0] != null;
            }
        });
        synchronized (printed) {
            // Emptied after reading, so the next call waits for a newly printed line even for the
            // same phone.
            printed.reset();
        }
        return code[0];
    }

    protected void loginAs(String phone, String password) throws Exception {
        type(R.id.view_login, R.id.edt_phonenumber_al, phone);
        type(R.id.view_login, R.id.edt_password_al, password);
        tap(R.id.view_login, R.id.btn_login_al);
    }

    protected Intent waitForStart(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each started intent is returned once; a second call waits for a later start.
                return (next[0] = shadowOf(a).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /** Waits for the app's two-button dialog and taps its first (positive) button. */
    protected void confirmDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.re_btn1) != null
                        && d.findViewById(R.id.re_btn1).getVisibility() == View.VISIBLE;
            }
        });
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.re_btn1));
    }

    /** The avatar files saved for the account phone. */
    protected static String[] avatars(String phone) {
        // The account's directory is named by the MD5 of the phone. A missing directory lists as
        // null, which gives an empty array.
        File dir = new File(AppContext.getInstance().getDirectoryManager().getDirPath(DirType.USER)
                + File.separator + MD5Utils.getMD5(phone));
        String[] names = dir.list();
        return names == null ? new String[0] : names;
    }
}
