// Stand-in: ML Kit face detection is not served from Maven Central. Only the members this app
// calls; see FaceDetector for what the stand-in detects.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CONTOUR_MODE_ALL = 2;

    private final int performanceMode;
    private final float minFaceSize;

    private FaceDetectorOptions(int performanceMode, float minFaceSize) {
        this.performanceMode = performanceMode;
        this.minFaceSize = minFaceSize;
    }

    int getPerformanceMode() {
        return performanceMode;
    }

    /** Smallest face width as a share of the image width. */
    float getMinFaceSize() {
        return minFaceSize;
    }

    /**
     * Landmark, contour and tracking settings are accepted; the stand-in reports bounding boxes
     * and head angles only.
     */
    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private float minFaceSize = 0.1f;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public Builder setContourMode(int contourMode) {
            return this;
        }

        public Builder enableTracking() {
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode, minFaceSize);
        }
    }
}
