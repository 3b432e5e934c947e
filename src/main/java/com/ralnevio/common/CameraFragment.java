/*
 * Runs a device camera through the legacy android.hardware.Camera API for a fragment base class.
 * Opening picks a camera, reads its focus, flash and zoom capabilities, and puts a
 * SurfaceView-based preview into the fragment's layout. When the preview surface reports its size,
 * the inner preview class sets focus, format, zoom, frame rate, preview and picture sizes and
 * display rotation. It then registers four reusable preview buffers and starts the preview. Each
 * preview frame is either passed on as raw NV21 bytes or, in max-resolution mode, replaced by a
 * full picture capture, and its buffer is then handed back to the camera. Shared flags, many set
 * under the inherited lock, track readiness, pending captures and pending settings changes, and
 * releaseCamera resets them.
 */
package com.ralnevio.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extension of RegCameraFragment, is using old Camera API v1
 */
public class CameraFragment extends RegCameraFragment implements Camera.PreviewCallback, Camera.AutoFocusMoveCallback {

    /**
     * Set true once the camera opens, cleared while a takePicture call is pending and set again
     * from its picture callback, so makePhoto and the max-resolution branch of onPreviewFrame
     * never start a second capture while one is running.
     */
    private boolean safeToTakePicture = false;
    /**
     * When true, onPreviewFrame captures full pictures instead of passing on preview bytes;
     * getPictureSize and updateFrameResolutionSize write it.
     */
    private boolean isMaxFrameResolution = false;
    /**
     * Copied from the inner preview once surfaceChanged applies it; null before that, which
     * getFrameWidth and getFrameHeight report as zero.
     */
    private Camera.Size previewSize;
    /**
     * Capture size, stored with previewSize in surfaceChanged and replaced by
     * updateFrameResolutionSize when the resolution mode changes.
     */
    private Camera.Size pictureSize;
    /**
     * Read through isUpdateResolutionCompleted(): cleared while updateFrameResolutionSize applies
     * a new picture size and set again after setParameters returns; surfaceChanged and flashLight
     * also set it.
     */
    private boolean isUpdateResolutionCompleted = false;
    /**
     * Read through isUpdateSettingsCompleted(): cleared while cameraConfigLocker applies the
     * exposure and white-balance locks and set again afterwards; the catch blocks of
     * cameraConfigLocker and surfaceChanged also set it, so it reads true after a failure as well.
     */
    private boolean isUpdateSettingsCompleted = false;

    // Maps each preview callback buffer to the ByteBuffer wrapping it.
    private Map<byte[], ByteBuffer> mBytesToByteBuffer = new HashMap<>();
    /**
     * The open camera, null before opening and after releaseCamera; CameraPreview keeps its own
     * reference, which releasePreview clears.
     */
    private Camera mCamera;
    /**
     * Created by safeCameraOpenInView and dropped by releasePreview; setZoom checks it for null,
     * so zoom requests before opening are ignored.
     */
    private CameraPreview mPreview;


    /**
     * Opens only when callbacks are set and no camera is open yet. The result goes into
     * isCameraOpened, so a repeat call after a successful open does nothing, while a failed open
     * can be tried again.
     */
    @Override
    protected void openCameraAndPreview() {
        if (mCallbacks != null && !isCameraOpened)
            isCameraOpened = safeCameraOpenInView(fragmentView);
    }

