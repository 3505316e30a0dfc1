package cn.com.belterix.appstore.bean;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * Reply of the app category list; the app reads no more than success and msg of it.
 */
public class AppCategoryResult extends MsgResult {
}
