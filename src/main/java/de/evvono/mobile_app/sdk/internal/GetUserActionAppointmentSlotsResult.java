/*
 * Immutable wrapper holding the list of appointment slots for a user action.
 */
package de.evvono.mobile_app.sdk.internal;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;

import java.util.List;

/**
 * The appointment slots offered for a user action, in the backend's order.
 */
public final class GetUserActionAppointmentSlotsResult {
    private final List<AppointmentSlot> appointmentSlots;

    public GetUserActionAppointmentSlotsResult(final List<AppointmentSlot> appointmentSlots) {
        // Only null is rejected, so an empty list is accepted. The list is stored by reference,
        // not copied, and later changes by the caller show through the getter.
        if (appointmentSlots == null) throw new AssertNotNullArgumentException("appointmentSlots");

        this.appointmentSlots = appointmentSlots;
    }

    public List<AppointmentSlot> getAppointmentSlots() {
        return appointmentSlots;
    }
}
