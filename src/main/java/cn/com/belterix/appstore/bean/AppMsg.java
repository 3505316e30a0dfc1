package cn.com.belterix.appstore.bean;

public class AppMsg {
}
