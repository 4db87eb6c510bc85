/*
 * Turns a decoded bitmap into compressed image bytes held in memory, for use where a byte array is
 * needed instead of a bitmap.
 */
package app.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.Options;

public class BitmapBytesEncoder implements ResourceTranscoder<Bitmap,byte[]> {
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    public BitmapBytesEncoder(){
        // Defaults to JPEG at quality 100.
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesEncoder(Bitmap.CompressFormat compressFormat,int quality){
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> bitmapResource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The bitmap must still be live while it is compressed, so recycling comes after this
        // call.
        bitmapResource.get().compress(compressFormat, quality, os);
        // Releases the input resource once its pixels have been encoded into the stream.
        bitmapResource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
