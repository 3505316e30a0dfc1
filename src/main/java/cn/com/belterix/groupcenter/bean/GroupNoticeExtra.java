package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.bean.BaseExtra;

/**
 * Extras of a "new group notice" system message; the chat row only shows who posted it.
 */
public class GroupNoticeExtra extends BaseExtra {
}
