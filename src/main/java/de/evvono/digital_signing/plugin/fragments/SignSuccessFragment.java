/*
 * Shows the final screen after a successful signature: it fetches the signed documents, saves them
 * locally and lists them through an adapter that calls back into store when the user wants a copy
 * in public downloads. The message depends on the open joint user action count that the TAN step
 * left in the shared view model, and that count is reset once read. The download starts in
 * onViewCreated. Its completion stores the saved list and the status in the view model before the
 * adapter is built. Errors go to CurrentStepHandler, except an unfinished user action, which
 * offers a retry.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EApiResult;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.IStorePDFContent;
import de.evvono.digital_signing.plugin.ListDocumentsForSavingAdapter;
import de.evvono.digital_signing.plugin.LocalPdfDocument;
import de.evvono.digital_signing.plugin.PdfSaver;
import de.evvono.digital_signing.plugin.PluginAlerts;
import de.evvono.digital_signing.plugin.R;
import de.evvono.digital_signing.plugin.tasks.GetSignedDocumentsTask;
import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.internal.SignedDocumentResult;
import de.evvono.ui_kit_components.AsyncTaskResultGeneric;

import java.util.ArrayList;
import java.util.List;

public class SignSuccessFragment extends Fragment implements IStorePDFContent {

    public static final String TAG = "signSuccess";

    //Data
    private DigitalSigningViewModel mainViewModel = null;

    //Views
    private Button continueButton = null;
    private ListView listViewDocuments;
    private TextView signedSuccessMessage;

    private GetSignedDocumentsTask documentsTask = null;

    //Adapter
    private ListDocumentsForSavingAdapter adapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SignSuccessFragment() {    }


    /**
     * FRAGMENT LIFECYCLE
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);
        // Set portrait mode for this step
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_sign_success, container, false);

        // Get a handle to the ListView
        listViewDocuments = rootView.findViewById(R.id.signed_document_list);

        //UI Elements
        continueButton = rootView.findViewById(R.id.showSignedDocumensContinue);
        signedSuccessMessage = rootView.findViewById(R.id.signsuccess_message1);

        // A count other than zero is formatted into the unfinished-joint-actions template, so 2
        // fills in 2; zero shows the plain success text.
        if (this.mainViewModel.getPendingJointUserActions() != 0) {
            String template = getString(R.string.signsuccess_joint_user_action_unfinished_message);

            signedSuccessMessage.setText(String.format(template, this.mainViewModel.getPendingJointUserActions()));
        } else {
            signedSuccessMessage.setText(R.string.signsuccess_message1);
        }

        // Reset after reading, so a later visit to this screen does not show a stale count.
        this.mainViewModel.setPendingJointUserActions(0);


        //LISTENERS
        continueButton.setOnClickListener(v -> continueClicked(v));

        // Sent each time the view is created, so recreating the view sends it again.
        mainViewModel.fireTrackEvent(ETrackingEvent.SHOW_SIGNED_DOCUMENT_DOWNLOAD_SCREEN, "");

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getSignedDocuments();
    }

    private void continueClicked(View v) {
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.FINISH_WITH_SUCCESS, TAG);
    }

    @Override
    public void onDestroyView() {
        // A download still running when the screen goes away is cancelled, so its completion
        // does not run without a context; onViewCreated starts it again for a new view.
        if (documentsTask != null) {
            documentsTask.cancel(true);
            documentsTask = null;
        }
        super.onDestroyView();
    }


    /**
     * GET SIGNED DOCUMENTS TASK
     */
    public void getSignedDocuments() {
        // Kept in a field so onDestroyView can cancel it; this method is also the retry action
        // given to the unfinished-user-action alert.
        documentsTask = new GetSignedDocumentsTask(mainViewModel.getMobileAppInternalSdk())
                .setOnPostExecuteCallback(result -> getSignedDocumentsCompletion(result));
        documentsTask.execute(mainViewModel.getUserActionInfo());
    }
    private void getSignedDocumentsCompletion(AsyncTaskResultGeneric<SignedDocumentResult, EApiResult> result) {

        SignedDocumentResult resultObj = result.getResult();
        EApiResult eApiResult = result.getErrorResult();

        if (eApiResult != EApiResult.SUCCESS) {
            if (eApiResult == EApiResult.USER_ACTION_NOT_FINISHED) {
                // The alert gets getSignedDocuments as its action, so the download can be started
                // again from there.
                PluginAlerts.showUserActionNotFinished(getActivity(), this::getSignedDocuments);
                return;
            }
            handleGetSignedDocumentsErrors(eApiResult);
            return;
        }

        // The downloaded documents are written through PdfSaver, and the returned local list
        // replaces the one in the view model that the adapter reads.
        List<LocalPdfDocument> saveDocumentList = PdfSaver.saveDocuments(resultObj.getDocuments(), getContext(), false);

        mainViewModel.setSavedSignedPdfDocumentList(saveDocumentList);
        mainViewModel.setLastUserActionStatus(resultObj.getUserActionStatus());

        //Build adapter
        buildAndSetAdapter();
    }

    /**
     * ERROR HANDLES
     */
    private void handleGetSignedDocumentsErrors(EApiResult eApiResult) {
        CurrentStepHandler.handleApiErrors(eApiResult, TAG);
    }
    /**
     * LOAD DATA FOR AND SET ADAPTER
     */
    private void buildAndSetAdapter() {
        // Returns without setting an adapter when the fragment has no activity or no saved list
        // exists yet.
        if (getActivity() == null || mainViewModel.getSavedSignedPdfDocumentList() == null) {
            //not finished till activity not bound and documents not downloaded
            return;
        }

        adapter = new ListDocumentsForSavingAdapter(getActivity(), mainViewModel.getSavedSignedPdfDocumentList(), this);
        listViewDocuments.setAdapter(adapter);
    }


    private void listItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
    }

    private void backNavigationClicked(View view) {
    }


    /**
     * LISTENER
     */
    @Override
    public void store(LocalPdfDocument document) {
        // saveToPublicDownloads takes a list, so the single document is wrapped in one.
        List<LocalPdfDocument> documents = new ArrayList<>();
        documents.add(document);

        Log.d(TAG, document.getAbsoluteFilename());
        PdfSaver.saveToPublicDownloads(documents, getContext());

        // The info alert is shown after the save call returns.
        PluginAlerts.showInfoSaveSignedDocument(getActivity());
    }
}
