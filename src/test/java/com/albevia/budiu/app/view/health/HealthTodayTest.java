package com.albevia.budiu.app.view.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albevia.budiu.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Today's figures and half-hour bars, as the stand-in computes them from its seed. Today
 * grows while the test runs (the stand-in counts steps up to now), so each figure must lie between
 * the stand-in's answers just before and just after the app asked.
 */
public class HealthTodayTest extends HealthTabBase {

	@Test
	public void todaysFiguresAndBarsComeFromTheStandIn() throws Exception {
		main = login(PHONE, "123456");
		JsonObject before = serverDay(day(0));
		showHealthTab();
		JsonObject after = serverDay(day(0));
		// Ten days are loaded, today last at index 9.
		assertEquals(10, pager.getAdapter().getCount());
		assertEquals(9, pager.getCurrentItem());
		assertEquals("今天", pageText(R.id.tv_health_tittle));
		String steps = pageText(R.id.tv_stepvalue);
		// Today's figures grow during the test, so each must lie between the answers taken before
		// and after the tab was opened.
		between(before, "pace", steps, after);
		assertEquals(steps, pageText(R.id.tv_btn_step_value));
		between(before, "calories", pageText(R.id.tv_btn_calorie_value), after);
		between(before, "km", pageText(R.id.tv_btn_kilometre_value), after);
		tip(before, "pace", pageText(R.id.tv_hint), after);
		assertEquals(figure(after, "weather", "content") + "\n" + figure(after, "weather", "temperature") + "℃",
				pageText(R.id.tv_air));

		// 48 half-hour bars, the day's steps in all
		List<BarEntry> bars = ((BarChart) page().findViewById(R.id.chart)).getData().getDataSets().get(0).getEntries();
		assertEquals(48, bars.size());
		int sum = 0;
		// 48 slots make 24 hours in half-hours; each bar's x index must equal its slot.
		for (int i = 0; i < 48; i++) {
			assertEquals(i, bars.get(i).getXIndex());
			float v = bars.get(i).getVal();
			assertTrue(slot(before, i) <= v && v <= slot(after, i));
			// The cast drops fractions, so the steps text must match a sum of whole numbers
			// exactly.
			sum += (int) v;
		}
		assertEquals(steps, String.valueOf(sum));

		// the calorie tab puts the calories and their tip in the big figure
		tap(page().findViewById(R.id.re_btn_calorie));
		// The calorie tab copies the calorie value into the big figure.
		assertEquals(pageText(R.id.tv_btn_calorie_value), pageText(R.id.tv_stepvalue));
		tip(before, "calories", pageText(R.id.tv_hint), after);
	}

	private static float slot(JsonObject day, int i) {
		return day.getAsJsonArray("data").get(i).getAsJsonObject().get("content").getAsFloat();
	}

	private static void between(JsonObject before, String name, String shown, JsonObject after) {
		double v = Double.parseDouble(shown);
		assertTrue(name + " " + shown, Double.parseDouble(figure(before, name, "content")) <= v
				&& v <= Double.parseDouble(figure(after, name, "content")));
	}

	/** The tip for steps counted while the app asked: worded as before or after, its figure between theirs. */
	private static void tip(JsonObject before, String name, String shown, JsonObject after) {
		String a = figure(before, name, "tips"), b = figure(after, name, "tips");
		// Every run of digits and dots becomes '#', so the wording is compared without its
		// numbers: "1234 steps" and "1300 steps" both give "# steps".
		String words = shown.replaceAll("[0-9.]+", "#");
		assertTrue(shown, words.equals(a.replaceAll("[0-9.]+", "#")) || words.equals(b.replaceAll("[0-9.]+", "#")));
		// min and max are used because either of the two tips may hold the larger number.
		double v = last(shown), x = last(a), y = last(b);
		assertTrue(shown + " / " + a + " / " + b, Math.min(x, y) <= v && v <= Math.max(x, y));
	}

	private static double last(String tip) {
		// The last number in the tip, followed only by non-digits: "3.5 km, 1200 steps" gives
		// 1200. A tip with no digits gives 0.
		Matcher m = Pattern.compile("([0-9.]+)\\D*$").matcher(tip);
		return m.find() ? Double.parseDouble(m.group(1)) : 0;
	}
}
