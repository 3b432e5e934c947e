/*
 * Shows the legal terms as a list of checkboxes and, once every mandatory box is checked, asks the
 * backend to start signing before moving the flow on to document signing. onCreate gets the
 * activity-scoped view model. onCreateView builds the checkbox list from the view model's legal
 * terms and, after the first layout pass, lets the list reposition the confirm button when the
 * content fits without scrolling. A confirm click checks the boxes, fires a tracking event and
 * runs a StartSigningTask. Its completion restores the button and either advances the step or
 * routes the error to an alert or to CurrentStepHandler.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.IOnBackPressed;
import de.evvono.digital_signing.plugin.LegalTermCheckBox;
import de.evvono.digital_signing.plugin.LegalTermsCheckBoxList;
import de.evvono.digital_signing.plugin.PluginAlerts;
import de.evvono.digital_signing.plugin.R;
import de.evvono.digital_signing.plugin.tasks.StartSigningTask;
import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.LegalTerms;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.util.Iterator;

public class ShowLegalTermsFragment extends Fragment implements View.OnClickListener, IOnBackPressed {

    public static final String TAG = "showLegalTerms";

    private Toolbar toolbar;
    private DigitalSigningViewModel mainViewModel = null;
    private Button buttonConfirmLegalNotices;
    private LegalTermsCheckBoxList legalTermsCheckBoxList = null;

    /**
     * Set by requestStartSigning and cleared only in onDestroyView, so that a request still in
     * flight can be cancelled with the view.
     */
    private StartSigningTask startSigningTask = null;

    public ShowLegalTermsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this screen shares its state with every other fragment that
        // asks the same activity for DigitalSigningViewModel.
        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);
    }

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.frag_show_legal_terms, container, false);
        final ShowLegalTermsFragment fragment = this;

        this.toolbar = rootView.findViewById(R.id.toolbarLegalNotices);
        toolbar.setNavigationOnClickListener(v -> fragment.backNavigationClicked(v));

        buttonConfirmLegalNotices = rootView.findViewById(R.id.confirmLegalTerms);
        buttonConfirmLegalNotices.setOnClickListener(this);

        LegalTerms legalTerms = mainViewModel.getLegalTerms();
        String customTermsParentName = getString(R.string.custom_terms_parent);

        // The checkbox list must exist before any confirm click, because
        // allMandatoryCheckBoxesChecked reads its boxes.
        legalTermsCheckBoxList = new LegalTermsCheckBoxList(legalTerms,
                    false, rootView,
                    R.id.legalTermsInnerLayout,
                    R.id.legalTermsHeader,
                    R.id.confirmLegalTerms,
                    customTermsParentName);

        final ConstraintLayout constraintLayout = rootView.findViewById(R.id.legalTermsInnerLayout);
        final View viewForLambda = rootView;

        constraintLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //ConstraintLayout Höhe berechnen vor Ermittlung vorhandener Höhe mit getHeight, ansonsten ist der Wert 0:
                        constraintLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ScrollView scrollView = viewForLambda.findViewById(R.id.legalNoticesScrollView);

                        // getY is relative to the button's parent, so the arithmetic below assumes
                        // that parent is at the top of the scroll view.
                        int confirmButtonY = (int) buttonConfirmLegalNotices.getY();
                        int confirmButtonHeight = buttonConfirmLegalNotices.getHeight();

                        int contentHeight = constraintLayout.getHeight();
                        int scrollViewHeight = scrollView.getHeight();

                        // Spare space exists only when the content fits. For example, a 1600 px
                        // scroll view with the button at y=1100 and 100 px tall leaves 1600 - 1100
                        // - 100 = 400 px for positionConfirmButton.
                        if (contentHeight <= scrollViewHeight) {
                            int remainingHeight = scrollViewHeight - confirmButtonY - confirmButtonHeight;
                            legalTermsCheckBoxList.positionConfirmButton(viewForLambda, remainingHeight);
                        }
                    }
                }
            );

            return rootView;
        }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // The fragment registers itself as click listener only on the confirm button; this guard
        // ignores any other view.
        if (id != R.id.confirmLegalTerms) {
            return;
        }

        boolean allMandatoryCheckBoxesChecked = allMandatoryCheckBoxesChecked();

        // The tracking event fires on every confirm attempt, whether or not the boxes pass the
        // check.
        mainViewModel.fireTrackEvent(ETrackingEvent.PERFORM_CONFIRM_LEGAL_TERMS_ACTION, "");

        if (allMandatoryCheckBoxesChecked) {
            buttonConfirmLegalNotices.setText(R.string.confirming_legalnotices);
            // Making the button unclickable blocks a second request until
            // requestStartSigningCompletion restores it.
            buttonConfirmLegalNotices.setClickable(false);
            requestStartSigning();
        } else {
            PluginAlerts.showInfoCheckLegalTerms(getActivity());
        }
    }

    private void requestStartSigning() {

        final ShowLegalTermsFragment fragment = this;

        // A new task is made on each call, including a retry from the network error dialog, and it
        // replaces the stored reference.
        startSigningTask = new StartSigningTask(mainViewModel.getMobileAppInternalSdk());
        startSigningTask.setOnPostExecuteCallback(
                result -> {
                    fragment.requestStartSigningCompletion(result);
                }
        );

        startSigningTask.execute(mainViewModel.getUserActionInfo());
    }

    @Override
    public void onDestroyView() {
        // A request still running when the screen goes away is cancelled, so its completion
        // neither advances the flow nor shows alerts without an activity.
        if (startSigningTask != null) {
            startSigningTask.cancel(true);
            startSigningTask = null;
        }
        super.onDestroyView();
    }

    private void requestStartSigningCompletion(AsyncTaskResultGeneric<Void, EApiResult> result) {

        // The button is restored before branching, so the user can act again after both success
        // and errors.
        buttonConfirmLegalNotices.setText(R.string.confirm_legalnotices);
        buttonConfirmLegalNotices.setClickable(true);

        // The error result also carries SUCCESS, so this single value decides the branch.
        EApiResult apiResult = result.getErrorResult();

        if (apiResult != EApiResult.SUCCESS) {
            handleRequestStartSigningErrors(apiResult);
        } else {
            CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SIGN_DOCUMENTS, "showLegalTerms");
        }
    }

    private void handleRequestStartSigningErrors(EApiResult apiResult) {

        switch (apiResult) {

            // Both IO kinds offer a retry, which runs requestStartSigning again, or a cancel,
            // which hands IO to CurrentStepHandler.
            case IO:
                // no break
            case IO_500:
                final ShowLegalTermsFragment fragment = this;

                PluginAlerts.showNetworkError(getActivity(),
                        () -> fragment.requestStartSigning(),
                        () -> fragment.cancelDueNetworkError());
                break;

            case USER_ACTION_NOT_FINISHED:
                PluginAlerts.showUserActionNotFinished(getActivity());
                break;

            // Every other result, including unlisted values, goes to the generic API error
            // handling.
            default:
                CurrentStepHandler.handleApiErrors(apiResult, "showLegalTerms.requestStartSigning");
        }
    }

    private void cancelDueNetworkError() {
        CurrentStepHandler.handleApiErrors(EApiResult.IO, "showLegalTerms");
    }


    /**
     * Optional boxes are ignored, and with no mandatory box the result is true. For example,
     * mandatory A checked, mandatory B unchecked and optional C unchecked gives false.
     */
    private boolean allMandatoryCheckBoxesChecked() {

        boolean internalCheckCorrect = true;

        for (LegalTermCheckBox checkbox : legalTermsCheckBoxList.getCheckBoxes()) {
            if (checkbox.isMandatory()) {
                internalCheckCorrect = internalCheckCorrect && checkbox.isChecked();
            }
        }

        return internalCheckCorrect;
    }

    /**
     * The toolbar and system back both report the same step and differ only in the origin string.
     */
    private void backNavigationClicked(View sender) {
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_LEGALTERMS_BACK_NAVIGATION, "showLegalTerms.back");
    }

    @Override
    public void onBackPressed() {
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_LEGALTERMS_BACK_NAVIGATION, "showLegalTerms.system-back");
    }
}
