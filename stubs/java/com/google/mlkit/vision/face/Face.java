// Stand-in: ML Kit face detection is not served from Maven Central. A detected face.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * Box and angles only; ML Kit's Face adds landmarks, contours and tracking id.
 */
public class Face {
    private final Rect boundingBox;
    private final float eulerX;
    private final float eulerY;
    private final float eulerZ;

    Face(Rect boundingBox, float eulerX, float eulerY, float eulerZ) {
        this.boundingBox = boundingBox;
        this.eulerX = eulerX;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
    }

    /** In the coordinates of the upright input image. */
    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleX() {
        return eulerX;
    }

    public float getHeadEulerAngleY() {
        return eulerY;
    }

    public float getHeadEulerAngleZ() {
        return eulerZ;
    }
}
