package cn.com.belterix.chat.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppBean;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.contact.bean.NewApply;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.contact.bean.ApplyExtra;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class XmppDbTool implements XmppDbEngine {
	private DbUtils db;
	private static AppContext context = AppContext.getInstance();
	private static XmppDbTool xDb;

	public static synchronized XmppDbTool getInstance(Context cxt) {
		// One tool per running Application: a new Application (as a test host makes one per
		// test) gets a tool over its own database.
		if (xDb == null || context != AppContext.getInstance()) {
			context = AppContext.getInstance();
			xDb = new XmppDbTool(context);
		}
		return xDb;
	}

	private XmppDbTool(Context cxt) {
		db = DbManager.getChatDbUtils(context);
		AppContext appContext = AppContext.getInstance();
		appContext.getSettingManager();
	}

	@Override
	public synchronized XmppMsg insertInnerMessage(XmppMsg msg) {
		try {
			db.save(msg);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return msg;

	}

	@Override
	public List<XmppMsg> selectApplyMsgs(String userId, Date time)
			throws DbException {
		Selector select = Selector.from(XmppMsg.class);
		WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", userId)
				.and("sys", "=", "1")
				.expr("and (sysType = '" + SysType.NEW_APPLY.getSysTypeValue()
						+ "' or sysType = '" + SysType.NEW_GROUP_APPLY.getSysTypeValue() + "')");
		if (time != null) {
			whereBuilder.and("transtime", "<", time.getTime());
		}
		select.where(whereBuilder);
		select.orderBy("transtime", true);

		return db.findAll(select);
	}

	@Override
	public List<XmppMsg> selectHistoryMessage(String userid, String friendId,
			String groupId, String sysType, int sys, int limit, Date time)
			throws DbException {
		Map<String, Object> map = new HashMap<String, Object>();
		if (time != null)
			map.put("time", time);
		if (-1 != sys)
			map.put("sys", sys);
		if (!StringUtils.isEmpty(sysType))
			map.put("sysType", sysType);
		if (limit > 0)
			map.put("limit", limit);
		List<XmppMsg> list = selectHistoryMessgeByArgs(userid, friendId,
				groupId, map);
		// 按时间排序
		if (!CollectionUtils.isEmpty(list)) {
			Collections.sort(list, new Comparator<XmppMsg>() {
				@Override
				public int compare(XmppMsg lhs, XmppMsg rhs) {
					if (lhs.getTranstime() == null) {
						return (int) (lhs.getId() - rhs.getId());
					} else if (lhs.getTranstime()
							.after(rhs.getTranstime())) {
						return 1;
					} else if (lhs.getTranstime()
							.before(rhs.getTranstime())) {
						return -1;
					}
					return (int) (lhs.getId() - rhs.getId());
				}
			});
		}
		return list;
	}

	@Override
	public List<XmppMsg> selectSCMsg(String userid, String friendId, int limit,
			Date time) throws DbException {
		Selector select = Selector.from(XmppMsg.class);
		WhereBuilder whereBuilder = WhereBuilder.b("userid", "=",
				userid);
		whereBuilder.and("friendid", "=", friendId).and("groupid", "=", null);
		if (time != null) {
			whereBuilder.and("transtime", "<", time.getTime());
		}
		whereBuilder.and("sendStatus", "<>", 4);
		whereBuilder.and("sendStatus", "<>", 5);
		whereBuilder.and("shieldStatus", "<>", 5);
		select.where(whereBuilder);
		select.orderBy("transtime", true);
		if (limit > 0) {
			select.limit(limit);
		} else {
			select.limit(12);
		}
		List<XmppMsg> list = db.findAll(select);
		// 按时间排序
		if (!CollectionUtils.isEmpty(list)) {
			Collections.sort(list, new Comparator<XmppMsg>() {
				@Override
				public int compare(XmppMsg lhs, XmppMsg rhs) {
					if (lhs.getTranstime() == null) {
						return (int) (lhs.getId() - rhs.getId());
					} else if (lhs.getTranstime()
							.after(rhs.getTranstime())) {
						return 1;
					} else if (lhs.getTranstime()
							.before(rhs.getTranstime())) {
						return -1;
					}
					return (int) (lhs.getId() - rhs.getId());
				}
			});
		}
		return list;
	}

	private List<XmppMsg> selectHistoryMessgeByArgs(String userid,
			String friendId, String groupId, Map<String, Object> args)
			throws DbException {
		Selector select = Selector.from(XmppMsg.class);
		WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", userid);
		whereBuilder.and("groupId", "=", groupId);
		if (args != null && args.containsKey("sys")) {
			int sys = (Integer) args.get("sys");
			whereBuilder.and("sys", "=", sys);
			if (sys == 0) {
				if (TextUtils.isEmpty(groupId))
					whereBuilder.and("friendid", "=", friendId);
			} else if (sys >= 1 &&
					!TextUtils.isEmpty(friendId)) {
				whereBuilder.and("friendid", "=", friendId);

			}
		}

		if (args != null && args.containsKey("time")) {
			whereBuilder.and("transtime", "<", ((Date) args.get("time"))
					.getTime());
		}
		if (args != null && args.containsKey("isread")) {
			whereBuilder.and("isread", "=", (Integer) args.get("isread"));
		}

		if (args != null && args.containsKey("sysType")) {
			String sysType = args.get("sysType").toString();
			whereBuilder.and("sysType", "=", sysType);
		}
		whereBuilder.and("sendStatus", "<>", 4);
		whereBuilder.and("sendStatus", "<>", 5);
		whereBuilder.and("shieldStatus", "<>", 5);
		select.where(whereBuilder);
		select.orderBy("transtime", true);
		if (args != null && args.containsKey("limit")) {
			select.limit((Integer) args.get("limit"));
		} else if (args == null || !args.containsKey("isAll")) {
			select.limit(12);
		}
		return db.findAll(select);
	}

	@Override
	public XmppMsg selectOneMessage(String uid, String uuid) {
		XmppMsg msg = null;
		try {
			WhereBuilder whereBuilder = WhereBuilder.b("userid", "=", uid)
					.and("uuid", "=", uuid);
			msg = db.findFirst(XmppMsg.class, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return msg;
	}

	@Override
	public int selectMessageSendStatus(String uuid) {
		int status = -1;
		XmppMsg msg = selectOneMessage(uuid);
		if (msg != null) {
			status = msg.getSendStatus();
		}
		return status;
	}

	@Override
	public boolean updateSendMessageStatus(String uuid, String timeStamp,
			int status) {
		boolean result = false;
		try {
			XmppMsg msg = selectOneMessage(uuid);
			if (msg != null) {
				msg.setSendStatus(status);
				if (!TextUtils.isEmpty(timeStamp)) {
					Date updateDate = DateUtils.parse(timeStamp);
					if (updateDate == null)
						return result;
					msg.setTranstime(updateDate);
				}
				db.update(msg);
				LogUtils.d("updateSendMessageStatus" + msg.getUuid());
				result = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 更新已读状态
	 * @param msgs
	 * @param read
	 * @return 更新条数
	 */
	private int updateSendMessageReadState(List<XmppMsg> msgs, int read){
		int result = 0;
		if (msgs != null) {
			int shield = 0;
			for (XmppMsg xmsg : msgs) {
				if(xmsg.getShieldStatus() == 2)
					shield ++ ;
				xmsg.setIsread(read);
			}
			try {
				db.updateAll(msgs, "isread");
			} catch (DbException e) {}
			result = msgs.size() - shield;
		}
		return result;
	}

	@Override
	public int updateAllHistoryReadState(String friendId, String groupId,
			String sysType, int sys) {
		int result = 0;
		String userid = NativeUtils.getInstance(
				context).getXmppAccountId();
		try {
			Map<String, Object> args = new HashMap<String, Object>();
			
			args.put("isAll", true);
			args.put("isread", 1);
			if (!TextUtils.isEmpty(sysType))
				args.put("sysType", sysType);
			if (-1 != sys)
				args.put("sys", sys);
			List<XmppMsg> msgs = selectHistoryMessgeByArgs(userid, friendId,
					groupId, args);
			if (!CollectionUtils.isEmpty(msgs))
				result = updateSendMessageReadState(msgs, 0);
		} catch (Exception e) {
		} 
		return result;
	}

	@Override
	public void insertOutterMessage(XmppMsg xmsg) {
		try {
			db.save(xmsg);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	//删除好友的所有消息
	@Override
	public void deleteFriendMessage(String friendId) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		try {
			WhereBuilder where = WhereBuilder.b("userId", "=", userId)
					.and("friendid", "=", friendId).and("groupid", "=", null);
			delete(XmppMsg.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteOneMessage(String uuid) {
		try {
			XmppMsg msg = selectOneMessage(uuid);
			if (msg != null)
				delete(msg, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteMessageList(List<XmppMsg> msgs) {
	}

	/**
	 * 更新录音的路径，并把录音完成状态改为100
	 */
	@Override
	public void updateLocalPath(String uid, String uuid, String voicePath) {
		try {
			XmppMsg msg = selectOneMessage(uid, uuid);
			if (msg != null) {
				msg.setLocalPath(voicePath);
				msg.setProgress(100);
				db.update(msg);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新扩张字段内容
	 * 
	 * @param uuid
	 * @param extras
	 */
	@Override
	public void updateXmppExtras(String uuid, String extras) {
		try {
			XmppMsg msg = selectOneMessage(uuid);
			if (msg != null) {
				msg.setExtras(extras);
				db.update(msg);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
	
	// 获取会话列表
	@Override
	public  List<XmppMsg> selectConversations(String userId){
		List<XmppMsg>result = null;
		try {
			db.createTableIfNotExist(XmppMsg.class);
		} catch (DbException e) {
			return result;
		}
		 
		String scolumns="uuid,userid,friendid,sum(isread) as notread,userName,"
				+ "groupName,transtime,groupid,message,sendStatus,"
				+ "messageType,type,sys,sysType,extras,userid,shieldStatus ";
		String columns="uuid,userid,friendid,isread,userName,"
				+ "groupName,transtime,groupid,message,sendStatus,"
				+ "messageType,type,sys,sysType,extras,userid,shieldStatus ";
		/**
		 * 所有聊天的接收消息
		 */
		String chatSql="select "+
				columns
				+" from t_message where groupid is null "
				+ "and (sys = '0' or "
				+ "sysType = '"+SysType.APPLY_SUCCESS.getSysTypeValue()+"')"
				+ " and shieldStatus <>5"
				+" order by transtime";
		/**
		 * 群聊接收消息
		 */
		String groupSql="select "+
				columns
				+"from t_message where groupid is not null" +
												" and shieldStatus <>5" +
												" order by transtime";
		/*	apply	*/
		String applySql ="select "+
				columns+
				"from t_message where sys = '1' " +
																	"and sysType = 'newApply' " +
																	"or sysType = 'newGroupApply' order by transtime ";
		/*	homework	*/
		String homeworkSql ="select "+
																	columns+
																	"from t_message where sysType in ('newHomework','homeworkRemind','homeworkCorrected') order by transtime ";
		/*	exam	*/
		String examSql ="select "+
															columns+
															"from t_message where sysType = 'newExam' " +
																						"or sysType = 'examRemind' order by transtime ";
		String jxMsgSet = "";
		if (Constants.SCHOOL_TYPE == CustomVersion.DAXING) {
			jxMsgSet = ",'classScorePublish'";
		} else {
			jxMsgSet = ",'newFeed','newNotice','classScorePublish','msgcenter'";
		}
		/*	other	*/		
		String otherSql ="select "+
																	columns+
																	"from t_message where sysType in" +
																	" (" +
																	"'new_letter'," +
																	"'newMicro'," +
																	"'newClassFile'," +
																	"'newClassAlbum'" + jxMsgSet +
																	") order by transtime ";
		String sql="select * from (select " + 
																		scolumns+
																		" from ("+
																		chatSql+
																		") group by friendid,userid " +
																	"union select " + 
																	scolumns+
																	" from ("+
																		groupSql+
																		") group by groupid,userid " +
																	" union select " + 
																	scolumns+
																	" from ("+
																	applySql+
																	") group by userid " +
																	"union select "+
																	scolumns+
																	" from ("+
																	homeworkSql+
																	") group by userid " +
																	"union select "+
																	scolumns+
																	" from ("+
																	examSql+
																	") group by userid " +
																	"union select "+
																	scolumns+
																	" from ("+
																	otherSql+
																	") group by sysType,userid" +
															") group by groupid,friendid,userid,uuid having userid = '"
				+ userId
				+ "' order by transtime desc";
		Cursor cursor = db.getDatabase().rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			result = new ArrayList<XmppMsg>();
			do {
				String uuid = cursor.getString(0);
				String userid=cursor.getString(1);
				String friendid=cursor.getString(2);
				int notread=cursor.getInt(3);
				String userName=cursor.getString(4);
				String groupName=cursor.getString(5);
				Date transtime = new Date(cursor.getLong(6));
				String groupId=cursor.getString(7);
				String message = cursor.getString(8);
				int sendStatus=cursor.getInt(9);
				int messageType=cursor.getInt(10);
				int type=cursor.getInt(11);
				int sys=cursor.getInt(12);
				String sysType=cursor.getString(13);
				String extras=cursor.getString(14);
				int shieldStatus=cursor.getInt(16);
				XmppMsg msg=new XmppMsg(uuid, userid, groupId, groupName, friendid, message, transtime, type, 1, sendStatus, messageType);
				msg.setNotread(notread);
				msg.setUserName(userName);
				msg.setSys(sys);
				msg.setSysType(sysType);
				msg.setExtras(extras);
				msg.setShieldStatus(shieldStatus);
				result.add(msg);
			
			} while (cursor.moveToNext());
			cursor.close();
		} else
			result = null;
		return result;
	}
	/**
	 * @return 获取最近会话
	 */
	@Override
	public  List<XmppMsg> selectRecentConversations(String userId){
		List<XmppMsg>result = null;
		try {
			db.createTableIfNotExist(XmppMsg.class);
		} catch (DbException e) {
			return result;
		}
			 
		String scolumns="uuid,userid,friendid,sum(isread) as notread,userName,"
				+ "groupName,transtime,groupid,message,sendStatus,"
				+ "messageType,type,sys,sysType,extras,userid,shieldStatus ";
		String columns="uuid,userid,friendid,isread,userName,"
				+ "groupName,transtime,groupid,message,sendStatus,"
				+ "messageType,type,sys,sysType,extras,userid,shieldStatus ";
		/**
		 * 所有聊天的接收消息
		 */
		String chatSql="select "+
				columns
				+" from t_message where groupid is null "
				+ "and (sys = '0' or "
				+ "sysType = '"+SysType.APPLY_SUCCESS.getSysTypeValue()+"')"
				+ " and shieldStatus <>5"
				+" order by transtime";
		/**
		 * 群聊接收消息
		 */
		String groupSql="select "+
				columns
				+"from t_message where groupid is not null" +
												" and shieldStatus <>5" +
												" order by transtime";
		String sql="select * from (select " + 
																		scolumns+
																		" from ("+
																		chatSql+
																		") group by friendid,userid " +
																	"union select " + 
																	scolumns+
																	" from ("+
																		groupSql+
																		") group by groupid,userid ) group by groupid,friendid,userid,uuid having userid = '"
				+ userId
				+ "' order by transtime desc";
		Cursor cursor = db.getDatabase().rawQuery(sql, null);
		if (cursor != null && cursor.moveToFirst()) {
			result = new ArrayList<XmppMsg>();
			do {
				String uuid = cursor.getString(0);
				String userid=cursor.getString(1);
				String friendid=cursor.getString(2);
				int notread=cursor.getInt(3);
				String userName=cursor.getString(4);
				String groupName=cursor.getString(5);
				Date transtime = new Date(cursor.getLong(6));
				String groupId=cursor.getString(7);
				String message = cursor.getString(8);
				int sendStatus=cursor.getInt(9);
				int messageType=cursor.getInt(10);
				int type=cursor.getInt(11);
				int sys=cursor.getInt(12);
				String sysType=cursor.getString(13);
				String extras=cursor.getString(14);
				int shieldStatus=cursor.getInt(16);
				XmppMsg msg=new XmppMsg(uuid, userid, groupId, groupName, friendid, message, transtime, type, 1, sendStatus, messageType);
				msg.setNotread(notread);
				msg.setUserName(userName);
				msg.setSys(sys);
				msg.setSysType(sysType);
				msg.setExtras(extras);
				msg.setShieldStatus(shieldStatus);
				result.add(msg);
			
			} while (cursor.moveToNext());
			cursor.close();
		} else
			result = null;
		return result;
	}
	/**
	 * 
	 * 删除一条会话,逻辑删除
	 */
	@Override
	public void deleteOneConversation(XmppMsg xMsg) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder where = WhereBuilder.b("userid", "=", userId);
		if (xMsg.getGroupId() != null)
			where.and("groupid", "=", xMsg.getGroupId());
		else
			where.and("friendid", "=", xMsg.getFriendid()).and("groupid", "=",
					null);
		try {
			delete(XmppMsg.class, where);
		} catch (DbException e) {
		}
	}
	/**
	 * 保存群信息
	 * 
	 * @param groups
	 */
	@Override
	public void insertListGroup(List<ForumDTO> groups) {
		try {
			db.saveAll(groups);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存群信息
	 * 
	 * @param group
	 */
	@Override
	public void insertSingleGroup(ForumDTO group) {
		try {
			db.save(group);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取群信息
	 * 
	 * @return
	 */
	@Override
	public List<ForumDTO> getGroupList() {
		String userId = new ChatUtils().getAccountName();
		WhereBuilder where = WhereBuilder.b("userid", "=", userId);
		List<ForumDTO> list = null;
		try {
			list = db.findAll(ForumDTO.class, where);
		} catch (DbException e) {
		}
		return list;
	}
	/**
	 * 删除群信息
	 * @param groupId
	 * @return
	 */
	@Override
	public boolean deleteGroupById(String groupId) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder where = WhereBuilder.b("userid", "=", userId);
		if (groupId != null) {
			where.and("groupid", "=", groupId);
			try {
				delete(XmppMsg.class, where);
			} catch (DbException e) {
				return false;
			}
		}
		return true;
	}
	/**
	 * @param groupId
	 * @return
	 */
	@Override
	public ForumDTO findGroupById(String groupId) {
		WhereBuilder where = WhereBuilder.b("groupid", "=", groupId);
		ForumDTO dto = null;
		try {
			dto = db.findFirst(ForumDTO.class, where);
		} catch (DbException e) {
		}
		return dto;
	}
	
	/**
	 * 获取未读消息和未读消息请求
	 * 
	 * @param userid
	 */
	@Override
	public boolean selectNotReadMessageCount(String userid) {
		boolean state = false;
		try {
			if(!db.tableIsExist(XmppMsg.class))
				return state;
			WhereBuilder whereBuilder1 = null;
			WhereBuilder whereBuilder2 = null, whereBuilder3 = null, whereBuilder4 = null, whereBuilder5 = null, whereBuilder6, whereBuilder7, whereBuilder8, whereBuilder9, whereBuilder10, whereBuilder11, whereBuilder12, whereBuilder13;
			whereBuilder1 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.expr("and (sys = 0 or sysType in ('" + StringUtils.join(Constants.pm, "','") + "') )")
					.and("shieldStatus", "<>", 5)
					.and("shieldStatus","<>",2);

			whereBuilder2 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "in", Constants.feed)
					.and("shieldStatus", "<>", 5);

			whereBuilder3 = WhereBuilder.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "in", Constants.relatedMe)
					.and("shieldStatus", "<>", 5);

			whereBuilder4 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "=", SysType.NEW_NOTICE.getSysTypeValue())
					.and("shieldStatus", "<>", 5);

			whereBuilder5 = WhereBuilder.b("userid", "=", userid)
			.and("isread", "=", 1)
					.and("sysType", "in", Constants.exam)
					.and("shieldStatus", "<>", 5);
			
			whereBuilder6 = WhereBuilder.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "in", Constants.homework)
					.and("shieldStatus", "<>", 5);
			
			whereBuilder7 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "=", SysType.NEW_MICRO.getSysTypeValue())
					.and("shieldStatus", "<>", 5);
			whereBuilder8 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "=", SysType.SCORE_PUBLISH.getSysTypeValue())
					.and("shieldStatus", "<>", 5);
			whereBuilder9 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "=", SysType.NEW_CLASS_ALBUM.getSysTypeValue())
					.and("shieldStatus", "<>", 5);
			whereBuilder10 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "=", SysType.NEW_CLASS_FILE.getSysTypeValue())
					.and("shieldStatus", "<>", 5);
			whereBuilder11 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "=", SysType.NEW_APPLY.getSysTypeValue())
					.and("shieldStatus", "<>", 5);
			whereBuilder12 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "=", SysType.LETTER.getSysTypeValue())
					.and("shieldStatus", "<>", 5);
			whereBuilder13 = WhereBuilder
					.b("userid", "=", userid)
					.and("isread", "=", 1)
					.and("sysType", "=", SysType.APP_MSG.getSysTypeValue())
					.and("shieldStatus", "<>", 5);

			int msgCount = (int) db.count(XmppMsg.class, whereBuilder1);
			LogUtils.e("xmpp body set: "+msgCount);
			XmppMsgController.msgCounter.set(msgCount);
			int tweetCount = (int) db.count(XmppMsg.class, whereBuilder2);
			XmppMsgController.tweetCounter.set(tweetCount);
			int releveMeCount = (int) db.count(XmppMsg.class, whereBuilder3);
			XmppMsgController.relativeCounter.set(releveMeCount);
			int noticeCount = (int) db.count(XmppMsg.class, whereBuilder4);
			XmppMsgController.noticeCounter.set(noticeCount);
			int ceyCount = (int) db.count(XmppMsg.class, whereBuilder5);
			XmppMsgController.ceyCounter.set(ceyCount);
			int zuoyCount = (int) db.count(XmppMsg.class, whereBuilder6);
			XmppMsgController.zuoyCounter.set(zuoyCount);
			int weikCount = (int) db.count(XmppMsg.class, whereBuilder7);
			XmppMsgController.weikCounter.set(weikCount);
			int chengjdCount = (int) db.count(XmppMsg.class, whereBuilder8);
			XmppMsgController.chengjdCounter.set(chengjdCount);
			int classAlbumCount = (int) db.count(XmppMsg.class, whereBuilder9);
			XmppMsgController.classAlbumCounter.set(classAlbumCount);
			int classfileCount = (int) db.count(XmppMsg.class, whereBuilder10);
			XmppMsgController.classfileCounter.set(classfileCount);
			int newFriendCount = (int) db.count(XmppMsg.class, whereBuilder11);
			XmppMsgController.newFriendCounter.set(newFriendCount);
			int letterCount = (int) db.count(XmppMsg.class, whereBuilder12);
			XmppMsgController.letterCounter.set(letterCount);
			int appMsgCount = (int) db.count(XmppMsg.class, whereBuilder13);
			XmppMsgController.appMsgCounter.set(appMsgCount);
			if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {

				WhereBuilder wbJXAppraise = WhereBuilder.b("userid", "=", userid)
						.and("isread", "=", 1)
						.and("sysType", "=", SysType.JX_APPRAISE.getSysTypeValue())
						.and("shieldStatus", "<>", 5);

				WhereBuilder wbJXHomework = WhereBuilder.b("userid", "=", userid)
						.and("isread", "=", 1)
						.and("sysType", "=", SysType.JX_HOMEWORK.getSysTypeValue())
						.and("shieldStatus", "<>", 5);
				
				WhereBuilder wbJXTest = WhereBuilder.b("userid", "=", userid)
						.and("isread", "=", 1)
						.and("sysType", "=", SysType.JX_TEST.getSysTypeValue())
						.and("shieldStatus", "<>", 5);
				WhereBuilder wbJXRemind = WhereBuilder.b("userid", "=", userid)
						.and("isread", "=", 1)
						.and("sysType", "=", SysType.JX_REMIND.getSysTypeValue())
						.and("shieldStatus", "<>", 5);

				WhereBuilder wbJXHomeworkAppraise = WhereBuilder.b("userid", "=", userid)
						.and("isread", "=", 1)
						.and("sysType", "=", SysType.JX_HOMEWORK_APPRAISE.getSysTypeValue())
						.and("shieldStatus", "<>", 5);

				WhereBuilder wbJXComment = WhereBuilder.b("userid", "=", userid)
						.and("isread", "=", 1)
						.and("sysType", "in", new String[]{SysType.JX_COMMENT.getSysTypeValue()})
						.and("shieldStatus", "<>", 5);

				WhereBuilder wbJXPraise = WhereBuilder.b("userid", "=", userid)
						.and("isread", "=", 1)
						.and("sysType", "in", new String[]{SysType.JX_PRAISE.getSysTypeValue()})
						.and("shieldStatus", "<>", 5);

				WhereBuilder wbJXTeacherFeed = WhereBuilder.b("userid", "=", userid)
						.and("isread", "=", 1)
						.and("sysType", "=", SysType.JX_TEACHER_FEED.getSysTypeValue())
						.and("shieldStatus", "<>", 5);

				int jxAppraiseCount = (int) db.count(XmppMsg.class, wbJXAppraise);
				XmppMsgController.jxAppraiseCounter.set(jxAppraiseCount);
				int jxHomeworkCount = (int) db.count(XmppMsg.class, wbJXHomework);
				XmppMsgController.jxHomeworkCounter.set(jxHomeworkCount);
				int jxTestCount = (int) db.count(XmppMsg.class, wbJXTest);
				XmppMsgController.jxTestCounter.set(jxTestCount);
				int jxRemindCount = (int) db.count(XmppMsg.class, wbJXRemind);
				XmppMsgController.jxRemindCounter.set(jxRemindCount);

				int jxHomeworkAppraiseCount = (int) db.count(XmppMsg.class, wbJXHomeworkAppraise);
				XmppMsgController.jxHomeworkAppraiseCounter.set(jxHomeworkAppraiseCount);
				int jxCommentCount = (int) db.count(XmppMsg.class,wbJXComment);
				XmppMsgController.jxCommentCounter.set(jxCommentCount);
				int jxPraiseCount = (int) db.count(XmppMsg.class,wbJXPraise);
				XmppMsgController.jxPraiseCounter.set(jxPraiseCount);

				int jxTeacherFeedCount = (int) db.count(XmppMsg.class,wbJXTeacherFeed);
				XmppMsgController.jxTeacherFeedCounter.set(jxTeacherFeedCount);
			}
			state = true;
		} catch (DbException e) {
		}
		return state;
	}

	/**
	 * 获取最近消息的数量
	 * @return
	 */
	@Override
	public int getRecentMessageCount() {
		String userid = NativeUtils.getInstance(context).getXmppAccountId();
		WhereBuilder whereBuilder = WhereBuilder
				.b("userid", "=", userid)
				.and("isread", "=", 1)
				.and("shieldStatus", "!=", 2)
				.expr("and (sys=0 or sysType in ('" +
						StringUtils.join(Constants.pm, "','") + "') )");

		int count = 0;
		try {
			count = (int) db.count(XmppMsg.class, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/*
	 * 设置接收消息状态
	 */
	@Override
	public void setInterruptStatus() {
		String uid = NativeUtils.getInstance(
				context).getXmppAccountId();
		LogUtils.d("xmpp set status "+uid);
		WhereBuilder where = WhereBuilder.b("sendStatus", "=", -1)
				.and("userid", "=", uid);
		try {
			List<XmppMsg> datas = db.findAll(XmppMsg.class, where);
			if (datas != null) {
				for (XmppMsg msg : datas) {
					msg.setSendStatus(1);
				}
				db.updateAll(datas,"sendStatus");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateReadStatusById(String uuid) {
		XmppMsg msg = selectOneMessage(uuid);
		if (msg != null) {
			msg.setIsread(0);
			try {
				db.update(msg, "isread");
			} catch (DbException e) {
			}
		}
	}

	/*
	 * 查找名字未读消息的总数
	 */
	@Override
	public int countUnreadMsgByName(String name, String groupId) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder where = WhereBuilder.b("userName", "=", name)
				.and("groupid", "=", groupId).and("isread", "=", 1)
				.and("sys", "=", 0).and("userid", "=", userId);
		int count = 1;
		try {
			count = (int) db.count(XmppMsg.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 此方法是创建一个假消息，作为群消息的提示
	 * 
	 * @param groupId
	 *            群组ID
	 * @param groupName
	 *            群组的名字
	 * @param msg
	 *            一个假消息的提示
	 * @param sysType
	 *            系统消息类型
	 * @param dateline
	 *            时间（秒），为0时取当前时间
	 */
	@Override
	public void groupOperateMembers(String groupId, String groupName, String msg,
			SysType sysType, long dateline) {
		XmppBean bean = new XmppBean();
		bean.setGroupId(groupId);
		bean.setGroupName(groupName);
		bean.setMsg(msg);
		bean.setSys(1);
		bean.setSysType(sysType.getSysTypeValue());
		bean.setT(0);
		String uuid = StringUtils.getUUID();
		String uId = NativeUtils.getInstance(context).getXmppAccountId();
		Date date = dateline == 0L ? new Date() : new Date(dateline * 1000);
		XmppMsg xMsg = new XmppMsg(uuid, uId, groupId, groupName,
				"groupnull@iphone-feedback", msg, date, 1, 0,
				-2, 0);
		xMsg.setXmppBean(bean);
		try {
			db.save(xMsg);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改群名字的方法
	 */
	@Override
	public void groupNamesChange(String groupId, String groupName) {
		try {
			db.createTableIfNotExist(XmppMsg.class);
			String userId = NativeUtils.getInstance(
					context).getXmppAccountId();
			db.getDatabase()
					.execSQL(
							"update t_message set groupName = ? where userid = ? and groupId = ?",
							new Object[] { groupName, userId, groupId });
		} catch (DbException e) {
		}
	}

	// 删除朋友操作
	@Override
	public void deleteFriend(String uid) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		try {
			WhereBuilder where = WhereBuilder.b("userId", "=", userId)
					.and("uid", "=", uid);
			db.delete(User.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void updateApplyRes(String uid, int applyRes) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();

		WhereBuilder where = WhereBuilder.b("userid", "=", userId).and(
				"sysType", "=", SysType.NEW_APPLY.getSysTypeValue());
		List<XmppMsg> applys = null;
		try {
			applys = db.findAll(XmppMsg.class, where);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (!CollectionUtils.isEmpty(applys)) {
			Gson gson = new Gson();
			for (XmppMsg xmppMsg : applys) {
				if (xmppMsg.getExtras().contains(uid)) {
					NewApply apply = gson.fromJson(xmppMsg.getExtras(),
							NewApply.class);
					if (apply.getId().equals(uid)) {
						// 更新apply
						apply.setApplyResult(applyRes);
						xmppMsg.setExtras(gson.toJson(apply));
						try {
							db.update(xmppMsg, "extras");
						} catch (DbException e) {
						}
					}
				}
			}

		}
	}

	/**
	 * 未读的私信总数
	 */
	@Override
	public int countUnreadPM() {
		int count = 0;
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder where = WhereBuilder.b("userid", "=", userId)
				.and("sys", "=", 0).and("isread", "=", 1);
		try {
			count = (int) db.count(XmppMsg.class, where);
		} catch (DbException e) {
		}
		return count;
	}

	/**
	 * 通过uuid更新消息，不允许更新扩展字段
	 * 
	 * @param xMsg
	 */
	@Override
	public void updateMediaMessage(XmppMsg xMsg) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder whereBuilder = WhereBuilder.b("uuid", "=", xMsg.getUuid())
				.and("userid", "=", userId);
		try {
			List<String> params = new ArrayList<String>();
			if (StringUtils.isNotBlank(xMsg.getSource()))
				params.add("source");
			if (StringUtils.isNotBlank(xMsg.getThumb()))
				params.add("thumb");
			if (StringUtils.isNotBlank(xMsg.getName()))
				params.add("name");
			if (!CollectionUtils.isEmpty(params))
				db.update(xMsg, whereBuilder,
						params.toArray(new String[params.size()]));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将申请好友信息专成聊天信息
	 */
	@Override
	public boolean transApplyMsg(XmppMsg msg) {
		boolean state = false;
		XmppMsg xMsg = msg.cloneNew();
		String extras = xMsg.getExtras();
		xMsg.setExtras(null);
		Gson gson = new Gson();
		ApplyExtra extra = gson.fromJson(extras, ApplyExtra.class);
		ChatUtils builder = NativeUtils.getInstance(context)
				.getServiceBuilder();
		String friendId = builder.buildFriendAccount(extra.getUid());
		xMsg.setFriendid(friendId);
		xMsg.setSysType(null);
		String name = context.getResources().getString(R.string.view_title_friends_apply);
		xMsg.setUserName(extra.getuName());
		xMsg.setName(name);
		xMsg.setSys(0);
		try {
			db.save(xMsg);
			state = true;
		} catch (DbException e) {
		}
		return state;
	}


	@Override
	public void updateReceiptStatus(String... uuid) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder whereBuilder = WhereBuilder.b("userid","=",userId).and("uuid", "in", uuid);
		try {
			List<XmppMsg> mList = db.findAll(XmppMsg.class,whereBuilder);
			for(XmppMsg msg:mList){
				msg.setR(1);
			}
			db.updateAll(mList, "r");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleleLocalMsg(String fId,String gId) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder whereBuilder = WhereBuilder.b("userid","=",userId).and("sendStatus", "=",4);
		if(gId != null){
			whereBuilder = whereBuilder.and("groupid", "=", gId);
		}else
			whereBuilder = whereBuilder.and("friendid", "=", fId).and("groupid", "=", null);
		try {
			db.delete(XmppMsg.class, whereBuilder);
		} catch (DbException e) {
		}
	}

	@Override
	public boolean updateXmppMsg(XmppMsg xMsg) throws DbException {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder whereBuilder = WhereBuilder.b("systype","=",xMsg.getSysType()).and("userid","=",userId); 
		XmppMsg mg = db.findFirst(XmppMsg.class, whereBuilder);
		boolean state = false;
		xMsg.setUserid(userId);
		if(mg != null&&(!mg.getUuid().equals(xMsg.getUuid()))){
			db.delete(XmppMsg.class,whereBuilder);
			db.save(xMsg);
			state = true;
		}else if(mg == null){//当数据库中没有该条消息时，不删除，直接插入
			db.save(xMsg);
			state = true;
		}
		return state;
	}

	@Override
	public void updateReadStatus(String sysType) throws DbException{
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder whereBuilder = WhereBuilder.b("systype","=",sysType).and("userid","=",userId);
		XmppMsg mg = db.findFirst(XmppMsg.class, whereBuilder);
		if(mg != null){
			if(mg.getIsread() == 1){
				mg.setIsread(0);
				db.update(mg,"isread");
			}
		}
	}

	@Override
	public XmppMsg selectOneMessage(String uuid) {
		XmppMsg msg = null;
		try {
			String userId = NativeUtils.getInstance(
					context).getXmppAccountId();
			WhereBuilder whereBuilder = WhereBuilder.b("uuid", "=", uuid)
					.and("userid", "=", userId);
			msg = db.findFirst(XmppMsg.class, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return msg;
	}

	@Override
	public List<XmppMsg> selectMsgRecord(String groupId, String friendId,
			String search, String op, Date time) throws DbException {
		ChatUtils chatUtils = new ChatUtils();
		String userid = chatUtils.getAccountName();
		Selector select = Selector.from(XmppMsg.class);
		WhereBuilder whereBuilder = WhereBuilder.b("userid", "=",
				userid);
		if (groupId != null) {
			whereBuilder.and("groupid", "=", groupId);
		} else{
			whereBuilder.and("friendid", "=", friendId).and("groupid", "=", null);
		}
		if (search != null) {
			String condition = "%" + search + "%";
			whereBuilder.and("message", "like", condition);
		}
		if (time != null) {
			whereBuilder.and("transtime", op, time.getTime());
		}
		whereBuilder.and("sendStatus", "<>", 4);
		whereBuilder.and("sendStatus", "<>", 5);
		whereBuilder.and("sendStatus", "=", -2);
		whereBuilder.and("shieldStatus", "<>", 5);
		select.where(whereBuilder);
		select.orderBy("transtime", true);
		select.limit(12);
		List<XmppMsg> list = db.findAll(select);
		if(!CollectionUtils.isEmpty(list)){
			Stack<XmppMsg> stack = new Stack<XmppMsg>();
			for(XmppMsg xMsg:list){
				stack.push(xMsg);
			}
			list.clear();
			int size = stack.size();
			for(int i = 0; i < size; i++){
				list.add(stack.pop());
			}
		}
		return list;
	}

	@Override
	public List<XmppMsg> selectChatFiles(String groupId, String friendId) throws DbException {
		ChatUtils chatUtils = new ChatUtils();
		String userid = chatUtils.getAccountName();
		Selector select = Selector.from(XmppMsg.class);
		WhereBuilder whereBuilder = WhereBuilder.b("userid", "=",userid)
				.and("messageType", "in", new int[]{1, 3, 99})
				.and("sendStatus", "=", -2)
				.and("shieldStatus", "<>", 5)
				.and("sys", "=", 0);
		if (groupId != null) {
			whereBuilder.and("groupid", "=", groupId);
		} else{
			String fId = chatUtils.buildFriendAccount(friendId);
			whereBuilder.and("friendid", "=", fId).and("groupid", "=", null);
		}
		select.where(whereBuilder);
		select.orderBy("transtime", false);
		List<XmppMsg> list = db.findAll(select);
		List<String> filters = Arrays.asList("picture", "document", "video", "notice");
		List<XmppMsg> tmp = new ArrayList<XmppMsg>();
		for(XmppMsg item:list){
			if(filters.contains(item.getSysType()))
				tmp.add(item);
		}
		if(tmp.size() > 0)
			list.removeAll(tmp);
		return list;
	}

	@Override
	public List<XmppMsg> selectConversion(String friendId, String groupId)
			throws DbException {
		ChatUtils chatUtils = new ChatUtils();
		String userId = chatUtils.getAccountName();
		WhereBuilder where = WhereBuilder.b("userid", "=", userId);
		if (groupId != null) {
			where.and("groupid", "=", groupId);
		} else {
			where.and("friendid", "=", friendId).and("groupid", "=",
					null);
		}
		return db.findAll(XmppMsg.class, where);
	}

	@Override
	public List<XmppMsg> selectConversion(String name) throws DbException {
		List<XmppMsg> conversitions;
		if (TextUtils.isEmpty(name)) {
			conversitions = null;
		} else {
			ChatUtils chatUtils = new ChatUtils();
			String userId = chatUtils.getAccountName();
			String scolumns="uuid,userid,friendid,count(*) as notread,userName,"
					+ "groupName,transtime,groupid,message,sendStatus,"
					+ "messageType,type,sys,sysType,extras,userid,shieldStatus ";
			String columns="uuid,userid,friendid,isread,userName,"
					+ "groupName,transtime,groupid,message,sendStatus,"
					+ "messageType,type,sys,sysType,extras,userid,shieldStatus ";
			// 搜索词作为参数绑定
			String chatSql="select "+
					columns
					+" from t_message where groupid is null " +
					"and sys = '0'" +
													" and shieldStatus <>5" +
													" and message like ?"+
													" order by transtime";
			String groupSql="select "+
					columns
					+"from t_message where groupid is not null " +
													"and sys = '0'" +
													" and shieldStatus <>5" +
													" and message like ?"+
													" order by transtime";
			String sql="select * from (select " + 
					scolumns+" from (" + chatSql + ") group by friendid,userid " + 
							"union select " + scolumns + " from ("+groupSql + ") group by groupid,userid " +
							") group by groupid,friendid,userid,uuid" +
							" having userid = '"+ userId + "' order by transtime desc";
			String condition = "%" + name + "%";
			Cursor cursor = db.getDatabase().rawQuery(sql, new String[] { condition, condition });
			if (cursor != null && cursor.moveToFirst()) {
				conversitions = new ArrayList<XmppMsg>();
				do {
					String uuid = cursor.getString(0);
					String userid=cursor.getString(1);
					String friendid=cursor.getString(2);
					int notread=cursor.getInt(3);
					String userName=cursor.getString(4);
					String groupName=cursor.getString(5);
					Date transtime = new Date(cursor.getLong(6));
					String groupId=cursor.getString(7);
					String message = cursor.getString(8);
					int sendStatus=cursor.getInt(9);
					int messageType=cursor.getInt(10);
					int type=cursor.getInt(11);
					int sys=cursor.getInt(12);
					String sysType=cursor.getString(13);
					String extras=cursor.getString(14);
					int shieldStatus=cursor.getInt(16);
					XmppMsg msg=new XmppMsg(uuid, userid, groupId, groupName, friendid, message, transtime, type, 1, sendStatus, messageType);
					msg.setNotread(notread);
					msg.setUserName(userName);
					msg.setSys(sys);
					msg.setSysType(sysType);
					msg.setExtras(extras);
					msg.setShieldStatus(shieldStatus);
					conversitions.add(msg);
				
				} while (cursor.moveToNext());
				cursor.close();
			} else
				conversitions = null;
		}
		return conversitions;
	}

	@Override
	public List<XmppMsg> selectConversion(String name, String friendId,
			String groupId) throws DbException {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder where = WhereBuilder.b("sys", "=", 0).and(
				"userid", "=", userId).and("message", "like", "%" + name + "%");
		if (!TextUtils.isEmpty(friendId))
			where.and("friendid", "=", friendId);
		else if (!TextUtils.isEmpty(groupId))
			where.and("groupid", "=", groupId);
		return db.findAll(XmppMsg.class, where);
	}

	@Override
	public List<XmppMsg> selectSectionChat(long time, String friendId,
			String groupId) throws DbException {
		Selector select = Selector.from(XmppMsg.class);
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder whereBuilder = WhereBuilder.b("userid", "=",userId);
		if (!TextUtils.isEmpty(groupId)) {
			whereBuilder.and("groupid", "=", groupId);
		} else {
			whereBuilder.and("friendid", "=", friendId).and("groupid", "=", null);
		}
		whereBuilder.and("transtime", ">=", time).and("sendStatus", "<>", 4)
			.and("sendStatus", "<>", 5)
			.and("shieldStatus", "<>", 5);
		select.where(whereBuilder);
		select.orderBy("transtime", true);
		
		List<XmppMsg> list = db.findAll(select);
		// 按时间排序
		if (!CollectionUtils.isEmpty(list)) {
			Collections.sort(list, new Comparator<XmppMsg>() {
				@Override
				public int compare(XmppMsg lhs, XmppMsg rhs) {
					if (lhs.getTranstime() == null) {
						return (int) (lhs.getId() - rhs.getId());
					} else if (lhs.getTranstime()
							.after(rhs.getTranstime())) {
						return 1;
					} else if (lhs.getTranstime()
							.before(rhs.getTranstime())) {
						return -1;
					}
					return (int) (lhs.getId() - rhs.getId());
				}
			});
		}
		return list;
	}

	@Override
	public void updateMsg(XmppMsg msg,String... columnNames) throws DbException {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder where = WhereBuilder.b("uuid", "=", msg.getUuid()).and("userid", "=", userId);
		try {
			db.update(msg, where,columnNames);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long countOneChatUnreadMsg(String groupId, String fid) throws DbException{
		ChatUtils chatUtils = new ChatUtils();
		String userId = chatUtils.getAccountName();
		WhereBuilder where = WhereBuilder.b("userid", "=", userId).and("isread", "=", 1);
		if(groupId != null)
			where.and("groupId", "=", groupId).and("sysType", "<>", SysType.GROUP_REMOVE.getSysTypeValue());
		else
			where.and("groupId", "=", null).and("friendid", "=", fid);
		long num;
		num = db.count(XmppMsg.class, where);
		if(num < 0)
			num =  0;
		return num;
	}
	
	private void delete(XmppMsg msg,WhereBuilder where) throws DbException{
		msg.setShieldStatus(5);
		if(where == null)
			db.update(msg);
		else
			db.update(msg, where);
	}

	private void delete(Class<XmppMsg> cls,WhereBuilder where) throws DbException{
		List<XmppMsg> msgList = db.findAll(cls, where);
		for(XmppMsg msg:msgList){
			msg.setShieldStatus(5);
			msg.setIsread(0);
		}
		db.updateAll(msgList, "shieldStatus","isread");
	}
	
	@Override
	public void realDeleteOneConversation(String gId, String fId) {
		String userId = NativeUtils.getInstance(
				context).getXmppAccountId();
		WhereBuilder where = WhereBuilder.b("userid", "=", userId);
		if (gId != null){
			where.and("groupid", "=", gId)
			.and("shieldStatus", "=", 5);
		}else{
			where.and("friendid", "=", fId).and("groupid", "=",
					null).and("shieldStatus", "=", 5);
		}
		try {
			db.delete(XmppMsg.class, where);
		} catch (DbException e) {
		}
	}
}
