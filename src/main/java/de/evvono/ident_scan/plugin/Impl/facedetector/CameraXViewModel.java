/*
 * Keeps one CameraX provider request per view model and hands it out as LiveData. The first call
 * to getProcessCameraProvider starts the request, and its result is published on the main thread.
 * Every later call returns the same LiveData, so a fragment can observe it repeatedly without
 * starting a new request.
 */
package de.evvono.ident_scan.plugin.Impl.facedetector;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/**
 * Hands out the process camera provider as LiveData, so a fragment binds its use cases once the
 * provider is available.
 */
public class CameraXViewModel extends AndroidViewModel {
    private static final String LOGTAG = "CameraXViewModel";

    /**
     * Created on the first getProcessCameraProvider call, which is what limits the provider
     * request to one per view model.
     */
    private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public CameraXViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = new MutableLiveData<>();
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication());
            cameraProviderFuture.addListener(() -> {
                try {
                    // setValue is allowed here because the listener runs on the main executor;
                    // LiveData rejects setValue from other threads.
                    cameraProviderLiveData.setValue(cameraProviderFuture.get());
                } catch (ExecutionException | InterruptedException e) {
                    // On failure the LiveData never gets a value, so its observers are never
                    // called.
                    Log.e(LOGTAG, "camera provider not available", e);
                }
            }, ContextCompat.getMainExecutor(getApplication()));
        }
        return cameraProviderLiveData;
    }
}
