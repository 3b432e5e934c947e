/*
 * Shows a rotating progress image while it asks the server for the current user action status,
 * then routes the flow on whether that status allows QES. The status task starts in onCreateView.
 * Its completion stores the status in the shared view model and calls CurrentStepHandler with
 * QES_POSSIBLE or QES_NOT_POSSIBLE; errors also go to CurrentStepHandler. The cancel button and
 * onDestroyView both stop the rotator and cancel the task.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.PluginHelper;
import de.evvono.digital_signing.plugin.R;
import de.evvono.digital_signing.plugin.tasks.GetStatusTask;
import de.evvono.mobile_app.sdk.domain.GetUserActionStatusResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;
import de.evvono.ui_kit_components.ImageRotator;

public class StartDSFragment extends Fragment {

    public final static String TAG = "startDS";

    //Data
    private DigitalSigningViewModel mainViewModel = null;

    //Views & input
    private FloatingActionButton cancelButton = null;
    private ImageRotator imageRotator = null;
    private ImageView progressImage = null;

    //Tasks
    GetStatusTask statusTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);
        // Set portrait mode for this step
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_start_ds, container, false);

        //Prepare buttons
        cancelButton = rootView.findViewById(R.id.actionButtonStartDS);
        cancelButton.setOnClickListener(v -> cancelButtonClicked(v));
        discreetCancelButtonWhiteBackground();

        //Start progress
        progressImage = rootView.findViewById(R.id.progressImageStartDS);
        // Rotation amount and delay come from the view model; the rotator is stopped in
        // onDestroyView and when the user cancels.
        imageRotator = new ImageRotator(progressImage, mainViewModel.getProgressRotation(), mainViewModel.getProgressDelay());
        imageRotator.start();

        //Get status
        getStatus();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageRotator.stop();
        // A status request still running is cancelled; onCreateView starts it again for a new view.
        cancelTasks();
    }

    private void discreetCancelButtonWhiteBackground() {
        // The button gets a white background with the primary color on its icon, and the null
        // outline provider removes its shadow outline, so it stands out less.
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        cancelButton.setOutlineProvider(null);
    }

    private void cancelButtonClicked(View v) {
        // Stops the animation and the running request before reporting CANCELED_BY_USER, so the
        // status request does not go on after the user cancelled.
        imageRotator.stop();
        cancelTasks();
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.CANCELED_BY_USER, TAG);
    }


    private void cancelTasks() {
        // Does nothing when no task is held, so both onDestroyView and the cancel button can call
        // it.
        if (null == statusTask) {
            return;
        }
        statusTask.cancel(true);
        statusTask = null;
    }


    /**
     * GET STATUS
     */
    public void getStatus() {
        //Task
        statusTask = new GetStatusTask(mainViewModel.getMobileAppInternalSdk())
                .setOnPostExecuteCallback(result -> getStatusCompletion(result));
        statusTask.execute(mainViewModel.getUserActionInfo());
    }
    private void getStatusCompletion(AsyncTaskResultGeneric<GetUserActionStatusResult, EApiResult> result) {
        GetUserActionStatusResult statusResult = result.getResult();
        EApiResult eApiResult = result.getErrorResult();

        if (eApiResult != EApiResult.SUCCESS) {
            handleGetStatusErrors(eApiResult);
            return;
        }

        // The status is stored before routing, so the next step can read it from the view model.
        mainViewModel.setLastUserActionStatus(statusResult.getUserActionStatus());

        // isQesPossible chooses between the two next steps from the returned status alone.
        if (PluginHelper.isQesPossible(statusResult.getUserActionStatus()))
        {
            CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.QES_POSSIBLE, TAG);
        } else {
            CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.QES_NOT_POSSIBLE, TAG);
        }
    }
    private void handleGetStatusErrors(EApiResult eApiResult) {
        CurrentStepHandler.handleApiErrors(eApiResult, TAG);
    }
}
