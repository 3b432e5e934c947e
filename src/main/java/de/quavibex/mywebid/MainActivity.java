/*
 * Hosts the navigation graph and passes an action id from launch extras, deep-link URIs and saved
 * state into the shared MainViewModel. onCreate starts a background task whose true result shows a
 * blocking dialog. It then either relaunches the app, when saved state has outlived the view
 * model, or reads the id from the intent. onSaveInstanceState stores the raw id that the relaunch
 * path reads back. Fragments register back handlers by key, and onBackPressed asks only the one
 * added last. Customer-specific resources are looked up by a name suffix, with the plain name as
 * fallback.
 */
package de.quavibex.mywebid;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import de.quavibex.mywebid.tasksnew.CheckRootTask;
import de.quavibex.mywebid.tasksnew.EWebIDEnv;

import java.net.URI;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("All")
public class MainActivity extends AppCompatActivity {
  private final String LOGTAG = "test-restart";

  private static int CALL_ACTIVITY_REQUESTCODE = 1234;
  /**
   * Key shared by the saved-state bundle and the relaunch intent extra, so onSaveInstanceState,
   * buildRestartIntent and onCreate must all use the same string.
   */
  private final String KEY_ACTION_ID = "actionid";

  NavHostFragment navhost;

  private MainViewModel mainViewModel = null;

  private HashMap<String, ISystemBackButtonPressedListener> onBackPressedMap = new HashMap<>();
  /**
   * Key of the handler added last. Only this handler is asked on back, and removing it does not
   * fall back to an earlier key.
   */
  private String lastIOnBackPressedKey = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The task is started before super.onCreate. Only a true result leads to checkRootCompletion's
    // dialog, whose single button calls finishAffinity.
    CheckRootTask checkRootTask = new CheckRootTask(this, result -> {
      checkRootCompletion(result); // OUR completion task
    });
    checkRootTask.execute(true);

