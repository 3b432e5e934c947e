/*
 * Displays one unsigned PDF from the view model in a viewer that swipes horizontally and snaps to
 * pages, and records whether each page has been seen. onViewCreated loads the document picked on
 * the list screen. The viewer then calls onInitiallyRendered, which sets the title and a page 1
 * subtitle, and calls onPageChanged on each page change. onPageChanged tracks visited pages in a
 * BitSet and writes the resulting all-pages-shown flag back onto the shared LocalPdfDocument,
 * where the list screen reads it.
 */
package de.evvono.digital_signing.plugin.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import de.evvono.digital_signing.plugin.CurrentStepHandler;
import de.evvono.digital_signing.plugin.DigitalSigningViewModel;
import de.evvono.digital_signing.plugin.EDigitalSigningCurrentStep;
import de.evvono.digital_signing.plugin.IOnBackPressed;
import de.evvono.digital_signing.plugin.LocalPdfDocument;
import de.evvono.digital_signing.plugin.R;

import java.io.File;
import java.util.BitSet;

public class ShowUSDocumentFragment extends Fragment implements OnPageChangeListener, OnRenderListener, IOnBackPressed {
    public static final String TAG = "showUSDocument";

    private DigitalSigningViewModel mainViewModel = null;
    private PDFView pdfView = null;
    private Toolbar toolbar = null;
    /**
     * Created lazily on the first page change, with one bit per zero-based page index.
     */
    private BitSet pagesShown = null;
    private int documentPages = 0;
    /**
     * onCreateView replaces this default with a string resource; argument 1 is the one-based
     * current page and argument 2 is the total.
     */
    private String pageInfoTemplate = "Page %1$d/%2$d";

    LocalPdfDocument currentDocumentToShow = null;

    public ShowUSDocumentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainViewModel = ViewModelProviders.of(getActivity()).get(DigitalSigningViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.frag_show_us_document, container, false);
        final ShowUSDocumentFragment fragment = this;
        this.pdfView = rootView.findViewById(R.id.pdfView);

        this.toolbar = rootView.findViewById(R.id.toolbarPDFViewer);
        toolbar.setNavigationOnClickListener(v -> fragment.backNavigationClicked(v));

        pageInfoTemplate = getString(R.string.document_page_info);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The document must already be set in the view model, which the list screen does before it
        // switches to this step.
        currentDocumentToShow = mainViewModel.getDocumentToShow();
        openPDF(currentDocumentToShow.getAbsoluteFilename());
    }

    private void openPDF(String filename) {
        File pdfFile = new File(filename);
        pdfView.fromFile(pdfFile)
                .enableAnnotationRendering(true)
                .onPageChange(this)
                .swipeHorizontal(true)
                .pageSnap(true)
                .autoSpacing(true)
                .pageFling(true)
                .onRender(this)
                .load();
    }

    private void refreshSubtitle(int currentPageNumber, int totalPages) {

        toolbar.setSubtitle(String.format(pageInfoTemplate, currentPageNumber, totalPages));
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

        Log.d("pdf-xxx", " page=" +  page);

        if (pagesShown == null) {
            // The seeding keeps an earlier full read. For a 5-page document that was already fully
            // shown, bits 0 to 4 are set, so the flag stays true whatever page is opened.
            pagesShown = new BitSet(pageCount);
            if (currentDocumentToShow.getAllPagesShown()) {
                pagesShown.set(0, pageCount);
            }
        }

        // For a 3-page document, visiting pages 0 and 2 gives a cardinality of 2, which is not 3,
        // so the flag is false; after page 1 it becomes true.
        pagesShown.set(page);
        boolean allPagesShown = pagesShown.cardinality() == pageCount;

        currentDocumentToShow.setAllPagesShown(allPagesShown);

        // The viewer's page index is zero-based, so one is added for display.
        refreshSubtitle( page+1, pageCount);
    }

    @Override
    public void onInitiallyRendered(int nbPages) {

        documentPages = nbPages;

        pdfView.getDocumentMeta();
        pdfView.getTableOfContents();

        toolbar.setTitle(currentDocumentToShow.getLabel());

        refreshSubtitle(1 , nbPages);
    }

    private void backNavigationClicked(View sender) {
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_DOCUMENT_BACK_NAVIGATION, "showUSDocument.back");
    }

    @Override
    public void onBackPressed() {

        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.SHOW_DOCUMENT_BACK_NAVIGATION, "showUSDocument.system-back");
    }
}
