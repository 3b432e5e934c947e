/*
 * Holds one cropped image field and converts it to and from JSON. Reading takes type, light,
 * source, page and rectangle from the top-level object, and takes pixel data and format from a
 * nested "image" object decoded by DocumentReaderImageContainer.fromJson. Writing reverses this
 * and nests the parent class's image JSON under "image". Light is stored twice, as "LightType" and
 * as "LightIndex" inside the image object, and on reading the nested value wins.
 */
package com.ralnevio.documentreader.api.results;

import android.content.Context;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.enums.eGraphicFieldType;

import org.json.JSONObject;

/**
 * Document Reader field content containing image.
 */
public class DocumentReaderGraphicField extends DocumentReaderImageContainer {
    /**
     * Field type, see {@link eGraphicFieldType eGraphicFieldType} for additional info.
     */
    public int fieldType;

    /**
     * eLightD65, eLightIR or eLightUV.
     */
    public int light = 0;

    /**
     * The image page index.
     */
    public int pageIndex;

    /**
     * Source type: Barcode, MRZ, OCR etc.
     */
    public int sourceType;

    /**
     * Image bound
     */
    public DocReaderFieldRect boundRect;

    /**
     * Get field type name.
     *
     * @param context Application context
     * @return {@link String}
     */
    public String getFieldName(Context context) {
        return eGraphicFieldType.getTranslation(context, fieldType);
    }

    public static DocumentReaderGraphicField fromJson(String json) {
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
     * Missing keys fall back to defaults: FieldType to GF_PORTRAIT, LightType to 6, and sourceType
     * and page_idx to 0. Any exception is logged and gives null.
     */
    public static DocumentReaderGraphicField fromJson(JSONObject object) {
        if (object != null) {
            try {
                DocumentReaderGraphicField val = new DocumentReaderGraphicField();
                val.fieldType = object.optInt("FieldType", eGraphicFieldType.GF_PORTRAIT);
                val.light = object.optInt("LightType", 6);
                val.format = object.optString("format");
                // When an image object is present, the format it carries replaces the top-level
                // "format" read just above.
                if (object.has("image")) {
                    DocumentReaderImageContainer container = DocumentReaderImageContainer.fromJson(object.optJSONObject("image"));
                    if (container != null) {
                        val.data = container.data;
                        val.format = container.format;
                        val.width = container.width;
                        val.height = container.height;
                        // The nested LightIndex overrides LightType. For example,
                        // {"LightType":1,"image":{...}} with no LightIndex ends with light 6, not
                        // 1.
                        val.light = object.optJSONObject("image").optInt("LightIndex", 6);
                    }
                }

                val.sourceType = object.optInt("sourceType", 0);
                val.boundRect = DocReaderFieldRect.fromJson(object.optJSONObject("FieldRect"));
                val.pageIndex = object.optInt("page_idx");
                return val;
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        return null;
    }

    @Override
    JSONObject toJsonObject() {
        JSONObject result = new JSONObject();
        try {
            result.put("FieldType", fieldType);
            result.put("LightType", light);
            result.put("page_idx", pageIndex);
            result.put("sourceType", sourceType);
            if (boundRect != null) {
                String boundJson = boundRect.toJson();
                if (boundJson != null)
                    result.put("FieldRect", new JSONObject(boundJson));
            }
            JSONObject imageObj = super.toJsonObject();
            if (imageObj != null) {
                // Written into the image object as well, so fromJson, which prefers LightIndex,
                // reads back the same light value.
                imageObj.put("LightIndex", light);
                result.put("image", imageObj);
            }
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return result;
    }
}
