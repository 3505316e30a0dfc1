package cn.com.belterix.clover.album.model;

import cn.com.belterix.clover.entity.MsgResult;

/**
 * Plain reply of an action (join a group or class, mark a notice...): success and msg.
 */
public class SuccessMessageModel extends MsgResult {
}
