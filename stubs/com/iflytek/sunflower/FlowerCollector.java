package com.iflytek.sunflower;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for iFlytek's FlowerCollector statistics: nothing is sent anywhere; onEvent only counts
 * the events per id in this process.
 */
public class FlowerCollector {

    private static final HashMap<String, Integer> sEventCounts = new HashMap<String, Integer>();

    private FlowerCollector() {
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> params) {
        synchronized (sEventCounts) {
            Integer count = sEventCounts.get(eventId);
            sEventCounts.put(eventId, count == null ? 1 : count + 1);
        }
    }

    /** How many times eventId was reported in this process. */
    public static int getEventCount(String eventId) {
        synchronized (sEventCounts) {
            Integer count = sEventCounts.get(eventId);
            return count == null ? 0 : count;
        }
    }
}
