// Stand-in for the document reader SDK, which is not served from Maven Central. Written from the
// calls of DocScanner and BTDeviceActivity. It holds no recognition engine: its licence check
// refuses every licence, so the reader never becomes ready and a scan ends with an error.
package com.ralnevio.documentreader.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.documentreader.api.completions.IDocumentReaderCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderInitCompletion;
import com.ralnevio.documentreader.api.completions.IDocumentReaderPrepareCompletion;
import com.ralnevio.documentreader.api.errors.DocumentReaderException;
import com.ralnevio.documentreader.api.params.Functionality;
import com.ralnevio.documentreader.api.params.ParamsCustomization;
import com.ralnevio.documentreader.api.params.ProcessParam;

public class DocumentReader {
    private static DocumentReader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ParamsCustomization customization = new ParamsCustomization();
    private final Functionality functionality = new Functionality();
    private final ProcessParam processParams = new ProcessParam();
    private String databaseId;
    private IDocumentReaderCompletion completion;

    public static synchronized DocumentReader Instance() {
        if (instance == null) instance = new DocumentReader();
        return instance;
    }

    /**
     * No licence is ever accepted, so the reader never becomes ready.
     */
    public boolean getDocumentReaderIsReady() {
        return false;
    }

    /**
     * The stand-in ships no database files, so there is nothing to load: the id is kept and the
     * preparation reported as done, on the main thread like every completion of the reader.
     */
    public void prepareDatabase(Context context, String databaseId, IDocumentReaderPrepareCompletion completion) {
        this.databaseId = databaseId;
        mainHandler.post(() -> {
            completion.onPrepareProgressChanged(100);
            completion.onPrepareCompleted(true, null);
        });
    }

    /**
     * The licence check stays in force: no licence is accepted by the stand-in.
     */
    public void initializeReader(Context context, byte[] license, IDocumentReaderInitCompletion completion) {
        mainHandler.post(() -> completion.onInitCompleted(false, new DocumentReaderException("license is not valid")));
    }

    public ParamsCustomization customization() {
        return customization;
    }

    public Functionality functionality() {
        return functionality;
    }

    public ProcessParam processParams() {
        return processParams;
    }

    /**
     * The reader is never initialised, so the scan ends at once with action 3 (error).
     */
    public void showScanner(Context context, IDocumentReaderCompletion completion) {
        this.completion = completion;
        notifyClient(3, new DocumentReaderException("reader is not initialized (database " + databaseId + ")"));
    }

    /**
     * Hands an action (1 complete, 2 cancel, 3 error) of the running scan to its completion.
     */
    public void notifyClient(int action, DocumentReaderException error) {
        IDocumentReaderCompletion current = completion;
        if (current != null) {
            mainHandler.post(() -> current.onCompleted(action, null, error));
        }
    }
}
