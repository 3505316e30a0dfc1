package cn.com.belterix.clover.service.xmpp;

import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.contact.bean.ForumDTO;

import com.lidroid.xutils.db.DbException;

import java.util.Date;
import java.util.List;

public interface XmppDbEngine {

	/**
	 * Rows per page for the paged history queries.
	 */
	int PAGE_SIZE = 12;

	/**
	 * 根据消息的状态更新数据
	 * 
	 * @param uuid
	 *            主键id
	 * @param service
	 *            名称
	 * @param sendStatus
	 *            状态
	 */
	boolean updateSendMessageStatus(String uuid, String service, int sendStatus);

	/**
	 * 根据消息的内容更新数据
	 * 
	 * @param xMsg
	 */
	boolean updateXmppMsg(XmppMsg xMsg) throws DbException;

	/**
	 * 更新消息附加信息
	 * 
	 * @param userId
	 * @param ownerId
	 */
	void updateXmppExtras(String userId, String ownerId);

	/**
	 * 一次性查询所有消息记录
	 * 
	 * @param userId
	 * @param ownerId
	 * @param type
	 * @param friendId
	 * @param index
	 * @param time
	 */
	List<XmppMsg> selectHistoryMessage(String userId, String ownerId,
			String type, String friendId, int index, Date time)
			throws DbException;

	/**
	 * 查询某条消息的消息内容
	 * 
	 * @param uuid
	 */
	XmppMsg selectOneMessage(String uuid);

	/**
	 * 查询最近聊天列表
	 * 
	 * @param userId
	 */
	List<XmppMsg> selectRecentConversations(String userId);

	/**
	 * 更新语音文件的存储路径
	 * 
	 * @param uuid
	 * @param localPath
	 * @param thumbPath
	 */
	void updateVoicePath(String uuid, String localPath, String thumbPath);

	/**
	 * 更新表情等信息
	 * 
	 * @param xmppMsg
	 */
	void updateMediaMessage(XmppMsg xmppMsg);

	/**
	 * 一次性查询所有消息记录
	 * 
	 * @param userId
	 * @param friendId
	 * @param time
	 * @throws DbException
	 */
	List<XmppMsg> selectSCMsg(String userId, String friendId, Date time)
			throws DbException;

	/**
	 * 删除单条对话信息
	 * 
	 * @param xmppMsg
	 */
	void deleteOneConversation(XmppMsg xmppMsg);

	/**
	 * 第一次初始化时，插入好友信息
	 * 
	 * @param userId
	 */
	void selectCurrrentContacts(String userId);

	/**
	 * 查询最近聊天列表和群组会话
	 * 
	 * @param userId
	 */
	List<XmppMsg> selectConversations(String userId);

	/**
	 * 查询某条消息的消息内容
	 * 
	 * @param uuid
	 * @param userId
	 */
	XmppMsg selectOneMessage(String uuid, String userId);

	/**
	 * 查询群组交流信息数量
	 */
	int getRecentMessageCount();

	/**
	 * 更新首页消息已读状态
	 */
	void updateLetterReadStatus() throws DbException;

	/**
	 * 获取所有的群组
	 */
	List<ForumDTO> getGroupList();

	/**
	 * 根据ID获取群组
	 */
	ForumDTO findGroupById(String groupId);

	/**
	 * 已读
	 * 
	 * @param id
	 */
	void updateReadStatusById(String id);

	/**
	 * 将消息已读
	 * 
	 * @param userId
	 * @param ownerId
	 * @param type
	 * @param time
	 */
	int updateAllHistoryReadState(String userId, String ownerId, String type,
			int time);

	/**
	 * [源消息, 回执消息]
	 * 
	 * @param msgs
	 */
	void updateReceiptStatus(String... msgs);

	XmppMsg insertInnerMessage(XmppMsg xmsg);

	void insertOutterMessage(XmppMsg msg);

	/**
	 * 获取未读取消息的数目
	 */
	int countUnreadMsgByName(String sysType, String userId);

	/**
	 * 统计未读取的模拟消息
	 */
	int countUnreadPM();

	/**
	 * 获取申请消息
	 * 
	 * @param currentId
	 * @param time
	 * @throws DbException
	 */
	List<XmppMsg> selectApplyMsgs(String currentId, Date time)
			throws DbException;

	/**
	 * The send retry loop keeps resending only while this returns 1.
	 */
	int selectMessageSendStatus(String id);

	void deleleLocalMsg(String sysType, String userId);

	void groupOperateMembers(String groupId, String extras, String msg,
			SysType sysType, long timestamp);

	void groupNamesChange(String groupId, String groupName);

	boolean deleteGroupById(String groupId);

	boolean clearAllGroups();

	void insertSingleGroup(ForumDTO forum);

	void insertListGroup(List<ForumDTO> list);

	boolean selectNotReadMessageCount(String type);

	void deleteMessageList(List<XmppMsg> list);

	void deleteFriendMessage(String friendId);

	void setInterruptStatus(Date time);

	void deleteFriend(String friendId);

	void deleteOneMessage(String uuid);

	void updateApplyRes(String uuid, int isRead);

	boolean transApplyMsg(XmppMsg xmppMsg);

}
