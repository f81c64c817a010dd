/*
 * Walks the update path from About us. A check offers a newer version in an AlertDialog, and
 * accepting it starts UpdateDialogActivity. That activity's download button fetches the APK and
 * then starts an install view. The downloaded file is compared byte for byte with what the server
 * serves at the same URL, and the progress bar must reach 100.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.albevia.budiu.R;
import com.albevia.budiu.UpdateDialogActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** About us finds the stand-in's newer version, and the update downloads it to the end. */
public class UpdateDownloadTest extends PagesCase {

	@Test
	public void downloadsNewerVersion() throws Exception {
		openMineTab();
		go(R.id.view_setting, R.id.re_systemsettings_vset, R.id.view_system_settings);
		go(R.id.view_system_settings, R.id.re_aboutus_st, R.id.view_about_us);
		// The main screen's daily check may have offered it already; the dialog looked for is a new one.
		final List<Dialog> before = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		click(page(R.id.view_about_us).findViewById(R.id.re_check_update));
		final AlertDialog[] offer = new AlertDialog[1];
		// Keeps the last AlertDialog that is showing and was not in the snapshot taken before the
		// click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (!before.contains(d) && d instanceof AlertDialog && d.isShowing()) {
						offer[0] = (AlertDialog) d;
					}
				}
				return offer[0] != null;
			}
		});
		assertEquals("有新版本啦(2.0.8)，快去升级哦！", shadowOf(offer[0]).getMessage().toString());
		// Accepting the offer launches UpdateDialogActivity, which started() picks out below.
		offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The activity is built from the intent the app actually sent, so edt_loadurl shows the
		// download address that intent carries.
		final UpdateDialogActivity update = Robolectric.buildActivity(UpdateDialogActivity.class,
				started(UpdateDialogActivity.class)).setup().get();
		String url = ((EditText) update.findViewById(R.id.edt_loadurl)).getText().toString();
		assertEquals(server.baseUrl() + "/files/budiu-2.0.8.apk", url);
		update.findViewById(R.id.btn_loadurl).performClick();
		final Intent[] install = new Intent[1];
		// The assignment inside the condition captures the first activity the update screen starts
		// after the download, which is the install intent.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (install[0] = shadowOf(update).getNextStartedActivity()) != null;
			}
		});
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.download_progress)).getProgress());
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals("budiu-2.0.8.apk", apk.getName());
		// Fetches the same URL again and requires the saved file to match it exactly.
		assertArrayEquals(new URL(url).openStream().readAllBytes(), Files.readAllBytes(apk.toPath()));
		// The update screen closes itself after handing off the install.
		assertTrue(update.isFinishing());
	}
}
