package cn.com.belterix.clover.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.BoundRelationDialog;
import cn.com.belterix.account.LoginView;
import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.appstore.AppGroupListFragment;
import cn.com.belterix.appstore.NewAppListFragment;
import cn.com.belterix.appstore.bean.AppMsg;
import cn.com.belterix.chat.ChatUtils;
import cn.com.belterix.chat.ForwardViewActivity;
import cn.com.belterix.chat.RecentMessageFragment;
import cn.com.belterix.chat.api.ChatApiImpl;
import cn.com.belterix.chat.bean.ChatListResult;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.chat.service.XmppChatService;
import cn.com.belterix.classcenter.QRClassActivity;
import cn.com.belterix.classcenter.active.ActivenessMainView;
import cn.com.belterix.classcenter.active.ActivenessRankPopupView;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.AppStart;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.FragmentTabAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.builder.XmppBeanBuilder;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.LoadConfigsTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.Advertisement;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.action.Action;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.VersionManager;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.QueryAppHelper;
import cn.com.belterix.clover.service.DaemonService;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.view.fragment.H5AppsFragment;
import cn.com.belterix.clover.view.fragment.HomeSchoolFragment;
import cn.com.belterix.clover.view.fragment.LetterListFragment;
import cn.com.belterix.clover.view.fragment.SignInFragment;
import cn.com.belterix.clover.view.fragment.StudyFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.ContactsFragment;
import cn.com.belterix.contact.bean.ContactItem;
import cn.com.belterix.course.ClassAppFragment;
import cn.com.belterix.groupcenter.QRGroupActivity;
import cn.com.belterix.groupcenter.bean.GroupQRModel;
import cn.com.belterix.homework.ui.HomeWorkListFragment;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.schoolreport.ScoreResultFragment;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.MapUtils;
import com.tools.SdCardUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.iflytek.sunflower.FlowerCollector;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.db.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.tencent.stat.StatService;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.ImageLoaderBuilder;
import com.utils.ViewDisplayer;
import com.widget.StatisticsWebView;

import http.OkHttpUtils;
import http.WebCallback;
import http.request.GetRequestBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the bottom tab pages and reacts to app-wide messages, broadcasts and scan results. It
 * observes MsgObservable for messages it opens, and acts as a command that pushes the homework
 * list.
 */
public class Main extends BaseActivity implements Action, Observer {
	public static final String TAG = "Clover-Main";
	
	private static final int SHOW_SCORE = 0X2;
	
	@Bind(R.id.widget_footer_tabs)
	LinearLayout llMenus;
	
	@Bind(R.id.tweet_new_msg_count)
	TextView tvTweetNewCount;

	@Bind(R.id.widget_download)
	View vDownload;
	@Bind(R.id.widget_download_value)
	TextView tvDownloadValue;
	@Bind(R.id.widget_download_pb)
	ProgressBar pbDownload;
	
	private VersionManager vm;
	private MyHandler handler = new MyHandler(this);
	private boolean fristRun = true;
	private boolean isActive;

	private MessageBroadcast messageBroadcast;
	private SettingManager setting;
	private SharedPreferenceUtils sharedPreferenceUtils;

	private List<BaseFragment> fragments;
	public FragmentTabAdapter fragmentTabAdapter;
	private RecentMessageFragment recentMsgFragment;
	private ClassAppFragment classFragment;
	private StudyFragment studyView;
	private MeView meView;
	private HomeSchoolFragment homeSchoolFragment;
	private XmppDbTool xmppDbTool;

	@Bind(R.id.big_ad_pages)
	View adPages;
	@Bind(R.id.ad_page_image)
	ImageView adImage;
	@Bind(R.id.ad_page_close)
	View adClose;
	
	@Bind(R.id.view_header_mask)
	View viewHeaderMask;
	
	private AppContext appContext;
	private LoadingWindow mLoading;
	
	StatisticsWebView webView;
	
	private HttpUtils httpUtils;
	
	protected static final int ACTIVENESS_RANK = 6;
	protected static final int SYN_CHAT_RECORD = 8;
	protected static final int CHECK_LOGIN_STATUS = 9;
	
	private static final int SHOW_TAB_PAGE = 4;
	private static final int SHOW_LETTER_PAGE = 5;
	private static final int SHOW_RECENT_MSG = 3;
	
	private final int NORM_PIC_SIZE = 1;
	
	public Main() {
		super();
	}

