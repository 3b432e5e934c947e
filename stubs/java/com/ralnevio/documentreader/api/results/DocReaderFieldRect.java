// Stand-in: position of a field on the document image (document reader SDK, not served from
// Maven Central); read and written by DocumentReaderGraphicField's JSON helpers.
package com.ralnevio.documentreader.api.results;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONObject;

public class DocReaderFieldRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public static DocReaderFieldRect fromJson(JSONObject object) {
        if (object == null) return null;
        DocReaderFieldRect rect = new DocReaderFieldRect();
        rect.left = object.optInt("left");
        rect.top = object.optInt("top");
        rect.right = object.optInt("right");
        rect.bottom = object.optInt("bottom");
        return rect;
    }

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("left", left);
            object.put("top", top);
            object.put("right", right);
            object.put("bottom", bottom);
            return object.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
