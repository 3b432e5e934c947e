package de.evvono.digital_signing.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.github.barteksc.pdfviewer.PDFView;

import de.evvono.digital_signing.plugin.fragments.JointUserActionLockedFragment;
import de.evvono.digital_signing.plugin.fragments.NewSessionTanFragment;
import de.evvono.digital_signing.plugin.fragments.ShowLegalTermsFragment;
import de.evvono.digital_signing.plugin.fragments.ShowUSDocumentFragment;
import de.evvono.digital_signing.plugin.fragments.ShowUSDocumentsFragment;
import de.evvono.digital_signing.plugin.fragments.SignDocumentsFragment;
import de.evvono.digital_signing.plugin.fragments.SignSuccessFragment;
import de.evvono.mobile_app.sdk.MockBackend;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.impl.WebIdMobileAppInternalSdkFactory;
import de.quavibex.mywebid.MainActivity;
import de.quavibex.mywebid.MainViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The signing jobs as the app and the plug-in are joined: StartSigFragment in MainActivity starts
 * DigitalSigningActivity, whose SDK talks to a signing backend on MockWebServer, and the plug-in's
 * result goes back to StartSigFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalSigningFlowTest {

    private static final String SESSION_TAN = "123456";
    private static final String SIGNING_TAN = "654321";
    private static final String SECURITY_CODE = "4711";

    /** The backend's signing endpoints for one SIG action. */
    static class SigningBackend extends Dispatcher {
        final List<String> calls = new ArrayList<>();
        volatile String qesState = "PENDING";
        volatile String session = null;
        volatile boolean lockedOnce = false;
        volatile String signedWithSecurityCode = null;

        String status() {
            return "{\"identState\":\"SUCCESSFUL\",\"qesState\":\"" + qesState + "\",\"identTanState\":\"SET_AND_VERIFIED\","
                    + "\"webidEntryLink\":\"https://devhost.example/aid/" + MockBackend.ACTION_ID + "\"}";
        }

        String documents(String prefix) {
            return "[{\"contentAsBase64\":\"JVBERi0xLjQKJSVFT0YK\",\"filename\":\"" + prefix + "contract.pdf\",\"label\":\"Contract\"},"
                    + "{\"contentAsBase64\":\"JVBERi0xLjQKJSVFT0YK\",\"filename\":\"" + prefix + "price-list.pdf\",\"label\":\"Price list\"}]";
        }

        synchronized int count(String call) {
            int n = 0;
            for (String c : calls) n += c.equals(call) ? 1 : 0;
            return n;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            String path = request.getPath().substring(MockBackend.API_PATH.length());
            String call = request.getMethod() + " " + path;
            String body = request.getBody().readUtf8();
            synchronized (this) {
                calls.add(call);
            }
            boolean hasSession = session != null && session.equals(request.getHeader("X-Session-Token"));
            switch (call) {
                case "GET ":
                    return MockBackend.json(200, "{\"userActionInfo\":{\"actionId\":\"" + MockBackend.ACTION_ID
                            + "\",\"userActionType\":\"SIG\",\"userActionStatus\":" + status() + "},\"configuration\":{}}");
                case "GET /internal-configuration":
                    return MockBackend.json(200, "{\"internalConfiguration\":{\"digitalSigningEnabled\":true,"
                            + "\"appointmentInfo\":{},\"firstIdentTanMode\":\"TAN_VIA_2ND_FACTOR\"}}");
                case "GET /status":
                    return MockBackend.json(200, "{\"userActionStatus\":" + status() + "}");
                case "PUT /tracking-event":
                    return new MockResponse().setResponseCode(204);
                case "GET /documents":
                    if (!hasSession) return new MockResponse().setResponseCode(420);
                    return MockBackend.json(200, "{\"documents\":" + documents("") + ",\"legalTerms\":{\"standardNotices\":["
                            + "{\"identifier\":\"qes-terms\",\"mandatory\":true,\"textLocalized\":\"I accept the {terms}.\","
                            + "\"links\":[{\"url\":\"https://devhost.example/legal/qes-terms\",\"label\":\"terms of use\",\"placeholder\":\"{terms}\"}]}],"
                            + "\"customNotices\":[{\"identifier\":\"news\",\"mandatory\":false,\"textLocalized\":\"Send me news.\"}]},"
                            + "\"signingConfiguration\":{\"checkWhetherUnsignedDocumentWasRead\":true,\"downloadPolicy\":\"ALLOWED\","
                            + "\"mobileNumberMasked\":\"+49 170 *****07\",\"secondsAfterResendAreaShouldBeShown\":30},"
                            + "\"userActionStatus\":" + status() + "}");
                case "POST /documents/request-send-session-tan":
                    return MockBackend.json(200, "{\"userActionStatus\":" + status() + "}");
                case "POST /documents/verify-session-tan":
                    if (!body.contains("\"" + SESSION_TAN + "\"")) return new MockResponse().setResponseCode(498);
                    session = "session-1";
                    return MockBackend.json(200, "{\"qesSessionToken\":\"session-1\",\"contractDownloadToken\":\"download-1\"}");
                case "POST /documents/start-signing":
                    return new MockResponse().setResponseCode(hasSession ? 200 : 420);
                case "POST /documents/request-send-signing-tan":
                    if (!hasSession) return new MockResponse().setResponseCode(420);
                    return MockBackend.json(200, "{\"userActionStatus\":" + status() + ",\"securityCode\":\"" + SECURITY_CODE + "\"}");
                case "POST /documents/confirm-signing":
                    if (!hasSession) return new MockResponse().setResponseCode(420);
                    if (lockedOnce) {
                        lockedOnce = false;
                        return new MockResponse().setResponseCode(423);
                    }
                    if (!body.contains("\"" + SIGNING_TAN + "\"")) return new MockResponse().setResponseCode(498);
                    signedWithSecurityCode = body.contains("\"" + SECURITY_CODE + "\"") ? SECURITY_CODE : body;
                    qesState = "SUCCESSFUL";
                    return MockBackend.json(200, "{\"contractDownloadToken\":\"download-2\",\"isJointUserAction\":false,\"openJointUserActions\":[]}");
                case "POST /documents/download-signed":
                    if (!hasSession) return new MockResponse().setResponseCode(420);
                    return MockBackend.json(200, "{\"userActionStatus\":" + status() + ",\"documents\":" + documents("signed-") + "}");
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }
    }

    private MockWebServer server;
    private SigningBackend backend;
    private MainActivity app;
    private ActivityController<DigitalSigningActivity> plugin;
    private Intent pluginIntent;

    @Before
    public void setUp() throws Exception {
        server = MockBackend.start();
        backend = new SigningBackend();
        server.setDispatcher(backend);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        CurrentStepHandler.shutdown();
        server.shutdown();
    }

    // ---- job 1: StartSigFragment starts the plug-in, StartDSFragment checks the status, the result routes in the app

    @Test
    public void statusWithoutPendingSigningEndsThePluginAndTheAppShowsItsDialog() throws Exception {
        openStartSig();
        backend.qesState = "SUCCESSFUL";
        startPlugin();
        waitFor(() -> plugin.get().isFinishing(), "the plug-in ends");

        assertTrue(backend.count("GET /status") >= 1);
        returnResultToTheApp();
        assertAppDialog(R.string.not_allowed_qesstate_title);
    }

    // ---- job 2: loading without a session asks for a session TAN, then the documents load and are saved

    @Test
    public void sessionTanIsRequestedResentAndVerifiedThenTheDocumentsAreSaved() throws Exception {
        startPluginFromTheApp();
        NewSessionTanFragment tanScreen = waitForStep(NewSessionTanFragment.class);
        View view = tanScreen.getView();
        assertEquals(plugin.get().getString(R.string.signingtan_cell_no, plugin.get().getString(R.string.unkown_cell_no)),
                text(view, R.id.requesttan_cell_number));

        view.findViewById(R.id.sessiontan_button_requesttan).performClick();
        waitFor(() -> backend.count("POST /documents/request-send-session-tan") == 1 && view.findViewById(R.id.sessiontan_button_requesttan).isEnabled(), "TAN sent");
        view.findViewById(R.id.sessiontan_button_requesttan).performClick();
        waitFor(() -> backend.count("POST /documents/request-send-session-tan") == 2 && view.findViewById(R.id.sessiontan_button_requesttan).isEnabled(), "TAN sent again");

        enterTan(view, "000000", R.id.sessiontan_button_sendtan);
        waitForDialog(R.string.apierror_tan_incorrect).dismiss();

        enterTan(view, SESSION_TAN, R.id.sessiontan_button_sendtan);
        ShowUSDocumentsFragment list = waitForStep(ShowUSDocumentsFragment.class);

        File pdfs = new File(plugin.get().getFilesDir(), "PDFS");
        assertTrue(new File(pdfs, "contract.pdf").isFile());
        assertTrue(new File(pdfs, "price-list.pdf").isFile());
        assertEquals(2, ((ListView) list.getView().findViewById(R.id.document_list)).getAdapter().getCount());
    }

    // ---- job 3: the document list, one document in the PDF view, the read check and the download policy

    @Test
    public void everyDocumentMustBeReadInThePdfViewBeforeTheTermsAndMayBeSaved() throws Exception {
        startPluginFromTheApp();
        ShowUSDocumentsFragment list = openDocuments();

        list.getView().findViewById(R.id.showUSDocumentsContinue).performClick();
        AlertDialog notRead = waitForDialog(null);
        assertEquals(plugin.get().getString(R.string.document_not_completely_read, "Contract"), shadowOf(notRead).getMessage().toString());
        notRead.dismiss();

        readDocument(0);
        ShowUSDocumentFragment pdf = (ShowUSDocumentFragment) currentStep();
        Toolbar toolbar = pdf.getView().findViewById(R.id.toolbarPDFViewer);
        assertEquals("Page 1/1", toolbar.getSubtitle().toString());
        assertTrue(pdf.getView().findViewById(R.id.pdfView) instanceof PDFView);
        plugin.get().onBackPressed();
        list = waitForStep(ShowUSDocumentsFragment.class);
        readDocument(1);
        plugin.get().onBackPressed();
        list = waitForStep(ShowUSDocumentsFragment.class);

        list.getView().findViewById(R.id.showUSDocumentsContinue).performClick();
        AlertDialog save = waitForDialog(R.string.save_docs_allowed);
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStep(ShowLegalTermsFragment.class);
        assertEquals(List.of("contract.pdf", "price-list.pdf"), savedToDownloads());
    }

    // ---- job 4: the legal terms, signing with the signing TAN and saving the signed documents

    @Test
    public void mandatoryTermsThenSigningTanSignsAndTheSignedDocumentsCanBeSaved() throws Exception {
        startPluginFromTheApp();
        ShowLegalTermsFragment terms = openLegalTerms();
        List<LegalTermCheckBox> boxes = checkBoxes(terms);
        assertEquals(2, boxes.size());
        assertTrue(boxes.get(0).isMandatory());
        assertTrue(boxes.get(0).getText().toString().startsWith("* I accept the terms of use."));

        Button confirm = terms.getView().findViewById(R.id.confirmLegalTerms);
        boxes.get(1).setChecked(true);
        confirm.performClick();
        waitForDialog(R.string.legal_notices_error).dismiss();
        assertEquals(0, backend.count("POST /documents/start-signing"));

        boxes.get(0).setChecked(true);
        confirm.performClick();
        SignDocumentsFragment sign = waitForStep(SignDocumentsFragment.class);
        View view = sign.getView();
        assertEquals(plugin.get().getString(R.string.signingtan_message_multiple_docs, 2), text(view, R.id.signingtan_message1));
        assertEquals(plugin.get().getString(R.string.signingtan_cell_no, "+49 170 *****07"), text(view, R.id.signingtan_cell_number));
        waitFor(() -> backend.count("POST /documents/request-send-signing-tan") == 1 && view.findViewById(R.id.signingtan_button_requesttan).isEnabled(), "signing TAN sent");

        enterTan(view, "000000", R.id.signingtan_button_sendtan);
        waitForDialog(R.string.apierror_tan_incorrect).dismiss();
        enterTan(view, SIGNING_TAN, R.id.signingtan_button_sendtan);

        SignSuccessFragment success = waitForStep(SignSuccessFragment.class);
        assertEquals(SECURITY_CODE, backend.signedWithSecurityCode);
        ListView signed = success.getView().findViewById(R.id.signed_document_list);
        waitFor(() -> signed.getAdapter() != null, "signed documents");
        assertEquals(plugin.get().getString(R.string.signsuccess_message1), text(success.getView(), R.id.signsuccess_message1));
        View row = signed.getAdapter().getView(0, null, signed);
        assertEquals("Contract", text(row, R.id.item_label));
        row.findViewById(R.id.save_button).performClick();
        waitForDialog(R.string.save_signeddoc_info).dismiss();
        assertEquals(List.of("signed-contract.pdf"), savedToDownloads());

        success.getView().findViewById(R.id.showSignedDocumensContinue).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(plugin.get()).getResultCode());
        returnResultToTheApp();
        // ActionStatusFragment reads the signed status and moves on to the redirect after signing
        waitFor(() -> navHost().getNavController().getCurrentDestination().getId() == de.quavibex.mywebid.R.id.fragmentSigRedirect, "redirect after signing");
    }

    @Test
    public void lockedJointActionShowsItsScreenWhichLeadsBackToTheDocuments() throws Exception {
        startPluginFromTheApp();
        ShowLegalTermsFragment terms = openLegalTerms();
        for (LegalTermCheckBox box : checkBoxes(terms)) box.setChecked(true);
        terms.getView().findViewById(R.id.confirmLegalTerms).performClick();
        SignDocumentsFragment sign = waitForStep(SignDocumentsFragment.class);
        waitFor(() -> backend.count("POST /documents/request-send-signing-tan") == 1, "signing TAN sent");

        backend.lockedOnce = true;
        enterTan(sign.getView(), SIGNING_TAN, R.id.signingtan_button_sendtan);
        JointUserActionLockedFragment locked = waitForStep(JointUserActionLockedFragment.class);
        Toolbar toolbar = locked.getView().findViewById(R.id.toolbarJointUserActionLocked);
        assertEquals(plugin.get().getString(R.string.joint_user_action_locked_title_plural), toolbar.getTitle().toString());

        locked.getView().findViewById(R.id.jointUserActionLockedButton).performClick();
        waitForStep(ShowUSDocumentsFragment.class);
        assertEquals(3, backend.count("GET /documents"));
        assertFalse(plugin.get().isFinishing());
    }

    // ---- job 5: cancelling ends the plug-in with CANCELED_BY_USER and the app shows its dialog

    @Test
    public void cancellingEndsThePluginAndTheAppShowsItsDialog() throws Exception {
        startPluginFromTheApp();
        NewSessionTanFragment tanScreen = waitForStep(NewSessionTanFragment.class);

        tanScreen.getView().findViewById(R.id.actionButtonNewSession).performClick();
        assertTrue(plugin.get().isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(plugin.get()).getResultCode());

        returnResultToTheApp();
        assertAppDialog(R.string.canceled_by_user_title);
    }

    @Test
    public void deniedStoragePermissionEndsThePluginWithItsReason() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startPluginFromTheApp();
        ShadowActivity.PermissionsRequest request = shadowOf(plugin.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        plugin.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(plugin.get().isFinishing());
        assertEquals(0, backend.count("GET /status"));

        returnResultToTheApp();
        assertAppDialog(R.string.load_unsigned_documents_failure_title);
    }

    // ---- the app around the plug-in

    private void startPluginFromTheApp() throws Exception {
        openStartSig();
        startPlugin();
    }

    /** MainActivity shows StartSigFragment for the verified SIG action. */
    private void openStartSig() throws Exception {
        IWebIdMobileAppInternalSdk sdk = new WebIdMobileAppInternalSdkFactory().create(MockBackend.environment(server),
                MockBackend.USERNAME, MockBackend.API_KEY, RuntimeEnvironment.getApplication());
        app = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        MainViewModel model = new ViewModelProvider(app).get(MainViewModel.class);
        model.setRawActionId("#2*" + MockBackend.ACTION_ID);
        model.setWebIdMobileAppInternalSdk(sdk);
        model.setLastVerifyActionIdInternalResult(sdk.internalVerifyActionId(MockBackend.ACTION_ID));
        navHost().getNavController().navigate(de.quavibex.mywebid.R.id.fragmentStartSig);
        idle();
    }

    /** Taps StartSigFragment's button; the activity that answers the plug-in's action starts with that intent. */
    private void startPlugin() {
        app.findViewById(de.quavibex.mywebid.R.id.sigProcessContinueButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertNotNull(started);
        pluginIntent = started.intent;
        assertEquals("de.evvono.digital_signing.plugin.SIGN", pluginIntent.getAction());
        assertEquals(DigitalSigningActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pluginIntent, 0).activityInfo.name);
        plugin = Robolectric.buildActivity(DigitalSigningActivity.class, new Intent(pluginIntent)).setup();
    }

    private void returnResultToTheApp() {
        ShadowActivity result = shadowOf(plugin.get());
        shadowOf(app).receiveResult(pluginIntent, result.getResultCode(), result.getResultIntent());
        idle();
    }

    private NavHostFragment navHost() {
        return (NavHostFragment) app.getSupportFragmentManager().findFragmentById(de.quavibex.mywebid.R.id.nav_host_fragment);
    }

    private void assertAppDialog(int titleRes) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(app.getString(titleRes)));
    }

    // ---- steps of the plug-in

    private ShowUSDocumentsFragment openDocuments() throws Exception {
        View view = waitForStep(NewSessionTanFragment.class).getView();
        view.findViewById(R.id.sessiontan_button_requesttan).performClick();
        enterTan(view, SESSION_TAN, R.id.sessiontan_button_sendtan);
        return waitForStep(ShowUSDocumentsFragment.class);
    }

    /** Opens the document at the position and lets the viewer report its one page as shown. */
    private void readDocument(int position) throws Exception {
        ListView list = currentStep().getView().findViewById(R.id.document_list);
        shadowOf(list).performItemClick(position);
        ShowUSDocumentFragment pdf = waitForStep(ShowUSDocumentFragment.class);
        pdf.onPageChanged(0, 1);
    }

    private ShowLegalTermsFragment openLegalTerms() throws Exception {
        openDocuments();
        readDocument(0);
        plugin.get().onBackPressed();
        waitForStep(ShowUSDocumentsFragment.class);
        readDocument(1);
        plugin.get().onBackPressed();
        waitForStep(ShowUSDocumentsFragment.class).getView().findViewById(R.id.showUSDocumentsContinue).performClick();
        waitForDialog(R.string.save_docs_allowed).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        return waitForStep(ShowLegalTermsFragment.class);
    }

    private List<LegalTermCheckBox> checkBoxes(ShowLegalTermsFragment terms) {
        List<LegalTermCheckBox> boxes = new ArrayList<>();
        ViewGroupWalker.collect(terms.getView(), LegalTermCheckBox.class, boxes);
        return boxes;
    }

    private void enterTan(View view, String tan, int sendButton) {
        ((TextView) view.findViewById(R.id.edittext_taninput)).setText(tan);
        view.findViewById(sendButton).performClick();
    }

    private Fragment currentStep() {
        return plugin.get().getSupportFragmentManager().findFragmentById(R.id.digital_signing_container);
    }

    private <T extends Fragment> T waitForStep(Class<T> step) throws Exception {
        waitFor(() -> step.isInstance(currentStep()) && currentStep().getView() != null, step.getSimpleName());
        return step.cast(currentStep());
    }

    /** Waits for a plug-in alert; with a message resource, for the one showing that message. */
    private AlertDialog waitForDialog(Integer messageRes) throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()
                    && (messageRes == null || plugin.get().getString(messageRes).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())));
        }, "dialog");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> savedToDownloads() {
        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(plugin.get().getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            if (insert.getUri().toString().startsWith(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY).toString())) {
                names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            }
        }
        return names;
    }

    // ---- helpers

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        ViewGroupWalker.collect(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) texts.add(view.getText().toString());
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Background calls run on real threads and report back through the main looper. */
    private static void waitFor(BooleanSupplier condition, String what) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for: " + what);
    }

    static final class ViewGroupWalker {
        static <T> void collect(View view, Class<T> type, List<T> into) {
            if (type.isInstance(view)) into.add(type.cast(view));
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, into);
            }
        }
    }
}
