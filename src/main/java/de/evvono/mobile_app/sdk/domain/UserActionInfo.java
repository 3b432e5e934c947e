/*
 * Describes one user action using only final fields and getters. The constructor throws
 * AssertNotNullArgumentException for a missing action id, type or status. Customer number,
 * expiration date and start link are accepted as null and returned as null. There are no setters,
 * so a status change needs a new instance.
 */
package de.evvono.mobile_app.sdk.domain;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

import java.net.URI;

import org.threeten.bp.OffsetDateTime;

/**
 * The handle of a user action, as returned by verifyActionId and passed to every later call.
 */
public final class UserActionInfo {
  private final String actionId;
  private final String customerNo;
  private final OffsetDateTime expirationDate;
  private final EUserActionType type;
  private final UserActionStatus userActionStatus;
  private final URI startLink;

  /**
   * The action id, type and status are required.
   */
  public UserActionInfo(final String actionId, final String customerNo, final OffsetDateTime expirationDate,
                        final EUserActionType type, final UserActionStatus userActionStatus, final URI startLink) {
    // The checks run in argument order, so when several arguments are null the message names the
    // first of actionId, type and userActionStatus.
    if (actionId == null) throw new AssertNotNullArgumentException("actionId");
    if (type == null) throw new AssertNotNullArgumentException("type");
    if (userActionStatus == null) throw new AssertNotNullArgumentException("userActionStatus");

    this.actionId = actionId;
    this.customerNo = customerNo;
    this.expirationDate = expirationDate;
    this.type = type;
    this.userActionStatus = userActionStatus;
    this.startLink = startLink;
  }

  public String getActionId() {
    return actionId;
  }

  public String getCustomerNo() {
    return customerNo;
  }

  public OffsetDateTime getExpirationDate() {
    return expirationDate;
  }

  public EUserActionType getType() {
    return type;
  }

  public UserActionStatus getUserActionStatus() {
    return userActionStatus;
  }

  public URI getStartLink() {
    return startLink;
  }
}
