/*
 * Pairs a list of PDF documents with the user action status that came with them. Both are stored
 * without a null check, and the same list reference is handed back.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.domain.UserActionStatus;

import java.util.List;

public class SignedDocumentResult {
    private final UserActionStatus userActionStatus;
    private final List<PdfDocument> documents;

    public SignedDocumentResult(List<PdfDocument> documents, UserActionStatus userActionStatus) {
        this.userActionStatus = userActionStatus;
        this.documents = documents;
    }

    public List<PdfDocument> getDocuments() {
        return documents;
    }

    public UserActionStatus getUserActionStatus() {
       return userActionStatus;
    }
}
