package de.evvono.mobile_app.sdk.impl.ahoy_rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import de.evvono.mobile_app.sdk.WebIdSdkEnvironment;
import de.evvono.mobile_app.sdk.domain.videocall.EVideoCallState;
import de.evvono.mobile_app.sdk.domain.videocall.HoldTheLineProgress;
import de.evvono.mobile_app.sdk.domain.videocall.IVideoCallStateListener;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdkFactory;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

/**
 * A video call created by the SDK as the app creates it, with the call service of the running
 * stand-in backend (bash stubs/start-backend.sh): queue, answer by the agent, hang-up by the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AhoyVideoCallStateListenerTest {

    private static final String ACTION_ID = "200000102";

    @Test
    public void callIsQueuedAnsweredAndHungUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK));
        EWebIDEnv env = EWebIDEnv.LOCAL;
        IWebIdMobileAppInternalSdk sdk = new WebIdMobileAppInternalSdkFactory().create(new WebIdSdkEnvironment(env.getUri(), env.getShaPins()),
                env.getUsername(), env.getApiKey(), activity);
        VerifyActionIdInternalResult verified = sdk.internalVerifyActionId(ACTION_ID);

        IVideoCallStateListener call = sdk.createCall(activity, verified.getUserAction(), verified.getUserAction().getUserActionStatus().getVideoCallInfo());
        List<EVideoCallState> states = new CopyOnWriteArrayList<>();
        List<HoldTheLineProgress> progress = new CopyOnWriteArrayList<>();
        call.addStateChangedListener((state, old) -> states.add(state));
        call.addHoldTheLineProgressChangedListener((now, old) -> progress.add(now));
        assertEquals(EVideoCallState.NEW, call.getState());

        call.startCall(null, null);
        for (int i = 0; i < 200 && call.getState() != EVideoCallState.IN_CALL_WITH_AGENT; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of(EVideoCallState.IN_QUEUE, EVideoCallState.CALL_GET_ANSWERED, EVideoCallState.MEDIA_STREAM_REMOTE_CREATED,
                EVideoCallState.IN_CALL_WITH_AGENT), states);
        assertTrue(progress.get(0).getPositionInQueue() >= 1);
        assertTrue(progress.get(0).getAverageWaitingTimeOfLastHourInSeconds() > 0);
        // The agent has told the TAN of this action.
        assertTrue(Files.readAllLines(Path.of("target", "stand-in-outbox.txt")).stream()
                .anyMatch(line -> line.contains(" action=" + ACTION_ID + " via=VIDEO_CALL ")));

        assertEquals(2, call.getAvailableCameras().length);
        call.switchCamera();
        call.setTorchMode(true);
        assertTrue(shadowOf(cameras).getTorchMode("1"));

        call.hangUp();
        assertEquals(EVideoCallState.HUNG_UP_BY_USER, call.getState());
        assertEquals(EVideoCallState.HUNG_UP_BY_USER, states.get(states.size() - 1));
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }
}
