/*
 * Drives a Camera2 device inside a fragment. It opens the first back-facing camera, or the stored
 * id, on a private background thread, then sends preview both into a TextureView and into a YUV
 * ImageReader, whose frames are converted to NV21 and passed on. One shared CaptureRequest.Builder
 * feeds a repeating preview request or one-off captures. Torch, zoom crop, AE/AWB locks and focus
 * triggers are all written into that builder. mCurrentState is read by the capture callback and
 * the reader listener to decide whether a result records sensor values, ends a tap-to-focus, or
 * turns the next frame into a picture. releaseCamera closes session, device and reader and stops
 * the thread, which openCameraAndPreview starts again.
 */
package com.ralnevio.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Camera2Fragment extends RegCameraFragment {
    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CameraCaptureSession mCameraCaptureSession;
    private TextureView mTextureView;
    private Size mPreviewSize;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private ImageReader mImageReader;
    private Surface previewSurface;
    /**
     * Written and read from capture callbacks on the background handler and from runnables posted
     * to HANDLER; it selects how onCaptureCompleted and the reader listener treat each result or
     * frame.
     */
    private int mCurrentState;
    private static final int STATE_PREVIEW = 0, STATE_WAITING_LOCK = 1, STATE_AUTO_FOCUS = 2, STATE_PICTURE_TAKEN = 3;
    private Rect mScalarCropRegion;
    /**
     * Sizes that both the TextureView and the YUV reader can take; filled in openCamera and
     * cleared in releaseCamera, so updateFrameResolutionSize needs an opened camera.
     */
    private Size[] mOutputSizes;
    /**
     * Reader frames arrive in this format and are converted to NV21 before use, which is why
     * getFrameFormat reports NV21.
     */
    private static final int mPreviewFormat = ImageFormat.YUV_420_888;
    /**
     * Stored in seconds, converted from the nanoseconds that capture results report.
     */
    private double mExposureTime;
    private double mFrameDuration;
    private int mSensorSensitivity;
    private PictureCallback pictureCallback;
    private AutoFocusCallback autoFocusCallback;
    private int originalTextureViewWidth, originalTextureViewHeight;
    /**
     * Set false on the background thread when a frame is taken and back to true in the posted
     * runnable, so frames that arrive while one is still being handled are closed and dropped.
     */
    private volatile boolean isReadyToNextFrame = true;
    /**
     * Reset by releaseCamera so the first frame after each open makes the hidden TextureView
     * visible again.
     */
    private boolean hasReceivedFrame = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraManager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public int getViewResourceId() {
        return R.layout.reg_fragment_camera2;
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextureView = view.findViewById(R.id.texture);
        previewParent = view.findViewById(R.id.previewParent);
        // Read in a posted runnable rather than directly here, so the values come after the view
        // has been measured; they are later passed to setupPreviewLayoutParams when the camera
        // opens.
        mTextureView.post(new Runnable() {
            @Override
            public void run() {
                originalTextureViewHeight = mTextureView.getMeasuredHeight();
                originalTextureViewWidth = mTextureView.getMeasuredWidth();
            }
        });
    }


    @Override
    protected void openCameraAndPreview() {
        // The thread must exist first, because openCamera hands mBackgroundHandler to the reader
        // and to CameraManager.openCamera.
        openBackgroundThread();
        // If the texture is not ready yet, the listener calls openCamera once it becomes
        // available.
        if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    protected void releaseCamera() {
        // Session closes before the device it belongs to, and the device before the reader whose
        // surface it was writing to.
        if (mCameraCaptureSession != null) {
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
        if (mPreviewRequestBuilder != null) {
            mPreviewRequestBuilder.removeTarget(previewSurface);
            mPreviewRequestBuilder.removeTarget(mImageReader.getSurface());

            mPreviewRequestBuilder = null;
            previewSurface.release();
            previewSurface = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }

        // Hidden until the first frame of the next session arrives, when the reader listener shows
        // it again.
        mTextureView.setVisibility(View.INVISIBLE);
        isCameraOpened = false;
        takingPicture = false;
        hasReceivedFrame = false;
        isReadyToNextFrame = true;
        mScalarCropRegion = null;
        mOutputSizes = null;
        closeBackgroundThread();
    }

    @Override
    protected void makePhoto(final ShutterCallback shutterCallback, PictureCallback pictureCallback) {
        // Kept for the reader listener, which calls it once with the still frame's bitmap and then
        // clears it.
        this.pictureCallback = pictureCallback;
        if(shutterCallback != null) {
            // The shutter notice is posted before the capture is queued, so it runs on HANDLER
            // independently of when the still frame arrives.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    shutterCallback.onShutter();
                }
            });
        }
        captureStillPicture();
    }

    @Override
    public int getFrameFormat() {
        // Frames handed out are NV21, converted in the reader listener, even though the reader
        // itself produces YUV_420_888.
        return ImageFormat.NV21;
    }

    @Override
    public boolean isMaxPreviewSize() {
        return false;
    }

    @Override
    public boolean isUpdateResolutionCompleted() {
        return true;
    }

    @Override
    public boolean isUpdateSettingsCompleted() {
        return true;
    }

    @Override
    public int getFrameWidth() {
        // Frames come from the reader, whose size differs from the preview's after
        // updateFrameResolutionSize.
        return mImageReader != null ? mImageReader.getWidth() : mPreviewSize.getWidth();
    }

    @Override
    public int getFrameHeight() {
        return mImageReader != null ? mImageReader.getHeight() : mPreviewSize.getHeight();
    }

    @Override
    public int getPictureWidth() {
        // The still picture comes from the same ImageReader as preview frames, so it has the frame
        // size.
        return getFrameWidth();
    }

    @Override
    public int getPictureHeight() {
        return getFrameHeight();
    }

    @Override
    public double getSensorExposureTime() {
        return mExposureTime;
    }

    @Override
    public double getSensorFrameDuration() {
        return mFrameDuration;
    }

    @Override
    public int getSensorSensitivity() {
        return mSensorSensitivity;
    }

    private static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // openCamera returns at once if a device is already open, so a repeated availability
            // call does nothing.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    public void flashLight(boolean enable) {
        // The flash mode stays in the shared builder, so it also goes with later repeating
        // requests and focus captures until it is set again.
        if(checkIfTorchAvailable() && isPreviewReady && mPreviewRequestBuilder != null && mCameraCaptureSession != null) {
            mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, enable ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            setRepeatingRequest();
        }
    }

    @Override
    public void autoFocus(int touchY, int touchX, int previewHeight, int previewWidth, boolean relative, AutoFocusCallback autoFocusCallback) {
        this.autoFocusCallback = autoFocusCallback;
        Rect sensor_rect = null;
        MeteringRectangle area = null;

        try {
            // Touch coordinates are mapped from preview pixels to the sensor's active array.
            // Example: touch (540, 960) on a 1080x1920 preview with a 4000x3000 array gives x =
            // 540/1080*4000 = 2000 and y = 960/1920*3000 = 1500. Without an array size the raw
            // touch values are used.
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(String.valueOf(mCameraId));
            sensor_rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (sensor_rect != null) {
                touchY = (int) ((float) touchY / previewHeight * sensor_rect.height());
                touchX = (int) ((float) touchX / previewWidth * sensor_rect.width());
            }
            // A 300x300 square whose top-left corner sits 150 to the left of and above the point,
            // clamped at 0. For (2000, 1500) that is left 1850, top 1350. It carries one less than
            // the maximum metering weight. If reading the characteristics fails, area stays null
            // and no region is set.
            area = new MeteringRectangle(Math.max(touchX - 75 * 2, 0), Math.max(touchY - 75 * 2, 0),
                    75 * 4, 75 * 4, MeteringRectangle.METERING_WEIGHT_MAX - 1);
        } catch (CameraAccessException e) {
            RegulaLog.e(e);
        }
        requestAutoFocus(area);
    }

    @Override
    public void updateFrameResolutionSize(boolean useMaxSize) {
        // isMaxPreviewSize always returns false, so this runs only when useMaxSize is true. A new
        // reader and session are built, while mPreviewSize keeps its old value; frame sizes are
        // read from the reader.
        if (useMaxSize != isMaxPreviewSize()) {
            // With useMaxSize true, chooseOutputSize skips the previewWidth/previewHeight match
            // and returns the largest size by its dominance rule.
            Size chosenSize = chooseOutputSize(mOutputSizes, useMaxSize);
            this.mImageReader = ImageReader.newInstance(chosenSize.getWidth(), chosenSize.getHeight(),
                    mPreviewFormat, 3);
            this.mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

            // A new session is needed because a session's output surfaces are fixed when it is
            // created, and the reader surface has changed.
            createPreviewSession();
        }
    }

    @Override
    public void cameraConfigLocker(boolean awbLock, boolean aeLock) {
        // Writes straight into mPreviewRequestBuilder, so this is meant for after a session has
        // been configured; the locks stay in the builder for every later request.
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_LOCK, awbLock);
        this.mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, aeLock);
        setRepeatingRequest();
    }

    @Override
    public void setZoom(int value) {
        // isZoomSet only writes the crop into the builder; the repeating request must be reissued
        // for the camera to use it.
        if (isZoomSet(value)){
            setRepeatingRequest();
        }
    }

    private void openCamera() {
        // An already opened device is kept, so a second call while open changes nothing.
        if (mCameraDevice != null) {
            return;
        }
        if (getContext() == null) return;
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        CameraCharacteristics characteristics = null;
        try {
            // -1 means no camera chosen yet: the first camera reporting a back-facing lens is
            // taken, and its string id is parsed as an int and stored in mCameraId.
            if (mCameraId == -1) {
                String[] cameraIds = mCameraManager.getCameraIdList();

                for (String camera_id : cameraIds) {
                    characteristics = mCameraManager.getCameraCharacteristics(camera_id);
                    Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        mCameraId = Integer.parseInt(camera_id);
                        break;
                    }
                }
            } else {
                characteristics = mCameraManager.getCameraCharacteristics(String.valueOf(mCameraId));
            }
            // Sensor orientation is read before any size work, for use by getCameraOrientation and
            // the layout code.
            cameraOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            RegulaLog.d("Hardware level (full == 1, legacy == 2, limited == 0): " +
                    characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));

            // Every reader takes its size from this list, so it keeps only the texture sizes that
            // the YUV reader format supports too.
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            List<Size> readerSizes = Arrays.asList(map.getOutputSizes(mPreviewFormat));
            List<Size> outputSizes = new ArrayList<>();
            // Example: texture sizes [3840x2160, 1920x1080, 1280x720] and YUV sizes [1920x1080,
            // 1280x720] give [1920x1080, 1280x720], in texture-list order.
            for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                if (readerSizes.contains(size)) outputSizes.add(size);
            }
            mOutputSizes = outputSizes.toArray(new Size[0]);

            // At first open the preview and the reader share one size, so getFrameWidth matches
            // the preview until updateFrameResolutionSize swaps the reader.
            mPreviewSize = chooseOutputSize(mOutputSizes, false);
            RegulaLog.d("Chosen size: " + mPreviewSize.getWidth() + "*" + mPreviewSize.getHeight());

            // Up to three images can be held at once; the listener closes each one it acquires so
            // the queue keeps moving.
            mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(),
                    mPreviewFormat, 3);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
            initCameraFeatures(characteristics);
            // Opening is asynchronous. mStateCallback receives the device on the background
            // handler, and all setup after this happens there. Any exception in this method is
            // logged and the camera stays closed.
            mCameraManager.openCamera(String.valueOf(mCameraId), mStateCallback, mBackgroundHandler);
        } catch (Exception e) {
            RegulaLog.e(e);
        }
    }

    private void initCameraFeatures(CameraCharacteristics characteristics) {
        Boolean is_torch_available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A null characteristic counts as no torch; at least one AF region is required before
        // tap-to-focus is offered.
        isTorchAvailable = (is_torch_available == null) ? false : is_torch_available;
        Integer max_regions_af = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        isAutoFocusAvailable = (max_regions_af != null && max_regions_af >= 1);
        Float max_digital_zoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

        double scale_factor;
        int n_steps;
        // Zoom ratios are stored as percentages, spaced geometrically, with about 20 steps per
        // doubling. The epsilon keeps an exact power of two from rounding down a step. Example:
        // max 4.0 gives n_steps = log2(4)*20 = 40 and scale_factor = 4^(1/40) ≈ 1.0353.
        isZoomSupported=max_digital_zoom>0;
        if (isZoomSupported){
            double epsillon = 0.00000000001;
            n_steps = (int)( Math.log(max_digital_zoom + epsillon) * 20 / Math.log(2.0));
            scale_factor = Math.pow(max_digital_zoom, 1.0/(double)(n_steps));
            RegulaLog.d("n_steps: " + n_steps);
            RegulaLog.d("scale_factor: " + scale_factor);
            mZoomRatios = new ArrayList<>();
            mZoomRatios.add(100);
            double zoom = 1.0;
            // The loop adds n_steps-1 intermediate ratios. For max 4.0 that gives 39 values,
            // ending near 4^(39/40) ≈ 3.864, stored as 386; the exact maximum 400 is then
            // appended, for 41 entries. When n_steps is 0 or 1 the loop adds nothing and
            // scale_factor is never used.
            for(int i = 0; i < n_steps-1; i++){
                zoom *= scale_factor;
                mZoomRatios.add((int)(100*zoom));
            }
            mZoomRatios.add((int)(100*max_digital_zoom));
            // mMaxZoom is an index into mZoomRatios, not a ratio; 40 in the 4.0 example.
            mMaxZoom = mZoomRatios.size()-1;
        }
    }

    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull final CameraDevice cameraDevice) {
            // Runs on the background handler. The session is created here, and the layout and
            // listener notification are posted to HANDLER.
            mCameraDevice = cameraDevice;
            createPreviewSession();
            isCameraOpened = true;

            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Fits the TextureView to the preview size's aspect, using the size measured
                    // in onViewCreated rather than any size the view has been changed to since.
                    setupPreviewLayoutParams(mTextureView, originalTextureViewWidth, originalTextureViewHeight, mPreviewSize.getWidth(), mPreviewSize.getHeight());
                    if(mCallbacks != null) mCallbacks.onCameraOpened(isCameraOpened);
                }
            });
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // The device is unusable after a disconnect or error, so it is closed and the flags
            // cleared; the next openCamera call will open it again because mCameraDevice is null.
            cameraDevice.close();
            isPreviewReady = false;
            isCameraOpened = false;
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            isPreviewReady = false;
            isCameraOpened = false;
            mCameraDevice = null;
        }
    };

    private void createPreviewSession() {
        try {
            SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            // The texture's buffers must match mPreviewSize, otherwise the camera would stream at
            // the texture's default size. Any earlier Surface is released before it is replaced.
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            if (previewSurface != null) previewSurface.release();
            previewSurface = new Surface(surfaceTexture);

            // Both surfaces are targets of the one preview builder, so every repeating preview
            // frame also lands in the reader.
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(previewSurface);
            mPreviewRequestBuilder.addTarget(mImageReader.getSurface());

            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // A device released while configuration was pending leaves mCameraDevice null,
                    // and the new session is then left unused.
                    if (null == mCameraDevice) {
                        return;
                    }
                    // The default zoom crop goes into the builder before the first repeating
                    // request, so the first preview frames are already cropped.
                    isZoomSet(getDefaultZoom());

                    mCameraCaptureSession = cameraCaptureSession;
                    setRepeatingRequest();
                    // Each new session returns to preview mode, ending any picture or focus state
                    // from before.
                    mCurrentState = STATE_PREVIEW;
                    isPreviewReady = true;
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    isPreviewReady = false;
                }
            }, mBackgroundHandler);
        } catch (Exception e) {
            RegulaLog.e(e);
        }
    }

    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            RegulaLog.d("onImageAvailable");
            if (!hasReceivedFrame) {
                hasReceivedFrame = true;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTextureView.getVisibility() == View.INVISIBLE)
                            mTextureView.setVisibility(View.VISIBLE);
                    }
                });
            }
            // The image is acquired before the busy check so the reader's three-image queue is
            // drained even for frames that are dropped; each acquired image is closed on every
            // path.
            Image currentImage = reader.acquireNextImage();

            if (!isReadyToNextFrame) {
                currentImage.close();
                return;
            }
            isReadyToNextFrame = false;
            long start = System.currentTimeMillis();
            // Conversion happens here on the background thread, and the Image is closed right
            // after, since only the byte array is used from this point.
            byte[] bytes = CameraUtil.convertYUV420888ToNV21(currentImage);
            long time = System.currentTimeMillis() - start;
            currentImage.close();

            Bitmap bitmap = null;
            // A bitmap is built only once a still capture has started. Preview frames stay as
            // NV21 bytes for notifyWithFrame.
            if (mCurrentState == STATE_PICTURE_TAKEN) {
                bitmap = CameraUtil.nv21toBitmap(bytes, getFrameWidth(), getFrameHeight());
            }
            RegulaLog.d(String.format("onImageAvailable: Getting camera frame: %1$d ms", time));
            final Bitmap finalBitmap = bitmap;
            // The state is read again on HANDLER because it may have changed since the frame was
            // converted. A picture frame converted just before the state switched has no bitmap
            // and is not delivered.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentState == STATE_PICTURE_TAKEN ) {
                        if (pictureCallback != null && finalBitmap != null) {
                            pictureCallback.onPictureTaken(finalBitmap);
                            pictureCallback = null;
                        }
                    } else if (mCurrentState == STATE_PREVIEW) {
                        // In STATE_AUTO_FOCUS or STATE_WAITING_LOCK the frame is neither notified
                        // nor kept.
                        notifyWithFrame(bytes);
                    }
                    // Reset after either branch, or after neither, so frame handling resumes
                    // whatever the state was.
                    isReadyToNextFrame = true;
                }
            });
        }
    };

    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            switch (mCurrentState) {
                case STATE_PREVIEW: {
                    List<CaptureResult.Key<?>> availableKeys = result.getKeys();
                    if (availableKeys.contains(CaptureResult.SENSOR_EXPOSURE_TIME) && result.get(CaptureResult.SENSOR_EXPOSURE_TIME) != null) {
                        synchronized (lock) {
                            // Nanoseconds to seconds, e.g. 33,333,333 ns becomes about 0.0333 s.
                            // Writes are guarded by lock, and a missing or null value keeps the
                            // previous reading.
                            mExposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
                            mExposureTime = mExposureTime / 1000000000.0;
                            RegulaLog.d("mExposureTime: " + mExposureTime);
                        }
                    }
                    if (availableKeys.contains(CaptureResult.SENSOR_FRAME_DURATION) && result.get(CaptureResult.SENSOR_FRAME_DURATION) != null) {
                        synchronized (lock) {
                            mFrameDuration = result.get(CaptureResult.SENSOR_FRAME_DURATION);
                            mFrameDuration = mFrameDuration / 1000000000.0;
                            RegulaLog.d("mFrameDuration: " + mFrameDuration);
                        }
                    }
                    if (availableKeys.contains(CaptureResult.SENSOR_SENSITIVITY)) {
                        Integer sensorSensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
                        if (sensorSensitivity != null) {
                            synchronized (lock) {
                                mSensorSensitivity = sensorSensitivity;
                                RegulaLog.d("mSensorSensitivity: " + mSensorSensitivity);
                            }
                        }
                    }
                    break;
                }
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState == null) {
                        break;
                    }
                    if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    }
                    break;
                }
                case STATE_AUTO_FOCUS: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState != null) {
                        // The trigger is cleared and the repeating request reissued so the START
                        // trigger, sent once by requestAutoFocus, is not repeated on every preview
                        // frame; the AF mode and regions stay in the builder.
                        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                        setRepeatingRequest();
                        // A locked state, focused or not, ends the scan: it returns to preview and
                        // fires the callback with the outcome. Any other state leaves the state at
                        // STATE_AUTO_FOCUS and the callback pending.
                        switch (afState){
                            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                                isAutoFocusReady = true;
                                isFocusMoving = false;
                                mCurrentState = STATE_PREVIEW;
                                HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (autoFocusCallback != null) {
                                            // afState is read inside the posted runnable, so it
                                            // still holds the locked value that ended the scan;
                                            // true means the lens locked in focus.
                                            autoFocusCallback.onAutoFocus(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
                                            autoFocusCallback = null;
                                        }
                                    }
                                });
                                break;
                            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                                isFocusMoving = true;
                                isAutoFocusReady = false;
                                break;
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            // A failed capture only reports focus failure; it does not change mCurrentState.
            if(mCurrentState == STATE_AUTO_FOCUS) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (autoFocusCallback != null) {
                            autoFocusCallback.onAutoFocus(false);
                            autoFocusCallback = null;
                        }
                    }
                });
            }
        }
    };

    /**
     * Builds a separate still request aimed only at the reader. The frame it produces is picked up
     * by mOnImageAvailableListener because onCaptureStarted has switched the state to
     * STATE_PICTURE_TAKEN.
     */
    private void captureStillPicture() {
        if (null == mCameraDevice) {
            return;
        }
        try {
            // The repeating preview is stopped first so the still request is not queued behind
            // further preview frames.
            mCameraCaptureSession.stopRepeating();
            CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getCameraOrientation());

            CameraCaptureSession.CaptureCallback stillCaptureCallback = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
                    // The state switches when the exposure starts, before the still frame can
                    // reach the reader, so that frame is taken as the picture.
                    mCurrentState = STATE_PICTURE_TAKEN;
                }

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    try {
                        mCameraCaptureSession.stopRepeating();
                    } catch (CameraAccessException e) {
                        RegulaLog.e(e);
                    }
                }
            };

            mCameraCaptureSession.capture(captureBuilder.build(), stillCaptureCallback, mBackgroundHandler);
            // Preview is restarted right after queueing the still capture; onCaptureCompleted
            // stops it again once the still result is in.
            setRepeatingRequest();
        } catch (CameraAccessException e) {
            RegulaLog.e(e);
        }
    }

    /**
     * With isMaxSize false, the first size equal to previewWidth x previewHeight is returned at
     * once. Otherwise the pick starts with the first size and moves only to a size at least as
     * large in both width and height. Example: [1280x720, 1920x1080, 1440x1440] gives 1920x1080,
     * because 1440 is narrower. An empty array returns null.
     */
    private Size chooseOutputSize(Size[] outputSizes, boolean isMaxSize) {
        Size chosenSize = null;
        RegulaLog.d("Getting best suitable size for video frames");
        RegulaLog.d("List of available sizes: ");
        for (Size size : outputSizes) {
            RegulaLog.d(size.getWidth() + "*" + size.getHeight());
            if (!isMaxSize && size.getWidth() == previewWidth && size.getHeight() == previewHeight) {
                chosenSize = size;
                break;
            }
            if (null == chosenSize) {
                chosenSize = size;
            } else if (size.getHeight() >= chosenSize.getHeight() && size.getWidth() >= chosenSize.getWidth()) {
                chosenSize = size;
            }
        }
        return chosenSize;
    }

    /**
     * Only one focus scan runs at a time. While one is pending, a new request fails its callback
     * at once and sends nothing.
     */
    private void requestAutoFocus(MeteringRectangle area) {
        if (mPreviewRequestBuilder == null || mCameraCaptureSession == null || !isAutoFocusAvailable) return;

        if(!isAutoFocusReady) {
            if (autoFocusCallback != null) {
                autoFocusCallback.onAutoFocus(false);
                autoFocusCallback = null;
            }
            return;
        }
        isAutoFocusReady = false;
        try {
            // The repeating request is stopped so the two one-off captures below are not mixed
            // with repeating preview frames that carry the same builder.
            mCameraCaptureSession.stopRepeating();
        } catch (CameraAccessException e) {
            RegulaLog.e(e);
        }
        // The first capture cancels any earlier scan with AF off. The second sets regions, AUTO
        // mode and a START trigger. Setting STATE_AUTO_FOCUS afterwards lets mCaptureCallback
        // watch the AF state and restart the repeating request.
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
        buildCaptureSession();
        // A null area keeps whatever regions the builder already had.
        if (isAutoFocusAvailable && area != null)
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{area});
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        buildCaptureSession();
        mCurrentState = STATE_AUTO_FOCUS;

    }

    private void lockFocus() {
        if (mPreviewRequestBuilder == null || mCameraCaptureSession == null) return;
        mCurrentState = STATE_WAITING_LOCK;
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        buildCaptureSession();
    }

    private void unlockFocus() {
        if (mPreviewRequestBuilder == null || mCameraCaptureSession == null) return;
        mCurrentState = STATE_PREVIEW;
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        buildCaptureSession();
    }

    /**
     * Before any zoom has been set, the builder's crop region is left as it was.
     */
    private void setCropRegion(CaptureRequest.Builder builder){
        if(mScalarCropRegion != null) {
            builder.set(CaptureRequest.SCALER_CROP_REGION, mScalarCropRegion);
        }
    }

    /**
     * Sends the builder once as a single capture, not a repeating one, with mCaptureCallback, so
     * its result still goes through the state machine.
     */
    private void buildCaptureSession() {
        if (mPreviewRequestBuilder == null || mCameraCaptureSession == null) return;

        try {
            mCameraCaptureSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            RegulaLog.e(e);
        }
    }

    /**
     * Every setting change goes live only through this call; it replaces the current repeating
     * request with one built from the builder's present state.
     */
    private void setRepeatingRequest() {
        if (mCameraCaptureSession == null || mPreviewRequestBuilder == null) return;
        try {
            mCameraCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            RegulaLog.e(e);
        }
    }

    /**
     * A new thread is started on each open; releaseCamera ends it through closeBackgroundThread.
     */
    private void openBackgroundThread() {
        mBackgroundThread = new HandlerThread("camera_background_thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void closeBackgroundThread() {
        if(mBackgroundHandler != null) {
            // quitSafely lets messages that are already due finish before the looper stops.
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    /**
     * Computes a centred crop for mZoomRatios[zoomValue] and stores it in mScalarCropRegion and
     * the builder. It returns true only when the builder was updated; the caller must still
     * reissue the request.
     */
    private boolean isZoomSet(int zoomValue){
        float zoom;
        int left;
        int top;
        int right;
        int bottom;
        if (mZoomRatios.size()<=0){
            RegulaLog.d("Zoom not supported");
            return false;
        }
        if (mPreviewRequestBuilder==null) return false;

        // Indices from 0 up to mZoomRatios.size()-1 are accepted.
        if (zoomValue >= mZoomRatios.size()){
            RegulaLog.e("invalid zoom value" + zoomValue);
            return false;
        }
        CameraCharacteristics cs;
        try {
            cs = mCameraManager.getCameraCharacteristics(String.valueOf(mCameraId));
        } catch (CameraAccessException e) {
            RegulaLog.e("Could not get camera characteristics: " + e.getMessage());
            return false;
        }

        zoom = mZoomRatios.get(zoomValue)/100.0f;
        Rect sensor_rect = cs.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (sensor_rect == null) return false;

        // crop region centred on the sensor, scaled down by the zoom factor
        int ndx_cx = (sensor_rect.width())/2;
        int ndx_cy = (sensor_rect.height())/2;

        // Example: a 4000x3000 active array at ratio 200 (zoom 2.0) gives centre (2000, 1500) and
        // half sizes 1000 and 750, so the crop is (1000, 750, 3000, 2250). Coordinates are
        // measured from 0,0 of the array's width and height.
        int ndx_hwidth = (int)(sensor_rect.width()/(2.0*zoom));
        int ndx_hheight = (int)(sensor_rect.height()/(2.0*zoom));

        left = ndx_cx - ndx_hwidth;
        right = ndx_cx + ndx_hwidth;
        top = ndx_cy - ndx_hheight;
        bottom = ndx_cy + ndx_hheight;
        RegulaLog.d("Zoom: " + zoom + " hwidth: " + ndx_hwidth + " hheight: " + ndx_hheight + " sensor_rect left: " + sensor_rect.left + " sensor_rect top: "+ sensor_rect.top + " sensor_rect right: "+ sensor_rect.right + " sensor_rect bottom: "+ sensor_rect.bottom + " left: "+ left + " top: "+ top + " right: "+ right + " bottom: "+bottom);
        mScalarCropRegion = new Rect(left, top, right, bottom);
        setCropRegion(mPreviewRequestBuilder);

        // The index, not the ratio, is stored as the current zoom.
        mCurrentZoomValue = zoomValue;
        return true;
    }
}