    @Override
    protected void releaseCamera() {

        // The preview callback is detached before stopPreview and release, so no further frame is
        // delivered to onPreviewFrame for a camera that is being released.
        synchronized (lock) {
            if (mCamera != null) {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            isCameraOpened = false;
            // The buffers belonged to the released camera; surfaceChanged creates and registers
            // fresh ones for the next camera.
            mBytesToByteBuffer.clear();
            isFocusMoving = false;
            takingPicture = false;
            safeToTakePicture = false;
            isMaxFrameResolution = false;
            isUpdateResolutionCompleted = false;
            isUpdateSettingsCompleted = false;
        }

        // Runs after the locked block; releasePreview takes the same lock itself.
        releasePreview();
    }

    /**
     * Returns whether a camera was obtained. On failure mCamera stays null and no preview is
     * built; on success the capabilities are read before the preview is created, because the
     * preview's setup uses the zoom support flag.
     */
    private boolean safeCameraOpenInView(View view) {
        boolean opened = false;
        // Open an instance of the camera
        mCamera = getCameraInstance(mCameraId);
        opened = (mCamera != null);

        if (opened) {
            // get camera information and decide which features are available
            Camera.Parameters params = mCamera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            List<String> flashModes = params.getSupportedFlashModes();

            synchronized (lock) {
                // Both supported-mode lists may be null, which leaves autofocus and torch marked
                // unavailable.
                isAutoFocusAvailable = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
                // The torch needs both the torch flash mode in the parameters and the system flash
                // feature.
                if (flashModes != null
                        && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
                        && getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                    isTorchAvailable = true;
                else isTorchAvailable = false;
            }

            // Cached in inherited fields for zoom handling; mCurrentZoomValue is later updated by
            // the inner setZoom.
            mMaxZoom = params.getMaxZoom();
            mCurrentZoomValue = params.getZoom();
            mZoomRatios = params.getZoomRatios();
            isZoomSupported = params.isZoomSupported();

            //create preview (by SurfaceView class) to see whats going on mCamera
            mPreview = new CameraPreview(getContext(), mCamera, this, view);
            // The given view must be a RelativeLayout, or the cast throws ClassCastException.
            // Existing children, such as an earlier preview, are removed before the new preview is
            // added at full size.
            previewParent = (RelativeLayout) view;
            previewParent.removeAllViews();
            previewParent.addView(mPreview, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));

            // Captures are allowed only after the preview has been attached.
            safeToTakePicture = true;
        }
        return opened;
    }

    /**
     * function opens Camera on given CameraId
     *
     * @param cameraId to open (0 for BACK camera, 1 for FRONT one; -1 or an out of range id picks the back camera)
     * @return instance of camera or null, if failed
     */
    private Camera getCameraInstance(int cameraId) {

        Camera c = null;
        // An id at or beyond the camera count falls back to the scan below; with two cameras, id 2
        // becomes -1.
        int cNumber = Camera.getNumberOfCameras();
        if (cameraId >= cNumber)
            cameraId = -1;
        if (cameraId == -1) {

            RegulaLog.d("Number of cameras found:" + cNumber);
            final Camera.CameraInfo info = new Camera.CameraInfo();
            cameraId = -1;
            // Each camera visited updates cameraId and cameraFacing, and the loop stops at the
            // first back-facing one. With camera 0 front and camera 1 back, the scan ends on 1;
            // with no back camera, the last camera is kept.
            for (int camNo = 0; camNo < cNumber; camNo++) {
                Camera.getCameraInfo(camNo, info);
                cameraId = camNo;
                cameraFacing = info.facing;
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    break;
                }
            }
            synchronized (lock) {
                // Storing the chosen id lets surfaceChanged read the info of the camera that was
                // actually opened.
                mCameraId = cameraId;
            }
        } else {
            final Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            synchronized (lock) {
                cameraFacing = info.facing;
            }
        }
        try {
            // Any open failure, such as the camera being in use, is logged and null is returned.
            c = Camera.open(cameraId); // attempt to get a Camera instance
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return c; // returns null if mCamera is unavailable
    }

    /**
     * releases mPreview
     */
    private void releasePreview() {
        // Removing the surface callback stops later surface events from reaching the discarded
        // preview, and clearing isPreviewReady keeps flashLight from acting until a new preview is
        // configured.
        synchronized (lock) {
            if (mPreview != null) {
                mPreview.getHolder().removeCallback(mPreview);
                mPreview.destroyDrawingCache();
                mPreview.mCamera = null;
                mPreview = null;
                isPreviewReady = false;
            }
        }
    }

    @Override
    protected void makePhoto(ShutterCallback shutterCallback, PictureCallback pictureCallback) {
        // Only one capture at a time: the flag is cleared right after takePicture is issued and
        // reset in the picture callback. Calls made while a capture is pending are ignored.
        if (safeToTakePicture && mCamera != null) {
            mCamera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    if (shutterCallback != null) {
                        shutterCallback.onShutter();
                    }
                }
            }, null, new android.hardware.Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (pictureCallback != null) {
                        Bitmap b = CameraUtil.decodeSampledBitmapFromByteArray(data,
                                getPictureWidth(),
                                getPictureHeight());
                        pictureCallback.onPictureTaken(b);
                    }
                    // Reset even when no picture callback was given, so later captures are still
                    // allowed.
                    safeToTakePicture = true;
                }
            });
            safeToTakePicture = false;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // In the normal mode the preview bytes, in the NV21 format set in surfaceChanged, are
        // passed on through notifyWithFrame.
        if (!isMaxFrameResolution) {
            notifyWithFrame(data);
        } else if (safeToTakePicture) {
            // In max-resolution mode a preview frame fires a full takePicture, and its result
            // is passed to onFrame instead of the preview bytes. Frames that arrive while that
            // capture is pending are skipped, since the camera takes one picture at a time.
            safeToTakePicture = false;
            mCamera.takePicture(null, null,
                    new android.hardware.Camera.PictureCallback() {
                        public void onPictureTaken(final byte[] pictureData, Camera pictCamera) {
                            RegulaLog.d("onPictureTaken");
                            // The camera stops its preview after takePicture, so the preview is
                            // restarted before captures are allowed again.
                            mCamera.startPreview();
                            safeToTakePicture = true;
                            if (mCallbacks != null) {
                                mCallbacks.onFrame(pictureData);
                            }
                        }
                    });
        }
        // Every frame's buffer goes back to the camera's queue. Otherwise the four buffers
        // registered in surfaceChanged would run out and frames would stop arriving. The map
        // lookup yields the same array; when the map has no entry, for example after releaseCamera
        // cleared it, the array is returned directly.
        ByteBuffer byteBuffer = mBytesToByteBuffer.get(data);
        if (byteBuffer != null) {
            camera.addCallbackBuffer(byteBuffer.array());
        } else {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public int getViewResourceId() {
        return R.layout.reg_fragment_camera;
    }

    @Override
    public int getFrameWidth() {
        // Zero until surfaceChanged has stored the applied preview size.
        return previewSize == null ? 0 : previewSize.width;
    }

    @Override
    public int getFrameHeight() {
        return previewSize == null ? 0 : previewSize.height;
    }

    /**
     * @return camera chosen picture width, depends on the api version and camera characteristics
     */
    @Override
    public int getPictureWidth() {
        // Reads the size stored by surfaceChanged or updateFrameResolutionSize.
        return pictureSize.width;
    }

    /**
     * @return camera chosen picture height, depends on the api version and camera characteristics
     */
    @Override
    public int getPictureHeight() {
        return pictureSize.height;
    }

    @Override
    public void flashLight(boolean on) {
        // Does nothing unless the torch is available, a camera is open and the preview is
        // configured; errors from setParameters are logged, not thrown.
        if (checkIfTorchAvailable() && mCamera != null && isPreviewReady)
            try {
                Camera.Parameters params = mCamera.getParameters();

                if (on) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                synchronized (lock) {
                    mCamera.setParameters(params);
                    // Both completion flags are set after applying the flash mode.
                    isUpdateResolutionCompleted = true;
                    isUpdateSettingsCompleted = true;
                }
            } catch (Exception e) {
                RegulaLog.d(e);
            }
    }

    /**
     * FIRES AUTOFOCUS
     */
    @Override
    public void autoFocus(int x, int y, int width, int height, boolean relative, final AutoFocusCallback onAutoFocus) {
        // Without autofocus support or an open camera, the callback is told at once that focusing
        // failed.
        if (isAutoFocusAvailable && mCamera != null) {
            isFocusMoving = true;
            List<Camera.Area> focusArea = new ArrayList<>();
            final Camera.Parameters params = mCamera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                // Without relative mode the rectangle is used as given, so the caller must already
                // pass coordinates in the camera's -1000..1000 focus-area space.
                Rect focusRect = new Rect(x, //left
                        y,      //top
                        x + width,   //right
                        y + height);  //bottom
                // In relative mode x and y are a centre in preview pixels and width and height are
                // half-extents. With a 1280*720 preview, x 640, y 360, width and height 100, the
                // integer math gives left -157, top -278, right 156, bottom 277. Values are then
                // clamped to -999..999.
                if (relative) {
                    Camera.Size ps = params.getPreviewSize();
                    float fLeft = ((((x - width) * 2000 / ps.width) - 1000));
                    float fTop = (((y - height) * 2000 / ps.height) - 1000);
                    float fRight = (((x + width) * 2000 / ps.width) - 1000);
                    float fBottom = (((y + height) * 2000 / ps.height) - 1000);
                    if (fLeft < -999) {
                        fLeft = -999;
                    }
                    if (fTop < -999) {
                        fTop = -999;
                    }
                    if (fRight > 999) {
                        fRight = 999;
                    }
                    if (fBottom > 999) {
                        fBottom = 999;
                    }
                    focusRect = new Rect((int) fLeft, (int) fTop, (int) fRight, (int) fBottom);
                }
                // A single area with weight 1000, the top of the weight range the camera accepts.
                focusArea.add(new Camera.Area(focusRect, 1000));
                RegulaLog.d("Focusing area set to relative left: " + focusRect.left + " top: " + focusRect.top + " right: " + focusRect.right + " bottom: " + focusRect.bottom);
            }

            // Auto mode is set even when the device takes no focus areas; in that case only the
            // mode changes.
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (focusArea.size() > 0) {
                params.setFocusAreas(focusArea);
            }
            try {
                synchronized (lock) {
                    mCamera.setParameters(params);
                }
                // isAutoFocusReady allows one autoFocus call at a time; it is cleared before the
                // call and set again in the completion callback.
                if (isAutoFocusReady) {
                    isAutoFocusReady = false;
                    mCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            isAutoFocusReady = true;
                            if (onAutoFocus != null)
                                onAutoFocus.onAutoFocus(success);
                            // After a focus pass, continuous-picture focus is restored when
                            // supported, reusing the parameters built above, focus areas included.
                            // The null check covers a camera released while focusing.
                            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                if (mCamera != null) {
                                    mCamera.setParameters(params);
                                }
                            }
                            isFocusMoving = false;
                        }
                    });
                } else {
                    // Autofocus is already in progress, so notify the callback immediately.
                    onAutoFocus.onAutoFocus(false);
                }
            } catch (Exception e) {
                RegulaLog.d("AutoFocus exception");
                // The motion flag is cleared so a failed request does not leave focus marked as
                // moving.
                isFocusMoving = false;
                RegulaLog.d(e);
            }
        } else {
            if (onAutoFocus != null) {
                onAutoFocus.onAutoFocus(false);
            }
        }
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        // Registered in surfaceChanged; tracks continuous-focus motion reported by the camera.
        isFocusMoving = start;
    }

    @Override
    public void updateFrameResolutionSize(boolean isMaxValue) {
        // Reconfigures only when the requested mode differs from the current one, so repeated
        // calls with the same value change nothing.
        if (isMaxValue != isMaxPreviewSize()) {
            mPreview.updateFrameResolutionSize(isMaxValue);
        }
    }

    @Override
    public boolean isUpdateResolutionCompleted() {
        return isUpdateResolutionCompleted;
    }

    @Override
    public boolean isUpdateSettingsCompleted() {
        return isUpdateSettingsCompleted;
    }

    @Override
    public boolean isMaxPreviewSize() {
        // Reports the picture-capture mode flag, which switches onPreviewFrame between preview
        // bytes and full captures.
        return isMaxFrameResolution;
    }

    /**
     * @param isAutoWhiteBalanceLocked - set true if you want to lock white balance parameter auto white balance, set false, if you want to use auto white balance
     * @param isAutoExposureLocked    - set true if you want to lock exposure parameter autoexposure, set false, if you want to use auto exposure
     */
    @Override
    public void cameraConfigLocker(boolean isAutoWhiteBalanceLocked, boolean isAutoExposureLocked) {
        // Exceptions from setParameters are logged here and the settings flag is set, so callers
        // reading it see the change as finished.
        try {
            mPreview.cameraConfigLocker(isAutoWhiteBalanceLocked, isAutoExposureLocked);
        } catch (Exception e) {
            RegulaLog.d(e);
            isUpdateSettingsCompleted = true;
        }
    }

    @Override
    public void setZoom(int zoomValue) {
        if (mPreview != null) {
            mPreview.setZoom(zoomValue);
        }
    }


    /**
     * class to show preview from camera
     */
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * The fragment's container view; kept for reference only.
         */
        private View mCameraView;
        private SurfaceHolder mHolder;
        /**
         * Separate from the outer mCamera; releasePreview nulls this one.
         */
        private Camera mCamera;
        private Camera.PreviewCallback callback;
        private List<Camera.Size> mSupportedPreviewSizes;
        private List<Camera.Size> mSupportedPictureSizes;
        private Camera.Size mPreviewSize, mPictureSize;
        private float mZoom = 1.f;
        private Context mContext;

        /**
         * The sizes are chosen in setCamera, before the view is attached to its parent, so they
         * are set before any surface callback runs.
         */
        public CameraPreview(Context context, Camera camera, Camera.PreviewCallback callback, View view) {
            super(context);
            mCameraView = view;
            mContext = context;
            setCamera(camera);
            this.callback = callback;

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = getHolder();
            mHolder.addCallback(this);

            // Keeps the screen on while this surface is shown.
            mHolder.setKeepScreenOn(true);

            // deprecated setting, but required on Android versions prior to 3.0
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * The preview size is chosen first because the picture size is matched to its aspect
         * ratio. Passing false to getPictureSize also resets isMaxFrameResolution, so a new
         * preview starts in the normal frame mode.
         */
        private void setCamera(Camera camera) {
            //method to set mCamera instance
            this.mCamera = camera;
            Camera.Parameters parameters = camera.getParameters();
            mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes != null) {
                mPreviewSize = getBestPreviewSize(mSupportedPreviewSizes);
                RegulaLog.d("Current preview size: " + mPreviewSize.width + "*" + mPreviewSize.height);
            }
            mSupportedPictureSizes = parameters.getSupportedPictureSizes();
            if (mSupportedPictureSizes != null) {
                mPictureSize = getPictureSize(mSupportedPictureSizes, mPreviewSize, false);
                RegulaLog.d("Current picture size: " + mPictureSize.width + "*" + mPictureSize.height);
            }
            requestLayout();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, now tell the mCamera where to draw the preview.
            RegulaLog.d("surfaceCreated");
            if (holder != null && holder.getSurface() != null)
                try {
                    mCamera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    RegulaLog.d(e);
                }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            RegulaLog.d("surfaceDestroyed");
            synchronized (lock) {
                isPreviewReady = false;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // If your preview can change or rotate, take care of those events here.
            // Make sure to stop the preview before resizing or reformatting it.
            RegulaLog.d("surfaceChanged");
            if (holder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            if (isPreviewReady) {
                return;
            }

            // start preview with new settings
            try {
                // set preview size and make any resize, rotate or
                // reformatting changes here
                int previewHeightSpec = h;
                int previewWidthSpec = w;
                Camera.Parameters params = mCamera.getParameters();
                if (params.getSupportedFocusModes() != null) {
                    if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                }
                // NV21 matches getFrameFormat, which createPreviewBuffer uses to size the buffers.
                params.setPreviewFormat(ImageFormat.NV21);

                setZoom(params, getDefaultZoom());

                // With a fixed rate both bounds are 30, so setBestPreviewFPS accepts only a range
                // of exactly 30000 to 30000.
                if (mFixedFps) {
                    setBestPreviewFPS(params, 30, 30);
                }

                int displayOrientation = 0;
                // In portrait the surface width and height are swapped, so the layout is computed
                // against the landscape orientation of the preview size.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    previewHeightSpec = w;
                    previewWidthSpec = h;
                }
                if (mPreviewSize != null) {
                    params.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    params.setPictureSize(mPictureSize.width, mPictureSize.height);
                    final Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(mCameraId, info);
                    setupPreviewLayoutParams(previewParent, previewHeightSpec, previewWidthSpec, mPreviewSize.width, mPreviewSize.height); // to make the Preview full screen
                    displayOrientation = getCorrectCameraOrientation(info);
                    synchronized (lock) {
                        previewSize = mPreviewSize;
                        pictureSize = mPictureSize;
                    }
                }


                // The preview is stopped before the new size and format are applied, since the
                // preview size is changed only while the preview is stopped.
                mCamera.stopPreview();
                mCamera.setParameters(params);
                isUpdateResolutionCompleted = true;
                isUpdateSettingsCompleted = true;
                mCamera.setDisplayOrientation(displayOrientation); //fixes camera preview rotation
                mCamera.setPreviewDisplay(holder);
                mCamera.setAutoFocusMoveCallback(CameraFragment.this);
                // The callback is registered with buffers; four buffers sized for the applied
                // preview size let frames keep arriving while earlier ones are handled. Each is
                // also recorded in mBytesToByteBuffer.
                mCamera.setPreviewCallbackWithBuffer(callback);
                mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
                mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
                mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));
                mCamera.addCallbackBuffer(createPreviewBuffer(mPreviewSize));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mCamera.enableShutterSound(true);
                }
                synchronized (lock) {
                    // Marked ready before startPreview, so a surface change during start-up does
                    // not configure the camera a second time.
                    isPreviewReady = true;
                }
                mCamera.startPreview();
                mCallbacks.onCameraOpened(isCameraOpened);
            } catch (Exception e) {
                RegulaLog.d(e);
                // The settings flag is still set on failure; the preview stays unready, so the
                // next surfaceChanged tries again.
                isUpdateSettingsCompleted = true;
            }
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measure to the suggested minimum size, resolved against the given specs.
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
        }


        /**
         * Creates one buffer for the camera preview callback. The size of the buffer is based off of the
         * camera preview size and the format of the camera image.
         *
         * @return a new preview buffer of the appropriate size for the current camera settings
         */
        private byte[] createPreviewBuffer(Camera.Size previewSize) {
            // NV21 uses 12 bits per pixel, so a 1280*720 preview needs 11,059,200 bits, or
            // 1,382,400 bytes.
            int bitsPerPixel = ImageFormat.getBitsPerPixel(getFrameFormat());
            long sizeInBits = previewSize.height * previewSize.width * bitsPerPixel;
            int bufferSize = (int) (sizeInBits / 8);

            // Creating the byte array this way and wrapping it, as opposed to using .allocate(),
            // should guarantee that there will be an array to work with.
            byte[] byteArray = new byte[bufferSize];
            ByteBuffer buffer = ByteBuffer.wrap(byteArray);
            if (!buffer.hasArray() || (buffer.array() != byteArray)) {
                throw new IllegalStateException("Failed to create valid buffer for camera source.");
            }

            // Recorded so onPreviewFrame can find the wrapper for a returned array; the map is
            // cleared in releaseCamera.
            mBytesToByteBuffer.put(byteArray, buffer);
            return byteArray;
        }


        /**
         * Choose the size that exactly matches previewWidth and previewHeight, otherwise the largest one
         *
         * @param sizes - available sizes
         * @return - optimal size
         */
        private Camera.Size getBestPreviewSize(List<Camera.Size> sizes) {
            RegulaLog.d("Getting best suitable size for video frames");
            RegulaLog.d("List of available sizes: ");
            Camera.Size result = null;
            for (Camera.Size size : sizes) {

                RegulaLog.d(size.width + "*" + size.height);

                // previewWidth and previewHeight are inherited fields.
                if (size.width == previewWidth && size.height == previewHeight) {
                    // If we found a preview size that exactly matches our preview parameters, we
                    // can return just this one.
                    return size;

                }

                // A size replaces the current choice only when it is at least as large on both
                // axes, so the result depends on list order. After 1920*1080, a 1440*1440 entry is
                // skipped because it is narrower.
                if (result == null || (size.height >= result.height && size.width >= result.width)) {
                    result = size;
                }
            }

            return result;
        }

        /**
         * Choose best suited picture size according to the aspect ratio of the selected preview size
         *
         * @param sizes            - available sizes
         * @param previewSize      - already selected preview size
         * @param getMaxResolution - if false, 1920*1080 is taken when it has the preview aspect ratio
         * @return - optimal size
         */
        private Camera.Size getPictureSize(List<Camera.Size> sizes, Camera.Size previewSize, boolean getMaxResolution) {
            RegulaLog.d("Getting best suitable size for image capturing");
            // Side effect: the resolution mode flag follows the requested mode each time sizes are
            // chosen.
            isMaxFrameResolution = getMaxResolution;
            Camera.Size result = null, bestSize = null;
            // Ratios are compared by exact float equality. A 1280*720 preview matches 1920*1080,
            // since both divide to the same float, and with getMaxResolution false that size is
            // returned at once.
            float previewAspect = (float) previewSize.width / previewSize.height;
            ArrayList<Camera.Size> matchedSizes = new ArrayList<>();
            RegulaLog.d("List of available sizes: ");

            for (Camera.Size size : sizes) {

                RegulaLog.d(size.width + " * " + size.height );

                // The same at-least-as-large-on-both-axes rule as getBestPreviewSize; this is the
                // fallback when no size shares the preview's ratio.
                if (result == null || (size.height >= result.height && size.width >= result.width)) {
                    result = size;
                }

                float aspect = (float) size.width / size.height;

                if (previewAspect == aspect) {
                    if (!getMaxResolution && size.width == 1920 && size.height == 1080) {
                        return size;
                    }
                    matchedSizes.add(size);
                }

            }

            // Matched sizes keep the list's order, so the first match is the starting choice.
            for(Camera.Size size : matchedSizes) {
                // Among matched sizes, the largest is taken for the maximum resolution. Otherwise
                // 640*480 is preferred, and failing that the first matched size is kept. With no
                // aspect match, the largest size from the first loop is returned.
                if(bestSize == null || (getMaxResolution ? size.width * size.height > bestSize.width * bestSize.height
                        : (size.width == 640) && (size.height == 480))) {
                    bestSize = size;
                }
            }

            if( bestSize != null) {
                return bestSize;
            }

            return result;
        }

        /**
         * Determine the correct preview rotation for the device
         *
         * @return display orientation in degrees
         */
        @SuppressWarnings("deprecation")
        int getCorrectCameraOrientation(Camera.CameraInfo info) {
            // With no window manager the rotation is taken as 0.
            int rotation = 0;
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                rotation = wm.getDefaultDisplay().getRotation();
            }

            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            synchronized (lock) {
                // The sensor orientation is stored for the base class.
                cameraOrientation = info.orientation;
            }
            int result;
            // Front camera with sensor 270 and rotation 0 gives 270, then 90 after mirror
            // compensation. Back camera with sensor 90 and rotation 90 gives (90 - 90 + 360) % 360
            // = 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }

            return result;
        }


        /**
         * Changes only the picture size; the preview size stays as chosen in setCamera. The
         * resolution flag is cleared during the update and set again after setParameters returns.
         */
        public void updateFrameResolutionSize(boolean isMaxValue) {
            if (mCamera == null) {
                return;
            }
            isUpdateResolutionCompleted = false;
            Camera.Parameters params = mCamera.getParameters();

            mSupportedPictureSizes = params.getSupportedPictureSizes();
            if (mSupportedPictureSizes != null) {
                mPictureSize = getPictureSize(mSupportedPictureSizes, mPreviewSize, isMaxValue);
                // Updates the outer field read by getPictureWidth and getPictureHeight, outside
                // the lock.
                pictureSize = mPictureSize;
                RegulaLog.d("Current picture size: " + mPictureSize.width + "*" + mPictureSize.height);
                params.setPictureSize(mPictureSize.width, mPictureSize.height);
            }
            mCamera.setParameters(params);
            // getPictureSize already set this flag when sizes are available; it is set here too
            // for the case where the camera lists no picture sizes.
            isMaxFrameResolution = isMaxValue;
            isUpdateResolutionCompleted = true;
        }

        public void cameraConfigLocker(boolean isAutoWhiteBalanceLocked, boolean isAutoExposureLocked) {
            if (mCamera == null) {
                return;
            }
            // The flag is cleared while the locks are applied. An exception leaves it cleared here
            // and reaches the outer cameraConfigLocker, which logs it and sets the flag.
            isUpdateSettingsCompleted = false;
            Camera.Parameters params = mCamera.getParameters();

            params.setAutoExposureLock(isAutoExposureLocked);
            params.setAutoWhiteBalanceLock(isAutoWhiteBalanceLocked);

            mCamera.setParameters(params);
            isUpdateSettingsCompleted = true;
        }

        /**
         * Reads the current parameters, changes the zoom and writes them back, so other settings
         * are kept.
         */
        public void setZoom(final int zoomValue) {
            Camera.Parameters params = mCamera.getParameters();
            setZoom(params, zoomValue);
            mCamera.setParameters(params);
        }

        /**
         * Does nothing when zoom is unsupported. Otherwise it records the value in
         * mCurrentZoomValue and sets it on the given parameters, leaving the caller to apply them.
         */
        void setZoom(Camera.Parameters params, final int value) {
            if (!isZoomSupported) {
                return;
            }
            RegulaLog.d("zoom was: " + mCurrentZoomValue);
            mCurrentZoomValue = value;
            params.setZoom(value);
        }
    }

    /**
     * Set the preview FPS range to the first supported range that lies within
     * the requested minimum and maximum values.
     */
    public static void setBestPreviewFPS(Camera.Parameters parameters,
                                         int minTargetFPS,
                                         int maxTargetFPS) {
        // Ranges are in frames per second times 1000, so a target of 30 means 30000.
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        RegulaLog.d("Supported FPS ranges: " + CameraFragment.toString(ranges));
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        int[] suitableFPSRange = null;
        for (int[] fpsRange : ranges) {
            int rangeMin = fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int rangeMax = fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            // A range qualifies only if it lies entirely within the targets, and the first
            // qualifying range in list order wins. With targets 30 and 30, a range from 15000 to
            // 30000 fails because its minimum is below 30000.
            if (rangeMin >= minTargetFPS * 1000 && rangeMax <= maxTargetFPS * 1000) {
                suitableFPSRange = fpsRange;
                break;
            }
        }
        if (suitableFPSRange == null) {
            RegulaLog.d("No suitable FPS range?");
        } else {
            int[] currentFpsRange = new int[2];
            parameters.getPreviewFpsRange(currentFpsRange);
            // The parameters are changed only when the chosen range differs from the current one.
            if (!Arrays.equals(currentFpsRange, suitableFPSRange)) {
                RegulaLog.d("Setting FPS range to " + Arrays.toString(suitableFPSRange));
                parameters.setPreviewFpsRange(suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        suitableFPSRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            } else {
                RegulaLog.d("FPS range already set to " + Arrays.toString(suitableFPSRange));
            }
        }
    }

    /**
     * Formats ranges for logging, for example [[15000, 30000], [30000, 30000]]; null or empty
     * input gives [].
     */
    private static String toString(Collection<int[]> arrays) {
        if (arrays == null || arrays.isEmpty()) {
            return "[]";
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append('[');
        Iterator<int[]> it = arrays.iterator();
        while (it.hasNext()) {
            buffer.append(Arrays.toString(it.next()));
            if (it.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append(']');
        return buffer.toString();
    }

    @Override
    public int getFrameFormat() {
        // Matches the preview format set in surfaceChanged and the buffer sizing in
        // createPreviewBuffer.
        return ImageFormat.NV21;
    }

    @Override
    public double getSensorExposureTime() {
        // Constant -1; this class reads no sensor exposure time, frame duration or sensitivity
        // from the camera.
        return -1;
    }

    @Override
    public double getSensorFrameDuration() {
        return -1;
    }

    @Override
    public int getSensorSensitivity() {
        return -1;
    }
}
