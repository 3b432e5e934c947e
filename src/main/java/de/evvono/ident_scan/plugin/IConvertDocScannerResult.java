/*
 * Contract for turning a document-scanner result into the SelfIdentIdDoc form that
 * IStorePassSelfIdent.storePass accepts.
 */
package de.evvono.ident_scan.plugin;

import de.evvono.mobile_app.sdk.internal.SelfIdentIdDoc;

public interface IConvertDocScannerResult {
    SelfIdentIdDoc convertToSelfIdentIdDoc(DocScannerResult docResult);
}
