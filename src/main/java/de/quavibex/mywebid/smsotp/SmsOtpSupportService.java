/*
 * setupSmsRetriever registers SmsRetrievedReceiver on the given activity and starts the retriever,
 * and the receiver reads the listener field anew on each broadcast. unlinkSmsRetriever clears the
 * listener, unregisters the receiver and forgets the activity; setup calls it first, so at most
 * one receiver is registered at a time.
 */
package de.quavibex.mywebid.smsotp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One-time passwords through the SMS Retriever API: after setupSmsRetriever, the retrieved-SMS
 * broadcast of Play services hands the SMS's password (its first group of 4 to 10 digits) to the
 * listener, or tells it that no SMS came in time (5 minutes).
 */
public class SmsOtpSupportService implements ISmsOtpSupportService {
    /**
     * Word boundaries stop digits inside longer runs or next to letters: "PIN 4821, ref 99" gives
     * 4821, while "12345678901" or "a1234b" gives nothing.
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("\\b(\\d{4,10})\\b");

    private Activity activity = null;
    private ISMSReceiveListener listener = null;
    private BroadcastReceiver receiver = null;

    private final class SmsRetrievedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Read once, so the null check and the call use the same listener even if the field is
            // cleared in between.
            ISMSReceiveListener currentListener = listener;
            if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null || currentListener == null) {
                return;
            }
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status == null) {
                return;
            }
            // Status codes other than success and time-out reach neither callback.
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                // The retriever does not tell the sender.
                currentListener.onSMSReceived("", extractOtp(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
            } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
                currentListener.onTimeOut();
            }
        }
    }

    @Override
    public void setupSmsRetriever(Activity activity, ISMSReceiveListener listener) {
        // Unlinking first unregisters any earlier receiver, so a second setup does not leave two
        // receivers registered.
        unlinkSmsRetriever();
        this.activity = activity;
        this.listener = listener;

        receiver = new SmsRetrievedReceiver();
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Play services sends the broadcast, guarded by its permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 registration takes an export flag; the receiver is exported because
            // the broadcast comes from Play services, another app.
            activity.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter, SmsRetriever.SEND_PERMISSION, null);
        }
        SmsRetriever.getClient(activity).startSmsRetriever();
    }

    @Override
    public void resetSmsRetriever() {
        // Both must be set; clearing receiver afterwards makes a second reset do nothing instead
        // of unregistering twice, which throws.
        if (receiver != null && activity != null) {
            activity.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    @Override
    public void unlinkSmsRetriever() {
        // The listener goes first so a late broadcast is dropped; the activity goes last because
        // the reset still needs it to unregister.
        listener = null;
        resetSmsRetriever();
        activity = null;
    }

    /**
     * The first group of 4 to 10 digits standing alone; empty when the SMS has none.
     */
    static String extractOtp(String message) {
        if (message == null) {
            return "";
        }
        Matcher matcher = OTP_PATTERN.matcher(message);
        // Only the first match counts: "1234 then 5678" gives 1234.
        return matcher.find() ? matcher.group(1) : "";
    }
}