    OurLog.d(LOGTAG, "Activity.onCreate called " + this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    if (getResources().getBoolean(R.bool.portrait_only)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    navhost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

    // The provider returns the retained view model across configuration changes, so its action id
    // survives. The service container is rebuilt with this activity as context, and legal-term
    // confirmation is cleared on every create.
    mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
    mainViewModel.setServiceContainer(this);
    mainViewModel.setDoConfirmLegalTerms(false, null);

    OurLog.d(LOGTAG, "  savedInstanceState=" + (savedInstanceState == null ? "null" : "not null") + " mainViewModel justCreated=" + (mainViewModel.wasJustCreated() ? "true" : "false"));
    // Preparation for string formatting.
    de.quavibex.mywebid.DateUtil.defineLocalizedTodayAndTomorrow(getString(R.string.localized_today), getString(R.string.localized_tomorrow));

    // Saved state together with a fresh view model means the bundle survived but the in-memory
    // view model did not. The bundle's id is sent through a relaunch, and this instance finishes
    // without marking the view model in use.
    if (savedInstanceState != null && mainViewModel.wasJustCreated()) {
      // The activity has been destroyed and is now restarted.

      String actionId = savedInstanceState.getString(KEY_ACTION_ID);
      OurLog.d(LOGTAG, "  restart Activity with actionid=" + actionId);

      startActivity(buildRestartIntent(actionId));
      finish();

    } else {
      Intent intent = this.getIntent();

      // The extra is removed after reading, so a later pass over the same intent does not apply it
      // again.
      if (intent.hasExtra(KEY_ACTION_ID)) {
        String actionId = intent.getStringExtra(KEY_ACTION_ID);
        OurLog.d(LOGTAG, "  read extra actionid " + actionId);
        mainViewModel.setRawActionId(actionId);
        intent.removeExtra(KEY_ACTION_ID);
      }

      mainViewModel.markInUse();
      OurLog.d(LOGTAG, "  mainViewModel markInUse");
      // This runs after the extra is read, so a valid id in the intent's URI replaces the extra's
      // id.
      setActionIdFromBrowsableIntent();
    }
  }

  /**
   * Builds this package's launch intent and carries the id under KEY_ACTION_ID, so the next
   * onCreate picks it up in its extra branch.
   */
  private Intent buildRestartIntent(String actionId) {
    Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    mStartActivity.putExtra(KEY_ACTION_ID, actionId);
    return mStartActivity;
  }

  @Override
  protected void onStop() {
    super.onStop();
    OurLog.d(LOGTAG, "Activity.onStop called " + this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    OurLog.d(LOGTAG, "Activity.onDestroy called " + this);
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    // Saves the raw id with its prefix, so setRawActionId on relaunch derives the same formatted
    // and normalized forms.
    String actionid = mainViewModel.getRawActionId();
    OurLog.d(LOGTAG, "Activity.onSaveInstanceState called, save actionid=" + actionid + " " + this);
    outState.putString(KEY_ACTION_ID, actionid);
    OurLog.d(LOGTAG, "---------------------------------------------------------");
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent is needed because setActionIdFromBrowsableIntent reads getIntent, which would
    // otherwise still return the creating intent.
    setIntent(intent);
    setActionIdFromBrowsableIntent();
  }

  private void setActionIdFromBrowsableIntent() {
    Intent intent = getIntent();
    String action = intent.getAction();
    Uri data = intent.getData();
    if (data != null) {
      List<String> pathSegments = data.getPathSegments();
      // Takes the segment after the first "aid". For /x/aid/ABC the segments are [x, aid, ABC],
      // "aid" is at index 1, 2 < 3 holds, and ABC is used. /x/aid alone is ignored.
      if (pathSegments.contains("aid") && pathSegments.indexOf("aid") + 1 < pathSegments.size()) {
        // The action id is the path segment following "aid".
        String rawActionId = pathSegments.get(pathSegments.indexOf("aid") + 1);

        boolean isValid = EWebIDEnv.isValidActionId(rawActionId);

        if (isValid && data.getPath() != null) {
          String uriString = data.toString();
          EWebIDEnv eWebIDEnv = EWebIDEnv.retrieveEnvFromUri(URI.create(uriString));
          // Environments without a prefix get an empty prefix.
          String prefix = eWebIDEnv.getActionIdPrefix() == null ? "" : eWebIDEnv.getActionIdPrefix();

          // The prefix comes from the environment derived from the full URI. setRawActionId strips
          // it again for the formatted form.
          String actionidWithPrefix = prefix + rawActionId;
          mainViewModel.setRawActionId(actionidWithPrefix);
        }
      }
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    return Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp();
  }

  @Override
  public void onBackPressed() {
    // A handler returning true consumes the press. A false result, or no handler under the last
    // key, leads to default back handling.
    if (onBackPressedMap.containsKey(lastIOnBackPressedKey)) {
      if (onBackPressedMap.get(lastIOnBackPressedKey).onBackPressed()) {
        return;
      }
    }
    super.onBackPressed();
  }

  /**
   * Removing before putting keeps one entry per key, and the new key becomes the one onBackPressed
   * consults.
   */
  public void addSystemBackButtonPressedListener(String key, ISystemBackButtonPressedListener iListener) {
    removeSystemBackButtonPressedListener(key);
    onBackPressedMap.put(key, iListener);
    lastIOnBackPressedKey = key;
  }

  public void removeSystemBackButtonPressedListener(String key) {
    onBackPressedMap.remove(key);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.input_action_id_menu, menu);
    return true;
  }

  /**
   * For name title and customer c1, this looks up title_c1 first and uses title when getIdentifier
   * returns 0.
   */
  public String getResourceValueForCustomer(String customer, String resourceName, String resourceDefType) {
    // Compose name with customer extension
    String packageName = getPackageName();
    int resId = getResources().getIdentifier(resourceName + "_" + customer, resourceDefType, packageName);
    int resIdDefault = getResources().getIdentifier(resourceName, resourceDefType, packageName);
    String resString;

    if (resId != 0) {
      // found with customer extension
      resString = getResources().getString(resId);
    } else {
      // not found with customer extension
      resString = getResources().getString(resIdDefault);
    }
    return resString;
  }

  /**
   * Same lookup as getResourceValueForCustomer, but returns the id. The result is 0 when neither
   * name exists.
   */
  public int getResourceIdForCustomer(String customer, String resourceName, String resourceDefType) {
    // Compose name with customer extension
    String packageName = getPackageName();
    int resId = getResources().getIdentifier(resourceName + "_" + customer, resourceDefType, packageName);
    int resIdDefault = getResources().getIdentifier(resourceName, resourceDefType, packageName);

    if (resId != 0) {
      // found with customer extension
    } else {
      // not found with customer extension
      resId = resIdDefault;
    }
    return resId;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void checkRootCompletion(boolean result) {
    if (result) {
      doDialog(R.string.isrooted_title, R.string.isrooted_message);
    }
  }

  /**
   * No dialog appears if this activity is already finishing. setCancelable(false) stops back
   * presses and outside touches from dismissing it.
   */
  private void doDialog(int titleResId, int messageResId) {
    OurAlertDialogBuilder dialog = new OurAlertDialogBuilder(this, R.style.AlertDialogTheme)
        .setTitle(titleResId)
        .setMessage(messageResId)
        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finishAffinity();
          }
        })
        .setCancelable(false);
    dialog.show();
  }

}
