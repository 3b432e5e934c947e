/*
 * Two outcomes of one SMS wait: a password with its sender, or a time-out.
 */
package de.quavibex.mywebid.smsotp;

/**
 * Receives the one-time password read from an incoming SMS.
 */
public interface ISMSReceiveListener {
  void onSMSReceived(String sender, String otp);

  void onTimeOut();
}
