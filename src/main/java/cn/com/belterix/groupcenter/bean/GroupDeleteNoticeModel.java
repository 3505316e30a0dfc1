package cn.com.belterix.groupcenter.bean;

public class GroupDeleteNoticeModel {
}