	@Override
	public void execute(Object args) {
		UIhelper.addFragmentToStack(this, new HomeWorkListFragment());
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Message) {
			Message msg = (Message) data;
			switch (msg.what) {
			// TYPE_LAUNCHER_NATIVE_APP carries an AppMsg to open as a local app.
			// TYPE_LAUNCHER_WEB_APP carries a URL; other values are ignored.
			case MsgObservable.TYPE_LAUNCHER_NATIVE_APP:
				AppMsg item = (AppMsg) msg.obj;
				UIhelper.openLocalApp(this, item);
				break;
			case MsgObservable.TYPE_LAUNCHER_WEB_APP:
				// toString() never returns null, so the null branch below is reached only if obj's
				// own toString returns null. A null obj throws here instead.
				String url = msg.obj.toString();
				if(url != null){
					UIhelper.goToWebView(this, url, url, false);
				} else if (appContext.getHost().isTeacher() || appContext.getHost().isParent()){
					FoxToast.showToast(this, R.string.switch_parent_app, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showToast(this, R.string.switch_norm_app, Toast.LENGTH_SHORT);	
				}
				msg.recycle();
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Dropping the saved fragment state means a recreated activity builds its tabs fresh in
		// initTabs rather than restoring old fragment instances.
		outState.remove("android:support:fragments");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Records whether the app is still in the foreground on stop. onResume then syncs chat
		// records only after a real return from the background.
		isActive = ActivityManager.getInstance().isForeground(this);	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The first resume follows onCreate, which already schedules its own sync through
		// CHECK_LOGIN_STATUS, so it is skipped here.
		if (!isActive && !fristRun) {
			handler.sendEmptyMessage(SYN_CHAT_RECORD);
		}
		fristRun = false;
		isActive = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MsgObservable.getInstance().addObserver(this);
		// Login is marked pending before anything else runs. The CHECK_LOGIN_STATUS loop then
		// waits until it becomes SUCCESS.
		LoginObservable.getInstance().updateLoginStatus(LoginObservable.LoginStatus.PENDING);
		View root = getLayoutInflater().inflate(R.layout.view_main, null);
		setContentView(root);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// This needs the inflated root before the tab fragments are created, because the
		// controllers attach to it.
		initXmppMsgController(root);
		appContext = (AppContext) getApplication();
		appContext.currViewType = ViewType.TWEET;
		appContext.setBaseActivity(this);
		setting = appContext.getSettingManager();
		if(xmppDbTool == null) {
			xmppDbTool = XmppDbTool.getInstance(appContext);
		}
		
		// A user without a school is sent to join one. finish() does not stop the rest of
		// onCreate, so the setup below still runs.
		if (StringUtils.isEmpty(appContext.getHost().getSchoolId())) {
			UIhelper.toJoinClassOrSchool(this);
			finish();
		}
		// Analytics failures are swallowed so they can never stop the activity from starting.
		try {
			Properties props = new Properties();
			props.put("schoolName", setting.getString("key_school_name"));
			FlowerCollector.onEvent(this.appContext, "event_school_mta", new HashMap(props));
			StatService.trackCustomKVEvent(appContext, "event_school_mta", props);
		} catch (Exception e) {
			
		}
		sharedPreferenceUtils = AppContext.getSharedPreferenceUtils();
		appContext.getHost().isTeacher();
		if (!SdCardUtils.isSdCardExist()) {
			FoxToast.showWarning(this,R.string.ex_sdcard_not_found,Toast.LENGTH_SHORT);
		}
		initTabs(savedInstanceState);
		messageBroadcast = new MessageBroadcast();
		registReceiver();
		if (AppContext.isUpdateExist) {
			if (vm == null) {
				vm = VersionManager.getInstance(this);
			}
			vm.intiDownloadView(vDownload, tvDownloadValue, pbDownload);
			vm.initDownloadData(this);
			vm.setShowVersionToast(false);
			vm.checkUpdate();
		}
		//load Advertisement
		preloadConfigs();
		// 加载应用状态
		initAppStatus();
		// 计算未读消息
		countUnreadMsg();
		// 启动守护服务
		Intent intent = new Intent(this,DaemonService.class);
		// NEW_TASK has no effect on a service intent. The service starts the same way with or
		// without it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
		// 绑定关系
		if (!setting.validateRelation()) {
			boundRelation();
		}
		
		poscessExtraData();

		// Polls the login status every second. Once it is SUCCESS, a chat sync runs 3 seconds
		// later.
		handler.sendEmptyMessageDelayed(CHECK_LOGIN_STATUS, 1000);
		
		//检测有无嵌入html
		checkStaticsStatus();
		
		// An intent with both an action and a MIME type is a share into the app, so it is handed
		// on to the forward screen.
		if(getIntent().getAction() != null && getIntent().getType() != null) {
			Intent i = new Intent(this, ForwardViewActivity.class);
			UIhelper.transmissionIntent(getIntent(), i);
			startActivity(i);
		}
	}

	private void initAppStatus() {
		QueryAppHelper queryAppHelper = new QueryAppHelper();
		queryAppHelper.initAppStatus();
	}

	/**
	 * 绑定关系dialog
	 */
	private void boundRelation() {
		BoundRelationDialog boundRelationDialog = new BoundRelationDialog(this){
			@Override
			protected void boundRelation(String relation) {
				super.boundRelation(relation);
				setting.putConfig("key_relation", relation);
			}
		};
		boundRelationDialog.show();
	}

	public void showTapPage(int which) {
		clearFragment();
		fragmentTabAdapter.toPage(which);
	}
	
	/**
	 * Empties the fragment_container back stack. With two or more entries, it pops immediately
	 * back to and including the first entry, then queues one more pop; a single entry gets one
	 * asynchronous pop.
	 */
	public void clearFragment() {
		FragmentManager fm = getSupportFragmentManager();

		int count = fm.getBackStackEntryCount();
		if(count > 1) {
			fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fm.popBackStack();
		} else if(count == 1) {
			fm.popBackStack();
		}
		
	}
	
	/**
	 * Controllers 0 to 3 are always attached. Controller 4 exists only for the DAXING build for
	 * non-parents, matching the extra home-school tab in initTabs.
	 */
	private void initXmppMsgController(View root) {
		root.setTag("tag1");
		XmppMsgController.Factory.create(0)
				.attachView(root);
		XmppMsgController.Factory.create(1)
				.attachView(root);
		XmppMsgController.Factory.create(2)
				.attachView(root);
		XmppMsgController.Factory.create(3)
				.attachView(root);
		if(Constants.SCHOOL_TYPE == CustomVersion.DAXING && !AppContext.getInstance().getHost().isParent()) {
			XmppMsgController.Factory.create(4)
					.attachView(root);
		}
	}

	/**
	 * 注册广播接收器
	 */
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		filter.addAction("cn.com.belterix.Settings.ACCOUNT_RELOGIN");
		filter.addAction("cn.com.belterix.Message.TWEET_REFRESHED");
		filter.addAction("cn.com.belterix.Message.CONVERSATION_REFRESHED");
		filter.addAction("cn.com.belterix.clover.xm.newMessage");
		filter.addAction("cn.com.belterix.ACTION_ACCOUNT_CONFLICT");
		filter.addAction("action.main.logout");
		filter.addAction("action.main.relogin");
		filter.addAction("action_mail_change");
		filter.addAction("cn.com.belterix.Settings.USER_REMOVED");
		filter.addAction("cn.com.belterix.ACCOUNT_TRANS");
		// From API 33 a runtime receiver must declare whether it is exported. These actions are
		// app-internal, so it is registered NOT_EXPORTED.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageBroadcast, filter);
		}
	}

