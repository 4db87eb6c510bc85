/*
 * Picks a byte encoder by the drawable's runtime type. Bitmap drawables have their bitmap wrapped
 * in a pooled bitmap resource for the bitmap encoder; GIF drawables go to the GIF encoder
 * unchanged.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable,byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapEncoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifEncoder;

    public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapEncoder,
                                   ResourceTranscoder<GifDrawable, byte[]> gifEncoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }
    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is re-wrapped with the pool so the bitmap encoder's recycle can return it
            // there.
            Resource<Bitmap> bitmapResource = com.bumptech.glide.load.resource.bitmap.BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapEncoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            return gifEncoder.transcode(asGifDrawable(toTranscode), options);
        } else {
            // Any other drawable type produces no bytes and yields null.
            return null;
        }
    }

    private static Resource<GifDrawable> asGifDrawable(Resource<Drawable> toTranscode) {
        // The unchecked cast through the raw type is only sound because transcode has already
        // checked that the drawable is a GifDrawable.
        return (Resource<GifDrawable>) (Resource) toTranscode;
    }
}
