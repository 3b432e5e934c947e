/*
 * Drives MainActivity end to end against the running backend and its seeded action ids. Each test
 * starts the activity from a launch or link intent, acts on views, and waits with waitFor until a
 * given fragment, view or dialog appears. The helpers read the activity's MainViewModel, return
 * the latest AlertDialog while it is showing, and type an id into the input before pressing
 * verify.
 */
package de.quavibex.mywebid;

import static de.quavibex.mywebid.StandInApp.LAUNCH;
import static de.quavibex.mywebid.StandInApp.screen;
import static de.quavibex.mywebid.StandInApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.textfield.TextInputLayout;

import de.quavibex.mywebid.tasksnew.ApiHelper;
import de.quavibex.mywebid.tasksnew.EApiResult;

import java.util.concurrent.atomic.AtomicReference;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app from its start against the running stand-in backend (bash stubs/start-backend.sh, with
 * its seeded data): start screen, deep links, verifying an action id, legal terms, imprint.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Kept so a test can send new intents to the same activity.
   */
  private ActivityController<MainActivity> controller;

  private MainActivity start(Intent intent) {
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    return controller.get();
  }

  private static MainViewModel viewModel(MainActivity activity) {
    // A provider scoped to the activity returns the same model instance the activity itself
    // obtains, so its fields reflect the screen's state.
    return new ViewModelProvider(activity).get(MainViewModel.class);
  }

  private static AlertDialog dialog() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // A dismissed dialog still counts as the latest one, so it is mapped to null. This lets
    // waitFor poll for a new dialog and lets assertNull check that none is left.
    return dialog != null && dialog.isShowing() ? dialog : null;
  }

  private static MainActivity typeActionId(MainActivity activity, String actionId) {
    ((EditText) activity.findViewById(R.id.inputActionId)).setText(actionId);
    // Returns the activity so that starting it and typing can be chained.
    activity.findViewById(R.id.buttonVerifyActionId).performClick();
    return activity;
  }

  private static Intent link(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  @Test
  public void deepLinkOpensTheActionWithTheLocalPrefix() throws Exception {
    MainActivity activity = start(link("https://devhost.example/start/aid/200000103"));

    // The link's host selects the prefix: #2* here, while deepLinkParsing shows #1* and no prefix
    // for its other hosts.
    assertEquals("#2*200000103", viewModel(activity).getRawActionId());
    waitFor(() -> screen(activity) == R.id.fragmentStartCall, "screen to settle");
  }

  @Test
  public void deepLinkParsing() {
    // create alone is enough to read the id taken from the intent. The path segment after the id
    // is ignored.
    controller = Robolectric.buildActivity(MainActivity.class, link("https://prod-endpoint.example/x/aid/123456789/more")).create();
    MainViewModel viewModel = viewModel(controller.get());
    assertEquals("123456789", viewModel.getRawActionId());

    // An invalid id leaves the current one, a second valid link replaces it.
    controller.newIntent(link("https://devhost.example/aid/12345678a"));
    assertEquals("123456789", viewModel.getRawActionId());
    controller.newIntent(link("https://test.ident-vendor.example/start/aid/987654321"));
    // The raw id keeps the prefix; getNormalizedActionId strips it to the nine digits.
    assertEquals("#1*987654321", viewModel.getRawActionId());
    assertEquals("987654321", viewModel.getNormalizedActionId());

    // The manifest opens only links with an id after /aid/.
    PackageManager packages = controller.get().getPackageManager();
    assertEquals(MainActivity.class.getName(), packages.resolveActivity(link("https://devhost.example/start/aid/1"), 0).activityInfo.name);
    assertNull(packages.resolveActivity(link("https://devhost.example/aid/"), 0));
  }

  @Test
  public void legalTermsAreConfirmedThenTheVideoCallIsOffered() throws Exception {
    // Spaces in the typed id are accepted, and this seeded id leads to the legal terms screen.
    MainActivity activity = typeActionId(start(LAUNCH), "#2*200 000 101");
    waitFor(() -> activity.findViewById(R.id.confirmLegalNotices) != null, "screen to settle");
    assertEquals(R.id.fragmentLegalNotices, screen(activity));

    // terms sent with their mandatory ones not ticked are refused as such
    MainViewModel model = viewModel(activity);
    AtomicReference<EApiResult> refused = new AtomicReference<>();
    // Sends the terms directly with none ticked, without using the screen, so the server's refusal
    // arrives as LEGALNOTICES_CONFIRMATION_MISSING.
    ApiHelper.confirmLegalTermsInTask(model.getWebIdMobileAppInternalSdk(), model.getLastVerifyActionIdInternalResult().getUserAction(),
        model.getLegalTerms(), result -> refused.set(result.getApiResult()));
    waitFor(() -> refused.get() != null, "confirmation refused");
    assertEquals(EApiResult.LEGALNOTICES_CONFIRMATION_MISSING, refused.get());

    // the first term ticked alone is not enough; then to the imprint and back, twice
    ((CheckBox) ((ViewGroup) activity.findViewById(R.id.legalNoticesInnerLayout)).findViewWithTag(model.getLegalTerms().get(0))).setChecked(true);
    // The line above finds the first term's checkbox through its tag, the term object. Confirming
    // with only that box ticked shows the legal notices error.
    activity.findViewById(R.id.confirmLegalNotices).performClick();
    assertEquals(activity.getString(R.string.legal_notices_error), shadowOf(dialog()).getMessage().toString());
    dialog().dismiss();
    // Two round trips to the imprint check that the terms screen comes back each time.
    for (int i = 0; i < 2; i++) {
      assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_imprint));
      waitFor(() -> screen(activity) == R.id.fragmentImprint, "imprint");
      activity.onBackPressed();
      waitFor(() -> activity.findViewById(R.id.confirmLegalNotices) != null, "terms again");
    }

    ViewGroup terms = activity.findViewById(R.id.legalNoticesInnerLayout);
    int ticked = 0;
    // Only CheckBox children are ticked and other views are skipped. At least one box must exist,
    // or the confirmation below would test nothing.
    for (int i = 0; i < terms.getChildCount(); i++) {
      if (terms.getChildAt(i) instanceof CheckBox) {
        ((CheckBox) terms.getChildAt(i)).setChecked(true);
        ticked++;
      }
    }
    assertTrue(ticked > 0);
    activity.findViewById(R.id.confirmLegalNotices).performClick();
    // each term is sent once
    assertEquals(model.getLegalTerms().size(), model.getConfimedLegalTerms().size());

    // Confirmed, verified again, and the action now waits for its video call.
    waitFor(() -> screen(activity) == R.id.fragmentStartCall, "screen to settle");
    // No dialog left after confirmation means no error was shown.
    assertNull(dialog());
  }

  @Test
  public void finalStateShowsItsDialogAndLeadsBack() throws Exception {
    // This seeded id is in a final state whose dialog shows the expired message.
    MainActivity activity = typeActionId(start(LAUNCH), "#2*200000108");
    waitFor(() -> dialog() != null, "screen to settle");
    assertEquals(activity.getString(R.string.expired_message), shadowOf(dialog()).getMessage().toString());

    // The positive button leads back to the id input screen.
    dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> screen(activity) == R.id.fragmentInputActionId, "screen to settle");
  }

  @Test
  public void unknownAndMalformedIdsGiveTheirMessages() throws Exception {
    // Five digits fail the format check: the error appears on the input layout and the screen
    // stays the same.
    MainActivity activity = typeActionId(start(LAUNCH), "#2*12345");
    TextInputLayout layout = activity.findViewById(R.id.inputActionIdLayout);
    assertEquals(activity.getString(R.string.input_action_id_invalid), layout.getError().toString());
    assertEquals(R.id.fragmentInputActionId, screen(activity));

    // A well-formed id that the backend does not know gets the not-found message in a dialog.
    typeActionId(activity, "#2*299999999");
    waitFor(() -> dialog() != null, "screen to settle");
    assertEquals(activity.getString(R.string.apierror_actionid_not_found), shadowOf(dialog()).getMessage().toString());
  }

  @Test
  public void imprintOpensFromTheMenu() throws Exception {
    MainActivity activity = start(LAUNCH);
    waitFor(() -> activity.findViewById(R.id.buttonVerifyActionId) != null, "screen to settle");

    assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_imprint));
    // Waits for the imprint text to be actually shown, not just present in the view tree.
    waitFor(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.imprint_text)), "screen to settle");
    assertEquals(R.id.fragmentImprint, screen(activity));
    // The input screen's description is no longer shown once the imprint is open.
    assertFalse(shows(activity.getWindow().getDecorView(), activity.getString(R.string.input_action_id_description)));
  }

  /**
   * Returns true if any TextView with exactly this text is shown, meaning it and all its ancestors
   * are visible. A matching but hidden view returns false, and the search goes on with its
   * siblings.
   */
  private static boolean shows(View view, String text) {
    if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.isShown();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
      }
    }
    return false;
  }
}
