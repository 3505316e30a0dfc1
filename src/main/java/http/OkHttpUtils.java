package http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.utils.Constants;

import http.request.GetRequestBuilder;
import http.request.PostRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Entry point of the small okhttp wrapper: get() and post() start a request builder; the built
 * OkRequest runs synchronously (synExecute) or in the background (asynExecute), in which case the
 * WebCallback results arrive on the main thread. All requests share one client, which keeps the
 * server's cookies for the session, and carry the app's User-Agent and, once signed in to the
 * platform, its Authorization token (a builder may replace or remove both).
 */
public class OkHttpUtils {

    private static final long CONNECT_TIMEOUT = 15;
    private static final long READ_TIMEOUT = 30;
    private static final long WRITE_TIMEOUT = 60;

    private static volatile OkHttpClient sClient;
    private static volatile Handler sMainHandler;

    private OkHttpUtils() {
    }

    public static <T> GetRequestBuilder<T> get() {
        return new GetRequestBuilder<T>(defaultHeaders());
    }

    /**
     * A GET builder whose headers are the defaults plus the given ones (the given ones win).
     */
    public static <T> GetRequestBuilder<T> get(Map<String, String> headers) {
        Map<String, String> all = defaultHeaders();
        if (headers != null)
            all.putAll(headers);
        return new GetRequestBuilder<T>(all);
    }

    public static <T> PostRequestBuilder<T> post() {
        return new PostRequestBuilder<T>(defaultHeaders());
    }

    public static OkHttpClient getClient() {
        if (sClient == null) {
            synchronized (OkHttpUtils.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                            .cookieJar(new SessionCookieJar())
                            .build();
                }
            }
        }
        return sClient;
    }

    /**
     * Runs task on the main thread: at once when already there, otherwise posted to it.
     */
    public static void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        if (sMainHandler == null) {
            synchronized (OkHttpUtils.class) {
                if (sMainHandler == null)
                    sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(task);
    }

    private static Map<String, String> defaultHeaders() {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        AppContext app = AppContext.getInstance();
        String userAgent = app != null ? app.getUserAgent() : null;
        if (!TextUtils.isEmpty(userAgent))
            headers.put("User-Agent", userAgent);
        if (!TextUtils.isEmpty(Constants.leXueToken))
            headers.put("Authorization", Constants.leXueToken);
        return headers;
    }

    /**
     * Keeps the cookies each host set during this run of the app and sends back the ones that are
     * still valid for the request's URL.
     */
    private static class SessionCookieJar implements CookieJar {

        private final Map<String, List<Cookie>> store = new HashMap<String, List<Cookie>>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            List<Cookie> kept = store.get(url.host());
            if (kept == null) {
                kept = new ArrayList<Cookie>();
                store.put(url.host(), kept);
            }
            for (Cookie cookie : cookies) {
                // A new cookie replaces the one of the same name, domain and path.
                for (int i = kept.size() - 1; i >= 0; i--) {
                    Cookie old = kept.get(i);
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path()))
                        kept.remove(i);
                }
                kept.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<Cookie>();
            List<Cookie> kept = store.get(url.host());
            if (kept == null)
                return result;
            long now = System.currentTimeMillis();
            for (int i = kept.size() - 1; i >= 0; i--) {
                Cookie cookie = kept.get(i);
                if (cookie.expiresAt() < now) {
                    kept.remove(i);
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
