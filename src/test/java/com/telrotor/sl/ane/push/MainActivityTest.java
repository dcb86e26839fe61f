/*
 * Drives the push MainActivity's one button, starting with push off. The first click must start
 * NotificationService with this device's id and port 8812 and store push_enabled as true in the
 * config preferences. The second click must stop the service, store false and set
 * NotificationService.isManuelStop. The preference is written before the activity is built, so the
 * button starts unselected.
 */
package com.telrotor.sl.ane.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.telrotor.push.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonSwitchesPushOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", 0).edit().putBoolean("push_enabled", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button btn = (Button) activity.findViewById(R.id.btn);
        assertFalse(btn.isSelected());
        // Drops any services the activity started while being set up, so getNextStartedService
        // sees only the one from the click.
        shadowOf(app).clearStartedServices();

        btn.performClick();
        assertEquals("ON", btn.getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(PushUtil.getDeviceId(app), started.getStringExtra("deviceID"));
        assertEquals("8812", started.getStringExtra("port"));
        assertTrue(app.getSharedPreferences("config", 0).getBoolean("push_enabled", false));

        btn.performClick();
        assertEquals("OFF", btn.getText().toString());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The default of true means a missing key would also fail this check, so passing shows
        // that false was actually written.
        assertFalse(app.getSharedPreferences("config", 0).getBoolean("push_enabled", true));
        assertTrue(NotificationService.isManuelStop);
    }
}
