/*
 * Logs in and clicks the three bottom tabs in turn. For each tab it checks that the tab's own view
 * shows and that only that tab's icon uses its selected picture. From the Safe tab it then opens
 * the fence list, the Bluetooth view and the messages one after another and leaves each with back.
 * Each first-level view shows inside fl_root_content in place of ll_main_content, and UIControler
 * looks the view up by id, so every step checks that the two containers have swapped.
 */
package com.albevia.budiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.albevia.budiu.framework.ui.UIControler;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The three tabs, and the Safe tab's first-level views opened and left. */
public class HomeTabsTest extends HomeTestBase {

    @Test
    public void tabsAndFirstLevelViewsOpenAndComeBack() throws Exception {
        final MainActivity main = login(PHONE, "123456");
        // Each row holds the icon view id, its default drawable and its selected drawable; the row
        // index is the tab index that assertIcons takes as selected.
        int[][] icons = {{R.id.img_safe, R.drawable.delegate_safe_default, R.drawable.delegate_safe_selected},
                {R.id.img_health, R.drawable.delegate_health_default, R.drawable.delegate_health_selected},
                {R.id.img_setting, R.drawable.delegate_my_default, R.drawable.delegate_my_selected}};
        assertIcons(main, icons, 0);
        clickTab(main, R.id.btn_health_ah);
        // The Health tab's view shows while the Safe map is hidden, so the tab replaced the
        // content rather than adding to it.
        assertTrue(main.findViewById(R.id.tv_health_today).isShown());
        assertFalse(main.findViewById(R.id.map_safe).isShown());
        assertIcons(main, icons, 1);
        clickTab(main, R.id.btn_setting_ah);
        assertTrue(main.findViewById(R.id.re_babylist_vset).isShown());
        assertIcons(main, icons, 2);
        clickTab(main, R.id.btn_safe_ah);
        assertTrue(main.findViewById(R.id.map_safe).isShown());
        assertIcons(main, icons, 0);

        // The "+" folds out the fence and Bluetooth entries; the bar's right button is the messages.
        main.findViewById(R.id.rl_outdoormonitor_safefence_hide).performClick();
        // The fold-out must be visible before its entries can take a click.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_ourdoormonitor).getVisibility());
        // Each pair is the view to click and the first-level view that must then show, which is
        // found through UIControler by its id.
        int[][] entries = {{R.id.rl_ourdoormonitor, R.id.view_fencelist},
                {R.id.rl_safefence, R.id.view_bluetooth}, {R.id.bar_rl_right, R.id.view_message}};
        for (final int[] entry : entries) {
            // Waits past the 300 ms that a click needs after the last one, as clickTab does, so
            // that no click is dropped.
            Thread.sleep(310);
            main.findViewById(entry[0]).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return main.findViewById(R.id.fl_root_content).isShown()
                            && ((View) UIControler.getInstance().getViewByID(entry[1])).isShown();
                }
            });
            // The main content is hidden while a first-level view is up.
            assertFalse(main.findViewById(R.id.ll_main_content).isShown());
            // Back must close the first-level view and bring the main content back, without
            // finishing the activity.
            main.onBackPressed();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return main.findViewById(R.id.ll_main_content).isShown();
                }
            });
            assertFalse(main.findViewById(R.id.fl_root_content).isShown());
        }
    }

    /** Each tab shows its own icon, the selected one in its selected picture. */
    private static void assertIcons(MainActivity main, int[][] icons, int selected) {
        // The expected resource is column 2 for the selected tab and column 1 for the others; for
        // selected 1, the health icon expects delegate_health_selected while the safe and my icons
        // expect their defaults.
        for (int i = 0; i < icons.length; i++) {
            Drawable d = ((ImageView) main.findViewById(icons[i][0])).getDrawable();
            assertTrue(d instanceof BitmapDrawable);
            // Robolectric's bitmap shadow records the resource the bitmap was decoded from, which
            // tells the two pictures apart.
            assertEquals(icons[i][i == selected ? 2 : 1], shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId());
        }
    }
}
