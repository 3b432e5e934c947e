/*
 * Checks without blocking which default cameras CameraX can use, and reports them as a
 * CameraXStatus. checkCameras requests the process camera provider future and attaches a listener
 * that runs on the context's main executor. Once the future resolves, the listener probes the
 * front and back cameras separately and calls the completion once on every path.
 */
package de.evvono.ident_scan.plugin;

import android.content.Context;
import android.util.Log;

import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

class CameraXSupport {

    public final static String LOGTAG="CameraXSupport";

    /**
     * Detect if there are camera hardwares installed that support CameraX
     *
     * @param context   Application context
     * @param completion call completion with current status
     */
    public static void checkCameras(final Context context, final ICompletion<CameraXStatus> completion) {

        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(context);

        cameraProviderFuture.addListener(new Runnable() {

            @Override
            public void run() {

                ProcessCameraProvider cameraProvider;

                try {
                    // The listener runs only after the future completes, so get() returns at once.
                    // A failed or interrupted future reports no cameras at all, as (false, false),
                    // and stops there.
                    cameraProvider = cameraProviderFuture.get();

                } catch (ExecutionException | InterruptedException ignored) {
                    completion.onCompletion(new CameraXStatus(false, false));
                    return;
                }

                // Each probe starts at false and has its own try, so when the front camera info is
                // unavailable, the back camera is still checked.
                boolean hasFrontCamera=false;
                try {
                    hasFrontCamera=cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
                } catch (CameraInfoUnavailableException ignored) {
                }
                boolean hasBackCamera=false;
                try {
                    hasBackCamera=cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
                } catch (CameraInfoUnavailableException ignored) {
                }
                Log.d(LOGTAG,"checkCamera hasFrontCamera="+hasFrontCamera);
                Log.d(LOGTAG,"checkCamera hasBackCamera="+hasBackCamera);
                completion.onCompletion(new CameraXStatus(hasFrontCamera,hasBackCamera));
            }
        }, ContextCompat.getMainExecutor(context));
    }
}
