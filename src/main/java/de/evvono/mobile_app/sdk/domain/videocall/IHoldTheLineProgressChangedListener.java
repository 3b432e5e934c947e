/*
 * Receives the new progress together with the previous one, so an implementation can compare queue
 * positions.
 */
package de.evvono.mobile_app.sdk.domain.videocall;

/**
 * Receives the queue progress while the user waits for an agent. It may be called off the main
 * thread.
 */
public interface IHoldTheLineProgressChangedListener {
    void progressChanged(final HoldTheLineProgress progress, final HoldTheLineProgress oldValue);
}
