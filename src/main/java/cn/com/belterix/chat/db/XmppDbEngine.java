/*
 * Declares the storage operations the chat layer runs on XmppMsg rows and ForumDTO group records.
 * Rows are looked up by userid, friendid, groupId or uuid for inserting, paging, marking as read,
 * updating send and receipt state, and deleting. Some query and update methods pass xUtils
 * DbException on to the caller, while the rest declare none, so callers deal with both styles.
 */
package cn.com.belterix.chat.db;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.contact.bean.ForumDTO;

import com.lidroid.xutils.db.DbException;

import java.util.Date;
import java.util.List;

public interface XmppDbEngine {
	public final static int PAGE_SIZE = 12;// 一页的大小
	
	void deleleLocalMsg(String userid, String friendid);
	
	void realDeleteOneConversation(String userid, String friendid);
	
	void setInterruptStatus();
	
	void deleteOneConversation(XmppMsg msg);
	
	void deleteMessageList(List<XmppMsg> xmppMsgList);
	
	int updateAllHistoryReadState(String userid, String friendid, String groupId, int isread);
	
	void updateLocalPath(String fileKey, String localPath, String thumbPath);
	
	List<XmppMsg> selectSCMsg(String userid, String friendId, int messageType, Date fromtime) throws DbException ;
	
	void updateMediaMessage(XmppMsg xm);
	
	boolean updateSendMessageStatus(String uuid, String msg,int status);
	
	void updateReadStatusById(String uuid);
	
	void updateReadStatus(String userid) throws DbException ;
	
	List<XmppMsg> selectConversion(String userid) throws DbException ;
	
	List<XmppMsg> selectConversion(String userid, String friendid)throws DbException ;
	
	List<XmppMsg> selectConversion(String userid, String friendid, String uuid)throws DbException ;
	
	/**
	 * Unlike insertOutterMessage, which returns nothing, this method hands an XmppMsg back to the
	 * caller.
	 */
	XmppMsg insertInnerMessage(XmppMsg msg);

	void insertOutterMessage(XmppMsg msg);
	
	boolean updateXmppMsg(XmppMsg xmppMsg)throws DbException ;
	/**
	 * fileds is a varargs list, so a call may pass any number of names, including none.
	 */
	void updateMsg(XmppMsg xmppMsg, String... fileds) throws  DbException ;
	
	boolean selectNotReadMessageCount(String userid);
	
	List<XmppMsg> selectRecentConversations(String userId);

	List<XmppMsg> selectConversations(String userId);
	
	List<XmppMsg> selectHistoryMessage(String userid, String friendid,
			String groupId, String keyword, int index, int count, Date date)
			throws DbException ;
	
	List<XmppMsg> selectMsgRecord(String userid, String friendid, String groupId, String keyword, Date date) throws DbException ;
	
	void deleteFriendMessage(String friendid);
	
	void deleteFriend(String friendid);
	
	void deleteOneMessage(String uuid);
	
	XmppMsg selectOneMessage(String uuuid);
	
	XmppMsg selectOneMessage(String userid, String uuid);
	
	List<XmppMsg> selectSectionChat(long start, String userid, String friendId) throws DbException;
	
	long countOneChatUnreadMsg(String friendid ,String userid) throws DbException;
	
	boolean transApplyMsg(final XmppMsg msg);
	
	/**
	 * 更新处理消息的结果
	 * @param uuid
	 * @param res
	 */
	void updateApplyRes(String uuid, int res);
	
	List<XmppMsg> selectApplyMsgs(String userid, Date date) throws DbException;
	
	/**
	 * 更新消息扩展字段
	 * @param uuid
	 * @param extras
	 */
	void updateXmppExtras(String uuid, String extras);
	
	/**
	 * Takes uuids as varargs, so a caller may pass a single uuid, an array or none at all.
	 */
	void updateReceiptStatus(String... uuids);
	
	/**
	 * 查询一条消息的发送状态
	 * @param uuid
	 */
	int selectMessageSendStatus(String uuid);
	
	/**
	 * 统计最新消息列表没有读取的消息数量
	 */
	int getRecentMessageCount();

	/**
	 * 根据群id获取群信息 
	 * @param groupId  群id
	 */
	ForumDTO findGroupById(String groupId);

	/**
	 * 群聊删除群
	 * @param groupId 群组ID
	 * @return 是否删除成功
	 */
	boolean deleteGroupById(String groupId);
	
	/**
	 * 获取群列表
	 */
	List<ForumDTO> getGroupList();
	
	/**
	 * 插入单条群组数据
	 * @param group
	 */
	void insertSingleGroup(ForumDTO group);
	
	void insertListGroup(List<ForumDTO> list);
	
	/**
	 * 根据用户名称和用户id统计消息所有未读消息
	 * @param name
	 * @param userid
	 */
	int countUnreadMsgByName(String name, String userid);
	
	/**
	 * 统计私信会话中未读消息数量
	 * @return 未读消息总量
	 */
	int countUnreadPM();
	
	/**
	 * 更新群（图片，名称等群对象展示属性）
	 * @param groudId
	 * @param message
	 */
	void groupNamesChange(String groudId, String message);
	
	/**
	 * 更新群成员
	 * @param groupId
	 * @param friendIds
	 * @param changeType
	 * @param sysType
	 * @param date
	 */
	void groupOperateMembers(String groupId, String friendIds, String changeType, SysType sysType, long date);
	
	/**
	 * 查询一条会话中所有文件消息
	 * @param userId userId
	 * @param friendId friendId
	 * @return 返回文件消息结果
	 */
	List<XmppMsg> selectChatFiles(String userId, String friendId) throws DbException;
	
}
