/*
 * Builds outgoing chat messages and hands them to XmppChatService through an Intent with action
 * "send_norm_msg", carrying the message under "m", the peer id under "f" and the send type under
 * "s". sendForwardMsg copies the content and message type of an existing message into a new one
 * with a fresh UUID and the current time, stores it through XmppDbTool, then calls sendMessage.
 * sendMessage updates the stored media record for messages that are not of the received type and
 * starts the service. The int constants are the values used in a message's type and messageType
 * fields.
 */
package cn.com.belterix.chat.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatModel {

    /**
     * Used as a constructor argument for each forwarded message, and as the value given to setR
     * for a teacher's point-to-point forward.
     */
    public static final int ID_OUTER = -1;

    /**
     * 消息类型，主要用于和自定义系统信息做区分（类型字段只有一个数字，而正常的消息类型在这个字段会有XXXX:YYYY的形式，以此做区分）
     */
    public static final int CUS_SYSTEM_TYPE = 3;
    public static final int INVALID_SYS = -1;
    /**
     * 点对点消息
     */
    public static final int RECEIVE_TYPE = 0;
    /**
     * 发送点对点消息
     */
    public static final int SEND_TYPE = 1;
    
    public static final String SEND_MESSAGE_FAIL =  "cn.com.belterix.clover.xm.send.fail"; //发送消息失败
    /**
     * 系统消息
     */
    public static final int SYSTEM_TYPE = 2;
    public static final int TYPE_FOLDER = 4;

    /**
     * 默认的text类型,与xmppmsg的messagetype对应
     */
    public static final int TYPE_TEXT = 0;
    
    /**
     * 图片类型,与xmppmsg的messagetype对应
     */
    public static final int TYPE_PICTURE = 1;
    
    /**
     * 语音类型,与xmppmsg的messagetype对应
     */
    public static final int TYPE_VOICE = 2;
    
    /**
     * 文件类型,与xmppmsg的messagetype对应
     */
    public static final int TYPE_FILE = 3;
    
    /**
     * 点对点消息接收文件消息type，自定义，不做消息类型用.
     */
    public static final int REC_FILE_TYPE = 4;
    /**
     * 点对点消息发送文件消息type，自定义，不做消息类型用.
     */
    public static final int SEN_FILE_TYPE = 5;
    /**
     * 点对点消息接收视频消息type，自定义，不做消息类型用.
     */
    public static final int REC_VIDEO_TYPE = 6;
    /**
     * 点对点消息发送视频消息type，自定义，不做消息类型用.
     */
    public static final int SEN_VIDEO_TYPE = 7;

    /**
     * Both sendForwardMsg and sendMessage rewrite this type to TYPE_FILE before the Intent is
     * built, so the service never receives it.
     */
    public static final int TYPE_SHOOT = 99;

    /**
     * Supplies the account name and the group friend id for forwarded messages.
     */
    private ChatUtils builder;

    
    private Context mContext;

    /**
     * 图片等压缩图
     */
    public static final String TYPE_TRANS = "type_trans";
    
    /**
     * Database helper used by sendMessage; sendForwardMsg fetches the instance again through
     * getInstance instead of using this field.
     */
    private XmppDbTool dbProxy;
    
    public ChatModel(Context context) {
    	this.mContext = context;
    	dbProxy = XmppDbTool.getInstance(context);
    	builder = new ChatUtils();
    }
    
    /**
     * When groupId is set and fid is null, the group friend id from ChatUtils becomes the target.
     * The new UUID makes the forwarded copy a separate record from the original.
     */
    public void sendForwardMsg(XmppMsg message,String fid,String fname,String groupId,String groupName) {
    	String uuid = StringUtils.getUUID();
    	if (groupId != null && fid == null) {
    		fid = builder.getGroupFriendId();
    	}
    	XmppMsg msg = new XmppMsg(uuid, builder.getAccountName(),groupId,groupName,fid,
    			message.getMessage(), new Date(), 1, 0, ID_OUTER, message.getMessageType());
    	msg.setXmppBean(message.getXmppBean());
    	
    	// A non-empty thumbnail URL gets the query parameter t=type_trans added through
    	// HttpUtils.formatUrl, so it points at the compressed version that TYPE_TRANS names.
    	if (!TextUtils.isEmpty(msg.getThumb())) {
    		Map<String, Object> params = new HashMap<>();
    		params.put("t", TYPE_TRANS);
    		msg.setThumb(HttpUtils.formatUrl(msg.getThumb(),params));
    	}
    	if (msg.getMessageType() == TYPE_SHOOT) {
    		msg.setMessageType(TYPE_FILE);
    	}
    	
    	msg.setUserName(fname);
    	if (AppContext.getInstance().getHost().isTeacher() && groupId == null) { //老师点对点消息
    		msg.setR(ID_OUTER);
    	}
    	// The local record is inserted before the service starts, so it exists when the service
    	// later reads or updates its send status by UUID.
    	XmppDbTool.getInstance(mContext).insertInnerMessage(msg);
        // Passes RECEIVE_TYPE (0) as the send type, which the list below describes as receiving
        // all messages.
        sendMessage(msg, fid,RECEIVE_TYPE);
    }
    
    /**
     * 执行发送动作,这里应该不用区分 是点对点还是 群聊的
     *
     * @param xMsg 消息
     * @param fid  对方id
     * @param sendType type=0,接收全部消息
     * type=1,只接收家长
     * type=2,只接收班级
     * type=3,只有点对点消息
     * type=4,只有系统消息
     * type=5,只有针对自己的消息
     * type=6,老师接收家长回复的消息
     * type=7,接收文件消息
     * type=8,接收所有班级消息和个人消息
     */
    public void sendMessage(XmppMsg xMsg, String fid,int sendType) {

		LogUtils.e("sendMessage...");
    	// Messages of RECEIVE_TYPE (0) skip the media record update.
    	if (xMsg.getType() != RECEIVE_TYPE) {
    		dbProxy.updateMediaMessage(xMsg);
    	}

    	if (xMsg.getMessageType() == TYPE_SHOOT) {
    		xMsg.setMessageType(TYPE_FILE);
    	}

    	// XmppChatService is an IntentService, so each send is queued and handled in turn on its
    	// worker thread.
    	Intent intent = new Intent(mContext, XmppChatService.class);
    	intent.putExtra("m", xMsg);
		intent.putExtra("f",fid);
		intent.putExtra("s",sendType);

    	intent.setAction("send_norm_msg");
    	mContext.startService(intent);
    
    }
}
