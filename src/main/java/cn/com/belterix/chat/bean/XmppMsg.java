/*
 * Represents one chat message as a row of the t_message table, where each pair of userid and uuid
 * must be unique, plus display state kept in @Transient fields that the database layer does not
 * store. getXmppBean packs the media and receipt fields into an XmppBean for sending. setXmppBean
 * copies a received XmppBean back, keeping the existing values where the bean carries none.
 * getSize reads a size from extras before falling back to length. Equality and hashing use uuid
 * alone, so sets and maps treat two objects with the same uuid as one message, whatever their id
 * or userid.
 */
package cn.com.belterix.chat.bean;

import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.util.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Constraint;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Xmpp消息类
 *
 */
@Table(name = "t_message")
@Constraint(name = "userServerId", columns = "userid,uuid") 
public class XmppMsg implements Serializable{
	private static final long serialVersionUID = -5784925111274269631L;
	@Id
	private long id;
	@Column
	private String userid;
	@Column
	private String groupId;
	private String groupName;
	@Column
	private String friendid;
	@Column
	private String message;
	@Column
	private int type;
	@Column
	private int isread;
	/**
	 * Objects built with the no-argument constructor start at -2; the full constructor replaces
	 * this with its sendStatus argument.
	 */
	@Column
	private int sendStatus = -2;
	@Column
	private Date transtime;
	@Column
	private String uuid;
	@Column
	private String rid;
	//发送消息时的消息类型
	@Expose
	@SerializedName("mc")
	@Column
	private int messageType;
	private int sys = 0;
	private String name;
	// 回执状态
	private int r;
	private boolean isTrans;
	private String thumb;
	private String source;
	private String userName;
	private long length;
	//根据type 类型的不同 extras代表不同的意思 用于不同类型的消息
	private String extras;
	private String sysType;
	/**
	 * 消息屏蔽状态
	 */
	private int shieldStatus;
	private int w;//图片或者视频宽度
	private int h;//图片或者视频高度
	private boolean isDirectory;
	/**
	 * Prefix that getSize looks for in extras; the digits are read from just after these five
	 * characters, so "size:2048" yields 2048.
	 */
	public final static String PRE_SIZE = "size:";
	//本地图片或者视频资源地址
	private String localPath;
	private int progress = -1;
	
	//本地视频缩略图路径
	private String thumbPath;
	
	@Transient 
	private boolean isTopNews; // 置顶消息
	@Transient
	private String fromUid;
	@Transient
	private int notread;
	@Transient
	private boolean isPlayAudio;
	@Transient
	private HashMap<String, Object> content;
	@Transient
	private int groupMemberCount;
	
	public XmppMsg(){};
	/**
	 * Sets only the listed fields: id stays 0, progress stays -1, sys stays 0, and sendStatus
	 * takes the passed value instead of -2.
	 */
	public XmppMsg(String uuid, String userid, String groupId, String groupName,  
			String friendid, String message, Date transtime, 
			int type,  int isread, int sendStatus, int messageType) {
		super();
		this.uuid = uuid;
		this.userid = userid;
		this.groupId = groupId;
		this.groupName = groupName;
		this.friendid = friendid;
		this.message = message;
		this.transtime = transtime;
		this.type = type;
		this.isread = isread;
		this.sendStatus = sendStatus;
		this.messageType = messageType;

	}
	
	public String getThumbPath() {
		return thumbPath;
	}
	
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public HashMap<String, Object> getContent() {
		return content;
	}
	
	public void setContent(HashMap<String, Object> content) {
		this.content = content;
	}
	
	
	public int getGroupMemberCount() {
		return groupMemberCount;
	}
	public void setGroupMemberCount(int groupMemberCount) {
		this.groupMemberCount = groupMemberCount;
	}
	public void setTrans(boolean isTrans) {
		this.isTrans = isTrans;
	}
	public boolean isTrans() {
		return isTrans;
	}
	public boolean isTopNews() {
		return isTopNews;
	}
	public void setTopNews(boolean isTopNews) {
		this.isTopNews = isTopNews;
	}
	public String getFromUid() {
		return fromUid;
	}
	public void setFromUid(String fromUid) {
		this.fromUid = fromUid;
	}
	public String getExtras() {
		return extras;
	}
	public void setExtras(String extras) {
		this.extras = extras;
	}
	
	
	public String getSysType() {
		return sysType;
	}
	public void setSysType(String sysType) {
		this.sysType = sysType;
	}
	public int getSys() {
		return sys;
	}
	
