package de.quavibex.mywebid.smsotp;

import android.app.Activity;

/**
 * Reads a one-time password from an SMS and hands it to a listener.
 */
public interface ISmsOtpSupportService {
  /**
   * Starts listening for the SMS; the listener gets the password or a time-out.
   */
  void setupSmsRetriever(Activity activity, ISMSReceiveListener listener);

  /**
   * Ends the current listening so that setupSmsRetriever can start it again.
   */
  void resetSmsRetriever();

  /**
   * Stops handing SMS to the listener.
   */
  void unlinkSmsRetriever();
}
