/*
 * Process-wide event bus built on java.util.Observable. Senders wrap an int code, with an optional
 * payload, in a pooled android.os.Message, or pass any object directly, and every registered
 * Observer's update runs synchronously on the sender's thread. Observable notifies nobody unless
 * setChanged comes first, so every send path calls it before notifyObservers. The int constants
 * are the codes placed in Message.what.
 */
package cn.com.belterix.clover.common;

import android.os.Message;

import java.util.Observable;

public class MsgObservable extends Observable {
	
	/**
	 * Some codes share bits with others: 0x22 is TYPE_DELETE_FRIEND_SUCCESS | TYPE_COMMENT_MSG,
	 * and 0x88 is 0x80 | 0x08. Observers must therefore compare what by equality, not with bit
	 * masks.
	 */
	public static final int TYPE_AD_MSG = 0x01;
	/** 评论消息类型  */
	public static final int TYPE_COMMENT_MSG = 0x02;
	/** 赞消息类型 */
	public static final int TYPE_PRAISE_MSG = 0x04;
	/** 删除说说类型 */
	public static final int TYPE_FEED_DEL_MSG = 0x08;
	/** 作业成功提交 */
	public static final int TYPE_HOMEWORK_SUBMIT_SUCCESS = 0x10;
	/** 成功删除朋友 */
	public static final int TYPE_DELETE_FRIEND_SUCCESS = 0x20;
	/** 查看完成一条公告 */
	public static final int TYPE_READ_ANNOUNCEMENT = 0x22;
	/** 启动网页应用 */
	public static final int TYPE_LAUNCHER_WEB_APP = 0x44;
	/** 启动本地应用 */
	public static final int TYPE_LAUNCHER_NATIVE_APP = 0x222;
	/** 重新加载班级列表 */
	public static final int TYPE_RELOAD_CLASSES = 0x200;
	/** 活动作品上传成功 */
	public static final int TYPE_ACTIVITY_OPUS_UPLOAD_SUCCESS = 0x40;
	/** 刷新活动 编辑、新增*/
	public static final int TYPE_ACTIVITY_EDIT_SUCCESS = 0x100;
	/** 刷新删除活动作品后*/
	public static final int TYPE_ACTIVITY_OPUS_DELETE_SUCCESS = 0x80;
	/** 班级文件上传成功 */
	public static final int CLASS_FILE_UPLOAD_SUCCESS = 0x20000;
	/** 微课播放 */
	public static final int TYPE_WEIKE_PLAY = 0x00400;
	/** 获者有新的说说 */
	public static final int HAS_NEW_TWEET = 0x10000;
	/** 退出 */
	public static final int TYPE_EXIT = 0x88;
	/** 关注该微课 */
	public static final int TYPE_WATCH_THIS_WEIKE = 0x44400;
	/** 代表邮件标星 */
	public static final int TYPE_MAIL_STAR = 0x8880000;
	/** 代表邮件取消标星 */
	public static final int TYPE_MAIL_NOT_STAR = 0x11100000;
	
	public static final int SET_VOICE_PLAY_STATE = 0x11;
	
	/** 刷新联系人缓存 */
	public static final int TYPE_REFRESH_CONTACT_CACHE = 0x00008000;
	/**表示回执已成功发送**/
	public static final int TYPE_RECEIPT_SENDED = 0x00004000;
	
	/**投票删除通知 */
	public static final int TYPE_VOTE_DELETE_AT_ME = 0x00003000;
	
	/**投票刷新通知 */
	public static final int TYPE_VOTE_REFRESH_AT_ME = 0x00002000;
	
	/**投票刷新通知 */
	public static final int TYPE_VOTE_REFRESH = 0x00001000;
	
	/**表示是关于班级的信息*/
	public static final int TYPE_GROUP_INFO = 0x00000800;
	
	/**表示当前是修改签名*/
	public static final int TYPE_HANDLER_SIGNATURE = 0x00006000;
	
	/** 云盘移动成功 */
	public static final int TYPE_ONLINEDISK_MOVE_SUCCESS = 0x22200000;
	/** 云盘下载错误 */
	public static final int TYPE_CLOUD_DOWNLOAD_ERROR = 0x00000444;

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object.
	 */
	private static volatile MsgObservable instance;
	
	public static MsgObservable getInstance(){
		if(instance == null) {
			synchronized (MsgObservable.class) {
				if(instance == null) {
					instance = new MsgObservable();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 发送空消息实体
	 * @param what
	 */
	public final void sendEmptyMessage(int what){
		// Taken from Android's global Message pool and not recycled here; every observer receives
		// the same object.
		Message msg = Message.obtain();
		msg.what = what;
		notifyMsgObservers(msg);
	}
	
	/**
	 * 发送消息实体
	 * @param what 消息类型
	 * @param obj 对象
	 */
	public final void sendMessage(int what, Object obj){
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		notifyMsgObservers(msg);
	}
	
	/**
	 * 发送自定义对象结果
	 * @param object
	 */
	public final void sendObjectResult(Object object) {
		// Observers get the raw object rather than a Message, so update must check the argument's
		// type.
		setChanged();
		notifyObservers(object);
	}
	
	public void notifyMsgObservers(Message msg) {
		setChanged();
        notifyObservers(msg);
	}
	
	/**
	 * Removes every observer; the singleton remains, and observers added later are notified again.
	 */
	public void destory() {
		deleteObservers();
	}
}
