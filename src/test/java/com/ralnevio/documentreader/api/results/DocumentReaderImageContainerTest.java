/*
 * Exports a raw two by two image through toJson and checks the format field and the PNG signature
 * of the Base64 image.
 */
package com.ralnevio.documentreader.api.results;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentReaderImageContainerTest {

    // raw ARGB pixels are exported as what the export names them: png bytes
    @Test
    public void rawPixelsAreExportedAsPng() throws Exception {
        DocumentReaderImageContainer container = new DocumentReaderImageContainer();
        // 2 * 2 * 4 = 16 bytes: 2 by 2 pixels at 4 bytes each.
        container.setData(new byte[2 * 2 * 4], 2, 2, "raw");

        JSONObject exported = new JSONObject(container.toJson());
        assertEquals("png", exported.getString("format"));
        byte[] image = Base64.decode(exported.getString("image"), Base64.NO_WRAP);
        // The PNG file signature begins with 0x89 followed by the letters PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));
    }
}
