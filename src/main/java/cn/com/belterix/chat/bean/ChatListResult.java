/*
 * Holds a MsgResult reply that adds a list of ChatBean entries, each with ids, text, type and a
 * timestamp, plus a thisSyncTime value.
 */
package cn.com.belterix.chat.bean;

import cn.com.belterix.clover.entity.MsgResult;

import java.util.List;

public class ChatListResult extends MsgResult {
	public List<ChatBean> list;
	public long thisSyncTime;

	public static class ChatBean {
		public long id;
		/**
		 * 消息标识
		 */
		public String msg_id;
		/**
		 * 群ID
		 */
		public long fid;
		/**
		 * 消息内容
		 */
		public String msg;
		/**
		 * 消息类型
		 */
		public String tid;
		/**
		 * 群名称
		 */
		public String name;
		/**
		 * 时间戳
		 */
		public long scrq;
	}
}
