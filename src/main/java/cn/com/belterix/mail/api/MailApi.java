/*
 * Declares the mail service calls: unread counts per folder, paged message lists for each folder
 * or a filtered search, star, read, trash and delete actions on comma-style id strings, message
 * detail, receipts, sending with files, and lookups of receivers and the current user. Every call
 * blocks and reports failure as HttpException.
 */
package cn.com.belterix.mail.api;

import cn.com.belterix.exception.HttpException;
import cn.com.belterix.mail.bean.FolderUnread;
import cn.com.belterix.mail.bean.GroupAndTeacherTree;
import cn.com.belterix.mail.bean.LevelWithSchool;
import cn.com.belterix.mail.bean.MailInfo;
import cn.com.belterix.platcontacts.bean.PlatUserInfo;

import http.WebCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public interface MailApi {

	List<FolderUnread> getMailFolderUnreadNum() throws HttpException;

	ArrayList<MailInfo> getMailInboxList(int page) throws HttpException;

	/**
	 * In MailApiImpl the mailbox string becomes a path segment of the list URL. Flags that are
	 * false and filter strings that are empty are not sent.
	 */
	ArrayList<MailInfo> getMailList(boolean unread, boolean attachment, boolean urgent, String attachName, String mailbox,
			String fsearch, String sender, String receiver, int page) throws HttpException;

	ArrayList<MailInfo> getMailGroupboxList(int page) throws HttpException;

	ArrayList<MailInfo> getMailStarList(int page) throws HttpException;

	ArrayList<MailInfo> getMailSendboxList(int page) throws HttpException;

	ArrayList<MailInfo> getMailDraftboxList(int page) throws HttpException;

	ArrayList<MailInfo> getMailGarbageboxList(int page) throws HttpException;

	/**
	 * The String results are the raw response bodies; MailApiImpl does not parse them.
	 */
	String markMailStar(String ids, boolean isCancel) throws HttpException;

	String removeMail2Garbage(String ids) throws HttpException;

	String deleteMail(String ids) throws HttpException;

	String markRead(String ids, boolean isRead) throws HttpException;

	/**
	 * MailApiImpl sends mailId when it is non-empty and id only otherwise.
	 */
	MailInfo getMailDetail(String id, String mailId) throws HttpException;

	String sendMailReceipt(String mailFolderId, boolean isSend) throws HttpException;

	/**
	 * The files, their names and the callback go straight through to the HTTP helper along with
	 * the form fields.
	 */
	String sendMail(String fileIds, String receiver, String senderType, String subject, String message, String id, String status, String attachment,
			LinkedHashMap<String, File> files, LinkedList<String> fileNames, WebCallback.SimpleCallback<Object> callback) throws HttpException;

	LevelWithSchool getDistrictReceiverList(String schoolId) throws HttpException;

	PlatUserInfo getPlatUserInfo() throws HttpException;

	LevelWithSchool getDistrictSchoolList() throws HttpException;

	GroupAndTeacherTree getSchoolReceiverList() throws HttpException;

}
