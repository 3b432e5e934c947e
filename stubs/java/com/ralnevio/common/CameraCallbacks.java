// Stand-in: the document reader's camera callbacks (the reader SDK is not served from Maven Central).
// Written from the calls of the present camera fragments.
package com.ralnevio.common;

/**
 * Implemented by the activity that hosts a RegCameraFragment.
 */
public interface CameraCallbacks {
    void onCameraOpened(boolean isCameraOpened);

    void onFrame(byte[] frame);

    boolean isFocusMoving();
}
