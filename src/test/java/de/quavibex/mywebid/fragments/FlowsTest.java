package de.quavibex.mywebid.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import de.evvono.mobile_app.sdk.MockBackend;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdkFactory;
import de.quavibex.mywebid.AppPreferences;
import de.quavibex.mywebid.ElapsedTime;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.R;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's flows from the screen the verified action leads to, in MainActivity as the app joins
 * them, with the backend and its video-call service on MockWebServer answering as the stand-in does.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowsTest {

    private static final String TAN = "654321";

    /** One user action on the backend and the video-call service. */
    static class Backend extends Dispatcher {
        final List<String> calls = new ArrayList<>();
        final List<String> tracked = new ArrayList<>();
        final List<String> booked = new ArrayList<>();
        volatile String type = "CERT";
        volatile String identState = "VIDEOCALL_PENDING";
        volatile String qesState = "PENDING";
        volatile String identTanState = "NOT_SET";
        volatile String firstIdentTanMode = "TAN_VIA_2ND_FACTOR";
        volatile String links = "";
        volatile boolean callCentreOpen = true;
        volatile String configuration = "{}";
        volatile String eCheck = "";
        volatile String callState = "IN_QUEUE";
        String videoUrl;

        String status() {
            String callInfo = callCentreOpen
                    ? "\"expirationDate\":\"" + OffsetDateTime.now().plusMinutes(60) + "\""
                    : "\"nextCallcenterOpening\":\"" + OffsetDateTime.now().plusDays(1).withHour(8).withMinute(0).withSecond(0).withNano(0) + "\"";
            return "{\"identState\":\"" + identState + "\",\"qesState\":\"" + qesState + "\",\"identTanState\":\"" + identTanState + "\","
                    + "\"webidEntryLink\":\"https://devhost.example/entry/" + MockBackend.ACTION_ID + "\"" + links + ","
                    + "\"videoCallInfo\":{\"callAddress\":\"ident-queue@devhost.example\"," + callInfo + ","
                    + "\"customParameters\":{\"ahoyApiUrl\":\"" + videoUrl + "\",\"ahoyApiKey\":\"video-key\"}}}";
        }

        synchronized int count(String call) {
            int n = 0;
            for (String c : calls) n += c.equals(call) ? 1 : 0;
            return n;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String body = request.getBody().readUtf8();
            String path = request.getPath();
            if (path.startsWith("/video/v1/calls")) {
                if (request.getMethod().equals("DELETE")) {
                    callState = "HUNG_UP_BY_USER";
                    synchronized (this) {
                        calls.add("DELETE call");
                    }
                    return new MockResponse().setResponseCode(204);
                }
                return MockBackend.json(200, "{\"callId\":\"call-1\",\"state\":\"" + callState + "\",\"positionInQueue\":3,"
                        + "\"averageWaitingTimeOfLastHourInSeconds\":45}");
            }
            String call = request.getMethod() + " " + path.substring(MockBackend.API_PATH.length());
            synchronized (this) {
                calls.add(call);
            }
            switch (call) {
                case "GET ":
                    return MockBackend.json(200, "{\"userActionInfo\":{\"actionId\":\"" + MockBackend.ACTION_ID + "\",\"userActionType\":\""
                            + type + "\",\"userActionStatus\":" + status() + "},\"configuration\":" + configuration + "}");
                case "GET /internal-configuration":
                    return MockBackend.json(200, "{\"internalConfiguration\":{" + eCheck + "\"appointmentInfo\":{\"actualWaitingTimeThreshold\":120,"
                            + "\"averageWaitingTimeThreshold\":300},\"firstIdentTanMode\":\"" + firstIdentTanMode + "\",\"waitUntilConfirmedByAgent\":false}}");
                case "GET /status":
                    return MockBackend.json(200, "{\"userActionStatus\":" + status() + "}");
                case "PUT /tracking-event":
                    synchronized (this) {
                        tracked.add(body);
                    }
                    return new MockResponse().setResponseCode(204);
                case "POST /verify-tan":
                case "POST /verify-tan-e-check":
                    if (body.contains("\"999999\"")) {
                        identState = "UNSUCCESSFUL";
                    } else if (body.contains("\"" + TAN + "\"") || body.contains("\"111111\"")) {
                        identState = "SUCCESSFUL";
                        identTanState = "SET_AND_VERIFIED";
                    } else {
                        return MockBackend.json(498, "{\"message\":\"TAN wrong\"}");
                    }
                    return MockBackend.json(200, "{}");
                case "POST /request-send-tan":
                    return MockBackend.json(200, "{}");
                case "GET /appointment-slots":
                    StringBuilder slots = new StringBuilder();
                    for (int hour = 8; hour < 11; hour++) {
                        String time = String.format("2030-01-02T%02d:00:00+01:00", hour);
                        if (!booked.contains(time)) slots.append(slots.length() == 0 ? "" : ",").append("{\"time\":\"").append(time).append("\"}");
                    }
                    return MockBackend.json(200, "{\"appointmentSlots\":[" + slots + "]}");
                case "POST /confirm-appointment":
                    String time = body.replaceAll(".*\"appointment\":\"([^\"]*)\".*", "$1");
                    if (booked.contains(time)) return MockBackend.json(498, "{\"message\":\"appointment not available\"}");
                    booked.add(time);
                    return MockBackend.json(200, "{}");
                default:
                    return MockBackend.json(404, "{}");
            }
        }
    }

    private MockWebServer server;
    private Backend backend;
    private MainActivity app;

    @Before
    public void setUp() throws Exception {
        server = MockBackend.start();
        backend = new Backend();
        backend.videoUrl = "https://devhost.example:" + server.getPort() + "/video/v1/";
        server.setDispatcher(backend);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // ---- job 1: StartCallFragment

    @Test
    public void closedCallCentreShowsTheNextOpeningOnTheStartScreen() throws Exception {
        backend.callCentreOpen = false;
        open(R.id.fragmentStartCall);

        app.findViewById(R.id.butStartCall).performClick();
        assertEquals(app.getString(R.string.messageDocReady), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ((CheckBox) app.findViewById(R.id.checkBoxDocReady)).setChecked(true);
        app.findViewById(R.id.butStartCall).performClick();
        String message = dialogMessage();
        assertTrue(message, message.startsWith(app.getString(R.string.callcenter_nextopen)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(R.id.fragmentInputActionId, destination());
        assertEquals(message, ((TextView) app.findViewById(R.id.videoCallInfoMessage)).getText().toString());
    }

    @Test
    public void testModeSheetPostsTheUnsuccessfulTanAndShowsTheDeclineScreen() throws Exception {
        backend.configuration = "{\"testMode\":{\"tanToSkipSuccessfulIdentCall\":\"111111\",\"tanToSkipUnsuccessfulIdentCall\":\"999999\"}}";
        open(R.id.fragmentStartCall);

        app.findViewById(R.id.fabStartCall).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.butBottomTestmodeSuccess));
        sheet.findViewById(R.id.butBottomTestmodeFail).performClick();

        // job 6: the screen's tracking event reaches the backend
        waitFor(() -> destination() == R.id.fragmentDecline && backend.tracked.size() == 1, "decline screen");
        assertTrue(backend.calls.contains("POST /verify-tan"));
        assertTrue(backend.tracked.get(0), backend.tracked.get(0).contains("\"SHOW_REJECTED_SCREEN\""));
    }

    // ---- job 2: VideoCallFragment

    @Test
    public void videoCallQueuesTakesTheAgentsTanAndEndsOnTheCertificateScreen() throws Exception {
        open(R.id.fragmentStartCall);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", camera(CameraCharacteristics.LENS_FACING_FRONT));
        shadowOf(cameras).addCamera("1", camera(CameraCharacteristics.LENS_FACING_BACK));

        ((CheckBox) app.findViewById(R.id.checkBoxDocReady)).setChecked(true);
        app.findViewById(R.id.butStartCall).performClick();
        String[] asked = shadowOf(app).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[1]);
        shadowOf(app.getApplication()).grantPermissions(asked);
        current().onRequestPermissionsResult(4321, asked, new int[]{0, 0});
        idle();
        assertEquals(R.id.fragmentVideoCall, destination());

        waitFor(() -> app.getString(R.string.temporary_waiting_time_message).equals(text(R.id.holdTheLineProgress)), "queue");
        assertEquals(app.getString(R.string.agent_in_a_moment), ((Toolbar) app.findViewById(R.id.callToolbar)).getTitle().toString());

        backend.callState = "IN_CALL_WITH_AGENT";
        waitFor(() -> app.findViewById(R.id.sendTanLayout).getVisibility() == View.VISIBLE, "agent answers");
        assertTrue(((Toolbar) app.findViewById(R.id.callToolbar)).getMenu().findItem(R.id.menuSwitchCam).isVisible());

        ((EditText) app.findViewById(R.id.edittext_taninput)).setText("111112");
        app.findViewById(R.id.callConfirmTan).performClick();
        waitFor(() -> dialogShowing(app.getString(R.string.apierror_tan_incorrect)), "wrong TAN message");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) app.findViewById(R.id.edittext_taninput)).setText(TAN);
        app.findViewById(R.id.callConfirmTan).performClick();
        waitFor(() -> destination() == R.id.startCertFragment, "certificate screen");
        waitFor(() -> backend.count("DELETE call") == 1, "call hung up");
        assertTrue(backend.tracked.toString(), backend.tracked.get(0).contains("\"CALL_INITIATED\""));
    }

    @Test
    public void waitingCallOffersAppointmentsAndBooksAFreeSlot() throws Exception {
        openVideoCall();
        waitFor(() -> app.getString(R.string.temporary_waiting_time_message).equals(text(R.id.holdTheLineProgress)), "queue");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        waitFor(() -> app.findViewById(R.id.buttonBookAppointment).getVisibility() == View.VISIBLE, "book button");
        app.findViewById(R.id.buttonBookAppointment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner1);
        assertEquals(3, spinner.getCount());

        // someone else takes the first slot meanwhile
        backend.booked.add("2030-01-02T08:00:00+01:00");
        dialog.findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> dialog.findViewById(R.id.retryInfo) != null && app.getString(R.string.appoint_book_failed_not_avail_message).equals(
                String.valueOf(((TextView) dialog.findViewById(R.id.retryInfo)).getText())), "slot taken message");
        spinner = dialog.findViewById(R.id.spinner1);
        assertEquals(2, spinner.getCount());
        spinner.setSelection(0);

        dialog.findViewById(R.id.buttonPositive).performClick();
        waitFor(() -> dialog.findViewById(R.id.spinner1) == null && dialog.findViewById(R.id.buttonPositive) != null, "booked");
        assertTrue(backend.booked.contains("2030-01-02T09:00:00+01:00"));
        dialog.findViewById(R.id.buttonPositive).performClick();
        idle();
        assertEquals(R.id.fragmentInputActionId, destination());
        waitFor(() -> backend.count("DELETE call") == 1, "call hung up");
    }

    @Test
    public void hangUpAsksFirstThenEndsTheCall() throws Exception {
        openVideoCall();
        waitFor(() -> backend.tracked.size() == 1, "call placed");

        app.findViewById(R.id.closeButton).performClick();
        assertEquals(app.getString(R.string.cancel_identification_message), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> destination() == R.id.fragmentInputActionId, "start screen");
        assertEquals(app.getString(R.string.video_call_info_no_tan_entered), text(R.id.videoCallInfoMessage));
        waitFor(() -> backend.count("DELETE call") == 1, "call hung up");
    }

    // ---- job 3: RequestTanFragment

    @Test
    public void eCheckRequestsTheTanWhichTheSmsFillsIn() throws Exception {
        backend.identState = "ECHECK_PENDING";
        backend.eCheck = "\"echeck\":{\"emailAddressMasked\":\"e***@example.org\",\"mobileNumberMasked\":\"+49 *** 104\","
                + "\"availableTanSendOptions\":[\"SMS\",\"EMAIL\"]},";
        open(R.id.startECheckFragment);
        assertEquals(app.getString(R.string.echeck_option_email) + "e***@example.org", text(R.id.ctv_tan_email));
        assertTrue(((RadioButton) app.findViewById(R.id.ctv_tan_mobile)).isChecked());

        app.findViewById(R.id.button_sendtan).performClick();
        assertEquals(app.getString(R.string.request_tan_no_tan_insert), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        app.findViewById(R.id.button_requesttan).performClick();
        waitFor(() -> backend.count("POST /request-send-tan") == 1, "TAN requested");
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your TAN for action 123-456-789 is " + TAN + ".\nFA+9qCX9VSu");
        sms.putExtras(extras);
        // sent as Play services sends it, guarded by its permission
        app.sendBroadcast(sms, SmsRetriever.SEND_PERMISSION);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(TAN, text(R.id.edittext_taninput));

        ((EditText) app.findViewById(R.id.edittext_taninput)).setText("000000");
        app.findViewById(R.id.button_sendtan).performClick();
        waitFor(() -> dialogShowing(app.getString(R.string.apierror_tan_incorrect)), "wrong TAN message");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((EditText) app.findViewById(R.id.edittext_taninput)).setText(TAN);
        app.findViewById(R.id.button_sendtan).performClick();
        waitFor(() -> destination() == R.id.startCertFragment, "certificate screen");
        assertTrue(backend.calls.contains("POST /verify-tan-e-check"));
    }

    // ---- job 4: ActionStatusFragment and the result screens

    @Test
    public void actionStatusRoutesEachStateToItsScreen() throws Exception {
        assertRoute("CERT", "EXPIRED", "EXPIRED", R.id.fragmentExpired);
        assertRoute("CERT", "AGENT_EDITING", "CANCELED", R.id.fragmentCancelled);
        assertRoute("CERT", "UNSUCCESSFUL", "PENDING", R.id.fragmentDecline);
        assertRoute("CERT", "SUCCESSFUL", "PENDING", R.id.startCertFragment);
        assertRoute("SIG", "SUCCESSFUL", "SUCCESSFUL", R.id.fragmentSigRedirect);
        assertRoute("SIG", "SUCCESSFUL", "DOCUMENT_MISSING", R.id.fragmentStartSigNoDoc);
        assertRoute("SIG", "SUCCESSFUL", "PENDING", R.id.fragmentStartSig);

        // a skipped ident TAN that is not verified yet goes back with a message
        backend.firstIdentTanMode = "TAN_SKIPPED";
        assertRoute("CERT", "AGENT_EDITING", "PENDING", R.id.fragmentInputActionId);
        assertEquals(app.getString(R.string.video_call_info_no_tan_entered), text(R.id.videoCallInfoMessage));
    }

    @Test
    public void actionStatusTimesOutAndRetries() throws Exception {
        backend.identState = "AGENT_EDITING";
        open(R.id.fragmentActionStatus);
        String timeout = app.getString(R.string.getaction_status_polling_timeout_message);
        waitFor(() -> backend.count("GET /status") == 1, "first poll");
        Duration waited = advanceUntil(() -> backend.count("GET /status") == 2, "next poll");
        assertEquals(8, waited.getSeconds());

        // the five minutes of polling have passed (ElapsedTime reads the real clock)
        Field elapsed = ActionStatusFragment.class.getDeclaredField("elapsedTime");
        elapsed.setAccessible(true);
        Field start = ElapsedTime.class.getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(elapsed.get(current()), System.nanoTime() - Duration.ofMinutes(5).toNanos());
        advanceUntil(() -> dialogShowing(timeout), "timeout dialog");

        backend.identState = "SUCCESSFUL";
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advanceUntil(() -> destination() == R.id.startCertFragment, "certificate screen");
    }

    @Test
    public void resultScreensOpenTheirContinueLinkAndAskForARatingUntilDeclined() throws Exception {
        backend.type = "SIG";
        backend.identState = "SUCCESSFUL";
        backend.qesState = "SUCCESSFUL";
        backend.links = ",\"qesPostProcessContinueLink\":\"https://devhost.example/after-signing\"";
        open(R.id.fragmentSigRedirect);
        waitFor(() -> backend.tracked.size() == 1, "screen tracked");
        assertTrue(backend.tracked.get(0).contains("\"SHOW_DOCUMENT_SIGNING_SUCCESS_SCREEN_WITH_REDIRECT\""));

        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_rate_message), shadowOf(rating).getMessage().toString());
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(AppPreferences.getInstance(app).getAppRate());

        app.findViewById(R.id.sigRedirectContinueButton).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://devhost.example/after-signing", String.valueOf(opened.getData()));
        waitFor(() -> backend.tracked.size() == 2, "redirect tracked");
        assertTrue(backend.tracked.get(1).contains("\"SUCCESS_REDIRECT_EXECUTED\""));

        // the same action as CERT: the certificate screen opens the ident continue link, and asks no more
        backend.type = "CERT";
        backend.links = ",\"identPostProcessContinueLink\":\"https://devhost.example/certificate\"";
        open(R.id.startCertFragment);
        assertTrue(!(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        app.findViewById(R.id.certContinueButton).performClick();
        assertEquals("https://devhost.example/certificate", String.valueOf(shadowOf(app).getNextStartedActivity().getData()));
    }

    // ---- job 5: NoConnectionFragment

    @Test
    public void lostNetworkShowsNoConnectionUntilItReturns() throws Exception {
        open(R.id.fragmentStartCall);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onLost(connectivity.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.id.noConnectionFragment, destination());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        idle();
        assertEquals(R.id.fragmentStartCall, destination());
    }

    // ---- the app around the flows

    /** MainActivity with the verified action, as VerifyActionIdFragment leaves it, on the destination. */
    private void open(int destinationId) throws Exception {
        IWebIdMobileAppInternalSdk sdk = new WebIdMobileAppInternalSdkFactory().create(MockBackend.environment(server),
                MockBackend.USERNAME, MockBackend.API_KEY, RuntimeEnvironment.getApplication());
        app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        MainViewModel model = new ViewModelProvider(app).get(MainViewModel.class);
        model.setRawActionId("#2*" + MockBackend.ACTION_ID);
        model.setWebIdMobileAppInternalSdk(sdk);
        model.setLastVerifyActionIdInternalResult(sdk.internalVerifyActionId(MockBackend.ACTION_ID));
        // On a machine with su on its path the app's root check (the first AsyncTask) answers with its dialog.
        CountDownLatch rootChecked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(rootChecked::countDown);
        assertTrue(rootChecked.await(20, TimeUnit.SECONDS));
        idle();
        if (dialogShowing(app.getString(R.string.isrooted_message))) ShadowAlertDialog.getLatestAlertDialog().dismiss();
        navController().navigate(destinationId);
        idle();
    }

    private void openVideoCall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        open(R.id.fragmentStartCall);
        ((CheckBox) app.findViewById(R.id.checkBoxDocReady)).setChecked(true);
        app.findViewById(R.id.butStartCall).performClick();
        idle();
        assertEquals(R.id.fragmentVideoCall, destination());
    }

    private void assertRoute(String type, String identState, String qesState, int expected) throws Exception {
        backend.type = type;
        backend.identState = identState;
        backend.qesState = qesState;
        open(R.id.fragmentActionStatus);
        waitFor(() -> destination() == expected, type + " " + identState + "/" + qesState);
    }

    private NavController navController() {
        return ((NavHostFragment) app.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    private int destination() {
        return navController().getCurrentDestination().getId();
    }

    private androidx.fragment.app.Fragment current() {
        return ((NavHostFragment) app.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private String text(int id) {
        return ((TextView) app.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static boolean dialogShowing(String message) {
        return message.equals(dialogMessage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background calls run on real threads; their results come back through the main looper. */
    private static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    /** Lets the app's clock run a second at a time; returns how long it ran. */
    private static Duration advanceUntil(Callable<Boolean> condition, String what) throws Exception {
        Duration waited = Duration.ZERO;
        for (int i = 0; i < 30; i++) {
            Thread.sleep(200);
            idle();
            if (condition.call()) return waited;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waited = waited.plusSeconds(1);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }
}
