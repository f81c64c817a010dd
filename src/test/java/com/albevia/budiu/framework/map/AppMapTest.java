/*
 * Tests AppMap's static facade in two ways. The first test reverse-geocodes coordinates to a city,
 * asks for suggestions for a typed key in that city, and geocodes a chosen text. Each answer comes
 * later, so the test idles the main looper and then inspects what GeoListener recorded. The second
 * test hosts the map fragment in a FragmentActivity and registers the loaded, marker-click and
 * map-click callbacks. It then adds and updates a marker that carries a Bundle, lays the view out
 * and taps it to see which listener answers.
 */
package com.albevia.budiu.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppMapTest {

    /** Records what AppMap hands to the app's geocoder listener. */
    static class GeoListener implements AppMap.OnAppGetGeoCoderResultListener {
        /**
         * Each callback is appended in arrival order, reverse results together with their address.
         * This lets tests compare whole sequences rather than single flags.
         */
        final List<String> calls = new ArrayList<String>();
        Double[] latLng;
        String city;

        public void onAppGetGeoCodeResult(Double[] latLng) {
            calls.add("geo");
            this.latLng = latLng;
        }

        public void onAppGetReverseGeoCodeResult(String city, String address) {
            calls.add("reverse " + address);
            this.city = city;
        }

        public void onAppGetReverseGeoCodeDetail(String city, String province, String district, String street, String streetNumber) {
            calls.add("detail");
        }

        public void onFailed() {
            calls.add("failed");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fenceSearchPathReverseGeocodesACityThenSuggestsAndGeocodesTheChoice() {
        // ViewFence: the centre's city first, then suggestions for the typed key in that city
        GeoListener reverse = new GeoListener();
        AppMap.getLatLngToAddress(new Double[]{31.2304, 121.4737}, reverse);
        assertTrue(reverse.calls.isEmpty()); // answered later, on the main thread
        idle();
        assertEquals("上海市", reverse.city);
        // A reverse result must arrive as exactly two calls: the address first, then the detail.
        assertEquals(2, reverse.calls.size());
        assertTrue(reverse.calls.get(0).startsWith("reverse 上海市"));
        assertEquals("detail", reverse.calls.get(1));

        final List<String> keys = new ArrayList<String>();
        AppMap.OnAppGetSuggestionResultListener suggestions = new AppMap.OnAppGetSuggestionResultListener() {
            public void OnAppGetSuggestionResult(List<String> result) {
                keys.addAll(result);
            }

            public void onFailed() {
                keys.add("failed");
            }
        };
        AppMap.getSuggestionList(reverse.city, "人民", suggestions);
        idle();
        // At least three suggestions must come back, and every one must start with the typed key.
        assertTrue(keys.size() >= 3);
        for (String key : keys) assertTrue(key, key.startsWith("人民"));

        // no city or no key: no request, no callback
        keys.clear();
        AppMap.getSuggestionList(null, "人民", suggestions);
        AppMap.getSuggestionList("上海市", "", suggestions);
        idle();
        assertTrue(keys.isEmpty());

        // a chosen text is geocoded; the same text gives the same place
        GeoListener first = new GeoListener();
        GeoListener second = new GeoListener();
        AppMap.getAddressToLatLng("上海市", "人民广场", first);
        // Both listeners geocode the same text. Their latitudes must match each other and lie
        // within 0.2 degrees of 31.23.
        AppMap.getAddressToLatLng("上海市", "人民广场", second);
        idle();
        assertEquals(Arrays.asList("geo"), first.calls);
        assertEquals(second.latLng[0], first.latLng[0]);
        assertEquals(31.23, first.latLng[0], 0.2);
        GeoListener typed = new GeoListener();
        // With no city, a "lat,lng" text must come back as exactly 39.9 and 116.4. The following
        // lookup has a null longitude and must add no callback, because typed.calls may hold only
        // the single "geo".
        AppMap.getAddressToLatLng(null, "39.9,116.4", typed);
        AppMap.getLatLngToAddress(new Double[]{39.9, null}, typed);
        idle();
        assertEquals(Arrays.asList("geo"), typed.calls);
        assertEquals(39.9, typed.latLng[0], 1e-9);
        assertEquals(116.4, typed.latLng[1], 1e-9);
    }

    @Test
    public void markersComeBackToTheirClickListenerWithTheirExtrasAndTheMapReportsLoaded() {
        // The map is initialised with the application before any fragment is created.
        AppMap.init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment map = AppMap.getMapFragment(new Double[]{22.54, 114.06}, 15);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map, "map").commit();
        // Running the pending transaction now gives the fragment its view before the callbacks are
        // set and getView is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        final int[] loaded = {0};
        AppMap.setOnAppMapLoadedCallback(map, new AppMap.OnAppMapLoadedCallback() {
            public void onAppMapLoaded() {
                loaded[0]++;
            }
        });
        final List<Object> clicked = new ArrayList<Object>();
        AppMap.setOnAppMarkerClickListener(map, new AppMap.OnAppMarkerClickListener() {
            public boolean onAppMarkerClick(Object marker) {
                clicked.add(marker);
                return true;
            }
        });
        final List<Double[]> mapClicks = new ArrayList<Double[]>();
        AppMap.setOnAppMapClickListener(map, new AppMap.OnAppMapClickListener() {
            public boolean onAppMapPoiClick(AppMapPoi poi) {
                return false;
            }

            public void onAppMapClick(Double[] latlng) {
                mapClicks.add(latlng);
            }
        });
        idle();
        // After idling, the loaded callback must have fired exactly once.
        assertEquals(1, loaded[0]);

        Point run = new Point(114, 22);
        Bundle extra = new Bundle();
        extra.putParcelable("run", run);
        // The handle from addOverlay is passed to updateOverlay. From then on only the returned
        // handle is used for lookups and click matching.
        Object stale = AppMap.addOverlay(map, new AppMarkerOptions().position(22.54, 114.06).extraInfo(extra));
        // ViewHealthTrack keeps the handle updateOverlay returns and matches clicks against it
        Object marker = AppMap.updateOverlay(map, stale, new AppMarkerOptions().position(22.54, 114.06).extraInfo(extra));
        assertNotNull(marker);
        // getInfo must hand back the very Point object stored in the marker's Bundle.
        assertSame(run, AppMap.getInfo(marker, "run"));
        List<Double[]> line = new ArrayList<Double[]>();
        line.add(new Double[]{22.54, 114.06});
        line.add(new Double[]{22.55, 114.07});
        // A polyline added with the same Bundle must still give null for "run".
        assertNull(AppMap.getInfo(AppMap.addOverlay(map, new AppPolylineOptions().points(line).extraInfo(extra)), "run"));

        View view = map.getView();
        // The decor view is measured and laid out at 480 by 800 so the map view gets a real size.
        // The tap positions below are taken from its width and height.
        activity.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.getWindow().getDecorView().layout(0, 0, 480, 800);
        // The marker sits at the camera centre given to getMapFragment, so a tap at the view's
        // middle must reach the marker listener.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(1, clicked.size());
        assertSame(marker, clicked.get(0));

        // The corner tap misses the marker, so the marker count stays at 1 and the map click
        // listener fires once.
        tap(view, 5, 5);
        assertEquals(1, clicked.size());
        assertEquals(1, mapClicks.size());
        // a tap up and left of the centre is a point north-west of it (in the map's BD09 degrees)
        assertTrue(mapClicks.get(0)[0] > 22.54 && mapClicks.get(0)[1] < 114.06);

        // once removed (and the stale one with updateOverlay) no marker answers at the centre
        AppMap.removeOverlay(map, marker);
        // With the marker removed, the same centre tap now counts as a second map click.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(1, clicked.size());
        assertEquals(2, mapClicks.size());
    }

    /**
     * Sends DOWN and then UP at the same point with event times 50 ms apart. Both are dispatched
     * straight to the view, without the looper.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
