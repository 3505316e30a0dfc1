package cn.com.belterix.clover.entity;

/**
 * Room part of a property QR code reply ("fj"); the app keeps it as it came and reads nothing of it.
 */
public class RoomInfo {
}
