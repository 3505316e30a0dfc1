package cn.com.belterix.lechat.core.model;

public class ContactListModel {
}
