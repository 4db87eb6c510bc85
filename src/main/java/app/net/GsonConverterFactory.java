/*
 * Turns Retrofit request objects into UTF-8 JSON bodies and JSON responses back into objects, both
 * through one Gson instance. The factory hands every type to its two inner converters without
 * filtering by type or annotation. On the response side, each decoded value that is a BaseResponse
 * with status 401 causes the UserManager session to be cleared before the value is returned to the
 * caller.
 */
package app.net;

import com.google.gson.Gson;
import com.seltalia.smartscan.mvp.model.BaseResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import app.session.UserManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    /**
     * Create an instance using a default {@link Gson} instance for
     * conversion. Encoding to JSON and decoding from JSON (when no charset is
     * specified by a header) will use UTF-8.
     */
    public static GsonConverterFactory create() {
        return createWith(new Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion. Encoding to JSON and
     * decoding from JSON (when no charset is specified by a header) will use
     * UTF-8.
     */
    public static GsonConverterFactory createWith(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private GsonConverterFactory(Gson gson) {
        // Rejects a null Gson at construction so the converters never hold a null serializer.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        return new RequestBodyConverter<>(gson, type);
    }


    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        return new ResponseBodyConverter<>(gson, type);
    }

    /**
     * Inner (non-static) class, so each instance is tied to the factory that created it while
     * keeping its own gson and type references.
     */
    final class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final Gson gson;
        private final Type type;

        ResponseBodyConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        // 401 表示登录失效
        private void checkUnauthorized(T t) {
            if (t instanceof BaseResponse) {
                BaseResponse response = (BaseResponse) t;
                if (response.getStatus() == 401) {
                    try {
                        UserManager.getInstance().clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            // The reader is closed in the finally block whether parsing or the 401 check succeeds
            // or throws; a parse exception still propagates to Retrofit after the close.
            Reader reader = value.charStream();
            T result;
            try {
                result = gson.fromJson(reader, type);
                checkUnauthorized(result);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }
    }

    final class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private final MediaType mediaType = MediaType.get("application/json; charset" +
                "=UTF-8");
        private final Charset charset = Charset.forName("UTF-8");
        private final Gson gson;
        private final Type type;

        RequestBodyConverter(Gson gson, Type type) {
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            // Writes through an OutputStreamWriter into an in-memory okio Buffer; the flush is
            // required because the writer may hold characters that have not yet reached the
            // buffer.
            Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
            gson.toJson(value, type, writer);
            writer.flush();
            return RequestBody.create(mediaType, buffer.readByteString());
        }
    }

}
