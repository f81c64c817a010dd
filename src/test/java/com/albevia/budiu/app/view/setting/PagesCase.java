package com.albevia.budiu.app.view.setting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** The mine tab's steps, and what the tests of its web pages and About us need besides. */
public abstract class PagesCase extends MineTabCase {

	/** The web view of a page: the view of that id, or the one the page put in it. */
	protected static WebView web(int pageId, int webId) {
		View web = page(pageId).findViewById(webId);
		// Where the page wraps its web view in a container, only the container's first child is
		// taken.
		return (WebView) (web instanceof WebView ? web : ((ViewGroup) web).getChildAt(0));
	}

	/** The address the web view of a page was last asked to load, once it was asked. */
	protected static String loaded(final int pageId, final int webId) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for any load at all; the address returned is the last one at that moment.
				return shadowOf(web(pageId, webId)).getLastLoadedUrl() != null;
			}
		});
		return shadowOf(web(pageId, webId)).getLastLoadedUrl();
	}

	/** The next activity started that names no class (a dial, a share sheet). */
	protected static Intent startedImplicit() throws Exception {
		final Intent[] got = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					// Intents naming a component are taken off the queue and lost while searching.
					if (i.getComponent() == null) {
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
