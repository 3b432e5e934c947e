/*
 * Tests the internal SDK against MockBackend's pinned https server. It covers action id
 * verification with the internal configuration, TAN verification with the session token it
 * returns, and the mapping of HTTP status codes to exceptions. Every test gets a fresh server and
 * SDK from setUp and tearDown. Responses are enqueued in the order the SDK requests them, and
 * takeRequest reads the requests back in that same order.
 */
package de.evvono.mobile_app.sdk.internal.impl;

import static de.evvono.mobile_app.sdk.MockBackend.ACTION_ID;
import static de.evvono.mobile_app.sdk.MockBackend.API_PATH;
import static de.evvono.mobile_app.sdk.MockBackend.json;
import static de.evvono.mobile_app.sdk.MockBackend.status;
import static de.evvono.mobile_app.sdk.MockBackend.userAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.evvono.mobile_app.sdk.AccessDeniedException;
import de.evvono.mobile_app.sdk.AuthenticationFailedException;
import de.evvono.mobile_app.sdk.EndUserException;
import de.evvono.mobile_app.sdk.HttpErrorIOException;
import de.evvono.mobile_app.sdk.MockBackend;
import de.evvono.mobile_app.sdk.SessionExpiredException;
import de.evvono.mobile_app.sdk.TanIllegalStateException;
import de.evvono.mobile_app.sdk.TanIncorrectException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionType;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.EFirstIdentTanMode;
import de.evvono.mobile_app.sdk.internal.ETanSendOption;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import okhttp3.Credentials;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The internal SDK as the app creates it, against a pinned https MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class WebIdMobileAppInternalSdkTest {

    /**
     * One server per test, created in setUp and shut down in tearDown.
     */
    private MockWebServer server;
    private IWebIdMobileAppInternalSdk sdk;

    @Before
    public void setUp() throws Exception {
        server = MockBackend.start();
        sdk = new WebIdMobileAppInternalSdkFactory().create(MockBackend.environment(server),
                MockBackend.USERNAME, MockBackend.API_KEY, RuntimeEnvironment.getApplication());
    }

    /** The user action as the app gets it: from a verified action id (its request is taken off the log). */
    private UserActionInfo verifiedAction() throws Exception {
        server.enqueue(userAction("TAN_PENDING"));
        UserActionInfo action = sdk.verifyActionId(ACTION_ID).getUserAction();
        server.takeRequest();
        return action;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void verifiesActionIdWithItsInternalConfiguration() throws Exception {
        // internalVerifyActionId makes two requests, first the user action and then its internal
        // configuration, so two responses are queued in that order.
        server.enqueue(userAction("TAN_PENDING"));
        server.enqueue(json(200, "{\"internalConfiguration\":{\"firstIdentTanMode\":\"TAN_VIA_2ND_FACTOR\","
                + "\"appointmentInfo\":{\"actualWaitingTimeThreshold\":5},"
                + "\"echeck\":{\"mobileNumberMasked\":\"+49***12\",\"availableTanSendOptions\":[\"SMS\",\"EMAIL\"]}}}"));

        VerifyActionIdInternalResult result = sdk.internalVerifyActionId(ACTION_ID);

        assertEquals(ACTION_ID, result.getUserAction().getActionId());
        assertEquals(EUserActionType.CERT, result.getUserAction().getType());
        assertEquals(EUserActionIdentState.TAN_PENDING, result.getUserAction().getUserActionStatus().getIdentState());
        assertEquals("111111", result.getUserActionConfiguration().getTestMode().getTanToSkipSuccessfulCall());
        assertEquals(EFirstIdentTanMode.TAN_VIA_2ND_FACTOR, result.getInternalConfiguration().getFirstIdentTanMode());
        // The threshold comes back as an Integer, so the expected value is boxed and assertEquals
        // compares two objects.
        assertEquals(Integer.valueOf(5), result.getInternalConfiguration().getAppointmentInfo().getActualWaitingTimeThreshold());
        // EMAIL is offered by the server but has no masked address to show.
        assertEquals(EnumSet.of(ETanSendOption.SMS), result.getInternalConfiguration().getECheck().getTanSendOption());

        RecordedRequest get = server.takeRequest();
        assertEquals("GET " + API_PATH, get.getMethod() + " " + get.getPath());
        assertEquals(Credentials.basic(MockBackend.USERNAME, MockBackend.API_KEY), get.getHeader("Authorization"));
        // split with limit -1 keeps trailing empty fields. For example, a,b,,,, still counts as
        // six fields, so empty values at the end cannot hide a missing field.
        assertEquals(6, get.getHeader("X-App-Identifier").split(",", -1).length);
        assertTrue(get.getHeader("Accept-Language").length() > 0);
        // No TAN has been verified yet, so no session token header is sent.
        assertNull(get.getHeader("X-Session-Token"));
        // The second request of the same call fetches the configuration below the action's path.
        assertEquals(API_PATH + "/internal-configuration", server.takeRequest().getPath());
    }

    @Test
    public void rejectsUnknownAndMalformedActionIds() {
        // A 404 on the action maps to UserActionNotFoundException.
        server.enqueue(json(404, "{}"));
        assertThrows(UserActionNotFoundException.class, () -> sdk.verifyActionId(ACTION_ID));

        // A letter in the id fails validation before any request is made, and the message starts
        // with the parameter name.
        IllegalArgumentException malformed = assertThrows(IllegalArgumentException.class, () -> sdk.verifyActionId("12345678a"));
        assertTrue(malformed.getMessage().startsWith("actionId"));
        // Only the 404 request above was counted.
        assertEquals("the malformed id never reaches the server", 1, server.getRequestCount());
    }

    @Test
    public void verifiesTanThenReadsStatusWithTheSessionToken() throws Exception {
        UserActionInfo action = verifiedAction();
        // Status 498 means a wrong TAN; the request body is still recorded and checked next.
        server.enqueue(json(498, "{}"));
        assertThrows(TanIncorrectException.class, () -> sdk.verifyTan(action, "000000"));
        // Taking this request now leaves the later takeRequest calls for the successful verify and
        // the two status reads.
        assertEquals("{\"tan\":\"000000\"}", server.takeRequest().getBody().readUtf8());

        // A correct TAN makes two requests: verify-tan, which returns qesSessionToken, then a
        // status read, whose result verifyTan returns.
        server.enqueue(json(200, "{\"qesSessionToken\":\"session-1\"}"));
        server.enqueue(json(200, "{\"userActionStatus\":" + status("SUCCESSFUL") + "}"));
        assertEquals(EUserActionIdentState.SUCCESSFUL, sdk.verifyTan(action, "123456").getUserActionStatus().getIdentState());

        server.enqueue(json(200, "{\"userActionStatus\":" + status("VIDEOCALL_PENDING") + "}"));
        // This explicit status read is a third request and must carry the same token.
        assertEquals(EUserActionIdentState.VIDEOCALL_PENDING, sdk.getUserActionStatus(action).getUserActionStatus().getIdentState());

        RecordedRequest verify = server.takeRequest();
        assertEquals("POST " + API_PATH + "/verify-tan", verify.getMethod() + " " + verify.getPath());
        assertEquals("{\"tan\":\"123456\"}", verify.getBody().readUtf8());
        // startsWith is used because a charset may follow the media type.
        assertTrue(verify.getHeader("Content-Type").startsWith("application/json"));
        // Both status reads, the one inside verifyTan and the explicit one, carry the token from
        // verify-tan.
        for (int i = 0; i < 2; i++) {
            RecordedRequest statusRequest = server.takeRequest();
            assertEquals("GET " + API_PATH + "/status", statusRequest.getMethod() + " " + statusRequest.getPath());
            assertEquals("session-1", statusRequest.getHeader("X-Session-Token"));
        }
    }

    @Test
    public void mapsCommonErrorCodes() throws Exception {
        // getUserActionStatus needs the verified action, whose request is already removed from the
        // queue.
        UserActionInfo action = verifiedAction();
        server.enqueue(json(401, "{}"));
        // 401 yields AuthenticationFailedException. assertThrows accepts it as an
        // AccessDeniedException, and getClass then checks the exact type.
        assertEquals(AuthenticationFailedException.class, assertThrows(AccessDeniedException.class, () -> sdk.verifyActionId(ACTION_ID)).getClass());
        server.enqueue(json(403, "{}"));
        // 403 gives the base AccessDeniedException itself.
        assertEquals(AccessDeniedException.class, assertThrows(AccessDeniedException.class, () -> sdk.verifyActionId(ACTION_ID)).getClass());
        server.enqueue(json(409, "{}"));
        // On the status endpoint, 409 maps to plain IllegalStateException; the exact class check
        // rules out any subclass.
        assertEquals(IllegalStateException.class, assertThrows(IllegalStateException.class, () -> sdk.getUserActionStatus(action)).getClass());
        server.enqueue(json(503, "{}"));
        // Any other server error becomes HttpErrorIOException, which keeps the original status
        // code.
        assertEquals(503, assertThrows(HttpErrorIOException.class, () -> sdk.getUserActionStatus(action)).getStatusCode());
    }

    @Test
    public void mapsEndpointSpecificErrorCodes() throws Exception {
        UserActionInfo action = verifiedAction();
        // The same 409 on verify-tan maps to TanIllegalStateException, so the mapping depends on
        // the endpoint.
        server.enqueue(json(409, "{}"));
        assertThrows(TanIllegalStateException.class, () -> sdk.verifyTan(action, "123456"));

        // 420 on the unsigned documents call maps to SessionExpiredException.
        server.enqueue(json(420, "{}"));
        assertThrows(SessionExpiredException.class, () -> sdk.getUnsignedDocuments(action));

        // The first response lets the action lookup succeed. The 480 answers the
        // internal-configuration request, and its hint becomes the EndUserException dialog texts.
        server.enqueue(userAction("VIDEOCALL_PENDING"));
        server.enqueue(json(480, "{\"hint\":{\"localizedTitle\":\"Not now\",\"localizedMessage\":\"Come back later\"}}"));
        EndUserException endUser = assertThrows(EndUserException.class, () -> sdk.internalVerifyActionId(ACTION_ID));
        assertEquals("Not now", endUser.getDialog().getLocalizedTitle());
        assertEquals("Come back later", endUser.getDialog().getLocalizedMessage());
    }
}
