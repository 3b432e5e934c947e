/*
 * Stores the call address, dates and provider settings as passed. Only the map is checked,
 * implicitly.
 */
package de.evvono.mobile_app.sdk.domain;

import java.util.Collections;
import java.util.Map;

import org.threeten.bp.OffsetDateTime;

/**
 * What a video call needs to start. A null expiration date means the call center is closed; the
 * properties hold the video call provider's settings.
 */
public final class VideoCallInfo {
  private final String callAddress;
  private final OffsetDateTime expirationDate;
  private final OffsetDateTime nextCallcenterOpening;
  private final Map<String, Object> properties;

  public VideoCallInfo(final String callAddress, final OffsetDateTime expirationDate,
                       final OffsetDateTime nextCallcenterOpening, final Map<String, ?> properties) {
    this.callAddress = callAddress;
    this.expirationDate = expirationDate;
    this.nextCallcenterOpening = nextCallcenterOpening;
    // The map is wrapped in a read-only view rather than copied, so callers cannot change it but
    // changes to the original still show through. The view also lets Map<String, ?> be returned as
    // Map<String, Object>, because nothing can be written into it. A null map throws
    // NullPointerException.
    this.properties = Collections.unmodifiableMap(properties);
  }

  public String getCallAddress() {
    return callAddress;
  }

  public OffsetDateTime getExpirationDate() {
    return expirationDate;
  }

  public OffsetDateTime getNextCallcenterOpening() {
    return nextCallcenterOpening;
  }

  public Map<String, Object> getProperties() {
    return properties;
  }
}
