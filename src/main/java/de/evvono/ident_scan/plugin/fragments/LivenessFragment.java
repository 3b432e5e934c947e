/*
 * Runs a front-camera liveness check: each analysis frame goes through a face detector, and the
 * face count, box, centre and Euler angles it reports decide the prompt text and two captures. A
 * centred, frontal face arms a 3-second timer, which takes a portrait only if the flags set by the
 * latest frame still show the face centred and frontal. Saving the portrait stores a full copy and
 * a 360x480 copy in the activity-scoped IdentScanViewModel and switches to the head-turn stage. In
 * that stage an angle photo is taken once neither yaw nor pitch lies in the open 4-degree bands
 * around the pose recorded before the portrait, and at least one of them is within 24 degrees.
 * That photo's path is stored, the camera is unbound and StorePortraitFragment is shown; the
 * analyzer, the timer and the capture callbacks share this fragment's fields, and isTakingPicture
 * keeps captures one at a time.
 */
package de.evvono.ident_scan.plugin.fragments;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.FileHelper;
import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.ImageUtils;
import de.evvono.ident_scan.plugin.Impl.facedetector.CameraXViewModel;
import de.evvono.ident_scan.plugin.Impl.facedetector.FaceDetectorProcessor;
import de.evvono.ident_scan.plugin.Impl.facedetector.GraphicOverlay;
import de.evvono.ident_scan.plugin.R;
import de.evvono.mobile_app.sdk.internal.EImageType;
import de.evvono.ui_kit_components.Navigate;

import java.io.File;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * Binds its camera use cases to its own lifecycle, so CameraX stops them with the fragment.
 * Cancelling or a denied permission also unbinds them before the host activity takes over.
 */
public class LivenessFragment extends Fragment {
    public static final String TAG = "liveness";
    public static final String LOGTAG = "liveness";

    private Camera camera;
    private Preview preview;
    private ImageCapture imageCapture;
    private ImageAnalysis analysisUseCase;
    private ImageAnalysis imageAnalyzer;
    private ExecutorService cameraExecutor;
    private ProcessCameraProvider cameraProvider = null;
    private PreviewView previewView = null;
    private ImageView imageView = null;
    private Button repeatButton = null;
    private Button okButton = null;
    private FloatingActionButton cancelButton = null;
    private GraphicOverlay graphicOverlay;
    private IdentScanViewModel mainViewModel = null;
    private FaceDetectorProcessor imageProcessor;
    /**
     * Set when the analysis use case is bound and cleared after the first frame, so the overlay's
     * image size is computed once per binding rather than on every frame.
     */
    private boolean needUpdateGraphicOverlayImageSourceInfo;

    private TextView infoText;

    /**
     * Given to both capture and analysis as a target resolution. CameraX may pick a different
     * size, which is why the analyzer reads the real size from each frame.
     */
    private final Size PREFERRED_RESOLUTION = new Size(1440, 1920);

    private final int trigger = 4;
    private final int delay = 3000;
    /**
     * Degrees of pitch or yaw allowed before the portrait; roll gets a tighter fixed limit of 6 in
     * the analyzer.
     */
    private final int maxRotationAngle = 12;

    /**
     * Cached lazily from the overlay's width and height on first use and never refreshed
     * afterwards.
     */
    private Integer mImageMaxWidth;
    private Integer mImageMaxHeight;

    CameraSelector cameraSelector;

