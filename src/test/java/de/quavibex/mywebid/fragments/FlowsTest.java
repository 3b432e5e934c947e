package de.quavibex.mywebid.fragments;

import static de.quavibex.mywebid.StandInApp.LAUNCH;
import static de.quavibex.mywebid.StandInApp.screen;
import static de.quavibex.mywebid.StandInApp.start;
import static de.quavibex.mywebid.StandInApp.tans;
import static de.quavibex.mywebid.StandInApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.evvono.mobile_app.sdk.MockBackend;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdkFactory;
import de.quavibex.mywebid.AppPreferences;
import de.quavibex.mywebid.AppointmentsDialog;
import de.quavibex.mywebid.ElapsedTime;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.R;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's flows from the start screen, with a sample's action id typed in, against the running
 * stand-in backend (bash stubs/start-backend.sh, with its seeded data); TANs are read from its
 * outbox. Only what no sample reaches runs on a MockWebServer backend (last section).
 */
@RunWith(RobolectricTestRunner.class)
public class FlowsTest {

    /**
     * Set by each test; `text`, `current` and `navController` read it, so they only work after it
     * is assigned.
     */
    private MainActivity app;

    // ---- StartCallFragment

    @Test
    public void closedCallCentreShowsTheNextOpening() throws Exception {
        app = start("200000103", R.id.fragmentStartCall);

        // With the documents checkbox unticked, the start button only shows the documents-ready
        // reminder.
        app.findViewById(R.id.butStartCall).performClick();
        assertEquals(app.getString(R.string.messageDocReady), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((CheckBox) app.findViewById(R.id.checkBoxDocReady)).setChecked(true);
        app.findViewById(R.id.butStartCall).performClick();
        String message = dialogMessage();
        assertTrue(message, message.startsWith(app.getString(R.string.callcenter_nextopen)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the navigation posted by the dialog button before the destination is checked.
        idle();
        assertEquals(R.id.fragmentInputActionId, screen(app));
    }

    @Test
    public void callCentreClosedWhenTheCallIsCreatedLeadsBackWithTheNextOpening() throws Exception {
        // Granted up front so the video call screen needs no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app = start("200000103", R.id.fragmentStartCall);

        // Navigates straight to the video call, skipping the start button. The call screen is
        // expected to send the user back to the input screen with the next-opening text.
        navController().navigate(R.id.action_fragmentStartCall_to_fragmentVideoCall);
        idle();
        assertEquals(R.id.fragmentInputActionId, screen(app));
        assertTrue(text(R.id.videoCallInfoMessage).startsWith(app.getString(R.string.callcenter_nextopen)));
    }

    @Test
    public void testModeSheetPostsTheUnsuccessfulTanAndShowsTheDeclineScreen() throws Exception {
        app = start("200000102", R.id.fragmentStartCall);

        app.findViewById(R.id.fabStartCall).performClick();
        // The bottom sheet offers both a success and a fail button; only fail is pressed. The
        // decline screen comes after a background call, hence `waitFor`.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.butBottomTestmodeSuccess));
        sheet.findViewById(R.id.butBottomTestmodeFail).performClick();
        waitFor(() -> screen(app) == R.id.fragmentDecline, "decline screen");
    }

    // ---- VideoCallFragment

    @Test
    public void videoCallQueuesTakesTheAgentsTanAndEndsOnTheCertificateScreen() throws Exception {
        app = start("200000114", R.id.fragmentStartCall);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A front camera "0" and a back camera "1" plus the flash feature make the switch-camera
        // menu item visible. After switching, the torch is checked on camera "1".
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        ((CheckBox) app.findViewById(R.id.checkBoxDocReady)).setChecked(true);
        app.findViewById(R.id.butStartCall).performClick();
        // Permissions are not granted here, so the start button asks for camera and microphone.
        String[] asked = shadowOf(app).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked);
        // an interrupted request comes back empty and starts no call
        current().onRequestPermissionsResult(4321, new String[0], new int[0]);
        assertEquals(app.getString(R.string.cam_micro_message), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(R.id.fragmentStartCall, screen(app));
        // Granted on the application before the result is delivered, so the result array {0, 0}
        // (PERMISSION_GRANTED) and any later permission check agree.
        shadowOf(app.getApplication()).grantPermissions(asked);
        current().onRequestPermissionsResult(4321, asked, new int[]{0, 0});
        waitFor(() -> app.getString(R.string.hold_the_line_next).equals(text(R.id.holdTheLineProgress)), "queue");
        assertTrue(logged("of action 200000114 queued, microphone on") > 0);

        // The TAN entry becomes visible once the agent has answered.
        waitFor(() -> app.findViewById(R.id.sendTanLayout).getVisibility() == View.VISIBLE, "agent answers");
        // the call moves from the front camera to the back one, whose torch goes on
        Menu menu = ((Toolbar) app.findViewById(R.id.callToolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menuSwitchCam).isVisible());
        menu.performIdentifierAction(R.id.menuSwitchCam, 0);
        menu.performIdentifierAction(R.id.menuFlashlight, 0);
        assertTrue(shadowOf(cameras).getTorchMode("1"));

        String tan = tans("200000114", "ident").get(0);
        ((EditText) app.findViewById(R.id.edittext_taninput)).setText(otherThan(tan));
        app.findViewById(R.id.callConfirmTan).performClick();
        waitFor(() -> dialogShowing(app.getString(R.string.apierror_tan_incorrect)), "wrong TAN message");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) app.findViewById(R.id.edittext_taninput)).setText(tan);
        app.findViewById(R.id.callConfirmTan).performClick();
        waitFor(() -> screen(app) == R.id.startCertFragment, "certificate screen");
    }

    @Test
    public void waitingCallOffersAppointmentsAndBooksAFreeSlot() throws Exception {
        startCall("200000115");

        // Moves the main looper's clock two minutes, so delayed work that reveals the booking
        // button can run; `waitFor` then covers any background result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        waitFor(() -> app.findViewById(R.id.buttonBookAppointment).getVisibility() == View.VISIBLE, "book button");
        app.findViewById(R.id.buttonBookAppointment).performClick();
        AppointmentsDialog dialog = (AppointmentsDialog) ShadowDialog.getLatestDialog();
        // Counted before the slot is taken, so the reload can be compared against it.
        int slots = ((Spinner) dialog.findViewById(R.id.spinner1)).getCount();

        // someone else takes the first slot, the one chosen, meanwhile
        MainViewModel model = new ViewModelProvider(app).get(MainViewModel.class);
        IWebIdMobileAppInternalSdk sdk = model.getWebIdMobileAppInternalSdk();
        UserActionInfo action = model.getLastVerifyActionIdInternalResult().getUserAction();
        // Confirms slot 0 through the app's own SDK instance, so the backend holds it as taken
        // when the dialog books it.
        sdk.confirmAppointment(action, sdk.getAppointmentSlots(action).getAppointmentSlots().get(0));
        dialog.findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> dialog.findViewById(R.id.retryInfo) != null && app.getString(R.string.appoint_book_failed_not_avail_message).equals(
                String.valueOf(((TextView) dialog.findViewById(R.id.retryInfo)).getText())), "slot taken message");
        // After the failed booking the dialog reloads the slots, with one fewer.
        assertEquals(slots - 1, ((Spinner) dialog.findViewById(R.id.spinner1)).getCount());

        dialog.findViewById(R.id.buttonPositive).performClick();
        // A successful booking swaps the spinner for a confirmation that still has a positive
        // button; that button closes the dialog and returns to the input screen.
        waitFor(() -> dialog.findViewById(R.id.spinner1) == null && dialog.findViewById(R.id.buttonPositive) != null, "booked");
        dialog.findViewById(R.id.buttonPositive).performClick();
        idle();
        assertEquals(R.id.fragmentInputActionId, screen(app));
    }

