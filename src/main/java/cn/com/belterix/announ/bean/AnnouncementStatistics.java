package cn.com.belterix.announ.bean;

/**
 * Reply of who read an announcement; no field of it is read in the app.
 */
public class AnnouncementStatistics {
}
