package de.evvono.mobile_app.sdk.impl;

import android.os.AsyncTask;
import android.util.Log;

import de.evvono.mobile_app.sdk.AssertNotNullArgumentException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;

/**
 * Class for async SDK command to track event.
 */
public class TrackEventAsyncTask extends AsyncTask<UserActionInfo, Void, Void> {
    final ETrackingEvent event;
    final String eventValue;
    private final IWebIdMobileAppSdk webIdMobileAppSdk;

    public TrackEventAsyncTask(final IWebIdMobileAppSdk webIdMobileAppSdk, final ETrackingEvent event, final String eventValue) {
        if (webIdMobileAppSdk == null) {
            throw new AssertNotNullArgumentException("webIdMobileAppSdk");
        }

        if (event == null) {
            throw new AssertNotNullArgumentException("event");
        }

        this.webIdMobileAppSdk = webIdMobileAppSdk;
        this.event = event;
        // eventValue may be null and is passed on unchanged.
        this.eventValue = eventValue;
    }

    @Override
    protected Void doInBackground(UserActionInfo... params) {
        // Only the first parameter is read, so execute must be given at least one user-action or
        // this index throws.
        final UserActionInfo userActionInfo = params[0];
        // Exceptions from tracking are only logged at debug level and dropped, so a failed
        // tracking call does not break the caller's flow.
        try {
            this.webIdMobileAppSdk.trackEvent(userActionInfo, this.event, this.eventValue);
        } catch (final Exception exception) {
            Log.d(IWebIdMobileAppSdk.LOG_TAG, String.format("Failed to track event %s for user-action %s with exception %s: %s", this.event.toString(), userActionInfo.getActionId(), exception.getClass().getSimpleName(), exception.getMessage() != null ? exception.getMessage() : "no details"));
        }

        return null;
    }

    /**
     * Start calling this asynchronous method for tracking an event.
     *
     * @param sdk            The SDK instance. Must not be null.
     * @param userActionInfo Reference to the associated user-action. Must not be null.
     * @param event          Tracking event to be sent to the backend. Must not be null.
     * @param eventValue     Custom properties referring to the tracking event. Can be null.
     */
    public static void trackEvent(final IWebIdMobileAppSdk sdk, final UserActionInfo userActionInfo, final ETrackingEvent event, final String eventValue) {
        // The constructor checks sdk and event but never sees userActionInfo, so it is checked
        // here. A null for any of them throws before anything is started.
        if (userActionInfo == null) {
            throw new AssertNotNullArgumentException("userActionInfo");
        }

        // start async command to track the event at the backend side
        final TrackEventAsyncTask asyncTask = new TrackEventAsyncTask(sdk, event, eventValue);
        // Failures when starting the task are logged and dropped, the same way as failures inside
        // the task.
        try {
            asyncTask.execute(userActionInfo);
        } catch (final Exception exception) {
            Log.d(IWebIdMobileAppSdk.LOG_TAG, String.format("Failed to async execute track event %s for user-action %s with exception %s: %s", event.toString(), userActionInfo.getActionId(), exception.getClass().getSimpleName(), exception.getMessage() != null ? exception.getMessage() : "no details"));
        }
    }
}
