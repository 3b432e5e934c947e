/*
 * Holds one image as encoded bytes or raw pixels, with size and format, and turns it into a
 * Bitmap, a Base64 string or JSON. Data in "raw" format is copied into an ARGB_8888 bitmap of the
 * stored size, and other formats are decoded by BitmapFactory. getBitmap() caches its first
 * result. imageBase64, which toJsonObject calls, replaces raw data with PNG bytes and sets the
 * format to "png", so exporting changes this object's state.
 */
package com.ralnevio.documentreader.api.results;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ralnevio.common.utils.RegulaLog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class DocumentReaderImageContainer {
    protected int width;
    protected int height;
    protected String format;
    /**
     * For "raw" format this holds width*height*4 bytes of pixels, copied straight into an
     * ARGB_8888 bitmap. For example, a 2x3 image needs 24 bytes.
     */
    protected byte[] data;
    private Bitmap bitmap;

    public DocumentReaderImageContainer() {
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setData(byte[] data, int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.data = data;
        this.format = format;
    }

    /**
     * Raw data is turned into a PNG once, at quality 100, and stored in place of the pixels, so
     * later calls encode the stored PNG directly. Returns null for empty data or when no bitmap
     * can be built.
     */
    public String imageBase64() {
        if (data != null && data.length > 0) {
            // Raw pixel data is re-encoded before being exported
            if (format != null && format.equals("raw")) {
                Bitmap bitmap = getBitmap();
                if (bitmap == null)
                    return null;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                data = bos.toByteArray();
                format = "png";
            }
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
        return null;
    }

    /**
     * The first call builds the bitmap through the overload with JPEG at 100, and later calls
     * return the same cached instance.
     */
    public Bitmap getBitmap() {
        if (bitmap == null)
            bitmap = getBitmap(Bitmap.CompressFormat.JPEG, 100);
        return bitmap;
    }

    /**
     * With a cached bitmap, the result is a new bitmap: the cached one is compressed with the
     * given format and quality and decoded back. For non-raw data the arguments are not used, and
     * decodeByteArray returns null if the bytes are not a decodable image.
     */
    public Bitmap getBitmap(Bitmap.CompressFormat format, int quality) {
        if (this.bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(format, quality, bos);
            byte[] bmpdata = bos.toByteArray();
            return BitmapFactory.decodeByteArray(bmpdata, 0, bmpdata.length);
        }
        if (data != null && data.length > 0) {
            if (this.format != null && this.format.toLowerCase().equals("raw")) {
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                bmp.compress(format, quality, new ByteArrayOutputStream());
                return bmp;
            } else {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return null;
    }

    public static DocumentReaderImageContainer fromJson(String json) {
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
     * Width and height are not read here. A missing "image" decodes to an empty array, and invalid
     * Base64 throws, which the string overload catches and logs.
     */
    public static DocumentReaderImageContainer fromJson(JSONObject object) {
        if (object != null) {
            DocumentReaderImageContainer val = new DocumentReaderImageContainer();
            val.format = object.optString("format");
            val.data = Base64.decode(object.optString("image"), Base64.NO_PADDING | Base64.NO_WRAP);
            return val;
        }
        return null;
    }

    public String toJson() {
        JSONObject result = toJsonObject();
        if (result != null)
            return result.toString();
        return null;
    }

    /**
     * The format is written before imageBase64 runs, so "raw" is mapped to "png" here to match the
     * PNG that the call produces. A null format leaves the key out, and null is returned only when
     * an exception occurs.
     */
    JSONObject toJsonObject() {
        try {
            JSONObject result = new JSONObject();
            if (format != null)
                result.put("format", format.equals("raw") ? "png" : format);
            String img = imageBase64();
            if (img != null)
                result.put("image", img);
            return result;
        } catch (Exception e) {
            RegulaLog.d(e);
        }
        return null;
    }
}