	private void preloadConfigs(){
		LoadConfigsTask mTask = new LoadConfigsTask();
		mTask.setTaskListener(new PreLoadListener(this));
		TaskManager.getInstance().addObserver(mTask);
		mTask.asynExecute();
	}
	
	/**
	 * Holds Main weakly so a slow config load cannot keep a finished activity alive. Results that
	 * arrive after Main is collected are dropped.
	 */
	private static class PreLoadListener implements BaseTask.TaskListener<List<Advertisement>>{

		private WeakReference<Main> reference;
		
		public PreLoadListener(Main main) {
			this.reference = new WeakReference<Main>(main);
		}
		
		@Override
		public void onSuccess(List<Advertisement> result) {
			Main main = reference.get();
			if (main != null) {
				// 显示大图广告
				String key_mark_time = "key_last_show_rank_time" +":" + main.appContext.getHost().getId();
				boolean isShowActivenessRank = false;
				long lastShowRankTime = main.sharedPreferenceUtils.getLong(key_mark_time);
				Date curDate = new Date();
				// With no stored time, getLong's default is used. As long as that is an old
				// instant, the first check counts as a new week and the rank is shown.
				boolean isSameWeek = DateUtils.isSameWeekDates(new Date(lastShowRankTime), curDate);
				if(!isSameWeek){
					isShowActivenessRank = true;
				}
				if (result.size() != 0) {
					List<Advertisement> temp = new ArrayList<Advertisement>();
					for (Advertisement advertisement : result) {
						// Any mobile-client ad with a large picture suppresses the activeness rank
						// popup, even if that ad is filtered out by role.
						if(advertisement.getIsMobileClient() == 1 && advertisement.getPicSize() != main.NORM_PIC_SIZE){
							isShowActivenessRank = false;
						}
						
						if(main.validateRole(advertisement.getRole())){
							// Ads with NORM_PIC_SIZE go to the in-page banner through
							// MsgObservable as TYPE_AD_MSG. Every other size becomes the
							// full-screen popup, and a later one replaces an earlier one.
							if (advertisement.getPicSize() == main.NORM_PIC_SIZE) {
								
								temp.add(advertisement);
							} else {
								//添加大图广告到弹出窗口
								main.createBigAdPages(advertisement);
								
							}
						}
					}
					if (!CollectionUtils.isEmpty(temp)) {
						Message msg = new Message();
						msg.obj = temp;
						msg.what = MsgObservable.TYPE_AD_MSG;
						MsgObservable.getInstance().notifyMsgObservers(msg);
					}
				}
				// The time is stored only when the popup is actually queued, so a week that was
				// suppressed by a big ad is retried on the next load.
				if(isShowActivenessRank){
					main.handler.sendEmptyMessage(ACTIVENESS_RANK);
					main.sharedPreferenceUtils.put(key_mark_time, curDate.getTime());
				}
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
		}
		
	}

