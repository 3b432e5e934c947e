/*
 * Runs the ident-scan flow as an activity whose output is the result Intent built by the finish
 * methods. On first creation it copies the data staged in IdentScan into a view model, which
 * survives configuration changes, and sets up the internal storage paths. It then checks camera
 * support, verifies that the app declares the expected FileProvider path, checks the user action's
 * ident state and hands control to CurrentStepHandler. Each finish method sets RESULT_OK or
 * RESULT_CANCELED with an info string and a numeric code, and onDestroy deletes the stored front,
 * rear and shot images.
 */
package de.evvono.ident_scan.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.IPluginWebid;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class IdentScanActivity extends AppCompatActivity implements IIdentScanFinish {
    /**
     * Survives recreation; a null SDK inside it is the sign of a first start.
     */
    private IdentScanViewModel mainViewModel = null;

    Button butCancel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ident_scan);

        // For a recreated activity this returns the same view model instance, which still holds
        // the data copied on the first start.
        mainViewModel = ViewModelProviders.of(this).get(IdentScanViewModel.class);
        if (mainViewModel.getMobileAppInternalSdk() == null) {
            // first start (not a recreation): take over the data handed in by the plugin
            IdentScan identScan = IdentScan.Instance();
            // Null when create has not run in this process, for example when the activity is
            // started directly; the return is needed because finish does not end onCreate.
            if (identScan == null) {
                finishWithFailure("identscan is null", EPluginErrors.INIT_FAILED);
                return;
            }
            mainViewModel.setMobileAppInternalSdk(identScan.getMobileAppInternalSdk());
            mainViewModel.setUserActionInfo(identScan.getUserActionInfo());
            mainViewModel.setFileProviderAuthorities(identScan.getFileProviderAuthorities());
            mainViewModel.setIdentScanInfo(identScan.getIdentScanInfo());
            // A fresh flow starts with no failed portrait attempts.
            mainViewModel.setPortraitFailedCount(0);
            TypedValue progress = new TypedValue();
            // Passing true resolves resource references, so getFloat reads the actual rotation
            // value.
            getResources().getValue(R.dimen.progress_rotation, progress, true);
            float progressRotation = progress.getFloat();
            int progressDelay = getResources().getInteger(R.integer.progress_delay);
            mainViewModel.setProgressRotation(progressRotation);
            mainViewModel.setProgressDelay(progressDelay);
            // Only the internal paths are set up here, so FileHelper's external save and create
            // methods give an empty string or null during this flow.
            FileHelper.initPathInternalAppRootDir(this);
        }

        // Runs on every creation, recreation included.
        StoreServices.setStoreConfiguration(EStoreServicesConfiguration.STANDARD);
        // Also runs again after each recreation, so the camera check, the FileProvider check and
        // the status request repeat then; the flow goes on asynchronously in
        // retrieveCameraXSupportCompletion.
        retrieveCameraXSupportAndStart();
    }

    private void retrieveCameraXSupportAndStart() {
        CameraXSupport.checkCameras(this, cameraXStatus -> retrieveCameraXSupportCompletion(cameraXStatus));
    }

    /**
     * The camera result is stored before any exit, and the FileProvider check comes before the
     * ident-state check, so a missing provider setup fails with WEBID_FILEPROVIDER_INTEGRATION
     * whatever the state is.
     */
    private void retrieveCameraXSupportCompletion(CameraXStatus cameraXStatus) {
        mainViewModel.setCameraxSupportedFrontCamera(cameraXStatus.hasSupportedFrontCamera());
        if (!ourFileProviderExists(this, mainViewModel.getFileProviderAuthorities())) {
            finishWithFailure("", EIdentScanFailReasons.WEBID_FILEPROVIDER_INTEGRATION);
            return;
        }
        if (isValidIdentState(mainViewModel.getUserActionInfo().getUserActionStatus().getIdentState())) {
            // From here CurrentStepHandler drives the flow with the shared view model, starting
            // with the self-ident status.
            CurrentStepHandler currentStepHandler = new CurrentStepHandler(this, mainViewModel, this);
            currentStepHandler.getSelfIdentStatus();
        } else {
            finishWithFailure("", EIdentScanFailReasons.NOT_ALLOWED_IDENTSTATE);
            return;
        }


    }

    /**
     * Returns true only if a provider with this authority resolves and its FILE_PROVIDER_PATHS
     * meta-data holds a files-path entry named internal_root with path "."; a missing provider or
     * meta-data, a parse error or reaching the end of the XML give false.
     */
    private boolean ourFileProviderExists(Context ctx, String authorities) {
        PackageManager pm = ctx.getPackageManager();
        ProviderInfo pi;
        pi = pm.resolveContentProvider(authorities, PackageManager.GET_META_DATA);
        if (pi == null) {
            return false;
        }

        String name = null;
        //Get filePath
        XmlResourceParser xml = pi.loadXmlMetaData(pm, "android.support.FILE_PROVIDER_PATHS");
        if (xml == null) {
            return false;
        }
        try {
            // look for <files-path name="internal_root" path="." />
            while (true) {
                // Advances before reading, so the first event checked is the one after the start
                // of the document.
                xml.next();
                if (xml.getEventType() == XmlResourceParser.END_DOCUMENT) {
                    return false;
                }
                if (xml.getEventType() == XmlResourceParser.START_TAG) {
                    name = xml.getName();
                    // Both attributes are read for every start tag but are compared only when the
                    // tag is files-path.
                    String resName = xml.getAttributeValue(null, "name");
                    String resPath = xml.getAttributeValue(null, "path");
                    if ("files-path".equals(name)) {
                        if (resName.equals("internal_root")) {
                            if (resPath.equals(".")) {

                                return true;
                            }
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            // An IOException falls through to the final return false once the finally has closed
            // the parser.
            e.printStackTrace();
        } finally {
            // Runs on each exit from the try, including the returns inside the loop.
            xml.close();
        }
        return false;
    }

    /**
     * PRECHECK_PENDING is always accepted, AUTO_IDENT_PENDING only when the ident-scan
     * configuration has auto ident enabled, and any other state is rejected. Example:
     * AUTO_IDENT_PENDING with getAutoIdentEnabled false gives false.
     */
    private boolean isValidIdentState(EUserActionIdentState identState) {
        if (identState == EUserActionIdentState.PRECHECK_PENDING) {
            return true;
        }

        return identState == EUserActionIdentState.AUTO_IDENT_PENDING && this.mainViewModel.getIdentScanInfo().getAutoIdentEnabled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The fail reason 0 marks success; getPluginResult returns on RESULT_OK before it reads that
     * key.
     */
    @Override
    public void finishWithSuccess(String info) {
        Bundle bundle = new Bundle();
        bundle.putString(IdentScan.RESULT_KEY_INFO, info);
        bundle.putInt(IdentScan.RESULT_KEY_FAILREASON, 0);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void finishWithFailure(String info, EIdentScanFailReasons failReason) {
        Bundle bundle = new Bundle();
        bundle.putString(IdentScan.RESULT_KEY_INFO, info);
        // getPluginResult throws when a canceled result carries a fail reason of 0, so getValue is
        // expected to be nonzero here.
        bundle.putInt(IdentScan.RESULT_KEY_FAILREASON, failReason.getValue());

        Intent intent = new Intent();
        intent.putExtras(bundle);

        this.setResult(RESULT_CANCELED, intent);
        this.finish();
    }

    @Override
    public void finishWithFailure(String info, EPluginErrors failReason) {
        Bundle bundle = new Bundle();
        bundle.putString(IdentScan.RESULT_KEY_INFO, info);
        // key read back by IdentScanPlugin.getPluginResult for plugin-core errors
        bundle.putInt(IPluginWebid.RESULT_KEY_PLUGIN_ERROR, failReason.getValue());

        Intent intent = new Intent();
        intent.putExtras(bundle);

        this.setResult(RESULT_CANCELED, intent);
        this.finish();
    }


    /**
     * Whatever askUserConfirm is, the result is a CANCELED_BY_USER failure carrying the given
     * info.
     */
    @Override
    public void finishByUser(String info, boolean askUserConfirm) {
        if (!askUserConfirm) {
            finishWithFailure(info, EPluginErrors.CANCELED_BY_USER);
        }
        finishWithFailure(info, EPluginErrors.CANCELED_BY_USER);
    }



    //region Lifecycle handling
    @Override
    protected void onDestroy() {
        // onDestroy also runs when the activity is recreated for a configuration change, so the
        // stored front and rear images and the shots are deleted then too.
        super.onDestroy();

        FileHelper.cleanup();
    }
    //endregion

    //region Cancel Handling
    // back navigation is disabled
    @Override
    public void onBackPressed() {
    }

    /**
     * "yes" ends the activity with CANCELED_BY_USER and "no" only closes the dialog;
     * setCancelable(false) keeps back presses and outside taps from dismissing it, so one of the
     * two buttons has to be chosen.
     */
    private void doConfirm(String info) {
        new AlertDialog.Builder(this).setTitle("Confirm").setMessage("Cancel")
                .setPositiveButton("yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finishWithFailure(info, EPluginErrors.CANCELED_BY_USER);
                            }
                        }).setNegativeButton("no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setCancelable(false).show();
    }
    //endregion
}
