/*
 * An Android Handler that holds its target only through a WeakReference, so get() returns null
 * once the target is collected; handleMessage does nothing unless a subclass overrides it.
 */
package cn.com.belterix.clover.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler<T> extends Handler {
    WeakReference<T> reference;

    public WeakReferenceHandler(T object) {
        reference = new WeakReference<T>(object);
    }

    public T get() {
        return reference.get();
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
