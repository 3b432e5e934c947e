/*
 * Holds fixed settings for document signing: whether unread unsigned documents are checked, the
 * download policy, a masked mobile number, and the delay in seconds before the resend area shows.
 * The policy and the number must be non-null.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

public class DocumentSigningConfiguration {
    private final boolean checkWhetherUnsignedDocumentWasRead;
    private final EDownloadPolicy downloadPolicy;
    private final String mobileNumberMasked;
    /**
     * Not range-checked, so zero or a negative count is stored as given.
     */
    private final int secondsAfterResendAreaShouldBeShown;

    public DocumentSigningConfiguration(
            final boolean checkWhetherUnsignedDocumentWasRead,
            final EDownloadPolicy downloadPolicy,
            final String mobileNumberMasked,
            final int secondsAfterResendAreaShouldBeShown) {
        if (downloadPolicy == null) throw new AssertNotNullArgumentException("downloadPolicy");
        // Only null is rejected here; an empty string passes.
        if (mobileNumberMasked == null) throw new AssertNotNullArgumentException("mobileNumberMasked");

        this.checkWhetherUnsignedDocumentWasRead = checkWhetherUnsignedDocumentWasRead;
        this.downloadPolicy = downloadPolicy;
        this.mobileNumberMasked = mobileNumberMasked;
        this.secondsAfterResendAreaShouldBeShown = secondsAfterResendAreaShouldBeShown;
    }

    public boolean getCheckWhetherUnsignedDocumentWasRead() { return checkWhetherUnsignedDocumentWasRead; }
    public EDownloadPolicy getDownloadPolicy() { return downloadPolicy; }
    public String getMobileNumberMasked() { return mobileNumberMasked; }
    public int getSecondsAfterResendAreaShouldBeShown() { return secondsAfterResendAreaShouldBeShown; }
}
