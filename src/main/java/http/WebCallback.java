package http;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Result handler of an OkRequest. parseNetworkResponse turns the response into the result on the
 * background thread that received it; onSuccess or onFailure then run on the main thread.
 * onProgress reports the bytes sent of a request body; returning false cancels the transfer.
 */
public abstract class WebCallback<T> {

    /**
     * Runs off the main thread; the response body is closed after it returns.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T result);

    /**
     * A failed connection, an HTTP error status or an exception thrown by parseNetworkResponse.
     */
    public abstract void onFailure(Exception e);

    /**
     * current of total bytes sent; false stops the transfer.
     */
    public abstract boolean onProgress(long total, long current);

    /**
     * WebCallback with empty handlers, whose parseNetworkResponse reads the body as JSON into the
     * result type: the class given to the constructor, or else the type argument written where the
     * callback is created (new SimpleCallback<List<Foo>>() {...}). Without a concrete type, or
     * for String, the body text itself is the result.
     */
    public static class SimpleCallback<T> extends WebCallback<T> {

        private final Type resultType;

        public SimpleCallback() {
            this.resultType = typeArgument(getClass());
        }

        public SimpleCallback(Class<T> resultClass) {
            this.resultType = resultClass;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T parseNetworkResponse(Response response) throws Exception {
            String body = response.body() != null ? response.body().string() : null;
            if (resultType == null || resultType == Object.class || resultType == String.class)
                return (T) body;
            return new Gson().fromJson(body, resultType);
        }

        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFailure(Exception e) {
        }

        @Override
        public boolean onProgress(long total, long current) {
            return true;
        }

        /**
         * The concrete type bound to SimpleCallback's T by the class hierarchy of clazz, or null
         * when it is left open (a plain new SimpleCallback<Foo>() without a body).
         */
        private static Type typeArgument(Class<?> clazz) {
            Class<?> current = clazz;
            while (current != null && current.getSuperclass() != SimpleCallback.class) {
                current = current.getSuperclass();
            }
            if (current == null)
                return null;
            Type superType = current.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (argument instanceof Class || argument instanceof ParameterizedType
                        || argument instanceof java.lang.reflect.GenericArrayType)
                    return argument;
            }
            return null;
        }
    }
}
