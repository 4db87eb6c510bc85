package com.seltalia.smartscan.shadows;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera stand-in that also remembers the camera the app opened last, so a test can feed it frames. */
@Implements(Camera.class)
public class ShadowFrameCamera extends ShadowCamera {

    /**
     * Static, so it outlives the test that set it; it is null until the app calls Camera.open().
     */
    private static Camera lastOpened;

    @Implementation
    protected static Camera open() {
        lastOpened = ShadowCamera.open();
        return lastOpened;
    }

    public static Camera lastOpened() {
        return lastOpened;
    }
}
