/*
 * Starts the app at the splash screen with nothing stored. It checks that the splash opens
 * WelcomeActivity and has filled the country and city tables. The splash's delay runs on the main
 * looper's clock, so the test advances that clock 50 ms at a time until an activity has been
 * started, with 10000 as the wait limit.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * With nothing stored, the splash fills the country and city tables from assets/config (1090
     * data 2) and opens WelcomeActivity.
     */
    @Test
    public void splashOpensWelcome() {
        // Fails early if the application Robolectric built is not the app's Controller.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Controller);

        final SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        final Intent[] next = new Intent[1];
        // The splash waits its logo delay on the main looper's clock before moving on.
        TestServers.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        }, 10000);

        // The tables are checked only after the next screen was started, so they must be filled
        // before the splash moves on.
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(DatabaseHelper.getInstance().getCountryDao().queryAllCountries().isEmpty());
        assertFalse(DatabaseHelper.getInstance().getCityDao().queryAllCities().isEmpty());
    }
}
