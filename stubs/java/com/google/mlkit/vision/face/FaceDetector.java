// Stand-in: ML Kit face detection is not served from Maven Central. This detector uses the
// platform's android.media.FaceDetector, which finds faces by their eyes and reports the head
// angles it measures; it works on bitmap input images.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each box is estimated from the eye midpoint and eye spacing, not produced by ML Kit's face
 * model, so it can differ from the actual face outline.
 */
public class FaceDetector implements Closeable {
    private static final int MAX_FACES = 4;

    private final FaceDetectorOptions options;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /**
     * Runs on the detector's own thread; the task fails for input that is not a bitmap.
     */
    public Task<List<Face>> process(InputImage image) {
        return Tasks.call(executor, () -> detect(image));
    }

    @Override
    public void close() {
        executor.shutdown();
    }

    private List<Face> detect(InputImage image) {
        Bitmap source = image.getBitmapInternal();
        if (source == null) {
            throw new IllegalArgumentException("only bitmap input images are supported");
        }
        // upright, RGB_565 and of even width, as the platform detector needs; fast mode works on
        // half the size
        float scale = options.getPerformanceMode() == FaceDetectorOptions.PERFORMANCE_MODE_FAST ? 0.5f : 1f;
        Matrix matrix = new Matrix();
        matrix.postRotate(image.getRotationDegrees());
        matrix.postScale(scale, scale);
        Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        int width = upright.getWidth() & ~1;
        Bitmap rgb565 = Bitmap.createBitmap(width, upright.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(rgb565).drawBitmap(upright, 0, 0, null);

        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(width, rgb565.getHeight(), MAX_FACES).findFaces(rgb565, found);

        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PointF mid = new PointF();
            found[i].getMidPoint(mid);
            float eyes = found[i].eyesDistance();
            // a face is about two eye distances wide; the eyes sit at 40% of its height
            Rect box = new Rect(
                    Math.round((mid.x - eyes) / scale),
                    Math.round((mid.y - eyes) / scale),
                    Math.round((mid.x + eyes) / scale),
                    Math.round((mid.y + 1.5f * eyes) / scale));
            if (box.width() < options.getMinFaceSize() * width / scale) continue;
            faces.add(new Face(box,
                    found[i].pose(android.media.FaceDetector.Face.EULER_X),
                    found[i].pose(android.media.FaceDetector.Face.EULER_Y),
                    found[i].pose(android.media.FaceDetector.Face.EULER_Z)));
        }
        return faces;
    }
}