    @Test
    public void hangUpAsksFirstThenEndsTheCall() throws Exception {
        startCall("200000115");
        String hungUp = "of action 200000115: HUNG_UP_BY_USER";
        int before = logged(hungUp);

        app.findViewById(R.id.closeButton).performClick();
        // Closing first asks for confirmation; only the positive button ends the call.
        assertEquals(app.getString(R.string.cancel_identification_message), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> screen(app) == R.id.fragmentInputActionId, "start screen");
        assertEquals(app.getString(R.string.video_call_info_no_tan_entered), text(R.id.videoCallInfoMessage));
        waitFor(() -> logged(hungUp) > before, "call hung up");
    }

    // ---- ActionStatusFragment polled after the video call or for the documents, and the result screens

    @Test
    public void skippedTanEndsWithTheAgentOnAResultScreenThatOpensItsLinkAndAsksForARating() throws Exception {
        startCall("200000112");
        waitFor(() -> screen(app) == R.id.fragmentSuccessCustomized, "success screen");

        // The rating question is shown over the success screen. Declining it leaves getAppRate
        // false.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_rate_message), shadowOf(rating).getMessage().toString());
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(AppPreferences.getInstance(app).getAppRate());

        app.findViewById(R.id.successContinueButton).performClick();
        // The continue button opens the result link as an activity with that data.
        assertEquals("https://devhost.example/after-ident/200000112", String.valueOf(shadowOf(app).getNextStartedActivity().getData()));
        // Exactly one tracked redirect, so a second report would fail the test.
        waitFor(() -> logged("tracked 200000112: {\"trackingEvent\":\"SUCCESS_REDIRECT_EXECUTED\"") == 1, "redirect tracked");
    }

