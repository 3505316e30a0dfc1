/*
 * Shared codes for elective rounds, course states and course properties, plus mutable static
 * fields that hold the current elective's id, name, time window and odd flag for the whole
 * process.
 */
package cn.com.belterix.courseelective.bean;

public class CourseElectiveConstants {
    public static final String ELECTIVE_COMPLETE_STATUS_DONE = "1";
    public static final String ELECTIVE_COMPLETE_STATUS_UNDONE = "0";
    public static final int ELECTIVE_TYPE_XDXD_JIECI = 0;//0:限定选修学生按届次选课
    public static final int ELECTIVE_TYPE_XDXD_MENSHU = 1;//1:限定选修学生按门数选课
    public static final int ELECTIVE_TYPE_YXJ = 2;//2:意向选课 
    public static final int ELECTIVE_COURSE_STATUS_NOT_START = 0;
    public static final int ELECTIVE_COURSE_STATUS_DOING = 1;
    public static final int ELECTIVE_COURSE_STATUS_FINISH = 2;
    
    public static final int COURSE_STATUS_ALL = 0;
    public static final int COURSE_STATUS_AVAILABLE = 1;
    public static final int COURSE_STATUS_SELECTED = 2;
    public static final int COURSE_STATUS_UNAVAILABLE = 3;
    public static final int COURSE_STATUS_CANCLE = 4;

    public static final int COURSE_PROPERTY_NORMAL = 0;
    public static final int COURSE_PROPERTY_ODD = 1;
    public static final int COURSE_PROPERTY_EVEN = 2;
    
    /**
     * CourseElectiveHelper.isOverTime writes this as epoch milliseconds each time it parses the
     * times, so the value from the most recent call is the one kept.
     */
    public static long startTimeStamp;
    public static long endTimeStamp;
    public static String electiveId;
    public static String electiveName;
    public static boolean oddFlag = false;
}
