/*
 * Captures the user's portrait photo and hands its file path to the next step. The take-shot
 * button chooses between two paths. When the view model reports a CameraX-capable front camera, it
 * navigates to PortraitCameraXFragment. Otherwise it starts the system camera with a FileProvider
 * URI and handles the result in onActivityResult: the JPG is loaded, reduced, re-saved to a fresh
 * file, stored in the view model and followed by StorePortraitFragment. currentPhotoPath links the
 * intent launch to the result and survives recreation through the saved state. Failures and
 * cancellation are reported to the host activity through IIdentScanFinish.
 */
package de.evvono.ident_scan.plugin.fragments;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.FileHelper;
import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IdentScan;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.ImageUtils;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ui_kit_components.Navigate;

import java.io.File;
import java.io.IOException;

public class StartPortraitFragment extends Fragment {

    /**
     * Screen tag used when other screens navigate here.
     */
    public final static String TAG = "takeShot";

    private IdentScanViewModel mainViewModel = null;
    FloatingActionButton cancelButton = null;
    Button takeShotButton = null;
    /**
     * Path of the file the system camera writes into; it is later replaced by the path of the
     * reduced copy.
     */
    private String currentPhotoPath;

    /**
     * Request code that onActivityResult checks, so it ignores results started by other requests.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Bundle key shared by onSaveInstanceState and onCreate to carry currentPhotoPath.
     */
    private static final String KEY_PHOTO_PATH = "currentPhotoPath";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity-scoped view model is shared with the other screens, which is how the
        // portrait path reaches StorePortraitFragment.
        this.mainViewModel = ViewModelProviders.of(getActivity()).get(IdentScanViewModel.class);
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The camera app may outlive this screen's activity; the path it writes to comes back
        // with the saved state.
        if (savedInstanceState != null)
            currentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated fragment would get the camera result with a null path and
        // would have no file to load.
        outState.putString(KEY_PHOTO_PATH, currentPhotoPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_take_shot, container, false);

        takeShotButton = view.findViewById(R.id.takeShotButton);
        takeShotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides the capture path on each click, from the camera support the view model
                // reports.
                if (mainViewModel.hasCameraxSupportedFrontCamera()) {
                    startOwnCamera();
                } else {
                    dispatchTakeImageIntent();
                }
            }
        });

        cancelButton = view.findViewById(R.id.actionButtonTakeShot);
        cancelButton.setOnClickListener(cancelButtonListener);

        this.discreetCancelButtonWhiteBackground();
        return view;
    }

    private void discreetCancelButtonWhiteBackground() {
        this.cancelButton.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.white)));
        this.cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        this.cancelButton.setOutlineProvider(null);
    }

    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            finishByUser("TakeShot", true);
        }
    };

    private void startOwnCamera() {
        Navigate.to(getActivity(), PortraitCameraXFragment.class, PortraitCameraXFragment.TAG, R.id.identscan_container);
    }

    private void dispatchTakeImageIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No installed app handles ACTION_IMAGE_CAPTURE, so the flow ends with NO_CAMERA_INTENT
        // and an empty info string.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
            finishWithFailure("", EIdentScanFailReasons.NO_CAMERA_INTENT);
            return;
        }

        // Create the File where the photo should go
        File photoFile;
        try {
            // Both an I/O error and a NullPointerException during file creation end the flow with
            // PORTRAIT_IMAGE_CREATION_FAILED.
            photoFile = FileHelper.createImageFile();
        } catch (IOException | NullPointerException ex) {
            finishWithFailure("", EIdentScanFailReasons.PORTRAIT_IMAGE_CREATION_FAILED);
            return;
        }

        // Recorded before the launch because onActivityResult reads the picture back from this
        // path, not from the returned intent.
        currentPhotoPath = photoFile.getAbsolutePath();
        String authorities = IdentScan.Instance().getFileProviderAuthorities();
        // The content URI lets the external camera app write into the file; the authority comes
        // from the IdentScan singleton and must match the app's declared provider.
        Uri photoURI = FileProvider.getUriForFile(getActivity(), authorities, photoFile);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // Started on the fragment, so the result comes back to this fragment's onActivityResult
        // with request code 1.
        startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);
        // A cancelled capture, or any other request code, is ignored and the user stays on this
        // screen.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

            // A null bitmap means the capture file could not be read as a JPG, which ends the flow
            // as an image creation failure.
            Bitmap loadedBitmap = ImageUtils.loadJPG(currentPhotoPath, true);
            if (loadedBitmap == null) {
                finishWithFailure("save result image", EIdentScanFailReasons.PORTRAIT_IMAGE_CREATION_FAILED);
                return;
            }

            // Reduces the image using 1080 as the smallest-side target, before it is re-encoded.
            Bitmap finalBitmap = ImageUtils.reduceBitmapBySmallestSideLength(loadedBitmap, 1080);

            File newfile;
            try {
                // The reduced image goes to a new file; the original capture file is not
                // overwritten.
                newfile = FileHelper.createImageFile();
            }  catch (IOException | NullPointerException ex) {
                finishWithFailure("save result image", EIdentScanFailReasons.PORTRAIT_IMAGE_CREATION_FAILED);
                return;
            }
            // Quality 100 keeps re-encoding loss minimal; the return value of the save is not
            // checked here.
            ImageUtils.saveBitmapAsJPG(finalBitmap, 100, newfile.getAbsolutePath());
            // From here on, currentPhotoPath points at the reduced copy, not the raw capture.
            currentPhotoPath = newfile.getAbsolutePath();

            // set portrait result path
            mainViewModel.setPortraitPath(currentPhotoPath);

            // navigate to storePortrait
            Navigate.to(getActivity(), StorePortraitFragment.class, StorePortraitFragment.TAG, R.id.identscan_container);
        }
    }

    /**
     * Convenience method for informing the activity that ident process is finished by the user
     */
    private void finishByUser(String info, boolean askUserConfirm) {
        FragmentActivity activity = this.getActivity();
        // Skips the notification when the fragment is no longer attached.
        if (activity != null) {
            ((IIdentScanFinish) activity).finishByUser(info, askUserConfirm);
        }
    }

    /**
     * Convenience method for informing the activity that ident process is finished with failure
     */
    private void finishWithFailure(String info, EIdentScanFailReasons failReason) {
        FragmentActivity activity = this.getActivity();
        // A failure raised after detachment has no activity to report to and is dropped.
        if (activity != null) {
            ((IIdentScanFinish) activity).finishWithFailure(info, failReason);
        }
    }

}
