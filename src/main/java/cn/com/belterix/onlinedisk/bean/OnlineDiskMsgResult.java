package cn.com.belterix.onlinedisk.bean;

public class OnlineDiskMsgResult {
}
