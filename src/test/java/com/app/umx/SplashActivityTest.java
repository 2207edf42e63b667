/*
 * Starts the splash screen, waits for it to store the reference lists in prefs, and checks that it
 * finishes into LoginActivity without a session and into MainActivity after login.
 */
package com.app.umx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void storesDataAndOpensLoginWithoutSession() {
        SplashActivity splash = start(SplashActivity.class);
        // Only weights are polled. The other lists are then asserted at once, so they must be
        // stored no later than weights.
        waitUntil(() -> !prefs().getWeights().isEmpty());
        assertFalse(prefs().getCurrencies().isEmpty());
        assertFalse(prefs().getPigments().isEmpty());
        assertFalse(prefs().getColorSystem().isEmpty());

        waitUntil(splash::isFinishing);
        assertEquals(LoginActivity.class, next(splash).getClass());
    }

    @Test
    public void opensMainWithStoredSession() {
        login();
        SplashActivity splash = start(SplashActivity.class);
        waitUntil(() -> !prefs().getWeights().isEmpty());
        waitUntil(splash::isFinishing);
        Activity main = next(splash);
        assertEquals(MainActivity.class, main.getClass());
    }
}
