package com.albevia.budiu.app.view.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.albevia.budiu.HomeTestBase;
import com.albevia.budiu.MainActivity;
import com.albevia.budiu.R;
import com.albevia.budiu.framework.ui.UIControler;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests of the points, store, FAQ, guide and about pages share: the start from the
 * launcher with a login of the stand-in's seeded user, the mine tab, and steps through the views.
 */
public abstract class PagesCase extends HomeTestBase {

	protected MainActivity main;

	/** Launcher, login, the main screen, then the mine tab. */
	protected void openMineTab() throws Exception {
		main = login(PHONE, "123456");
		clickTab(main, R.id.btn_setting_ah);
	}

	protected static View page(int id) {
		return (View) UIControler.getInstance().getViewByID(id);
	}

	/** Clicks a view of a page (MonkeyClick drops clicks 300 ms apart), then waits for the page next. */
	protected static void go(int pageId, int viewId, final int next) throws Exception {
		Thread.sleep(320);
		page(pageId).findViewById(viewId).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(next).isShown();
			}
		});
	}

	/** The address the web view of a page was last asked to load, once it was asked. */
	protected static String loaded(final int pageId, final int webId) throws Exception {
		final String[] url = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View web = page(pageId).findViewById(webId);
				if (!(web instanceof WebView)) {
					web = ((android.view.ViewGroup) web).getChildAt(0);
				}
				return web != null && (url[0] = shadowOf((WebView) web).getLastLoadedUrl()) != null;
			}
		});
		return url[0];
	}

	/** The next activity started of that class, or with no class named for null (others are skipped). */
	protected static Intent started(final Class<?> cls) throws Exception {
		final Intent[] got = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (cls == null ? i.getComponent() == null
							: i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
						got[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return got[0];
	}
}
