/*
 * Kinds of retry notice, with how many milliseconds AppointmentsDialog keeps each one visible;
 * NONE shows nothing.
 */
package de.quavibex.mywebid;

public enum EAppointShowRetryInfo {
    NONE(0), FAILED_TECHNICAL(7000), FAILED_APPOINTMENT_NOT_AVAILABLE(8000);

    private final int showMilliseconds;

    EAppointShowRetryInfo(int showMilliseconds) {
        this.showMilliseconds = showMilliseconds;
    }

    public int getShowMilliseconds() {
        return this.showMilliseconds;
    }
}
