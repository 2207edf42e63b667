/*
 * Checks MainActivity's bottom navigation and its FCM token upload with a logged-in session. The
 * first test registers fragment callbacks before setup, so the fragment made at launch is counted.
 * It then clicks the items in the order 1, 2, 3, 0 and expects the matching fragment and selected
 * item each time. The second test waits until the server's user record holds the token saved in
 * Prefs before launch.
 */
package com.app.umx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.umx.color.ColorFragment;
import com.app.umx.custom.list.CustomColorListFragment;
import com.app.umx.password.ChangePasswordFragment;
import com.app.umx.profile.EditProfileFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void itemsSwitchFragmentsColoursFirst() {
        login();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // get() without setup returns the activity before onCreate, so the callbacks see the first
        // fragment being created.
        MainActivity main = controller.get();
        List<Fragment> created = new ArrayList<>();
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                created.add(f);
            }
        }, false);
        controller.setup();
        ViewGroup nav = main.findViewById(R.id.meow_navigation);
        assertEquals(4, nav.getChildCount());
        assertTrue(nav.getChildAt(0).isSelected());
        assertTrue(shown(main) instanceof ColorFragment);
        // Only one fragment is created at launch; the other screens are not built ahead of use.
        assertEquals(1, created.size());

        Class<?>[] expected = {CustomColorListFragment.class, EditProfileFragment.class,
                ChangePasswordFragment.class, ColorFragment.class};
        for (int i = 0; i < 4; i++) {
            // (i + 1) % 4 visits items 1, 2, 3 and then 0, so the last click returns to colours.
            nav.getChildAt((i + 1) % 4).performClick();
            // Runs the pending transaction, so findFragmentById sees the new fragment at once.
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(expected[i], shown(main).getClass());
            assertTrue(nav.getChildAt((i + 1) % 4).isSelected());
        }
    }

    @Test
    public void postsStoredFcmToken() throws Exception {
        login();
        prefs().setFCM("main-token");
        start(MainActivity.class);
        waitUntil(() -> server.user(EMAIL).optString("fcm_token").equals("main-token"));
        // The upload also sends device_type, which must arrive as "0".
        assertEquals("0", server.user(EMAIL).getString("device_type"));
    }
}
