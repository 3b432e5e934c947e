/*
 * Converts each camera frame into an upright bitmap, runs ML Kit face detection on it, and then
 * redraws a GraphicOverlay with the frame and one box per face. processImageProxy is called once
 * per frame, and stop ends processing. Detection results arrive on the main executor, and onFaces
 * writes the measurement fields there that the getters read. The overlay's image size must match
 * the upright bitmap, because imageX and the drawing scale rely on it.
 */
package de.evvono.ident_scan.plugin.Impl.facedetector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import de.evvono.ident_scan.plugin.R;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs face detection on the camera frames and shows frame and faces on the overlay. The getters
 * give the first face of the last analysed frame in upright image coordinates, x as the overlay
 * shows the picture (mirrored when it is flipped); without a face the centre is 999.
 */
public class FaceDetectorProcessor {
    private static final String LOGTAG = "FaceDetectorProcessor";
    /**
     * A plain number used for both centre coordinates when a frame has no face, so callers must
     * compare against it rather than treat it as a position.
     */
    public static final int NO_FACE = 999;

    private final FaceDetector detector;
    private final Executor mainExecutor;
    private final int faceColor;
    /**
     * Set by stop; any frame arriving after that is closed at once and never reaches the detector.
     */
    private boolean isShutdown = false;

    /**
     * These fields are written only in onFaces on the main executor, so getters read on the main
     * thread all describe the same frame.
     */
    private int faceCounter = 0;
    private int centerOfFaceX = NO_FACE;
    private int centerOfFaceY = NO_FACE;
    private int heightOfFace = 0;
    private int faceTopPosition = 0;
    private int faceBottomPosition = 0;
    private int faceLeftPosition = 0;
    private int faceRightPosition = 0;
    private float eulerAngleX = 0;
    private float eulerAngleY = 0;
    private float eulerAngleZ = 0;

    public FaceDetectorProcessor(Context context, FaceDetectorOptions options) {
        this.detector = FaceDetection.getClient(options);
        this.mainExecutor = ContextCompat.getMainExecutor(context);
        this.faceColor = ContextCompat.getColor(context, R.color.identscan_overlay_face);
    }

    /**
     * The frame is closed once its detection has ended, so the next frame arrives only then.
     */
    public void processImageProxy(ImageProxy imageProxy, GraphicOverlay graphicOverlay) {
        if (isShutdown) {
            imageProxy.close();
            return;
        }
        Bitmap frame = uprightBitmap(imageProxy);
        // Rotation 0 is passed because the bitmap is already upright. The completion listener
        // frees the frame whether detection succeeded or failed.
        detector.process(InputImage.fromBitmap(frame, 0))
                .addOnSuccessListener(mainExecutor, faces -> onFaces(faces, frame, graphicOverlay))
                .addOnFailureListener(mainExecutor, e -> Log.e(LOGTAG, "face detection failed", e))
                .addOnCompleteListener(mainExecutor, task -> imageProxy.close());
    }

    public void stop() {
        isShutdown = true;
        detector.close();
    }

