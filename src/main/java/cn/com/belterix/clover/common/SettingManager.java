/*
 * Stores and reads per-user and per-device settings through the SharedPreferenceUtils passed to
 * the constructor. Many keys are built from the current host user id taken from AppContext. Login
 * code writes account and server settings through setDefaultAccount, saveLoginInfos and
 * saveLoginConfig, and the permission checks such as operAuthorVerify, isOpenReg and
 * isCanCreateClass read them back later. A few values are cached in fields after the first read,
 * and the scroll offsets and refresh tag exist only in memory. Several checks both test and record
 * a timestamp, so they return true at most once per interval.
 */
package cn.com.belterix.clover.common;

import android.text.TextUtils;

import cn.com.belterix.account.Account;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.Configs;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.contact.bean.ContactDTO;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingManager {
	public static final int FR_NOTICE = 0x1;
	/**
	 * These bits are ORed into msgForwardFlag by setMsgForwardFlag. Each is a distinct power of
	 * two, so any mix fits in one int: letter plus disk gives 0x1 | 0x4 = 0x5.
	 */
	public static final int HAVE_LETTER = 0x1;
	public static final int HAVE_YUN_LETTER = 0x2;
	public static final int HAVE_DISK = 0x4;
	public static final int HAVE_YUN_DISK = 0x8;
	public static final int HAVE_YUN_NOTICE = 0x10;
	public static final int VIEW_CONTACT_STATE = 0x2;//查看通讯录状态
	public static final String SHOW_GUIDE_KEY_SUFFIX = "_g";
	public static final String SCHOOL_AUDIT_KEY_SUFFIX = "_a";
	public static final String COMMENT_SUFFIX = "_s";
	public static final String XIAONA_SPLASH_SUFFIX = "_xiaona_splash";
	public static final String KEY_RECORD_UID = "r_uid";
	public static final String KEY_ID_IS_RECORD = "i_s_r";
	public static final String KEY_FREE_TIME_START = "free_time_start";
	public static final String KEY_FREE_TIME_DURATION = "free_time_duration";
	public static final String KEY_LAST_DELETE_TIME = "last_delete_time";
	/**
	 * Prefix keys; callers always append the host user id, so each user gets a separate entry.
	 */
	private static final String KEY_UUID = "uuid_";
	private static final String KEY_FORWARD_FLAG = "forward_flag_";

	private static String baseUrl;
	private SharedPreferenceUtils prefer;
	/**
	 * These list positions and the refresh tag live only in this instance and are never written to
	 * preferences.
	 */
	private int noticeTopOffet;
	private int tweetTopOffet;
	private int noticeVisPos;
	private int tweetVisPos;
	private int refreshTag;
	private String uuid;
	/**
	 * Cached forward bits, where 0 means not yet loaded.
	 */
	private int msgForwardFlag;
	/**
	 * Set to true by compareVersion when the tweet version changes; nothing in this class resets
	 * it.
	 */
	public boolean forceRefreshTweet;
	private static final String KEY_TWEET_VERSION = "tweet_version";
	
	public int getMsgForwardFlag() {
		// A stored value of 0 looks the same as not loaded, so a user with no forward bits rereads
		// preferences on every call.
		if(msgForwardFlag > 0) {
			return msgForwardFlag;
		}
		String userId = AppContext.getInstance().getHost().getId();
		msgForwardFlag = prefer.getInt(KEY_FORWARD_FLAG+userId);
		return msgForwardFlag;
	}

	public String getUuid() {
		// Returns the cached value first. Otherwise it reads the stored string, which putUuid
		// prefixes with the day it was saved, so a value is valid only on that same day.
		if(!TextUtils.isEmpty(uuid)) {
			return uuid;
		}
		String userId = AppContext.getInstance().getHost().getId();
		String key = KEY_UUID+userId;
		String uuid = prefer.getString(key);
		if(!TextUtils.isEmpty(uuid)) {
			String day = DateUtils.formatDay(new Date());
			// Example: a value saved today as day+"abc" returns "abc" and is cached. Note that
			// replace removes every occurrence of the day text, not only the prefix.
			if(uuid.contains(day)) {
				this.uuid = uuid.replace(day, "");
				return this.uuid;
			}
			else {
				// A value from an earlier day is deleted, so this returns null until putUuid runs
				// again.
				prefer.remove(key);
			}
		}
		return null;
	}
	
	public void putUuid(String uuid) {
		String userId = AppContext.getInstance().getHost().getId();
		String key = KEY_UUID+userId;
		String day = DateUtils.formatDay(new Date());
		// The day prefix is what lets getUuid expire the value at the next day change.
		prefer.put(key, day + uuid);
	}

	public void setMsgForwardFlag(boolean haveLetter, boolean yHaveLetter, boolean haveDisk, boolean yHaveDisk, boolean yHaveNotice) {
		// Rebuilds from zero, so a feature switched off does not keep its old bit. For example,
		// haveLetter and yHaveDisk give 0x1 | 0x8 = 0x9, which is then stored.
		msgForwardFlag = 0;
		if(haveLetter) {
			msgForwardFlag = msgForwardFlag | SettingManager.HAVE_LETTER;
		}
		if(yHaveLetter) {
			msgForwardFlag = msgForwardFlag | SettingManager.HAVE_YUN_LETTER;
		}
		if(haveDisk) {
			msgForwardFlag = msgForwardFlag | SettingManager.HAVE_DISK;
		}
		if(yHaveDisk) {
			msgForwardFlag = msgForwardFlag | SettingManager.HAVE_YUN_DISK;
		}
		if(yHaveNotice) {
			msgForwardFlag = msgForwardFlag | SettingManager.HAVE_YUN_NOTICE;
		}
		String userId = AppContext.getInstance().getHost().getId();
		prefer.put(KEY_FORWARD_FLAG+userId, msgForwardFlag);
	}
	
	public void compareVersion(String version) {
		if(!TextUtils.isEmpty(version)) {
			String oldVersion = prefer.getString(KEY_TWEET_VERSION);
			// An empty version is ignored. When no version was stored before, any non-empty value
			// counts as a change.
			if(!version.equals(oldVersion)) {
				prefer.put(KEY_TWEET_VERSION, version);
				forceRefreshTweet = true;
			}
		}
	}
	
	public boolean needClearMsg() {
		long lastTime = prefer.getLong(KEY_LAST_DELETE_TIME);
		long now = System.currentTimeMillis();
		// Math.abs means a stored time up to 24h in the future also blocks a clear. Example:
		// cleared 3h ago returns false and keeps the old stamp, so the window counts from the last
		// real clear.
		if(lastTime != 0 && Math.abs((lastTime - now)) <= 1000*60*60*24) {//24小时只清理一次
			return false;
		}
		// The time is recorded before returning true, so callers get true at most once per 24h.
		prefer.put(KEY_LAST_DELETE_TIME, now);
		return true;
	}
	
	private static final String WEEK_CALENDAR = "cal_type";

	public boolean isWeekCalendar() {
		return prefer.getBoolean(WEEK_CALENDAR);
	}
	
	public void setWeekCalendarVis(boolean isWeekVis) {
		prefer.put(WEEK_CALENDAR, isWeekVis);
	}
	
	public int getNoticeTopOffet() {
		return noticeTopOffet;
	}

	public void setNoticeTopOffet(int noticeTopOffet) {
		this.noticeTopOffet = noticeTopOffet;
	}
	
	public int getTweetTopOffet() {
		return tweetTopOffet;
	}

	public void setTweetTopOffet(int offet) {
		this.tweetTopOffet = offet;
	}
	
	public int getNoticeVisPos() {
		return noticeVisPos;
	}

	public void setNoticeVisPos(int noticeVisPos) {
		this.noticeVisPos = noticeVisPos;
	}
	
	public int getTweetVisPos() {
		return tweetVisPos;
	}

	public void setTweetVisPos(int tweetVisPos) {
		this.tweetVisPos = tweetVisPos;
	}
	
	public void setRefreshTag(int tag) {
		this.refreshTag = tag;
	}
	
	public int getRefreshTag() {
		return refreshTag;
	}
	
	public static String getBaseUrl() {
		// Read once from the "httpUtils" bean and then kept in a static field that all instances
		// share.
		if(baseUrl == null) {
			HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
			baseUrl = httpUtils.getHost();
		}
		return baseUrl;
	}

	public SettingManager (SharedPreferenceUtils prefer){
		this.prefer = prefer;
	}

	public boolean operAuthorVerify() {

		// -1 when no role is stored. Role 7 grants access on its own; otherwise the user needs a
		// class or teacher authentication.
		int userRole = prefer.getInt("key_role",-1);

		return isHaveClass() || userRole == 7 || isAuthTeacherAccount();

	}

	/**
	 * 判断当前用户是否认证老师权限
     */
	public boolean isAuthTeacherAccount(){
		// Written from Configs.getAuthStatus in saveLoginConfig; only the value 1 counts as
		// authenticated.
		int auth = prefer.getInt("key_auth", 0);
		return auth == 1;
	}

	/**
	 * 判断当前账号是否管理员角色
	 */
	public boolean isAdminAccount(String role) {

		return "system".equals(role) || "district".equals(role) || "admin".equals(role);
	}

	public boolean canPubEssay() {
		boolean isPubEssay = prefer.getBoolean("key_publishEssay", false);
		String apps = AppContext.getInstance().getApps();
		// Needs the server flag, and the apps string must not contain "classSquare". This is a
		// substring test.
		return isPubEssay && !apps.contains("classSquare");
	}

	public boolean isHaveSchoolNotice() {
		return prefer.getBoolean("hasSchoolNotice", false);
	}

	public boolean isDaXingVersion() {
		return Constants.SCHOOL_TYPE == CustomVersion.DAXING;
	}

	public boolean isHaveClass() {
		// key_class_id is written by setDefaultAccount.
		return !StringUtils.isEmpty(prefer.getString("key_class_id"));
	}

	public boolean isActivenessRank(int userRole,String bodyItems) {
		return userRole == 1 && "class_activity".equals(bodyItems);
	}

	public boolean isHaveSchool() {
		return StringUtils.verfySchoolId(prefer.getString("key_user_school_id"));
	}

	public boolean validateRelation() {
		boolean isValid = true;
		// Only parent accounts are checked; every other role is always valid.
		if(AppContext.getInstance().getHost().isParent()) {
			String relation = getString("key_relation");
			// Either an empty relation or the generic value "家长" means no specific relation has
			// been chosen yet.
			if(TextUtils.isEmpty(relation) || "家长".equals(relation)) {
				isValid = false;
			}
		}
		return isValid;
	}

	public void saveRelation(int relation) {
		// 1 stores "爸爸"; any other number stores "妈妈".
		if(relation == 1) {
			putConfig("key_relation", "爸爸");
		}
		else {
			putConfig("key_relation", "妈妈");
		}
	}

	/**
	 * 记录学校认证的学校名字
	 * @param schoolName 选中学校的名字
     */
	public void recordSchoolApprove(String schoolName) {
		String uid = AppContext.getInstance().getHost().getId();
		// The key is uid+"_a", so each user keeps their own pending school name.
		putConfig(uid + SCHOOL_AUDIT_KEY_SUFFIX, schoolName);
	}

	public String getApprovedSchool() {
		String uid = AppContext.getInstance().getHost().getId();
		return getString(uid + SCHOOL_AUDIT_KEY_SUFFIX);
	}

	public void resertSchoolApprove() {
		String uid = AppContext.getInstance().getHost().getId();
		removeConfig(uid+SCHOOL_AUDIT_KEY_SUFFIX);
	}

	public String getString(String key) {
		return prefer.getString(key);
	}

	public String getString(String key, String defValue) {
		return prefer.getString(key, defValue);
	}

	public boolean getBoolean(String key) {
		return prefer.getBoolean(key);
	}

	public int getInt(String key) {
		return prefer.getInt(key, -1);
	}

	public long getLong(String key) {
		return prefer.getLong(key);
	}

	public void removeConfig(String key) {
		prefer.remove(key);
	}

	public void removeConfigs(String... key) {
		prefer.remove(key);
	}
	public boolean isSwitchSplash(long recordTime) {
		// The default "-1" is passed to verfySchoolId when no school id is stored.
		String schoolId = getString("key_user_school_id", "-1");
		if(StringUtils.verfySchoolId(schoolId)) {
			long lastRecordTime = prefer.getLong(schoolId+COMMENT_SUFFIX);
			// Returns true only for a newer recordTime than the one stored for this school, and
			// then stores it. Example: stored 100 and recordTime 200 gives true; calling again
			// with 200 gives false.
			if(lastRecordTime < recordTime) {
				prefer.put(schoolId+COMMENT_SUFFIX, recordTime);
				return true;
			}
		}
		return false;
	}
	public boolean isRefreshNoticeList() {
		boolean isRefresh = true;
		String userId = AppContext.getInstance().getHost().getId();
		String key = userId+COMMENT_SUFFIX;
		// -1 marks no previous visit. The first call stores now and returns true.
		long lastVisTime = prefer.getLong(key, -1);
		long now = System.currentTimeMillis();
		if(lastVisTime > 0) {
			//距上次访问超过两分钟才刷新
			if(now - lastVisTime > 2*60*1000) {
				// The timestamp changes only when a refresh is allowed, so calls within the two
				// minutes do not push the window forward.
				prefer.put(key, now);
			} else {
				isRefresh = false;
			}
		} else {
			prefer.put(key, now);
		}
		return isRefresh;
	}

	public void saveLoginInfos(ContactDTO contactDTO) {
		prefer.put("key_vfsUrl", contactDTO.getVfsUrl());
		prefer.put("key_creditGet", contactDTO.getCreditGet());
		prefer.put("key_creditLast", contactDTO.getCreditLast());
		prefer.put("key_creditLevel", contactDTO.getCreditLevel());
		prefer.put("key_mobile", contactDTO.getMobile());
		prefer.put("key_email", contactDTO.getEmail());
		prefer.put("confirmEmail", contactDTO.getNeedConfirmEmail());
		prefer.put("key_school_name", contactDTO.getSchoolName());
		prefer.put("key_user_school_id", contactDTO.getSchoolId());
		prefer.put("key_account_name", contactDTO.getUsername());
		prefer.put("key_relation", contactDTO.getRelation());
		Configs configs = contactDTO.getConfigs();
		// With null configs the earlier config values stay in place.
		if(configs != null){
			saveLoginConfig(configs);
		}
	}

	public void saveLoginConfig(Configs configs) {
		if(configs != null){
			// Falls back to the app-wide preferences if this instance was built with null.
			if(prefer == null) {
				prefer = AppContext.getSharedPreferenceUtils();
			}
			prefer.put("key_createClass", configs.isCreateClass());
			prefer.put("key_createForum", configs.isCreateForum());
			prefer.put("key_publishEssay", configs.isPublishEssay());
			prefer.put("newStructCourse", configs.isNewStructCourse());
			prefer.put("hasSchoolNotice", configs.isSchoolNotice());
			prefer.put("fleaf_version", configs.getFleafVersion());
			prefer.put("inviteCode", configs.getInviteCode());
			prefer.put("key_is_free", configs.getNoticeSmsUser());
			prefer.put("key_perm", configs.getEssayDefaultPerm());
			prefer.put("key_auth", configs.getAuthStatus());
			prefer.put("key_open_reg", configs.isOpenReg());
			// The server sends these as "1" or 1; any other value, null included, is stored as
			// false.
			prefer.put("key_canBindAccount", "1".equals(configs.getCanBindAccount()));
			prefer.put("key_isParentViewParent", "1".equals(configs.getIsParentViewParent()));
			prefer.put("key_canJoinClass", 1 == configs.getCanJoinClass());
			prefer.put("canModifyPwd ", 1 == configs.getCanModifyPwd());
			prefer.put("key_campus_notice", "1".equals(configs.getCampusNotice()));
			prefer.put("key_isCloudSchool", configs.isCloudSchool());
			prefer.put("key_platform_token", configs.getPlatform_token());
			prefer.put("noticeContentLimit", configs.getNoticeContentCounter());
			prefer.put("noticeTitleLimit", configs.getNoticeTitleCounter());
		}
	}

	public void putConfig(String key, Object config) {
		prefer.put(key, config);
	}

	public void saveLoginStatus(String uid) {
		// Only the first uid is recorded. Later logins leave it unchanged until resetLoginStatus
		// clears both keys.
		if(!prefer.getBoolean(KEY_ID_IS_RECORD)) {
			prefer.put(KEY_RECORD_UID, uid);
			prefer.put(KEY_ID_IS_RECORD,true);
		}
	}

	public void resetLoginStatus () {
		prefer.remove(KEY_RECORD_UID);
		prefer.remove(KEY_ID_IS_RECORD);
	}

	public boolean isOpenReg() {
		boolean isHaveSchool = StringUtils.verfySchoolId(getString("key_user_school_id", "-1"));
		// Without a verified school id, registration counts as open; with one, the server flag
		// decides.
		return !isHaveSchool || prefer.getBoolean("key_open_reg");
	}
	public boolean isCanCreateClass() {
		boolean isHaveSchool = StringUtils.verfySchoolId(getString("key_user_school_id", "-1"));
		// The DAXING custom version never allows creating a class.
		isHaveSchool = (isHaveSchool && Constants.SCHOOL_TYPE != CustomVersion.DAXING);
		return isHaveSchool && "teacher".equals(AppContext.getInstance().getHostRole()) && getBoolean("key_createClass");
	}
	public boolean isCanBoundAccount() {
		return prefer.getBoolean("key_canBindAccount");
	}
	public boolean isCloudSchool() {
		return prefer.getBoolean("key_isCloudSchool");
	}
	public boolean isValidName() {
		String name = prefer.getString("key_name");
		if(TextUtils.isEmpty(name)) {
			return false;
		}
		return true;
	}
	public boolean isCanJoinClass() {
		boolean isHaveSchool = StringUtils.verfySchoolId(getString("key_user_school_id", "-1"));
		return !isHaveSchool || prefer.getBoolean("key_canJoinClass");
	}
	
	public int getNoticeContentLimit() {
		// Defaults of 200 and 30 apply when the server limits were never saved.
		return prefer.getInt("noticeContentLimit",200);
	}
	
	public int getNoticeTitleLimit() {
		return prefer.getInt("noticeTitleLimit", 30);
	}
	
	public void saveLoginName(String uid, String loginName) {
		prefer.put("loginName_"+uid, loginName);
	}
	public String getLoginName(String uid) {
		// A uid recorded by saveLoginStatus overrides the argument, so the name of that recorded
		// user is returned.
		if(prefer.getBoolean(KEY_ID_IS_RECORD)) {
			uid = prefer.getString(KEY_RECORD_UID);
		}
		String loginName = prefer.getString("loginName_"+uid);
		if(loginName == null) {
			// Falls back to key_username, which setDefaultAccount writes.
			loginName = prefer.getString("key_username");
		}
		return loginName;
	}

	public void setDefaultAccount(Account account){
		prefer.put("key_user_id", account.getUserId());
		prefer.put("key_username", account.getUsername());
		prefer.put("key_name", account.getName());
		prefer.put("key_password", account.getPassword());
		prefer.put("key_role", account.getRole());
		prefer.put("key_user_director", account.getDirector());
		prefer.put("key_user_school_id", account.getSchoolId());
		prefer.put("key_user_status", account.getStatus());
		prefer.put("key_user_ecampus", account.getEcampus());
		prefer.put("key_class_id", account.getClassId());
		prefer.put("key_apps", account.getApps());
	}
	
	public String getPlatFormToken() {
		return prefer.getString("key_platform_token", "");
	}

	public void saveGroupInfos() {
		List<ForumDTO> groups = GroupInfoModel.sInstance.get().getGroupInfos();
		// An empty or null list is not saved, so the previous snapshot stays.
		if(!CollectionUtils.isEmpty(groups)) {
			String uid = AppContext.getInstance().getHost().getId();
			prefer.put(uid+"_groups", new Gson().toJson(groups));
		}
	}

	public List<ForumDTO> getGroupInfos() {
		String uid = AppContext.getInstance().getHost().getId();
		String groupJson = prefer.getString(uid+"_groups");
		// Returns null when nothing was saved. The TypeToken lets Gson rebuild List<ForumDTO>
		// instead of generic maps.
		if(groupJson != null) {
			Gson gson = new Gson();
			return gson.fromJson(groupJson, new TypeToken<List<ForumDTO>>() {}.getType());
		}
		return null;
	}

	/***
	 * @return true:推送，反之则不推送
     */
	public boolean shouldNotify() {
		// A quiet window runs from start for duration whole hours. When duration is 0 or absent,
		// notifications are always allowed.
		boolean notifyFlag = false;
		int duration = prefer.getInt(KEY_FREE_TIME_DURATION,0);
		if(duration > 0) {
			int start = prefer.getInt(KEY_FREE_TIME_START,0);
			int end;
			// The end wraps past midnight. Example: start 22 and duration 8 give end 30-24 = 6.
			if(start + duration > 24) {
				end = start +duration -24;
			}else{
				end = start +duration;
			}
			int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// For a wrapped window such as 22 to 6, hours 23 and 3 are quiet (false) and hour 10
			// notifies. An unwrapped window uses start <= now < end.
			if(start > end) {
				if(now >= start || now < end) {
					notifyFlag = false;
				}else{
					notifyFlag = true;
				}
			}else{
				if(now >= start && now < end) {
					notifyFlag = false;
				}else{
					notifyFlag = true;
				}
			}
		}else{
			notifyFlag = true;
		}
		return notifyFlag;
	}
}
