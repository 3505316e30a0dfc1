package cn.com.belterix.clover.entity;

public class MsgResult {
}
