package http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET request; the parameters are appended to the url's query.
 */
public class GetRequestBuilder<T> extends OkRequestBuilder<T> {

    public GetRequestBuilder(Map<String, String> defaultHeaders) {
        super(defaultHeaders);
    }

    @Override
    public OkRequest<T> build() {
        checkUrl();
        HttpUrl httpUrl = HttpUrl.get(url);
        if (!params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        Request request = new Request.Builder()
                .url(httpUrl)
                .headers(buildHeaders())
                .tag(tag)
                .get()
                .build();
        return new OkRequest<T>(request, callback);
    }
}
