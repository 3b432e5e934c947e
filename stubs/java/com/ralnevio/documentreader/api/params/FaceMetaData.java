// Stand-in: face data of the document reader SDK (not served from Maven Central), filled by
// RegFaceDetector.
package com.ralnevio.documentreader.api.params;

public class FaceMetaData {
    public int ID;
    public int rollAngle;
    public final Bounds bounds = new Bounds();

    public static class Bounds {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
