/*
 * Immutable wrapper around one non-null offset date-time.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

import org.threeten.bp.OffsetDateTime;

/**
 * A time at which an appointment for the video call can be made.
 */
public final class AppointmentSlot {
    private final OffsetDateTime time;

    public AppointmentSlot(final OffsetDateTime time) {
        // Null is rejected at construction, so getTime never returns null.
        if (time == null) throw new AssertNotNullArgumentException("time");

        this.time = time;
    }

    public OffsetDateTime getTime() {
        return time;
    }
}
