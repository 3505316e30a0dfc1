package cn.com.belterix.platcontacts.bean;

public class TreeNodeDTO {
}
