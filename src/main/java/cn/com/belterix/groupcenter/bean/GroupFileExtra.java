package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.bean.BaseExtra;

/**
 * Extras of a "new group file" system message; the chat row only shows who uploaded it.
 */
public class GroupFileExtra extends BaseExtra {
}
