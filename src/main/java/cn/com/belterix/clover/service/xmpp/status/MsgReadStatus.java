package cn.com.belterix.clover.service.xmpp.status;

/**
 * 说明： 消息已读状态
 */
public class MsgReadStatus {
	/**
	 * Read flag; 0 means read and 1 means unread.
	 */
	public static final int HAS_READ = 0; //已读
	public static final int NOT_READ = 1; //未读
}
