/*
 * Holds, immutably, a user action's status as of a timestamp: ident and QES progress, TAN states,
 * continue links and related call and precheck data. The constructor rejects null for five of its
 * arguments with AssertNotNullArgumentException and accepts null for all others. Getters return
 * the stored references as they are, so callers must null-check the optional ones.
 */
package de.evvono.mobile_app.sdk.domain;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

import org.threeten.bp.OffsetDateTime;

/**
 * The status of a user action.
 */
public final class UserActionStatus {

  private final OffsetDateTime timestamp;

  private final EUserActionIdentState identState;
  /**
   * A Boolean wrapper, so null is allowed; unboxing a null value into boolean throws
   * NullPointerException.
   */
  private final Boolean mismatch;

  private final EUserActionQesState qesState;
  private final EUserActionTanState identTanState;
  private final NamedLink identPostProcessContinueLink;

  private final VideoCallInfo videoCallInfo;
  private final NamedLink webIdEntryUrl;
  /**
   * May be null, as no check covers it; callers that unbox it must test for null first.
   */
  private final Integer identTriesLeft;
  private final EIdentPrecheckState identPrecheckState;

  private final NamedLink qesPostProcessContinueLink;
  private final EUserActionTanState qesSigningTanState;

  /**
   * Arguments are positional, and several share a type (two EUserActionTanState, three NamedLink),
   * so swapping two of them still compiles but stores the values under the wrong fields.
   */
  public UserActionStatus(
      final OffsetDateTime timestamp,
      final EUserActionIdentState identState,
      final Boolean mismatch,
      final EUserActionQesState qesState,
      final EUserActionTanState identTanState,
      final NamedLink identPostProcessContinueLink,
      final VideoCallInfo videoCallInfo,
      final NamedLink webIdEntryUrl,
      final Integer identTriesLeft,
      final EIdentPrecheckState identPrecheckState,
      final NamedLink qesPostProcessContinueLink,
      final EUserActionTanState qesSigningTanState
  ) {

    // All checks run before any field is set, so a bad argument creates no object. Their order
    // fixes which name is reported: with both identState and timestamp null, the exception names
    // identState.
    if (identState == null) throw new AssertNotNullArgumentException("identState");
    if (qesState == null) throw new AssertNotNullArgumentException("qesState");
    if (identTanState == null) throw new AssertNotNullArgumentException("identTanState");
    if (timestamp == null) throw new AssertNotNullArgumentException("timestamp");
    if (webIdEntryUrl == null) throw new AssertNotNullArgumentException("webIdEntryUrl");

    this.identState = identState;
    this.mismatch = mismatch;
    this.qesState = qesState;
    this.identTanState = identTanState;
    this.timestamp = timestamp;
    this.identPostProcessContinueLink = identPostProcessContinueLink;
    this.videoCallInfo = videoCallInfo;
    this.webIdEntryUrl = webIdEntryUrl;
    this.identTriesLeft = identTriesLeft;
    this.identPrecheckState = identPrecheckState;
    this.qesPostProcessContinueLink = qesPostProcessContinueLink;
    this.qesSigningTanState = qesSigningTanState;
  }

  public OffsetDateTime getTimestamp() {
    return timestamp;
  }

  public EUserActionIdentState getIdentState() {
    return identState;
  }

  public Boolean getMismatch() {
    return mismatch;
  }

  public EUserActionQesState getQesState() {
    return qesState;
  }

  public EUserActionTanState getIdentTanState() {
    return identTanState;
  }

  public NamedLink getIdentPostProcessContinueLink() {
    return identPostProcessContinueLink;
  }

  public VideoCallInfo getVideoCallInfo() {
    return videoCallInfo;
  }

  public NamedLink getWebIdEntryUrl() {
    return webIdEntryUrl;
  }

  public Integer getIdentTriesLeft() {
    return identTriesLeft;
  }

  public EIdentPrecheckState getIdentPrecheckState() {
    return identPrecheckState;
  }

  /**
   * Unlike identTanState, this value is not checked and may be null.
   */
  public EUserActionTanState getQesSigningTanState() { return qesSigningTanState; }

  public NamedLink getQesPostProcessContinueLink() { return qesPostProcessContinueLink; }
}
