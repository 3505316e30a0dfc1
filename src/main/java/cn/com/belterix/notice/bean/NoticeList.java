package cn.com.belterix.notice.bean;

public class NoticeList {
}
