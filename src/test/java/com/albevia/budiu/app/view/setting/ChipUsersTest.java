package com.albevia.budiu.app.view.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.albevia.budiu.R;
import java.util.concurrent.Callable;
import org.junit.Test;

/** Job 24: the users bound to the baby's chip. */
public class ChipUsersTest extends MineTabCase {

	@Test
	public void showsChipUsers() throws Exception {
		openMineTab();
		openBaby();
		go(R.id.view_monit_baby, R.id.re_bindlist_mb, R.id.view_bindlist);
		final ListView list = (ListView) page(R.id.view_bindlist).findViewById(R.id.lv_bindlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		View mother = list.getAdapter().getView(1, null, list);
		assertEquals("小布的妈妈", ((TextView) mother.findViewById(R.id.tv_bindrelation)).getText().toString());
		assertEquals("13900139000", ((TextView) mother.findViewById(R.id.tv_bindphone)).getText().toString());
	}
}
