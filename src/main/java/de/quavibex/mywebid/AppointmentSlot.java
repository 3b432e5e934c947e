/*
 * Holds one appointment time as an OffsetDateTime, either given directly or built from calendar
 * fields at offset zero.
 */
package de.quavibex.mywebid;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * Object to hold appointment date and time information
 */
public class AppointmentSlot {
    private OffsetDateTime time;

    public AppointmentSlot(OffsetDateTime time)
    {
        this.time = time;
    }

    public AppointmentSlot(int year, int month, int dayOfMonth, int hour, int minute)
    {
        // Seconds and nanos are zero; month runs 1 to 12, and invalid fields make
        // OffsetDateTime.of throw.
        this.time = OffsetDateTime.of(
                year,
                month,
                dayOfMonth,
                hour,
                minute,
                0,
                0,
                ZoneOffset.ofHours(0));
    }

    public OffsetDateTime getTime() { return this.time; }
}
