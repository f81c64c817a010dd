package com.albevia.budiu.app.view.health;

import static org.junit.Assert.assertEquals;

import com.albevia.budiu.R;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Paging back to the first of the ten days loaded makes the ten before it load. */
public class HealthPagingTest extends HealthTabBase {

	@Test
	public void pagingBackToTheFirstDayLoadsTenMore() throws Exception {
		openHealthTab();
		// Nine taps from item 9 (today) reach item 0, day(9), the first day loaded.
		for (int i = 0; i < 9; i++) {
			tap(main.findViewById(R.id.re_turnleft));
		}
		// the first page asks for the ten days before it; the pager stays on the same day
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 20;
			}
		});
		// With ten days put in front, day(9) moves from item 0 to item 10.
		assertEquals(10, pager.getCurrentItem());
		assertEquals(day(9), pageText(R.id.tv_health_tittle));
		tap(main.findViewById(R.id.re_turnleft));
		// One more tap reaches day(10), the last of the newly loaded days.
		assertEquals(day(10), pageText(R.id.tv_health_tittle));
		assertEquals(figure(serverDay(day(10)), "pace", "content"), pageText(R.id.tv_stepvalue));
	}
}
