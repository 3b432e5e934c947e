// Stand-in: description of the reader's document database (document reader SDK, not served from
// Maven Central), read from the reader's version JSON.
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DocReaderDocumentsDatabase {
    public String databaseID;
    public String version;
    public String date;
    public String databaseDescription;

    public static DocReaderDocumentsDatabase fromJson(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            JSONObject object = new JSONObject(json);
            DocReaderDocumentsDatabase database = new DocReaderDocumentsDatabase();
            database.databaseID = object.optString("id");
            database.version = object.optString("version");
            database.date = object.optString("date");
            database.databaseDescription = object.optString("description");
            return database;
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
