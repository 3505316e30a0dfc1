package cn.com.belterix.announ.bean;

/**
 * A top column of the school announcements, as the announcement home lists them; it opens the
 * announcement list of the column and its sub columns.
 */
public class AnnouncementOneClassify extends AnnouncementClassify {
}
