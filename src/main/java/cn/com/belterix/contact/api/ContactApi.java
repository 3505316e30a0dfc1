/*
 * Declares the server operations the app uses for contacts and group chats ("forums"). It covers
 * loading contact lists, creating forums and managing their members, name, settings and avatar. It
 * also covers the friend workflow: search, apply, list and answer applications, and remove. Some
 * methods return the raw response string and others return parsed beans. Transport failures
 * surface as HttpException, TweetException or HttpConnectException, depending on the method.
 */
package cn.com.belterix.contact.api;

import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.CategoryMembersDTO;
import cn.com.belterix.contact.bean.AddGroupMemResult;
import cn.com.belterix.contact.bean.Addfriend;
import cn.com.belterix.contact.bean.ApplyListResult;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.bean.ForumMemberDTO;
import cn.com.belterix.contact.bean.NewFriend;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.exception.TweetException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface ContactApi {
	/**
	 * Returns the classified receiver list as an unparsed response string; the caller does the
	 * parsing.
	 */
	String loadContacts() throws HttpException;
	
	List<ContactItem> loadRelativeContacts(String uid) throws HttpException;

	ForumDTO createGroupChat(String uid, String fuids) throws HttpException, TweetException;

	ForumMemberDTO loadForumInfo(String groupId, long fid, long groupType) throws HttpException,
			TweetException;

	/**
	 * isAdmin and isDelete are both passed to the server as flags, so one call can add, remove or
	 * change admin status for several users listed in uids.
	 */
	AddGroupMemResult forumMemberOperate(String uid, long forumId, String uids, boolean isAdmin, boolean isDelete) throws Exception;

	ArrayList<Long> loadForumMemberIds(String uid, long forumId) throws HttpException, TweetException;
	
	CategoryMembersDTO loadForumMembers(long forumId, long version) throws HttpException, TweetException;

	String leaveForum(String uid, long forumId) throws HttpException, TweetException;

	MsgResult renameForumName(String uid, long forumId, String newName) throws HttpException, TweetException;

	/**
	 * key is sent as the new setting value, and the reply is returned as a string-to-string map.
	 */
	Map<String, String> sendForumSetting(String uid, long fid, long groupType, int key) throws HttpException, TweetException;

	boolean changeForumAvatar(String uid, long forumId, String filePath) throws HttpException,
			TweetException;
	/**
	 * 删除联系人
	 * @param fuid 联系人ID
	 * */
	Result removeFriend( String fuid) throws HttpConnectException;
	/**
	 * 申请添加联系人
	 * @param fuid 联系人ID
	 * @throws HttpConnectException 
	 * */
	Result postFriendApply( String fuid ,String script) throws HttpConnectException;
	/**
	 * 搜索联系人
	 * @param search 用户名字或账号
	 * */
	List<Addfriend> searchUsers( String search) throws HttpConnectException;
	
	/**
	 * 获取好友申请列表
	 * @param ids 最后一次获取请求到的第一个个ids
	 */
	ApplyListResult getApplyList(String ids) throws HttpConnectException;
	
	
	/**
	 * 处理添加申请 
	 * @param ids
	 * @param agree agree 添加(true) 拒绝(false)
	 * @throws HttpConnectException
	 */
	String dealFriendApply(String ids, boolean agree) throws HttpConnectException;
	/**
	 * When first is true, the request carries a version flag; ids is only sent when non-empty.
	 */
	List<NewFriend> getNewFriends(boolean first, String ids) throws HttpConnectException;
	/**
	 * agree chooses between accepting and rejecting the applicant's request to join the forum
	 * identified by id.
	 */
	String handleGroupApply(long id, String applicantId, boolean agree)throws HttpException;
}
