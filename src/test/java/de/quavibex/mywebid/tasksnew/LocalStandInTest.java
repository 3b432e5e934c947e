package de.quavibex.mywebid.tasksnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.evvono.mobile_app.sdk.TanIllegalStateException;
import de.evvono.mobile_app.sdk.TanIncorrectException;
import de.evvono.mobile_app.sdk.UserActionNotFoundException;
import de.evvono.mobile_app.sdk.WebIdSdkEnvironment;
import de.evvono.mobile_app.sdk.domain.EUserActionIdentState;
import de.evvono.mobile_app.sdk.domain.EUserActionTanState;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.ETanSendOption;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdkFactory;

/**
 * The SDK as the app builds it for an action id typed with the LOCAL prefix, against the running
 * stand-in backend (bash stubs/start-backend.sh): the eCheck job from verification to status.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStandInTest {

    private static final Path OUTBOX = Path.of("target", "stand-in-outbox.txt");

    @Test
    public void eCheckIsVerifiedWithTheTanFromTheOutbox() throws Exception {
        String typed = "#2*200 000 110";
        EWebIDEnv env = EWebIDEnv.retrieveEnvFromActionId(typed);
        assertEquals(EWebIDEnv.LOCAL, env);
        IWebIdMobileAppInternalSdk sdk = new WebIdMobileAppInternalSdkFactory().create(new WebIdSdkEnvironment(env.getUri(), env.getShaPins()),
                env.getUsername(), env.getApiKey(), RuntimeEnvironment.getApplication());

        VerifyActionIdInternalResult verified = sdk.internalVerifyActionId(EWebIDEnv.normalizeActionId(typed));
        UserActionInfo action = verified.getUserAction();
        assertEquals(EUserActionIdentState.ECHECK_PENDING, action.getUserActionStatus().getIdentState());
        assertEquals(EnumSet.of(ETanSendOption.SMS, ETanSendOption.EMAIL), verified.getInternalConfiguration().getECheck().getTanSendOption());
        assertThrows(UserActionNotFoundException.class, () -> sdk.verifyActionId("299999999"));

        // No TAN requested yet, then a wrong one, then the one sent.
        assertThrows(TanIllegalStateException.class, () -> sdk.verifyTanECheck(action, "000000"));
        sdk.requestSendTan(action, ETanSendOption.SMS);
        String tan = lastTan(action.getActionId());
        assertThrows(TanIncorrectException.class, () -> sdk.verifyTanECheck(action, String.format("%06d", (Integer.parseInt(tan) + 1) % 1000000)));
        assertEquals(EUserActionIdentState.SUCCESSFUL, sdk.verifyTanECheck(action, tan).getUserActionStatus().getIdentState());

        assertEquals(EUserActionTanState.SET_AND_VERIFIED, sdk.getUserActionStatus(action).getUserActionStatus().getIdentTanState());
    }

    private static String lastTan(String actionId) throws Exception {
        List<String> lines = Files.readAllLines(OUTBOX);
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains(" action=" + actionId + " ") && lines.get(i).contains(" echeck tan=")) {
                return lines.get(i).substring(lines.get(i).indexOf("tan=") + 4);
            }
        }
        throw new AssertionError("no TAN for " + actionId + " in " + OUTBOX);
    }
}
