package cn.com.belterix.clover.model;

public class TreeNode {
}
