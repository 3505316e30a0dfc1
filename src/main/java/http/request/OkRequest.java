package http.request;

import http.OkHttpUtils;
import http.WebCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request. synExecute runs it on the calling thread and hands back the response (the
 * caller closes it); asynExecute queues it, parses the response with the callback in the
 * background and reports onSuccess or onFailure on the main thread. A cancelled request reports
 * nothing.
 */
public class OkRequest<T> {

    private final Request request;
    private final WebCallback<T> callback;
    private volatile Call call;
    private volatile boolean canceled;

    OkRequest(Request request, WebCallback<T> callback) {
        this.request = request;
        this.callback = callback;
    }

    public Response synExecute() throws IOException {
        call = OkHttpUtils.getClient().newCall(request);
        if (canceled)
            call.cancel();
        return call.execute();
    }

    /**
     * Queues the request and returns this request, so it can be kept to cancel it.
     */
    public OkRequest<T> asynExecute() {
        call = OkHttpUtils.getClient().newCall(request);
        if (canceled)
            call.cancel();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverFailure(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code() + " " + response.message()
                                + " for " + request.url());
                    if (callback == null)
                        return;
                    final T result = callback.parseNetworkResponse(response);
                    if (isCanceled())
                        return;
                    OkHttpUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isCanceled())
                                callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    deliverFailure(e);
                } finally {
                    response.close();
                }
            }
        });
        return this;
    }

    private void deliverFailure(final Exception e) {
        if (callback == null || isCanceled())
            return;
        OkHttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled())
                    callback.onFailure(e);
            }
        });
    }

    /**
     * Stops the request; its callback is not called any more.
     */
    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null)
            current.cancel();
    }

    /**
     * True once the request was started by synExecute or asynExecute.
     */
    public boolean isExecuted() {
        Call current = call;
        return current != null && current.isExecuted();
    }

    private boolean isCanceled() {
        Call current = call;
        return canceled || (current != null && current.isCanceled());
    }
}
