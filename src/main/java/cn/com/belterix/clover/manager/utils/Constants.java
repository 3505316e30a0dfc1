/*
 * Holds app-wide configuration: fixed keys, intent actions, request and notification codes, and
 * helpers that build local storage paths, server and CDN URLs, signed resource tokens and an audio
 * recorder. The order of static initialization matters. SCHOOL_TYPE and DEVICE_APP_ROLE first take
 * their defaults, and the static block then overwrites them through initConfig. Only after that
 * are dependent fields such as APP_UPDATE_URI and the share app ids computed. Path helpers choose
 * between the SD card and fileDir and create the external directories they return. URL helpers use
 * AppContext's VFS base as a CDN when a resource carries a path, and otherwise fall back to server
 * endpoints signed by resourceToken.
 */
package cn.com.belterix.clover.manager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.text.TextUtils;

import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.homework.bean.HomeWorkAttachDTO;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.MD5;
import com.tools.SdCardUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static and loaded once per process, so the non-final statics are process-wide
 * shared state, read and written here without any synchronization.
 */
public class Constants {
	public static final boolean DEBUG = false;
	public static final boolean LEAKCANARY_DEBUG = false;

	public static final int WEIKE_RESULTCODE = 0;
	public static final int PUB_WEIKE_RESULTCODE = 1;

	/**
	 * Mixed into every resourceToken digest; in this class it is read only by resourceToken and
	 * only as hash input.
	 */
	private static final  String ANONYMOUSE_ACCESS_PRIVATE_KEY = "YOUR_PRIVATE_KEY";


	public static final String APP_TERMINAL_TYPE_NATIVE = "android";
	public static final String APP_TERMINAL_TYPE_H5 = "h5";
	public static final String CONTROLLER_TYPE  = "*r*e*m*o*t*e*c*o*n*t*r*o*l*";

	public static final String FLEAF_NOIICE_VERSION = "notice";
	public static final String FLEAF_SOCIAL_VERSION = "social";
	public static final String KEY_FLEAF_VERSION = "fleaf_version";
	public static final String KEY_VFS_URL = "key_vfsUrl";
	
	/**
	 * These are defaults only. The static block below runs after this initializer and replaces
	 * both values through initConfig. A field declared below that block that reads SCHOOL_TYPE
	 * sees the replaced value.
	 */
	public static CustomVersion SCHOOL_TYPE = CustomVersion.NORMAL;
	public static AppType DEVICE_APP_ROLE = AppType.NORM;	
	public static boolean isMatching = true;

	// 先确定客户版本，后续静态字段依赖 SCHOOL_TYPE
	static{
		// Java runs static initializers in textual order. Moving this block below APP_UPDATE_URI
		// or the share-id fields would compute them from the NORMAL and NORM defaults instead of
		// the configured version.
		initConfig();
		// Both logging switches are turned off here unconditionally, whatever DEBUG holds.
		L.writeDebugLogs(false);
		LogUtils.setDebug(false);
	}

	/**
	 * Sampling rate in hertz that buildMediaRecorder applies to every recording.
	 */
	public static final int ARM_AUDIO_QUENTITY_LOW = 8000;
	public static final int AUDIO_EFFECTIVE_LENGTH = 1;
	/**
	 * Evaluated once at class load, after initConfig, so it stays fixed to the build's customer
	 * version for the life of the process.
	 */
	public static final String APP_UPDATE_URI = SCHOOL_TYPE.getAppUpdateUrl();
	public static final String APP_NAME = "Clover";

	public static final String DB_NAME = "db_clover.db";
	public static final String DB_NAME_CHAT = "db_chat.db";
	public static final int DB_VERSION = 21;
	public static final int DB_VERSION_CHAT = 6;

	public static final String IMAGES = "images";
	public static final String FILES = "files";
	public static final String PHOTOS = "photos";
	public static final String VIDEO_FILE_SUFFIX = ".mp4";
	/**
	 * Internal storage root, null until something assigns it. While it is null or does not exist,
	 * every path helper below takes the SD card branch, even when no SD card is present.
	 */
	public static File fileDir = null;
	/**
	 * Computed once at class load from the SD card path. Unlike buildFilePath, it does not create
	 * the directory, so anything writing here has to make sure the directory exists.
	 */
	public static String VIDEO_PATH = FileUtils.buildFilePath(SdCardUtils
			.getSdCardPath(), APP_NAME, FILES);
	public static int START_YEAR = 1990;
	public static int END_YEAR = 2100;
	public static final String APP_SBBX_URL = "file:///android_asset/repair/index.html";

	public static final String ALBUM_CREATE = "cn.com.belterix.Album_create";

	public static final int NOTE_WORDS_MAX_LENGTH = 1000;
	public static final int PUB_WORDS_MAX_LENGTH = 300;// 微课,公告,班课相册等限制长度
	public static final int USER_NAME_MAX_LENGTH = 8;
	/**
	 * Hashed at class load, so only the MD5 digest is exposed through this field.
	 */
	public static final String AUTH_KEY = MD5.encode("YOUR_AUTH_KEY");

	public static final String ADMIN_ID = "10";// 默认发布的超级用户ID
	public static final String KEY_CACHE_TOKEN_BEAN = "cache_key_token_bean";

	/** 推送notification的类型值 **/
	public static final int VALUE_NOTIFICATION_NEW_TWEET = 0;
	public static final int VALUE_NOTIFICATION_CHAT_MESSAGE = 1;
	public static final int VALUE_NOTIFICATION_NEW_HOMEWORK = 4;// 作业新消息
	public static final int VALUE_NOTIFICATION_NEW_NOT = 5;// 通知新内容
	public static final int VALUE_NOTIFICATION_MIRCO = 6;// 微课新内容
	public static final int VALUE_NOTIFICATION_EXAM = 7;// 考试新内容
	public static final int VALUE_NOTIFICATION_CLASS_ALBUM = 8;// 班级相册新内容
	public static final int VALUE_NOTIFICATION_CLASS_FILE = 9;// 班级文件新内容
	public static final int VALUE_NOTIFICATION_GROUP_NOTICE = 10;// 工作群通知新内容
	public static final int VALUE_NOTIFICATION_GROUP_ALBUM = 11;// 工作群相册新内容
	public static final int VALUE_NOTIFICATION_GROUP_FILE = 12;// 工作群文件新内容
	public static final int VALUE_NOTIFICATION_INFOMATION = 13;// 资讯内容
	public static final int VALUE_NOTIFICATION_PARENT_CHANNEL = 14;// 家长圈内容
	public static final int VALUE_NOTIFICATION_TEACHER_CHANEL = 15;// 老师圈内容
	public static final int VALUE_NOTIFICATION_NEW_APPLY = 16;// 新申请
	public static final int VALUE_NOTIFICATION_NEW_REPLY = 17;// 有人回复我,或者@我
	public static final int VALUE_NOTIFICATION_NEW_SHARE = 18;// 有人分享我
	public static final int VALUE_NOTIFICATION_NEW_COMMENT = 19;// 有人评论我
	public static final int VALUE_NOTIFICATION_NEW_LIKE = 20;// 有人点赞
	public static final int VALUE_NOTIFICATION_NEW_AT_ME = 21;// 有人提到我
	public static final int VALUE_NOTIFICATION_APPLY_SUCESS = 22;// 审核通过
	public static final int VALUE_NOTIFICATION_APPLY_FAIL = 23;// 审核未通过
	public static final int VALUE_NOTIFICATION_CLASS_REVIEW = 24;// 班级通知通知

