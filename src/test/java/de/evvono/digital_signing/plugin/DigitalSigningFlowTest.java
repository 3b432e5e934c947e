/*
 * Each test drives both activities by hand: openStartSig and startPlugin build MainActivity and
 * DigitalSigningActivity, waitForStep finds the steps in the plug-in's container, and
 * returnResultToTheApp passes the plug-in's result code and intent back to the app. The fields
 * app, plugin and pluginIntent tie these helpers together, so startPlugin must follow openStartSig
 * and returnResultToTheApp must follow startPlugin. Waits go through waitFor because TANs,
 * downloads and signing run asynchronously against the backend, and dialogs are read with
 * ShadowDialog.getLatestDialog.
 */
package de.evvono.digital_signing.plugin;

import static de.quavibex.mywebid.StandInApp.screen;
import static de.quavibex.mywebid.StandInApp.tans;
import static de.quavibex.mywebid.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import de.evvono.digital_signing.plugin.fragments.JointUserActionLockedFragment;
import de.evvono.digital_signing.plugin.fragments.NewSessionTanFragment;
import de.evvono.digital_signing.plugin.fragments.ShowLegalTermsFragment;
import de.evvono.digital_signing.plugin.fragments.ShowUSDocumentFragment;
import de.evvono.digital_signing.plugin.fragments.ShowUSDocumentsFragment;
import de.evvono.digital_signing.plugin.fragments.SignDocumentsFragment;
import de.evvono.digital_signing.plugin.fragments.SignSuccessFragment;
import de.quavibex.mywebid.MainActivity;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The signing jobs as the app and the plug-in are joined, against the running stand-in backend
 * (bash stubs/start-backend.sh): a deep link opens MainActivity, VerifyActionIdFragment routes the
 * SIG action to StartSigFragment, its button starts DigitalSigningActivity, and the plug-in's
 * result goes back to the app. TANs come from the stand-in's outbox. Samples: 200000107 (left
 * unchanged), 200000131 (joint user action with a lock), 200000132 (signed here).
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalSigningFlowTest {

    /**
     * Set by openStartSig; the result returned by returnResultToTheApp and the dialog checked by
     * assertAppDialog belong to this activity.
     */
    private MainActivity app;
    /**
     * Built by startPlugin; recreate swaps the activity inside it, so helpers always go through
     * plugin.get().
     */
    private ActivityController<DigitalSigningActivity> plugin;
    /**
     * The exact intent the app started for result, which receiveResult needs to match the answer
     * to that request.
     */
    private Intent pluginIntent;

    @Before
    public void setUp() {
        // Granted before every test so the plug-in can start; the denial test takes it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        CurrentStepHandler.shutdown();
    }

    // ---- session TAN, documents with read check, PDF view and download, legal terms, signing TAN, signed documents

    @Test
    public void documentsAreReadTermsAcceptedAndSignedThenAStaleStartEndsThePlugin() throws Exception {
        // The start screen is opened twice for the same action; the first is kept as stale and
        // used after the signing, while the second becomes app.
        MainActivity stale = openStartSig("200000132");
        openStartSig("200000132");
        startPlugin();
        View view = waitForStep(NewSessionTanFragment.class).getView();
        // Two session TANs are requested; the second, the latest in the outbox, is the one
        // entered.
        sentTan(view, R.id.sessiontan_button_requesttan, "200000132", 1);
        String tan = sentTan(view, R.id.sessiontan_button_requesttan, "200000132", 2);
        // A wrong TAN comes first: the incorrect-TAN dialog must appear and be dismissed before
        // the right TAN works.
        enterTan(view, "000000", R.id.sessiontan_button_sendtan);
        waitForDialog(R.string.apierror_tan_incorrect).dismiss();
        enterTan(view, tan, R.id.sessiontan_button_sendtan);

        ShowUSDocumentsFragment list = waitForStep(ShowUSDocumentsFragment.class);
        // The unsigned document is on disk under filesDir/PDFS before the list appears.
        assertTrue(new File(new File(plugin.get().getFilesDir(), "PDFS"), "contract.pdf").isFile());
        list.getView().findViewById(R.id.showUSDocumentsContinue).performClick();
        // No message resource is given to match, since the message is formatted with the
        // document's label; it is compared in full below.
        AlertDialog notRead = waitForDialog(null);
        assertEquals(plugin.get().getString(R.string.document_not_completely_read, "Contract"), shadowOf(notRead).getMessage().toString());
        notRead.dismiss();
        // Opening the only document and seeing its one page is what lets the next continue pass
        // the read check.
        shadowOf((ListView) list.getView().findViewById(R.id.document_list)).performItemClick(0);
        ShowUSDocumentFragment pdf = waitForStep(ShowUSDocumentFragment.class);
        // Page index 0 of 1 page shows as "Page 1/1", a one-based count.
        pdf.onPageChanged(0, 1);
        assertEquals("Page 1/1", ((Toolbar) pdf.getView().findViewById(R.id.toolbarPDFViewer)).getSubtitle().toString());
        plugin.get().onBackPressed();
        waitForStep(ShowUSDocumentsFragment.class).getView().findViewById(R.id.showUSDocumentsContinue).performClick();
        // After the read check the save-permission dialog follows; its positive button leads on to
        // the legal terms.
        waitForDialog(R.string.save_doc_allowed).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        View terms = waitForStep(ShowLegalTermsFragment.class).getView();
        // Collects every LegalTermCheckBox in the view tree, depth first.
        List<LegalTermCheckBox> boxes = ViewGroupWalker.collect(terms, LegalTermCheckBox.class, new ArrayList<>());
        assertEquals("* I accept the terms of use.", boxes.get(0).getText().toString());
        // Confirming with the box unchecked must show the legal-notices error and stay on the
        // terms.
        terms.findViewById(R.id.confirmLegalTerms).performClick();
        waitForDialog(R.string.legal_notices_error).dismiss();
        boxes.get(0).setChecked(true);
        terms.findViewById(R.id.confirmLegalTerms).performClick();

        view = waitForStep(SignDocumentsFragment.class).getView();
        // The message counts 1 document, and the cell number appears masked.
        assertEquals(plugin.get().getString(R.string.signingtan_message1, 1), text(view, R.id.signingtan_message1));
        assertEquals(plugin.get().getString(R.string.signingtan_cell_no, "+49 170 *****32"), text(view, R.id.signingtan_cell_number));
        // The signing screen requests its TAN itself, so the helper only waits for the first one.
        tan = sentTan(view, R.id.signingtan_button_requesttan, "200000132", 1);
        enterTan(view, "000000", R.id.signingtan_button_sendtan);
        waitForDialog(R.string.apierror_tan_incorrect).dismiss();
        enterTan(view, tan, R.id.signingtan_button_sendtan);

        View success = waitForStep(SignSuccessFragment.class).getView();
        assertEquals(plugin.get().getString(R.string.signsuccess_message1), text(success, R.id.signsuccess_message1));
        ListView signed = success.findViewById(R.id.signed_document_list);
        // The signed list gets its adapter only after loading, so the test waits for it.
        waitFor(() -> signed.getAdapter() != null, "signed documents");
        // The row is built straight from the adapter to reach its save button.
        View row = signed.getAdapter().getView(0, null, signed);
        assertEquals("Contract", text(row, R.id.item_label));
        row.findViewById(R.id.save_button).performClick();
        waitForDialog(R.string.save_signeddoc_info).dismiss();
        // Exactly two Downloads inserts, in this order.
        assertEquals(List.of("contract.pdf", "signed-contract.pdf"), savedToDownloads());
        success.findViewById(R.id.showSignedDocumensContinue).performClick();
        // The plug-in sets RESULT_OK before its result is handed to the app.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(plugin.get()).getResultCode());
        returnResultToTheApp();
        // ActionStatusFragment reads the signed status and moves on to the redirect after signing
        waitFor(() -> screen(app) == de.quavibex.mywebid.R.id.fragmentSigRedirect, "redirect after signing");

        // StartDSFragment of a start screen opened before the signing finds nothing left to sign
        app = stale;
        // The stale MainActivity starts the plug-in again for the now signed action; the plug-in
        // ends on its own and the app shows the not_allowed_qesstate_title dialog.
        startPlugin();
        waitFor(() -> plugin.get().isFinishing(), "the plug-in ends");
        returnResultToTheApp();
        assertAppDialog(R.string.not_allowed_qesstate_title);
    }

    @Test
    public void lockedJointActionShowsItsScreenWhichLeadsBackToTheDocuments() throws Exception {
        openStartSig("200000131");
        startPlugin();
        View view = waitForStep(NewSessionTanFragment.class).getView();
        // Requests the session TAN and enters it at once.
        enterTan(view, sentTan(view, R.id.sessiontan_button_requesttan, "200000131", 1), R.id.sessiontan_button_sendtan);
        waitForStep(ShowUSDocumentsFragment.class).getView().findViewById(R.id.showUSDocumentsContinue).performClick();
        View terms = waitForStep(ShowLegalTermsFragment.class).getView();
        ViewGroupWalker.collect(terms, LegalTermCheckBox.class, new ArrayList<>()).get(0).setChecked(true);
        // back while the signing request runs stays on the documents when the request ends
        terms.findViewById(R.id.confirmLegalTerms).performClick();
        // The task is taken from the legal-terms step right after the tap, before back leaves that
        // step, so its end can be awaited.
        android.os.AsyncTask<?, ?, ?> request = ReflectionHelpers.getField(currentStep(), "startSigningTask");
        plugin.get().onBackPressed();
        waitFor(() -> request.getStatus() == android.os.AsyncTask.Status.FINISHED, "signing request ends");
        // Idling runs what the finished task posted, so the check below sees the step after the
        // request's callback.
        idle();
        assertTrue(currentStep() instanceof ShowUSDocumentsFragment);
        waitForStep(ShowUSDocumentsFragment.class).getView().findViewById(R.id.showUSDocumentsContinue).performClick();
        terms = waitForStep(ShowLegalTermsFragment.class).getView();
        ViewGroupWalker.collect(terms, LegalTermCheckBox.class, new ArrayList<>()).get(0).setChecked(true);
        terms.findViewById(R.id.confirmLegalTerms).performClick();
        view = waitForStep(SignDocumentsFragment.class).getView();
        String tan = sentTan(view, R.id.signingtan_button_requesttan, "200000131", 1);

        // another user of the joint action has locked it since the signing TAN was sent
        enterTan(view, tan, R.id.signingtan_button_sendtan);
        // The lock screen is recognised by its toolbar title.
        View locked = waitForStep(JointUserActionLockedFragment.class).getView();
        assertEquals(plugin.get().getString(R.string.joint_user_action_locked_title),
                ((Toolbar) locked.findViewById(R.id.toolbarJointUserActionLocked)).getTitle().toString());
        // The lock screen's button leads back to the document list, which must show again.
        locked.findViewById(R.id.jointUserActionLockedButton).performClick();
        waitForStep(ShowUSDocumentsFragment.class);
    }

    @Test
    public void cancellingEndsThePluginAndTheAppShowsItsDialog() throws Exception {
        openStartSig("200000107");
        startPlugin();
        waitForStep(NewSessionTanFragment.class);
        // a configuration change recreates the plug-in's activity; the new one is the one that ends
        plugin.recreate();
        // waitForStep reads plugin.get(), so this finds the step of the recreated activity; its
        // actionButtonNewSession ends the plug-in as cancelled.
        waitForStep(NewSessionTanFragment.class).getView().findViewById(R.id.actionButtonNewSession).performClick();
        assertTrue(plugin.get().isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(plugin.get()).getResultCode());
        returnResultToTheApp();
        // The app turns RESULT_CANCELED into its canceled-by-user dialog.
        assertAppDialog(R.string.canceled_by_user_title);
    }

    @Test
    public void deniedStoragePermissionEndsThePluginWithItsReason() throws Exception {
        // Overrides setUp's grant, so the plug-in has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openStartSig("200000107");
        startPlugin();
        // The plug-in's request must name WRITE_EXTERNAL_STORAGE first.
        ShadowActivity.PermissionsRequest request = shadowOf(plugin.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        plugin.get().onBackPressed(); // no step is shown yet
        // The denial is delivered with the request's own code and permissions, after the back
        // press.
        plugin.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(plugin.get().isFinishing());
        returnResultToTheApp();
        // The app shows its load_unsigned_documents_failure_title dialog.
        assertAppDialog(R.string.load_unsigned_documents_failure_title);
    }

    @Test
    public void aRecycledSignedDocumentRowSavesTheDocumentItShows() {
        // Collects what the save callback receives, via stored::add.
        List<LocalPdfDocument> stored = new ArrayList<>();
        // Rows are inflated with AppTheme so the theme attributes of the layout resolve.
        android.content.Context context = new android.view.ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ListDocumentsForSavingAdapter adapter = new ListDocumentsForSavingAdapter(context, List.of(
                new LocalPdfDocument("a.pdf", null, "A", null), new LocalPdfDocument("b.pdf", null, "B", null)), stored::add);
        ListView list = new ListView(context);
        // The row made for position 0 is passed back as convertView for position 1, so a recycled
        // row must save B, not A.
        adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.save_button).performClick();
        assertEquals("B", stored.get(0).getLabel());
    }

    // ---- the app around the plug-in

    /** A deep link opens MainActivity, which verifies the SIG action and shows StartSigFragment. */
    private MainActivity openStartSig(String actionId) throws Exception {
        // A VIEW intent on a start/aid/ deep link carries the action id; setup runs the activity
        // through resume.
        app = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://devhost.example/start/aid/" + actionId))).setup().get();
        waitFor(() -> screen(app) == de.quavibex.mywebid.R.id.fragmentStartSig, "StartSigFragment");
        return app;
    }

    /** Taps StartSigFragment's button; the activity that answers the plug-in's action starts with that intent. */
    private void startPlugin() {
        app.findViewById(de.quavibex.mywebid.R.id.sigProcessContinueButton).performClick();
        // Tapping must start an activity for result; that intent is kept for returning the result
        // later.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertNotNull(started);
        pluginIntent = started.intent;
        assertEquals("de.evvono.digital_signing.plugin.SIGN", pluginIntent.getAction());
        // The manifest must resolve the plug-in's action to DigitalSigningActivity, so the app
        // reaches the plug-in only through its intent action.
        assertEquals(DigitalSigningActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pluginIntent, 0).activityInfo.name);
        // A copy of the intent goes to the plug-in, leaving pluginIntent as recorded for
        // receiveResult.
        plugin = Robolectric.buildActivity(DigitalSigningActivity.class, new Intent(pluginIntent)).setup();
    }

    private void returnResultToTheApp() {
        ShadowActivity result = shadowOf(plugin.get());
        // Hands back the result code and data the plug-in set, then idles so that the app's
        // handling and any dialog run.
        shadowOf(app).receiveResult(pluginIntent, result.getResultCode(), result.getResultIntent());
        idle();
    }

    private void assertAppDialog(int titleRes) {
        // The most recent dialog of any window, so this must be called before anything else opens
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        // All TextViews of the dialog are searched, so the title matches wherever the dialog shows
        // it.
        for (TextView view : ViewGroupWalker.collect(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        assertTrue(texts.contains(app.getString(titleRes)));
    }

    // ---- steps of the plug-in

    /**
     * Waits until the stand-in has sent the action's count-th TAN of the screen to its outbox and the
     * screen's request button is enabled again; returns that TAN. The session TAN is requested by a
     * tap on the button, the signing TAN by the screen itself.
     */
    private String sentTan(View view, int requestButton, String actionId, int count) throws Exception {
        // The session screen is told apart by its request button id.
        boolean session = requestButton == R.id.sessiontan_button_requesttan;
        if (session) view.findViewById(requestButton).performClick();
        String purpose = session ? "session" : "signing";
        // Both the outbox count and the re-enabled button are required, so the screen is ready for
        // the next tap.
        waitFor(() -> tans(actionId, purpose).size() == count && view.findViewById(requestButton).isEnabled(), "TAN sent");
        // Count is one-based: count 2 returns list index 1.
        return tans(actionId, purpose).get(count - 1);
    }

    private void enterTan(View view, String tan, int sendButton) {
        ((TextView) view.findViewById(R.id.edittext_taninput)).setText(tan);
        view.findViewById(sendButton).performClick();
    }

    private Fragment currentStep() {
        // The visible step is whatever fragment sits in the plug-in's container.
        return plugin.get().getSupportFragmentManager().findFragmentById(R.id.digital_signing_container);
    }

    private <T extends Fragment> T waitForStep(Class<T> step) throws Exception {
        // A view is also required, so callers can use getView() at once.
        waitFor(() -> step.isInstance(currentStep()) && currentStep().getView() != null, step.getSimpleName());
        return step.cast(currentStep());
    }

    /** Waits for a plug-in alert; with a message resource, for the one showing that message. */
    private AlertDialog waitForDialog(Integer messageRes) throws Exception {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog extends AlertDialog, so it is excluded to keep a loading spinner from
            // counting; a null message becomes "null" and never matches.
            return dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) && dialog.isShowing()
                    && (messageRes == null || plugin.get().getString(messageRes).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())));
        }, "dialog");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> savedToDownloads() {
        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(plugin.get().getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            // Only inserts into the primary volume's Downloads collection count, in insert order.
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

    private static void idle() {
        // Runs everything queued on the main looper, such as posted callbacks and results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final class ViewGroupWalker {
        /**
         * Depth first, each view before its children; the list passed in is filled and returned.
         */
        static <T> List<T> collect(View view, Class<T> type, List<T> into) {
            if (type.isInstance(view)) into.add(type.cast(view));
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, into);
            }
            return into;
        }
    }
}
