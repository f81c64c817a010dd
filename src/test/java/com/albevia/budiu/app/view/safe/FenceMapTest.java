/*
 * Drives the fence list and the map screen end to end: after reaching the Safe tab through
 * SafeTabSteps, it adds a fence from a preset name and a searched place, adds a second with a
 * typed name, then renames one. The app only starts each MapActivity by intent, so the test waits
 * for that intent, builds and sets up the activity itself, and after pressing the right bar button
 * waits until it is finishing before checking the list. The list field is shared with names(),
 * which reads the rows in order, so each expected name list gives the fence order after a step.
 */
package com.albevia.budiu.app.view.safe;

import static com.albevia.budiu.app.view.safe.SafeTabSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.budiu.AppTestBase;
import com.albevia.budiu.MapActivity;
import com.albevia.budiu.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Fences added and renamed on the map screen (MapActivity with ViewFence), opened from the
 * fence list; an empty name is refused.
 */
public class FenceMapTest extends AppTestBase {

	/**
	 * Assigned once the list is shown; names() reads it, so it must be set before any names() wait
	 * runs.
	 */
	private ListView list;

	@Test
	public void addsTwoFencesAndRenamesOne() throws Exception {
		Activity main = openSafeTab();
		click(safeView(main, R.id.rl_ourdoormonitor));
		list = (ListView) shown(main, R.id.lv_fenceitem_list_af);
		// Two fences exist before anything is added, and every later expectation appends to or
		// edits this order.
		waitFor(names("家", "学校"));

		// add: the map opens on the device's place; finishing without a name is refused
		click(main.findViewById(R.id.add_btn_lly_af));
		// started() waits for the intent the add button fired, and the test builds the activity
		// from it.
		Activity map = Robolectric.buildActivity(MapActivity.class, started(MapActivity.class)).setup().get();
		final TextView place = (TextView) map.findViewById(R.id.tv_location);
		// The location text fills in later; waiting for it makes devicePlace the device's own
		// place, which the search step must later replace.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return place.getText().length() > 0;
			}
		});
		final String devicePlace = place.getText().toString();
		click(map.findViewById(R.id.bar_rl_right));
		// Finishing with no name yet only shows this toast, so the screen stays open for the next
		// steps.
		assertEquals(map.getString(R.string.fence_nonull), ShadowToast.getTextOfLatestToast());

		// a preset name, a place found by search, finish
		click(map.findViewById(R.id.ll_fencename_ly_am));
		// nameDialog() finds the dialog by its OK button, since other dialogs may also be in the
		// shown list.
		Dialog dialog = nameDialog();
		click(dialog.findViewById(R.id.btn_fence_name1));
		click(dialog.findViewById(R.id.re_ok_bt));
		// The first preset button has filled the name, and OK must write it back to the map
		// screen.
		assertEquals("幼儿园", ((TextView) map.findViewById(R.id.tv_fencename_edit_am)).getText().toString());
		click(map.findViewById(R.id.re_search_hint));
		((EditText) map.findViewById(R.id.actv_location_value_am)).setText("阳光");
		final ListView suggestions = (ListView) map.findViewById(R.id.lv_route_list_am);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both counts must exceed one, so that row 1 exists as a laid-out view before it
				// is clicked.
				return suggestions.isShown() && suggestions.getCount() > 1 && suggestions.getChildCount() > 1;
			}
		});
		suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The place differs from the device's place only once the picked suggestion has
				// been applied.
				return !devicePlace.equals(place.getText().toString());
			}
		});
		click(map.findViewById(R.id.bar_rl_right));
		// Finishing means the screen closed itself after saving, and only then can the list show
		// the new fence.
		waitFor(finished(map));
		waitFor(names("家", "学校", "幼儿园"));

		// a second one, its name typed
		click(main.findViewById(R.id.add_btn_lly_af));
		// This add skips the place search, so only the typed name is set before finishing.
		map = Robolectric.buildActivity(MapActivity.class, started(MapActivity.class)).setup().get();
		click(map.findViewById(R.id.ll_fencename_ly_am));
		dialog = nameDialog();
		((EditText) dialog.findViewById(R.id.edt_fence_name)).setText("舅舅家");
		click(dialog.findViewById(R.id.re_ok_bt));
		click(map.findViewById(R.id.bar_rl_right));
		waitFor(finished(map));
		waitFor(names("家", "学校", "幼儿园", "舅舅家"));

		// rename "幼儿园" to "公园"
		list.performItemClick(list.getChildAt(2), 2, 2);
		map = Robolectric.buildActivity(MapActivity.class, started(MapActivity.class)).setup().get();
		// An edit opens with the fence's current name already filled in.
		assertEquals("幼儿园", ((TextView) map.findViewById(R.id.tv_fencename_edit_am)).getText().toString());
		click(map.findViewById(R.id.ll_fencename_ly_am));
		dialog = nameDialog();
		click(dialog.findViewById(R.id.btn_fence_name6));
		click(dialog.findViewById(R.id.re_ok_bt));
		click(map.findViewById(R.id.bar_rl_right));
		waitFor(finished(map));
		waitFor(names("家", "学校", "公园", "舅舅家"));
	}

	/** The fence name dialog last shown. */
	private static Dialog nameDialog() {
		// Keeps the last match in the shown list, so the latest showing name dialog wins; it is
		// null when none is showing.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.re_ok_bt) != null) {
				found = d;
			}
		}
		return found;
	}

	private static Callable<Boolean> finished(final Activity act) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return act.isFinishing();
			}
		};
	}

	private Callable<Boolean> names(final String... expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checking both counts makes the wait retry while rows are still being laid out.
				if (list.getCount() != expected.length || list.getChildCount() != expected.length) {
					return false;
				}
				for (int i = 0; i < expected.length; i++) {
					View row = list.getChildAt(i);
					if (!expected[i].equals(((TextView) row.findViewById(R.id.fence_name)).getText().toString())) {
						return false;
					}
				}
				return true;
			}
		};
	}
}
