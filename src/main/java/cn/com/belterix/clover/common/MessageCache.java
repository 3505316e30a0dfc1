/*
 * Holds the single most recent message string for the process. getInstance gives a lazily created
 * singleton, but the AtomicReference is static, so every MessageCache, including ones made with
 * the public constructor, reads and writes the same slot.
 */
package cn.com.belterix.clover.common;

import java.util.concurrent.atomic.AtomicReference;

public class MessageCache {

    private static volatile MessageCache instance;

    /**
     * The msg argument is ignored; nothing is stored here.
     */
    private MessageCache(String msg) {
    }

    public MessageCache() {
        this("");
    }

    public static MessageCache getInstance() {
        if (null == instance) {
            synchronized (MessageCache.class) {
                if (null == instance) {
                    instance = new MessageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Null until the first addCache, and each addCache replaces the value before it.
     */
    private static final AtomicReference<String> cache = new AtomicReference<>();

    public void addCache(String msg) {
        cache.set(msg);
    }


    public String getCache() {
        return cache.get();
    }

}
