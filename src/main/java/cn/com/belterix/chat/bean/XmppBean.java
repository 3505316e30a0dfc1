package cn.com.belterix.chat.bean;

public class XmppBean {
}
