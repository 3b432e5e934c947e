/*
 * Shows a loading screen that fetches the unsigned documents with GetUnsignedDocumentsTask as soon
 * as its view is built, while an image rotates as a progress indicator. On success it saves the
 * returned PDFs on the device through PdfSaver. It then stores them, along with the user action
 * status, legal terms and signing configuration, in the activity-scoped view model. Each outcome
 * is reported to CurrentStepHandler as a step. The task reference is shared by the start, the
 * cancel button and onDestroyView, and cancelTasks clears it, so a second cancel does nothing.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.LocalPdfDocument;
import de.evvono.digital_signing.plugin.PdfSaver;
import de.evvono.digital_signing.plugin.R;
import de.evvono.digital_signing.plugin.tasks.GetUnsignedDocumentsTask;
import de.evvono.mobile_app.sdk.internal.DocumentResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;
import de.evvono.ui_kit_components.ImageRotator;

import java.util.List;

/**
 * This fragment presents the screen to retrieve the documents from the API to be presented and signed.
 */
public class LoadUSDocumentsFragment extends Fragment {
    public static final String TAG = "loadUSDocuments";

    private DigitalSigningViewModel mainViewModel = null;
    private FloatingActionButton cancelButton = null;
    private ImageRotator imageRotator = null;
    private ImageView progressImage = null;
    /**
     * Holds the running fetch so that cancelling or destroying the view can stop it. It is null
     * before the fetch starts and after cancelTasks.
     */
    private GetUnsignedDocumentsTask documentsTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView depends on this view model for the rotation values, the SDK and the user
        // action info, so it must be set first.
        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_load_us_documents, container, false);
        cancelButton = view.findViewById(R.id.actionButtonLoadUSDoc);
        cancelButton.setOnClickListener(v -> cancelButtonClicked(v));
        // Restyles the floating button as a white, shadowless cancel control.
        discreetCancelButtonWhiteBackground();

        progressImage = view.findViewById(R.id.progressImageLoadUSDoc);
        // Rotation amount and delay come from the view model, so every loading screen that reads
        // them animates the same way.
        imageRotator = new ImageRotator(progressImage,
                mainViewModel.getProgressRotation(), mainViewModel.getProgressDelay());
        imageRotator.start();

        // fetch the unsigned documents in an async task
        getUnsignedDocuments();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the animation and cancels the pending fetch before the view is torn down.
        imageRotator.stop();
        cancelTasks();
        super.onDestroyView();
    }

    private void discreetCancelButtonWhiteBackground() {
        // The white tint, the primary-colour icon and a null outline provider together give the
        // button a flat look, because without an outline the button casts no elevation shadow.
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        cancelButton.setColorFilter(getResources().getColor(R.color.colorPrimary));
        cancelButton.setOutlineProvider(null);
    }

    private void cancelButtonClicked(View view) {
        // Stops the animation and the fetch before reporting CANCELED_BY_USER, with TAG as the
        // source.
        imageRotator.stop();
        cancelTasks();
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.CANCELED_BY_USER, TAG);
    }

    private void cancelTasks() {
        // The null check makes a second call a no-op, for example a cancel click followed by
        // onDestroyView.
        if (documentsTask == null) {
            return;
        }
        documentsTask.cancel(true);
        documentsTask = null;
    }

    public void getUnsignedDocuments() {
        // The task is built with the SDK from the view model and takes the user action info as its
        // execute argument. Its result comes back through getUnsignedDocumentsCompletion.
        documentsTask = new GetUnsignedDocumentsTask(mainViewModel.getMobileAppInternalSdk())
                .setOnPostExecuteCallback(result -> getUnsignedDocumentsCompletion(result));
        documentsTask.execute(mainViewModel.getUserActionInfo());
    }

    /**
     * Callback for the async task to retrieve unsigned documents from the api. If the task is executed successfully,
     * the documents will be saved with the pdf saver and afterwards the main view model gets some values assigned
     * to work with them in other screens.
     *
     * @param result covers the result of the task
     */
    private void getUnsignedDocumentsCompletion(AsyncTaskResultGeneric<DocumentResult, EApiResult> result) {
        DocumentResult documentResult = result.getResult();
        EApiResult errorResult = result.getErrorResult();
        // Any result other than SUCCESS ends here. SESSION_EXPIRED gets its own step, and every
        // other error goes to the generic API error handler.
        if (errorResult != EApiResult.SUCCESS) {
            if (errorResult == EApiResult.SESSION_EXPIRED) {
                CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.LOAD_UNSIGNED_DOCUMENTS_NEED_NEW_SESSION, TAG);
            } else {
                handleGetUnsignedDocumentsErrors(errorResult);
            }
            // Returning keeps a failed result from reaching the save step, which reads the
            // documents from documentResult.
            return;
        }

        List<LocalPdfDocument> savedDocuments = PdfSaver.saveDocuments(documentResult.getDocuments(), getContext(), true);
        // A partial save counts as failure. For example, 3 documents returned but only 2 saved
        // reports LOAD_UNSIGNED_DOCUMENTS_FAILED with source "loadUSDocuments.saving" and leaves
        // the view model unchanged.
        if (savedDocuments.size() != documentResult.getDocuments().size()) {
            CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.LOAD_UNSIGNED_DOCUMENTS_FAILED, TAG + ".saving");
        } else {
            //If all of the PDF documents were saved on the device:
            mainViewModel.setSavedUnsignedPdfDocumentList(savedDocuments);
            // These values are stored before the success step is reported, so whichever screen
            // follows can already read them.
            mainViewModel.setLastUserActionStatus(documentResult.getUserActionStatus());
            mainViewModel.setLegalTerms(documentResult.getLegalTerms());
            mainViewModel.setSigningConfiguration(documentResult.getSigningConfiguration());
            CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.LOAD_UNSIGNED_DOCUMENTS_SUCCESSFUL, TAG + ".saving");
        }
    }

    private void handleGetUnsignedDocumentsErrors(EApiResult error) {
        // Passes every non-session error to CurrentStepHandler, tagged with this fragment's TAG.
        CurrentStepHandler.handleApiErrors(error, TAG);
    }
}
