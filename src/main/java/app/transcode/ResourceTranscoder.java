/*
 * Converts a resource of type Z into one of type R.
 */
package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

public interface ResourceTranscoder<Z,R> {
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