    @Test
    public void statusIsPolledUntilTheAgentConfirms() throws Exception {
        startCall("200000113");
        waitFor(() -> app.findViewById(R.id.sendTanLayout).getVisibility() == View.VISIBLE, "agent answers");
        ((EditText) app.findViewById(R.id.edittext_taninput)).setText(tans("200000113", "ident").get(0));
        app.findViewById(R.id.callConfirmTan).performClick();

        waitFor(() -> screen(app) == R.id.fragmentActionStatus, "status screen");
        // The status screen polls on a timer, so the clock is advanced until the agent's
        // confirmation routes to the certificate screen.
        advanceUntil(() -> screen(app) == R.id.startCertFragment, "certificate screen");
    }

    @Test
    public void missingSigningDocumentsAreLookedForAgainThroughTheStatus() throws Exception {
        app = start("200000111", R.id.fragmentStartSigNoDoc);
        // Kept to check that a new instance of the same destination is shown; the destination id
        // alone already matches before the retry.
        Fragment screen = current();

        app.findViewById(R.id.sigNoDocRetryButton).performClick();
        // Navigation to the status screen happens during the click itself, so no wait is needed.
        assertEquals(R.id.fragmentActionStatus, screen(app));
        waitFor(() -> screen(app) == R.id.fragmentStartSigNoDoc && current() != screen, "documents still missing");
    }

    // ---- RequestTanFragment