	/**
	 * These values are not in numeric order with the block above: 25 to 28 and 33, 34 are declared
	 * here. Check a number by value before adding a new code.
	 */
	public static final int VALUE_NOTIFICATION_NOTICE_RECEIPT = 33; //通告回执
	public static final int VALUE_NOTIFICATION_NEW_PM = 34;//站内信
	public static final int VALUE_NOTIFICATION_GROUPMEM_REMOVE= 27;//学校群成员通知
	public static final int VALUE_NOTIFICATION_GROUP_REMOVE= 28;//删除学校群通知
	public static final int VALUE_NOTIFICATION_EAXM_REMIND = 25;
	public static final int VALUE_NOTIFICATION_HOMEWORK_REMIND = 26;

	public static final int VALUE_ACTIVITY_LAUNCH_MODE_FOR_RESULT = 4;

	public static final String KEY_HOME_REFRESH_DATE = "_refresh_date";
	public static final String KEY_TOP_NEWS_RECORD = "_top_news_record";

	/** 推送action **/
	public static final String ACTION_NEW_MSG_COUNT = "cn.com.belterix.Message.MESSAGE_RECEIVED";// 群发推送
	public static final String ACTION_HOMEWORK_HAS_NEW = "cn.com.belterix.homework.HAS_NEW";// 发布班级作业后查询是否有新作业
	public static final String ACTION_APPLY_SUCCESS = "cn.com.belterix.Message.APPLY_FRIEND";// 推送加好友成功消息
	public static final String ACTION_SERVICE_ON_DESTROY = "cn.com.belterix.service.ON_DESTROY";// 聊天服务进程被关闭
	public static final String ACTION_CONVERSATION_REFRESHED = "cn.com.belterix.Message.CONVERSATION_REFRESHED";
	public static final String ACTION_TWEET_REFRESHED = "cn.com.belterix.Message.TWEET_REFRESHED";
	public static final String ACTION_TWEET_HAS_NEW = "cn.com.belterix.Message.TWEET_HAS_NEW";
	public static final String ACTION_AT_ME_HAS_NO = "cn.com.belterix.Message.AT_HAS_NO";
	public static final String ACTION_ACCOUNT_CHANGED = "cn.com.belterix.Settings.ACCOUNT_CHANGED";
	public static final String ACTION_FRIEND_REMOVE = "cn.com.belterix.Message.APPLY_FRIEND";
	public static final String ACTION_CONVERSATION_REFRESH_SUCCESS = "cn.com.belterix.conversation_refresh_success";
	// 支持多账号功能Action
	public static final String ACTION_ACCOUNT_CONFLICT = "cn.com.belterix.ACTION_ACCOUNT_CONFLICT";
	public static final String ACTION_USER_REMOVED = "cn.com.belterix.Settings.USER_REMOVED";
	public static final String ACTION_ACCOUNT_TRANS = "cn.com.belterix.ACCOUNT_TRANS";
	public static final String ACTION_ACCOUNT_RELOGIN = "cn.com.belterix.Settings.ACCOUNT_RELOGIN";
	public static final String ACTION_ADD_ACCOUNT_SUCCESS = "cn.com.belterix.Settings.ACCOUNT_ADD_SUCCESS";
	public static final String ACTION_HOMEWORK_CHOOSE_UNIT = "cn.com.belterix.homework.ACTION_HOMEWORK_CHOOSE_UNIT";

	public static final int TWEET_COMMENT_NUMBER_PER_PAGE = 15;
	public static final int TWEET_RECORD_NUMBER_PER_PAGE = 15;
	public static final short STICKER_BTN_HALF_SIZE = 30;

	public static final int NOTE_EMOTION_BASE_ID = 51;
	public static final int ID_PIC_WALL = -1;
	public static final int ID_PUBLISH_EASSY = 11;// 发布作文
	public static final int ID_MALL_GIFT_SEND_OUT = 35;//乐薯商城-----礼品推送
	public static final int ID_REMOVE_CLASS = 36;// 班级移除
	public static final int ID_SCORE_PUBLISH = 37;// 分片查分
	public static final int ID_LETTER = 38;// 站内信提醒
	public static final int ID_HOMEWORK_CORRECTED = 39;// 班级作业将批改
	public static final int ID_GRUOP_REFUSE = 3;//学校群拒绝加入
	public static final int ID_MSG_CENTER = 39; //消息中心action
	public static final String ID_ADD = "aaccb330b7814688af3b0022fea779e3";

	public static final String QR_GROUP_CODE = "groupCode";
	public static final String QR_CLASS_CODE = "classCode";

	public static final String ACTION_COURSE_CENTER = "action_course_center";
	public static final String ACTION_CUSTOM = "action_custum";
	public static final String ACTION_OPEN_WEIK = "action_open_weik";

	public static final String KEY_IS_COMMUNICATE = "key_isParentViewParent";
	public static final String KEY_EMAIL = "key_email";
	public static final String KEY_MOBILE = "key_mobile";
	public static final String KEY_IS_CLOUD_SCHOOL = "key_isCloudSchool";
	public static final String KEY_NEW_STR_C = "newStructCourse";
	public static final String KEY_CONTENT = "key_content";
	public static final String KEY_IMAGEPATH = "key_imagepath";
	public static final String KEY_NAME = "key_name";
	public static final String APP_DIS_ANNOUNCEMENT = "d9b5e67d6e204d35a80c551ec6d7609d";
	public static final String APP_ID_APPSTORE = "-1";// 我的应用app标示
	public static final String APP_ID_TIME_TABLE = "1009";// 课程表
	public static final String APP_ID_CHANNAL_PARENT = "1008";// 家长圈
	public static final String APP_ID_CHANNAL_TEACHER = "1007";// 老师圈
	public static final String APP_ID_HOMEWORK = "1000";// 班级作业
	public static final String APP_ID_WEIKE = "1003";// 微课
	public static final String APP_ID_XIAO_NA = "1002";// 校纳
	public static final String APP_ID_RSS = "1004";// 资讯
	public static final String APP_ID_RES = "1015";// 资源库
	public static final String APP_ID_GROWTH_RECORD = "1021";// 成长记录
	public static final String APP_ID_SCHOOL_REPORT = "1022";// 研学记录
	public static final String APP_ID_IFLYTEK_ZAO_WAN_TING = "1023";// 听写
	public static final String APP_ID_IFLYTEK_CHINESE_STROKE = "1024";// 笔顺
	public static final String APP_ID_IFLYTEK_COMPOSITION = "1025";// 作文
	public static final String APP_ID_TEACHER_COURSE = "10013";// 课程中心
	public static final String APP_TAG_ID_WEIKE = "10012";
	public static final String APP_ID_PARENT_COURSE = "1027";//家长课堂
	public static final String APP_ID_ACTIVITY = "1026";//活动



