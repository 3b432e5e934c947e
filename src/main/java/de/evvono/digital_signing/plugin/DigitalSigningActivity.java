package de.evvono.digital_signing.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.IPluginWebid;

/**
 * the main activity of the plugin. The signing steps are handled by the CurrentStepHandler,
 * this activity returns the result to the caller
 */
public class DigitalSigningActivity extends AppCompatActivity implements IDigitalSigningFinish {

    /**
     * holds the view model, which keeps the data of this activity
     */
    private DigitalSigningViewModel mainViewModel = null;

    /**
     * the button for canceling the signing process
     */
    Button butCancel = null;

    /**
     * Request code for the storage permission request; onRequestPermissionsResult uses it to
     * recognise the answer to that request.
     */
    private final int PERMISSON_REQUESTCODE = 2468;

    /**
     * called on creation of the activity
     * the data is not passed by the intent but taken from the DigitalSigning instance.
     * On creation it checks, if all required resources are available in the mainViewModel ( holding data which
     * survive the activity lifecycle ).
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_signing);

        // get the view model, which holds the data of this activity
        mainViewModel=ViewModelProviders.of(this).get(DigitalSigningViewModel.class);

        // the view model is set up only once, on the first creation of the activity
        if ( mainViewModel.getMobileAppInternalSdk()==null)
        {
            // get the reference to the digitalsigning instance ( for receiving the parameters from the webid Mobile Sdk )
            DigitalSigning digitalSigning=DigitalSigning.Instance();
            // Parameters come from the shared DigitalSigning instance, not from the intent.
            // Without it there is nothing to sign, so the activity ends at once with INIT_FAILED.
            if ( digitalSigning==null )
            {
                finishWithFailure("digitalsigning is null", EPluginErrors.INIT_FAILED);
            }
            else
            {
                // store all data as parameter in the viewmodel to be available during all further actions
                mainViewModel.setMobileAppInternalSdk( digitalSigning.getMobileAppInternalSdk() );
                mainViewModel.setUserActionInfo(digitalSigning.getUserActionInfo());
                // check up
                if ( mainViewModel.getMobileAppInternalSdk()!=null && mainViewModel.getUserActionInfo()!=null && mainViewModel.getUserActionInfo().getUserActionStatus()!=null)
                {
                    // The last known status starts as the status passed in at start.
                    mainViewModel.setLastUserActionStatus(mainViewModel.getUserActionInfo().getUserActionStatus());
                    // read the progress parameters from the resources of this project
                    final TypedValue progressRotationValue = new TypedValue();
                    // With resolveRefs set to true, a resource that refers to another resource is
                    // followed to its final value before getFloat reads it.
                    getResources().getValue(R.dimen.progress_rotation, progressRotationValue, true);
                    final float progressRotation = progressRotationValue.getFloat();
                    final int progressDelay = getResources().getInteger(R.integer.progress_delay);
                    // The resource values replace the view model defaults of 5.625 and 125.
                    mainViewModel.setProgressRotation(progressRotation);
                    mainViewModel.setProgressDelay(progressDelay);

                    // This is reached only on the first creation. After a configuration change the
                    // view model already holds the SDK, so the whole block is skipped and signing
                    // is not started twice.
                    checkPermissionsAndStartSigning();
                }
                else// something is missing
                {
                    finishWithFailure("passed parameters are null",EPluginErrors.INIT_FAILED);
                }
            }
        }
        else
        {
            // After a configuration change the step handler is pointed at this new activity,
            // so later steps and the finish reach the screen the user sees.
            CurrentStepHandler.prepare(this, this);
        }
    }

//==================================================================================================
// STORAGE PERMISSIONS vvv
//==================================================================================================

    private void checkPermissionsAndStartSigning(){
        // If the permission is already granted, signing starts at once. Otherwise it continues in
        // onRequestPermissionsResult.
        if(allPermissionsGranted()){
            startSigning();
        } else{
            ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSON_REQUESTCODE);
        }
    }

    private boolean allPermissionsGranted(){
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[],int[] grantResults){
        // Answers to any other request code are ignored.
        if(requestCode==PERMISSON_REQUESTCODE){
            // This checks the actual permission state instead of grantResults. An empty result
            // array from an interrupted request therefore counts as denied.
            if(allPermissionsGranted()){
                startSigning();
            }
            else {
                // A denial is handed to the step handler as a step of its own instead of ending
                // the activity here.
                CurrentStepHandler.prepare(this, this);
                CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.NO_WRITE_PERMISSION_EXTERNAL_STORAGE,"start");
            }
        }
    }

//==================================================================================================
// STORAGE PERMISSIONS ^^^
//==================================================================================================

    private void startSigning(){
        // PdfSaver is prepared before the first step runs. Every finish method cleans it up again.
        PdfSaver.init(this);
        // The activity is passed both as the context and as the finish callback that the step
        // handler calls at the end.
        CurrentStepHandler.prepare(this, this);//Register DigitalSigningActivity as IDigitalSigningFinish to CurrentStepHandler
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.START,"start");
    }

//==================================================================================================
// implementation of the finish interface
//==================================================================================================

    /**
     * implements the IDigitalSigningFinish interface by returning the result of success to
     * to the caller with additional information
     * @param info - a string with some more information
     */
    public void finishWithSuccess(String info)
    {
        // Every finish method keeps this order: clean up, set the result, shut down the step
        // handler, then finish.
        PdfSaver.cleanUp();

        Bundle bundle = new Bundle();
        bundle.putString(DigitalSigning.RESULT_KEY_INFO, info );
        // A fail reason of 0 on success matches the convention that 0 means no reason; no
        // EDigitalSigningFailReasons constant uses 0.
        bundle.putInt(DigitalSigning.RESULT_KEY_FAILREASON, 0);
        Intent resultIntent=new Intent();
        resultIntent.putExtras(bundle);
        // setResult must run before finish so the caller receives this intent.
        setResult(Activity.RESULT_OK,resultIntent);

        CurrentStepHandler.shutdown();
        finish();
    }

