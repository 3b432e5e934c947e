/*
 * Runs one blank camera frame through FaceDetectorProcessor under Robolectric and checks that it
 * ends as no face. The ImageProxy is built by hand and passed with an overlay to
 * processImageProxy. The main looper is then pumped until the processor closes the frame, which
 * marks the end of processing, and the processor's counters and log are checked.
 */
package de.evvono.ident_scan.plugin.Impl.facedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;
import android.net.Uri;
import android.os.Looper;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.impl.TagBundle;

import com.google.mlkit.vision.face.FaceDetectorOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorProcessorTest {

    /** A camera frame goes through ML Kit's InputImage to the detector; its result is read as LivenessFragment does. */
    @Test
    public void frameWithoutFaceComesBackAsNoFace() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // a device starts the manifest's providers with the app, Robolectric only on first use: ML Kit's init provider
        ShadowContentResolver.getProvider(Uri.parse("content://de.quavibex.mywebid.mlkitinitprovider"));
        // Faces smaller than a fifth of the image size are ignored by these options; a blank
        // bitmap has none anyway.
        FaceDetectorProcessor processor = new FaceDetectorProcessor(context, new FaceDetectorOptions.Builder().setMinFaceSize(0.2f).build());
        GraphicOverlay overlay = new GraphicOverlay(context, null);
        // A newly created bitmap is fully transparent, so the frame holds no face. Its 64 by 48
        // size matches the frame's width, height and crop rect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Set by close(). The processor closing the frame is the signal the loop below waits for.
        boolean[] closed = {false};
        // an analysis frame as CameraX hands it over, turned by the sensor; CameraX's own conversion is native
        ImageProxy frame = new ImageProxy() {
            @Override public void close() { closed[0] = true; }
            @Override public Rect getCropRect() { return new Rect(0, 0, 64, 48); }
            @Override public void setCropRect(Rect rect) { }
            @Override public int getFormat() { return PixelFormat.RGBA_8888; }
            @Override public int getHeight() { return 48; }
            @Override public int getWidth() { return 64; }
            // No planes and a null Image, so only toBitmap supplies pixels for this frame.
            @Override public PlaneProxy[] getPlanes() { return new PlaneProxy[0]; }
            // Timestamp 0, rotation 90 degrees and an identity sensor matrix; the rotation is what
            // makes this frame turned by the sensor.
            @Override public ImageInfo getImageInfo() { return ImmutableImageInfo.create(TagBundle.emptyBundle(), 0, 90, new Matrix(), 0); }
            @Override public Image getImage() { return null; }
            @Override public Bitmap toBitmap() { return bitmap; }
        };

        processor.processImageProxy(frame, overlay);
        // the detector answers on its own thread, the result arrives on the main thread
        for (int i = 0; i < 100 && !closed[0]; i++) {
            // Up to 100 passes of 20 ms real waiting, about two seconds, each followed by draining
            // the main looper. On timeout, closed stays false and the first assertion fails.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(closed[0]);
        // No log entries under the processor's tag means detection reported no failure.
        assertTrue(ShadowLog.getLogsForTag("FaceDetectorProcessor").isEmpty());
        assertEquals(0, processor.getFaceCounter());
        // NO_FACE is the value the centre coordinate keeps when no face was found.
        assertEquals(FaceDetectorProcessor.NO_FACE, processor.getCenterOfFaceX());
        // Releases the processor once the assertions have passed; a failed assertion skips this
        // call.
        processor.stop();
    }
}
