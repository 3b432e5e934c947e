/*
 * Asynchronous contract for storing a scanned ID document for a user action; the completion
 * receives an EStoreResult, a unique error id and the self-ident step result, and a cancel method
 * sits alongside.
 */
package de.evvono.ident_scan.plugin;

import de.evvono.mobile_app.sdk.domain.UserActionInfo;
import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;
import de.evvono.mobile_app.sdk.internal.SelfIdentStepResult;

public interface IStorePassSelfIdent {
    interface IStorePassCompletion {
        void onStorePassCompleted(EStoreResult result, String uniqueErrorId, SelfIdentStepResult selfIdentStepResult);
    }

    void storePass(UserActionInfo userActionInfo, SelfIdentIdDoc passEntity, IStorePassCompletion storePassCompletion);

    void cancel();
}
