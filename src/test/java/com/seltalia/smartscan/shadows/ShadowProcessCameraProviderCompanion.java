package com.seltalia.smartscan.shadows;

import android.content.Context;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The same stand-in camera as ShadowProcessCameraProvider, for Kotlin callers, which reach
 * ProcessCameraProvider.getInstance through its Companion object rather than the static method.
 */
@Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider$Companion")
public class ShadowProcessCameraProviderCompanion {

    @Implementation
    protected ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return ShadowProcessCameraProvider.getInstance(context);
    }
}
