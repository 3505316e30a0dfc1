package cn.com.belterix.courseelective.bean;

import java.io.Serializable;

/**
 * Common part of the course-elective replies: success and message, and the elective period
 * (startTime, endTime) with the server's current time, all as "yyyy-MM-dd HH:mm:ss", so the
 * screens can tell whether choosing is still open.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private String startTime;
    private String endTime;
    private String serverTime;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getServerTime() {
        return serverTime;
    }
}
