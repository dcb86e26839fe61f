/*
 * Tests LocationController's two location requests under Robolectric. Each test registers a
 * receiver for the LOCATION broadcast, makes its request, feeds a GPS fix through the shadow
 * LocationManager, and reads the JSON the controller broadcasts back. The fix test expects the
 * coordinates under data.lat and data.long. The name test points the geocode_url preference at a
 * local GeocodeServer and expects city, province and country with code 0. The fix is simulated
 * only after the request runs, so any listener the request sets up is already in place to receive
 * it.
 */
package com.telrotor.sl.ane.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;


import com.telrotor.sociallanguage.TestServers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.GeocodeServer;

@RunWith(RobolectricTestRunner.class)
public class LocationControllerTest {

    @Test
    public void getLocationBroadcastsTheFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = askWithFix(app, () -> LocationController.getLocation(app), 31.2304, 121.4737);
        // Broadcasts are delivered through the main looper, so it is run until idle before the
        // received intents are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("getLocation", received.get(0).getStringExtra("code"));
        // read as CompleteProfileActivity.parseLocationJSON reads it
        JSONObject data = new JSONObject(received.get(0).getStringExtra("level")).getJSONObject("data");
        assertEquals(31.2304, data.getDouble("lat"), 1e-9);
        assertEquals(121.4737, data.getDouble("long"), 1e-9);
    }

    @Test
    public void getLocationNameBroadcastsCityProvinceAndCountryOfTheFix() throws Exception {
        // Port 0 lets the geocoder take a free port; url() then gives the address written into
        // geocode_url.
        GeocodeServer geocoder = GeocodeServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("geocode_url", geocoder.url()).commit();
        List<Intent> received = askWithFix(app, () -> LocationController.getLocationName(app), 31.10, 121.60);
        // The name needs a round trip to the geocoder before it is broadcast, so this waits up to
        // 10000 ms instead of only idling the looper.
        TestServers.waitFor(() -> !received.isEmpty(), 10000);
        geocoder.stop();

        assertEquals("getLocationName", received.get(0).getStringExtra("code"));
        JSONObject level = new JSONObject(received.get(0).getStringExtra("level"));
        assertEquals(0, level.getInt("code"));
        JSONObject data = level.getJSONObject("data");
        assertEquals("Shanghai", data.getString("city"));
        assertEquals("Shanghai", data.getString("province"));
        assertEquals("China", data.getString("country"));
    }

    /** Grants location, listens for LOCATION broadcasts, runs ask, then delivers a GPS fix. */
    private static List<Intent> askWithFix(Application app, Runnable ask, double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final List<Intent> received = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("LOCATION"), Context.RECEIVER_NOT_EXPORTED);

        ask.run();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf(lm).simulateLocation(fix);
        return received;
    }
}
