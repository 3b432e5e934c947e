/*
 * Contract for a document scanner: init takes license bytes and reports ok plus a message through
 * IInitCompletion, and each scan reports its result, an Action outcome and an error id through
 * IScanCompletion.
 */
package de.evvono.ident_scan.plugin;

import android.content.Context;

public interface IDocScanner {

    interface IInitCompletion {
        void onInitCompleted(boolean ok, String result);
    }

    void init(Context context, byte[] licenseData, IInitCompletion initCompletion);

    interface IScanCompletion {
        void onScanCompleted(DocScannerResult result, Action action, String uniqueErrorid);
    }

    /**
     * Outcome of one scan; Error_Unknown_Doctype keeps an unrecognised document type apart from
     * other errors.
     */
    enum Action {
        Complete,
        Canceled,
        Error,
        Error_Unknown_Doctype
    }

    /**
     * multipageProcessing lets the reader ask for a further page of the document.
     */
    void scan(Context context, boolean multipageProcessing, IScanCompletion onScanCompleted);
}