	public static final String WEB_MAIL = "69bdc8d95e1e4216b0a07a346520ca7a";// 互联网邮箱标示
	public static final String WEB_ONLINE_DISK = "4e9d8a1907f34a4bb18dd0469aabca72";;// 互联网网盘标示
	public static final String APP_ID_ANNOUNCEMENT = "3a388f0ed6c7456188866e4eedfe6fa8";// 公告
	public static final String APP_ID_COURSE_ELECTIVE = "cf2a632f5a9e48088bb6419159ba1f60";// 选修课
	public static final String APP_ID_ONLINE_DISK_CLOUD = "40c3ff9bbf8a4099a8d91c8fe5ba3787";// 云盘
	public static final String APP_ID_ONLINE_DISK_SCHOOL = "00dd286646df4307977e728fb61cbe4f";// 校盘
	public static final String APP_ID_DISTRICT_MAIL = "9f24993a1401400f8302e857189b0b7d";// 教育云邮箱
	public static final String APP_ID_SBBX_SCHOOL = "79977098440f4bf4bff9d0978efb522c";
	public static final String WEB_DISTRICT_ONLINE_DISK = "1262c4194cc34258832afe0a24cc81ef";;// 教育云网盘标示
	public static final String APP_ID_MAIL = "ca88c0a6ba1040bdb16fa71241b72beb";// 私人邮箱标示
	public static final String APP_ID_SCHEDULERS_SCHOOL = "cc8df4a31af140fdb0168ba682faa67e";
	public static final String APP_ID_SCHEDULERS_CLOUD = "61c0ebcb685f45cd82f8d7c2bae86e50";
	public static final String APP_ID_PROPERTY = "56bd366e279947a8aa2288f381a55b44";
	/** 教育云邮箱标示 */
	public static final String WEB_DISTRICT_MAIL = "fc3b6ce4149649b6b423d641e3364831";
	public static final String KEY_OPEN_REG = "key_open_reg";// 开启注册
	public static final String KEY_CANJOINCLASS = "key_canJoinClass";
	public static final String KEY_CREATE_CLASS = "key_createClass";
	public static final String KEY_IS_ORGIN = "upload_orgin";

	public static final String KEY_TWEET_ID = "key_tweet_id";
	public static final String KEY_TWEET_ENTRY = "key_tweet_entry";
	public static final String KEY_TWEET_TYPE = "key_tweet_type";
	public static final String KEY_CLASS_ID = "key_class_id";
	public static final String KEY_COURSE_ID = "key_course_id";// 对话课程ID
	public static final String KEY_CLASSROOM_ID = "key_classroom_id";
	public static final String KEY_USER_SCHOOL_ID = "key_user_school_id";
	
	public static final String KEY_TWEET_MODULE = "key_tweet_module";
	public static final String KEY_HAS_SCHOOL_NOTICE = "hasSchoolNotice";
	public static final String APP_ID_WENXUAN = "1030";

	public static final String SETTING_LANGUAGE_DEFAULT = "def";
	
	/**
	 * Pending is -1 and done is 1; 0 is given no meaning in this class.
	 */
	public static final class ReceiptStatus {
		public static final int NEED_RECEIPT = -1;//需要回执
		public static final int HAS_RECEIPT = 1;//已回执
	}
	
	/**
	 * Per-conversation status codes; the value 1 is not defined here.
	 */
	public static final class OStatus {
		public static final int RECEIVING_AND_REMIND = 0;//接收且提醒
		public static final int SHIELD = 2;//屏蔽
		public static final int SYN = 3;
		public static final int DOWNLOAD_FAILED = 4;//下载失败
		public static final int HAS_BEEN_DELETED = 5;//已删除

		public static final int HISTORY_DIVIDER = 6;
	}

	/**
	 * Contact-type codes. Each subset code is its base code times 100: PARENT_ID 3 gives 300,
	 * STUDENT_ID 4 gives 400 and TONGS_ID 6 gives 600.
	 */
	public static class IDS {
		public static final int GROUP_ID = 1;//群组
		public static final int TEACHER_ID = 2;//老师
		public static final int PARENT_ID = 3;//家长

		public static final int STUDENT_ID = 4;//学生
		public static final int FRIEND_ID = 5;//好友
		public static final int TONGS_ID = 6;//通联

		public static final int STUDENT_CHILD_ID_S = 400;//该身份为家长圈子的学生子集
		public static final int TONGS_CHILD_ID_S = 600;//该身份为通联子集
		public static final int PARENT_CHILD_ID_S = 300;//家长子集
	}

	/**
	 * Menu ids are Strings, so they must be compared with equals rather than ==.
	 */
	public static class MENU_ID{
		public static final String SAVE_TO_CLOUD = "1";
		public static final String SEND_LETTER = "2";//乐书信
	}
	
	public static final String KEY_AUTH_TEACHER = "key_auth";// 认证记录
	public static final String KEY_AUTHTOKEN_CACHE_TIME = "key_authtoken_cache_time";// 认证记录

	public static final String KEY_CREDIT_LEVEL = "key_creditLevel";// 积分等级
	public static final String KEY_CREDIT_LAST = "key_creditLast";// 上次积分
	public static final String KEY_CREDIT_GET = "key_creditGet";// 累计获得积分
	public static final String KEY_PUBLISH_ESSAY = "key_publishEssay";// 发布的文章
	public static final String KEY_ACCOUNT_NAME = "key_account_name";// 账号名称
	public static final String KEY_SCHOOL_NAME = "key_school_name";// 学校名称

