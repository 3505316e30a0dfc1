package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.channels.ClosedByInterruptException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.lidroid.xutils.http.callback.RequestCallBackHandler;

import http.WebCallback;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * The app's HTTP client for its backend. One instance (the "httpUtils" bean) holds the backend's
 * host; callers build their URLs from it ("services/lexin/...") and call these methods from
 * background threads: every call is synchronous and returns the response body as text, mostly
 * JSON the caller parses.
 *
 * GET parameters go into the URL ({@link #formatUrl}); POST parameters are sent as a form, or as
 * multipart form data when files are attached. A token, where given, is sent as the Authorization
 * header. A context, where given, is used to check the network first. Failures arrive as
 * HttpException: no network, no answer, or an error status whose body is not JSON (an error
 * status with a JSON body is returned, so callers can show the server's message).
 */
public class HttpUtils {

    /** Message of the HttpException of an upload that was cancelled or interrupted. */
    public static final String MSG_INTERRUPTED = "thread interrupted";

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /** The application context, kept from the first call that gives a context. */
    private static volatile Context appContext;

    /** The backend's base address, ending with a slash. */
    private String host;

    public HttpUtils() {
        this(System.getProperty("clover.server", "https://api.host.example/"));
    }

    public HttpUtils(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The URL with the parameters appended as a query ("?" or, when the URL has a query already,
     * "&"). Values are appended as they are: callers encode the ones that need it (search text)
     * beforehand. A null or empty map leaves the URL unchanged.
     */
    public static String formatUrl(String url, Map<String, ?> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        if (url.endsWith("?") || url.endsWith("&")) {
            separator = 0;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            for (String value : valuesOf(entry.getValue())) {
                if (separator != 0) {
                    builder.append(separator);
                }
                builder.append(entry.getKey()).append('=').append(value);
                separator = '&';
            }
        }
        return builder.toString();
    }

    // ------------------------------------------------------------------ GET

    public String httpGetForString(String url) throws HttpException {
        return httpGetForString(null, null, url);
    }

    public String httpGetForString(Context context, String url) throws HttpException {
        return httpGetForString(null, context, url);
    }

    /** GET with the token as the Authorization header. */
    public String httpGetForString(String token, Context context, String url) throws HttpException {
        checkNetwork(context);
        Request.Builder request = newRequest(url, token, null);
        return execute(context, CLIENT.newCall(request.get().build()));
    }

    /** The picture at the URL, or null when the body is not a picture. */
    public Bitmap getNetBitmap(String url) throws HttpException {
        Response response = call(null, CLIENT.newCall(newRequest(url, null, null).get().build()));
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new HttpException("HTTP " + response.code() + " for " + url);
            }
            byte[] bytes = body.bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new HttpException(failureMessage(null), e);
        } finally {
            response.close();
        }
    }

    // ------------------------------------------------------------------ POST

    public String httpPostForString(String url, Map<String, ?> params) throws HttpException {
        return post(null, null, url, params, null, null, null, null, null);
    }

    public String httpPostForString(String url, Map<String, ?> params, Map<String, File> files)
            throws HttpException {
        return post(null, null, url, params, files, null, null, null, null);
    }

    public String httpPostForString(Context context, String url, Map<String, ?> params) throws HttpException {
        return post(null, context, url, params, null, null, null, null, null);
    }

    /**
     * Posts the parameters and files; each file goes as a part named by its key and carrying the
     * file's own name.
     */
    public String httpPostForString(Context context, String url, Map<String, ?> params,
            Map<String, File> files) throws HttpException {
        return post(null, context, url, params, files, null, null, null, null);
    }

    /** POST with the token as the Authorization header. */
    public String httpPostForString(String token, Context context, String url, Map<String, ?> params)
            throws HttpException {
        return post(token, context, url, params, null, null, null, null, null);
    }

    /**
     * Posts the parameters and files; the i-th file (in the map's order) is sent under the i-th
     * name of fileNames, files beyond the list under their own names.
     */
    public String httpPostForString(String url, Map<String, ?> params, Map<String, File> files,
            List<String> fileNames) throws HttpException {
        return post(null, null, url, params, files, fileNames, null, null, null);
    }

    public String httpPostForString(Context context, String url, Map<String, ?> params,
            Map<String, File> files, List<String> fileNames) throws HttpException {
        return post(null, context, url, params, files, fileNames, null, null, null);
    }

    /**
     * Posts the parameters and files, reporting the bytes sent to the callback; the upload stops
     * with an HttpException ({@link #MSG_INTERRUPTED}) when the callback returns false.
     */
    public String httpPostForString(Context context, String url, Map<String, ?> params,
            Map<String, File> files, WebCallback<?> callback) throws HttpException {
        return post(null, context, url, params, files, null, progressOf(callback), null, null);
    }

    /**
     * As the WebCallback form, for the xUtils-style progress handler of the older screens: it is
     * told every step, the last one with forceUpdateUI set, and returning false stops the upload.
     */
    public String httpPostForString(Context context, String url, Map<String, ?> params,
            Map<String, File> files, final RequestCallBackHandler callbackHandler) throws HttpException {
        Progress progress = callbackHandler == null ? null : new Progress() {
            @Override
            public boolean onProgress(long total, long current) {
                return callbackHandler.updateProgress(total, current, current >= total);
            }
        };
        return post(null, context, url, params, files, null, progress, null, null);
    }

    public String httpPostForString(String token, Context context, String url, Map<String, ?> params,
            Map<String, File> files, List<String> fileNames, WebCallback<?> callback) throws HttpException {
        return post(token, context, url, params, files, fileNames, progressOf(callback), null, null);
    }

    /**
     * Uploads the files with the parameters, reporting progress to the callback; the upload stops
     * with an HttpException ({@link #MSG_INTERRUPTED}) when the callback returns false or the
     * thread is interrupted. job is the transfer the upload belongs to; the request is tagged
     * with it.
     */
    public String postWithProgress(String url, Map<String, ?> params, Map<String, File> files,
            WebCallback<?> callback, Object job) throws HttpException {
        return post(null, null, url, params, files, null, progressOf(callback), job, null);
    }

    /** As {@link #postWithProgress}, with extra request headers (User-Agent, Authorization...). */
    public String commonPostWithProgress(String url, Map<String, ?> params, Map<String, File> files,
            WebCallback<?> callback, Object job, Map<String, String> headers) throws HttpException {
        return post(null, null, url, params, files, null, progressOf(callback), job, headers);
    }

    /**
     * -1 without a network, 1 on Wi-Fi (or Ethernet), 0 on a mobile or other metered network.
     */
    @SuppressWarnings("deprecation")
    public int getNetworkType() {
        Context context = appContext != null ? appContext : AppContext.getInstance();
        if (context == null) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? 1 : 0;
    }

    // ------------------------------------------------------------------ internals

    private String post(String token, Context context, String url, Map<String, ?> params,
            Map<String, File> files, List<String> fileNames, Progress callback, Object job,
            Map<String, String> headers) throws HttpException {
        checkNetwork(context);
        RequestBody body;
        if (files != null && !files.isEmpty()) {
            body = multipartBody(params, files, fileNames);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    for (String value : valuesOf(entry.getValue())) {
                        form.add(entry.getKey(), value);
                    }
                }
            }
            body = form.build();
        }
        ProgressRequestBody progressBody = null;
        if (callback != null) {
            progressBody = new ProgressRequestBody(body, callback);
            body = progressBody;
        }
        Request.Builder request = newRequest(url, token, headers).post(body);
        if (job != null) {
            request.tag(job);
        }
        Call call = CLIENT.newCall(request.build());
        if (progressBody != null) {
            progressBody.call = call;
        }
        return execute(context, call);
    }

    private static RequestBody multipartBody(Map<String, ?> params, Map<String, File> files,
            List<String> fileNames) throws HttpException {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                for (String value : valuesOf(entry.getValue())) {
                    multipart.addPart(formPart(entry.getKey(), null), RequestBody.create(null, value));
                }
            }
        }
        int i = 0;
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            if (file == null || !file.isFile()) {
                throw new HttpException("file not found: " + (file == null ? entry.getKey() : file.getPath()));
            }
            String name = fileNames != null && i < fileNames.size() && fileNames.get(i) != null
                    ? fileNames.get(i) : file.getName();
            multipart.addPart(formPart(entry.getKey(), name), RequestBody.create(mediaTypeOf(name), file));
            i++;
        }
        return multipart.build();
    }

    /**
     * The Content-Disposition of a form field; names may hold any character (Chinese file names),
     * quotes and line breaks are escaped the way browsers do.
     */
    private static Headers formPart(String field, String fileName) {
        StringBuilder disposition = new StringBuilder("form-data; name=");
        appendQuoted(disposition, field);
        if (fileName != null) {
            disposition.append("; filename=");
            appendQuoted(disposition, fileName);
        }
        return new Headers.Builder().addUnsafeNonAscii("Content-Disposition", disposition.toString()).build();
    }

    private static void appendQuoted(StringBuilder out, String value) {
        out.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\n') {
                out.append("%0A");
            } else if (c == '\r') {
                out.append("%0D");
            } else if (c == '"') {
                out.append("%22");
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }

    private static MediaType mediaTypeOf(String fileName) {
        String ext = FileUtils.getExt(fileName).toLowerCase();
        String type = ext.length() == 0 ? null
                : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null && "amr".equals(ext)) {
            type = "audio/amr";
        }
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        return mediaType == null ? OCTET_STREAM : mediaType;
    }

    /** The text values of a parameter: one for a plain value, one each for a collection's or an array's elements. */
    private static String[] valuesOf(Object value) {
        if (value instanceof Collection) {
            Collection<?> collection = (Collection<?>) value;
            String[] values = new String[collection.size()];
            int i = 0;
            for (Object item : collection) {
                values[i++] = item == null ? "" : String.valueOf(item);
            }
            return values;
        }
        if (value != null && value.getClass().isArray()) {
            int length = Array.getLength(value);
            String[] values = new String[length];
            for (int i = 0; i < length; i++) {
                Object item = Array.get(value, i);
                values[i] = item == null ? "" : String.valueOf(item);
            }
            return values;
        }
        return new String[]{value == null ? "" : String.valueOf(value)};
    }

    private static Request.Builder newRequest(String url, String token, Map<String, String> headers)
            throws HttpException {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (RuntimeException e) {
            // null, a relative address or an unknown scheme
            throw new HttpException("bad URL: " + url, e);
        }
        if (token != null && token.length() > 0) {
            builder.header("Authorization", token);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        return builder;
    }

    /** Runs the request and returns the body as described in the class comment. */
    private static String execute(Context context, Call call) throws HttpException {
        Response response = call(context, call);
        try {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            if (response.isSuccessful() || StringUtils.isJson(text)) {
                return text;
            }
            throw new HttpException("HTTP " + response.code() + " " + response.message() + " for "
                    + call.request().url());
        } catch (IOException e) {
            throw failure(context, e);
        } finally {
            response.close();
        }
    }

    private static Response call(Context context, Call call) throws HttpException {
        try {
            return call.execute();
        } catch (IOException e) {
            throw failure(context, e);
        }
    }

    /**
     * A stopped upload (callback said stop, thread interrupted, call cancelled) becomes
     * {@link #MSG_INTERRUPTED}; anything else, timeouts included, a network error.
     */
    private static HttpException failure(Context context, IOException e) {
        if (MSG_INTERRUPTED.equals(e.getMessage()) || "Canceled".equals(e.getMessage())
                || e instanceof ClosedByInterruptException || Thread.currentThread().isInterrupted()) {
            return new HttpException(MSG_INTERRUPTED, e);
        }
        return new HttpException(failureMessage(context), e);
    }

    /** Throws when a context is given and the device has no connected network. */
    private static void checkNetwork(Context context) throws HttpException {
        if (context == null) {
            return;
        }
        if (appContext == null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            throw new HttpException(failureMessage(context));
        }
    }

    /** The app's network error text, or a plain one when there is no context or no such string. */
    private static String failureMessage(Context context) {
        Context ctx = context != null ? context : appContext;
        if (ctx != null) {
            int id = ctx.getResources().getIdentifier("ex_network_error", "string", ctx.getPackageName());
            if (id != 0) {
                return ctx.getString(id);
            }
        }
        return "network error";
    }

    /** Told the bytes sent of a request body; false stops the transfer. */
    private interface Progress {
        boolean onProgress(long total, long current);
    }

    private static Progress progressOf(final WebCallback<?> callback) {
        return callback == null ? null : new Progress() {
            @Override
            public boolean onProgress(long total, long current) {
                return callback.onProgress(total, current);
            }
        };
    }

    /**
     * Reports the bytes written to the callback as they go out, and stops the upload when the
     * callback returns false or the thread is interrupted. Stopping cancels the call, which closes
     * its connection, so the half-sent request cannot be taken up by a later one.
     */
    private static final class ProgressRequestBody extends RequestBody {

        private final RequestBody delegate;
        private final Progress callback;
        volatile Call call;

        ProgressRequestBody(RequestBody delegate, Progress callback) {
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
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    if (Thread.currentThread().isInterrupted()) {
                        throw stop();
                    }
                    super.write(source, byteCount);
                    written += byteCount;
                    if (!callback.onProgress(total, written)) {
                        throw stop();
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }

        private IOException stop() {
            Call current = call;
            if (current != null) {
                current.cancel();
            }
            return new IOException(MSG_INTERRUPTED);
        }
    }
}
