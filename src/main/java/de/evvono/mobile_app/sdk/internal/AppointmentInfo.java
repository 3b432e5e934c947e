/*
 * Immutable pair of optional thresholds, stored and returned unchanged.
 */
package de.evvono.mobile_app.sdk.internal;

/**
 * Waiting time thresholds in seconds after which appointments are offered. Both may be null.
 */
public final class AppointmentInfo {
    private final Integer actualWaitingTimeThreshold;
    private final Integer averageWaitingTimeThreshold;

    /**
     * The two thresholds are not checked against each other, and either may be null on its own.
     * Unboxing a null one to int throws NullPointerException.
     */
    public AppointmentInfo(final Integer actualWaitingTimeThreshold, final Integer averageWaitingTimeThreshold) {
        this.actualWaitingTimeThreshold = actualWaitingTimeThreshold;
        this.averageWaitingTimeThreshold = averageWaitingTimeThreshold;
    }

    public Integer getActualWaitingTimeThreshold() {
        return actualWaitingTimeThreshold;
    }

    public Integer getAverageWaitingTimeThreshold() {
        return averageWaitingTimeThreshold;
    }
}
