/*
 * Feeds ESelfIdentCurrentStep values to one CurrentStepHandler and checks what it shows: a
 * fragment in the identscan container or an alert dialog. The view model's flags are changed
 * between calls on the same handler, and the outcome follows the flags at the time of each call.
 * Ending calls go to the anonymous IIdentScanFinish, which keeps only the last fail reason.
 */
package de.evvono.ident_scan.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.evvono.ident_scan.plugin.fragments.StartLivenessShotFragment;
import de.evvono.mobile_app.sdk.internal.ESelfIdentCurrentStep;
import de.quavibex.plugin_core.EPluginErrors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CurrentStepHandlerTest {

    /**
     * Set only by the reason-taking failure overload; null until the video question is refused.
     */
    private EIdentScanFailReasons failReason;

    private final IIdentScanFinish finish = new IIdentScanFinish() {
        @Override
        public void finishWithSuccess(String info) {
        }

        @Override
        public void finishWithFailure(String info, EIdentScanFailReasons reason) {
            failReason = reason;
        }

        @Override
        public void finishWithFailure(String info, EPluginErrors error) {
        }

        @Override
        public void finishByUser(String info, boolean askUserConfirm) {
        }
    };

    @Test
    public void eachStepOpensItsScreenOrQuestion() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Supplies R.id.identscan_container, the container shownFragment reads.
        activity.setContentView(R.layout.activity_ident_scan);
        IdentScanViewModel model = ViewModelProviders.of(activity).get(IdentScanViewModel.class);
        CurrentStepHandler handler = new CurrentStepHandler(activity, model, finish);

        model.setLivenessDetectionEnabled(true);
        handler.handleCurrentStep(ESelfIdentCurrentStep.PORTRAIT, null);
        assertTrue(shownFragment(activity) instanceof StartLivenessShotFragment);

        // after two failed portraits taken from the pass, a new scan of the document is offered
        model.setRescanOfIdDocumentAllowed(true);
        model.setExtractPortraitFromPass(true);
        // With rescans allowed, the pass-extraction flag set and a failed count of 2, the same
        // PORTRAIT step asks a question instead of opening a screen.
        model.setPortraitFailedCount(2);
        handler.handleCurrentStep(ESelfIdentCurrentStep.PORTRAIT, null);
        assertEquals(activity.getString(R.string.create_new_pass_photos), latestDialogMessage());

        // the server's question about video ident; refusing it ends the plug-in
        handler.handleCurrentStep(ESelfIdentCurrentStep.VIDEO_IDENT, "Switch to video?");
        assertEquals("Switch to video?", latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EIdentScanFailReasons.SWITCH_TO_VIDEOIDENT_REJECTED, failReason);
    }

    private static Fragment shownFragment(AppCompatActivity activity) {
        // Idles first so pending fragment transactions commit before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.identscan_container);
    }

    private static String latestDialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the newest dialog's android.R.id.message view, where AlertDialog places its
        // message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
