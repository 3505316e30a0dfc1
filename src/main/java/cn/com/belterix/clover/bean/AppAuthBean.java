package cn.com.belterix.clover.bean;

public class AppAuthBean {
}