    private Bitmap uprightBitmap(ImageProxy imageProxy) {
        Bitmap bitmap = imageProxy.toBitmap();
        int rotation = imageProxy.getImageInfo().getRotationDegrees();
        // An unrotated frame is returned as it is, which avoids a copy.
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // For example, a 640x480 frame rotated by 90 degrees becomes 480x640, and that is the size
        // the overlay must be given.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void onFaces(List<Face> faces, Bitmap frame, GraphicOverlay overlay) {
        // The overlay is rebuilt every frame, with the picture first so that the face boxes added
        // later are drawn over it.
        overlay.clear();
        overlay.add(new FrameGraphic(overlay, frame));
        // Every detected face is counted, but only the first face in the list feeds the
        // measurements.
        faceCounter = faces.size();
        if (faces.isEmpty()) {
            // Without a face, every measurement is reset so that no values from an earlier frame
            // remain.
            centerOfFaceX = NO_FACE;
            centerOfFaceY = NO_FACE;
            heightOfFace = 0;
            faceTopPosition = 0;
            faceBottomPosition = 0;
            faceLeftPosition = 0;
            faceRightPosition = 0;
            eulerAngleX = 0;
            eulerAngleY = 0;
            eulerAngleZ = 0;
        } else {
            Face face = faces.get(0);
            Rect box = face.getBoundingBox();
            // x values pass through imageX. With a flipped image 480 wide, a box from 100 to 200
            // gives centre 330, left 380 and right 280, so left exceeds right.
            centerOfFaceX = overlay.imageX(box.exactCenterX());
            // y values are used unchanged because flipping only mirrors horizontally.
            centerOfFaceY = box.centerY();
            heightOfFace = box.height();
            faceTopPosition = box.top;
            faceBottomPosition = box.bottom;
            faceLeftPosition = overlay.imageX(box.left);
            faceRightPosition = overlay.imageX(box.right);
            eulerAngleX = face.getHeadEulerAngleX();
            eulerAngleY = face.getHeadEulerAngleY();
            eulerAngleZ = face.getHeadEulerAngleZ();
            for (Face each : faces) {
                overlay.add(new FaceGraphic(overlay, each.getBoundingBox(), faceColor));
            }
        }
        // This call is needed because add does not request a redraw itself.
        overlay.postInvalidate();
    }

    public int getFaceCounter() {
        return faceCounter;
    }

    public int getCenterOfFaceX() {
        return centerOfFaceX;
    }

    public int getCenterOfFaceY() {
        return centerOfFaceY;
    }

    public int getHeightOfFace() {
        return heightOfFace;
    }

    public int getFaceTopPosition() {
        return faceTopPosition;
    }

    public int getFaceBottomPosition() {
        return faceBottomPosition;
    }

    public int getFaceLeftPosition() {
        return faceLeftPosition;
    }

    public int getFaceRightPosition() {
        return faceRightPosition;
    }

    public float getEulerAngleX() {
        return eulerAngleX;
    }

    public float getEulerAngleY() {
        return eulerAngleY;
    }

    public float getEulerAngleZ() {
        return eulerAngleZ;
    }

    /** The analysed camera picture, filling the overlay. */
    private static class FrameGraphic extends GraphicOverlay.Graphic {
        private final Bitmap frame;

        FrameGraphic(GraphicOverlay overlay, Bitmap frame) {
            super(overlay);
            this.frame = frame;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            float left = overlay.translateX(0);
            // The canvas is mirrored around the view centre and left is mapped back to the origin.
            // For example, with width 1080 and offsetX 210, translateX(0) gives 1290 and left
            // becomes -210.
            if (overlay.isImageFlipped()) {
                canvas.scale(-1f, 1f, overlay.getWidth() / 2f, 0f);
                left = overlay.getWidth() - left;
            }
            float top = overlay.translateY(0);
            // The bitmap is drawn at its scaled size, so with centre crop it overhangs the view
            // equally on both sides.
            canvas.drawBitmap(frame, null,
                    new RectF(left, top, left + overlay.scale(frame.getWidth()), top + overlay.scale(frame.getHeight())), null);
            canvas.restore();
        }
    }

    /** A frame around a face. */
    private static class FaceGraphic extends GraphicOverlay.Graphic {
        private final Rect box;
        private final Paint paint = new Paint();

        FaceGraphic(GraphicOverlay overlay, Rect box, int color) {
            super(overlay);
            this.box = box;
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        public void draw(Canvas canvas) {
            float x1 = overlay.translateX(box.left);
            float x2 = overlay.translateX(box.right);
            // When flipped, translateX reverses the order of left and right, so min and max keep
            // the rectangle's edges in order.
            canvas.drawRect(Math.min(x1, x2), overlay.translateY(box.top), Math.max(x1, x2), overlay.translateY(box.bottom), paint);
        }
    }
}
