/*
 * Keeps a list of Graphic objects and draws them all in onDraw. Each onDraw first recomputes the
 * centre-crop scale and offsets from the view size and the image size set by setImageSourceInfo.
 * Graphics turn image coordinates into view positions through scale, translateX and translateY. A
 * lock guards the list and the image size, so writers and onDraw never see them half changed.
 */
package de.evvono.ident_scan.plugin.Impl.facedetector;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws graphics given in the coordinates of the analysed camera image over the whole view. The
 * image is scaled to fill the view (centre crop) and mirrored when flipped, as a front camera
 * picture is shown.
 */
public class GraphicOverlay extends View {

    public abstract static class Graphic {
        protected final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);
    }

    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;
    private float scaleFactor = 1f;
    private float offsetX;
    private float offsetY;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        // clear triggers a redraw itself, so an emptied overlay disappears even if nothing is
        // added afterwards.
        postInvalidate();
    }

    /**
     * add does not request a redraw, so callers call postInvalidate once after adding.
     */
    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /**
     * Size of the upright image the graphics refer to.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
        }
        postInvalidate();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public boolean isImageFlipped() {
        return isImageFlipped;
    }

    /** Image length to view length. */
    public float scale(float imagePixels) {
        return imagePixels * scaleFactor;
    }

    /** Image x to view x, mirrored when flipped. */
    public float translateX(float x) {
        // For example, with view width 1080, offsetX 210 and a flipped image, x 0 gives viewX -210
        // and then 1290.
        float viewX = scale(x) - offsetX;
        return isImageFlipped ? getWidth() - viewX : viewX;
    }

    public float translateY(float y) {
        return scale(y) - offsetY;
    }

    /** Image x to the x of the image as the user sees it (mirrored when flipped). */
    public int imageX(float x) {
        // For example, with image width 480 and a flipped image, x 100 becomes 380; without
        // flipping it stays 100.
        return Math.round(isImageFlipped ? imageWidth - x : x);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (imageWidth > 0 && imageHeight > 0) {
                // The larger ratio fills the view. For example, a 480x640 image in a 1080x2000
                // view gives max(2.25, 3.125) = 3.125. Until a size is set, the scale stays 1 and
                // the offsets stay 0.
                scaleFactor = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
                // Half of the overhang is cut on each side. In the example above, offsetX is (1500
                // - 1080) / 2 = 210 and offsetY is 0.
                offsetX = (imageWidth * scaleFactor - getWidth()) / 2;
                offsetY = (imageHeight * scaleFactor - getHeight()) / 2;
            }
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
