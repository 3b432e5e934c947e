/*
 * Bundles what a signing screen needs: the PDF documents, the legal terms, the signing
 * configuration and the user action status.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.domain.UserActionStatus;

import java.util.List;

public class DocumentResult {

    private final List<PdfDocument> documents;
    private final LegalTerms legalTerms;
    private final DocumentSigningConfiguration signingConfiguration;
    private final UserActionStatus userActionStatus;

    public List<PdfDocument> getDocuments() {
        return documents;
    }
    public LegalTerms getLegalTerms() {
        return legalTerms;
    }
    public DocumentSigningConfiguration getSigningConfiguration() {
        return signingConfiguration;
    }
    public UserActionStatus getUserActionStatus() {
        return userActionStatus;
    }

    /**
     * No argument is checked, so any of the four getters can return null, and the list is kept by
     * reference.
     */
    public DocumentResult(
            final List<PdfDocument> documents,
            final LegalTerms legalTerms,
            final DocumentSigningConfiguration signingConfiguration,
            final UserActionStatus userActionStatus) {
        this.documents = documents;
        this.legalTerms = legalTerms;
        this.signingConfiguration = signingConfiguration;
        this.userActionStatus = userActionStatus;
    }
}
