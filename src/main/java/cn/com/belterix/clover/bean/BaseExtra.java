package cn.com.belterix.clover.bean;

/**
 * Common part of the extras of the group system messages: who did it.
 */
public class BaseExtra {

    private String uid;
    private String name;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }
}
