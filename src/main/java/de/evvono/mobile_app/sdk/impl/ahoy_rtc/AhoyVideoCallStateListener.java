/*
 * Runs one video call against a remote HTTP service. startCall checks the call info, its expiry
 * and the permissions, then hands placeCall to a single worker thread; placeCall posts the call
 * and schedules poll. Every reply goes through apply, which turns the service state into
 * EVideoCallState changes via changeState and queue data via changeProgress. The state field,
 * guarded by this object's lock, is the shared state. Once it reaches a hung-up or FAILED_ state
 * it never changes again, and the worker is shut down. For the camera, only an id is kept, and the
 * torch is switched through the system CameraManager.
 */
package de.evvono.mobile_app.sdk.impl.ahoy_rtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

import de.evvono.mobile_app.sdk.CallcenterIsClosedException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.VideoCallInfoExpiredException;
import de.evvono.mobile_app.sdk.domain.ETrackingEvent;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.VideoCallInfo;
import de.evvono.mobile_app.sdk.domain.videocall.EVideoCallState;
import de.evvono.mobile_app.sdk.domain.videocall.HoldTheLineProgress;
import de.evvono.mobile_app.sdk.domain.videocall.IHoldTheLineProgressChangedListener;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateChangedListener;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.threeten.bp.OffsetDateTime;
import org.webrtc.SurfaceViewRenderer;

/**
 * The video call over the call service at apiUrl, which takes the API key in the X-Api-Key header.
 * startCall places the call to the call address of the video call info (POST calls); a background
 * thread then asks for the call once a second (GET calls/{callId}) and reports every state change
 * and the queue progress to the listeners; hangUp ends it (DELETE calls/{callId}). Camera,
 * microphone and remote video are the device's media stack, which renders into the given views;
 * here only the choice of camera and the torch are handled.
 */
public final class AhoyVideoCallStateListener implements IVideoCallStateListener {
    private static final String TAG = "AhoyVideoCall";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Polling uses a fixed delay, so this is the gap between the end of one poll and the start of
     * the next; a slow reply stretches the period.
     */
    private static final long POLL_INTERVAL_MILLIS = 1000;
    /**
     * After this many failed requests in a row the call counts as disconnected.
     */
    private static final int FAILED_POLLS_UNTIL_DISCONNECTED = 3;

    private final IWebIdMobileAppSdk webIdSdk;
    private final URI apiUrl;
    private final String apiKey;
    private final Activity activity;
    private final UserActionInfo userActionInfo;
    private final VideoCallInfo videoCallInfo;
    private final boolean mute;

    /**
     * Copy-on-write lists let listeners be added or removed from any thread while the worker
     * iterates over them without a lock.
     */
    private final List<IVideoCallStateChangedListener> stateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<IHoldTheLineProgressChangedListener> progressChangedListeners = new CopyOnWriteArrayList<>();
    /**
     * A request may block the worker for up to 20 seconds while connecting and 30 seconds while
     * reading, so later tasks wait behind it.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Every request of the call runs on this one thread, in the order it was handed over.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "video-call");
        // The thread is a daemon, so a call that is still polling does not keep the JVM from
        // exiting.
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Guarded by this object's lock. It is written only in changeState and starts as NEW, which
     * startCall requires.
     */
    private EVideoCallState state = EVideoCallState.NEW;
    /**
     * Touched only on the worker through changeProgress. It is null until the first IN_QUEUE
     * reply, so the first progress event carries a null old value.
     */
    private HoldTheLineProgress progress = null;
    /**
     * Null until the service has accepted the call. While it is null, hangUp sends no DELETE and
     * tracks nothing.
     */
    private volatile String callId = null;
    /**
     * Counts consecutive failed polls and is reset by any successful reply. It is used only on the
     * worker thread.
     */
    private int failedPolls = 0;
    /**
     * Guarded by the lock. It stays null until currentCamera or switchCamera picks a camera.
     */
    private String cameraId = null;

    public AhoyVideoCallStateListener(final IWebIdMobileAppSdk webIdSdk, final URI apiUrl, final String apiKey, final Activity activity,
                                      final UserActionInfo userActionInfo, final VideoCallInfo videoCallInfo, final boolean mute) {
        this.webIdSdk = webIdSdk;
        this.apiUrl = apiUrl;
        this.apiKey = apiKey;
        this.activity = activity;
        this.userActionInfo = userActionInfo;
        this.videoCallInfo = videoCallInfo;
        this.mute = mute;
    }

    @Override
    public synchronized EVideoCallState getState() {
        return state;
    }

