/*
 * Tests the public SDK object made by the factory against MockBackend. Each listed ident state
 * must raise its own exception from verifyActionId, and VIDEOCALL_PENDING must return the action.
 * An app whose versionName is null must still send a complete identifier header. Each test starts
 * its own server and shuts it down in finally.
 */
package de.evvono.mobile_app.sdk.impl;

import static de.evvono.mobile_app.sdk.MockBackend.ACTION_ID;
import static de.evvono.mobile_app.sdk.MockBackend.userAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import de.evvono.mobile_app.sdk.AutoIdentRequiredException;
import de.evvono.mobile_app.sdk.ECheckRequiredException;
import de.evvono.mobile_app.sdk.EidIdentRequiredException;
import de.evvono.mobile_app.sdk.IWebIdMobileAppSdk;
import de.evvono.mobile_app.sdk.IdentNotSupportedException;
import de.evvono.mobile_app.sdk.LegalTermsConfirmationMissingException;
import de.evvono.mobile_app.sdk.MockBackend;
import de.evvono.mobile_app.sdk.PreCheckRequiredException;
import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import okhttp3.mockwebserver.MockWebServer;

/** The public SDK as WebIdMobileAppSdkFactory creates it: verifyActionId turns ident states into exceptions. */
@RunWith(RobolectricTestRunner.class)
public class WebIdMobileAppSdkTest {

    @Test
    public void verifyActionIdTurnsIdentStatesIntoExceptions() throws Exception {
        // LinkedHashMap keeps insertion order, so responses are enqueued and checked in the same
        // fixed order on every run.
        Map<String, Class<? extends Exception>> expected = new LinkedHashMap<>();
        expected.put("ECHECK_PENDING", ECheckRequiredException.class);
        expected.put("PRECHECK_PENDING", PreCheckRequiredException.class);
        expected.put("LEGAL_TERMS_CONFIRMATION_REQUIRED", LegalTermsConfirmationMissingException.class);
        expected.put("AUTO_IDENT_PENDING", AutoIdentRequiredException.class);
        expected.put("EID_PENDING_AUTHADA", EidIdentRequiredException.class);
        expected.put("NOT_SUPPORTED", IdentNotSupportedException.class);

        MockWebServer server = MockBackend.start();
        try {
            // One SDK serves all states. Each loop pass enqueues exactly one response, which its
            // single verifyActionId call consumes, so no old body is left in the queue.
            IWebIdMobileAppSdk sdk = new WebIdMobileAppSdkFactory().create(MockBackend.environment(server),
                    MockBackend.USERNAME, MockBackend.API_KEY, RuntimeEnvironment.getApplication());
            for (Map.Entry<String, Class<? extends Exception>> state : expected.entrySet()) {
                server.enqueue(userAction(state.getKey()));
                // The state name is the failure message. Comparing getClass exactly means a
                // subclass of the expected exception also fails.
                assertEquals(state.getKey(), state.getValue(), assertThrows(Exception.class, () -> sdk.verifyActionId(ACTION_ID)).getClass());
            }
            server.enqueue(userAction("VIDEOCALL_PENDING"));
            // A state with no exception mapped returns the parsed user action, whose identState is
            // read back as an enum.
            assertEquals(EUserActionIdentState.VIDEOCALL_PENDING, sdk.verifyActionId(ACTION_ID).getUserAction().getUserActionStatus().getIdentState());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void appWithoutVersionNameIsSentAsUnknownVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears versionName in Robolectric's package info before the factory runs. The header
        // checked below carries the package name and the version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;
        MockWebServer server = MockBackend.start();
        try {
            IWebIdMobileAppSdk sdk = new WebIdMobileAppSdkFactory().create(MockBackend.environment(server),
                    MockBackend.USERNAME, MockBackend.API_KEY, app);
            server.enqueue(userAction("VIDEOCALL_PENDING"));
            sdk.verifyActionId(ACTION_ID);
            // takeRequest returns the oldest recorded request, which is the verifyActionId call
            // just made.
            String identifier = server.takeRequest().getHeader("X-App-Identifier");
            // The commas around the package name and unknown check that these are whole fields
            // next to each other. The header itself is the failure message.
            assertTrue(identifier, identifier.contains("," + app.getPackageName() + ",unknown,"));
        } finally {
            server.shutdown();
        }
    }
}
