/*
 * Opens yesterday's share page from the health tab and compares its texts with the server's record
 * of that day. It then taps the first share button and checks the chooser. The chooser must wrap
 * an image/jpeg SEND intent whose stream decodes to a bitmap exactly the size of the share view.
 * NATIVE graphics mode gives real pixels for the picture and for decoding it.
 */
package com.albevia.budiu.app.view.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.ui.UIControler;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** A day's share page, and the picture of it handed to the share sheet. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthShareTest extends HealthTabBase {

	@Test
	public void sharingADaySendsAPictureOfItsFigures() throws Exception {
		openHealthTab();
		// The pager opens on today, so one tap to the left shows yesterday, day(1).
		tap(main.findViewById(R.id.re_turnleft));
		tap(page().findViewById(R.id.img_share));
		final View share = (View) UIControler.getInstance().getViewByID(R.id.view_health_pkshare);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for shown alone could let the asserts run before the name text is set.
				return share.isShown() && ((TextView) share.findViewById(R.id.tv_share_name)).length() > 0;
			}
		});
		// The tip and day count come from the whole reply. The steps, calories and km come from
		// the day's record inside it, keyed by epoch seconds.
		JsonObject reply = serverReply(day(1));
		JsonObject yesterday = serverDay(day(1));
		assertEquals("小布@" + day(1), text(share, R.id.tv_share_name));
		assertEquals(figure(yesterday, "pace", "content"), text(share, R.id.tv_steps_value));
		assertEquals(figure(yesterday, "calories", "content"), text(share, R.id.tv_caloris_value));
		assertEquals(figure(yesterday, "km", "content"), text(share, R.id.tv_km_value));
		assertEquals(figure(reply, "work", "tips"), text(share, R.id.tv_share_hint));
		assertEquals(figure(reply, "work", "content"), text(share, R.id.tv_share_days));

		// WeChat moments: the share sheet gets a JPEG picture of the whole page
		tap(share.findViewById(R.id.re_share1));
		// (the share also earns points: their pop-up, if started already, is the most recent start)
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// An intent from createChooser has no component, so a start with a component is the other
		// one, and the next start is taken instead.
		if (chooser != null && chooser.getComponent() != null) {
			chooser = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(picture);
		InputStream in = main.getContentResolver().openInputStream(picture);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		// The same width and height as the share view show that the picture is the whole page, not
		// part of it.
		assertEquals(share.getWidth(), bitmap.getWidth());
		assertEquals(share.getHeight(), bitmap.getHeight());
		// the share buttons hidden for the picture are back
		assertEquals(View.VISIBLE, share.findViewById(R.id.ly_share_bottom).getVisibility());
	}
}
