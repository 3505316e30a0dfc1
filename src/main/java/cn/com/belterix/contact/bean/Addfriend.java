package cn.com.belterix.contact.bean;

public class Addfriend {
}
