/*
 * Chat message record stored through the xUtils database layer in table t_message: fields marked
 * @Column are persisted, fields marked @Transient live only in memory, and Gson maps messageType
 * under the name mc. Equality and hashing depend on the uuid alone. getXmppBean and setXmppBean
 * convert to and from the XmppBean payload, and cloneNew makes a partial copy.
 */
package cn.com.belterix.clover.service.xmpp;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.chat.bean.XmppBean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Constraint;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import cn.com.belterix.util.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

@Table(name = "t_message")
@Constraint(columns = "userid,uuid", name = "userServerId")
public class XmppMsg implements Serializable {

	private static final long serialVersionUID = -5784925111274269631L;
	/**
	 * Primary key of the table row; equality ignores it and uses the uuid instead.
	 */
	@Id
	private long id;
	@Column
	private String uuid;
    @Column
	private String userid;	
	@Column
	private String groupId;
	private String groupName;
	@Column
	private String friendid;
	@Column
	private String message;//消息体
	@Column
	private Date transtime;
	@Column
	private int type;//消息类型
	@Column
	private int isread;
	/**
	 * Starts at -2 when built with the no-argument constructor; the full constructor overwrites it
	 * with its status argument.
	 */
	@Column
	private int sendStatus = -2;
	@Expose
	@SerializedName("mc")
	@Column
	private int messageType;//消息类型
	@Column
	private String rid;
	private String name;
	private String thumb;
	private long length;
	private String source;
	private int r;
	private String userName;
	private String sysType;
	private String extras;
	@Transient
	private String fromUid;
	@Transient
	private int groupMemberCount;
	@Transient
	private HashMap<String, Object> content;
	@Transient
	private boolean isPlayAudio;
	private int shieldStatus;//设置群组黑白名单
	private int sys = 0;//消息是否是一次性的，1：一次性，0：非一次性
	/**
	 * Defaults to -1; cloneNew does not copy it, so a copy also starts at -1.
	 */
	@Transient
	private int progress = -1;
	private String localPath;//语音或者图片的本地路径
	private String thumbPath;//视频的缩略图路径
	@Transient
	private int notread;//首页消息的未读数
	public XmppMsg() {}

	/**
	 * Sets eleven fields; the status argument is stored as sendStatus, and every other field keeps
	 * its declared default.
	 */
	public XmppMsg(String uuid, String userid, String groupId, String groupName,
			String friendid, String message, Date transtime, int type,
			int isread, int status, int messageType) {
		this.uuid = uuid;
		this.userid = userid;
		this.groupId = groupId;
		this.groupName = groupName;
		this.friendid = friendid;
		this.message = message;
		this.transtime = transtime;
		this.type = type;
		this.isread = isread;
		this.sendStatus = status;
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

	public int getR() {
		return r;
	}

	public void setR(int r) {
		this.r = r;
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
	
	public long getLength(){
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


	/**
	 * Returns the part before the first @, so "u1@host" gives "u1". A null or blank value, one
	 * without @, or one starting with @ (indexOf 0) is returned unchanged.
	 */
	public String getfriendIdWithServerName() {
		String userid1 = friendid;
		if (StringUtils.isNotBlank(friendid) && friendid.indexOf("@") > 0) {
			userid1 = friendid.split("@")[0];
		}
		return userid1;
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
	 * Length is passed in two positions, and the host name comes from the app-wide host at call
	 * time, not from this message.
	 */
	public XmppBean getXmppBean(){
		return new XmppBean(getMessageType(), getR(), getMessage(), getSource()
				, getName(), getThumb(), AppContext.getInstance().getHost().getName(), getLength(),
				getLength(),getSys(),getSysType());
	}

	/**
	 * source, name, thumb and sys are always overwritten, even with null or 0; sysType, userName
	 * and extras change only when non-empty, and length only when above 0, so earlier values
	 * survive an empty payload.
	 */
	public void setXmppBean(XmppBean xb) {
		this.source = xb.getSource();
		this.name = xb.getName();
		this.thumb = xb.getThumb();
		this.sys = xb.getSys();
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
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Consistent with equals, only uuid counts: a null uuid hashes to 31, otherwise to 31 +
	 * uuid.hashCode(). Two messages with the same uuid but different userid therefore collide.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	/**
	 * The classes must match exactly, so a subclass instance is never equal to an XmppMsg; two
	 * null uuids are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)return true;
		if (obj == null)return false;
		if (getClass() != obj.getClass())return false;
		XmppMsg other = (XmppMsg) obj;
		if (uuid == null) {
			if (other.uuid != null)return false;
		} else if (!uuid.equals(other.uuid))return false;
		return true;
	}

	/**
	 * Copies the database id as well, so the copy carries the same id. groupName, rid, thumb,
	 * source, length, r, localPath, thumbPath, content, fromUid and other unlisted fields keep
	 * their defaults.
	 */
	public XmppMsg cloneNew(){
		XmppMsg xMsg = new XmppMsg();
		xMsg.extras = this.extras;
		xMsg.friendid = this.friendid;
		xMsg.groupId = this.groupId;
		xMsg.id = this.id;
		xMsg.isread = this.isread;
		xMsg.message = this.message;
		xMsg.messageType = this.messageType;
		xMsg.name = this.name;
		xMsg.notread = this.notread;
		xMsg.sendStatus = this.sendStatus;
		xMsg.sys = this.sys;
		xMsg.sysType = this.sysType;
		xMsg.type = this.type;
		xMsg.transtime = this.transtime;
		xMsg.uuid = this.uuid;
		xMsg.userid = this.userid;
		xMsg.userName = this.userName;
		return xMsg;
	}

	/**
	 * Builds a six-line text from selected fields; ids, uuid and times are not included.
	 */
	@Override
	public String toString() {
		return "groupName:"+groupName+"\nname:"+name+"\nmsg:"+message
				+"\nsysType:"+sysType+"\nsys:"+sys+"\nmessageType:"+messageType;
	}

}
