/*
 * Groups legal terms into standard and custom notices, stored as given with no null checks.
 */
package de.evvono.mobile_app.sdk.internal;

import java.util.List;

public final class LegalTerms {
    private List<LegalTerm> standardNotices;
    private List<LegalTerm> customNotices;

    public LegalTerms(List<LegalTerm> standardNotices, List<LegalTerm> customNotices) {
        this.standardNotices = standardNotices;
        this.customNotices = customNotices;
    }

    public List<LegalTerm> getStandardNotices() { return standardNotices; }
    public List<LegalTerm> getCustomNotices() { return customNotices; }
}
