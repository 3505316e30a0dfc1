package http.request;

import http.WebCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Collects url, headers, parameters, tag and callback of a request; build() makes the OkRequest.
 * Headers hold one value per name, so adding a header again replaces it.
 */
public abstract class OkRequestBuilder<T> {

    protected String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<String, String>();
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    protected WebCallback<T> callback;

    protected OkRequestBuilder(Map<String, String> defaultHeaders) {
        if (defaultHeaders != null)
            headers.putAll(defaultHeaders);
    }

    public OkRequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Tag of the okhttp request, to tell requests apart.
     */
    public OkRequestBuilder<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Sets the header; a null value removes it.
     */
    public OkRequestBuilder<T> addHeader(String name, String value) {
        if (value == null)
            headers.remove(name);
        else
            headers.put(name, value);
        return this;
    }

    public OkRequestBuilder<T> removeHeader(String name) {
        headers.remove(name);
        return this;
    }

    /**
     * Adds a parameter; a null value is left out.
     */
    public OkRequestBuilder<T> addParams(String key, String value) {
        if (key != null && value != null)
            params.put(key, value);
        return this;
    }

    public OkRequestBuilder<T> addParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                addParams(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public OkRequestBuilder<T> callback(WebCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public abstract OkRequest<T> build();

    protected Headers buildHeaders() {
        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.set(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    protected void checkUrl() {
        if (url == null || url.length() == 0)
            throw new IllegalArgumentException("url can not be empty");
    }
}
