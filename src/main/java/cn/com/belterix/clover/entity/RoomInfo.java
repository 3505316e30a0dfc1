package cn.com.belterix.clover.entity;

public class RoomInfo {
}