	/**
	 * Loads a full-screen ad image from disk cache only. It shows the overlay once the bitmap is
	 * ready and sizes it to fit the screen.
	 */
	private void createBigAdPages(Advertisement result) {
		BitmapManager bitManager = appContext.getBitmapManager();
		
		String url = Constants.buildFileUrl(httpUtils.getHost(), result.getResourceModuleId() + "");
		
		ImageLoaderBuilder builder = new ImageLoaderBuilder();
		builder.cacheInMemory(false).cacheOnDisk(true).displayer(new ViewDisplayer(){

			@Override
			public void display(Bitmap bitmap, View view) {
				float desniy = getResources().getDisplayMetrics().density;
				int screenWidth = UIhelper.getScreenWidth();
				int screenHeight = UIhelper.getScreenHeight();
				
				// There is a 20dp inset on each axis. For example, at density 2 on a 1080x1920
				// screen, the limits are 1040x1880 px.
				int width = (int) (screenWidth - 20 * desniy), height = (int) (screenHeight - 20 * desniy);
				//	如果图片宽度小于屏幕宽度的话，按图片宽度计算广告图大小，（图片宽+20dp） >屏幕宽度，取屏幕宽度-20dp
				if(bitmap.getWidth() * desniy < width) {
					width = (int) (bitmap.getWidth() * desniy);
				}
				//	按图片比例调整广告图的高度（广告图宽*图片高/图片宽）与屏幕高度取较小值
				height = Math.min(bitmap.getHeight() * width / bitmap.getWidth(), height);
				
				view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
				int margin = (int) (14 * desniy);
				((ViewGroup.MarginLayoutParams)view.getLayoutParams()).setMargins(margin * 2/3, margin, margin, margin);
				((ImageView)view).setImageBitmap(bitmap);
				
				adPages.setVisibility(View.VISIBLE);
			}
			
		});
		bitManager.displayImage(url, adImage, builder);
		
		registAdListener(result);
	}
	
