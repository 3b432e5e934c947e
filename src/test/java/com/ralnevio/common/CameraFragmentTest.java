/*
 * Registers a back camera with the shadow, attaches CameraFragment to a minimal host activity and
 * checks which picture size updateFrameResolutionSize picks.
 */
package com.ralnevio.common;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera API v1 fragment on Robolectric's camera, whose 640*480 preview and 320*240, 640*480
 * and 800*600 pictures all have the same aspect ratio.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * Host activity implementing CameraCallbacks with empty callbacks and a focus that never
     * moves.
     */
    public static class Host extends FragmentActivity implements CameraCallbacks {
        @Override
        public void onCameraOpened(boolean isCameraOpened) {
        }

        @Override
        public void onFrame(byte[] frame) {
        }

        @Override
        public boolean isFocusMoving() {
            return false;
        }
    }

    // the maximum resolution takes the largest picture of the preview's aspect ratio
    @Test
    public void maxResolutionTakesTheLargestPictureOfThePreviewAspect() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 as back-facing, so the fragment has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CameraFragment fragment = new CameraFragment();
        // commitNow runs the fragment's lifecycle before the resolution update is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.updateFrameResolutionSize(true);
        // 800*600 = 480000 pixels beats 640*480 = 307200 and 320*240 = 76800, all 4:3 like the
        // preview.
        assertEquals(800, fragment.getPictureWidth());
        assertEquals(600, fragment.getPictureHeight());
    }
}
