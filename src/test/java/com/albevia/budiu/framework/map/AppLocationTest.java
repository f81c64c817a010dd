/*
 * Drives the AppLocation singleton with fixes simulated on the LocationManager shadow and checks
 * what its listeners receive. The singleton is shared across the process, so it is stopped first,
 * then initialised and started again. A continuous listener must receive the first fix exactly
 * once, with the accuracy as its radius and the degrees shifted. A one-shot request must be
 * answered from that last fix. Once the listener is cleared, a newer fix reaches neither listener.
 */
package com.albevia.budiu.framework.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLocationTest {

    /**
     * Builds a GPS-provider Location. The accuracy passed here is what the listener later receives
     * as its radius.
     */
    private static Location fix(double lat, double lng, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void aFedFixReachesTheListenerAsCommonCoordinatesAndOneShotRequestsGetTheLastFix() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AppLocation location = AppLocation.getInstance();
        location.stopLocation();
        location.init(app);
        location.startLocation();

        final List<Double[]> got = new ArrayList<Double[]>();
        final List<Double> radii = new ArrayList<Double>();
        location.setLocationListener(new AppLocation.OnAppLocationListener() {
            @Override
            public void onAppLocation(Double[] latlng, double radius) {
                got.add(latlng);
                radii.add(radius);
            }
        });
        long now = System.currentTimeMillis();
        shadowOf(manager).simulateLocation(fix(39.9087, 116.3975, 25f, now));
        // Idling runs any callbacks queued on the main looper before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        assertEquals(25.0, radii.get(0), 0.001);
        // GPS degrees come out shifted to GCJ02 (in Beijing about +0.0013 lat, +0.006 lng)
        assertEquals(39.9087 + 0.0013, got.get(0)[0], 0.0005);
        // Both coordinates are compared within 0.0005 degrees of the expected shift.
        assertEquals(116.3975 + 0.0062, got.get(0)[1], 0.0005);

        final List<Double[]> once = new ArrayList<Double[]>();
        location.requestLocation(new AppLocation.OnAppLocationListener() {
            @Override
            public void onAppLocation(Double[] latlng, double radius) {
                once.add(latlng);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, once.size());
        // The one-shot answer must carry exactly the latitude already delivered to the continuous
        // listener.
        assertEquals(got.get(0)[0], once.get(0)[0]);

        // a cleared listener hears no more fixes, nor does a one-shot request
        location.setLocationListener(null);
        // This fix is stamped one minute after the first, so it is the newer one.
        shadowOf(manager).simulateLocation(fix(31.23, 121.47, 10f, now + 60000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        // The count stays at 1, so the earlier one-shot listener is not called a second time.
        assertEquals(1, once.size());
        location.stopLocation();
    }
}