    @Test
    public void eCheckRequestsTheTanWhichTheSmsFillsIn() throws Exception {
        app = start("200000104", R.id.startECheckFragment);
        assertEquals(app.getString(R.string.echeck_option_email) + "e****@example.org", text(R.id.ctv_tan_email));
        // The mobile option is preselected, and the email is shown masked.
        assertTrue(((RadioButton) app.findViewById(R.id.ctv_tan_mobile)).isChecked());

        // Sending with an empty TAN field only shows the no-TAN message and makes no request.
        app.findViewById(R.id.button_sendtan).performClick();
        assertEquals(app.getString(R.string.request_tan_no_tan_insert), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        app.findViewById(R.id.button_requesttan).performClick();
        waitFor(() -> !tans("200000104", "echeck").isEmpty(), "TAN sent");
        String tan = tans("200000104", "echeck").get(0);
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your TAN for action 200-000-104 is " + tan + ".\nFA+9qCX9VSu");
        sms.putExtras(extras);
        // sent as Play services sends it, guarded by its permission
        app.sendBroadcast(sms, SmsRetriever.SEND_PERMISSION);
        // Lets the SMS receiver's work, including anything delayed up to a second, run on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tan, text(R.id.edittext_taninput));

        ((EditText) app.findViewById(R.id.edittext_taninput)).setText(otherThan(tan));
        app.findViewById(R.id.button_sendtan).performClick();
        waitFor(() -> dialogShowing(app.getString(R.string.apierror_tan_incorrect)), "wrong TAN message");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) app.findViewById(R.id.edittext_taninput)).setText(tan);
        app.findViewById(R.id.button_sendtan).performClick();
        waitFor(() -> screen(app) == R.id.fragmentSuccessStandard, "success screen");
    }

    @Test
    public void eCheckWithoutAVerifiedActionOnlyLeadsBack() throws Exception {
        // Built without typing an action id, so the view model holds no verify result for the
        // eCheck screen.
        app = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
        navController().navigate(R.id.startECheckFragment);
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_verify_result_status_message), dialogMessage());
        // The dialog ignores back and stays showing; only its positive button leads to the input
        // screen.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.id.fragmentInputActionId, screen(app));
    }

    // ---- NoConnectionFragment

    @Test
    public void lostNetworkShowsNoConnectionUntilItReturns() throws Exception {
        app = start("200000103", R.id.fragmentStartCall);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same connected state can be restored later.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Copied before iterating, so a callback that registers or unregisters while being called
        // does not disturb the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        // Advances three seconds so a delayed switch to the no-connection screen runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.id.noConnectionFragment, screen(app));

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        idle();
        assertEquals(R.id.fragmentStartCall, screen(app));

        // back is the start call screen's again
        app.onBackPressed();
        idle();
        assertEquals(R.id.fragmentInputActionId, screen(app));
    }

    // ---- ActionStatusFragment on a test backend: the states no sample turns to while polled, and the timeout

    private MockWebServer server;
    private ActivityController<MainActivity> controller;
    /**
     * These fields are read by the dispatcher on the server's threads when it answers. The test
     * thread changes them between requests, hence volatile. `type` and `identState` stay null
     * until a test sets them.
     */
    private volatile String type;
    private volatile String identState;
    private volatile String qesState = "PENDING";
    private volatile String firstIdentTanMode = "TAN_VIA_2ND_FACTOR";
    /**
     * Counts status requests; it is incremented on the server thread, so it is atomic.
     */
    private final AtomicInteger polls = new AtomicInteger();

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
    }

    @Test
    public void actionStatusRoutesEachStateToItsScreen() throws Exception {
        // Each case builds a new activity and SDK but reuses the server, which answers with the
        // states just set.
        assertRoute("CERT", "EXPIRED", "EXPIRED", R.id.fragmentExpired);
        assertRoute("CERT", "AGENT_EDITING", "CANCELED", R.id.fragmentCancelled);
        assertRoute("CERT", "UNSUCCESSFUL", "PENDING", R.id.fragmentDecline);
        assertRoute("SIG", "SUCCESSFUL", "SUCCESSFUL", R.id.fragmentSigRedirect);
        assertRoute("SIG", "SUCCESSFUL", "PENDING", R.id.fragmentStartSig);

        // a skipped ident TAN that is not verified yet goes back with a message
        firstIdentTanMode = "TAN_SKIPPED";
        assertRoute("CERT", "AGENT_EDITING", "PENDING", R.id.fragmentInputActionId);
        assertEquals(app.getString(R.string.video_call_info_no_tan_entered), text(R.id.videoCallInfoMessage));
    }

    @Test
    public void actionStatusTimesOutAndRetries() throws Exception {
        type = "CERT";
        identState = "AGENT_EDITING";
        openStatus();
        String timeout = app.getString(R.string.getaction_status_polling_timeout_message);
        waitFor(() -> polls.get() == 1, "first poll");
        Duration waited = advanceUntil(() -> polls.get() == 2, "next poll");
        // Polls come 8 seconds apart on the app's clock. `advanceUntil` checks before each
        // one-second step, so it returns 8 after eight steps.
        assertEquals(8, waited.getSeconds());

        // Backdating the fragment's start time is the only way to end the five minutes, since
        // advancing the looper does not move `System.nanoTime`.
        endPollingWindow();
        advanceUntil(() -> dialogShowing(timeout), "timeout dialog");

        // Changed before Retry so that the retried poll answers SUCCESSFUL and routes to the
        // certificate screen.
        identState = "SUCCESSFUL";
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advanceUntil(() -> screen(app) == R.id.startCertFragment, "certificate screen");
    }

    @Test
    public void actionStatusRetriedAfterTheAppCameBackPollsOnce() throws Exception {
        type = "CERT";
        identState = "AGENT_EDITING";
        openStatus();
        waitFor(() -> polls.get() == 1, "first poll");
        endPollingWindow();
        advanceUntil(() -> dialogShowing(app.getString(R.string.getaction_status_polling_timeout_message)), "timeout dialog");

        // in the background and back, which polls again, then Retry on the dialog still shown
        int before = polls.get();
        controller.pause().stop();
        controller.restart().resume();
        waitFor(() -> polls.get() == before + 1, "poll on start");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advanceUntil(() -> polls.get() == before + 2, "next poll");
        // stopped again, no poll goes out
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Real time for any background call already in flight to reach the server before the count
        // is checked.
        Thread.sleep(500);
        assertEquals(before + 2, polls.get());
    }

    @Test
    public void ratingDialogOutlivesARecreatedActivity() throws Exception {
        // A successful IDENT action shows the standard success screen with the rating question.
        assertRoute("IDENT", "SUCCESSFUL", "NOT_APPLICABLE", R.id.fragmentSuccessStandard);
        controller.recreate();
        idle();

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The rating link is started from the recreated activity, so `controller.get()` is
        // checked, not the old `app`.
        assertEquals("market://details?id=" + app.getPackageName(), String.valueOf(shadowOf(controller.get()).getNextStartedActivity().getData()));
        assertFalse(AppPreferences.getInstance(app).getAppRate());
    }

    /** The five minutes of polling have passed (ElapsedTime reads the real clock). */
    private void endPollingWindow() throws Exception {
        // Reads the private `elapsedTime` of the current fragment, so the status screen must be on
        // top; for any other fragment, `get` throws IllegalArgumentException.
        Field elapsed = ActionStatusFragment.class.getDeclaredField("elapsedTime");
        elapsed.setAccessible(true);
        Field start = ElapsedTime.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(elapsed.get(current()), System.nanoTime() - Duration.ofMinutes(5).toNanos());
    }

    private void assertRoute(String type, String identState, String qesState, int expected) throws Exception {
        this.type = type;
        this.identState = identState;
        this.qesState = qesState;
        openStatus();
        // Waits on real threads only, since the first poll is sent when the screen opens.
        waitFor(() -> screen(app) == expected, type + " " + identState + "/" + qesState);
    }

    /**
     * MainActivity on the status screen, with the action verified as VerifyActionIdFragment leaves
     * it, against a backend that answers the action, its configuration and its status.
     */
    private void openStatus() throws Exception {
        // The dispatcher is installed once. It builds each answer from the current fields, so
        // changes take effect with the next request.
        if (server == null) {
            server = MockBackend.start();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    // The same status object is sent inside the action answer and the status
                    // answer; `identTanState` is always NOT_SET.
                    String status = "{\"identState\":\"" + identState + "\",\"qesState\":\"" + qesState + "\",\"identTanState\":\"NOT_SET\","
                            + "\"webidEntryLink\":\"https://devhost.example/entry/" + MockBackend.ACTION_ID + "\"}";
                    // Routes on the path after the API prefix: empty for the action itself, then
                    // its configuration and its status; any other path gets 404.
                    switch (request.getPath().substring(MockBackend.API_PATH.length())) {
                        case "":
                            return MockBackend.json(200, "{\"userActionInfo\":{\"actionId\":\"" + MockBackend.ACTION_ID + "\",\"userActionType\":\""
                                    + type + "\",\"userActionStatus\":" + status + "},\"configuration\":{}}");
                        case "/internal-configuration":
                            return MockBackend.json(200, "{\"internalConfiguration\":{\"appointmentInfo\":{},\"firstIdentTanMode\":\"" + firstIdentTanMode + "\"}}");
                        case "/status":
                            polls.incrementAndGet();
                            return MockBackend.json(200, "{\"userActionStatus\":" + status + "}");
                        default:
                            return MockBackend.json(404, "{}");
                    }
                }
            });
        }
        // A fresh SDK pointed at the mock server replaces whatever the activity set up in its view
        // model.
        IWebIdMobileAppInternalSdk sdk = new WebIdMobileAppInternalSdkFactory().create(MockBackend.environment(server),
                MockBackend.USERNAME, MockBackend.API_KEY, RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup();
        app = controller.get();
        MainViewModel model = new ViewModelProvider(app).get(MainViewModel.class);
        model.setRawActionId("#2*" + MockBackend.ACTION_ID);
        model.setWebIdMobileAppInternalSdk(sdk);
        // The verify result is fetched here on the test thread, so the status screen opens with an
        // action already verified.
        model.setLastVerifyActionIdInternalResult(sdk.internalVerifyActionId(MockBackend.ACTION_ID));
        navController().navigate(R.id.fragmentActionStatus);
        idle();
    }

    // ---- the app around the flows

    /** Starts the sample's video call, with camera and microphone granted, until it is queued. */
    private void startCall(String actionId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        app = start(actionId, R.id.fragmentStartCall);
        ((CheckBox) app.findViewById(R.id.checkBoxDocReady)).setChecked(true);
        app.findViewById(R.id.butStartCall).performClick();
        waitFor(() -> app.getString(R.string.hold_the_line_next).equals(text(R.id.holdTheLineProgress)), "queue");
    }

    private static String otherThan(String tan) {
        // Adds one and wraps within six digits: "012345" gives "012346" and "999999" gives
        // "000000". The result always differs from a six-digit TAN.
        return String.format("%06d", (Integer.parseInt(tan) + 1) % 1000000);
    }

    /** How often the stand-in's log has the text. */
    private static int logged(String text) throws IOException {
        // The -1 limit keeps trailing empty parts, so an occurrence at the very end still counts.
        // Example: "a X b X" splits into 3 parts, giving 2. `Pattern.quote` makes braces and
        // quotes in the text match literally. A missing log throws IOException.
        return Files.readString(Path.of("target", "stand-in.log")).split(Pattern.quote(text), -1).length - 1;
    }

    private NavController navController() {
        return ((NavHostFragment) app.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    private Fragment current() {
        // The primary navigation fragment of the nav host is the fragment currently on screen.
        return ((NavHostFragment) app.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no dialog or it was dismissed, so `dialogShowing` is then false
        // rather than throwing.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static boolean dialogShowing(String message) {
        return message.equals(dialogMessage());
    }

    private static void idle() {
        // Runs only tasks due now; the looper's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run a second at a time; returns how long it ran. */
    private static Duration advanceUntil(Callable<Boolean> condition, String what) throws Exception {
        // Each round sleeps 200 ms of real time so background threads can post, drains the looper,
        // checks, then advances one second. The limit is 60 seconds of app time, about 12 seconds
        // real. The result is 0 if the condition already holds at the first check.
        Duration waited = Duration.ZERO;
        for (int i = 0; i < 60; i++) {
            Thread.sleep(200);
            idle();
            if (condition.call()) return waited;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waited = waited.plusSeconds(1);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    private static CameraCharacteristics camera(int facing) {
        // Only the lens facing is set, which is enough for the app to tell front from back.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }
}
