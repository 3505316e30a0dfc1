/*
 * Serves as the process-wide Android application object: onCreate stores the single instance,
 * opens the "account_settings" preferences and builds the managers that other code fetches through
 * getters. The signed-in user is rebuilt from those preferences on demand and cached in a field
 * until logout code clears it. Tweets, contact groups, class-notice receivers and exam data are
 * kept in memory lists, and the cache file names are keyed by the host id. Logout runs
 * clearAllContextData, which drops the stored user id before clearing the rest. A nested
 * media-player facade either delegates to a concrete player or falls back to starting
 * PlayerService. Most getters read sharedPreferenceUtils directly, so they assume onCreate has
 * already run.
 */
package cn.com.belterix.clover;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.account.Account;
import cn.com.belterix.appstore.AppLoader;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.manager.MessageManager;
import cn.com.belterix.chat.manager.MessageManagerImpl;
import cn.com.belterix.clover.bean.ChildThirdBean;
import cn.com.belterix.clover.common.ActivityMonitor;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.ExecutorProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.common.sort.PinyinComparator;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.dto.UpdateData;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.service.PlayerService;
import cn.com.belterix.clover.utils.MatchHelper;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemoteManagerImpl;
import cn.com.belterix.clover.utils.upload.UploadTweetManager;
import cn.com.belterix.clover.widget.Cloze;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.ContactCacheManager;
import cn.com.belterix.contact.bean.ContactGroup;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.contact.bean.Members;
import cn.com.belterix.contact.bean.User;
import cn.com.belterix.exam.bean.ExamCourseDTO;
import cn.com.belterix.clover.model.ClassNoticeGroup;
import cn.com.belterix.notice.bean.ClassNoticeReceiver;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.entity.TweetList;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.CrashHandler;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.iflytek.cloud.SpeechUtility;
import com.iflytek.eclass.mvc.EClassApplication;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.media.FoxBitmap;
import com.tencent.stat.StatService;
import com.tools.CacheUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppContext extends EClassApplication{

	/**
	 * MultiDex.install must run here, after super.attachBaseContext and before onCreate, so
	 * classes packed into secondary dex files can be loaded when onCreate builds the managers.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Created lazily by getmWakeLock and never acquired in this class; callers own acquire and
	 * release.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	public static final String TAG = "AppContext";
	public static boolean isUpdateExist = true;
	// VFS 上传路径
	public String vfsUrl;
	
	/** shared preferences **/
	public static SharedPreferenceUtils sharedPreferenceUtils;

	/** notification */
	private static NotificationManager notificationManager;

	/** application **/
	private static AppContext instance;

	/**
	 * Built at the end of onCreate; its memory cache is cleared on logout and when the app moves
	 * to the background in onTrimMemory.
	 */
	private BitmapManager bitmapManager;

	/** helpers **/
	private RemoteManager remoteManager;

	/** current context **/
	private ContactItem host;

	/**
	 * Both lists are handed out live by their getters and are never filled in this class, so
	 * callers populate and read the same instances.
	 */
	private List<TagItem> gradeList = new ArrayList<TagItem>(), subjectList = new ArrayList<TagItem>();

	/**
	 * The instance is never replaced, only cleared and refilled, so a list returned by
	 * getGroupList stays current; being copy-on-write, sortList iterates a snapshot while another
	 * thread swaps the contents.
	 */
	private CopyOnWriteArrayList<ContactGroup> groupList = new CopyOnWriteArrayList<ContactGroup>();
	private List<ForumDTO> forumList;

	/**
	 * Flat list of class-notice receivers, rebuilt from scratch on each setClassNoticeGroupList
	 * call.
	 */
	private ArrayList<ContactItem> groupClassNoticelist = new ArrayList<ContactItem>();

	/**
	 * Stays null until initGroupMembers or getGroupMembers runs.
	 */
	private ArrayList<ContactItem> contactItems;

	/** misc **/
	private CacheUtils cacheUtils;

	public ViewType currViewType = ViewType.TWEET;

	/**
	 * In-memory tweet list written to disk by flushTweetCache; the lookups by indexOf and remove
	 * depend on how TweetItem defines equals.
	 */
	private List<TweetItem> tweetItems = new ArrayList<>();
	
	private List<String> bookCodeList;
	
	private List<TweetItem> noticeItems;
	
	private List<ExamCourseDTO> examItems;

	private String cameraAction;

	private TweetItem currTweetItem;

	private Bitmap tempBm; // 拍照后的图片
	private int uploadWeikeState = -1;

	public TweetItem tempTweetItem;
	private SettingManager settingManager;

	/**
	 * Returned live by getUpdataMaps; nothing here adds to or clears it.
	 */
	private Map<String, UpdateData> updateDataMaps = new HashMap<String, UpdateData>();

	private IntentMediaPlayer mIntentPlayer;

	/**
	 * Audio source last bound through IntentMediaPlayer.bindAudioSource; it is recorded even when
	 * no concrete player is set.
	 */
	private TweetItem mTweetItem;

	/**
	 * When this is null, IntentMediaPlayer sends play to PlayerService and turns the other
	 * controls into no-ops.
	 */
	private FleafMediaPlayer<TweetItem> mMediaPlayer;

	/**
	 * Kept free of duplicates by registMediaListener; unregistMediaListener removes an entry only
	 * if it is present.
	 */
	private List<MediaplayerListener<TweetItem>> mPlayerListeners = new ArrayList<MediaplayerListener<TweetItem>>();
	
	private ArrayList<Cloze> listblank=new ArrayList<Cloze>();
	
	private ArrayList<MatchHelper> listmatch=new ArrayList<MatchHelper>();

	private MessageManager<XmppMsg> messageManager;

	private UploadTweetManager mUploadManager;

	private String userAgent;

	/**
	 * Lazily created inside the synchronized getPraiseIdMap.
	 */
	private volatile HashMap<String, ThreadStatus> praiseIdMap;

	private OnSendMessageListener mSendMsgListener;
	
	private ExecutorProxy executor;
	
	public BaseActivity baseActivity;

	private SparseArray<View> mViews;

	private ChildThirdBean currentChild;

	/**
	 * Loads the ids once from the preference "<hostId>_top_news_record", a comma-separated string;
	 * for example "a,b,a" yields the set {a,b}, and a missing or empty record yields an empty set.
	 * The set stays cached until clearAllContextDataWithoutUserID nulls it, so the next call after
	 * a user switch reads the new host's key.
	 */
	public Set<String> getTopNewsList() {
		if(topNewsList == null){
            String key = getHost().getId() + "_top_news_record";
            String record = sharedPreferenceUtils.getString(key);
            if(!TextUtils.isEmpty(record)){
                String[] ary = record.split(",");
                topNewsList = new HashSet<String>(ary.length);
                for(String s : ary){
                    topNewsList.add(s);
                }
            }else{
                topNewsList = new HashSet<String>(1);
            }
        }
        return topNewsList;
	}
	
	/**
	 * Updates the cached set and the stored string together, and needs getTopNewsList to have run
	 * first because topNewsList is used without a null check. Adding appends ",id" to the stored
	 * string even if the set already held that id.
	 */
	public void updateTopNewsRecord(String id, boolean add){
        if(add) topNewsList.add(id);
        else{
            topNewsList.remove(id);
        }
        String key = getHost().getId() + "_top_news_record";
        String record = sharedPreferenceUtils.getString(key);

        if(TextUtils.isEmpty(record)){
            if(add) sharedPreferenceUtils.put(key, id);
        }else{
            if(add) {
                sharedPreferenceUtils.put(key, record + "," +id);
            } else if(record.contains(id)){
                // A record no longer than id that still contains it must equal it, so the key is
                // dropped. Otherwise every token equal to id is removed; for example, removing "5"
                // from "5,7" stores "7".
                if(record.length()>id.length()){
                    String[] ary = record.split(",");
                    StringBuilder builder = new StringBuilder();
                    // Puts commas only between kept tokens, so removing the first entry leaves no
                    // leading comma: "a,b" minus "a" gives "b".
                    boolean first = true;
                    for(String s : ary){
                        if(!s.equals(id)){
                            if(!first)builder.append(",");
                            builder.append(s);
                            first = false;
                        }
                    }
                    sharedPreferenceUtils.put(key, builder.toString());
                }else{
                    sharedPreferenceUtils.remove(key);
                }
            }
        }
    }
	
	public static SharedPreferenceUtils getSharedPreferenceUtils()
	{
		// Lets static callers get the preferences before or apart from onCreate; it builds them
		// from instance, which only onCreate assigns.
		if(sharedPreferenceUtils == null)
		{
			sharedPreferenceUtils = SharedPreferenceUtils.getInstances(
					"account_settings", instance);
		}
		return sharedPreferenceUtils;
	}

	public String getVfsUrl()
	{
		// Re-reads the preference on every call and overwrites the public field, so the field only
		// holds the last value read.
		vfsUrl = sharedPreferenceUtils.getString("key_vfsUrl");
		return vfsUrl;
	}
	
	public String getApps()
	{
		// Defaults to "" rather than null so the contains checks in hasPersonReply and
		// hasGroupReply can run on a missing value.
		return sharedPreferenceUtils.getString("key_apps","");
	}

	public ExecutorProxy getExecutor() {
		// Lazy creation with no locking; two threads calling at once could each build an
		// ExecutorProxy.
		if (executor == null) {
			executor = new ExecutorProxy();
		}
		return executor;
	}
	
	public List<String> getBookCodeList() {
		if(bookCodeList == null){
			bookCodeList = new ArrayList<String>();
		}
		return bookCodeList;
	}

	public void setBookCodeList(List<String> bookCodeList) {
		this.bookCodeList = bookCodeList;
	}

	public static AppContext getInstance()
	{
		return instance;
	}

	public RemoteManager getRemoteManager()
	{
		return remoteManager;
	}

	public UploadTweetManager getUploadManager()
	{
		return mUploadManager;
	}

	public MessageManager<XmppMsg> getMessageManager()
	{
		return messageManager;
	}

	public BitmapManager getBitmapManager()
	{
		return bitmapManager;
	}

	public SettingManager getSettingManager()
	{
		return settingManager;
	}

	/**
	 * Order matters here: instance is set first so static getters work, and the preferences are
	 * opened before SettingManager and initResConfig, which read them.
	 */
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		DbManager.init(this);
		sharedPreferenceUtils = SharedPreferenceUtils.getInstances(
				"account_settings", this);
		settingManager = new SettingManager(sharedPreferenceUtils);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.start(this);
		cacheUtils = new CacheUtils();

		messageManager = new MessageManagerImpl(this);
		remoteManager = new RemoteManagerImpl(this);
		mUploadManager = new UploadTweetManager(this);
		initResConfig();
		registerActivityLifecycleCallbacks(new ActivityMonitor());

		bitmapManager = new BitmapManager();
		
		SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        StatService.setContext(instance);
	}

	public void setHost(ContactItem host) {
		this.host = host;
	}

	/**
	 * Rebuilds the host from preferences only when the field is null; the result is cached until
	 * setHost or clearAllContextDataWithoutUserID replaces it.
	 */
	public ContactItem getHost()
	{
		if (host == null)
		{
			host = getHost(sharedPreferenceUtils);
		}
		return host;
	}

	public String getHostRole()
	{
		// Parent is tested first, then student, and any other type maps to "teacher".
		return getHost().isParent() ? "parent" : getHost().isStudent() ? "student" : "teacher";
	}

	public boolean OperAuthorVerify()
	{
		return settingManager.operAuthorVerify();
	}
	
	public boolean isHostTeacher() {
		return getHost().isTeacher();
	}

	public boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Also true while a connection is still being set up; false when there is no active
		// network.
		return ni != null && ni.isConnectedOrConnecting();
	}
    
	public List<ContactGroup> getGroupList() {
        return groupList;
	}

	/** The user's groups as the server last listed them (TweetServiceImpl keeps it fresh). */
	public void setForumList(List<ForumDTO> list) {
		forumList = list;
	}

	/**
	 * Refills the same instance, so list must be non-null; readers running between clear and
	 * addAll briefly see an empty list.
	 */
	public void setGroupList(List<ContactGroup> list)
	{
		groupList.clear();
		groupList.addAll(list);
	}

	public void sortList()
	{
		// One comparator is shared across the whole recursive walk of the group tree.
		PinyinComparator comparator = new PinyinComparator();

		for (ContactGroup group : groupList)
		{
			sortList(group, comparator);
		}
	}

	/**
	 * Sorts this group's own members, then recurses into the child groups unless the group is a
	 * leaf, so every level of the tree comes out ordered.
	 */
	public void sortList(ContactGroup group, PinyinComparator comparator)
	{
		if (!CollectionUtils.isEmpty(group.getList()))
		{
			Collections.sort(group.getList(), comparator);
		}
		if (!group.isLeaf())
		{
			for (ContactGroup child : group.getChilds())
			{
				sortList(child, comparator);
			}
		}

	}

	/**
	 * Flattens groups into one receiver list, tagging each receiver with its group's name and the
	 * current base URL. For example, group A with two receivers and group B with none give two
	 * items, both tagged "A". A null argument leaves the list empty.
	 */
	public void setClassNoticeGroupList(ArrayList<ClassNoticeGroup> groupList)
	{
		groupClassNoticelist.clear();
		String baseUrl = SettingManager.getBaseUrl();
		if (groupList != null)
		{
			int gsize = groupList.size();
			for (int i = 0; i < gsize; i++)
			{
				String gname = groupList.get(i).getName();
				ArrayList<ClassNoticeReceiver> list = groupList.get(i)
						.getList();
				if (list != null && list.size() > 0)
				{
					for (int j = 0; j < list.size(); j++)
					{
						groupClassNoticelist.add(new ContactItem(list.get(j),
								baseUrl, gname));
					}
				}
			}

		}
	}

	/**
	 * Copies counts, the love flag and comments from praiseItem onto the cached item that equals
	 * it, then puts the host at the front of the like list or removes the host from it. Only
	 * memory changes; frushPraiseCache also writes to disk. If no cached item matches, nothing
	 * happens.
	 */
	public void flushTweetCache(TweetItem praiseItem) {
		int index = getTweetItems().indexOf(praiseItem);
		if (index != -1) {
			TweetItem tweetItem = getTweetItems().get(index);
			tweetItem.setPraiseCount(praiseItem.getPraiseCount());
			tweetItem.setLove(praiseItem.isLove());
			tweetItem.setCommentsCount(praiseItem.getCommentsCount());
			tweetItem.setTweetCommentItems(praiseItem.getTweetCommentItems());
			LikeUser user = new LikeUser(getHost().getId(), getHost().getName(),
					getHost().getRole());
			if (praiseItem.isLove()) {
				// The contains check, which uses LikeUser equals, stops the host from being listed
				// twice when the same like is reported again.
				if (!tweetItem.getLikeUsers().contains(user)) {
					tweetItem.getLikeUsers().add(0, user);
				}
			} else {
				tweetItem.getLikeUsers().remove(user);
			}
		}
	}

	public void frushPraiseCache(TweetItem praiseItem) {
		flushTweetCache(praiseItem);
		// Persists the whole tweet list, with no limit, right after the in-memory update.
		flushTweetCache();
	}

	public ArrayList<ContactItem> getClassNoticeReceiverList()
	{
		return groupClassNoticelist;
	}

	public void initGroupMembers(List<Members> members)
	{
		// Replaces any earlier member list instead of appending to it; a null members list throws
		// when the loop starts.
		contactItems = new ArrayList<ContactItem>();

		for (Members member : members)
		{
			// Entries whose name equals either role label resource are skipped, so only the
			// remaining members become contacts.
			if (!member.getName().equals(getString(R.string.role_creater))
					&& !member.getName().equals(getString(R.string.role_ordinary)))
			{
				contactItems.add(new ContactItem(member));
			}
		}
	}

	public ArrayList<ContactItem> getGroupMembers()
	{
		if (contactItems == null)
		{
			contactItems = new ArrayList<ContactItem>();
		}
		return contactItems;
	}

	private void clearAllGroupList() {
		// Clears the shared group-info model and the contact cache along with groupList;
		// onTrimMemory calls this too, so group data can vanish under memory pressure and needs
		// reloading.
		GroupInfoModel.sInstance.get().getGroupInfos().clear();
		ContactCacheManager.INSTANCE.get().clear();
		if (groupList != null) {
			this.groupList.clear();
		}
	}

	/**
	 * Synchronized on the same monitor as the flushTweetCache overloads.
	 */
	public synchronized List<TweetItem> getTweetItems() {
		if (this.tweetItems == null) {
			this.tweetItems = new ArrayList<>(0);
		}
		return this.tweetItems;
	}

	public boolean refreshDeletedCache(TweetItem item) {
		// Removes only the first item equal to the argument, and only from memory; returns false
		// when nothing matched.
		return getTweetItems().remove(item);
	}

	public List<TagItem> getGradeList() {
		return gradeList;
	}

	public List<TagItem> getSubjectList() {
		return subjectList;
	}

	public String getTweetCacheName() {
		// The file name is keyed by host id, so each user gets separate cache files; host id "42"
		// gives "cache_tweet_42.data".
		return "cache_tweet_" + getHost().getId() + ".data";
	}

	public String getContactCacheName() {
		return "cache_contact_" + this.getHost().getId() + ".data";
	}

    public String getNotificationTweetCacheName(){
        return "cache_tweet_notification_" + this.getHost().getId() + ".data";
    }

	public String getPrivacySettingCacheName() {
		return "cache_settings_privacy_" + this.getHost().getId() + ".data";
	}

	public void Exit() {
		// Ends the process at once; nothing in this class is flushed or cleared first.
		System.exit(0);
	}

	public void setDefaultAccount(SharedPreferenceUtils sharedPreferenceUtils,
			Account account) {
		// Writes every account field under its own key; getHost(SharedPreferenceUtils) later reads
		// most of these keys back.
		sharedPreferenceUtils.put("key_user_id", account.getUserId());
		sharedPreferenceUtils.put("key_username", account.getUsername());
		sharedPreferenceUtils.put("key_name", account.getName());
		sharedPreferenceUtils.put("key_password", account.getPassword());
		sharedPreferenceUtils.put("key_role", account.getRole());
		sharedPreferenceUtils.put("key_user_director", account.getDirector());
		sharedPreferenceUtils.put("key_user_school_id", account.getSchoolId());
		sharedPreferenceUtils.put("key_user_status", account.getStatus());
		sharedPreferenceUtils.put("key_user_ecampus", account.getEcampus());
		sharedPreferenceUtils.put("key_class_id", account.getClassId());
		sharedPreferenceUtils.put("key_apps", account.getApps());
		sharedPreferenceUtils.put("key_server_username", account.getServerUsername());
		sharedPreferenceUtils.put("key_server_time", account.getCurrDate());
	}

	public void removeDefaultAccount()
	{
		// Removes every listed key in one call, including keys that setDefaultAccount does not
		// write, such as mobile, email and school name.
		sharedPreferenceUtils
				.remove("key_user_id", "key_username",
						"key_password", "key_role",
						"key_is_free", "key_user_photo",
						"key_user_director", "key_user_school_id",
						"key_user_status", "key_user_ecampus",
						"key_class_id", "key_apps",
						"key_mobile", "key_email",
						"key_school_name",
						"i_s_r", "r_uid", "key_server_username", "key_server_time", "key_authtoken_cache_time");
	}

	public ContactItem getHost(SharedPreferenceUtils sharedPreferenceUtils)
	{
		// Builds a new ContactItem on every call and never returns null, but the id is null when
		// no user is saved.
		ContactItem contact = new ContactItem();
		contact.setId(sharedPreferenceUtils.getString("key_user_id"));
		contact.setName(sharedPreferenceUtils.getString("key_name"));
		contact.setUserName(sharedPreferenceUtils.getString("key_username"));
		contact.setType(sharedPreferenceUtils.getInt("key_role"));
		// The role name follows the type, as getHostRole() maps it.
		contact.setRole(contact.isParent() ? "parent" : contact.isStudent() ? "student" : "teacher");

		// Director and ecampus are stored as ints; any nonzero value means true, and a missing
		// value counts as 0.
		contact.setDirector(sharedPreferenceUtils.getInt("key_user_director",0) != 0);
		contact.setSchoolId(sharedPreferenceUtils.getString("key_user_school_id"));
		contact.setStatus(sharedPreferenceUtils.getString("key_user_status"));
		contact.setEcampus(sharedPreferenceUtils.getInt("key_user_ecampus", 0) != 0);
		contact.setClassId(sharedPreferenceUtils.getString("key_class_id"));
		contact.setApps(sharedPreferenceUtils.getString("key_apps"));
		FoxBitmap fb=new FoxBitmap();
		fb.setId(contact.getId());

        HttpUtils httpUtils=(HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        // The avatar URL is filled in only when the "httpUtils" bean is registered; otherwise the
        // photo has only an id.
        if (httpUtils!=null){
			fb.setUrl(Constants.buildAvatarUrl(httpUtils.getHost(), contact.getId()));
		}

		contact.setPhoto(fb);
		return contact;
	}

	/**
	 * 获取设备信息
	 */
	public String getDevicesInfo()
	{
		return Build.MODEL;
	}

	/**
	 * 清楚整个cache文件夹中所有的cache文件
	 * 
	 * @param cacheUtils
	 */
	public void clearAllCaches(CacheUtils cacheUtils)
	{
		if (cacheUtils != null)
		{
			File dir = this.getCacheDir();
			// Passes the current time as the cutoff, so every cache file older than this moment is
			// eligible for deletion; a null cacheUtils skips the whole step.
			int filesCount = cacheUtils.clearCacheFolder(dir,
					new Date().getTime());
			LogUtils.d("删除了" + filesCount + "个文件。");
		}
	}

	// 获取积分信息
	public String creditGet() {

		// The credit values are stored as strings and default to "0" when absent.
		return sharedPreferenceUtils.getString("key_creditGet", "0");
	}

	public String creditLevel() {
		return sharedPreferenceUtils.getString("key_creditLevel", "0");
	}

	public String creditLast()
	{
		return sharedPreferenceUtils.getString("key_creditLast", "0");
	}

	/**
	 * 发完成的消息状态
	 */
	public void dismissMsgState(int ID)
	{
		getNotificationManager().cancel(ID);
	}

	public NotificationManager getNotificationManager()
	{
		// Fallback for callers that run before onCreate has set the manager.
		if (notificationManager == null)
			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		return notificationManager;
	}

	public boolean isLogin()
	{
		// Reads the preferences instead of the cached host, so logout shows up here as soon as
		// key_user_id is removed, even while the host field is still set.
		ContactItem host = this.getHost(sharedPreferenceUtils);
		return !(host == null || host.getId() == null);
	}

	public synchronized void clearAllContextData()
	{
		// The user id goes first so isLogin reports false for the rest of the teardown and
		// afterwards.
		getSharedPreferenceUtils().remove("key_user_id");
		clearAllContextDataWithoutUserID();
		if (Constants.SCHOOL_TYPE==CustomVersion.JXT)
		{
			EClassApplication.getApplication().clearJXTCurrentAccout();
		}
		bitmapManager.clearMemoryCache();

		// Detaches every observer from the remote manager so screens from the old session stop
		// receiving updates.
		remoteManager.deleteObservers();

		AppLoader.clearInstance();
	}

	public synchronized void clearAllContextDataWithoutUserID()
	{
		// Clears memory and notification state but leaves key_user_id in place, so the user stays
		// logged in.
		this.groupList.clear();

		this.host = null;

		// Because host was just nulled, getContactCacheName rebuilds the host from preferences, so
		// the deleted names follow whatever key_user_id holds at this moment.
		getCacheUtils().deleteCache("friend_" + getContactCacheName());

		getCacheUtils().deleteCache("clazz_" + getContactCacheName());

		getNotificationManager().cancelAll();

		clearAllGroupList();
		// Null here makes getTopNewsList reload for the next host.
		topNewsList = null;
	}

	/**
	 * Null means not loaded yet; getTopNewsList fills it.
	 */
	private Set<String> topNewsList;

	public CacheUtils getCacheUtils()
	{
		if (cacheUtils != null)
		{
			cacheUtils = new CacheUtils();
		}
		return cacheUtils;
	}

	public PowerManager.WakeLock getmWakeLock()
	{

		if (this.mWakeLock == null)
		{
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// A full wake lock tagged with TAG; creating it does not acquire it.
			mWakeLock = pm
					.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
		}
		return mWakeLock;
	}
	

	public synchronized void flushTweetCache() {
		// A limit of -1 means the whole list is written.
		flushTweetCache(-1);
	}
	
	/**
	 * A positive limit saves only the first min(limit, size) items; for example, limit 20 with 8
	 * cached items saves 8. Zero or a negative limit saves the live list itself. The output always
	 * goes to the current host's tweet cache file.
	 */
	public synchronized void flushTweetCache(int limit) {
		List<TweetItem> tweetItems;
		if (limit > 0) {
			int size = Math.min(limit, getTweetItems().size());
			tweetItems = new ArrayList<>();
			List<TweetItem> temp = this.getTweetItems();
			for (int i = 0; i < size; i++) {
				tweetItems.add(temp.get(i));
			}
		}else {
			tweetItems = this.getTweetItems();
		}
		TweetList tweetListModel = new TweetList(tweetItems);
		// Uses the field directly, which onCreate set.
		cacheUtils.saveObject(tweetListModel, getTweetCacheName());
		
	}

	public String getCameraAction()
	{
		return cameraAction;
	}

	public void setCameraAction(String cameraAction)
	{
		this.cameraAction = cameraAction;
	}

	public TweetItem getCurrTweetComment() {
		return currTweetItem;
	}

	public void setCurrTweetComment(TweetItem item) {
		this.currTweetItem = item;
	}

	public int getUploadWeikeState()
	{
		return uploadWeikeState;
	}

	public void setUploadWeikeState(int uploadWeikeState)
	{
		this.uploadWeikeState = uploadWeikeState;
	}

	public Bitmap getTempBm()
	{
		return tempBm;
	}

	public void setTempBm(Bitmap tempBm)
	{
		this.tempBm = tempBm;
	}

	public String language;

	/**
	 * Only English and Chinese are stored by language code; null, isDefault or any other language
	 * stores "def" and applies the system default. For example, French with isDefault false stores
	 * "def".
	 */
	public void UpdateResConfiguration(Locale locale, boolean isDefault)
	{
		// 设置当前应用语言为默认，默认下为英文
		if (isDefault)
		{
			sharedPreferenceUtils.put("key_setting_language", "def");
			language = "def";
			setResConfiguration(Locale.getDefault());
		}
		else
		{
			// 本地默认没有设置语言时
			if (locale == null)
			{
				sharedPreferenceUtils.put("key_setting_language", "def");
				language = "def";
				setResConfiguration(Locale.getDefault());
				return;
			}
			// 设置当前应用语言为英文状态
			if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage()))
			{
				language = locale.getLanguage();
				sharedPreferenceUtils.put("key_setting_language",
						locale.getLanguage());
				setResConfiguration(locale);
			}
			// 设置当前应用语言为中文状态
			else if (Locale.CHINESE.getLanguage().equals(locale.getLanguage()))
			{
				language = locale.getLanguage();
				sharedPreferenceUtils.put("key_setting_language",
						locale.getLanguage());
				setResConfiguration(locale);
			}
			// 设置当前应用语言为默认状态
			else
			{
				sharedPreferenceUtils.put("key_setting_language", "def");
				language = "def";
				setResConfiguration(Locale.getDefault());
			}

		}
	}

	private void setResConfiguration(Locale locale)
	{
		// Any locale that is neither English nor Chinese is replaced by English before the
		// resources are updated; a Japanese system default ends up as English.
		LogUtils.e(locale.getLanguage());
		// 获得系统配置信息
		Configuration configuration = getResources().getConfiguration();
		// 将系统的配置设置为设定的配置
		configuration.locale = locale;
		if (!Locale.ENGLISH.getLanguage().equals(locale.getLanguage())
				&& !Locale.CHINESE.getLanguage().equals(locale.getLanguage()))
		{
			configuration.locale = Locale.ENGLISH;
		}
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		getResources().updateConfiguration(configuration, displayMetrics);
	}

	/**
	 * 初始化语言配置
	 */
	private void initResConfig()
	{
		// Values other than "def", "zh" and "en", including unexpected ones, fall back to the
		// system default.
		String config = sharedPreferenceUtils.getString(
				"key_setting_language", "def");
		if (config.equals("def"))
			UpdateResConfiguration(Locale.getDefault(), true);
		else if (config.equals(Locale.CHINESE.getLanguage()))
			UpdateResConfiguration(Locale.CHINESE, false);
		else if (config.equals(Locale.ENGLISH.getLanguage()))
			UpdateResConfiguration(Locale.ENGLISH, false);
		else
			UpdateResConfiguration(Locale.getDefault(), true);
	}

	public TweetItem getTempTweetItem()
	{
		return tempTweetItem;
	}

	public void setTempTweetItem(TweetItem tempTweetItem)
	{
		this.tempTweetItem = tempTweetItem;
	}

	public Map<String, UpdateData> getUpdataMaps()
	{
		return updateDataMaps;
	}

	public TweetItem getCurrentAudioSource()
	{
		return mTweetItem;
	}
	
	/**
	 * Lazy creation; every caller after the first shares this one facade.
	 */
	public IntentMediaPlayer getOpenMediaPlayer()
	{
		if (mIntentPlayer == null)
		{
			mIntentPlayer = new IntentMediaPlayer();
		}
		return mIntentPlayer;
	}

	public List<MediaplayerListener<TweetItem>> getBindPlayerListener()
	{
		return this.mPlayerListeners;
	}
	
	/**
	 * Goes through the facade so the same listener is never added twice.
	 */
	public void bindPlayerListener(MediaplayerListener<TweetItem> mediaplayerListener) {
		getOpenMediaPlayer().registMediaListener(mediaplayerListener);
	}
	
	public void unbindPlayerListener(MediaplayerListener<TweetItem> mediaplayerListener) {
		getOpenMediaPlayer().unregistMediaListener(mediaplayerListener);
	}
	
	
	public void setConcreteMediaPlayer(FleafMediaPlayer<TweetItem> mediaPlayer) {
		this.mMediaPlayer = mediaPlayer;
	}
	
	public void stopPlayOtherVoice() {
	}
	
	public String getUserAgent(){
        // Built once and cached; an empty result from a failure leads to a fresh attempt on the
        // next call.
        if(StringUtils.isEmpty(userAgent)){
	        try {
		        String formatStr = "Mozilla/5.0 (Linux; U; Android %s; zh-cn; %s Build/%s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		        // Fills the template's Android slot with release/package/versionName_versionCode,
		        // then the model and build id.
		        String str = String.format(formatStr,  Build.VERSION.RELEASE + "/" + info.packageName + "/" + info.versionName + "_" + info.versionCode, Build.MODEL, Build.ID);
		        StringBuilder stringBuilder = new StringBuilder();
        		for (int i = 0, j = str.length(); i < j; i++) {
        		        char c = str.charAt(i);
        			    // Keeps only printable ASCII (32 to 126), so characters outside it, such
        			    // as non-Latin letters in a model name, are dropped from the header value.
        			    if (c > 31 && c < 127) {
        			            stringBuilder.append(c);
        		            }
        			}
        		userAgent=stringBuilder.toString();
	        } catch (Exception e) {
			e.printStackTrace();
		}
    }
        return userAgent;
        }

	/**
	 * Only creation of the map is guarded; the returned HashMap has no locking of its own.
	 */
	public synchronized HashMap<String, ThreadStatus> getPraiseIdMap() {
		if (praiseIdMap == null) {
			praiseIdMap = new HashMap<String, ThreadStatus>();
		}
		return praiseIdMap;
	}

	public void setOnSendMessageListener(OnSendMessageListener listener) {
		mSendMsgListener = listener;
	}

	public void notiySend(Map<String, Object> datas) {
		// Silently does nothing when no listener is registered.
		if (mSendMsgListener != null) {
			mSendMsgListener.onSend(datas);
		}
	}
	
	/**
	 * Drops the four tables in order and then clears the account preferences; if a drop throws,
	 * the later tables and the preferences stay as they were.
	 */
	public void dropAllTable(DbUtils dbUtil) throws DbException {
		dbUtil.dropTable(Account.class);
		dbUtil.dropTable(Tweet.class);
		dbUtil.dropTable(ClassFileDTO.class);
		dbUtil.dropTable(User.class);
		removeDefaultAccount();
	}

	public boolean isCreateForum() {
		return sharedPreferenceUtils.getBoolean("key_createForum", false);
	}
	
	public boolean isSchoolNotice(){
		return sharedPreferenceUtils.getBoolean("hasSchoolNotice", false);
	}
	
	public boolean isPublishEssay() {
		return sharedPreferenceUtils.getBoolean("key_publishEssay", false);
	}
	
	public boolean isNewStructCourse() {
		return sharedPreferenceUtils.getBoolean("newStructCourse", false);
	}

	// Set by the old add-homework screen (HWAddHomeWorkActivity, not built) on success; the old
	// homework list (HomeWorkActivity) reloads once on resume while it is set.
	private boolean addHWSuccess;

	public boolean isAddHWSuccess() {
		return addHWSuccess;
	}

	public void setAddHWSuccess(boolean addHWSuccess) {
		this.addHWSuccess = addHWSuccess;
	}
	
	public String getUserMobile() { //家长手机号
		return sharedPreferenceUtils.getString("key_mobile");
	}
	
	public void setUserMobile(String mobile) { 
		sharedPreferenceUtils.put("key_mobile", mobile);
	}
	
	public String getUserEmail() { //家长邮箱
		return sharedPreferenceUtils.getString("key_email");
	}
	
	public String getNoticeSmsUser() { //家长通知短信
		return sharedPreferenceUtils.getString("key_is_free");
	}
	
	/**
	 * 获取点赞字符串
	 */
	public String getPraiseString(TweetItem item) {
		// Joins the names of up to five likers with the full-width comma, adds the think_praise
		// string after the fifth and stops. Two likers A and B give "A，B"; seven give the first
		// five names plus that string.
		String likeUserString = "";
		int i = 0;
		for (LikeUser user : item.getLikeUsers()) {
			likeUserString += "，" + user.getName();
			i++;
			if (i == 5) {
				likeUserString+=getString(R.string.think_praise);
				break;
			}
		}
		if (likeUserString.isEmpty()) {
			return likeUserString;
		}
		// Strips the separator placed before the first name; an empty like list has already
		// returned "".
		likeUserString = likeUserString.substring(1);
		return likeUserString;
	}

	/**
	 * Facade that the rest of the app plays through: each call goes to mMediaPlayer when one is
	 * set, while play falls back to PlayerService. The private constructor leaves
	 * getOpenMediaPlayer as the only way to create it.
	 */
	public class IntentMediaPlayer implements FleafMediaPlayer<TweetItem>
	{

		private IntentMediaPlayer() {
		}

		/**
		 * Starts PlayerService with the given action string as the intent action.
		 */
		private void startAction(String action) {
			Intent intent = new Intent(AppContext.this, PlayerService.class);
			intent.setAction(action);
			startService(intent);
		}

		@Override
		public void play()
		{
			// Without a concrete player, a "play" intent goes to the service instead.
			if (mMediaPlayer != null) {
				mMediaPlayer.play();
			}else {
				startAction("play");
			}
		}

		@Override
		public boolean isPlaying()
		{
			// Reports false whenever no concrete player is set, whatever PlayerService is doing.
			if (mMediaPlayer == null) {
				return false;
			}
			return mMediaPlayer.isPlaying();
		}

		@Override
		public void stop()
		{
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
			}
		}

		@Override
		public void pause()
		{
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
		}

		@Override
		public void next()
		{
		}

		@Override
		public void prev()
		{
		}

		@Override
		public void setListener(MediaplayerListener<TweetItem> mediaplayerListener)
		{
		}

		@Override
		public void forward(int msec) {
			if (mMediaPlayer != null) {
				mMediaPlayer.forward(msec);
			}
		}

		@Override
		public void rewind(int msec) {
			if (mMediaPlayer != null) {
				mMediaPlayer.rewind(msec);
			}
		}
		
		@Override
		public void bindAudioSource(TweetItem position)
		{
			// Stored on the outer class first, so getCurrentAudioSource reports it even without a
			// concrete player.
			AppContext.this.mTweetItem = position;
			if (mMediaPlayer != null) {
				mMediaPlayer.bindAudioSource(position);
			}
		}

		@Override
		public TweetItem getBindedAudioSource()
		{
			return AppContext.this.mTweetItem;
		}
		
		public void registMediaListener(MediaplayerListener<TweetItem> mediaplayerListener)
		{
			// The contains check keeps each listener once; the list is a plain ArrayList with no
			// locking.
			if (!AppContext.this.mPlayerListeners.contains(mediaplayerListener)) {
				AppContext.this.mPlayerListeners.add(mediaplayerListener);
			}
			
		}
		
		public void unregistMediaListener(MediaplayerListener<TweetItem> mediaplayerListener) {
			if (AppContext.this.mPlayerListeners.contains(mediaplayerListener)) {
				AppContext.this.mPlayerListeners.remove(mediaplayerListener);
			}
			
		}

	}
	
	public boolean isNoticeVersion() {
		// Teachers always get false; other roles get true only when "fleaf_version" is exactly
		// "notice".
		return getHost().isTeacher() ? false : ("notice".equals(sharedPreferenceUtils.getString("fleaf_version")));
	}
	
	/* 回复 */
	public boolean hasPersonReply(){//个人回复
		// Teachers always have it; other roles have it unless the apps string contains
		// "personReply" anywhere.
		return getHost().isTeacher() ? true : !getApps().contains("personReply");
	}
	
	public boolean hasGroupReply() {//评论
		// Teachers never have it; other roles have it unless the apps string contains
		// "groupReply".
		return getHost().isTeacher() ? false : !getApps().contains("groupReply");
	}
	/* 回复 */

	public int getEssayDefaultPerm() {//随笔默认权限
		// Returns -1 when no default permission has been stored.
		return sharedPreferenceUtils.getInt("key_perm", -1);
	}
	
	/**
	 * 判断是否授权老师账号
	 * @return
	 */
	public boolean isAuthTeacherAccount(){
		return settingManager.isAuthTeacherAccount();
	}
	
	/**
	 * 判断是否为校长，主任 
	 * @return
	 */
	public boolean isAdminAccount (String role){
        return settingManager.isAdminAccount(role);
	}

	public List<TweetItem> getNoticeItems() {
		return noticeItems;
	}
	
	public void setNoticeItems(List<TweetItem> noticeItems) {
		this.noticeItems = noticeItems;
	}
	
	public List<ExamCourseDTO> getExamItems() {
		return examItems;
	}
	
	public void setExamItems(List<ExamCourseDTO> examItems) {
		this.examItems = examItems;
	}

	public ArrayList<Cloze> getListblank() {
		return listblank;
	}

	public ArrayList<MatchHelper> getListmatcher() {
		return this.listmatch;
	}

	public SparseArray<View> getExamViews() {
		// Lazy creation; the same array lives for the whole process.
		if (mViews == null){
			mViews = new SparseArray<>();
		}
		return mViews;
	}

	/* 内存不足回调函数，按重要程度回调 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Background frees only the bitmap memory cache, complete drops the group data, and every
		// other trim level does nothing.
		switch (level) {
			case TRIM_MEMORY_BACKGROUND://应用进入后台
				if (bitmapManager != null)
					bitmapManager.clearMemoryCache();
			break;
			case TRIM_MEMORY_COMPLETE://系统内存非常少，按LRU缓存顺序
				clearAllGroupList();
			break;
		}
	}
	
	public void setBaseActivity(BaseActivity baseActivity) {
		this.baseActivity=baseActivity;
	}
	
	public BaseActivity getBaseActivity() {
		return baseActivity;
	}

	public ChildThirdBean getCurrentChild() {
		return currentChild;
	}

	public void setCurrentChild(ChildThirdBean currentChild) {
		this.currentChild = currentChild;
	}

}
