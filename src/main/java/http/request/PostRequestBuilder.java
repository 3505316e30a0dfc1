package http.request;

import http.WebCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * POST request; the parameters are sent as a url-encoded form. The callback's onProgress follows
 * the bytes written and can stop the upload.
 */
public class PostRequestBuilder<T> extends OkRequestBuilder<T> {

    public PostRequestBuilder(Map<String, String> defaultHeaders) {
        super(defaultHeaders);
    }

    @Override
    public OkRequest<T> build() {
        checkUrl();
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        RequestBody body = form.build();
        if (callback != null)
            body = new ProgressRequestBody(body, callback);
        Request request = new Request.Builder()
                .url(url)
                .headers(buildHeaders())
                .tag(tag)
                .post(body)
                .build();
        return new OkRequest<T>(request, callback);
    }

    /**
     * Passes the body through, reporting the bytes written to the callback.
     */
    private static class ProgressRequestBody extends RequestBody {

        private final RequestBody delegate;
        private final WebCallback<?> callback;

        ProgressRequestBody(RequestBody delegate, WebCallback<?> callback) {
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (!callback.onProgress(total, written))
                        throw new IOException("canceled");
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
