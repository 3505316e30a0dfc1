package cn.com.belterix.clover.utils;

/**
 * Lazily created single instance: the subclass says how to build it in create(), and get()
 * builds it once, on first use, and hands back the same object from then on.
 */
public abstract class Singleton<T> {

    private volatile T mInstance;

    protected abstract T create();

    public final T get() {
        T instance = mInstance;
        if (instance == null) {
            synchronized (this) {
                instance = mInstance;
                if (instance == null) {
                    instance = create();
                    mInstance = instance;
                }
            }
        }
        return instance;
    }
}
