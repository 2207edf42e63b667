/*
 * Checks MarshMallowPermission against a Robolectric activity. Its check methods must report each
 * permission as granted or not. Each request method must ask for exactly one permission with a
 * fixed code: 2 for external storage and 3 for camera.
 */
package com.app.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MarshMallowPermissionTest {

    @Test
    public void checksAndRequestsWithTheirCodes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarshMallowPermission permission = new MarshMallowPermission(activity);
        // Only camera is granted, so the storage check must return false. This shows that the two
        // checks read different permissions.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(permission.checkPermissionForCamera());
        assertFalse(permission.checkPermissionForExternalStorage());

        permission.requestPermissionForExternalStorage();
        // Robolectric records the last request instead of showing a system dialog, so its code and
        // permission array can be read back.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        permission.requestPermissionForCamera();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
    }
}
