package de.evvono.mobile_app.sdk.domain;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

import java.net.URI;

/**
 * A link with an optional localized label and an optional placeholder.
 * The link is never null; the label may be null but not empty.
 */
public final class NamedLink {
	private final URI link;
	private final String labelLocalized;
	private final String placeholder;

	/**
	 * The link must be non-null. The label may be null but not blank. The placeholder is not
	 * checked and may be null or empty.
	 */
	public NamedLink(final URI link, final String labelLocalized, final String placeholder) {
    if (link == null) {
      throw new AssertNotNullArgumentException("link");
    }
    // Whitespace-only labels count as empty: "  " is rejected, while null is accepted and means no
    // label.
    if (labelLocalized != null && labelLocalized.trim().isEmpty()) {
      throw new IllegalArgumentException("labelLocalized cannot be empty, but null!");
    }

    this.link = link;
    this.labelLocalized = labelLocalized;
    this.placeholder = placeholder;
  }

  public URI getLink() {
    return link;
  }

  public String getLabelLocalized() {
    return labelLocalized;
  }

  public String getPlaceholder() {
    return placeholder;
  }
}
