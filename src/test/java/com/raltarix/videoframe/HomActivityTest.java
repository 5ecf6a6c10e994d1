/*
 * Checks the start screen's button under Robolectric. Without the permission, a click only
 * requests it; a denial then starts nothing and a grant opens MyAllVideosActivity. With the
 * permission granted beforehand, a click opens the picker without any request.
 */
package com.raltarix.videoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Button;

import com.raltarix.videoframe.selectvideos.MyAllVideosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomActivityTest {

    @Test
    public void buttonAsksForThePermissionThenOpensThePicker() {
        HomActivity home = Robolectric.buildActivity(HomActivity.class).setup().get();
        // The button is the only child of the content view.
        Button button = (Button) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Select Video", button.getText().toString());
        ShadowActivity shadow = shadowOf(home);

        button.performClick();
        // only the permission request starts, not the picker
        assertNull(shadow.getNextStartedActivity().getComponent());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // READ_MEDIA_VIDEO means the test runs on Android 13 or later, where readVideoPermission
        // picks it.
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, request.requestedPermissions[0]);

        // The result is fed back by hand with the code and permissions the request used.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts no activity at all.
        assertNull(shadow.getNextStartedActivity());
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MyAllVideosActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonOpensThePickerAtOnceWhenGranted() {
        HomActivity home = Robolectric.buildActivity(HomActivity.class).setup().get();
        // Granted before the click, so checkSelfPermission succeeds.
        shadowOf(home).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // No request is made when the permission is already held.
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertEquals(MyAllVideosActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
