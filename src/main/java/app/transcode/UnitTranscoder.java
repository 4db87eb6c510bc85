/*
 * Identity transcoder: returns its input resource unchanged, for when no conversion is needed.
 */
package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

public class UnitTranscoder<Z> implements ResourceTranscoder<Z,Z> {
    private static final UnitTranscoder<?> instance = new UnitTranscoder<>();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> get() {
        // One shared instance serves every type because it holds no state and never touches the
        // resource.
        return (ResourceTranscoder<Z, Z>) instance;
    }

    @Override
    public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
        return toTranscode;
    }
}