	public static final String KEY_SERVICE_NAME = "service_name";// 主服务名称
	public static final String KEY_SERVER_USERNAME = "key_server_username";
	public static final String KEY_SERVER_TIME = "key_server_time";
	public static final String KEY_PLATFORM_TOKEN = "key_platform_token";
	public static final String KEY_PERM = "key_perm";//  是否认证
	public static final String KEY_MAIN_MENU_ID = "key_main_menu_id";
	public static final String KEY_NORMAL_SSO = "key_normal_sso";
	/** jsbridge网页打开webview样式*/
	public static final String KEY_WEB_FROM = "key_web_from";
	public static final String KEY_PASSWORD = "key_password";
	public static final String KEY_USERNAME = "key_username";
	public static final String KEY_URL = "key_url";
	public static final String KEY_USER_PHOTO = "key_user_photo";
	public static final String KEY_RELATION = "key_relation";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_ROLE = "key_role";
	public static final String KEY_APPS = "key_apps";
	public static final String KEY_TARGET_UID = "key_target_uid";
	public static final String KEY_TRANSNAME = "key_transname";
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_UID = "key_uid";
	public static final String KEY_COURSE_TITLE = "key_course_title";
	public static final String FROM_PERSONAL_INFO = "personal_info";
	public static final String KEY_CHAT_COMMONS = "key_chat_commons";
	public static final String KEY_CAMPUS_NOTICE = "key_campus_notice";
	public static final String KEY_AUDIOS_ITEM_ID = "key_audios_item_id";
	public static final String KEY_FORUMDTO = "key_forum_dto";
	public static final String KEY_IS_FREE = "key_is_free";
	public static final String KEY_USER_DIRECTOR = "key_user_director";
	public static final String KEY_USER_STATUS = "key_user_status";
	public static final String KEY_CREATE_FORUM = "key_createForum";
	public static final String KEY_USER_CENTER_ID = "key_user_center_id";// 用户中心id
	public static final String KEY_CENTER_ROOM_UPDATE = "center_room_update";// 乐课中心广播刷新列表
	public static final String KEY_USER_ECAMPUS = "key_user_ecampus";
	public static final String KEY_AUDIOS_PATH = "key_audios_path";
	public static final String KEY_AUDIOS_OP = "key_audios_op";
	public static final String KEY_MODIFY_PWD = "canModifyPwd ";
	public static final String KEY_SHARE = "key_share";
	public static final String KEY_SHARE_ABLE = "key_share_able";
	public static final String KEY_CONTACT_FLUSH_BOOLEAN = "key_contact_flush";
	public static final String KEY_DISABLE_ADMIN_PUB_NOTICE_DIALOG = "key_disable_admin_pub_notice_dialog";
	public static final String KEY_IS_PAY_WEB= "key_is_pay_web";
	public static final String KEY_GROUP_PUB_NUMBER = "key_group_pub_number";
	public static final String KEY_CONFIRM_EMAIL = "confirmEmail";
	public static final String KEY_INVITE_CODE  = "inviteCode";
	public static final String KEY_APP_FLUSH_BOOLEAN = "key_flush_boolean";
	public static final String KEY_AD_IS_SHOW = "key_ad_is_show";
	public static final String KEY_SETTING_LAGUAGE = "key_setting_language";
	public static final String KEY_IS_HAVE_NEW = "key_is_have_new";
	public static final String KEY_CONTACT_NAME = "key_contact_name";
	public static final String KEY_CONTACT_ID = "key_contact_id";
	public static final String KEY_LAST_SHOW_RANK_TIME= "key_last_show_rank_time";//上次刷新排行榜时间
	/**刷新，某些activity 返回刷新对应数据 ，为了效率降低返回之后刷新全部界面 KEY_IS_LOAD_DATA 的key*/
	public static final String KEY_IS_LOAD_DATA = "loadData";
	public static final String KEY_HOMEWORK_CLASS_DATA = "key_homework_class_data";
	
	/**行为轨迹key*/
	public static final String KEY_VIEW_TYPE = "key_view_type";
	public static final String FROM_EXAM_VIEW =  "exam_view";
	public static final String FROM_FORWARD_VIEW =  "forward_view";
	public static final String FROM_GROUP_VIEW =  "group_view";
	public static final String FROM_GROUP_INFO_VIEW =  "group_info_view";
	public static final String FROM_GROUP_MEMBERS_VIEW =  "group_members_view";
	public static final String FROM_GROUP_MEMBER_VIEW =  "group_member_contancts";
	public static final String FROM_NOTICE_CONTANCTS_VIEW =  "notice_contancts";
	
	/**拍照 调用的页面**/
	public static final String CAMERA_CHAT = "start_from_chat";
	public static final String KEY_TWEET_INDEX = "key_tweet_index";
	public static final String CAMERA_GROUP_ALBUM = "start_from_group_album";
	public static final String CAMERA_GROUP_NOTICE = "start_from_group_notice";
	public static final String CAMERA_NOTE = "start_from_note";
	public static final String CAMERA_VIDEO = "chat_video";// 视频
	public static final String CAMERA_MAIL_SEND = "start_from_mail_send";
	public static final String CAMERA_FILE = "start_from_file";
	public static final String CAMERA_UPLOAD_HOMEWORK = "start_from_upload_homework";//上传作业
	public static final String CAMERA_COMMENT = "start_from_comment";
	public static final String CAMERA_HOME_WORK = "start_from_homework";
	public static final String UPLOAD_PIC = "start_from_upload";
	public static final String OPUS_FILE = "start_from_opus";
	public static final String ONLINEDISK_FILE = "start_from_onlinedisk";
	public static final String CAMERA_CREATE_ACTIVITY = "start_from_create_activity";// 创建活动
	public static final String CAMERA_TWEET = "start_from_tweet";// home界面拍照
	public static final String CAMERA_PUB = "start_from_pub";// 发布照片

	//微信的appid
	public static final String WEIXIN_APPID  = initShareID();
	//QQ的appid
	public static final String QQ_APPID = initQQShareID();

	public static class Action{
		public static final String SEND_NORM_MSG = "send_norm_msg";
		public static final String SEND_RECEIPT_MSG = "send_receipt_msg";
	}

	private static void initConfig(){
		// The customer version is fixed to this literal. A trailing _parent selects the parent
		// role and is cut off before the version lookup.
		String mCustomVersion = "daxing";
		/**特殊处理家长版本 */
		if (mCustomVersion
				.endsWith("_parent")) {
			DEVICE_APP_ROLE = AppType.PARENT;
			mCustomVersion = mCustomVersion.substring(0, mCustomVersion.lastIndexOf("_parent"));
		} else {
			DEVICE_APP_ROLE = AppType.NORM;
		}
		// When getVersion gives null, the fallback keeps SCHOOL_TYPE non-null. The switch
		// statements in initShareID and initQQShareID depend on that, since switching on a null
		// enum throws NullPointerException.
		CustomVersion version = CustomVersion.getVersion(mCustomVersion);
		if(null != version){
			SCHOOL_TYPE = version;
		}else {
			SCHOOL_TYPE = CustomVersion.NORMAL;
		}
	}

	/**
	 * Mutable session values with no initializer in this class. buildOnlineFileUrl concatenates
	 * leXueHost directly, so until something assigns it, that URL begins with the text null.
	 */
	public static String leXueHost;
	public static String jwHost;
	public static String xkHost;
	public static String leXueToken;
	public static String openId;
	public static long request_iflytek_auth_time;
	public static String access_token;
	public static String appkey;
	
	public static final String ACTION_TO_BIND_SCHOOL = "bind_school";
	public static final String ACTION_TO_JOIN_CLASS = "join_class";
	public static final String ACTION_TO_SELECT_SCHOOL = "select_school";
	public static final String ACTION_TO_JOIN_SCHOOL = "join_school";
	// 账号下载教材
	public static final String ACCOUNT_DOWNLOAD = "account_download";
	// 账号设置
	public static final String ACCOUNT_SETTINGS = "account_settings";
	/**为空时跳到首页 */
	public static final String KEY_WELCOME_NEED_BACK = "key_welcome_back";

	public static final int REQUEST_TYPE_COMMEONS = 9;
	public static final int REQUEST_TYPE_EXAM = 10;
	public static final int REQUEST_SELECT_CLASS = 11;
	//更新
	public static final String KEY_VERSION = "key_version";
	public static final String KEY_UPDATE_URL = "key_update_url";
	public static final String KEY_UPDATE_VERSION = "key_update_version";

	public static final int REQUEST_TYPE_GETIMAGE_BY_CROP = 6;
	public static final int REQUEST_TYPE_SELECT_PICTURE_FROM_ALBUM = 0;
	public static final int REQUEST_TYPE_SELECT_PICTURE_FROM_CAMERA = 1;
	public static final int REQUEST_TYPE_SELECT_NAME_FROM_GROUP = 2;
	public static final int REQUEST_TYPE_SELECT_FLUSH_FROM_CLASSCOURSE= 3;
	public static final int REQUEST_TYPE_SELECT_DATA_FROM_HOMEWORK_REPUBLISH = 4;
	public static final int REQUEST_FLUSH_CACHE = 5;
	public static final int REQUEST_FLUSH_LIST = 6;
	public static final int REQUEST_HOMEWORK_RECEIVER_VIEW = 7;
	public static final int REQUEST_TYPE_SELECT_FILE = 8;

