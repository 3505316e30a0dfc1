/*
 * Remembers up to CACHE_LIMIT recent strings so that the same message content is accepted only
 * once.
 */
package cn.com.belterix.clover.common;

import java.util.LinkedList;

/**
 * 消息去重
 */
public class MsgCache {


    /**
     * 缓存上限
     */
    private static int CACHE_LIMIT = 100;

    /**
     * Read and changed only inside synchronized(history), and never reassigned, so the lock object
     * stays the same.
     */
    private  volatile LinkedList<String> history = new LinkedList<>();

    /**
     * Returns true only for content not already stored. With 100 held, a new 101st string is
     * added, then poll removes the oldest, which can later be accepted again. A duplicate returns
     * false and does not move its entry; contains scans the list in linear time.
     */
    public  boolean add(String content) {
        synchronized (history) {
            boolean isAdded = false;
            if (!history.contains(content)) {
                history.add(content);
                if (history.size() > CACHE_LIMIT) {
                    history.poll();
                }
                isAdded = true;
            }
            return isAdded;
        }
    }

}