    /**
     * implements the IDigitalSigningFinish interface by returning the result of failure to
     * to the caller with additional information
     * @param info - a string with some more information
     * @param failReason - the enum value, which contains the fail reason
     */
    @Override
    public void finishWithFailure( String info, EDigitalSigningFailReasons failReason )
    {
        PdfSaver.cleanUp();

        Bundle bundle = new Bundle();
        bundle.putString(DigitalSigning.RESULT_KEY_INFO, info );
        // Plugin-specific reasons go under RESULT_KEY_FAILREASON, where
        // DigitalSigningPlugin.getPluginResult looks for them.
        bundle.putInt(DigitalSigning.RESULT_KEY_FAILREASON, failReason.getValue());
        Intent resultIntent=new Intent();
        resultIntent.putExtras(bundle);
        setResult(Activity.RESULT_CANCELED,resultIntent);

        CurrentStepHandler.shutdown();
        finish();
    }

    /**
     * implements the IDigitalSigningFinish interface by returning the result of failure to
     * to the caller with additional information
     * @param info - a string with some more information
     * @param failReason - the enum value, which contains the fail reason
     */
    @Override
    public void finishWithFailure( String info, EPluginErrors failReason )
    {
        PdfSaver.cleanUp();

        Bundle bundle = new Bundle();
        bundle.putString(DigitalSigning.RESULT_KEY_INFO, info );
        // General plugin errors go under IPluginWebid.RESULT_KEY_PLUGIN_ERROR, the key that
        // DigitalSigningPlugin.getPluginResult checks first.
        bundle.putInt(IPluginWebid.RESULT_KEY_PLUGIN_ERROR, failReason.getValue());
        Intent resultIntent=new Intent();
        resultIntent.putExtras(bundle);
        setResult(Activity.RESULT_CANCELED,resultIntent);

        CurrentStepHandler.shutdown();
        finish();
    }

    /**
     * implemented for the interface the cancel action by user with additional information
     * It calls the finishWithFailure method with the reason CANCELED_BY_USER
     * @param info
     * @param canAskUser
     */
    @Override
    public void finishByUser( String info, boolean canAskUser )
    {
        if ( !canAskUser )
            finishWithFailure(info,EPluginErrors.CANCELED_BY_USER);
        else
            finishWithFailure(info,EPluginErrors.CANCELED_BY_USER);
    }

    /**
     * ask the user for confirming cancel,
     * -> if the user confirms cancel, the failure result is returned to the caller
     * -> if the user denies cancel, this action will be ignored
     * @param info
     */
    private void doConfirm( String info )
    {
        // The dialog is not cancelable, so only yes or no closes it. "no" leaves the process
        // running.
        new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Cancel")
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithFailure(info,EPluginErrors.CANCELED_BY_USER);
                    }
                })
                .setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * passes the back press to the current fragment
     */
    @Override
    public void onBackPressed() {

        // use the fragment as an instance of the IOnbackpressed interface
        Fragment oCurrentFragment = getSupportFragmentManager().findFragmentById(R.id.digital_signing_container);
        boolean bOnBackPressedFound = false;
        // A fragment without IOnBackPressed gets no reaction to back at all, because super is
        // never called.
        if (oCurrentFragment instanceof IOnBackPressed){
            ((IOnBackPressed)oCurrentFragment).onBackPressed();
            bOnBackPressedFound = true;
        }
        Log.d("dsplugin_act","back pressed from "+(oCurrentFragment==null?"no fragment":oCurrentFragment.getClass().getSimpleName())+(bOnBackPressedFound?" supported":" not supported"));

        // note, that there isn't a call to super
        // otherwise the activity would be closed directly instead of calling the onBackPressed() of the current fragment
    }


}
