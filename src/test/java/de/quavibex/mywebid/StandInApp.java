package de.quavibex.mywebid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * The app against the running stand-in backend (bash stubs/start-backend.sh): started as a user
 * starts it, waited on while its background calls finish, and the TANs that the stand-in sent.
 */
public final class StandInApp {

  /**
   * A MAIN/LAUNCHER intent, so the activity starts as it would from the home screen; FlowsTest
   * reuses it for activities it builds itself.
   */
  public static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

  private StandInApp() {
  }

  /** MainActivity as the user starts it, the sample's action id typed in, until the screen it leads to. */
  public static MainActivity start(String actionId, int screen) throws Exception {
    // setup() runs create, start and resume, so the views looked up next already exist.
    MainActivity app = Robolectric.buildActivity(MainActivity.class, LAUNCH).setup().get();
    ((EditText) app.findViewById(R.id.inputActionId)).setText("#2*" + actionId);
    app.findViewById(R.id.buttonVerifyActionId).performClick();
    waitFor(() -> screen(app) == screen, "screen of " + actionId);
    return app;
  }

  public static int screen(MainActivity app) {
    return app.navhost.getNavController().getCurrentDestination().getId();
  }

  /** Background calls run on real threads; their results come back through the main looper. */
  public static void waitFor(Callable<Boolean> condition, String what) throws Exception {
    // At most 600 rounds of 50 ms, about 30 seconds of real time. The main looper is drained
    // before each check, so results posted by background threads are delivered before the
    // condition reads them.
    for (int i = 0; i < 600; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      Thread.sleep(50);
    }
    throw new AssertionError("timed out waiting for: " + what);
  }

  /** The TANs the stand-in sent for the action and purpose (ident, echeck, session, signing), oldest first, from its outbox. */
  public static List<String> tans(String actionId, String purpose) throws Exception {
    Path outbox = Path.of("target", "stand-in-outbox.txt");
    List<String> tans = new ArrayList<>();
    for (String line : Files.exists(outbox) ? Files.readAllLines(outbox) : List.<String>of()) {
      // The spaces around the action id keep a longer id that merely starts with this one from
      // matching.
      if (line.contains(" action=" + actionId + " ") && line.contains(" " + purpose + " tan=")) {
        // Takes everything after the last " tan=" (5 characters): a line ending " ident
        // tan=123456" yields "123456".
        tans.add(line.substring(line.lastIndexOf(" tan=") + 5));
      }
    }
    return tans;
  }
}
