/*
 * Collects what a self-ident pass step sends: the user, the ID document, its validity and the
 * images. The first three must be non-null.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

import java.util.ArrayList;
import java.util.List;

public class SelfIdentIdDoc {
    private SelfIdentUser user;
    private IdDocument idDocument;
    private IdDocumentValidity idDocumentValidity;
    /**
     * The constructor always overwrites this empty default, so passing null for images leaves
     * getImages returning null.
     */
    private List<SelfIdentImage> images = new ArrayList<>();

    public SelfIdentIdDoc(final SelfIdentUser user, final IdDocument idDocument, final IdDocumentValidity idDocumentValidity, final List<SelfIdentImage> images) {
        if (user == null) throw new AssertNotNullArgumentException("user");
        if (idDocument == null) throw new AssertNotNullArgumentException("idDocument");
        if (idDocumentValidity == null) throw new AssertNotNullArgumentException("idDocumentValidity");

        this.user = user;
        this.idDocument = idDocument;
        this.idDocumentValidity = idDocumentValidity;
        // Stored by reference, so changes to the caller's list show through getImages.
        this.images = images;
    }

    public IdDocumentValidity getIdDocumentValidity() {
        return idDocumentValidity;
    }

    public IdDocument getIdDocument() {
        return idDocument;
    }

    public SelfIdentUser getUser() {
        return user;
    }

    public List<SelfIdentImage> getImages() {
        return images;
    }
}