	/**
	 * Five drawables in each array, so a valid index is 0 to 4.
	 */
	public static final int CRILE_RESIDS[] = {
		R.drawable.shape_crile_1,	
		R.drawable.shape_crile_2,
		R.drawable.shape_crile_3,
		R.drawable.shape_crile_4,
		R.drawable.shape_crile_5
	};
	public static final int LINE_RESIDS[] = {
		R.drawable.shape_line_1,
		R.drawable.shape_line_2,
		R.drawable.shape_line_3,
		R.drawable.shape_line_4,
		R.drawable.shape_line_5
	};

	/**
	 * Each of these arrays collects the SysType values of one message group, evaluated once at
	 * class load. They are public and mutable, so a write through any reference changes them for
	 * every reader.
	 */
	public static String[] pm = {SysType.NEW_APPLY.getSysTypeValue(),
						         SysType.NEW_GROUP_APPLY.getSysTypeValue(),
								 SysType.APPLY_SUCCESS.getSysTypeValue(),
								 SysType.GROUP_MEM_EXIT.getSysTypeValue(),
								 SysType.GROUP_MEM_REMOVE.getSysTypeValue(),
								 SysType.GROUP_MEN_ADD.getSysTypeValue(),
								 SysType.GROUP_NAME_CHANGE.getSysTypeValue(),
								 SysType.NEW_GROUP_NOTICE.getSysTypeValue(),
								 SysType.NEW_GROUP_FILE.getSysTypeValue(),
								 SysType.GROUP_MANGER_GRAN.getSysTypeValue(),
								 SysType.CANCEL_GROUP_MANGER_AUTH.getSysTypeValue(),
								 SysType.GROUP_APPLY_AGREE.getSysTypeValue(),
								 SysType.NEW_GROUP_ALBUM.getSysTypeValue()};

	public static String[] JX_MSG_SET = {SysType.JX_HOMEWORK_APPRAISE.getSysTypeValue(),
										 SysType.JX_HOMEWORK.getSysTypeValue(),
										 SysType.JX_TEACHER_FEED.getSysTypeValue(),
										 SysType.JX_TEST.getSysTypeValue(),
										 SysType.JX_APPRAISE.getSysTypeValue(),
										 SysType.JX_REMARK.getSysTypeValue(),
										 SysType.JX_REMIND.getSysTypeValue(),
										 SysType.JX_TEACHER_COMMENT.getSysTypeValue(),
										 SysType.JX_TEACHER_PRAISE.getSysTypeValue(),
										 SysType.JX_PIC_WALL.getSysTypeValue()};

	public static String[] letter = {SysType.LETTER.getSysTypeValue()};
	public static String[] relatedMe = {SysType.NEW_LIKE.getSysTypeValue(),
										SysType.NEW_REPLY.getSysTypeValue(),
										SysType.NEW_COMMENT.getSysTypeValue(),
										SysType.NEW_CALL_ME.getSysTypeValue(),
										SysType.NEW_RELATIVE.getSysTypeValue()};

	public static String[] feed = {SysType.NEW_FEED.getSysTypeValue(),
			SysType.NEW_SHARE.getSysTypeValue()};

	public static String[] homework = {SysType.HOMEWORK_REMIND.getSysTypeValue(),
			SysType.NEW_HOMEWORK.getSysTypeValue(),
			SysType.HOMEWORK_CORRECTED.getSysTypeValue()};

	public static String[] exam = {SysType.EXAM_REMIND.getSysTypeValue(),
			SysType.NEW_EXAM.getSysTypeValue()};

	/**
	 * Arrays.asList returns a fixed-size list: set works, but add or remove throws
	 * UnsupportedOperationException.
	 */
	public static List<String> filters = Arrays.asList("picture","document","video","notice");

