/*
 * Runs the portrait photo step with CameraX: it binds a front-camera preview and capture use case,
 * saves one JPEG to a file, shows it for confirmation and puts its path into the shared view
 * model. onCreateView shows a busy spinner and then either starts the camera or asks for camera
 * permission, and onRequestPermissionsResult starts the camera once permission is granted. The
 * provider listener and the capture callback both run on the main executor, so they can touch
 * views and fields directly. Each failure path goes through finishWithFailure, which unbinds the
 * camera and dismisses the spinner before telling the host activity, which must implement
 * IIdentScanFinish.
 */
package de.evvono.ident_scan.plugin.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;

import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.FileHelper;
import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.ImageUtils;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ui_kit_components.Navigate;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public class PortraitCameraXFragment extends Fragment {
  public static final String TAG = "camera";
  public static final String LOGTAG = "cameraX";
  /**
   * Matched in onRequestPermissionsResult so that results for other request codes are ignored.
   */
  private static final int REQUEST_CODE_PERMISSIONS = 54321;
  private static final String[] REQUIRED_PERMISSIONS =
      new String[] {Manifest.permission.CAMERA};
  /**
   * Stays null until the provider future resolves, so unbindCameraProvider checks it and a cancel
   * or failure before startup only skips the unbind.
   */
  private ProcessCameraProvider cameraProvider = null;
  private Preview preview;
  /**
   * Assigned in the provider listener; until then takePhoto returns early, so shutter taps before
   * the camera is ready do nothing.
   */
  private ImageCapture imageCapture;
  private ImageAnalysis imageAnalyzer;
  private Camera camera;
  private ExecutorService cameraExecutor;

  private PreviewView previewView = null;
  private ImageView imageView = null;
  private ImageView imageMask = null;
  private ImageButton takeShotButton = null;
  private Button repeatButton = null;
  private Button okButton = null;
  private FloatingActionButton cancelButton = null;

  /**
   * Activity-scoped, so the portrait path set here is visible to the following fragments such as
   * StorePortraitFragment.
   */
  private IdentScanViewModel mainViewModel = null;

  // Target resolution of the captured photo, in portrait orientation
  private final Size PREFERRED_RESOLUTION = new Size(1440, 1920);

  /**
   * Shown while the camera starts and while a capture runs, and dismissed after a successful bind,
   * after the captured photo is displayed, or by either finish method.
   */
  private ProgressDialog busy = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.mainViewModel = ViewModelProviders.of(this.getActivity())
                             .get(IdentScanViewModel.class);

    this.getActivity().setRequestedOrientation(
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // The dialog needs the activity as its context, so it is built here, once the fragment is
    // attached.
    initBusy();
  }

  // Start camera specific View activities
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View fragmentView =
        inflater.inflate(R.layout.frag_take_shot_camera_x, container, false);

    // The spinner is not cancelable, so the screen stays blocked until binding succeeds or a
    // failure path dismisses it, including while the permission dialog is open.
    showBusy();
    // Request camera permissions
    if (allPermissionsGranted()) {
      // The provider listener runs later on the main executor and reads previewView, which
      // is assigned further down in this method.
      startCamera();
    } else {
      this.requestPermissions(REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
    }

    this.imageView = fragmentView.findViewById(R.id.image_view);
    this.imageMask = fragmentView.findViewById(R.id.image_mask);
    this.takeShotButton = fragmentView.findViewById(R.id.camera_capture_button);
    this.takeShotButton.setOnClickListener(this.takeShotButtonClickListener);

    this.repeatButton = fragmentView.findViewById(R.id.repeat_button);
    this.repeatButton.setOnClickListener(this.repeatButtonClickListener);
    this.okButton = fragmentView.findViewById(R.id.ok_button);
    this.okButton.setOnClickListener(this.okButtonClickListener);

    this.cancelButton = fragmentView.findViewById(R.id.actionButtonCamera);
    this.cancelButton.setOnClickListener(this.cancelButtonClickListener);
    this.discreetCancelButtonWhiteBackground();

    this.previewView = fragmentView.findViewById(R.id.viewFinder);

    return fragmentView;
  }

  /**
   * The white tint, primary-colored icon and null outline provider give the cancel button a flat
   * look with no elevation shadow.
   */
  private void discreetCancelButtonWhiteBackground() {
    this.cancelButton.setBackgroundTintList(
        ColorStateList.valueOf(this.getResources().getColor(R.color.white)));
    this.cancelButton.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
    this.cancelButton.setOutlineProvider(null);
  }

  /**
   * Returns to capture mode for the repeat button: live preview and mask visible, captured image
   * and confirm buttons hidden, shutter and cancel shown again.
   */
  private void switchTakeShot() {
    this.imageView.setVisibility(View.INVISIBLE);
    this.previewView.setVisibility(View.VISIBLE);
    this.imageMask.setVisibility(View.VISIBLE);
    this.repeatButton.setVisibility(View.INVISIBLE);
    this.okButton.setVisibility(View.INVISIBLE);
    this.takeShotButton.setVisibility(View.VISIBLE);
    this.cancelButton.show();
  }

  /**
   * The OK button stays disabled until the delayed downscale in takePhoto has rewritten the photo
   * file; shutter and cancel were already hidden by takePhoto.
   */
  private void switchConfirm() {
    this.previewView.setVisibility(View.INVISIBLE);
    this.imageMask.setVisibility(View.INVISIBLE);

    this.imageView.setVisibility(View.VISIBLE);
    this.repeatButton.setVisibility(View.VISIBLE);
    this.okButton.setEnabled(false);
    this.okButton.setVisibility(View.VISIBLE);
  }

  private void startCamera() {
    // Without an attached activity there is no context for the provider or the main executor, so
    // the camera is not started.
    if (this.getActivity() == null) {
      return;
    }
    final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
        ProcessCameraProvider.getInstance(this.getActivity());
    cameraProviderFuture.addListener(
        new Runnable() {
          @Override
          public void run() {
            Log.d(LOGTAG, "run startCamera cameraProviderFuture.addListener");
            try {
              // The listener only runs after the future completes, so get() returns at once or
              // throws the stored failure.
              cameraProvider = cameraProviderFuture.get();
            } catch (ExecutionException | InterruptedException e) {
              finishWithFailure(
                  "camera technical problems",
                  EIdentScanFailReasons.CAMERA_TECHNICAL);
              return;
            }

            preview = new Preview.Builder().build();
            // The resolution is a target, so CameraX may pick the closest size the front camera
            // supports.
            imageCapture =
                new ImageCapture.Builder().setTargetResolution(PREFERRED_RESOLUTION).build();

            // The front camera is required for the portrait shot
            boolean frontExist = false;
            try {
              frontExist =
                  cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
            } catch (CameraInfoUnavailableException e) {
              // continue
            }
            boolean backExist = false;
            try {
              backExist = cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
            } catch (CameraInfoUnavailableException e) {
              // continue
            }
            // Only the front camera decides the outcome: a device with only a back camera ends
            // with NO_CAMERAX_SUPPORT.
            if (frontExist) {
              CameraSelector cameraSelector = new CameraSelector.Builder()
                                                  .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                                                  .build();

              // Unbind use cases before rebinding
              try {
                // Clears any use cases still bound to the provider so binding preview and capture
                // again does not fail.
                cameraProvider.unbindAll();

                // Bind use cases to camera
                camera = cameraProvider.bindToLifecycle(
                    getActivity(),
                    cameraSelector,
                    new UseCase[] {preview, imageCapture});

                // Attached after a successful bind; from then on preview frames render into
                // previewView.
                Preview.SurfaceProvider surfaceProvider = previewView.getSurfaceProvider();
                preview.setSurfaceProvider(surfaceProvider);
              } catch (Exception exc) {
                Log.e(LOGTAG, "Use case binding failed", exc);
                finishWithFailure(
                    "camera technical problems",
                    EIdentScanFailReasons.CAMERA_TECHNICAL);
                return;
              }
              // Reached only when binding succeeded; every failure branch dismisses the spinner
              // inside finishWithFailure instead.
              dismissBusy();
            } else {
              finishWithFailure(
                  "no CameraX support", EIdentScanFailReasons.NO_CAMERAX_SUPPORT);
            }
          }
        },
        ContextCompat.getMainExecutor(this.getActivity()));
  }

  // Inits a Dialog window for the busy cursor during window creation and loading data.
  private void initBusy() {
    // Not cancelable by back press or outside touch, so the user cannot reach the buttons while
    // the camera starts or a capture runs.
    this.busy = new ProgressDialog(this.getActivity());
    this.busy.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    this.busy.setIndeterminate(true);
    this.busy.setCancelable(false);
    this.busy.setCanceledOnTouchOutside(false);
    this.busy.setMessage(getString(R.string.please_wait));
  }

  private void showBusy() {
    if (this.busy != null) {
      this.busy.show();
    }
  }

  private void dismissBusy() {
    // The isShowing check makes repeated calls from several paths harmless.
    if (this.busy != null && this.busy.isShowing()) {
      this.busy.dismiss();
    }
  }

  // Captures a photo and shows it for confirmation
  private void takePhoto() {
    // Get a stable reference of the modifiable image capture use case
    if (this.imageCapture == null) {
      return;
    }

    showBusy();

    // Hiding cancel and shutter prevents a second capture or a cancel while this capture is still
    // being written.
    this.cancelButton.hide();
    this.takeShotButton.setVisibility(View.INVISIBLE);

    final ImageCapture imageCapture = this.imageCapture;
    // Create output file to hold the image
    final File finalPhotoFile;
    try {
      // An IOException or a NullPointerException both end the flow with
      // PORTRAIT_IMAGE_CREATION_FAILED and an empty message.
      finalPhotoFile = FileHelper.createImageFile();
    } catch (IOException | NullPointerException exc) {
      this.finishWithFailure(
          "", EIdentScanFailReasons.PORTRAIT_IMAGE_CREATION_FAILED);
      return;
    }

    // Create output options object which contains file + metadata
    ImageCapture.OutputFileOptions outputOptions =
        new ImageCapture.OutputFileOptions.Builder(finalPhotoFile).build();

    // Set up image capture listener, which is triggered after photo has been taken
    imageCapture.takePicture(
        outputOptions,
        ContextCompat.getMainExecutor(this.getActivity()),
        new ImageCapture.OnImageSavedCallback() {
          @Override
          public void onError(final ImageCaptureException exc) {
            // Any capture error ends the whole flow instead of returning to capture mode.
            Log.e(LOGTAG, "Photo capture failed: " + exc.getMessage(), exc);
            finishWithFailure(
                "", EIdentScanFailReasons.PORTRAIT_IMAGE_CREATION_FAILED);
          }

          @Override
          public void onImageSaved(
              @NonNull ImageCapture.OutputFileResults output) {
            // The Uri is built only for the log line; the file path below is what gets passed on.
            Uri savedUri = Uri.fromFile(finalPhotoFile);
            Log.d(LOGTAG, "Photo capture succeeded: " + savedUri);

            // Display the stored photo for confirmation
            String portraitPath = finalPhotoFile.getAbsolutePath();
            final Bitmap bm = ImageUtils.loadJPG(portraitPath, true);
            imageView.setImageBitmap(bm);
            switchConfirm();
            dismissBusy();

            // The Handler uses the current thread's looper, which is the main one here, so the
            // downscale and save run on the main thread 200 ms later, after the confirm view has
            // been updated.
            new Handler().postDelayed(
                () -> {
                  // reduce size to shortest side 1080 pixels and overwrite the stored photo
                  Bitmap bm1080 =
                      ImageUtils.reduceBitmapBySmallestSideLength(bm, 1080);
                  ImageUtils.saveBitmapAsJPG(bm1080, 95, portraitPath);
                  okButton.setEnabled(true);
                },
                200);

            // The path is stored at once, before the delayed overwrite; the disabled OK button
            // keeps the user from moving on before that file is rewritten.
            mainViewModel.setPortraitPath(portraitPath);
          }
        });
  }

  // functions to handle the click event of take a shot button
  private View.OnClickListener takeShotButtonClickListener =
      view -> {
        takePhoto();
      };

  // functions to handle the repeat button
  private View.OnClickListener repeatButtonClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          switchTakeShot();
          // Clears the stored path so a rejected shot is not handed on; the capture use case stays
          // bound, so a new shot can be taken right away.
          mainViewModel.setPortraitPath("");
        }
      };

  // cancel function
  private View.OnClickListener cancelButtonClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          // Passing true asks the host to confirm the cancel with the user.
          finishByUser("Camera", true);
        }
      };

  // functions to handle ok button
  private View.OnClickListener okButtonClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          // Releases the camera before navigating away, since its binding would otherwise live as
          // long as the activity.
          unbindCameraProvider();
          // ok image for storing
          Navigate.to(getActivity(),
                      StorePortraitFragment.class,
                      StorePortraitFragment.TAG,
                      R.id.identscan_container);
        }
      };

  /**
   * Returns false as soon as any listed permission is missing; with only CAMERA listed this is a
   * single check.
   */
  private boolean allPermissionsGranted() {
    for (String permission : REQUIRED_PERMISSIONS) {
      if (ContextCompat.checkSelfPermission(this.getActivity(),
                                            permission) !=
          PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    if (requestCode == REQUEST_CODE_PERMISSIONS) {
      // The current permission state is checked again rather than reading grantResults.
      if (allPermissionsGranted()) {
        startCamera();
      } else {
        this.finishWithFailure(
            "no camera permission", EIdentScanFailReasons.NO_CAMERA_PERMISSION);
      }
    }
  }

  private void finishByUser(String msg, final boolean askUserConfirm) {
    FragmentActivity activity = this.getActivity();
    // The activity is read before unbinding and may be null once detached; then only the camera
    // and spinner are cleaned up. A host that does not implement IIdentScanFinish would throw
    // ClassCastException here.
    this.unbindCameraProvider();
    this.dismissBusy();
    if (activity != null) {
      ((IIdentScanFinish) activity).finishByUser(msg, askUserConfirm);
    }
  }

  /**
   * Same cleanup order as finishByUser, but reports the given failure reason to the host.
   */
  private void finishWithFailure(final String failureMsg,
                                 final EIdentScanFailReasons reason) {
    FragmentActivity activity = this.getActivity();
    this.unbindCameraProvider();
    this.dismissBusy();
    if (activity != null) {
      ((IIdentScanFinish) activity).finishWithFailure(failureMsg, reason);
    }
  }

  private void unbindCameraProvider() {
    if (this.cameraProvider != null) {
      this.cameraProvider.unbindAll();
    }
  }
}
