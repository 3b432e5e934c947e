/*
 * Watches network changes and runs one caller action on connection loss and another on
 * availability. The constructor registers a callback for each non-null action and immediately runs
 * one of them, on the calling thread, for the current state. A loss is confirmed by a delayed
 * recheck on the main thread, and availability is posted to the main thread.
 * unregisterNetworkCallbacks cancels a pending recheck and removes both callbacks, after which
 * posted availability actions are skipped.
 */
package de.quavibex.mywebid;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class OurConnectivityManager {
  public interface NavigateAction {
    void doAction();
  }

  /**
   * Milliseconds between a reported loss and the recheck.
   */
  private final long DELAY = 3000;
  private NavigateAction navigateActionOnLost = null;
  private NavigateAction navigateActionOnAvailable = null;
  private ConnectivityManager.NetworkCallback connectionLostCallback = null;
  private ConnectivityManager.NetworkCallback connectionAvailableCallback = null;

  private Handler handler = null;
  private Runnable runnable = null;

  private ConnectivityManager connectivityManager;

  public OurConnectivityManager(ConnectivityManager connectivityManager, NavigateAction navigateActionOnLost, NavigateAction navigateActionOnAvailable) {
    this.connectivityManager = connectivityManager;
    this.navigateActionOnLost = navigateActionOnLost;
    this.navigateActionOnAvailable = navigateActionOnAvailable;
    registerNetworkCallbacks();
  }

  /**
   * Runs one initial action: the lost action when no active network is connected or connecting,
   * otherwise the available one. Either is skipped if null.
   */
  private void registerNetworkCallbacks() {
    if (navigateActionOnLost != null) {
      registerConnectionLost();
    }
    if (navigateActionOnAvailable != null) {
      registerConnectionAvailable();
    }

    if (!isConnectedToNetwork()) {
      if (navigateActionOnLost != null) navigateActionOnLost.doAction();
    } else {
      if (navigateActionOnAvailable != null) navigateActionOnAvailable.doAction();
    }
  }

  /**
   * The pending recheck is cancelled even when connectivityManager is null. Setting each callback
   * to null lets an already posted availability action see that it was unregistered.
   */
  public void unregisterNetworkCallbacks() {
    if (handler != null) {
      handler.removeCallbacks(runnable);
      handler = null;
      runnable = null;
    }
    if (connectivityManager == null) return;

    if (connectionLostCallback != null) {
      connectivityManager.unregisterNetworkCallback(connectionLostCallback);
      connectionLostCallback = null;
    }
    if (connectionAvailableCallback != null) {
      connectivityManager.unregisterNetworkCallback(connectionAvailableCallback);
      connectionAvailableCallback = null;
    }
  }

  /**
   * onLost can fire for one network while another is still active, so the delayed recheck of the
   * active network decides. Example: Wi-Fi drops at 0 ms while mobile data takes over, so at 3000
   * ms a network is active and nothing runs.
   */
  private void registerConnectionLost() {
    NetworkRequest.Builder builder = new NetworkRequest.Builder();

    if (connectivityManager == null) return;

    connectionLostCallback = new ConnectivityManager.NetworkCallback() {
      @Override
      public void onLost(Network network) {
        CheckAfterTime(DELAY);
      }
    };
    connectivityManager.registerNetworkCallback(builder.build(), connectionLostCallback);
  }

  private void registerConnectionAvailable() {
    NetworkRequest.Builder builder = new NetworkRequest.Builder();

    if (connectivityManager == null) return;

    connectionAvailableCallback = new ConnectivityManager.NetworkCallback() {
      @Override
      public void onAvailable(Network network) {
        // Runs for every network that becomes available, so it can run more than once. Callbacks
        // come on the connectivity thread, so the action is posted to the main thread, where it
        // no longer runs once unregisterNetworkCallbacks has been called.
        new Handler(Looper.getMainLooper()).post(() -> {
          if (connectionAvailableCallback != null && navigateActionOnAvailable != null) navigateActionOnAvailable.doAction();
        });
      }
    };
    connectivityManager.registerNetworkCallback(builder.build(), connectionAvailableCallback);
  }

  // Reports a lost connection only if it is still gone after the delay. A check still pending is
  // replaced, so unregisterNetworkCallbacks finds the only one. It runs on the main thread, as the
  // action navigates.
  private void CheckAfterTime(long delay) {
    if (handler != null) handler.removeCallbacks(runnable);
    handler = new Handler(Looper.getMainLooper());
    runnable = new Runnable() {
      @Override
      public void run() {
        if (!isConnectedToNetwork()) {
          if (navigateActionOnLost != null) {
            navigateActionOnLost.doAction();
          }
        }
      }
    };
    handler.postDelayed(runnable, delay);
  }

  /**
   * Counts a network that is still connecting as connected, and treats a null connectivityManager
   * as no connection.
   */
  private boolean isConnectedToNetwork() {
    NetworkInfo activeNetwork = connectivityManager==null ? null : connectivityManager.getActiveNetworkInfo();
    return !(activeNetwork == null || !activeNetwork.isConnectedOrConnecting());
  }
}
