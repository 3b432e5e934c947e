package de.evvono.ident_scan.plugin;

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
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import de.evvono.ident_scan.plugin.fragments.StartDocScanFragment;
import de.evvono.ident_scan.plugin.fragments.StartPortraitFragment;
import de.evvono.ident_scan.plugin.fragments.StorePassFragment;
import de.evvono.mobile_app.sdk.MockBackend;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdkFactory;
import de.evvono.ui_kit_components.Navigate;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;
import de.quavibex.mywebid.R;
import de.quavibex.plugin_core.EPluginErrors;
import de.quavibex.plugin_core.PluginResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Auto-ident and precheck from the app's screens through the ident-scan plug-in, with the backend
 * on MockWebServer answering as the stand-in does. Robolectric's device has no CameraX camera.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentScanFlowTest {

    /** One self-ident action on the backend. */
    static class Backend extends Dispatcher {
        final List<String> uploads = new ArrayList<>();
        volatile String identState = "AUTO_IDENT_PENDING";
        volatile String step = "PASS";
        volatile boolean liveness = false;

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String call = request.getMethod() + " " + request.getPath().substring(MockBackend.API_PATH.length());
            String body = request.getBody().readUtf8();
            switch (call) {
                case "GET ":
                    return MockBackend.json(200, "{\"userActionInfo\":{\"actionId\":\"" + MockBackend.ACTION_ID
                            + "\",\"userActionType\":\"CERT\",\"userActionStatus\":" + MockBackend.status(identState) + "},\"configuration\":{}}");
                case "GET /internal-configuration":
                    return MockBackend.json(200, "{\"internalConfiguration\":{\"identScanInfo\":{\"identScanLicense\":\"LOCAL-STAND-IN-LICENSE\","
                            + "\"autoIdentEnabled\":" + identState.equals("AUTO_IDENT_PENDING") + "},\"appointmentInfo\":{},"
                            + "\"firstIdentTanMode\":\"TAN_VIA_2ND_FACTOR\"}}");
                case "GET /status":
                    return MockBackend.json(200, "{\"userActionStatus\":" + MockBackend.status(identState) + "}");
                case "GET /self-ident":
                    return MockBackend.json(200, "{\"status\":\"VALID\",\"currentStep\":\"" + step + "\",\"sessionToken\":\"s1\","
                            + "\"livenessDetectionEnabled\":" + liveness + ",\"extractPortraitFromPass\":false,\"rescanOfIdDocumentAllowed\":true}");
                case "PUT /self-ident/pass-step":
                case "PUT /self-ident/portrait-step":
                    synchronized (this) {
                        uploads.add(body);
                    }
                    step = step.equals("PASS") ? "PORTRAIT" : "FINISHED";
                    if (step.equals("FINISHED")) identState = "SUCCESSFUL";
                    return MockBackend.json(200, "{\"status\":\"VALID\",\"currentStep\":\"" + step + "\",\"qesSessionToken\":\"s2\""
                            + (step.equals("FINISHED") ? ",\"success\":true}" : "}"));
                case "PUT /tracking-event":
                    return new MockResponse().setResponseCode(204);
                default:
                    return MockBackend.json(404, "{}");
            }
        }
    }

    private MockWebServer server;
    private final Backend backend = new Backend();
    private MainActivity app;
    private ShadowActivity.IntentForResult pluginStart;
    private IdentScanActivity plugin;

    @Before
    public void setUp() throws Exception {
        server = MockBackend.start();
        server.setDispatcher(backend);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // job 1: the plug-in opens the step the status names; cancelling returns CANCELED_BY_USER
    @Test
    public void autoIdentOpensTheStatusStepAndCancelReturnsToTheApp() throws Exception {
        open(R.id.startAutoIdentFragment);
        startPlugin(R.id.startAutoIdent);
        assertTrue(shownStep() instanceof StartDocScanFragment);

        plugin.findViewById(de.evvono.ident_scan.plugin.R.id.actionButtonStartScan).performClick();
        PluginResult<EIdentScanFailReasons> result = new IdentScanPlugin().getPluginResult(shadowOf(plugin).getResultIntent(), shadowOf(plugin).getResultCode());
        assertEquals(EPluginErrors.CANCELED_BY_USER, result.getError().getGenericResult());
        returnToApp();
        assertEquals(R.id.startAutoIdentFragment, destination());
    }

    // job 2 and the document step up to the licence gate: the reader refuses its licence
    @Test
    public void precheckEndsAtTheLicenceGateAndFallsBackToVideoIdent() throws Exception {
        backend.identState = "PRECHECK_PENDING";
        open(R.id.startPreCheckFragment);
        startPlugin(R.id.startPreCheck);
        plugin.findViewById(de.evvono.ident_scan.plugin.R.id.buttonStartScan).performClick();
        waitFor(() -> plugin.isFinishing());
        assertEquals(EIdentScanFailReasons.NO_VALID_LICENSE.getValue(), shadowOf(plugin).getResultIntent().getIntExtra(IdentScan.RESULT_KEY_FAILREASON, 0));

        returnToApp();
        assertEquals(R.id.precheckFailedFallbackFragment, destination());
        app.findViewById(R.id.videoIdentButton).performClick();
        idle();
        assertEquals(R.id.fragmentVerifyActionId, destination());
    }

    // job 3 behind the licence gate: recognition results of the test's own are uploaded
    @Test
    public void passStepUploadsTheDocumentAndMovesOnToThePortrait() throws Exception {
        open(R.id.startAutoIdentFragment);
        startPlugin(R.id.startAutoIdent);

        DocScannerResult result = new DocScannerResult();
        result.setValid(true);
        result.setDocCount(1);
        result.addResultValue(DocScannerResult.documentType, "12", -1);
        result.addResultValue(DocScannerResult.givenNamesVZ, "ERIKA", 1);
        result.addResultValue(DocScannerResult.surnameVZ, "MUSTERMANN", 1);
        result.setFrontImageFilename(FileHelper.saveBitmapAsJPG(picture(), 90, FileHelper.FRONT_SIDE_FILENAME));
        ViewModelProviders.of(plugin).get(IdentScanViewModel.class).setDocScannerResult(result);
        Navigate.to(plugin, StorePassFragment.class, StorePassFragment.TAG, de.evvono.ident_scan.plugin.R.id.identscan_container);

        waitFor(() -> shownStep() instanceof StartPortraitFragment);
        String upload = backend.uploads.get(0);
        assertTrue(upload, upload.contains("\"firstName\":\"ERIKA\"") && upload.contains("\"PASS_FRONT\"") && upload.contains("\"IDENTITY_CARD\""));
    }

    // job 4: without a CameraX camera the portrait comes from the system camera through the file provider
    @Test
    public void portraitFromTheSystemCameraFinishesTheAutoIdent() throws Exception {
        backend.step = "PORTRAIT";
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captureFilter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captureFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, captureFilter);
        open(R.id.startAutoIdentFragment);
        startPlugin(R.id.startAutoIdent);
        assertTrue(shownStep() instanceof StartPortraitFragment);

        plugin.findViewById(de.evvono.ident_scan.plugin.R.id.takeShotButton).performClick();
        Intent capture = shadowOf(plugin).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.quavibex.ident_scan.fileprovider", output.getAuthority());
        File photo = new File(plugin.getFilesDir(), output.getPath().substring("/internal_root/".length()));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(plugin).receiveResult(capture, Activity.RESULT_OK, null);

        waitFor(() -> plugin.isFinishing());
        assertTrue(backend.uploads.get(0).contains("\"PORTRAIT\""));
        assertEquals(Activity.RESULT_OK, shadowOf(plugin).getResultCode());
        returnToApp();
        assertEquals(R.id.fragmentActionStatus, destination());
    }

    // job 5: the liveness step needs a CameraX front camera, which this device lacks
    @Test
    public void livenessWithoutCameraXEndsWithTheHardwareDialog() throws Exception {
        backend.step = "PORTRAIT";
        backend.liveness = true;
        open(R.id.startAutoIdentFragment);
        startPlugin(R.id.startAutoIdent);
        assertEquals(EIdentScanFailReasons.NO_CAMERAX_SUPPORT.getValue(), shadowOf(plugin).getResultIntent().getIntExtra(IdentScan.RESULT_KEY_FAILREASON, 0));

        returnToApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith(app.getString(R.string.self_ident_hardware_failed_dialog_message)));
    }

    private void open(int destinationId) throws Exception {
        IWebIdMobileAppInternalSdk sdk = new WebIdMobileAppInternalSdkFactory().create(MockBackend.environment(server),
                MockBackend.USERNAME, MockBackend.API_KEY, RuntimeEnvironment.getApplication());
        app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        MainViewModel model = new ViewModelProvider(app).get(MainViewModel.class);
        model.setRawActionId("#2*" + MockBackend.ACTION_ID);
        model.setWebIdMobileAppInternalSdk(sdk);
        model.setLastVerifyActionIdInternalResult(sdk.internalVerifyActionId(MockBackend.ACTION_ID));
        // on a machine with su on its path the root check answers with its dialog first
        for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != null) ShadowAlertDialog.getLatestAlertDialog().dismiss();
        navController().navigate(destinationId);
        idle();
    }

    /** The app's button starts the plug-in; its activity runs until it shows a step or ends. */
    private void startPlugin(int buttonId) throws Exception {
        app.findViewById(buttonId).performClick();
        idle();
        pluginStart = shadowOf(app).getNextStartedActivityForResult();
        assertEquals("de.evvono.ident_scan.plugin.IDENTSCAN", pluginStart.intent.getAction());
        plugin = Robolectric.buildActivity(IdentScanActivity.class, new Intent(pluginStart.intent)).setup().get();
        waitFor(() -> shownStep() != null || plugin.isFinishing());
    }

    private void returnToApp() {
        shadowOf(app).receiveResult(pluginStart.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        idle();
    }

    private Fragment shownStep() {
        return plugin.getSupportFragmentManager().findFragmentById(de.evvono.ident_scan.plugin.R.id.identscan_container);
    }

    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 170, 150));
        return bitmap;
    }

    private NavController navController() {
        return ((NavHostFragment) app.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
    }

    private int destination() {
        return navController().getCurrentDestination().getId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(condition.call());
    }
}
