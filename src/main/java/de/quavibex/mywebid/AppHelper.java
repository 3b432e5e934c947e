/*
 * Static checks over a MainViewModel: whether the SDK object exists, optionally together with a
 * stored verify result, and the web ID entry link taken from that stored result.
 */
package de.quavibex.mywebid;

import de.evvono.mobile_app.sdk.domain.NamedLink;
import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.domain.UserActionStatus;
import de.evvono.mobile_app.sdk.internal.VerifyActionIdInternalResult;

public class AppHelper {

    public static boolean isSDKPresent(MainViewModel viewModel, boolean sdkVerifiedIsRequired)
    {
        if (viewModel == null) return false;

        if (viewModel.getWebIdMobileAppInternalSdk() == null) return false;

        // Without the verify requirement, a present SDK is enough.
        if (sdkVerifiedIsRequired == false) return true;

        if (viewModel.getLastVerifyActionIdInternalResult() == null) return false;

        return true;
    }

    /**
     * Walks result, user action and status, returning null at the first missing link; the view
     * model itself must not be null.
     */
    public static NamedLink getWebIdEntry(MainViewModel viewModel) {
        VerifyActionIdInternalResult verifyActionIdInternalResult = viewModel.getLastVerifyActionIdInternalResult();
        if (verifyActionIdInternalResult == null) return null;
        UserActionInfo userActionInfo = verifyActionIdInternalResult.getUserAction();
        if (userActionInfo == null) return null;
        UserActionStatus userActionStatus = userActionInfo.getUserActionStatus();
        if (userActionStatus == null) return null;
        return userActionStatus.getWebIdEntryUrl();
    }
}
