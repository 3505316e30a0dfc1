/*
 * Static string helpers that recognise and strip markers embedded in chat message bodies. A group
 * message carries a trailer that starts with "[$#" and ends with "#$]true"; its content, split on
 * "[#$#]", gives the group id and then the group name. Control messages contain "*+-@=-*", and
 * "[&" starts a shake marker. screning returns the visible text that comes before such a trailer.
 */
package cn.com.belterix.clover.service.xmpp.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageFilter {
	
	public static final String SIGN_JIET = "getfile.do?path=";
	
	private static final String SIGN_SPLIT_SHAKE = "\\[\\&";
	
	private static final String SIGN_SHAKE = "[&";
	
	public static final String SING_FASLE_ID_TAG = "[&shake&]false";
	
	public static final String SING_GROUP_CREATE = "*+-@=-*c*r*e*a*t*e";
	
	public static final String SING_GROUP_LEAVE = "*+-@=-*l*e*a*v*e";

	public static final String SING_GROUP_KICK = "*+-@=-*k*i*c*k";
	
	public static final String SING_GROUP_REFRESH = "*+-@=-*j*o*i*n";
	
	public static final String SING_GROUP = "*+-@=-*";
	
	public static final String SING_UPDATE_CREATE = "*+-@=-*u*p*d*a*t*e";
	
	public static final String SING_GROUP_DIMISS = "*+-@=-*d*e*l*e*t*e";
	
	public static final String SING_GRANT = "*+-@=-*g*r*a*n*t";
	
	public static final String SING_UNGRANT = "*+-@=-*u*n*g*r*a*n*t";
	
	private static final String SING_GROUP_ID_TAG = "\\[\\#\\$\\#\\]";
	
	private static final String SIGN_GROUP_MSG_PREFIX = "[$#";
	
	private static final String SIGN_GROUP_MSG_SUFFIX = "#$]true";
	
	private static final String SIGN_GROUP_SPLIT = "\\[\\$\\#";
	
	public static boolean isGroupMessage(String message) {  //消息中包含群组信息
		// Greedy match from the first "[$#" to the last "#$]true"; find succeeds if this appears
		// anywhere in the message.
		String reges = "\\[\\$#(.*)#\\$\\]true";
		Pattern pattern = Pattern.compile(reges);
		Matcher matcher = pattern.matcher(message);
		return matcher.find();
	}
	
	public static boolean isGroupRefresh(String messagetBody) {
		return messagetBody.contains(SING_GROUP_REFRESH) || messagetBody.contains(SING_GROUP_CREATE);
	}

	/**
	 * Example: "hi[$#g1[#$#]Team#$]true" gives staIndex 2 and a substring from index 5 of
	 * "g1[#$#]Team", which splits to the id "g1". Returns "" when either marker is missing or the
	 * suffix comes first.
	 */
	public static String getGroupId(String messagetBody) {
		String groupId = "";
		int staIndex = messagetBody.indexOf(SIGN_GROUP_MSG_PREFIX); //[$#
		int endIndex = messagetBody.indexOf(SIGN_GROUP_MSG_SUFFIX); //#$]true
		//获取群组id
		if (-1 != staIndex && -1 != endIndex && endIndex > staIndex) {
			groupId = messagetBody.substring(staIndex + 3, endIndex).split(SING_GROUP_ID_TAG)[0];
		}
		return groupId;
	}
 
	public static String getGroupName(String messagetBody) {
		String groupId = "";
		int staIndex = messagetBody.indexOf(SIGN_GROUP_MSG_PREFIX);
		int endIndex = messagetBody.indexOf(SIGN_GROUP_MSG_SUFFIX);
		//获取群组名称
		if (-1 != staIndex && -1 != endIndex && endIndex > staIndex) {
			groupId = messagetBody.substring(staIndex + 3, endIndex).split(SING_GROUP_ID_TAG)[1];
		}
		return groupId;
	}

	/**
	 * Messages containing the control marker are returned unchanged. Otherwise the group trailer
	 * is checked before the shake marker; for example, "hi[$#g1[#$#]Team#$]true" gives "hi".
	 */
	public static String screning(String msg) {
		String message = msg;
		if(!msg.contains("*+-@=-*")){
			if (msg.contains(SIGN_GROUP_MSG_PREFIX)) {
				String[] body = msg.split(SIGN_GROUP_SPLIT);
				message = body[0];
			} else if (msg.contains(SIGN_SHAKE)) {
				String[] body = msg.split(SIGN_SPLIT_SHAKE);
				message = body[0];
			} 
		}
		
		return message;
	}

}