	public void setSys(int sys) {
		this.sys = sys;
	}
	public int getNotread() {
		return notread;
	}
	public void setNotread(int notread) {
		this.notread = notread;
	}
	public boolean isPlayAudio() {
		return isPlayAudio;
	}
	public void setPlayAudio(boolean isPlayAudio) {
		this.isPlayAudio = isPlayAudio;
	}
	public int getH() {
		return h;
	}
	public void setH(int h) {
		this.h = h;
	}
	public int getW() {
		return w;
	}
	public void setW(int w) {
		this.w = w;
	}
	public boolean isDirectory() {
		return isDirectory;
	}
	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}
	public int getR() {
		return r;
	}
	public void setR(int receiptStatus) {
		this.r = receiptStatus;
	}
	public int getShieldStatus() {
		return shieldStatus;
	}
	public void setShieldStatus(int shieldStatus) {
		this.shieldStatus = shieldStatus;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public int getMessageType() {
		return messageType;
	}
	
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public String getFriendid() {
		return friendid;
	}
	
	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getIsread() {
		return isread;
	}
	
	public void setIsread(int isread) {
		this.isread = isread;
	}
	
	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserid() {
		return userid;
	}

	//获取对方帐号，不带服务器地址
	public String getfriendIdWithServerName(){
		String str = friendid;
		if(!StringUtils.isEmpty(friendid)) {
			if(str.indexOf("@")>0) {
				str = str.split("@")[0];
			}
		}
		return str;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public Date getTranstime() {
		return transtime;
	}
	
	public void setTranstime(Date transtime) {
		this.transtime = transtime;
	}
	
	/**
	 * Builds the outgoing payload from messageType, r, message, the media fields and the host name
	 * read from AppContext at call time. The size goes through getSize, so a size: value in extras
	 * takes priority over length. w and h are set afterwards because they are not among the
	 * constructor arguments.
	 */
	public XmppBean getXmppBean(){
		XmppBean xb = new XmppBean(messageType, r, message,
				source, name, thumb, AppContext.getInstance().getHost().getName(),length, getSize(),sys,sysType);
		xb.setW(w);
		xb.setH(h);
		return xb;
	}
	//extras 中带有 size: 前缀时取其中的大小，否则取 length
	public long getSize() {
		// Extras that are null or "" (per TextUtils.isEmpty) fall back to length. When extras
		// contains "size:", everything after the first five characters is parsed, so "size:2048"
		// returns 2048. A remainder that is not a number makes Long.parseLong throw
		// NumberFormatException.
		if(TextUtils.isEmpty(extras)){
			return getLength();
		}else{
			if(extras.contains(PRE_SIZE)){
				return Long.parseLong(extras.substring(PRE_SIZE.length()));
			}else{
				return getLength();
			}
		}
	}
	
	/**
	 * source, name, thumb, sys, isDirectory and r are overwritten every time, even with null or 0.
	 * w, h and length change only when the bean's value is positive. sysType, userName and extras
	 * change only when non-empty. An incoming bean that lacks those values therefore leaves the
	 * stored ones intact. extras is taken from getExtrasStr.
	 */
	public void setXmppBean(XmppBean xb) {
		this.source = xb.getSource();
		this.name = xb.getName();
		this.thumb = xb.getThumb();
		this.sys = xb.getSys();
		this.isDirectory = xb.isDirectory();
		if(xb.getW()>0){
			w = xb.getW();
		};
		if(xb.getH()>0){
			h = xb.getH();
		}
		
		if(!StringUtils.isEmpty(xb.getSysType())){
			this.sysType = xb.getSysType();
		}
		
		if(xb.getLength()>0){
			this.length = xb.getLength();
		}
		
		
		if(!StringUtils.isEmpty(xb.getUserName())){
			this.userName = xb.getUserName();
		}
		
		if(!StringUtils.isEmpty(xb.getExtrasStr())){
			this.extras = xb.getExtrasStr();
		}
		this.r = xb.getR();
	}
	
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	@Override
	public int hashCode() {
		// Hashes uuid alone to stay consistent with equals; a null uuid gives 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Compares uuid only, so two messages whose uuid is null count as equal. The getClass
		// check rejects subclass instances even when their uuid matches.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XmppMsg other = (XmppMsg) obj;
		if (uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!uuid.equals(other.uuid))
			return false;
		return true;
	}
	


	
	/**
	 * 克隆
	 */
	public XmppMsg cloneNew() {
		// Copies only the assigned fields into a fresh object. groupName, rid, r, source, thumb,
		// length, w, h, isDirectory, localPath, thumbPath, shieldStatus and the other @Transient
		// fields except notread keep their defaults; progress, for example, stays -1. transtime
		// refers to the same Date object. Because uuid is copied, the clone equals the original.
		XmppMsg xMsg = new XmppMsg();
		xMsg.extras = extras;
		xMsg.friendid = friendid;
		xMsg.groupId = groupId;
		xMsg.id = id;
		xMsg.isread = isread;
		xMsg.message = message;
		xMsg.messageType = messageType;
		xMsg.name = name;
		xMsg.notread = notread;
		xMsg.sendStatus = sendStatus;
		xMsg.sys = sys;
		xMsg.sysType = sysType;
		xMsg.type = type;
		xMsg.transtime = transtime;
		xMsg.uuid = uuid;
		xMsg.userid = userid;
		xMsg.userName = userName;
		return xMsg;
	}

	@Override
	public String toString() {
		// Builds a debug string from the group, name, text and type fields; uuid, friendid and
		// transtime are left out.
		return "[groupName:"+groupName + ";" +
				"groupId:"+groupId + ";" +
				"name:"+name + ";" +
				"msg:"+message + ";" +
				"sysType:"+sysType + ";" +
				"sys:"+sys + ";" +
				"userid:"+userid + ";" +
				"messageType:"+messageType+"]";
	}
}
