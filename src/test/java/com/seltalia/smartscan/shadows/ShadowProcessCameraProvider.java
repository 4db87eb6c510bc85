package com.seltalia.smartscan.shadows;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * A stand-in camera for Robolectric, which has no camera device CameraX could open: the provider
 * is ready at once and binding use cases opens nothing. The shot itself comes from
 * ShadowImageCapture.
 */
@Implements(ProcessCameraProvider.class)
public class ShadowProcessCameraProvider {

    /** Kotlin callers reach getInstance through the companion object. */
    @Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider$Companion")
    public static class ShadowCompanion {
        /**
         * Hands back the same kind of provider as the static path, so Kotlin and Java callers see
         * the same camera.
         */
        @Implementation
        protected ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            return ShadowProcessCameraProvider.getInstance(context);
        }
    }

    @Implementation
    protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // The future is already complete, so listeners run without waiting. Each call builds a new
        // provider by reflection around a fresh LifecycleCameraProviderImpl.
        return Futures.immediateFuture(ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                ReflectionHelpers.ClassParameter.from(LifecycleCameraProviderImpl.class, new LifecycleCameraProviderImpl())));
    }

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        // Nothing is bound and no Camera is returned, so no preview frames arrive; shots come from
        // ShadowImageCapture.
        return null;
    }

    /**
     * Nothing was bound, so there is nothing to release.
     */
    @Implementation
    protected void unbindAll() {
    }
}
