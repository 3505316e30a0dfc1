package cn.com.belterix.groupcenter.bean;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * Reply of deleting a group notice, file, album or picture.
 */
public class GroupDeleteNoticeModel extends MsgResult {
}
