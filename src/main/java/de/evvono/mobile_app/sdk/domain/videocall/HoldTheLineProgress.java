/*
 * A pair of two ints passed to IHoldTheLineProgressChangedListener. The constructor checks no
 * ranges, so zero or negative values reach listeners unchanged.
 */
package de.evvono.mobile_app.sdk.domain.videocall;

/**
 * The user's place in the call queue and the average waiting time of the last hour.
 */
public final class HoldTheLineProgress {
    private final int positionInQueue;
    /**
     * Measured in whole seconds; for example, 150 means two and a half minutes.
     */
    private final int averageWaitingTimeOfLastHourInSeconds;

    public HoldTheLineProgress(final int positionInQueue, final int averageWaitingTimeOfLastHourInSeconds) {
        this.positionInQueue = positionInQueue;
        this.averageWaitingTimeOfLastHourInSeconds = averageWaitingTimeOfLastHourInSeconds;
    }

    public int getPositionInQueue() {
        return positionInQueue;
    }

    public int getAverageWaitingTimeOfLastHourInSeconds() {
        return averageWaitingTimeOfLastHourInSeconds;
    }

    @Override
    public String toString() {
        // For example, position 3 and 120 seconds give "HoldTheLineProgress{positionInQueue=3,
        // averageWaitingTimeOfLastHourInSeconds=120}".
        return "HoldTheLineProgress{positionInQueue=" + positionInQueue + ", averageWaitingTimeOfLastHourInSeconds=" + averageWaitingTimeOfLastHourInSeconds + "}";
    }
}
