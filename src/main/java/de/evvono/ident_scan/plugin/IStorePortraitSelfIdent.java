/*
 * Asynchronous contract for storing a list of portrait images for a user action, shaped like
 * IStorePassSelfIdent: the completion reports an EStoreResult, a unique error id and the
 * self-ident step result, and a cancel method sits alongside.
 */
package de.evvono.ident_scan.plugin;

import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.SelfIdentImage;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;

import java.util.List;

public interface IStorePortraitSelfIdent {
    interface IStorePortraitCompletion {
        void onStorePortraitCompleted(EStoreResult result, String uniqueErrorId, SelfIdentStepResult selfIdentStepResult);
    }

    void storePortrait(UserActionInfo userActionInfo, List<SelfIdentImage> portraitImages, IStorePortraitCompletion storePortraitCompletion);

    void cancel();
}
