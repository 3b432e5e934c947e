/*
 * Runs the host app and the ident-scan plug-in together. start opens MainActivity on a given
 * screen, a button click sends the plug-in intent, and startPlugin builds IdentScanActivity from
 * that recorded intent. When the plug-in ends, returnToApp hands its result code and intent back,
 * and the app's next screen or dialog is checked with screen and waitFor. The fields app,
 * pluginStart, pluginController and plugin carry this state between helpers, so startPlugin must
 * run before shownStep or returnToApp. The last two tests call DocScanner and ImageUtils directly.
 */
package de.evvono.ident_scan.plugin;

import static de.quavibex.mywebid.StandInApp.screen;
import static de.quavibex.mywebid.StandInApp.start;
import static de.quavibex.mywebid.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.evvono.ident_scan.plugin.Impl.DocScanner;
import de.evvono.ident_scan.plugin.fragments.StartDocScanFragment;
import de.evvono.ident_scan.plugin.fragments.StartPortraitFragment;
import de.evvono.ident_scan.plugin.fragments.StorePassFragment;
import de.evvono.ui_kit_components.Navigate;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.R;
import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.PluginResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Auto-ident and precheck from the start screen through the ident-scan plug-in, against the running
 * stand-in backend (bash stubs/start-backend.sh). Robolectric's device has no CameraX camera.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentScanFlowTest {

    private MainActivity app;
    /**
     * The app's recorded request; returnToApp answers with this same intent.
     */
    private ShadowActivity.IntentForResult pluginStart;
    /**
     * Kept so the camera test can recreate the activity, after which plugin is reassigned.
     */
    private ActivityController<IdentScanActivity> pluginController;
    private IdentScanActivity plugin;

    // job 1: the plug-in opens the step the status names; cancelling returns CANCELED_BY_USER
    @Test
    public void precheckOpensTheStatusStepAndCancelReturnsToTheApp() throws Exception {
        app = start("200000106", R.id.startPreCheckFragment);
        startPlugin(R.id.startPreCheck);
        assertTrue(shownStep() instanceof StartDocScanFragment);

        plugin.findViewById(de.evvono.ident_scan.plugin.R.id.actionButtonStartScan).performClick();
        // The click ends the plug-in. getPluginResult turns its result code and intent into the
        // generic CANCELED_BY_USER error.
        PluginResult<EIdentScanFailReasons> result = new IdentScanPlugin().getPluginResult(shadowOf(plugin).getResultIntent(), shadowOf(plugin).getResultCode());
        assertEquals(EPluginErrors.CANCELED_BY_USER, result.getError().getGenericResult());
        returnToApp();
        assertEquals(R.id.startPreCheckFragment, screen(app));
    }

    // job 2 and the document step up to the licence gate: the reader refuses its licence, the
    // action switches to video ident and the fallback screen leads to the video call
    @Test
    public void precheckEndsAtTheLicenceGateAndFallsBackToVideoIdent() throws Exception {
        app = start("200000141", R.id.startPreCheckFragment);
        startPlugin(R.id.startPreCheck);
        plugin.findViewById(de.evvono.ident_scan.plugin.R.id.buttonStartScan).performClick();
        // The plug-in ends asynchronously, so waitFor polls for finishing before the result is
        // read.
        waitFor(() -> plugin.isFinishing(), "the plug-in ends");
        // The reason travels as an int extra read with default 0, so a missing extra fails the
        // comparison.
        assertEquals(EIdentScanFailReasons.NO_VALID_LICENSE.getValue(), shadowOf(plugin).getResultIntent().getIntExtra(IdentScan.RESULT_KEY_FAILREASON, 0));

        returnToApp();
        waitFor(() -> screen(app) == R.id.precheckFailedFallbackFragment, "fallback screen");
        app.findViewById(R.id.videoIdentButton).performClick();
        waitFor(() -> screen(app) == R.id.fragmentStartCall, "start call screen");
    }

    // jobs 3 and 4 behind the licence gate: recognition results of the test's own are uploaded, then,
    // without a CameraX camera, the portrait comes from the camera app through the file provider and
    // is decoded with the native graphics that the app runs on, even though the plug-in's activity
    // was recreated while the camera app was in front
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void passAndPortraitFromTheCameraAppAreUploaded() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The captureFilter below registers this activity for ACTION_IMAGE_CAPTURE with the
        // default category, so the capture intent resolves on this device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captureFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, captureFilter);
        app = start("200000142", R.id.startPreCheckFragment);
        startPlugin(R.id.startPreCheck);
        // Puts a ready result into the view model and opens the store screen directly, bypassing
        // the reader.
        storePass();
        waitFor(() -> shownStep() instanceof StartPortraitFragment, "portrait step");

        plugin.findViewById(de.evvono.ident_scan.plugin.R.id.takeShotButton).performClick();
        // The click starts the camera app for a result. Its EXTRA_OUTPUT URI, from the plug-in's
        // file provider, names where the photo must be written.
        ShadowActivity.IntentForResult capture = shadowOf(plugin).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.quavibex.ident_scan.fileprovider", output.getAuthority());
        // The activity is recreated while the camera app is in front; it must still accept the
        // photo afterwards.
        plugin = pluginController.recreate().get();
        // Maps the provider URI back to a file by dropping the /internal_root/ prefix and
        // resolving the rest under getFilesDir.
        File photo = new File(plugin.getFilesDir(), output.getPath().substring("/internal_root/".length()));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the photo is found only through the output file.
        plugin.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);

        waitFor(() -> plugin.isFinishing(), "the plug-in ends");
        assertEquals(Activity.RESULT_OK, shadowOf(plugin).getResultCode());
        returnToApp();
        // A RESULT_OK end takes the app to the action status screen.
        assertEquals(R.id.fragmentActionStatus, screen(app));
    }

    // job 5: the liveness step needs a CameraX front camera, which this device lacks
    @Test
    public void livenessWithoutCameraXEndsWithTheHardwareDialog() throws Exception {
        app = start("200000105", R.id.startAutoIdentFragment);
        startPlugin(R.id.startAutoIdent);
        // The plug-in ends while starting up, so its result is already set and no waitFor is
        // needed.
        assertEquals(EIdentScanFailReasons.NO_CAMERAX_SUPPORT.getValue(), shadowOf(plugin).getResultIntent().getIntExtra(IdentScan.RESULT_KEY_FAILREASON, 0));

        returnToApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Only the start of the message is compared, so further text may follow it.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith(app.getString(R.string.self_ident_hardware_failed_dialog_message)));
    }

    // a scan asked for before the reader is initialized ends with one error; the scanner is not shown
    @Test
    public void scanBeforeInitEndsWithOneError() {
        List<IDocScanner.Action> actions = new ArrayList<>();
        // Instance() is used without any init; the callback records each action it reports.
        DocScanner.Instance().scan(RuntimeEnvironment.getApplication(), true, (result, action, message) -> actions.add(action));
        idle();
        // Exactly one Error action, with nothing before or after it.
        assertEquals(List.of(IDocScanner.Action.Error), actions);
    }

    // an image that cannot be written, here into a missing folder, is not reported as saved
    @Test
    public void imageThatCannotBeWrittenReportsNoSize() {
        File missingFolder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing");
        // A size of 0 means the write failed.
        assertEquals(0, ImageUtils.saveBitmapAsJPG(picture(), 90, new File(missingFolder, "front.jpg").getPath()));
    }

    /** Behind the licence gate: the document step's result, as the reader gives it, is stored. */
    private void storePass() {
        // Builds the least the store step reads: validity, one document, type and name values, and
        // a front image saved through FileHelper.
        DocScannerResult result = new DocScannerResult();
        result.setValid(true);
        result.setDocCount(1);
        result.addResultValue(DocScannerResult.documentType, "12", -1);
        result.addResultValue(DocScannerResult.givenNamesVZ, "ERIKA", 1);
        result.addResultValue(DocScannerResult.surnameVZ, "MUSTERMANN", 1);
        result.setFrontImageFilename(FileHelper.saveBitmapAsJPG(picture(), 90, FileHelper.FRONT_SIDE_FILENAME));
        ViewModelProviders.of(plugin).get(IdentScanViewModel.class).setDocScannerResult(result);
        // Replaces the container's content with StorePassFragment, which then uploads from the
        // stored result.
        Navigate.to(plugin, StorePassFragment.class, StorePassFragment.TAG, de.evvono.ident_scan.plugin.R.id.identscan_container);
    }

    /** The app's button starts the plug-in; its activity runs until it shows a step or ends. */
    private void startPlugin(int buttonId) throws Exception {
        app.findViewById(buttonId).performClick();
        idle();
        // Robolectric only records started activities, so the request is taken from the shadow and
        // the plug-in activity is built from its intent.
        pluginStart = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("de.evvono.ident_scan.plugin.IDENTSCAN", pluginStart.intent.getAction());
        pluginController = Robolectric.buildActivity(IdentScanActivity.class, new Intent(pluginStart.intent)).setup();
        plugin = pluginController.get();
        // Some cases end during startup, so waiting stops at the first shown step or at finishing.
        waitFor(() -> shownStep() != null || plugin.isFinishing(), "a step or the end");
    }

    private void returnToApp() {
        // Delivers the plug-in's current result code and intent to the app as the answer to
        // pluginStart.
        shadowOf(app).receiveResult(pluginStart.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        idle();
    }

    private Fragment shownStep() {
        return plugin.getSupportFragmentManager().findFragmentById(de.evvono.ident_scan.plugin.R.id.identscan_container);
    }

    private static Bitmap picture() {
        // One plain 1200 by 1600 colour fill, used for the photo and the pass image.
        Bitmap bitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 170, 150));
        return bitmap;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
