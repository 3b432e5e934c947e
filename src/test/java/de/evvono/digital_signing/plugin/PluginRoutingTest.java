/*
 * Checks the static CurrentStepHandler routing and PluginHelper.isQesPossible through a host
 * activity. The host both holds the signing container and records every finish call as one string:
 * reason or error, then the info text. CurrentStepHandler keeps state across calls.
 * prepare(activity, finish) must come first for steps to take effect, and shutdown detaches the
 * host again so later steps are ignored. One test goes through the view model and real fragments
 * to show that the documents screen leads on to the legal terms.
 */
package de.evvono.digital_signing.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import de.evvono.digital_signing.plugin.fragments.ShowLegalTermsFragment;

import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionQesState;
import de.evvono.mobile_app.sdk.domain.EUserActionTanState;
import de.evvono.mobile_app.sdk.domain.NamedLink;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.internal.LegalTerms;
import de.quavibex.plugin_core.EPluginErrors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.OffsetDateTime;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's step routing: CurrentStepHandler's steps and API errors, and PluginHelper.isQesPossible.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginRoutingTest {

    /** Hosts the signing container and records how the plug-in would end. */
    public static class HostActivity extends FragmentActivity implements IDigitalSigningFinish {
        /**
         * Finish calls in call order; tests compare the count and the newest entry.
         */
        final List<String> finishes = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Supplies R.id.digital_signing_container, the container the last routing test
            // inspects.
            setContentView(R.layout.activity_digital_signing);
        }

        public void finishWithSuccess(String info) { finishes.add("success " + info); }
        /**
         * Both failure overloads prefix the enum constant's name, so a fail reason and a plugin
         * error read alike, e.g. "LOAD_UNSIGNED_DOCUMENTS_FAILURE c".
         */
        public void finishWithFailure(String info, EDigitalSigningFailReasons failReason) { finishes.add(failReason + " " + info); }
        public void finishWithFailure(String info, EPluginErrors error) { finishes.add(error + " " + info); }
        /**
         * The flag is recorded as well, e.g. "user info true".
         */
        public void finishByUser(String info, boolean hasOrCanAskUser) { finishes.add("user " + info + " " + hasOrCanAskUser); }

        /**
         * Returns null when nothing was recorded, so checking an untouched host fails on
         * comparison rather than on an index.
         */
        String last() { return finishes.isEmpty() ? null : finishes.get(finishes.size() - 1); }
    }

    @After
    public void tearDown() {
        // The handler's state is static and outlives a test, so shutdown runs here even after a
        // failed assertion.
        CurrentStepHandler.shutdown();
    }

    @Test
    public void stepsEndThePluginWithTheirReasonsOnlyWhilePrepared() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        // No host is attached yet, so this step has no effect.
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.FINISH_WITH_SUCCESS, "early");
        assertTrue(host.finishes.isEmpty());

        CurrentStepHandler.prepare(host, host);
        // The failed-load step ends with the differently named reason
        // LOAD_UNSIGNED_DOCUMENTS_FAILURE and passes the info on.
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.LOAD_UNSIGNED_DOCUMENTS_FAILED, "c");
        assertEquals("LOAD_UNSIGNED_DOCUMENTS_FAILURE c", host.last());

        CurrentStepHandler.shutdown();
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.FINISH_WITH_SUCCESS, "late");
        // The count stays one: only the step handled while prepared was recorded.
        assertEquals(1, host.finishes.size());
    }

    @Test
    public void apiErrorsMapToPluginErrors() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        CurrentStepHandler.prepare(host, host);

        // Several results share one error. DOMAIN_CONVERT_FAILED and ILLEGAL_ARGUMENT give API,
        // IO_500 and IO give TECHNICAL, ILLEGAL_STATE gives NOT_ALLOWED, and TAN_DELIVERY_FAILED
        // falls through to UNKNOWN.
        CurrentStepHandler.handleApiErrors(EApiResult.SESSION_EXPIRED, "x");
        assertEquals("SESSION_EXPIRED x", host.last());
        CurrentStepHandler.handleApiErrors(EApiResult.USERACTION_NOT_FOUND, "x");
        assertEquals("USERACTION_NOT_FOUND x", host.last());
        CurrentStepHandler.handleApiErrors(EApiResult.DOMAIN_CONVERT_FAILED, "x");
        assertEquals("API x", host.last());
        CurrentStepHandler.handleApiErrors(EApiResult.ILLEGAL_ARGUMENT, "x");
        assertEquals("API x", host.last());
        CurrentStepHandler.handleApiErrors(EApiResult.IO_500, "x");
        assertEquals("TECHNICAL x", host.last());
        CurrentStepHandler.handleApiErrors(EApiResult.IO, "x");
        assertEquals("TECHNICAL x", host.last());
        CurrentStepHandler.handleApiErrors(EApiResult.ILLEGAL_STATE, "x");
        assertEquals("NOT_ALLOWED x", host.last());
        CurrentStepHandler.handleApiErrors(EApiResult.ACCESS_DENIED, "x");
        assertEquals("ACCESS_DENIED x", host.last());
        CurrentStepHandler.handleApiErrors(EApiResult.TAN_DELIVERY_FAILED, "x");
        assertEquals("UNKNOWN x", host.last());
    }

    @Test
    public void theDocumentsContinueToTheLegalTermsWithoutASigningConfiguration() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Only an empty document list and empty legal terms are set on the host's view model; no
        // signing configuration is set, and the route still reaches the legal terms.
        DigitalSigningViewModel model = ViewModelProviders.of(host).get(DigitalSigningViewModel.class);
        model.setSavedUnsignedPdfDocumentList(new ArrayList<>());
        model.setLegalTerms(new LegalTerms(new ArrayList<>(), new ArrayList<>()));
        CurrentStepHandler.prepare(host, host);
        CurrentStepHandler.handleCurrentStep(EDigitalSigningCurrentStep.LOAD_UNSIGNED_DOCUMENTS_SUCCESSFUL, "t");
        // Idling lets the fragment transaction commit before the continue button is looked up. The
        // second idle does the same for the legal-terms screen.
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.showUSDocumentsContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.digital_signing_container) instanceof ShowLegalTermsFragment);
    }

    @Test
    public void qesIsPossibleOnlyForAPendingSigningAfterASuccessfulOrAgentEditedIdent() {
        // Only AGENT_EDITING with PENDING passes. SUCCESSFUL fails once the signing state is
        // DOCUMENT_MISSING, and VIDEOCALL_PENDING fails even with PENDING.
        assertTrue(PluginHelper.isQesPossible(status(EUserActionIdentState.AGENT_EDITING, EUserActionQesState.PENDING)));
        assertFalse(PluginHelper.isQesPossible(status(EUserActionIdentState.SUCCESSFUL, EUserActionQesState.DOCUMENT_MISSING)));
        assertFalse(PluginHelper.isQesPossible(status(EUserActionIdentState.VIDEOCALL_PENDING, EUserActionQesState.PENDING)));
    }

    private static UserActionStatus status(EUserActionIdentState identState, EUserActionQesState qesState) {
        // Only the ident and signing states vary between calls; every other field is fixed or
        // null.
        return new UserActionStatus(OffsetDateTime.now(), identState, false, qesState, EUserActionTanState.SET_AND_VERIFIED,
                null, null, new NamedLink(URI.create("https://devhost.example/"), null, null), 3, null, null, null);
    }
}
