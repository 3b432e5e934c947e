/*
 * Describes one legal notice: an identifier, whether it is mandatory, localized text, one link, a
 * list of links, and whether it is selected. The identifier is required, and the text must contain
 * at least one non-whitespace character. Only the selection can change after construction, through
 * setSelected.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotEmptyArgumentException;
import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.domain.NamedLink;

import java.util.List;

/**
 * Legal terms.
 */
@Deprecated
public final class LegalTerm {
    private final String identifier;
    private final boolean mandatory;
    private final String textLocalized;
    private final NamedLink link;
    private final List<NamedLink> links;
    /**
     * Boxed, so it stays null if constructed with null until setSelected runs; setSelected takes a
     * primitive, so it can never set null again.
     */
    private Boolean selected;

    public LegalTerm(final String identifier,
                     final boolean mandatory,
                     final String textLocalized,
                     final NamedLink link,
                     final List<NamedLink> links,
                     final Boolean selected) {
        if (identifier == null) throw new AssertNotNullArgumentException("identifier");
        if (textLocalized == null) throw new AssertNotNullArgumentException("textLocalized");
        // The check trims only to test: "   " is rejected, while " a " passes and is stored with
        // its spaces.
        if(textLocalized.trim().isEmpty()) throw new AssertNotEmptyArgumentException("textLocalized");

        this.identifier = identifier;
        this.mandatory = mandatory;
        this.textLocalized = textLocalized;
        // The single link and the link list are both optional and unchecked, so either getter can
        // return null.
        this.link = link;
        this.links = links;
        this.selected = selected;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

    public String getTextLocalized() {
        return this.textLocalized;
    }

    public NamedLink getLink() {
        return this.link;
    }

    public Boolean getSelected() {
        return this.selected;
    }

    public void setSelected(final boolean value) {
        this.selected = value;
    }

    public List<NamedLink> getLinks(){
        return links;
    }
}