    private static final int REQUEST_CODE_PERMISSIONS = 24680;
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};

    private boolean isTakingPicture = false;
    /**
     * Reset on every frame and set only when the current frame qualifies. X means the face is
     * centred and sized; Y means it is also in an accepted pose. The portrait timer reads both
     * when it fires.
     */
    private boolean faceInPositionX = false;
    private boolean faceInPositionY = false;
    /**
     * False in the portrait stage and true after a portrait is saved. Any frame with the face
     * off-centre or too close returns it to false, which restarts the portrait stage.
     */
    private boolean inLivenessDetection = false;

    /**
     * The pose from the last frontal frame processed before the portrait was saved. The head-turn
     * stage measures movement from it.
     */
    private float lastEulerAngleY = 0;
    private float lastEulerAngleX = 0;
    /**
     * Index into EDirection, drawn once per view creation. It changes only which turn prompt is
     * shown, not which movement is accepted.
     */
    int direction = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the portrait and liveness paths stored here stay available
        // after this fragment is replaced.
        mainViewModel = ViewModelProviders.of(getActivity()).get(IdentScanViewModel.class);
        // Locks the screen to portrait orientation, so the overlay geometry and the head-turn
        // prompts keep one orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.frag_liveness, container, false);

        graphicOverlay = root.findViewById(R.id.graphic_overlay);

        infoText = root.findViewById(R.id.infoText);
        infoText.setText(R.string.liveness_center);

        cancelButton = root.findViewById(R.id.actionButtonCamera);
        cancelButton.setOnClickListener(cancelButtonListener);
        // Styles the cancel button before any frame arrives; the listener asks the host to confirm
        // the exit.
        discreetCancelButtonWhiteBackground();

        // Request camera permissions
        if (allPermissionsGranted()) {
            startCamera();
        } else {
            requestPermissions(
                    REQUIRED_PERMISSIONS,
                    REQUEST_CODE_PERMISSIONS
            );
        }

        // Random.nextInt(4) is uniform over 0 to 3, so each of the four directions is equally
        // likely.
        EDirection[] values = EDirection.values();
        Random rand = new Random();
        direction = rand.nextInt(values.length);

        return root;
    }

    /**
     * Checks again on every call instead of caching, so it also gives the right answer after the
     * user answers the system dialog.
     */
    private boolean allPermissionsGranted() {
        for (String permission : LivenessFragment.REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    this.getActivity(),
                    permission
            ) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        // The grant array is ignored and the current state is checked again instead. Any other
        // request code is left alone.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                startCamera();
            } else {
                finishWithFailure(
                        "no camera permission",
                        EIdentScanFailReasons.NO_CAMERA_PERMISSION
                );
            }
        }
    }

    /**
     * Binding is deferred until CameraXViewModel supplies a ProcessCameraProvider. The observer is
     * tied to this fragment, so it stops when the fragment is destroyed.
     */
    private void startCamera() {
        cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build();

        CameraXViewModel viewModel = ViewModelProviders
                .of(getActivity())
                .get(CameraXViewModel.class);
        viewModel.getProcessCameraProvider()
                .observe(
                        this,
                        provider -> {
                            cameraProvider = provider;
                            // Runs on every new provider value, and each one rebinds both use
                            // cases.
                            bindAllCameraUseCases();
                        }
                );
    }

    /**
     * Capture is bound first; the analysis binding then adds the analyzer to the same front-camera
     * session.
     */
    private void bindAllCameraUseCases() {
        bindImageCaptureUseCase();
        bindAnalysisUseCase();
    }

    private void bindImageCaptureUseCase() {
        ImageCapture.Builder builder = new ImageCapture.Builder()
                .setTargetResolution(PREFERRED_RESOLUTION);
        this.imageCapture = builder.build();

        // Relies on the observer having set cameraProvider just before this call.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture);
    }

    private void bindAnalysisUseCase() {
        if (cameraProvider == null)
            return;

        // Unbinding the old analysis use case and stopping the old processor first means a rebind
        // never leaves two analyzers feeding the overlay.
        if (analysisUseCase != null)
            cameraProvider.unbind(analysisUseCase);
        if (imageProcessor != null)
            imageProcessor.stop();

        Log.i(LivenessFragment.LOGTAG,"Using Face Detector Processor");
        // ML Kit: accurate mode with all landmarks and contours, face tracking, and a minimum face
        // size of 0.2, given as head width relative to image width.
        FaceDetectorOptions faceDetectorOptions = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                .enableTracking()
                .setMinFaceSize(0.2f)
                .build();

        imageProcessor = new FaceDetectorProcessor(getActivity(), faceDetectorOptions);

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();

        builder.setTargetResolution(PREFERRED_RESOLUTION);
        analysisUseCase = builder.build();

        needUpdateGraphicOverlayImageSourceInfo = true;

        // The analyzer runs on the main executor, so its view updates and field writes share the
        // UI thread with the capture callbacks.
        analysisUseCase.setAnalyzer(
                ContextCompat.getMainExecutor(getActivity()),
                imageProxy -> {
                    // For 90 or 270 degree frames, width and height are swapped so the overlay
                    // works in upright coordinates; a 640x480 buffer rotated 90 degrees becomes
                    // 480x640.
                    if (needUpdateGraphicOverlayImageSourceInfo) {
                        int rotationDegrees = imageProxy.getImageInfo().getRotationDegrees();
                        if (rotationDegrees == 0 || rotationDegrees == 180) {
                            graphicOverlay.setImageSourceInfo(
                                    imageProxy.getWidth(),
                                    imageProxy.getHeight(),
                                    true
                            );
                        } else {
                            graphicOverlay.setImageSourceInfo(
                                    imageProxy.getHeight(),
                                    imageProxy.getWidth(),
                                    true
                            );
                        }
                        needUpdateGraphicOverlayImageSourceInfo = false;
                    }
                    // Runs face detection on the frame; the getters read below give the box,
                    // centre, angles and face count the processor reports.
                    imageProcessor.processImageProxy(imageProxy, graphicOverlay);
                    Log.d(LivenessFragment.LOGTAG, "Height: " + imageProcessor.getHeightOfFace());

                    int faceCenterX = imageProcessor.getCenterOfFaceX();
                    Log.d(LivenessFragment.LOGTAG, "x-center: " + faceCenterX);

                    int faceCenterY = imageProcessor.getCenterOfFaceY();
                    Log.d(LivenessFragment.LOGTAG, "y-center: " + faceCenterY);

                    int imageHeight = graphicOverlay.getImageHeight();
                    Log.d(LivenessFragment.LOGTAG, "imageHeight: " + imageHeight);

                    int imageWidth = graphicOverlay.getImageWidth();
                    Log.d(LivenessFragment.LOGTAG, "imageWidth: " + imageWidth);

                    int faceTopPosition = imageProcessor.getFaceTopPosition();
                    int faceBottomPosition = imageProcessor.getFaceBottomPosition();
                    int faceLeftPosition = imageProcessor.getFaceLeftPosition();
                    int faceRightPosition = imageProcessor.getFaceRightPosition();

                    Log.d(LivenessFragment.LOGTAG, "faceTopPosition: " + faceTopPosition);
                    Log.d(LivenessFragment.LOGTAG, "faceBottomPosition: " + faceBottomPosition);
                    Log.d(LivenessFragment.LOGTAG, "faceLeftPosition: " + faceLeftPosition);
                    Log.d(LivenessFragment.LOGTAG, "faceRightPosition: " + faceRightPosition);

                    // Margins are 10% at each side and 20% at top and bottom. For a 480x640 image:
                    // left 48, right 432, top 128, bottom 512.
                    int imageLeft = (int)(imageWidth * 0.1);
                    int imageRight = imageWidth - imageLeft;
                    int imageTop = (int)(imageHeight * 0.2);
                    int imageBottom = imageHeight - imageTop;

                    // Cleared so that each frame judges the face again; the pending timer sees
                    // only the most recent result.
                    faceInPositionX = false;
                    faceInPositionY = false;

                    float eulerX = imageProcessor.getEulerAngleX();
                    float eulerY = imageProcessor.getEulerAngleY();
                    float eulerZ = imageProcessor.getEulerAngleZ();
                    int faceCounter = imageProcessor.getFaceCounter();

                    // Checks run in priority order, and only the first match applies. Too many
                    // faces or no face change the prompt but leave the stage unchanged; too close
                    // or off-centre also drop back to the portrait stage.
                    if(faceCounter > 1) {
                        infoText.setText(R.string.liveness_too_many_faces);
                    } else if(faceCounter == 0 || faceCenterX == FaceDetectorProcessor.NO_FACE || faceCenterY == FaceDetectorProcessor.NO_FACE) {
                        infoText.setText(R.string.liveness_center);
                    } else if((faceLeftPosition <= imageLeft && faceRightPosition >= imageRight) || (faceTopPosition <= imageTop && faceBottomPosition >= imageBottom)) {
                        infoText.setText(R.string.liveness_center_move_away);
                        inLivenessDetection = false;
                    } else if(faceCenterX < imageLeft) {
                        infoText.setText(R.string.liveness_move_left);
                        inLivenessDetection = false;
                    } else if(faceCenterX > imageRight) {
                        infoText.setText(R.string.liveness_move_right);
                        inLivenessDetection = false;
                    } else if(faceCenterY < imageTop) {
                        infoText.setText(R.string.liveness_move_down);
                        inLivenessDetection = false;
                    } else if(faceCenterY > imageBottom) {
                        infoText.setText(R.string.liveness_move_up);
                        inLivenessDetection = false;
                    } else {
                        faceInPositionX = true;
                    }

                    // Only a frame that passed every position check reaches the pose logic.
                    if(faceInPositionX) {
                        if(!inLivenessDetection) {
                            // Pitch beyond ±12, roll beyond ±6 or yaw beyond ±12 gives the
                            // look-front prompt. Only a frontal pose requests the portrait.
                            if(eulerX > maxRotationAngle || eulerX < -maxRotationAngle || eulerZ > 6 || eulerZ < -6 || eulerY > maxRotationAngle || eulerY < -maxRotationAngle) {
                                infoText.setText(R.string.liveness_look_front);
                            } else {
                                faceInPositionY = true;
                                infoText.setText(R.string.liveness_dont_move);
                                lastEulerAngleY = eulerY;
                                lastEulerAngleX = eulerX;
                                startLivenessPhoto();
                            }
                        } else {
                            // With a baseline yaw of 2, a yaw of 4.5 lies in (2, 6) and gets the
                            // turn prompt again. The head must move further before an angle photo
                            // is allowed.
                            if((eulerY > lastEulerAngleY && eulerY < lastEulerAngleY+4) || (eulerX > lastEulerAngleX && eulerX < lastEulerAngleX+4)) {
                                if(direction == EDirection.TURN_HEAD_DOWN.ordinal()){
                                    infoText.setText(R.string.liveness_turn_head_down);
                                } else if(direction == EDirection.TURN_HEAD_RIGHT.ordinal()){
                                    infoText.setText(R.string.liveness_turn_head_right);
                                } else if(direction == EDirection.TURN_HEAD_UP.ordinal()){
                                    infoText.setText(R.string.liveness_turn_head_up);
                                } else {
                                    infoText.setText(R.string.liveness_turn_head_left);
                                }
                            } else if((eulerY < lastEulerAngleY && eulerY > lastEulerAngleY-4) || (eulerX < lastEulerAngleX && eulerX > lastEulerAngleX-4)) {
                                if(direction == EDirection.TURN_HEAD_DOWN.ordinal()){
                                    infoText.setText(R.string.liveness_turn_head_down);
                                } else if(direction == EDirection.TURN_HEAD_RIGHT.ordinal()){
                                    infoText.setText(R.string.liveness_turn_head_right);
                                } else if(direction == EDirection.TURN_HEAD_UP.ordinal()){
                                    infoText.setText(R.string.liveness_turn_head_up);
                                } else {
                                    infoText.setText(R.string.liveness_turn_head_left);
                                }
                            } else if((eulerY < 24 && eulerY > -24) || (eulerX < 24 && eulerX > -24)) {
                                faceInPositionY = true;
                                startLivenessPhoto();
                            } else {
                                // Reached when both yaw and pitch are 24 or more in size, for
                                // example yaw 30 and pitch -30.
                                infoText.setText(R.string.liveness_turn_back);
                            }
                        }
                    }
                }
        );

        // Bound after the analyzer is set, so frames start to arrive together with the camera
        // session.
        cameraProvider.bindToLifecycle(this, cameraSelector, analysisUseCase);
    }

    /**
     * Chooses the capture from the stage: in the portrait stage a delayed, re-checked portrait,
     * and in the head-turn stage an immediate angle photo.
     */
    private void startLivenessPhoto() {
        // Allows one capture at a time even though this is called on every qualifying frame.
        // createPhoto clears it, and so do onError, a failed file creation and the timer when the
        // face is out of place. The early return in takePhoto without an ImageCapture leaves it set.
        if(!this.isTakingPicture) {
            this.isTakingPicture = true;
            if(!this.inLivenessDetection) {
                // java.util.Timer runs its task on its own background thread, so the flags below
                // are read off the UI thread three seconds later.
                Timer liveCameraTimer = new Timer();
                liveCameraTimer.schedule(
                        new TimerTask(){
                            @Override
                            public void run() {
                                    // The timer's one task ends its thread.
                                    liveCameraTimer.cancel();
                                    // If the latest frame moved the face or turned the head, no
                                    // portrait is taken. Clearing the flag lets the next
                                    // qualifying frame arm a new timer.
                                    if(faceInPositionX  && faceInPositionY) {
                                        takePhoto(EImageType.PORTRAIT);
                                    } else {
                                        isTakingPicture = false;
                                    }
                                }
                        },
                        delay
                );
            } else {
                takePhoto(EImageType.LIVENESS_ANGLE);
            }
        }
    }

    /**
     * Gives the cancel button a white fill, a symbol in the primary colour and no shadow.
     */
    private void discreetCancelButtonWhiteBackground() {
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary)); //set symbol color via filter
        cancelButton.setOutlineProvider(null); //set null to remove shadow
    }

    /**
     * Writes the full camera image to a new file, then replaces it with a resized JPEG. A portrait
     * also writes a 360x480 copy to a second file; an angle photo ends the screen.
     */
    private void takePhoto(EImageType imageType) {
        ImageCapture imageCapture = this.imageCapture;
        if (imageCapture == null) {
            return;
        }

        File photoFile;
        File livenessFile = null;
        try {
            // A portrait also needs a second file for its small liveness copy. Failing to create
            // either file drops this capture, and a later frame starts the next one.
            photoFile = FileHelper.createImageFile();
            if(imageType == EImageType.PORTRAIT) {
                livenessFile = FileHelper.createImageFile();
            }
        } catch (IOException | NullPointerException ex) {
            Log.e(LivenessFragment.TAG, "Photo file cannot be created", ex);
            isTakingPicture = false;
            return;
        }

        // Copied into final locals because the anonymous callback can capture only effectively
        // final variables, and livenessFile is assigned twice.
        File finalPhotoFile = photoFile;
        File finalLivenessFile = livenessFile;
        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(finalPhotoFile).build();

        imageCapture.takePicture(
                outputFileOptions,
                ContextCompat.getMainExecutor(getActivity()),
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        Log.e(
                                LivenessFragment.TAG,
                                "Photo capture failed: " + exception.getMessage(),
                                exception
                        );
                        // A later frame starts the next capture.
                        isTakingPicture = false;
                    }

                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults output) {
                        Uri savedUri = Uri.fromFile(finalPhotoFile);
                        Log.d(LivenessFragment.TAG, "Photo capture succeeded: " + savedUri);

                        String imagePath = finalPhotoFile.getAbsolutePath();
                        // The bitmap is loaded from the saved file rather than from the callback
                        // results, and the same file is overwritten below.
                        Bitmap imageBitmap = ImageUtils.loadJPG(imagePath, true);

                        int minimumPortraitLength = 1080;

                        Pair<Integer, Integer> targetedSize = getTargetedWidthHeight();
                        int targetWidth = targetedSize.first;
                        int targetHeight = targetedSize.second;

                        // 1080 is passed as the smallest-side length; the full portrait, the angle
                        // copy and the small liveness copy all start from this reduced bitmap.
                        imageBitmap = ImageUtils.reduceBitmapBySmallestSideLength(imageBitmap, minimumPortraitLength);
                        Bitmap resizedBitmap;
                        // Angle photos get a fixed 240x320. Portraits are scaled to fit the
                        // overlay while keeping their aspect ratio.
                        if (imageType == EImageType.LIVENESS_ANGLE) {
                            resizedBitmap = Bitmap.createScaledBitmap(
                                    imageBitmap,
                                    240,
                                    320,
                                    true);
                        } else {
                            // Dividing by the larger ratio makes the result fit inside the
                            // overlay. A 1080x1440 bitmap and a 540x960 overlay give ratios 2.0
                            // and 1.5, so the result is 540x720.
                            float scaleFactor = Math.max(
                                    (float) imageBitmap.getWidth() / targetWidth,
                                    (float) imageBitmap.getHeight() / targetHeight);
                            resizedBitmap = Bitmap.createScaledBitmap(
                                    imageBitmap,
                                    (int) (imageBitmap.getWidth() / scaleFactor),
                                    (int) (imageBitmap.getHeight() / scaleFactor),
                                    true);
                        }

                        // Overwrites the camera's file at imagePath with the resized image;
                        // createPhoto also clears isTakingPicture.
                        createPhoto(imagePath, resizedBitmap);

                        if (imageType == EImageType.PORTRAIT) {
                            mainViewModel.setPortraitPath(imagePath);

                            // Made from the reduced bitmap, not from the resized one, so its
                            // 360x480 size does not depend on the overlay.
                            Bitmap scaledPortraitBitmap = Bitmap.createScaledBitmap(
                                    imageBitmap,
                                    360,
                                    480,
                                    true
                            );

                            String finalLivenessPath = finalLivenessFile.getAbsolutePath();
                            createPhoto(finalLivenessPath, scaledPortraitBitmap);

                            mainViewModel.setLivenessPath(finalLivenessPath);
                            // From here the analyzer runs the head-turn stage, and the next
                            // capture becomes an angle photo.
                            inLivenessDetection = true;
                        }

                        if (imageType == EImageType.LIVENESS_ANGLE) {
                            mainViewModel.setLivenessAnglePath(imagePath);
                            // Unbinds the camera before navigating, so no more frames or captures
                            // arrive for this fragment.
                            unbindCameraProvider();
                            Navigate.to(
                                    getActivity(),
                                    StorePortraitFragment.class,
                                    StorePortraitFragment.TAG,
                                    R.id.identscan_container
                            );
                        }
                    }
                });
    }

    /**
     * Saves at JPEG quality 95. Clearing the flag here, after the save, is what allows the next
     * capture.
     */
    private void createPhoto(String filePath, Bitmap resizedBitmap) {
        ImageUtils.saveBitmapAsJPG(resizedBitmap, 95, filePath);
        isTakingPicture = false;
    }

    /**
     * The camera is unbound first in every case. The host activity must implement
     * IIdentScanFinish, or the cast throws; a detached fragment just skips the call.
     */
    private void finishByUser(String message, boolean askUserConfirm) {
        FragmentActivity activity = getActivity();
        unbindCameraProvider();

        if (activity != null)
            ((IIdentScanFinish)activity).finishByUser(message, askUserConfirm);
    }

    /**
     * Used for a denied camera permission. It unbinds the camera, then passes the message and
     * reason code to the host activity.
     */
    private void finishWithFailure(String message, EIdentScanFailReasons codeOfFailure) {
        FragmentActivity activity = getActivity();
        unbindCameraProvider();

        if (activity != null)
            ((IIdentScanFinish)activity).finishWithFailure(message, codeOfFailure);
    }

    /**
     * A no-op when the provider never arrived, for example when the permission was refused before
     * binding.
     */
    private void unbindCameraProvider() {
        if (cameraProvider != null)
            cameraProvider.unbindAll();
    }

    /**
     * View.getWidth is 0 before layout, so the first call must come after the overlay is laid out,
     * as it does in the capture callback.
     */
    private Integer getImageMaxWidth() {
        if (mImageMaxWidth == null)
            mImageMaxWidth = graphicOverlay.getWidth();
        return mImageMaxWidth;
    }

    private Integer getImageMaxHeight() {
        if (mImageMaxHeight == null)
            mImageMaxHeight = graphicOverlay.getHeight();
        return mImageMaxHeight;
    }

    /**
     * The bounding box the portrait is fitted into, taken from the overlay's cached width and
     * height.
     */
    @NonNull
    private Pair<Integer, Integer> getTargetedWidthHeight() {
        return new Pair<>(getImageMaxWidth(), getImageMaxHeight());
    }

    /**
     * Only the ordinals are used, compared against direction; TURN_HEAD_LEFT falls into the else
     * branch of each prompt chain.
     */
    private enum EDirection {
        TURN_HEAD_LEFT,
        TURN_HEAD_RIGHT,
        TURN_HEAD_UP,
        TURN_HEAD_DOWN
    }

    /**
     * Passes true as askUserConfirm, so the host activity is asked to confirm before ending the
     * scan.
     */
    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            finishByUser("Camera", true);
        }
    };
}
