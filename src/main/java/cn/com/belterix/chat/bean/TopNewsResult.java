/*
 * A MsgResult reply that adds a chatTopId, read and written through its getter and setter.
 */
package cn.com.belterix.chat.bean;

import cn.com.belterix.clover.entity.MsgResult;

public class TopNewsResult extends MsgResult {
	private long chatTopId;

	public long getChatTopId() {
		return chatTopId;
	}

	public void setChatTopId(long chatTopId) {
		this.chatTopId = chatTopId;
	}
	
}
