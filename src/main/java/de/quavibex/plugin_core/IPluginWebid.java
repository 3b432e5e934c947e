package de.quavibex.plugin_core;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.evvono.mobile_app.sdk.WebIdMobileAppSdkException;
import de.evvono.mobile_app.sdk.internal.IWebIdMobileAppInternalSdk;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;

/**
 * This interface is the bridge between the plugin and the WebID® Mobile App.
 */
public interface IPluginWebid {

  /**
   * Key under which the plugin puts its error into the result Intent. Plugin and app must use the
   * same string, or the error cannot be found.
   */
  public static final String RESULT_KEY_PLUGIN_ERROR = "25664";

  /**
   * Start the plugin. It will use the session from the given sdk.
   *
   * @param pSdk         The already initiated sdk (provided by the app).
   * @param pUserAction  The already verified action id provided by the app. It was provided by the url.
   * @param parentActivity The activity to which this plugin is attached.
   * @param requestCode    If
   *                 {@link #startPlugin(IWebIdMobileAppInternalSdk, VerifyActionIdInternalResult, Activity, int)} or
   *                 {@link #startPlugin(IWebIdMobileAppInternalSdk, VerifyActionIdInternalResult, Fragment, int)}
   *                are called with a non-negative requestCode, the UI foreground will be given to the plugin.
   * @throws WebIdMobileAppSdkException
   */
  void startPlugin(IWebIdMobileAppInternalSdk pSdk, VerifyActionIdInternalResult pUserAction, Activity parentActivity, int requestCode) throws WebIdMobileAppSdkException;

  /**
   * Start the plugin. It will use the session from the given sdk.
   *
   * @param pSdk         The already initiated sdk (provided by the app).
   * @param pUserAction  The already verified action id provided by the app. It was provided by the url.
   * @param parentFragment The fragment to which this plugin is attached.
   * @param requestCode    If
   *                 {@link #startPlugin(IWebIdMobileAppInternalSdk, VerifyActionIdInternalResult, Activity, int)} or
   *                 {@link #startPlugin(IWebIdMobileAppInternalSdk, VerifyActionIdInternalResult, Fragment, int)}
   *                are called with a non-negative requestCode, the UI foreground will be given to the plugin.
   * @throws WebIdMobileAppSdkException
   */
  void startPlugin(IWebIdMobileAppInternalSdk pSdk, VerifyActionIdInternalResult pUserAction, Fragment parentFragment, int requestCode) throws WebIdMobileAppSdkException;

  /**
   * If the calling activity gets a result from the plugin (requestCode is the identifier given to
   * startPlugin) onActivityResult calls this function to check for the
   * status of the plugin.
   *
   * @param data       The intent creating the result. This intent has sub data with a tag {@link #RESULT_KEY_PLUGIN_ERROR} if the
   *                   call wasn't successful.
   * @param resultCode The result code of the called sub activity. That could be
   *                   <li> {@link Activity#RESULT_CANCELED} if the plugin was interrupted etc.
   *                   <li> {@link Activity#RESULT_OK} if the plugin was finished successfully.
   * @return a {@link PluginResult} object that contains an info message corresponding to an {@link PluginErrorResult}
   * exception object.
   */
  <T extends Enum> PluginResult<T> getPluginResult(Intent data, int resultCode);
}
