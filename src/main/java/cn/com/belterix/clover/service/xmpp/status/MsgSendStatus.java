package cn.com.belterix.clover.service.xmpp.status;

/**
 * 说明：消息发送状态
 */
public class MsgSendStatus {
	/**
	 * PENDING and SUCCESS share -2, so a stored -2 cannot tell them apart.
	 */
	public static final int FAIL = 1; //发送失败
	public static final int COMPLETE = 3; //发送完成(聊天记录)
	public static final int DELETE = 2; //已删除
	public static final int ING = -1; //正在发送
	public static final int PENDING = -2; //待发送
	public static final int SUCCESS= -2; //发送成功
	public static final int LOCAL = 4;   //本地
	public static final int SEAT = 5;    //占位
}
