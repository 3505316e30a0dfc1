/*
 * Int codes telling whether a chat message was received (0) or sent (1).
 */
package cn.com.belterix.clover.service.xmpp.status;

/**
 * 说明：消息类型
 */
public class MsgType {
	public static final int RECEIVE_TYPE = 0; // 接收到的消息
	public static final int SEND_TYPE = 1;    //发送的消息
}
