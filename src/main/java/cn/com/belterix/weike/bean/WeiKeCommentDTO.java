package cn.com.belterix.weike.bean;

public class WeiKeCommentDTO {
}
