/*
 * Abstract camera fragment that keeps the shared state and flow for subclasses driving a real
 * camera: it opens the camera on resume, releases it on pause, and passes preview frames to the
 * hosting activity's CameraCallbacks. Subclasses implement opening, release, photo capture, zoom
 * and focus, and set flags such as isPreviewReady, isCameraOpened, isAutoFocusAvailable and
 * mZoomRatios that the shared methods read. Capture runs through takePicture, which mixes a
 * background timeout with the autofocus callback. Zoom is kept as a factor and turned into a zoom
 * index by getDefaultZoom.
 */
package com.ralnevio.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralnevio.common.utils.CameraZoomUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class RegCameraFragment extends Fragment {
    protected boolean mSkipFocusingFrames;
    protected boolean mFixedFps;
    protected boolean isZoomSupported;
    /**
     * Default requested preview size; setPreviewSize overwrites each side only with a positive
     * value.
     */
    protected int previewWidth = 1920;
    protected int previewHeight = 1080;
    protected int mCurrentZoomValue = 0;
    protected int mMaxZoom = 0;
    /**
     * Kept between 1 and 10 by setZoomRation.
     */
    protected float mCurrentZoomFactor = 1;
    /**
     * getZoomRatio divides an entry by 100, so entries are ratios times 100; index 2 holding 150
     * means 1.5x.
     */
    protected List<Integer> mZoomRatios = new ArrayList<>();

    protected RelativeLayout previewParent;

    /**
     * Guards writes to takingPicture in onAttach and takePicture.
     */
    protected final Object lock = new Object();

    /**
     * Runs on the main thread; releaseCameraAndPreview clears everything posted to it.
     */
    protected Handler HANDLER = new Handler(Looper.getMainLooper());

    protected CameraCallbacks mCallbacks;

    protected boolean takingPicture;
    protected boolean isPreviewReady;
    protected boolean isCameraOpened;
    protected boolean isTorchAvailable;
    private boolean isTorchManuallyEnabled;
    protected boolean isAutoFocusAvailable;
    protected boolean isFocusMoving;

    protected int cameraFacing;
    protected int cameraOrientation;
    protected int mCameraId = -1;

    /**
     * Counts autofocus rounds of the current capture; the direct-shot branch resets it to 0.
     */
    protected int autoFocusCounter = 0;
    protected boolean isAutoFocusReady = true;

    /**
     * Pending one-second timeout of the current autofocus round, cancelled by the focus callback
     * or on release.
     */
    private ScheduledFuture<?> autoFocusScheduledFuture;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());

        synchronized (lock) {
            // The host activity must implement CameraCallbacks, otherwise this cast throws
            // ClassCastException.
            mCallbacks = (CameraCallbacks) getActivity();
            takingPicture = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across configuration changes.
        setRetainInstance(true);

        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is missing, so arguments without it select
            // camera 0.
            mCameraId = getArguments().getInt("cameraID");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        openCameraAndPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCameraAndPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With callbacks cleared, notifyWithFrame and takePicture return early.
        mCallbacks = null;
    }

    protected View fragmentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(getViewResourceId(), container, false);

        return fragmentView;
    }

    public abstract int getViewResourceId();

    protected abstract void openCameraAndPreview();

    protected abstract void makePhoto(ShutterCallback shutterCallback, PictureCallback pictureCallback);

    protected abstract void releaseCamera();

    public abstract boolean isUpdateSettingsCompleted();

    public abstract boolean isUpdateResolutionCompleted();

    /**
     * Reads the laid-out size of previewParent, not the previewWidth field, and gives 0 before the
     * parent is set.
     */
    public final int getPreviewWidth() {
        return previewParent == null ? 0 : previewParent.getWidth();
    }

    public final int getPreviewHeight() {
        return previewParent == null ? 0 : previewParent.getHeight();
    }

    public abstract int getFrameFormat();

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    public abstract void updateFrameResolutionSize(boolean isMax);

    public final void switchCamera(int camId) {
        // Release comes before the id changes, so the release acts on the old camera.
        releaseCameraAndPreview();
        mCameraId = camId;
        openCameraAndPreview();
    }

    public final int getCamId() {
        return mCameraId;
    }

    public final int getCameraOrientation() {
        return cameraOrientation;
    }

    public abstract int getPictureWidth();

    public abstract int getPictureHeight();

    public void setSkipFocusingFrames(boolean skipFocusingFrames) {
        this.mSkipFocusingFrames = skipFocusingFrames;
    }

    public void setFixedFps(boolean fixedFps) {
        this.mFixedFps = fixedFps;
    }

    public abstract boolean isMaxPreviewSize();

    public final boolean checkIfTorchAvailable() {
        return isTorchAvailable || isTorchManuallyEnabled;
    }

    public final int getCameraFacing() {
        return cameraFacing;
    }

    public abstract void flashLight(boolean enabled);

    public abstract void cameraConfigLocker(boolean awbLock, boolean aeLock);

    public final boolean checkIsAutoFocusAvailable() {
        return isAutoFocusAvailable;
    }

    /**
     * Camera zoom functions
     */
    public final boolean isZoomSupported() {
        return isZoomSupported;
    }

    public final int getZoom() {
        return this.mCurrentZoomValue;
    }

    public final List<Integer> getZoomRatios() {
        return mZoomRatios;
    }

    public final int getMaxZoom() {
        return this.mMaxZoom;
    }

    public void setZoomRation(float zoom) {
        // Values are clamped to 1 through 10: 15 becomes 10, 0.5 becomes 1; the new index is
        // applied only while the camera is open.
        if (zoom >= 1f) {
            mCurrentZoomFactor = Math.min(zoom, 10f);
        } else {
            mCurrentZoomFactor = 1;
        }

        if (isCameraOpened) {
            setZoom(getDefaultZoom());
        }
    }

    public final float getZoomRatio() {
        // With no ratios known, zoom counts as 1x.
        if (getZoomRatios() == null || getZoomRatios().size() == 0) return 1f;

        int zoom = getZoom();

        // For example, current index 3 with entry 200 gives 2.0.
        return getZoomRatios().get(zoom) / 100f;
    }

    public final void setPreviewSize(int width, int height) {
        if (width > 0) previewWidth = width;
        if (height > 0) previewHeight = height;
    }

    public abstract void autoFocus(int x, int y, int width, int height, boolean relative, AutoFocusCallback callback);

    public abstract double getSensorFrameDuration();

    public abstract double getSensorExposureTime();

    public abstract int getSensorSensitivity();

    /**
     * Unlike the region overload, this one passes relative as false.
     */
    public final void autoFocus(final AutoFocusCallback cb) {
        int centerX = -999, centerY = -999;
        int width = 1998;
        int height = 1998;
        autoFocus(centerX, centerY, width, height, false, cb);
    }

    public final void autoFocus(int centerX, int centerY, int width, int height, final AutoFocusCallback cb) {
        autoFocus(centerX, centerY, width, height, true, cb);
    }

    public final void takePicture(final ShutterCallback shutterCallback, final PictureCallback pictureCallback) {
        takePicture(true, shutterCallback, pictureCallback);
    }

    public final ByteBuffer getByteBuffer(byte[] bytes) {
        // ByteBuffer.wrap shares the array, so later writes to bytes show in the buffer.
        return ByteBuffer.wrap(bytes);
    }

    public void makeTorchAvailableManually(boolean flash) {
        isTorchManuallyEnabled = flash;
    }

    protected void releaseCameraAndPreview() {
        // Pending main-thread posts are dropped first, then frames are stopped by clearing
        // isPreviewReady, and the torch is switched off while the camera is still open.
        HANDLER.removeCallbacksAndMessages(null);

        isPreviewReady = false;

        flashLight(false);

        releaseCamera();

        if (autoFocusScheduledFuture != null) {
            // Cancels the autofocus timeout with interruption so no retry fires after release.
            autoFocusScheduledFuture.cancel(true);
        }
    }

    /**
     * Returns 0 when the factor is at most 1, when CameraZoomUtil gives 1 or less, or when no
     * ratios exist; otherwise the util result capped by getMaxZoom, so 7 with a maximum of 5 gives
     * 5.
     */
    protected int getDefaultZoom() {
        int defVal = 0;

        if (mCurrentZoomFactor <= 1) return defVal;

        int defZoom = CameraZoomUtil.getZoomFactor(this, mCurrentZoomFactor);

        boolean available = true;
        if (defZoom <= 1) available = false;
        if (mZoomRatios == null || mZoomRatios.size() == 0) available = false;
        if (available) {
            defVal = Math.min(defZoom, getMaxZoom());
        }

        return defVal;
    }

    protected void notifyWithFrame(byte[] data) {
        final CameraCallbacks callbacks = mCallbacks;
        if (callbacks == null) {
            return;
        }

        // A frame is dropped as focusing only when skipping is on and both this fragment and the
        // callbacks report focus moving; otherwise it is sent only while the preview is ready and
        // no picture is being taken.
        if (!mSkipFocusingFrames || !isFocusMoving || !callbacks.isFocusMoving()) {
            if (isPreviewReady && !takingPicture) callbacks.onFrame(data);
        } else {
            RegulaLog.d("Focusing pause, ignoring");
        }
    }

    /**
     * Capture runs up to 3 autofocus rounds, each guarded by a 1-second timeout that retries.
     * After 3 rounds, ended by callbacks or timeouts, or without autofocus, it shoots directly and
     * resets the counter.
     */
    protected void takePicture(boolean isFirstRun,
                               final ShutterCallback shutterCallback,
                               final PictureCallback pictureCallback) {
        // A new user request is ignored during a capture; retries pass false to get past this
        // check.
        if (isFirstRun && takingPicture) return;

        synchronized (lock) {
            takingPicture = true;
        }

        if (mCallbacks == null) return;

        if (isAutoFocusAvailable && autoFocusCounter < 3) {
            // Each round makes its own single-thread executor, so the timeout retry runs on that
            // background thread, not the main thread.
            ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
            autoFocusScheduledFuture = exec.schedule(new Runnable() {
                @Override
                public void run() {
                    autoFocusCounter++;
                    takePicture(false, shutterCallback, pictureCallback);
                }
            }, 1, TimeUnit.SECONDS);
            // The scheduled retry still runs after shutdown, and the thread ends when its delay
            // is up.
            exec.shutdown();
            autoFocus(new AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success) {
                    // The timeout and the callback compete through cancel. The callback acts only
                    // if it stopped the timeout first; a late callback is ignored. A timeout retry
                    // counts as a round too.
                    if (autoFocusScheduledFuture.cancel(false)) {
                        autoFocusCounter++;
                        if (success) {
                            makePhoto(shutterCallback, pictureCallback);
                        } else {
                            takePicture(false, shutterCallback, pictureCallback);
                        }
                    }
                }
            });
        } else {
            // Resetting before the shot gives the next capture a fresh three rounds.
            autoFocusCounter = 0;
            makePhoto(shutterCallback, pictureCallback);
        }
    }

    public abstract void setZoom(int zoom);

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    public interface ShutterCallback {
        void onShutter();
    }

    /**
     * Fits the surface to the camera aspect: camera sizes are read as width over height and the
     * surface as height over width. For surface 1080x2000 and camera 1920x1080 the ratio is 1.778,
     * 2000 is at least 1920, so the height becomes 1920; for surface 1080x1800 the width becomes
     * 1800/1.778, which is 1012.
     */
    protected void setupPreviewLayoutParams(final View surfaceView,
                                            final int surfaceWidth,
                                            final int surfaceHeight,
                                            int cameraWidth,
                                            int cameraHeight) {
        int width = surfaceWidth;
        int height = surfaceHeight;

        double cameraRatio = (double) cameraWidth / (double) cameraHeight;
        double previewAspectRatio = (double) surfaceHeight / (double) surfaceWidth;

        if (cameraRatio != previewAspectRatio) {
            if ((double) surfaceHeight >= (double) surfaceWidth * cameraRatio) {
                height = (int) ((double) width * cameraRatio);
            } else {
                width = (int) ((double) height / cameraRatio);
            }
        }

        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();

        int orientation = getResources().getConfiguration().orientation;
        // In landscape the fitted width and height are swapped.
        layoutParams.width = orientation == Configuration.ORIENTATION_PORTRAIT ? width : height;
        layoutParams.height = orientation == Configuration.ORIENTATION_PORTRAIT ? height : width;

        surfaceView.setLayoutParams(layoutParams);
    }
}