	/**
	 * 构建图片存放路径
	 * 
	 * @return
	 */
	public static String buildPicturePath() {
		// Takes the external directory when an SD card exists or fileDir is unusable, and creates
		// it with mkdirs. With no SD card and an existing fileDir, it returns fileDir plus
		// /images/pictures/, which it does not create.
		String picPath = "";
		if (SdCardUtils.isSdCardExist() || fileDir == null
				|| !fileDir.exists()) {
			// 外部可写,挂载在sd卡上
			picPath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
					APP_NAME, IMAGES, "pictures");
			File picFile = new File(picPath);
			if (!picFile.exists()) {
				picFile.mkdirs();
			}
		} else {
			// 内部可写,存放在fileDir目录下
			picPath = fileDir.toString() + "/images/pictures/";
		}
		return picPath;
	}

	public static String buildThumbPicturePath() {
		// Same branch rule as buildPicturePath, one level deeper in a thumb directory. Because
		// mkdirs builds every missing level, this also creates the pictures directory on the SD
		// branch.
		String picPath = "";
		if (SdCardUtils.isSdCardExist() || fileDir == null
				|| !fileDir.exists()) {
			// 外部可写,挂载在sd卡上
			picPath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
					APP_NAME, IMAGES, "pictures", "thumb");
			File picFile = new File(picPath);
			if (!picFile.exists()) {
				picFile.mkdirs();
			}
		} else {
			// 内部可写,存放在fileDir目录下
			picPath = fileDir.toString() + "/images/pictures/thumb/";
		}
		return picPath;
	}

	public static String buildOriginPicturePath() {
		// Same branch rule again for the origin directory; buildOriginPictureName and
		// buildCropCachPath both build on this location.
		String picPath = "";
		if (SdCardUtils.isSdCardExist() || fileDir == null
				|| !fileDir.exists()) {
			// 外部可写,挂载在sd卡上
			picPath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
					APP_NAME, IMAGES, "pictures", "origin");
			File picFile = new File(picPath);
			if (!picFile.exists()) {
				picFile.mkdirs();
			}
		} else {
			// 内部可写,存放在fileDir目录下
			picPath = fileDir.toString() + "/images/pictures/origin/";
		}
		return picPath;
	}

	/**
	 * 服务器闪屏地址，学校id为空时返回null
	 */
	public static String buildSplashUrl() {
		// Returns null before reading screen size when the host has no school id. For example,
		// with school id 42 on a 1080 by 1920 screen, the base URL is followed by
		// resource/42/mobile/loading/1080_1920.
		String schoolId = AppContext.getInstance().getHost().getSchoolId();
		if (schoolId == null) {
			return null;
		}
		long width = UIhelper.getScreenWidth();
		long height = UIhelper.getScreenHeight();
		return SettingManager.getBaseUrl() + "resource/" + schoolId + "/mobile/loading/" + width + "_" + height;
	}

	/**
	 * 图片保存到相册的目录，无sd卡时返回null
	 */
	public static String buildSavePicturePath() {
		// Unlike the other path builders, this one has no internal fallback: with no SD card it
		// returns null, so callers must check before saving. The folder under DCIM depends only on
		// whether SCHOOL_TYPE is JXT.
		String picPath = null;
		if (SdCardUtils.isSdCardExist()) {
			picPath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(), "DCIM",
					SCHOOL_TYPE == CustomVersion.JXT ? "\u7545\u8a00\u4e92\u8054" : "\u56db\u53f6\u8349");
			File picFile = new File(picPath);
			if (!picFile.exists()) {
				picFile.mkdirs();
			}
		}
		return picPath;
	}

	/**
	 * @see buildOriginPicturePath
	 * @param imageName
	 * @return
	 */
	public static String buildOriginPictureName(String imageName) {
		// Resolving a name goes through buildOriginPicturePath, so it also creates the origin
		// directory on the SD branch.
		return FileUtils.buildFileName(new String[]{buildOriginPicturePath()}, imageName);
	}

	public static String buildContactPhotoPath() {
		// Same storage rule as buildPicturePath, under a photos directory.
		String filePath = "";
		if (SdCardUtils.isSdCardExist() || fileDir == null
				|| !fileDir.exists()) {
			filePath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
					APP_NAME, IMAGES, "photos");
			File photoFile = new File(filePath);
			if (!photoFile.exists()) {
				photoFile.mkdirs();
			}
		} else {
			filePath = fileDir.toString() + "/images/photos/";
		}
		return filePath;
	}

	/**
	 * Reads SCHOOL_TYPE and DEVICE_APP_ROLE, so it returns the right id only after initConfig has
	 * run. WEIXIN_APPID meets this by being declared below the static block. Each listed version
	 * has a normal and a parent id, and any unlisted version gets the NORMAL pair.
	 */
	public static String initShareID(){
		String AppId = "";
		switch (SCHOOL_TYPE) {
			case NORMAL:
				AppId = "YOUR_WECHAT_APP_ID";
				if (Constants.DEVICE_APP_ROLE == AppType.PARENT) {
					// 家长版
					AppId = "YOUR_WECHAT_PARENT_APP_ID";
				}
				break;

			case APPSTORE:
				AppId = "YOUR_WECHAT_APPSTORE_APP_ID";
				if (Constants.DEVICE_APP_ROLE == AppType.PARENT) {
					// 家长版
					AppId = "YOUR_WECHAT_APPSTORE_PARENT_APP_ID";
				}
				break;
			case DAXING:
				AppId = "YOUR_WECHAT_DAXING_APP_ID";
				if (Constants.DEVICE_APP_ROLE == AppType.PARENT) {
					// 家长版
					AppId = "YOUR_WECHAT_DAXING_PARENT_APP_ID";
				}
				break;

			default:
				AppId = "YOUR_WECHAT_APP_ID";
				if (Constants.DEVICE_APP_ROLE == AppType.PARENT) {
					// 家长版
					AppId = "YOUR_WECHAT_PARENT_APP_ID";
				}
				break;
		}
		return AppId;

	}

	/**
	 * Only NORMAL yields an id. Every other version, DAXING included, falls to default and returns
	 * the empty string, which callers have to handle.
	 */
	public static String initQQShareID(){
		String AppId = "";
		switch (SCHOOL_TYPE) {
			case NORMAL:
				AppId = "YOUR_QQ_APP_ID";
				if (Constants.DEVICE_APP_ROLE == AppType.PARENT) {
					// 家长版
					AppId = "YOUR_QQ_PARENT_APP_ID";
				}
				break;
			default:
				break;
		}
		return AppId;
	}

	public static final String RECEIVER_RELOGIN_INTENTFILTER = "action.main.relogin";
	public static final String RECEIVER_LOGOUT_INTENTFILTER = "action.main.logout";
	public static final String RECEIVER_MAIL_CHANGE = "action_mail_change";
	public static final String KEY_CAN_BOUND = "key_canBindAccount";

	/**
	 * The home screen; the JXT build's home is the same Main.
	 */
	public static Class<?> getMainClazz(){
		return Main.class;
	}

	public static String getDefaultLanucherBitmapPath(Context ctx){
		// Writes the bundled share_default image to storage the first time it is missing, under
		// the picture directory with a name that includes the version value. If decoding yields
		// null, nothing is written but the same path is still returned, so the file may not exist.
		String fileName = "deflauncher0001";
		String filePath = Constants.buildPicturePath() + Constants.SCHOOL_TYPE.getValue() + fileName;
		if(!FileUtils.isFileExist(filePath)){
			Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.share_default);
			if(null != bitmap){
				BitmapUtils.persistImageToSdCard(Constants.buildPicturePath()+Constants.SCHOOL_TYPE.getValue(), fileName, bitmap);
			}
		}
		return filePath;
	}

	public static final String buildAvatarUrl4LeXue(final String Host, String userId){
		// This builder inserts its own slash before open, while the builders below append
		// account/, forum/ or space/ directly after Host and so need Host to end with a slash.
		return Host  +  "/open/userAvatar.do?userId=" + userId;
	}

	public static final String buildAvatarUrl(final String Host, String userId) {
		// For a Host ending in a slash and userId 7, this gives Host followed by
		// account/7/avatar?default=false.
		return Host + "account/" + userId + "/avatar?default=false";
	}

	public static final String buildChatAvatarUrl(CharSequence userId) {
		// Same URL shape as buildAvatarUrl but always against SettingManager's base URL; the
		// CharSequence is turned into text by string concatenation.
		return SettingManager.getBaseUrl() + "account/" + userId + "/avatar?default=false";
	}

	public static final String buildGroupAvatarUrl(final String Host, String forumId) {
		// Same pattern as buildAvatarUrl, keyed by forum id under forum/ instead of account/.
		return Host + "forum/" + forumId + "/avatar?default=false";
	}

	public static final String buildBigAvatarUrl(final String Host, String uid) {
		// Differs from buildAvatarUrl only by the added size=big parameter.
		return Host + "account/" + uid + "/avatar?size=big&default=false";
	}

	public static final String buildLoadBgViewUrl(final String Host, String uid) {
		return Host + "space/" + uid + "/frontcover";
	}

	public static final String buildLoadChannelWebUrl(final String Host, String tid) {
		return Host + "forum/bbs/thread/" + tid + "/index";
	}

	public static final String buildPayForVIPResourceUrl(final String host){
		// The forward path is URL-encoded here because buildSSO appends toUrl as a query value
		// exactly as given.
		String url = "/rc/pay/resource?from=pad";
		return buildSSO(host, URLEncoder.encode(url));
	}

	public static final String buildShareUrl(final String host, String feedId) {
		String baseUrl = host;
		// replaceAll changes every occurrence of https in the host text to http. The key is then
		// the upper-case MD5 of feedId followed by the fixed salt, so the same feed always gets
		// the same link.
		if(baseUrl.contains("https")){
			baseUrl = baseUrl.replaceAll("https","http");
		}
		return baseUrl + "/feed/share/" + feedId + "?key=" + MD5.encode(feedId + "YOUR_TOKEN_SALT").toUpperCase();
	}

	public static final String buildHomepageUrl(){
		// This and the next two builders delegate to the customer version, so their results follow
		// whatever initConfig chose.
		return SCHOOL_TYPE.getHomepageUrl();
	}

	public static final String buildFriendInviteUrl(){
		return SCHOOL_TYPE.getFriendInviteUrl();
	}

	public static final String buildUpdateAPKUrl(final String baseUrl){
		return SCHOOL_TYPE.getUpdateAPKUrl(baseUrl);
	}

	public static final String buildPictureUrl(final String baseUrl, FoxBitmap fb) {
		// Uses the CDN only when both the bitmap's resource path and the VFS base are non-empty;
		// otherwise it falls back to the id-based server URL. For resPath a/b/, resName x and
		// thumb suffix .jpg, the CDN form is the VFS base plus a/b/transpic/x.big.jpg.
		String sourceUrl = AppContext.getInstance().getVfsUrl();
		if(StringUtils.isEmpty(fb.getResPath()) || StringUtils.isEmpty(sourceUrl)){
			return buildPictureUrl(baseUrl, fb.getId());
		}else{
			sourceUrl = getCDNUrl(fb.getResPath()+"transpic/"+fb.getResName()+".big"+fb.getThumbSuffix());
		}
		return sourceUrl;
	}
	
	public static final String buildPictureUrl(final String baseUrl, final String id) {
		String sourceUrl = "";
		// baseUrl must end with a slash. The token text already carries its own timestamp and
		// random parameters, which is why it comes last in the query.
		sourceUrl = baseUrl + "resource/view/img_thumb/" + id + "?size=big&token="+resourceToken(id);
		return sourceUrl;
	}
	
	public static final String buildThumbPictureUrl(final String baseUrl, FoxBitmap fb) {
		// Same routing as the big picture URL, but with .middle in the CDN name and the size=m
		// server thumbnail as the fallback.
		String sourceUrl = AppContext.getInstance().getVfsUrl();
		if(StringUtils.isEmpty(fb.getResPath()) || StringUtils.isEmpty(sourceUrl)){
			return buildThumbPictureUrl(baseUrl, fb.getId());
		}else{
			sourceUrl = getCDNUrl(fb.getResPath()+"transpic/"+fb.getResName()+".middle"+fb.getThumbSuffix());
		}
		return sourceUrl;
	}
	
	public static final String buildThumbPictureUrl(final String baseUrl, final String id) {
		return baseUrl + "resource/view/img_thumb/" + id + "?size=m&token="+resourceToken(id);
	}
	
	@Deprecated
	public static final String buildOriginPictureUrl(final String baseUrl, final String id) {
		// Server original through img_src, signed the same way as the thumbnails.
		return baseUrl + "resource/view/img_src/" + id + "?token="+resourceToken(id);
	}
	
	public static final String buildOriginPictureUrl(final String baseUrl, FoxBitmap fb) {
		// The CDN original skips the transpic folder and uses the resource suffix rather than the
		// thumb suffix. Without CDN data, it falls back to the deprecated img_src endpoint.
		String sourceUrl = AppContext.getInstance().getVfsUrl();
		if(StringUtils.isEmpty(fb.getResPath()) || StringUtils.isEmpty(sourceUrl)){
			return buildOriginPictureUrl(baseUrl, fb.getId());
		}else{
			sourceUrl = getCDNUrl(fb.getResPath()+fb.getResName()+fb.getResSuffix());
		}
		return sourceUrl;
	}
	
	public static final String buildAudioUrl(final String baseUrl, FoxAudio fa) {
		// The fallback casts fa.obj to String and uses it as the resource id, so on that route obj
		// must hold a String or the cast throws ClassCastException.
		String sourceUrl = AppContext.getInstance().getVfsUrl();
		if(StringUtils.isEmpty(fa.getResPath()) || StringUtils.isEmpty(sourceUrl)){
			return buildFileUrl(baseUrl, (String) fa.obj);
		}else{
			sourceUrl = getCDNUrl(fa.getResPath()+fa.getResName()+fa.getResSuffix());
		}
		return sourceUrl;
	}
	
	/**
	 * 构建附件CDN的链接
	 * @param ha
	 * @return
	 */
	public static final String buildAttachCDNUrl(HomeWorkAttachDTO ha) {
		// getTransPath must not return null, because getCDNUrl calls startsWith on it.
		return getCDNUrl(ha.getTransPath());
	}
	
	public final static String getCDNUrl(String transPath){
		// A path starting with http, which also covers https, is treated as absolute and returned
		// unchanged. Anything else is appended to the VFS base, so x/y.mp3 becomes the base
		// followed by x/y.mp3.
		String sourceUrl = AppContext.getInstance().getVfsUrl();
		if(!transPath.startsWith("http"))
			sourceUrl += transPath;
		else 
			sourceUrl = transPath;
		return sourceUrl;
	}
	public static String buildOnlineFileUrl(String fileId){
		// Uses leXueHost as it currently stands, with its own leading slash before resource.
		return leXueHost + "/resource/file/download.do?type=downLoad&fileId=" + fileId;
	}
	public static final String buildFileUrl(final String baseUrl, final String id){
		// Download endpoint signed the same way as the picture URLs; baseUrl must end with a
		// slash.
		return baseUrl+"resource/"+id+"/download?token="+resourceToken(id);
	}
	public static final String buildUpLoadFileUrl(final String baseUrl, String uid){
		// The three upload builders only concatenate, with no encoding, so uid and the numeric ids
		// appear in the path as given.
		return baseUrl + "services/lexin/user/" + uid + "/class/lib/save";
	}
	public static final String buildUpLoadGroupFileUrl(final String baseUrl, String uid, long forumId, long fieldId){
		return baseUrl + "services/lexin/forum/" + uid + "/" + forumId + "/" + fieldId + "/lib/save";
	}
	public static final String buildUpLoadWeikeUrl(final String baseUrl, String uid){
		return baseUrl + "services/lexin/course/" + uid + "/uploadSmallClass";
	}
	public final static String resourceToken(String sourceId){
		// The digest covers the app key, the resource id, the device's date as yyyy-MM-dd and the
		// private key, so one id gives the same token all local day and a new one after midnight.
		// The result is the upper-case hash followed by &timestamp= and &random= parts.
		String appKet = "100110";
		String clientTime = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
		String random = "100110";
		String token = MD5.encode(appKet + sourceId + clientTime + ANONYMOUSE_ACCESS_PRIVATE_KEY);
		
		token = token.toUpperCase() + "&timestamp=" + clientTime + "&random=" + random;
		return token;
	}

	public final static String buildTempPicturePath() {
		// Always takes the SD card path and ignores fileDir, unlike buildPicturePath, although on
		// the SD branch both resolve to the same pictures directory.
		String picPath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
				APP_NAME, IMAGES, "pictures");
		File picFile = new File(picPath);
		if (!picFile.exists()) {
			picFile.mkdirs();
		}
		return picPath;
	}

	public final static String buildFilePath() {
		// Same branch rule as buildPicturePath for the general files directory; the internal
		// branch ends with /files/.
		String filePath = "";
		if (SdCardUtils.isSdCardExist() || fileDir == null
				|| !fileDir.exists()) {
			filePath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(), APP_NAME, FILES);
			File picFile = new File(filePath);
			if (!picFile.exists()) {
				picFile.mkdirs();
			}
		} else {
			filePath = fileDir.toString() + "/files/";
		}
		return filePath;
	}
	public final static String buildOnlineDiskFilePath(String userName,String diskId) {
		return buildFilePath();
	}

	public final static String buildUpdateAPKPath() {
		// Same branch rule at the app's root directory, one level above the images and files
		// folders.
		String filePath = "";
		if (SdCardUtils.isSdCardExist() || fileDir == null
				|| !fileDir.exists()) {
			filePath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
					APP_NAME);
			File picFile = new File(filePath);
			if (!picFile.exists()) {
				picFile.mkdirs();
			}
		} else {
			filePath = fileDir.toString() + "/";
		}
		return filePath;
	}



	public static final  String buildLoadTimeWebUrl(final String host,String uId,String date,String classId){
		// classId is appended only when non-empty, so a request without a class filter leaves the
		// parameter out entirely.
		String result = host + "app/courseSchedule?uid=" + uId + "&date=" + date;
		if(!StringUtils.isEmpty(classId)){
			result += "&classId=" + classId;
		}
		return result;
	}



	public final static String buildVideoThumbnailUrl(HttpUtils httpUtils,
			String id) {
		// Targets the same img_thumb endpoint as buildThumbPictureUrl, but passes token and size
		// to HttpUtils.formatUrl as parameters instead of concatenating them.
		String serverUrl = httpUtils.getHost() + "resource/view/img_thumb/"
				+ id;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", resourceToken(id));
		params.put("size", "m");
		return HttpUtils.formatUrl(serverUrl, params);
	}

	public final static String buildVideoCommentIconUrl(HttpUtils httpUtils,
			String id) {
		// Unlike the other avatar builders, this one leaves out default=false.
		return httpUtils.getHost() + "account/" + id + "/avatar";
	}

	public final static boolean isLoadServerSplash() {
		// Server splash is skipped for the listed versions and loaded for every other one, NORMAL
		// included.
		return !(SCHOOL_TYPE == CustomVersion.DAXING
				|| SCHOOL_TYPE == CustomVersion.HSZYD
				|| SCHOOL_TYPE == CustomVersion.BJZXX
				|| SCHOOL_TYPE == CustomVersion.BJSYEX
				|| SCHOOL_TYPE == CustomVersion.BJ8Z
				|| SCHOOL_TYPE == CustomVersion.FTEDU
				|| SCHOOL_TYPE == CustomVersion.CDSSZX
				|| SCHOOL_TYPE == CustomVersion.WHSGGWX
				|| SCHOOL_TYPE == CustomVersion.BEIJINGZX
				|| SCHOOL_TYPE == CustomVersion.HDQJKYJY
				|| SCHOOL_TYPE == CustomVersion.FCD
				);
	}

	public final static boolean isLoadLearningView() {
		return !(SCHOOL_TYPE == CustomVersion.HSZYD);
	}


	public final static boolean noWechatShare() {
		// True when SCHOOL_TYPE is any listed version. DAXING is not in this list, although it is
		// in isLoadServerSplash's list.
		return (SCHOOL_TYPE == CustomVersion.MMJY
				|| SCHOOL_TYPE == CustomVersion.BJ8Z
				|| SCHOOL_TYPE == CustomVersion.JXT
				|| SCHOOL_TYPE == CustomVersion.SXJYZY
				|| SCHOOL_TYPE == CustomVersion.HSZYD
				|| SCHOOL_TYPE == CustomVersion.BJZXX
				|| SCHOOL_TYPE == CustomVersion.BJSYEX
				|| SCHOOL_TYPE == CustomVersion.FCD
				|| SCHOOL_TYPE == CustomVersion.HDERXIAO
				|| SCHOOL_TYPE == CustomVersion.FTEDU
				|| SCHOOL_TYPE == CustomVersion.CDSSZX
				|| SCHOOL_TYPE == CustomVersion.WHSGGWX
				|| SCHOOL_TYPE == CustomVersion.BEIJINGZX
				|| SCHOOL_TYPE == CustomVersion.HDQJKYJY);
	}

	public static String buildSSO(String Host, String toUrl) {
		// A fresh UUID on each call makes every generated link different, even for the same user
		// and target.
		String rand = cn.com.belterix.util.StringUtils.getUUID();
		// Prefers the server time stored in preferences and falls back to the device's day from
		// DateUtils.formatDay, so the digest depends on which of the two is present.
		String time = AppContext.getSharedPreferenceUtils().getString(
				KEY_SERVER_TIME, "");
		if (StringUtils.isEmpty(time)) {
			time = DateUtils.formatDay(new Date());
		}

		String username = AppContext.getSharedPreferenceUtils().getString(
				KEY_SERVER_USERNAME, "");
		// The key is the upper-case MD5 of username, time, random value and the fixed salt, joined
		// in that order. Changing the order or the salt changes every key.
		String sourceKey = username + time + rand + "YOUR_TOKEN_SALT";
		sourceKey = MD5.encode(sourceKey);

		String result = "api/autologin?key=" + sourceKey.toUpperCase()
				+ "&username=" + username
				+ "&rand=" + rand;

		// toUrl is appended as given, so it must already be URL-encoded, as
		// buildPayForVIPResourceUrl does.
		if (!TextUtils.isEmpty(toUrl)) {
			result = result + "&forwardUrl=" + toUrl;
		}
		// Host must end with a slash, because the api path is appended directly.
		return Host + result;
	}

	/**
     * 裁剪图片的缓存目录
     * 
     * @return
     */
    public static String buildCropCachPath() {
        // Nested under origin/crop, so on the SD branch mkdirs also creates the origin directory
        // that buildOriginPicturePath returns.
        String picPath = "";
        if (SdCardUtils.isSdCardExist() || fileDir == null
                || !fileDir.exists()) {
            picPath = FileUtils.buildFilePath(SdCardUtils.getSdCardPath(),
                    APP_NAME, IMAGES, "pictures", "origin","crop");
            File picFile = new File(picPath);
            if (!picFile.exists()) {
                picFile.mkdirs();
            }
        } else {
            picPath = fileDir.toString() + "/images/pictures/origin/crop/";
        }
        return picPath;
    }
	

    
    /**
	 * 获取对应消息的图片Url
	 * @param resPath
	 * @return
	 */
	public static String getChatResBmUrl(String resPath) {
		if (TextUtils.isEmpty(resPath))
			return null;
		// Integer.MAX_VALUE in both dimensions stands for the original size. The key combines the
		// path with that size, so it only matches entries cached under exactly this size.
		ImageSize targetSize = new ImageSize(Integer.MAX_VALUE,
				Integer.MAX_VALUE); // original
		return MemoryCacheUtils.generateKey(resPath, targetSize);
	}

	public static MediaRecorder buildMediaRecorder(String fileName) throws Exception{
		// Returns an unprepared recorder: the caller still has to call prepare and start, and
		// release it when done. The setters follow MediaRecorder's state order: audio source, then
		// output format, then encoder and output file. Reordering them makes the calls throw
		// IllegalStateException.
		MediaRecorder recorder = new MediaRecorder();
		// reset on a freshly built recorder leaves it in the initial state, which is where
		// setAudioSource has to be called.
		recorder.reset();
		// 设置音频录入来源
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 8000 Hz matches AMR narrowband, the format chosen below, which only supports an 8 kHz
		// sampling rate.
		recorder.setAudioSamplingRate(ARM_AUDIO_QUENTITY_LOW);

		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // 音频编码
		recorder.setOutputFile(fileName);
		return recorder;
	}

}
