/*
 * Immutable pair of flags saying whether a front camera and a back camera usable with CameraX were
 * found; CameraXSupport.checkCameras builds it for its completion.
 */
package de.evvono.ident_scan.plugin;

/**
 * contains the supported cameras
 */
class CameraXStatus {
    private final boolean frontCamera;
    private final boolean backCamera;

    public boolean hasSupportedFrontCamera() {
        return frontCamera;
    }

    public boolean hasSupportedBackCamera() {
        return backCamera;
    }

    public CameraXStatus(boolean frontCamera, boolean backCamera) {
        this.frontCamera = frontCamera;
        this.backCamera = backCamera;
    }
}
