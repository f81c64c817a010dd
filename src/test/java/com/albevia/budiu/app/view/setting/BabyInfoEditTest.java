/*
 * Drives the baby detail page through each of its editors (name, height, weight, sex, relation)
 * and then reads back what the server stored through stored(). Each editor is opened with go()
 * from view_monit_baby, and each save returns to that page. The test waits for that page's label
 * to change before opening the next row, so the steps must run in this order. The last checks
 * compare the first entry of the stored babylist with what the labels showed.
 */
package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;
import com.albevia.budiu.R;
import com.google.gson.JsonObject;
import java.util.concurrent.Callable;
import org.junit.Test;

import org.robolectric.shadows.ShadowDialog;
/** One baby's name (an empty one refused first), height, weight, sex and relation. */
public class BabyInfoEditTest extends MineTabCase {

	@Test
	public void editsBabyInfo() throws Exception {
		openMineTab();
		// openBaby picks the list's first baby and waits for its name to read "小布", so that is the
		// name being replaced.
		openBaby();
		go(R.id.view_monit_baby, R.id.re_name_mb, R.id.view_baby_name);
		// An empty name is typed, and save is tapped with click() rather than go(), because the
		// page must not change. A dialog comes up instead.
		type(R.id.view_baby_name, R.id.edt_name, "");
		click(page(R.id.view_baby_name).findViewById(R.id.bar_rl_right));
		// The condition holds only once the latest dialog is showing and its tv_content_text
		// carries the refusal text.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing()
						&& "用户名不能为空！".equals(((TextView) d.findViewById(R.id.tv_content_text)).getText().toString());
			}
		});
		ShadowDialog.getLatestDialog().dismiss();
		type(R.id.view_baby_name, R.id.edt_name, "布丁");
		go(R.id.view_baby_name, R.id.bar_rl_right, R.id.view_monit_baby);
		// The label is awaited with waitText rather than read once, since it takes the new name
		// only after the save goes through.
		waitText(R.id.view_monit_baby, R.id.tv_name_mb, "布丁");

		go(R.id.view_monit_baby, R.id.re_height_mb, R.id.view_baby_height);
		// The editor holds the bare number "112", while the page label and the stored value carry
		// the unit, as in "118cm" below.
		assertEquals("112", text(R.id.view_baby_height, R.id.edt_babyheight));
		// the clear button empties the field
		click(page(R.id.view_baby_height).findViewById(R.id.re_delheight));
		assertEquals("", text(R.id.view_baby_height, R.id.edt_babyheight));
		type(R.id.view_baby_height, R.id.edt_babyheight, "118");
		go(R.id.view_baby_height, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_height_mb, "118cm");

		go(R.id.view_monit_baby, R.id.re_weight_mb, R.id.view_baby_weight);
		// Weight has no preset check; only the clear button emptying the field is asserted.
		click(page(R.id.view_baby_weight).findViewById(R.id.re_delweight));
		assertEquals("", text(R.id.view_baby_weight, R.id.edt_babyweight));
		type(R.id.view_baby_weight, R.id.edt_babyweight, "21");
		go(R.id.view_baby_weight, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_weight_mb, "21kg");

		go(R.id.view_monit_baby, R.id.re_sex_mb, R.id.view_sex_select);
		click(page(R.id.view_sex_select).findViewById(R.id.re_girl_vss));
		go(R.id.view_sex_select, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_sex_mb, "女孩");

		go(R.id.view_monit_baby, R.id.re_relation_mb, R.id.view_babyrelation_edit);
		click(page(R.id.view_babyrelation_edit).findViewById(R.id.rl_grandfather_f_vss));
		go(R.id.view_babyrelation_edit, R.id.bar_rl_right, R.id.view_monit_baby);
		waitText(R.id.view_monit_baby, R.id.tv_relation_mb, "爷爷");

		// stored() asks the server for the current user's baby list; entry 0 is the one baby
		// edited above.
		JsonObject baby = stored().getAsJsonArray("babylist").get(0).getAsJsonObject();
		assertEquals("布丁", baby.get("baby_nickname").getAsString());
		assertEquals("118cm", baby.get("baby_height").getAsString());
		assertEquals("21kg", baby.get("baby_weight").getAsString());
		// The girl row chosen earlier is stored as gender "2".
		assertEquals("2", baby.get("baby_gender").getAsString());
		assertEquals("爷爷", baby.get("role").getAsString());
		// The icon field must not hold a weight-style value ending in "kg".
		assertFalse(baby.get("baby_icon").getAsString().endsWith("kg"));
	}
}
