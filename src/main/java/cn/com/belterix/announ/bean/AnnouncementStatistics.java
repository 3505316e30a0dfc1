package cn.com.belterix.announ.bean;

public class AnnouncementStatistics {
}