    @Override
    public void startCall(final SurfaceViewRenderer localVideoView, final SurfaceViewRenderer remoteVideoView)
            throws CallcenterIsClosedException, VideoCallInfoExpiredException {
        // The call info may have run out since the call was created.
        if (videoCallInfo.getExpirationDate() == null) {
            // A missing expiration date is taken as a closed callcenter, and the exception carries
            // the next opening time from the call info.
            throw new CallcenterIsClosedException(videoCallInfo.getNextCallcenterOpening());
        }
        // Compared against the device clock.
        if (OffsetDateTime.now().isAfter(videoCallInfo.getExpirationDate())) {
            throw new VideoCallInfoExpiredException();
        }
        // Both camera and microphone must already be granted. checkSelfPermission only reads the
        // grant and never asks the user.
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("A video call needs the camera and the microphone.");
        }
        synchronized (this) {
            // Only a NEW call may start, so after hangUp or any final state this throws.
            if (state != EVideoCallState.NEW) {
                throw new IllegalStateException("The call was started already.");
            }
        }
        // startCall returns at once, and the outcome reaches the caller only through the state
        // listeners.
        worker.execute(this::placeCall);
    }

    @Override
    public void hangUp() {
        // changeState fails if the call is already HUNG_UP_BY_USER or over, so a second hangUp, or
        // one after the agent hung up, does nothing.
        if (!changeState(EVideoCallState.HUNG_UP_BY_USER)) {
            return;
        }
        // Runs after a call still being placed, so that call is ended too.
        worker.execute(() -> {
            // Without a call id the service never accepted the call, so there is nothing to delete
            // and no hang-up is tracked.
            if (callId != null) {
                try (Response response = httpClient.newCall(request("calls/" + callId).delete().build()).execute()) {
                    // Any status code is only logged, because the local state is already
                    // HUNG_UP_BY_USER.
                    Log.d(TAG, "hang up: " + response.code());
                } catch (IOException e) {
                    Log.w(TAG, "hang up not delivered", e);
                }
                track(ETrackingEvent.CALL_HANG_UP_BY_USER);
            }
        });
        // The queued hang-up task still runs after shutdown, but the periodic poll is cancelled,
        // because a scheduled executor drops periodic tasks on shutdown by default.
        worker.shutdown();
    }

    @Override
    public String[] getAvailableCameras() {
        try {
            // Returns the ids reported by the system camera service. On an access failure the
            // result is an empty array, which both camera helpers treat as having no camera.
            return cameraManager().getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    /**
     * Moves the call to the camera facing the other way, or else to the next camera.
     */
    @Override
    public synchronized void switchCamera() {
        String[] cameras = getAvailableCameras();
        // With fewer than two cameras there is nothing to switch to.
        if (cameras.length < 2) {
            throw new IllegalStateException("There is no other camera.");
        }
        String current = currentCamera();
        // If the current id is null or no longer listed, indexOf gives 0, so the search starts
        // after the first id.
        int index = indexOf(cameras, current);
        // Used when no camera with a different lens facing exists: the next id in list order,
        // wrapping at the end.
        String next = cameras[(index + 1) % cameras.length];
        // Scans the other ids in order, starting after the current one, and takes the first whose
        // lens facing differs. For ids 0 (back), 1 (front), 2 (back): from 1 it picks 2, from 0 it
        // picks 1. A null facing counts as different from a known one.
        for (int i = 1; i < cameras.length; i++) {
            String candidate = cameras[(index + i) % cameras.length];
            if (!Objects.equals(lensFacing(candidate), lensFacing(current))) {
                next = candidate;
                break;
            }
        }
        // Stored under the lock, so currentCamera and setTorchMode use this id from now on.
        cameraId = next;
    }

    @Override
    public void setTorchMode(final boolean enabled) {
        // On first use this picks the front camera, or else the first one listed.
        String camera = currentCamera();
        if (camera == null) {
            throw new IllegalStateException("There is no camera.");
        }
        try {
            cameraManager().setTorchMode(camera, enabled);
        } catch (CameraAccessException | IllegalArgumentException e) {
            throw new IllegalStateException("The torch cannot be switched.", e);
        }
    }

    @Override
    public void addStateChangedListener(final IVideoCallStateChangedListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice, and remove drops only
        // one entry.
        stateChangedListeners.add(listener);
    }

    @Override
    public void removeStateChangedListener(final IVideoCallStateChangedListener listener) {
        stateChangedListeners.remove(listener);
    }

    @Override
    public void addHoldTheLineProgressChangedListener(final IHoldTheLineProgressChangedListener listener) {
        progressChangedListeners.add(listener);
    }

    @Override
    public void removeHoldTheLineProgressChangedListener(final IHoldTheLineProgressChangedListener listener) {
        progressChangedListeners.remove(listener);
    }

    private void placeCall() {
        // If hangUp or another final state came before the worker got here, no call is placed.
        if (isOver(getState())) {
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("callAddress", videoCallInfo.getCallAddress());
        body.addProperty("actionId", userActionInfo.getActionId());
        body.addProperty("muted", mute);
        try (Response response = httpClient.newCall(request("calls").post(RequestBody.create(body.toString(), JSON_MEDIA_TYPE)).build()).execute()) {
            if (!response.isSuccessful()) {
                int code = response.code();
                // Status mapping: 404 gives address not found, any 5xx gives internal error, and
                // 401, 403 or 409 give an init failure. Every other non-2xx code, for example 400,
                // gives unknown error.
                end(code == 404 ? EVideoCallState.FAILED_CALL_ADDRESS_NOT_FOUND
                        : code >= 500 ? EVideoCallState.FAILED_INTERNAL_ERROR
                        : code == 401 || code == 403 || code == 409 ? EVideoCallState.FAILED_INIT
                        : EVideoCallState.FAILED_UNKNOWN_ERROR);
                return;
            }
            // A non-object body or a missing callId throws a RuntimeException, which the catch
            // below turns into FAILED_UNKNOWN_ERROR.
            JsonObject call = JsonParser.parseString(response.body().string()).getAsJsonObject();
            callId = call.get("callId").getAsString();
            track(ETrackingEvent.CALL_INITIATED);
            // The first reply already carries a state, so listeners may hear IN_QUEUE before the
            // first poll.
            apply(call);
            // The first poll comes one interval after placing the call. If the call has already
            // ended, the worker is shut down and this throws RejectedExecutionException. The catch
            // then only logs, since end cannot change a final state.
            worker.scheduleWithFixedDelay(this::poll, POLL_INTERVAL_MILLIS, POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "call not placed", e);
            end(EVideoCallState.FAILED_UNKNOWN_ERROR);
        }
    }

    private void poll() {
        // A disconnected call keeps its schedule, but each run returns here; only end or hangUp
        // stops the polling.
        if (isOver(getState()) || getState() == EVideoCallState.CALL_DISCONNECTED) {
            return;
        }
        try (Response response = httpClient.newCall(request("calls/" + callId).get().build()).execute()) {
            if (response.isSuccessful()) {
                failedPolls = 0;
                apply(JsonParser.parseString(response.body().string()).getAsJsonObject());
                return;
            }
            // The service no longer knows the call.
            if (response.code() == 404) {
                // A 404 sets the counter so that the increment below reaches the limit at once:
                // with a limit of 3 it is set to 2, and ++ makes it 3.
                failedPolls = FAILED_POLLS_UNTIL_DISCONNECTED - 1;
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "call state not read", e);
        }
        // Other failures add one per poll, so three in a row, about three seconds plus request
        // time, mark the call disconnected. Because changeState returns false for a repeated
        // state, the interruption is tracked only once.
        if (++failedPolls >= FAILED_POLLS_UNTIL_DISCONNECTED && changeState(EVideoCallState.CALL_DISCONNECTED)) {
            track(ETrackingEvent.CALL_INTERRUPTED);
        }
    }

    /**
     * Takes over the call as the service reports it.
     */
    private void apply(final JsonObject call) {
        // A missing state field throws here. placeCall then ends the call as an unknown error,
        // while poll counts it as a failed poll.
        String serviceState = call.get("state").getAsString();
        switch (serviceState) {
            case "IN_QUEUE":
                changeState(EVideoCallState.IN_QUEUE);
                // Queue position and average waiting time are read as ints, and progress listeners
                // hear only when one of the two changes.
                changeProgress(new HoldTheLineProgress(call.get("positionInQueue").getAsInt(),
                        call.get("averageWaitingTimeOfLastHourInSeconds").getAsInt()));
                break;
            case "IN_CALL_WITH_AGENT":
                // The three states are reported once, in this order, when the agent first appears;
                // later replies with the same state change nothing.
                if (getState() != EVideoCallState.IN_CALL_WITH_AGENT) {
                    changeState(EVideoCallState.CALL_GET_ANSWERED);
                    changeState(EVideoCallState.MEDIA_STREAM_REMOTE_CREATED);
                    changeState(EVideoCallState.IN_CALL_WITH_AGENT);
                }
                break;
            case "HUNG_UP_BY_AGENT":
            case "HUNG_UP_BY_USER":
            case "FAILED_HOLD_THE_LINE_TIMEOUT_REACHED":
                // These service names equal EVideoCallState constant names, so valueOf maps them
                // directly.
                end(EVideoCallState.valueOf(serviceState));
                break;
            default:
                // Any other service state, including an unknown one, ends the call.
                end(EVideoCallState.FAILED_UNKNOWN_ERROR);
                break;
        }
    }

    private void end(final EVideoCallState finalState) {
        // The worker is shut down only when this call made the change, so a call cannot be ended
        // twice.
        if (changeState(finalState)) {
            worker.shutdown();
        }
    }

    /**
     * The final states are both hang-ups and every constant whose name starts with FAILED_.
     * CALL_DISCONNECTED is not final.
     */
    private static boolean isOver(final EVideoCallState callState) {
        return callState == EVideoCallState.HUNG_UP_BY_USER || callState == EVideoCallState.HUNG_UP_BY_AGENT
                || callState.name().startsWith("FAILED_");
    }

    /**
     * @return false if the call is in that state already or is over.
     */
    private boolean changeState(final EVideoCallState newState) {
        final EVideoCallState oldState;
        synchronized (this) {
            // Repeating the current state changes nothing, and a final state is never left.
            if (state == newState || isOver(state)) {
                return false;
            }
            oldState = state;
            state = newState;
        }
        // Listeners run outside the lock, so they may call getState or hangUp without deadlock.
        // They run on the worker thread, or on the thread that called hangUp.
        for (IVideoCallStateChangedListener listener : stateChangedListeners) {
            listener.stateChanged(newState, oldState);
        }
        return true;
    }

    private void changeProgress(final HoldTheLineProgress newProgress) {
        final HoldTheLineProgress oldProgress = progress;
        // Progress objects are compared by their two values rather than by identity, so an equal
        // position and waiting time raise no event.
        if (oldProgress != null && oldProgress.getPositionInQueue() == newProgress.getPositionInQueue()
                && oldProgress.getAverageWaitingTimeOfLastHourInSeconds() == newProgress.getAverageWaitingTimeOfLastHourInSeconds()) {
            return;
        }
        progress = newProgress;
        for (IHoldTheLineProgressChangedListener listener : progressChangedListeners) {
            listener.progressChanged(newProgress, oldProgress);
        }
    }

    private Request.Builder request(final String path) {
        // Paths resolve against apiUrl. With a base ending in "/", "calls/abc" is appended to it;
        // without that slash, the base's last path segment would be replaced.
        return new Request.Builder().url(apiUrl.resolve(path).toString()).header("X-Api-Key", apiKey);
    }

    /**
     * Tracking is best effort: a failure does not touch the call.
     */
    private void track(final ETrackingEvent event) {
        // Any exception from tracking is logged and swallowed, so the calling worker task carries
        // on.
        try {
            webIdSdk.trackEvent(userActionInfo, event, null);
        } catch (Exception e) {
            Log.w(TAG, "event " + event + " not tracked", e);
        }
    }

    private CameraManager cameraManager() {
        return (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The call starts on the front camera, or else on the first one.
     */
    private synchronized String currentCamera() {
        // A camera is chosen once and kept, so a camera list that changes later does not move the
        // choice.
        if (cameraId == null) {
            String[] cameras = getAvailableCameras();
            for (String camera : cameras) {
                Integer facing = lensFacing(camera);
                // The cameraId == null test keeps the first front-facing camera in list order.
                if (cameraId == null && facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = camera;
                }
            }
            // Without a front camera the first listed one is used; with no cameras at all the
            // result stays null.
            if (cameraId == null && cameras.length > 0) {
                cameraId = cameras[0];
            }
        }
        return cameraId;
    }

    private Integer lensFacing(final String camera) {
        try {
            // Returns null when the id is unknown, the camera cannot be read, or the facing is not
            // reported.
            return cameraManager().getCameraCharacteristics(camera).get(CameraCharacteristics.LENS_FACING);
        } catch (CameraAccessException | IllegalArgumentException e) {
            return null;
        }
    }

    private static int indexOf(final String[] cameras, final String camera) {
        for (int i = 0; i < cameras.length; i++) {
            if (cameras[i].equals(camera)) {
                return i;
            }
        }
        // An id that is missing from the list, or null, gives index 0.
        return 0;
    }
}
