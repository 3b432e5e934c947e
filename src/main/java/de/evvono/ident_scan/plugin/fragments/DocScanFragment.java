/*
 * Shows a spinning progress splash while a document scanner is initialised with a license that is
 * Base64-decoded from the shared view model, and starts a scan once init succeeds. The scan
 * callback writes each captured bitmap to a JPG, records the filenames on the result, stores the
 * result and its MRZ name in the activity-scoped view model, and moves on to StorePassFragment.
 * Init and scan failures are reported to the host activity through IIdentScanFinish, with a reason
 * that matches the outcome. onCreate must run before onCreateView, because the view model is first
 * read there.
 */
package de.evvono.ident_scan.plugin.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import de.evvono.ident_scan.plugin.DocScannerResult;
import de.evvono.ident_scan.plugin.EIdentScanFailReasons;
import de.evvono.ident_scan.plugin.FileHelper;
import de.evvono.ident_scan.plugin.IDocScanner;
import de.evvono.ident_scan.plugin.IIdentScanFinish;
import de.evvono.ident_scan.plugin.IdentScanViewModel;
import de.evvono.ident_scan.plugin.Impl.DocScanner;
import de.evvono.ident_scan.plugin.R;
import de.evvono.ui_kit_components.ImageRotator;
import de.evvono.ui_kit_components.Navigate;
import de.quavibex.plugin_core.EPluginErrors;

public class DocScanFragment extends Fragment {

    public static final String TAG = "docScan";

    private AlertDialog initDialog = null;

    private IDocScanner docScanner = null;
    private IdentScanViewModel mainViewModel = null;
    private ImageRotator imageRotator = null;

    private ImageView progressImageDocScan = null;
    /**
     * Read from the view model in onCreateView before init, so the scan callback decides whether
     * to save the portrait from the value at view creation.
     */
    private boolean doExtractPortraitFromPass = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        // Scoped to the activity, so other fragments of the same activity get this same instance
        // and can read the results written here after this fragment is gone.
        mainViewModel = ViewModelProviders.of(activity).get(IdentScanViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_doc_scan_splash, container, false);

        progressImageDocScan = v.findViewById(R.id.progressImageDocScanSplash);
        // Rotation and delay come from the view model; the rotator runs until onDestroyView stops
        // it.
        imageRotator = new ImageRotator(progressImageDocScan, mainViewModel.getProgressRotation(), mainViewModel.getProgressDelay());
        imageRotator.start();

        String licenseStr = mainViewModel.getIdentScanInfo().getIdentScanLicense();
        // Base64.decode throws IllegalArgumentException on malformed input, so a bad license
        // string fails here, before init, and not in the init callback.
        byte[] license = Base64.decode(licenseStr, Base64.DEFAULT);

        // Reset so the dismiss check in the init callback only sees a dialog assigned for this
        // view.
        initDialog = null;

        // Fetched and initialised again each time the view is created.
        docScanner = DocScanner.Instance();

        doExtractPortraitFromPass = mainViewModel.doExtractPortraitFromPass();

        docScanner.init(
                getActivity(),
                license,
                new IDocScanner.IInitCompletion() {
                    @Override
                    public void onInitCompleted(boolean success, String globalError) {
                        if (initDialog != null)
                            initDialog.dismiss();

                        // The scan starts only from inside the init callback, so it never runs
                        // before init has finished.
                        if (success)
                            docScanner.scan(getActivity(), true, scanCompletion);
                        else
                            finishWithFailure(globalError == null ? "" : globalError, EIdentScanFailReasons.NO_VALID_LICENSE);
                    }
                });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ties the animation to the view's lifetime, pairing with start() in onCreateView.
        imageRotator.stop();
    }

    /**
     * Maps each scanner outcome to navigation or a failure report; an Action value not matched
     * below reports nothing.
     */
    private IDocScanner.IScanCompletion scanCompletion = new IDocScanner.IScanCompletion() {
        @Override
        public void onScanCompleted(DocScannerResult result, IDocScanner.Action action, String errorMessage) {
            if (action == IDocScanner.Action.Complete) {

                Bitmap img = result.getDocumentFrontImage();
                if (img != null) {
                    // 100 is the JPEG quality; the filename returned by the save is stored back on
                    // the result.
                    String filename = FileHelper.saveBitmapAsJPG(img, 100, FileHelper.FRONT_SIDE_FILENAME);
                    result.setFrontImageFilename(filename);
                }

                img = result.getDocumentRearImage();
                if (img != null) {
                    String filename = FileHelper.saveBitmapAsJPG(img, 100, FileHelper.REAR_SIDE_FILENAME);
                    result.setRearImageFilename(filename);
                }

                Bitmap portrait = result.getPortraitImage();
                // The portrait is saved only when the flag is set, even if the scanner returned
                // one.
                if (doExtractPortraitFromPass && portrait != null) {
                    String filename = FileHelper.saveBitmapAsJPG(portrait, 100, FileHelper.PORTRAIT_FILENAME);
                    result.setPortraitImageFilename(filename);
                }

                mainViewModel.setDocScannerResult(result);
                // The MRZ surname and given names are stored as the summary info for the following
                // screen.
                String resultInfo = result.getValue(DocScannerResult.surnameAndGivenNamesMRZ);
                mainViewModel.setResultInfo(resultInfo);

                // Shows StorePassFragment in the identscan_container view.
                Navigate.to(
                        getActivity(),
                        StorePassFragment.class,
                        StorePassFragment.TAG,
                        R.id.identscan_container
                );
            } else if (action == IDocScanner.Action.Canceled) {
                // The message always starts with "DocScan "; a null errorMessage yields just
                // "DocScan ".
                finishWithFailure("DocScan " + (errorMessage == null ? "" : errorMessage), EPluginErrors.CANCELED_BY_USER);
            } else if (action == IDocScanner.Action.Error) {
                finishWithFailure("DocScan " + (errorMessage == null ? "" : errorMessage), EPluginErrors.TECHNICAL);
            } else if (action == IDocScanner.Action.Error_Unknown_Doctype) {
                finishWithFailure("DocScan " + (errorMessage == null ? "" : errorMessage), EIdentScanFailReasons.UNKNOWN_DOCTYPE);
            }

        }
    };

    //
    // control plugin
    //

    private void finishWithFailure(String errorMsg, EIdentScanFailReasons reason) {
        // Precondition: the host activity implements IIdentScanFinish, or this cast throws. When
        // the fragment is detached, getActivity() is null and the failure is dropped
        // without notice.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            IIdentScanFinish finish = (IIdentScanFinish) activity;
            finish.finishWithFailure(errorMsg, reason);
        }
    }

    /**
     * Overload for generic plugin errors, with the same null-activity and cast behaviour as the
     * one above.
     */
    private void finishWithFailure(String errorMsg, EPluginErrors error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            IIdentScanFinish finish = (IIdentScanFinish) activity;
            finish.finishWithFailure(errorMsg, error);
        }
    }

    //
    // UI
    //

    private AlertDialog showDialog(String title) {

        // Builds a non-cancelable dialog around the simple_dialog layout; show() displays it and
        // returns it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogContent = getLayoutInflater().inflate(R.layout.simple_dialog, null);

        builder.setTitle(title);
        builder.setView(dialogContent);
        builder.setCancelable(false);

        return builder.show();
    }

}
