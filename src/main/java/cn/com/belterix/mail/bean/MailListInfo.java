package cn.com.belterix.mail.bean;

public class MailListInfo {
}