	/**
	 * Each call replaces both listeners, so a click always acts on the most recently loaded big
	 * ad.
	 */
	private void registAdListener(final Advertisement adt) {
		adClose.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				adPages.setVisibility(View.GONE);
			}
			
		});
		adImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				adPages.setVisibility(View.GONE);
				if(setting.isActivenessRank(adt.getIsMobileClient(), adt.getUrl())){
					Intent intent = new Intent();  
		            intent.setClass(Main.this, ActivenessMainView.class);
		            startActivity(intent); 
				}else{
					if(!StringUtils.isEmpty(adt.getUrl())) {
						UIhelper.loadDateWithUrl(Main.this, adt.getUrl(), adt.getTitle());
					}
				}
			}
			
		});
	}
	
	
	/**
	 * Role codes: 0 means everyone, 1 teacher, 2 parent, 3 non-student, 4 student, 5 non-parent, 6
	 * non-teacher. Unknown codes hide the ad.
	 */
	private boolean validateRole(int role) {
		boolean isAllow = true;
		ContactItem host = appContext.getHost();
		switch (role) {
		case 0:
			break;
		case 1:
			isAllow = host.isTeacher();
			break;
		case 2:
			isAllow = host.isParent();
			break;
		case 3:
			if(!host.isStudent()){
				isAllow = true;
			}else{
				isAllow = false;
			}
			
			break;
		case 4:
			isAllow = host.isStudent();
			break;
		case 5:
			if(!host.isParent()){
				isAllow = true;
			}else{
				isAllow = false;
			}
			break;
		case 6:
			if(!host.isTeacher()){
				isAllow = true;
			}else{
				isAllow = false;
			}
			break;
		default:
			isAllow = false;
			break;
		}
		
		
		return isAllow;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls in poscessExtraData read this new intent's
		// extras.
		setIntent(intent);
		doNotificationCallback();
	}

	private void doNotificationCallback() {
		// A missing stored user id means the session is gone, so the notification tap forces a
		// relogin instead.
		String reg = sharedPreferenceUtils.getString("key_user_id","");
		if(!StringUtils.isEmpty(reg)){
			//判断是回调
			poscessExtraData();
		}else{
			doUserRemovedRelogin(getString(R.string.relogin_dialog_content));
		}
	}

	/**
	 * Without a host id, extras cannot be routed, so the user is logged out. Otherwise the
	 * recent-message popup is closed before the extras navigate.
	 */
	private void poscessExtraData() {
		if (TextUtils.isEmpty(appContext.getHost().getId())) {
			doUserRemovedRelogin(getString(R.string.relogin_dialog_content));
		} else {

			if (recentMsgFragment != null) {
				recentMsgFragment.hideWindowIfNecessary();
			}
			UIhelper.parseExtra(Main.this, getIntent().getExtras());
		}
	}

	private void showRecentMsgFragment() {
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.fragment_container);
		if (f == null || !(f instanceof RecentMessageFragment)
				|| !(f instanceof RecentMessageFragment)) {
			addFragmentToStack(new RecentMessageFragment());
		} else if (f instanceof RecentMessageFragment) {
			((RecentMessageFragment) f).loadRecentMsg();
		}
	}

	/**
	 * Tab order is recent messages, then an optional role tab, then apps, contacts and me. Index 0
	 * must stay recent messages, because onDoubleClick relies on it.
	 */
	public void initTabs(Bundle savedInstanceState) {
		fragments = new ArrayList<BaseFragment>();
		recentMsgFragment = new RecentMessageFragment();
		meView = new MeView();
		fragments.add(recentMsgFragment);
		// Teachers outside DAXING get no second tab. Tab indexes, such as those passed to
		// SHOW_TAB_PAGE, differ by role.
		if(Constants.SCHOOL_TYPE == CustomVersion.DAXING && !AppContext.getInstance().getHost().isParent()) {
			homeSchoolFragment = new HomeSchoolFragment();
			fragments.add(homeSchoolFragment);
		} else if(AppContext.getInstance().getHost().isParent()) {
			classFragment = new ClassAppFragment();
			fragments.add(classFragment);
		}else if(!AppContext.getInstance().getHost().isTeacher()){
			studyView = new StudyFragment();
			fragments.add(studyView);
		}
		if (setting.isCloudSchool()){
			fragments.add(new AppGroupListFragment());
		} else {
			fragments.add(new H5AppsFragment());
		}
		
		ContactsFragment contact = new ContactsFragment();
		Bundle args = new Bundle();
		args.putBoolean("hasTitle", false);

		contact.setArguments(args);
		
		fragments.add(contact);
		fragments.add(meView);

		initFragmentTabAdapter();
	}

	public void initFragmentTabAdapter() {
		fragmentTabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.view_main_real_tab_content, llMenus);
		fragmentTabAdapter.setDoubleClickListener(new FragmentTabAdapter.OnDoubleClickLister() {

			@Override
			public void onDoubleClick(View view , int index) {
				if(index == 0){
					recentMsgFragment.doubleClick(view);
				}
			}
		});
		fragmentTabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener(){
			
				@Override
				public void OnRgsExtraCheckedChanged(LinearLayout rgs, int checkedId, int index) {
					
				}

				@Override
				public void onPreChecked(int checkedId) {
					switch (checkedId) {
						case R.id.widget_footer_conversation:
							appContext.currViewType = ViewType.TWEET;
							break;
						case R.id.widget_footer_classroom:
							appContext.currViewType = ViewType.CLASS_APP;
							break;
						case R.id.widget_footer_applications:
							appContext.currViewType = ViewType.APP;
							break;
						case R.id.widget_footer_discover:
							appContext.currViewType = ViewType.APP;
							break;
						case R.id.widget_footer_me:
							appContext.currViewType = ViewType.ME;
							break;
						default:
							break;
					}
				}
			});

	}
	/**
	 * Holds the activity weakly so delayed messages, such as the login poll, do not keep a
	 * destroyed Main alive. Once Main is gone, messages are ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<Main> reference;

		public MyHandler(Main activity) {
			reference = new WeakReference<Main>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Main main = reference.get();
			if (main != null) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SYN_CHAT_RECORD:
					if (LoginObservable.LoginStatus.SUCCESS == LoginObservable.getInstance().getCurStatus()) {
						main.synChatRecord();
					}
					break;
				case SHOW_RECENT_MSG:
					main.showRecentMsgFragment();
					break;
				case SHOW_SCORE:
					// SHOW_SCORE needs msg.obj set to the exam id; a null obj throws.
					main.showScore(msg.obj.toString());
					break;
				case SHOW_TAB_PAGE:// 跳转指定tab
					main.showTapPage(msg.arg1);
					break;
				case SHOW_LETTER_PAGE:// 显示私信列表
					LetterListFragment letterFragment = new LetterListFragment();
					letterFragment.setNeedUpdateStatus(true);
					main.addFragmentToStack(letterFragment);
					break;
				case CHECK_LOGIN_STATUS:
					if (LoginObservable.LoginStatus.SUCCESS == LoginObservable.getInstance().getCurStatus()) {
						// Only after login succeeds does the 3-second sync run. Until then the
						// poll reschedules itself, with no upper limit.
						this.sendEmptyMessageDelayed(SYN_CHAT_RECORD, 3000);
					} else {
						this.sendEmptyMessageDelayed(CHECK_LOGIN_STATUS, 1000);
					}
					break;
				case ACTIVENESS_RANK:
					ActivenessRankPopupView rankPop = new ActivenessRankPopupView(main,main.getWindow().getDecorView());
					rankPop.show();
					break;
				case 999:
					if (main.mLoading != null) {
						main.mLoading.dismiss();
					}
					if (LoginObservable.LoginStatus.SUCCESS == LoginObservable.getInstance().getCurStatus()) {
						main.synChatRecord();
					}
					break;
				}
				
			}
		}

	}

	private void showScore(String examId) {
		XmppMsgController.Factory.create(1).resert(SysType.SCORE_PUBLISH);
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		String classId = appContext.getHost().getClassId();
		if (f == null || !(f instanceof ScoreResultFragment)) {
			addFragmentToStack(ScoreResultFragment.newInstance(classId,examId,null));
		} else if (f instanceof ScoreResultFragment) {
			ScoreResultFragment fragment = (ScoreResultFragment) f;
			fragment.refresh(examId);
		}
	}

	/**
	 * Clears the app's base-activity link and the receiver along with finishing. It is reached
	 * from several relogin paths, some on a background thread.
	 */
	public void onFinish() {
		appContext.setBaseActivity(null);
		finish();
		unregistReceiver();
	}

	/**
	 * Unregistering twice throws, because onFinish can run more than once. The exception is only
	 * logged.
	 */
	private void unregistReceiver() {
		try {
			unregisterReceiver(messageBroadcast);
		} catch (Exception e) {
			LogUtils.e("tweetView: unregisterReceiver" + e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (webView != null) {
			webView.setInterrupt(true);
		}
		
		// 清除消息
		MsgObservable.getInstance().destory();
		setting.removeConfig("key_ad_is_show");
		// getFragments() may return a copy, in which case clearing it changes nothing. The
		// fragments list is nulled, so later onKeyDown calls must not iterate it.
		getSupportFragmentManager().getFragments().clear();
		fragments.clear();
		fragments = null;
		if (vm != null) {
			vm.OnDestory();
		}
		TaskManager.getInstance().cancelAll();
	}

	public void initMainTabs() {
		XmppMsgController.Factory.create(0).refresh();
		XmppMsgController.Factory.create(2).refresh();
		XmppMsgController.Factory.create(3).refresh();
		if(Constants.SCHOOL_TYPE == CustomVersion.DAXING && !AppContext.getInstance().getHost().isParent()) {
			XmppMsgController.Factory.create(4).refresh();
		}
		
	}

	private void countUnreadMsg() {
		BaseTask<Void, Boolean> countTask = new BaseTask<Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Runs off the UI thread. The tabs are refreshed only when the count query returns
				// true.
				XmppDbTool.getInstance(Main.this)
						.setInterruptStatus();
				return xmppDbTool
						.selectNotReadMessageCount(NativeUtils
								.getInstance(appContext)
								.getXmppAccountId());
			}
		};
		countTask.setTaskListener(new BaseTask.TaskListener<Boolean>(){

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					initMainTabs();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
			}
		});
		countTask.asynExecute();
	}

	private ChatUtils sb = new ChatUtils();
	private WebCallback<Boolean> callback;
	private void initCallback() {
		if(callback == null){
			callback = new WebCallback.SimpleCallback<Boolean>(){

			
				@Override
				public Boolean parseNetworkResponse(Response response) throws Exception {
					String json = response.body().source().readUtf8();
					return sb.parseMsgRecord(json);
				}

				@Override
				public void onSuccess(Boolean result) {
					if (result) {
						recentMsgFragment.loadRecentMsg();
					}
				}

				@Override
				public void onFailure(Exception e) {
					
				}
				
			};
		}
	}

	/**
	 * Sends the newest 10 non-system chat messages as a range (the last and first uuids) so the
	 * server can fill gaps. With no local messages, it fetches the last server history instead.
	 */
	private void synChatRecord(){
		ChatApiImpl service = new ChatApiImpl();
		initCallback();
		
		DbUtils chatDb = DbManager.getChatDbUtils(this);
		// Order by transtime with true is taken as descending. Index 0 is then the newest message
		// and the last index the oldest.
		Selector selector = Selector.from(XmppMsg.class).where(WhereBuilder.b())
				.and("userid", "=", sb.getAccountName())
				.and("sys", "=", 0)
				.and("sendStatus", "<>", 5)
				.orderBy("transtime", true).limit(10);
		List<XmppMsg> msgList;
		try {
			msgList = chatDb.findAll(selector);
			List<XmppMsg> tmp = new ArrayList<XmppMsg>();
			for(XmppMsg msgItem : msgList) {
				// Filtered system types are removed after the query. A full page can therefore
				// send fewer than 10.
				if(Constants.filters.contains(msgItem.getSysType())) {
					tmp.add(msgItem);
				}
				
			}
			msgList.removeAll(tmp);
		} catch (DbException e) {
			return;
		}
		if (!CollectionUtils.isEmpty(msgList)) {
			LogUtils.d("synChatRecord");
			service.synChatRecord(msgList.get(msgList.size() - 1).getUuid(),
					msgList.get(0).getUuid(), msgList.size(), callback);
			// A full page of 10 suggests older history exists. Shielded messages older than the
			// tenth are purged when the setting asks for it.
			if(msgList.size() == 10 && setting.needClearMsg()){
				try {
					DbManager.getChatDbUtils(this).delete(XmppMsg.class,WhereBuilder.b("transtime", "<", msgList.get(msgList.size() -1).getTranstime()).and("shieldStatus","=",5).and("userid", "=", sb.getAccountName()));
				} catch (DbException e) {
					//清除消息出异常，不处理
				}
			}
		}else{
			
			service.getLastChatHistory(new WebCallback.SimpleCallback<Boolean>(){

				@Override
				public Boolean parseNetworkResponse(Response response) throws Exception {
					String json = response.body().source().readUtf8();
					
					Gson gson = new Gson();
					ChatListResult io = gson.fromJson(json,
							ChatListResult.class);
					boolean inserted = false;
					if (!CollectionUtils.isEmpty(io.list)) {

						XmppBeanBuilder xmppMsgBuilder = new XmppBeanBuilder();
						for (ChatListResult.ChatBean cb : io.list) {
							XmppMsg msg = sb.createMsg(cb,xmppMsgBuilder);
							// 跳过无法生成的空消息
							if(msg != null){
								XmppDbTool.getInstance(appContext).insertInnerMessage(msg);							
								inserted = true;
							}
						}
					}
					
					return inserted;
				}

				@Override
				public void onSuccess(Boolean result) {
					if(result){
						recentMsgFragment.loadRecentMsg();
					}
					
				}
				
			});
		}
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		boolean keyBack = keyCode == KeyEvent.KEYCODE_BACK;
		if (keyBack) {
			// A visible update download turns Back into a cancel prompt.
			if (vm != null && vDownload.isShown()) {
				vm.showCancelDialog();
			} else {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
				// With no overlay fragment, only an app list tab may consume Back. Otherwise Back
				// sends the app to the home screen instead of closing Main.
				if (f == null) {
					for (BaseFragment fragment : fragments) {
						if (fragment instanceof NewAppListFragment) {
							if (fragment.onKeyDown(keyCode, event)) {
								return true;
							}
						}
					}
				}else if (f instanceof BaseFragment) {
					BaseFragment fragment = (BaseFragment) f;
					if (fragment.onKeyDown(keyCode,event)) {
						return true;
					} else {
						// Back on an overlay fragment always ends here. If the fragment does not
						// consume it, the overlay is popped.
						getSupportFragmentManager().popBackStack();
					}
					return true;
				}
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void doAccountConfict() {
		Intent intent = new Intent(this, LoginView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("xmpp-conflict", true);
		startActivity(intent);
		onFinish();
	}

	/**
	 * Stops chat, closes the XMPP connection and clears local user data on the executor thread,
	 * then returns to login flagged with xmpp-mail-change.
	 */
	private void doMailChangeRelogin() {
		Intent msgIntent = new Intent(this, XmppChatService.class);
		appContext.stopService(msgIntent);

		appContext.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext)
						.closeConnection();
				try {
					DbManager.clearCurUserRecord(appContext,
							appContext.getHost().getId());
					appContext.removeDefaultAccount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				appContext.clearAllContextData();
				Intent intent = new Intent(Main.this,
						LoginView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("xmpp-mail-change", true);
				startActivity(intent);
				// This runs on the executor thread, so finish and unregister are called off the UI
				// thread.
				onFinish();
			}
		});

	}

	private void doUserRemovedRelogin(final String msg) {
		Intent msgIntent = new Intent(this, XmppChatService.class);
		appContext.stopService(msgIntent);

		appContext.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				XmppConnectTool.getInstance(appContext)
						.closeConnection();
				try {
					DbManager.clearCurUserRecord(appContext,
							appContext.getHost().getId());
					appContext.removeDefaultAccount();
				} catch (Exception e) {
					e.printStackTrace();
				}
				appContext.clearAllContextData();
				Intent intent = new Intent(Main.this,
						LoginView.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("xmpp-user-removed", true);
				intent.putExtra("msg", msg);
				startActivity(intent);
				onFinish();
			}
		});

	}
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the QR scan result. The checks go in order: a param= link, then class
		// JSON, group JSON, sign-in JSON, and anything else falls to toQrScan.
		if (resultCode == RESULT_OK && requestCode == 4) {
			String result = data.getExtras().getString("result");
			if (result.contains("param=")){
				// Keeps everything after the first "param=". For example, "x?param=ab12" gives
				// "ab12".
				result = result.substring(result.indexOf("param=") + "param=".length());
				Intent intent = new Intent();
				intent.setClass(Main.this, QRClassActivity.class);
				intent.putExtra("classCode", result);
				startActivity(intent);
			} else if(StringUtils.isJson(result) && result.contains("classCode")) {
				Gson gson = new Gson();
				GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
				if(!StringUtils.isEmpty(groupQRModel.getId())) {
					if (appContext.OperAuthorVerify() && "student".equals(appContext.getHostRole())) {
						FoxToast.showToast(appContext, R.string.re_join_hint, Toast.LENGTH_SHORT);
					} else if("parent".equals(appContext.getHostRole())) {
						FoxToast.showToast(Main.this, R.string.parent_add, 100);
					} else {
						Intent intent = new Intent();
						intent.setClass(Main.this, QRClassActivity.class);
						intent.putExtra("classCode", groupQRModel.getId());
						startActivity(intent);
					}
				} else {
					toQrScan(result);
				}
				
			} else if(StringUtils.isJson(result) && result.contains("groupCode")) {
				Gson gson = new Gson();
				GroupQRModel groupQRModel = gson.fromJson(result, GroupQRModel.class);
				if(!StringUtils.isEmpty(groupQRModel.getId())) {
					if(!appContext.OperAuthorVerify()) {
						UIhelper.showJoinClassDialog(this, null);
					} else {
						Intent intent = new Intent();
						intent.setClass(Main.this, QRGroupActivity.class);
						intent.putExtra("groupCode", groupQRModel);
						startActivity(intent);
					}
				} else {
					toQrScan(result);
				}
				
			} else if(StringUtils.isJson(result) && result.contains("career_qiandao")) {
				try {
					JSONObject object = new JSONObject(result);
					String activityId = object.getString("activityId");
					signIn(activityId);
				} catch (JSONException e) {
				}
			} else {
				toQrScan(result);
			}
		}
	}
	private void showLoadingWindow() {
		if(mLoading == null){
			mLoading = new LoadingWindow(this, this.getWindow().getDecorView());
		}
		mLoading.show();
	}
	
	private void hideLoadingWindow() {
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}
	private void signIn(final String activityId) {
		showLoadingWindow();
		BaseTask<Void, MsgResult> signInTask = new BaseTask<Void, MsgResult>() {
			
			@Override
			protected MsgResult doInBackground(Void... params) {
				ActivityApiImpl api = new ActivityApiImpl();
				MsgResult result = null;
				try {
					result = api.signIn(activityId);
				} catch (Exception e) {
					// A failure is reported through progress so that onFailed hides the loader.
					// The null result then reaches onSuccess, which ignores it.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return result;
			}
		};
		signInTask.setTaskListener(new BaseTask.TaskListener<MsgResult>(){
			
			@Override
			public void onSuccess(MsgResult result) {
				hideLoadingWindow();
				if(result != null && result.isSuccess()) {
					SignInFragment signFragment = new SignInFragment();
					signFragment.setMsgResult(result);
					addFragmentToStack(signFragment);
				}
			}
			
			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingWindow();
			}
		});
		// Runs on the shared thread pool so the sign-in does not wait behind other serial
		// AsyncTasks.
		signInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private void toQrScan(String result) {
		if(StringUtils.isUrl(result)) {
			UIhelper.goToWebView(this, MapUtils.toMap("key_url", result, 
					"key_share_able", false, 
					"key_web_from", ViewType.SCAN.toString()));
		} else {
			Intent intent = new Intent();
			intent.setClass(Main.this, QRScanActivity.class);
			intent.putExtra("text", result);
			startActivity(intent);
		}
	}
	
	/**
     * 添加fragment到堆栈
     *
     * @param f 一个需要添加的fragment
     */
    public void addFragmentToStack(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, f);
        ft.addToBackStack(null);
        // State loss is allowed, so pushes from handlers or callbacks after onSaveInstanceState do
        // not crash.
        ft.commitAllowingStateLoss();
    }
    class MessageBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.com.belterix.Message.MESSAGE_RECEIVED"
					.equals(intent.getAction())) {
					initMainTabs();
			} else if ("cn.com.belterix.Settings.ACCOUNT_RELOGIN"
					.equals(intent.getAction())
					|| "cn.com.belterix.ACCOUNT_TRANS".equals(intent.getAction())) {
				Intent i = new Intent(Main.this, AppStart.class);
				i.setAction(intent.getAction());
				startActivity(i);
				onFinish();
			}else if ("cn.com.belterix.ACTION_ACCOUNT_CONFLICT".equals(intent.getAction())) {
				doAccountConfict();
			} else if ("action.main.logout".equals(intent.getAction())) {
				// A logout carrying a msg also clears the user and shows the reset notice. Without
				// one, Main just finishes.
				if(!TextUtils.isEmpty(intent.getStringExtra("msg"))){
					doUserRemovedRelogin(getString(R.string.dialog_passcode_reset_success));
				}
				
				onFinish();
			} else if ("action.main.relogin".equals(intent.getAction())){
				String msg;
				if(appContext.getHost().isParent()){
					msg = getString(R.string.warm_remove_child_account);
				}else if(appContext.getHost().isTeacher()){
					msg = getString(R.string.warm_teacher_class_remove);
				}else{
					msg = getString(R.string.warm_been_removed);
				}
				doUserRemovedRelogin(msg);
			} else if ("action_mail_change".equals(intent.getAction())) {
				String userName = sharedPreferenceUtils.getString("key_username", "");
				// A user who logs in by email must log in again after a mail change. For others,
				// the pending confirm email is committed and the pending value is cleared.
				if(StringUtils.isEmail(userName)){
					doMailChangeRelogin();
				}else{
					SharedPreferenceUtils prefer = AppContext.getSharedPreferenceUtils();
					String needConfirmMail = prefer.getString("confirmEmail");
					prefer.put("key_email", needConfirmMail);
					prefer.put("confirmEmail", "");
				}
			} else if ("cn.com.belterix.Settings.USER_REMOVED".equals(intent
					.getAction())) {
				doUserRemovedRelogin(intent.getExtras().getString("msg"));
			}
		}
	}
    
    /**
     * A non-empty reply means the school has footer HTML. A hidden StatisticsWebView is added to
     * the decor view, and onDestroy interrupts it.
     */
    private void checkStaticsStatus() {
		GetRequestBuilder<Boolean> builder = OkHttpUtils.get();
		String url = SettingManager.getBaseUrl() + "services/lexin/config/xx-footer-html"
				+ "?schoolId=" +  setting.getString("key_user_school_id");
		builder.url(url).callback(new WebCallback.SimpleCallback<Boolean>(){
			@Override
			public Boolean parseNetworkResponse(Response response) throws Exception {
				String result = response.body().source().readUtf8();
				return !TextUtils.isEmpty(result);
			}
			@Override
			public void onSuccess(Boolean result) {
				if(result){
					webView = new StatisticsWebView(Main.this);
			    	webView.setVisibility(View.GONE);
			    	((ViewGroup)getWindow().getDecorView()).addView(webView);
			    	
				}
			}
			@Override
			public void onFailure(Exception e) {
			}
		}).build().asynExecute();
	}
}
