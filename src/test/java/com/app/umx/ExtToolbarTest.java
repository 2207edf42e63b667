/*
 * Opens MainActivity with a stored session and runs the shared logout check on its icon.
 */
package com.app.umx;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class ExtToolbarTest extends AppTestBase {

    @Test
    public void logoutIconOnColoursScreenAsksFirst() {
        login();
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.nestedscrollview).getVisibility() == View.VISIBLE);
        // Drops the activities started at launch, so the check sees only what logout opens.
        shadowOf(main).clearNextStartedActivities();
        assertLogoutAsksFirst(main);
    }
}
