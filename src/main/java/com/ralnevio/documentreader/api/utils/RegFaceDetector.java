/*
 * Finds the most prominent face in a camera frame with the Google Mobile Vision face detector and
 * returns its bounds in the unrotated frame. When nothing is found, it retries with the frame
 * turned a further quarter turn. getFaceMetadata recurses through rotations until a face appears
 * or level 3 is reached. release and onDestroy share the released flag with it, so detection stops
 * once the native detector is freed. onDestroy drops the detector and is meant to be the last
 * call.
 */
package com.ralnevio.documentreader.api.utils;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.documentreader.api.params.FaceMetaData;

import java.nio.ByteBuffer;

public class RegFaceDetector {

    private com.google.android.gms.vision.face.FaceDetector detector;
    private boolean mDetectorReleased;

    public RegFaceDetector(Context context) {
        // Faces narrower than 0.4 of the frame width are ignored, and only the single most
        // prominent face is reported, so a successful result usually has one entry.
        detector = new FaceDetector.Builder(context)
                .setMinFaceSize(0.4f)
                .setProminentFaceOnly(true)
                .build();
    }

    public FaceMetaData[] getFaceMetadata(ByteBuffer byteBuffer, int width, int height, int offset, final int rotation, final int level) {

        long startTime = System.currentTimeMillis();
        RegulaLog.d("onFrame: Face detector is starting in level: " + level);

        com.google.android.gms.vision.Frame frame = new Frame.Builder()
                .setImageData(byteBuffer, width, height, offset)
                .setRotation(rotation)
                .build();

        SparseArray<Face> faces = new SparseArray<Face>();
        // A missing, not yet operational or released detector leaves faces empty, which still runs
        // the retry chain below and ends in null.
        if (null != detector && detector.isOperational()) {
            if (! mDetectorReleased) {
                faces = detector.detect(frame);
            }
        }

        long runningTime = (System.currentTimeMillis() - startTime);
        RegulaLog.d("onFrame: Face detector is finished, found faces count: "
                + faces.size() + " in: " + (runningTime) + " ms, level: "
                + level + " angle: " + rotation);

        if (faces.size() <= 0) {
            if (level == 3) {
                return null;
            } else {
                // retry with the next rotation, up to level 3
                int rotationVal =(rotation + 1) == 4 ? 0 : rotation + 1;
                // Started with level 0 and rotation 0, this tries rotations 0, 1, 2 and 3 at
                // levels 0 to 3, wrapping 3 back to 0, so at most four detections run before null
                // is returned.
                return getFaceMetadata(byteBuffer,width, height, offset, rotationVal, level + 1);
            }
        } else {
            FaceMetaData[] faceMetaDataArray = new FaceMetaData[faces.size()];
            for (int i = 0; i < faces.size(); i++) {

                Face face = faces.get(faces.keyAt(i), null);
                // A null face leaves its array slot null.
                if (null != face) {
                    int x = 0;
                    int y = 0;

                    // Maps the face's top-left corner from the rotated frame back into the
                    // original width by height frame; e.g. rotation 1, height 480, position.x 100
                    // and face width 80 give y = 480 - 100 - 80 = 300.
                    switch (rotation) {
                        case 0:
                            x = (int) face.getPosition().x;
                            y = (int) face.getPosition().y;
                            break;
                        case 1:
                            x = (int) face.getPosition().y;
                            y = height - (int) face.getPosition().x - (int) face.getWidth();
                            break;
                        case 2:
                            x = width - (int) face.getPosition().x - (int) face.getWidth();
                            y = height - (int) face.getPosition().y - (int) face.getHeight();
                            break;
                        case 3:
                            x = width - (int) face.getPosition().y - (int) face.getHeight();
                            y = (int) face.getPosition().x;
                            break;
                    }

                    FaceMetaData faceMetaData = new FaceMetaData();
                    // ID is the loop index, not the detector's own face id.
                    faceMetaData.ID = i;
                    // Adds a quarter turn per retry level, so eulerZ 5 found at level 2 gives
                    // rollAngle 185.
                    faceMetaData.rollAngle = (int) face.getEulerZ() + level * 90;
                    faceMetaData.bounds.height = (int) face.getHeight();
                    faceMetaData.bounds.width = (int) face.getWidth();
                    faceMetaData.bounds.x = x;
                    faceMetaData.bounds.y = y;

                    faceMetaDataArray[i] = faceMetaData;

                    RegulaLog.d("onFrame: face coordinates " + "X: " + x + " Y: " + y + " rollAngle: " + faceMetaData.rollAngle);
                }
            }

            return faceMetaDataArray;
        }
    }

    public void release() {
        detector.release();
        mDetectorReleased = true;
    }

    public void onDestroy() {
        // Skips a second release when release was already called; afterwards detector is null, so
        // later getFaceMetadata calls run straight down the retry chain to null.
        if (! mDetectorReleased) {
            release();
        }
        detector = null;
    }
}
