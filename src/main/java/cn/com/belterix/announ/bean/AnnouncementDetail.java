package cn.com.belterix.announ.bean;

/**
 * Reply of the announcement details; no field of it is read in the app.
 */
public class AnnouncementDetail {
}
