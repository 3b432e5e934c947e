/*
 * Groups image fields listed in a "pArrayFields" array. Parsing copies the group's sourceType and
 * page_idx into each field object that lacks them, then builds the field with
 * DocumentReaderGraphicField.fromJson, so fields inherit group-level values. toJson writes back
 * only the wrapped array, so group-level keys are not written back, but each field carries its own
 * copies.
 */
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class contains list of graphics results.
 */
public class DocumentReaderGraphicResult {

    /**
     * Images and related information we've cropped from document
     */
    public List<DocumentReaderGraphicField> fields = new ArrayList<>();

    public static DocumentReaderGraphicResult fromJson(String json) {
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
     * A missing array gives an empty list, not null. Entries that are not objects, or that fail to
     * parse, are skipped.
     */
    public static DocumentReaderGraphicResult fromJson(JSONObject object) {
        if (object != null) {
            DocumentReaderGraphicResult result = new DocumentReaderGraphicResult();
            List<DocumentReaderGraphicField> fields = new ArrayList<>();
            JSONArray array = object.optJSONArray("pArrayFields");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject fieldObject = array.optJSONObject(i);
                    if (fieldObject != null) {
                        try {
                            // The put edits the caller's JSON in place, because optJSONObject
                            // returns the stored element. Example: a group
                            // {"sourceType":3,"page_idx":1} whose field lacks page_idx gives that
                            // field page_idx 1. If the group lacks a key too, 0 is copied.
                            if (!fieldObject.has("sourceType"))
                                fieldObject.put("sourceType", object.optInt("sourceType"));
                            if (!fieldObject.has("page_idx"))
                                fieldObject.put("page_idx", object.optInt("page_idx"));
                        } catch (JSONException e) {
                            // If the copy fails, the field is still parsed, just without the
                            // inherited values.
                            RegulaLog.e(e);
                        }
                        DocumentReaderGraphicField field = DocumentReaderGraphicField.fromJson(fieldObject);
                        if (field != null)
                            fields.add(field);
                    }
                }
            }
            result.fields = fields;
            return result;
        }
        return null;
    }

    /**
     * Returns null when the list is null. Null fields, and fields whose toJson returns null, are
     * left out. Each field is serialised to a string and parsed back so it can be added to the
     * array. Serialising can convert a field's raw pixels to PNG in place.
     */
    public String toJson() {
        if (fields != null) {
            try {
                JSONArray array = new JSONArray();
                for (DocumentReaderGraphicField field : fields) {
                    if (field != null) {
                        String json = field.toJson();
                        if (json != null)
                            array.put(new JSONObject(json));
                    }
                }
                JSONObject wrapper = new JSONObject();
                wrapper.put("pArrayFields", array);
                return wrapper.toString();
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }
        return null;
    }
}
