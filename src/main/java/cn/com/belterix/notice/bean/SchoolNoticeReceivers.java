package cn.com.belterix.notice.bean;

public class SchoolNoticeReceivers {
}
