package cn.com.belterix.clover.entity;

import cn.com.belterix.chat.bean.XmppBean;
import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.service.xmpp.filter.MessageFilter;
import cn.com.belterix.clover.utils.NativeUtils;

import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

public class ServiceBuilder {
	
	private SharedPreferenceUtils prefer;
	private Context ctx;
	
	/**
	 * Uses the application context when no Context is passed in.
	 */
	public ServiceBuilder(){
		this.ctx = AppContext.getInstance();
		prefer = NativeUtils.getInstance(ctx).getSharedPreferenceUtils();
	}
	
	public ServiceBuilder(Context context){
		prefer = NativeUtils.getInstance(context).getSharedPreferenceUtils();
		this.ctx = context;
	}
	
	/**
	 * Falls back to a fixed host when the preference is missing or empty.
	 */
	public String getServiceName() {
		String serviceName = prefer.getString("service_name");
		if(TextUtils.isEmpty(serviceName)){
			serviceName = "chat-server.example";
		}
		return serviceName;
	}
	
	/**
	 * Builds an address of the form uid@service, for example "42@chat-server.example".
	 */
	public String getAccountName() {
		String uid = NativeUtils.getInstance(ctx).getHost().getId();
		StringBuilder builder = new StringBuilder()
					.append(uid)
					.append("@")
					.append(getServiceName());
		return builder.toString();
	}
	
	/**
	 * Returns the part before the first "@": "42@host" gives "42", and null gives "".
	 */
	public String trimFriendId(String friendId){
		if(null == friendId){
			friendId = "";
		} else if(friendId.contains("@")){
			friendId = friendId.substring(0,friendId.indexOf("@"));
		}
		return friendId;
	}
	
	/**
	 * Appends "@" plus the service name only when friendId has no "@". A null friendId throws.
	 */
	public String buildFriendAccount(String friendId) {
		friendId = !friendId.contains("@") ? 
					new StringBuilder().append(friendId).append("@").append(getServiceName()).toString()
					: 
					friendId;
		return friendId;
	}
	
	public String getAccountPwd() {
		return "XMPP_ACCOUNT_PASSWORD";
	}
	
	public String getGroupFriendId(){
		return "groupnull@iphone-feedback";
	}
	
	/**
	 * A forum whose fieldId is 3 uses its bare id. Any other forum uses "id:fieldId", for example
	 * "12:5".
	 */
	public String getGroupId(ForumDTO forum) {
		return forum.getFieldId() == 3 ? String.valueOf(forum.getId()) : 
						new StringBuilder().append(forum.getId()).append(":").append(forum.getFieldId()).toString();
		
	}
	
	/**
	 * The group suffix has the form "[$#id[#$#]name#$]true", and parseMessage relies on that
	 * layout to strip it.
	 */
	public String buildMessage(XmppMsg xMsg){
		String msg = new XmppBeanBuilder().parse(xMsg.getXmppBean());
		if(!StringUtils.isEmpty(xMsg.getGroupId())){
			msg = new StringBuilder()
					.append(msg)
					.append("[$#")
					.append(xMsg.getGroupId())
					.append("[#$#]")
					.append(xMsg.getGroupName())
					.append("#$]")
					.append(true)
					.toString();
		}
		return msg;
	}
	
	public XmppMsg parseMessage(final Message msg, String uuid, String timeStamp) {
		XmppBeanBuilder beanBuilder = new XmppBeanBuilder();
		String messeagBody = msg.getBody();
		XmppBean bean = null;
		String groupId = null;
		String groupName = null;
		if(MessageFilter.isGroupMessage(messeagBody)){
			groupId = MessageFilter.getGroupId(messeagBody);
			groupName = MessageFilter.getGroupName(messeagBody);
			// cut off the group suffix appended after the message body
			messeagBody = messeagBody.substring(0,messeagBody.lastIndexOf("[$#"+groupId));
		}
		// Bodies that are not JSON, or that carry the marker string, yield no bean, so the method
		// returns null.
		if(StringUtils.isJson(messeagBody) && !messeagBody.contains("*r*e*m*o*t*e*c*o*n*t*r*o*l*c*l*i*e*n*t*")){
			bean = beanBuilder.build(messeagBody);
		}
		XmppMsg xMsg = null;
		if(bean != null){
			// Drops the XMPP resource after "/", keeping only the bare address.
			int index = msg.getFrom().indexOf("/");
			String friendid;
			if(index != -1){
				friendid = msg.getFrom().substring(0, index);
			} else {
				friendid = msg.getFrom();
			}
			String userid = getAccountName();
			Date time = DateUtils.parse(timeStamp);
			// Group info found in the body suffix takes priority over the fields inside the bean.
			groupId = (groupId == null) ? bean.getGroupId() : groupId;
			groupName = (groupName == null) ? bean.getGroupName() : groupName;
			xMsg = new XmppMsg(uuid, userid, groupId, groupName, friendid, bean.getMsg(), time, 0, 0, -2, bean.getT());
			xMsg.setXmppBean(bean);
			xMsg.setR(bean.getR());
			// Only type 3 carries a length, taken from the bean's size.
			if(3 == bean.getT()){
				xMsg.setLength(bean.getSize());
			}
		}
		return xMsg;
	}
	
	/**
	 * Records a local group system notice under a fixed friend id and a new UUID; nothing is sent
	 * over XMPP.
	 */
	public void insertGroupOperateInfo(String sysType, String groupId, String groupName, String name, String extras, long length){
		String uuid = StringUtils.getUUID();
		XmppMsg xMsg = new XmppMsg(uuid, getAccountName(), groupId, groupName, getGroupFriendId(), null, new Date(),
				1, 0, 3, 3);
		xMsg.setName(name);
		xMsg.setExtras(extras);
		xMsg.setLength(length);
		xMsg.setSysType(sysType);
		XmppDbTool.getInstance(ctx).insertInnerMessage(xMsg);
	}
	
}
