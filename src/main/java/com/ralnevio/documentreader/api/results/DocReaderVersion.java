/*
 * Parses a version report from JSON into an immutable holder. The string overload parses text into
 * a JSONObject and hands it to the object overload, which reads the core mode, core version and
 * document list. Null or empty text, a parse failure or a null object yields null, and failures
 * are logged.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.BuildConfig;

import org.json.JSONObject;

public class DocReaderVersion {
    public final String api;
    public final String core;
    public final String coreMode;
    public final DocReaderDocumentsDatabase database;

    private DocReaderVersion(String api, String core, String coreMode, DocReaderDocumentsDatabase database){
        this.api = api;
        this.core = core;
        this.coreMode = coreMode;
        this.database = database;
    }

    public static DocReaderVersion fromJson(String json) {
        if (json != null && !json.isEmpty()) {
            try {
                return fromJson(new JSONObject(json));
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return null;
    }

    /**
     * The api value never comes from the JSON: it is always the build's own VERSION_NAME. Missing
     * CoreMode or CoreVersion keys become empty strings through optString, and DocList is passed
     * on as a string.
     */
    public static DocReaderVersion fromJson(JSONObject object) {
        if (object != null) {
            String coreMode = object.optString("CoreMode");
            String coreVersion = object.optString("CoreVersion");
            DocReaderDocumentsDatabase database = DocReaderDocumentsDatabase.fromJson(object.optString("DocList"));

            return new DocReaderVersion(BuildConfig.VERSION_NAME, coreVersion, coreMode, database);
        }
        return null;
    }
}
