package com.seltalia.smartscan.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import androidx.camera.core.ImageCapture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * A stand-in image source for CameraX's capture under Robolectric: a shot writes a plain picture
 * (white, one black disc) to the requested file and reports it saved on the given executor.
 */
@Implements(ImageCapture.class)
public class ShadowImageCapture {

    @Implementation
    protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor,
                               ImageCapture.OnImageSavedCallback callback) {
        // A 400×300 frame with a disc of radius 40 centred at (200, 150), so the disc spans x
        // 160–240 and y 110–190, well inside the edges.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        new Canvas(picture).drawCircle(200, 150, 40, paint);
        try (FileOutputStream out = new FileOutputStream(options.getFile())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Unchecked, so a file that cannot be written fails the test at once, and the callback
            // is never called.
            throw new IllegalStateException(e);
        }
        // The callback runs only after the file is written and closed, so whoever reads the saved
        // Uri gets the whole JPEG.
        executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(options.getFile()))));
    }
}
