/*
 * Lists the unsigned PDFs saved in the view model and controls the move to the legal terms.
 * Tapping an item stores it as the document to show and switches to the viewer step. Continue
 * first checks, unless the signing configuration turns the check off, that each document was fully
 * paged through. It then picks a dialog from the download policy, and the positive answers save
 * all documents to public downloads before moving on. The toolbar close item cancels the whole
 * flow.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.LocalPdfDocument;
import de.evvono.digital_signing.plugin.PdfSaver;
import de.evvono.digital_signing.plugin.PluginAlerts;
import de.evvono.digital_signing.plugin.R;
import de.evvono.digital_signing.plugin.SavedDocumentsAdapter;
import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.internal.DocumentSigningConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ShowUSDocumentsFragment extends Fragment {

    public static final String TAG = "showUSDocuments";

    private DigitalSigningViewModel mainViewModel = null;
    private ListView listViewDocuments;
    private SavedDocumentsAdapter adapter;
    private Button continueButton = null;

    public ShowUSDocumentsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);
        // This locks the hosting activity to portrait, and nothing here resets it, so the lock
        // stays after this screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final ShowUSDocumentsFragment fragment = this;

        View rootView = inflater.inflate(R.layout.frag_show_us_documents, container, false);

        listViewDocuments = rootView.findViewById(R.id.document_list);

        // Setup Button to proceed with next step
        continueButton = rootView.findViewById(R.id.showUSDocumentsContinue);

        // The adapter wraps the same list that item clicks and continue index into, so list
        // positions match list entries.
        adapter = new SavedDocumentsAdapter(getActivity(), mainViewModel.getSavedUnsignedPdfDocumentList());
        listViewDocuments.setAdapter(adapter);

        Toolbar toolbar = rootView.findViewById(R.id.toolbarshowUSDocumens);
        // With no navigation icon, the close menu item is the only way out of this screen in the
        // toolbar.
        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.menu_close_only);
        toolbar.setOnMenuItemClickListener(item -> fragment.menuItemClicked(item));

        listViewDocuments.setOnItemClickListener((parent, view, position, id) -> fragment.listItemClicked(parent, view, position, id));
        continueButton.setOnClickListener( v ->  fragment.continueClicked(v));

        mainViewModel.fireTrackEvent(ETrackingEvent.SHOW_DOCUMENT_LIST_SCREEN, "");

        return rootView;
    }


    private boolean menuItemClicked(MenuItem item) {

        if (item.getItemId() == R.id.action_close) {
            CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.CANCELED_BY_USER, "showUSDocuments");
        }

        // Returning false reports the menu click as not consumed, even after the cancel step has
        // been handled.
        return false;
    }

    private void continueClicked (View v) {

        if (checkAllDocumentsWhereCompletelyRead() == false) {
            return;
        }

        // Without a signing configuration there is no download policy, so this goes straight to
        // the legal terms, as the policies not listed below do.
        if (mainViewModel.getSigningConfiguration() == null) {
            CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_LEGALTERMS, "showUSDocuments");
            return;
        }

        switch (mainViewModel.getSigningConfiguration().getDownloadPolicy()) {

            // Both required policies lead to the same dialog and handlers.
            case REQUIRED: //intended fallthrough
            case REQUIRED_BEFORE_LEGAL_NOTICES: {

                final ShowUSDocumentsFragment fragment = this;

                PluginAlerts.downloadRequired(getActivity(),
                        () -> fragment.dialogRequiredPositive(),
                        () -> fragment.dialogRequiredNegative(),
                        mainViewModel.getSavedUnsignedPdfDocumentList().size());
                break;
            }

            case ALLOWED: {

                final ShowUSDocumentsFragment fragment = this;

                PluginAlerts.downloadAllowed(getActivity(),
                        () -> fragment.dialogAllowedPositive(),
                        () -> fragment.dialogAllowedNegative(),
                        mainViewModel.getSavedUnsignedPdfDocumentList().size());

                break;
            }

            // Any other policy skips the download prompt.
            default:
                CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_LEGALTERMS, "showUSDocuments");
        }
    }

    /**
     * The download is optional, so both answers lead to the legal terms; only the positive one
     * saves and tracks.
     */
    private void dialogAllowedPositive() {

        mainViewModel.fireTrackEvent(ETrackingEvent.PERFORM_DOWNLOAD_UNSIGNED_DOCUMENT_ACTION, "");
        PdfSaver.saveToPublicDownloads(mainViewModel.getSavedUnsignedPdfDocumentList(), this.getContext());
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_LEGALTERMS, "showUSDocuments");
    }

    private void dialogAllowedNegative() {

        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_LEGALTERMS, "showUSDocuments");
    }

    private void dialogRequiredPositive() {

        mainViewModel.fireTrackEvent(ETrackingEvent.PERFORM_DOWNLOAD_UNSIGNED_DOCUMENT_ACTION, "");
        PdfSaver.saveToPublicDownloads(mainViewModel.getSavedUnsignedPdfDocumentList(), this.getContext());
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_LEGALTERMS, "showUSDocuments");
    }

    /**
     * Declining a required download does not advance, so the user stays here with a toast. Exactly
     * one document gets the singular message, and any other count, including zero, gets the plural
     * one.
     */
    private void dialogRequiredNegative() {

        if (this.mainViewModel.getSavedUnsignedPdfDocumentList().size() != 1) {
            Toast.makeText(this.getContext(), R.string.save_docs_required,Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.getContext(), R.string.save_doc_required,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the first unread label is named. For example, with A and B unread the alert mentions A,
     * and continuing stops until both are read.
     */
    private boolean checkAllDocumentsWhereCompletelyRead() {

        List<String> documentsWhichMustBeCompletlyReadButWereNot = retrieveDocumentsWhichMustBeCompletelyReadButWereNot();
        if (documentsWhichMustBeCompletlyReadButWereNot.size() == 0) {
            return true;
        }

        String firstDocumentLabel = documentsWhichMustBeCompletlyReadButWereNot.get(0);
        PluginAlerts.showNotCompletelyReadDocumentInfo(getActivity(), firstDocumentLabel);

        return false;
    }

    private List<String> retrieveDocumentsWhichMustBeCompletelyReadButWereNot() {

        // The check defaults to on and can only be turned off by a signing configuration that is
        // present.
        boolean isCheckNeeded = true;
        DocumentSigningConfiguration config = mainViewModel.getSigningConfiguration();
        if (config != null) {
            isCheckNeeded = config.getCheckWhetherUnsignedDocumentWasRead();
        }

        if (isCheckNeeded == false) {
            return new ArrayList<String>();
        }

        return retrieveDocumentsNotCompletelyRead();

    }

    private List<String> retrieveDocumentsNotCompletelyRead() {

        List<String> docsNotFullyRead = new ArrayList<String>();
        List<LocalPdfDocument> documents = mainViewModel.getSavedUnsignedPdfDocumentList();

        for (LocalPdfDocument document: documents) {

            // This reads the flag that the viewer screen writes in onPageChanged.
            if (!document.getAllPagesShown()) {
                docsNotFullyRead.add(document.getLabel());
            }
        }
        return docsNotFullyRead;
    }

    private void listItemClicked(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the view model's list directly, and the viewer reads the stored
        // document in onViewCreated.
        mainViewModel.setDocumentToShow(mainViewModel.getSavedUnsignedPdfDocumentList().get(position));
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_UNSIGNED_DOCUMENT, "showUSDocuments");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void backNavigationClicked(View sender) {}
}
