/*
 * Chat helpers that build XMPP account ids from the host user id and the configured service name
 * and convert messages between wire text and XmppMsg objects. A group message is the JSON produced
 * by XmppBeanBuilder followed by a tail "[$#id[#$#]name#$]true"; buildMessage appends this tail,
 * while parseMessage and createMsg strip it before parsing the JSON. parseMsgRecord is the bulk
 * path: it parses a history page, skips uuids already stored for this account, converts the rest
 * with createMsg and saves them in one batch.
 */
package cn.com.belterix.chat;

import android.database.Cursor;
import android.text.TextUtils;

import cn.com.belterix.chat.bean.ChatListResult;
import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.filter.MessageFilter;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class ChatUtils {

	private SettingManager settingManager = null;


	private AppContext ctx;
	public ChatUtils() {
		settingManager = AppContext.getInstance().getSettingManager();
		ctx = AppContext.getInstance();
	}

	private String getServiceName() {
		String serviceName = settingManager.getString("service_name");
		if(TextUtils.isEmpty(serviceName)){
			// Fallback domain when no service name has been configured: the chat server's own
			// (the one the app signs in to), so the ids built here are ones it delivers to.
			serviceName = XmppConnectTool.DEFAULT_XMPP_SERVERNAME;
		}
		return serviceName;
	}

	/**
	 * 获取用户聊天账号名称
	 */
	public String getAccountName() {
		String uid = AppContext.getInstance().getHost().getId();
		// Example: host id 1001 and service name "svc" give "1001@svc".
		return uid + "@" + getServiceName();
	}

	/**
	 * 获取好友账号ID
	 */
	public String trimFriendId(String friendId) {
		// Null becomes an empty string and everything from the first "@" is dropped, so
		// "1001@svc/phone" becomes "1001".
		if (friendId == null) {
			friendId = "";
		} else if (friendId.contains("@")) {
			friendId = friendId.substring(0, friendId.indexOf("@"));
		}

		return friendId;
	}

	/**
	 * 构造好友账号ID
	 */
	public String buildFriendAccount(String friendId) {
		if (friendId == null) {
			friendId = null;
		} else if (!friendId.contains("@")) {
			friendId = friendId + "@" + getServiceName();
		}

		return friendId;
	}

	/**
	 * 获取群友ID
	 */
	public String getGroupFriendId() {
		// Fixed friend id under which insertGroupOperateInfo stores group system messages.
		return "groupnull@iphone-feedback";
	}

	/**
	 * 构造用于聊天的组信息
	 */
	public String getGroupId(ForumDTO forum) {
		String groupId;
		// Field id 3 uses the bare forum id, every other field appends it: forum 55 with field 2
		// gives "55:2".
		if (forum.getFieldId() == 3) {
			groupId = String.valueOf(forum.getId());
		} else {
			groupId = forum.getId() + ":" + forum.getFieldId();
		}
		return groupId;
	}

	/**
	 * 构建聊天消息
	 */
	public String buildMessage(XmppMsg xMsg) {
		String msg = new XmppBeanBuilder().parse(xMsg.getXmppBean());
		if (!StringUtils.isEmpty(xMsg.getGroupId())) {
			// Example: group "55" named "Team" turns body B into B + "[$#55[#$#]Team#$]true".
			msg += "[$#" + xMsg.getGroupId() + "[#$#]" + xMsg.getGroupName() + "#$]true";
		}
		return msg;
	}

	/**
	 * 解析聊天消息
	 * 
	 * @param msg
	 *            xmpp消息
	 * @param id
	 *            消息的UUID
	 * @param timeStamp
	 *            时间描述
	 */
	public XmppMsg parseMessage(Message msg, String id, String timeStamp) {

		XmppMsg xMsg = null;
		XmppBeanBuilder beanBuilder = new XmppBeanBuilder();
		String messeagBody = msg.getBody();
		String friendid;
		Date date;
		String groupId = null;
		String groupName = null;
		if (MessageFilter.isGroupMessage(messeagBody)) {
			groupId = MessageFilter.getGroupId(messeagBody);
			groupName = MessageFilter.getGroupName(messeagBody);
			// Cuts the body at the last "[$#" followed by the group id, leaving only the JSON
			// part.
			messeagBody = messeagBody.substring(0, messeagBody.lastIndexOf("[$#" + groupId));
		}

		XmppBean bean = null;

		if (StringUtils.isJson(messeagBody)) {
			// Bodies containing the remote-control marker never produce a bean, so the method
			// returns null for them.
			if (!messeagBody.contains("*r*e*m*o*t*e*c*o*n*t*r*o*l*")) {
				bean = beanBuilder.build(messeagBody);
			}

		}

		if (bean == null) {
			xMsg = null;
		} else {
			// Drops the resource part of the sender: "1001@svc/phone" becomes "1001@svc".
			int index = msg.getFrom().indexOf("/");
			if (index != -1) {
				friendid = msg.getFrom().substring(0, index);
			} else {
				friendid = msg.getFrom();
			}

			String userid = getAccountName();
			date = DateUtils.parse(timeStamp);
			// Group data from the body tail takes precedence; the bean's own group fields are used
			// only when there was no tail.
			if (groupId == null) {
				groupId = bean.getGroupId();
			}
			if (groupName == null) {
				groupName = bean.getGroupName();
			}

			xMsg = new XmppMsg(id, userid, groupId, groupName, friendid, bean.getMsg(), date, 0, 0, -2, bean.getT());
			xMsg.setXmppBean(bean);
			xMsg.setR(bean.getR());

			int type = bean.getT();
			// For types 3 and up, a message with a thumbnail keeps its length and stores the size
			// in extras as "size:N"; without one, the size itself is stored as the length.
			if (type >= 3) {
				String thumb = bean.getThumb();
				if (!TextUtils.isEmpty(thumb)){
					xMsg.setLength(bean.getLength());
					xMsg.setExtras("size:" + bean.getSize());
				} else {
					xMsg.setLength(bean.getSize());
				}
			}
		}
		return xMsg;
	}

	/**
	 * 插入一条群组操作的系统消息
	 */
	public void insertGroupOperateInfo(String type, String groupId, String groupName, String whose, String trueName, long size) {
		String uuid = StringUtils.getUUID();
		// Written straight to the local database; whose goes to name, trueName to extras, size to
		// length and type to sysType.
		XmppMsg xMsg = new XmppMsg(uuid, getAccountName(), groupId, groupName, getGroupFriendId(), null, new Date(), 1, 0, -2, 3);
		xMsg.setName(whose);
		xMsg.setExtras(trueName);
		xMsg.setLength(size);
		xMsg.setSysType(type);
		XmppDbTool.getInstance(ctx).insertInnerMessage(xMsg);
	}

	/**
	 * 获取群成员类型
	 */
	public String getGroupMemberType(String gid) {
		// Returns null for an empty gid or when no cached forum's id, as a string, equals gid; the
		// first match wins.
		String type = null;
		if (StringUtils.isEmpty(gid)) {
			return null;
		}
		List<ForumDTO> list = GroupInfoModel.sInstance.get().getGroupInfos();
		if (list != null && list.size() > 0) {
			for (ForumDTO forumDTO : list) {
				if (gid.equals("" + forumDTO.getId())) {
					type = forumDTO.getMemberType();
					break;
				}
			}
		}
		return type;
	}

	public XmppMsg createMsg(ChatListResult.ChatBean obean, XmppBeanBuilder bBuilder) {

		XmppMsg xMsg = new XmppMsg();
		XmppBean xb = null;
		if (!TextUtils.isEmpty(obean.msg)) {
			String msg;
			// Example: "{...}[$#55[#$#]Team#$]true" gives group id "55" (after "[$#" up to
			// "[#$#]"), name "Team" (from 5 characters after "[#$#]" up to "#$]"), and the JSON
			// before "[$#".
			if (obean.msg.contains("#$]true")) {
				int start = obean.msg.indexOf("[$#");
				int end = obean.msg.indexOf("[#$#]");
				xMsg.setGroupId(obean.msg.substring(start + 3, end));
				int gEnd = obean.msg.indexOf("#$]");
				xMsg.setGroupName(obean.msg.substring(end + 5, gEnd));
				msg = obean.msg.substring(0, start);
			} else {
				msg = obean.msg;
			}
			try {
				xb = bBuilder.build(msg);
			}catch (JsonSyntaxException e){
				return null;
			}

		}
		if (xb == null) {
			xMsg = null;
		} else {
			// scrq holds seconds; multiplying by 1000L converts it to milliseconds in long
			// arithmetic.
			xMsg.setTranstime(new Date(obean.scrq * 1000L));
			xMsg.setMessage(xb.getMsg());
			xMsg.setUserid(getAccountName());
			xMsg.setUuid(obean.msg_id);
			xMsg.setMessageType(xb.getT());
			xMsg.setXmppBean(xb);
			if (xb.getT() >= 3) {
				String thumb = xb.getThumb();
				if (!TextUtils.isEmpty(thumb)) {
					xMsg.setLength(xb.getLength());
					xMsg.setExtras("size:" + xb.getSize());
				} else {
					xMsg.setLength(xb.getSize());
				}
			}
			xMsg.setUserName(obean.name);
			// A sys value of 2 marks a receipt whose body is a comma-separated uuid list; their
			// statuses are updated and no message is returned.
			if (xMsg.getSys() == 2) {
				//是消息回执 做消息回执处理
				XmppDbTool.getInstance(null).updateReceiptStatus(xMsg.getMessage().split(","));
				xMsg = null;
			} else {
				if (xMsg.getGroupId() != null) {
					xMsg.setUserName(xb.getUserName());
				}
				// If the sender is the host user the record is outgoing (type 1) with the
				// recipient as friend; otherwise it is incoming with the sender as friend.
				// Long.valueOf throws if the host id is not numeric.
				if (obean.fid == Long.valueOf(ctx.getHost().getId())) {
					xMsg.setType(1);
					xMsg.setFriendid(buildFriendAccount(obean.tid));
				} else {
					xMsg.setType(0);
					xMsg.setFriendid(buildFriendAccount("" + obean.fid));
				}
				// Only messages with sys 0 and a user name are returned to the caller.
				if (xMsg.getSys() != 0 || xMsg.getUserName() == null) {
					xMsg = null;
				}


			}
		}
		return xMsg;
	}

	/**
	 * Returns true only when at least one new message was saved; empty JSON or an empty list
	 * returns false, and DbException is passed on to the caller.
	 */
	public boolean parseMsgRecord(String json) throws DbException {
		boolean hasNewMsg = false;
		if(!TextUtils.isEmpty(json)){
			Gson gson = new Gson();
			ChatListResult chatListResult = gson.fromJson(json, ChatListResult.class);
			if (!CollectionUtils.isEmpty(chatListResult.list)) {
				List<String> uuids = new ArrayList<String>();
				// Collects uuids of this account's sys 0 messages, used below to skip records
				// already stored.
				String sql = "select uuid from t_message where userid = '" + getAccountName() + "'" + " and sys = '0';";
				Cursor cursor = DbManager.getChatDbUtils(ctx).execQuery(sql);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						String uuid = cursor.getString(0);
						uuids.add(uuid);

					} while (cursor.moveToNext());
				}
				if (cursor != null) {
					cursor.close();
				}
				List<XmppMsg> xmppMsgs = new ArrayList<XmppMsg>();
				XmppBeanBuilder bBuilder = new XmppBeanBuilder();
				for (ChatListResult.ChatBean bean : chatListResult.list) {

					if (!uuids.contains(bean.msg_id)) {
						XmppMsg msg = createMsg(bean, bBuilder);
						if(msg != null){
							// Every imported record gets r set to 1 before saving.
							msg.setR(1);
							xmppMsgs.add(msg);
						}
					}
				}
				if(xmppMsgs.size() > 0){
					DbManager.getChatDbUtils(ctx).saveAll(xmppMsgs);
					hasNewMsg = true;
				}
			}
		}
		return hasNewMsg;
	}
}
