/*
 * A checked exception that keeps the next opening for callers. By string concatenation, a null
 * opening appears as "null" in the message.
 */
package de.evvono.mobile_app.sdk;

import org.threeten.bp.OffsetDateTime;

/**
 * This exception is thrown if the call center is closed. It carries the next opening, which may be
 * null.
 */
public class CallcenterIsClosedException extends WebIdMobileAppSdkException {

	private final OffsetDateTime nextOpening;

	public CallcenterIsClosedException(OffsetDateTime nextOpening) {
		super("The call center is closed. Next opening: " + nextOpening);
		this.nextOpening = nextOpening;
	}

	public OffsetDateTime getNextOpening() {
		return nextOpening;
	}
}
