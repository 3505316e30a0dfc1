package cn.com.belterix.lechat.core.entity;

public class Contact {
}
