/*
 * Shows the recent-conversation list, a rotating ad banner above it, a header that follows the
 * chat login state, and a one-time guide strip. Conversations are reloaded from the local database
 * by a background task after a broadcast, a pull-to-refresh, a resume or a letter fetch. Each of
 * these ends in loadRecentMsg, which puts pinned chats first and hands the list to the adapter.
 * The fragment observes MsgObservable for ads and LoginObservable for login status, and routes
 * both onto its handler. Its root view is built once and reused, so what onCreate and createView
 * register is undone in doFinalDestory, which onDestroy calls.
 */
package cn.com.belterix.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.account.AccountConfig;
import cn.com.belterix.account.PerfectInfoFragment;
import cn.com.belterix.chat.adapter.ConversationAdapter;
import cn.com.belterix.chat.adapter.DaXingMsgAdapter;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.chat.db.XmppDbTool;
import cn.com.belterix.classcenter.ClassFileView;
import cn.com.belterix.classcenter.ClassPictureView;
import cn.com.belterix.classcenter.active.ActivenessMainView;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.api.LettersApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.Advertisement;
import cn.com.belterix.clover.bean.LetterList;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.GroupInfoModel;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.action.Action;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.dialog.GuideWindow;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.enums.AppType;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.fragment.AppListFragment;
import cn.com.belterix.clover.view.fragment.LetterListFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.contact.ContactsFragment;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.contact.friend.AddfriendsView;
import cn.com.belterix.contact.friend.FriendsApplyView;
import cn.com.belterix.exam.ExamView;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.notice.NoticeFragment;
import cn.com.belterix.schoolreport.ExamResultsFragment;
import cn.com.belterix.search.SearchActivity;
import cn.com.belterix.tweet.NotePubView;
import cn.com.belterix.tweet.TweetView;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.WeikeIndexActivity;
import cn.com.belterix.weike.WeikeUploadActivity;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.lidroid.xutils.db.DbException;
import com.tools.HttpUtils;
import com.widget.path.PathMenuBean;
import com.widget.path.PathMenuWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentMessageFragment extends BaseFragment implements Observer, IXListViewRefreshListener{
	
	private BaseActivity activity;
	private ImageView loginProgress;
	private TextView loginTips;
	private ImageView plus;
	private PopupListWindow mListWindow;
	private AppContext appContext;
	private SettingManager setting;
	private HeaderView headerView;
	/**
	 * The conversation load currently running. loadRecentMsg checks its status so that only one
	 * load runs at a time.
	 */
	private BaseTask<Void, List<XmppMsg>> loadMsgTask;
	private ArrayListAdapter<XmppMsg> adapter;
	private XmppDbTool xdb;
	private OnControllerResponseHandler jxtResponseHandler;
	
	//selected to delete 
	private int deleteItemPosition = 0;
	/**
	 * One-entry dialog, built once by initDeleteDialog and shown on long-press. Its item click
	 * removes the row at deleteItemPosition.
	 */
	private FoxListViewDialog dialogOperater;
	private boolean isRefreshing = false;
	//banner
	private List<Advertisement> ads;
	public HttpUtils httpUtils;
	private View adLay;
	/**
	 * Stays as inflated until a non-empty ad list arrives, and is then made visible.
	 */
	private View adContiner;
	private ViewPager adPicture;
	private LinearLayout llDots;
	private PathMenuWindow mMenuWindow;
	private PathMenuWindow.OnMenuClickListener mMenuListener;
	
	/**
	 * Starting page in a pager whose page count is Integer.MAX_VALUE, so the user can swipe in
	 * both directions. With 3 ads, 1073741823 % 3 = 0, so the banner opens on ad 0.
	 */
	private int pagerCurrentPage = Integer.MAX_VALUE / 2;
	private ImageView adClose;
	@Bind(R.id.empty_text)
	TextView emptyText;
	@Bind(R.id.list)
	IXListView mListView;
	@Bind(R.id.guide_view)
	View guideView;
	@Bind(R.id.guide_view_message)
	TextView guideMsg;
	@Bind(R.id.guide_view_close)
	ImageView guideClose;
	/**
	 * Root view kept across onCreateView calls, so the fragment has one view hierarchy for its
	 * whole life.
	 */
	private View view;

	/**
	 * Handler codes. 1, 2 and 10001 each lead to loadRecentMsg, and 3 starts the list's refresh
	 * animation.
	 */
	private static final int VIEW_STATE_CONVERSATION_REFRESH_SUCCESS = 1;
	private static final int VIEW_LETTER_REFRESH_SUCCESS = 2;
	private static final int REFRESH_VIEW = 3;
	private static final int VIEW_NEW_COUNT = 10001;
	/**
	 * Holds the fragment weakly. It uses the looper of the thread that creates the fragment, and
	 * receives broadcasts, letter results, pager ticks and login-status runnables.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private BaseTask<Void, Boolean> loadLettersTask;

	private RecentChatBroadcastReceiver recentChatBroaadcastReceiver;
	private XmppMsgController msgController = XmppMsgController.Factory.create(0);
	
	/**
	 * Uptime of the last two title clicks, used to detect a double click.
	 */
	private long[] mHits = new long[2];

	/**
	 * Set after the first onDestroy, so later calls to doFinalDestory do nothing.
	 */
	private boolean destoryCalled;

	@Override
	public void onRefresh() {
		loadRecentMsg();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a BaseActivity, or this cast throws ClassCastException.
		activity = (BaseActivity) getActivity();
		mMenuListener = new MenuClickListener();
		this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		appContext = (AppContext)activity.getApplication();
		setting = appContext.getSettingManager();
		recentChatBroaadcastReceiver = new RecentChatBroadcastReceiver();
		// Registered here rather than in onCreateView so it stays active for the whole fragment,
		// matching the unregister in doFinalDestory.
		registReceiver();
	}
	
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		//接收消息
		filter.addAction("cn.com.belterix.clover.xm.newMessage");
		// Successful and failed sends trigger the same reload as an incoming message.
		filter.addAction("cn.com.belterix.clover.xm.send.success");
		filter.addAction("cn.com.belterix.clover.xm.send.fail");
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		filter.addAction("cn.com.belterix.conversation_refresh_success");
		// In the receiver below, every action registered here sends one
		// VIEW_STATE_CONVERSATION_REFRESH_SUCCESS message.
		getActivity().registerReceiver(recentChatBroaadcastReceiver, filter);
	}

	@Override
	public View onCreateView(BaseLayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The first call builds and wires everything. Later calls return the cached view after
		// detaching it from its old parent, because a view may have only one parent.
		if(view == null){
			view = inflater.inflate(R.layout.interaction_layout, null);
			// Must run before attachData and the scroll listener, because it creates the adapter
			// and the list header.
			createView();
			judgeIsShowGuide();
			loadLetters();
			mListView.setTag("tag2");
			msgController.attachData(adapter);
			showGuidePage();
			// Tracks the visible window so that switchUnreadMsg knows where the user is.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				int firstVisibleItem;
				int visibleItemCount;
				int totalItemCount;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// When scrolling stops at the bottom, the cursor is moved past every index, so
					// the next double click wraps to the first unread row. Otherwise the cursor
					// becomes the adapter index of the top row: first visible 5 minus 2 headers
					// gives 3.
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						if (firstVisibleItem + visibleItemCount == (totalItemCount)) {
							unreadCousor = Integer.MAX_VALUE;
						} else {
							unreadCousor = firstVisibleItem - headerCount;
						}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					this.firstVisibleItem = firstVisibleItem;
					this.visibleItemCount = visibleItemCount;
					this.totalItemCount = totalItemCount;
					// Also marks the bottom during scrolling, so reaching the end is noticed
					// before the idle callback arrives.
					if (firstVisibleItem + visibleItemCount == (totalItemCount)) {
						unreadCousor = Integer.MAX_VALUE;
					} 
				}
			});
			mListView.NotRefreshAtBegin();
		} else {
			// removeAllViews empties the old container, which detaches the cached view before it
			// is returned and attached again.
			if(view.getParent() instanceof ViewGroup) 
				((ViewGroup) view.getParent()).removeAllViews();
		}
		return view;
	}
	
	/**
	 * 拉取最新的信件消息
	 */
	private void loadLetters() {
		// A fetch that is still running is cancelled with interruption before the new task
		// replaces it.
		if (loadLettersTask !=null && loadLettersTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadLettersTask.cancel(true);
		}
		
		loadLettersTask = new BaseTask<Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean data = false;
				try {
					LetterList letter = null;
					String json = new LettersApiImpl().loadLetters(1, 1,-1);
					letter = new Gson().fromJson(json, LetterList.class);
					if(letter!=null && !CollectionUtils.isEmpty(letter.getList())){
						// Only the first letter in the response is converted and stored. The
						// counter grows only when updateXmppMsg returns true.
						XmppMsg xMsg = letter.getList().get(0).convert();
						// xdb is created lazily on the background thread, the same way
						// loadRecentMsg creates it.
						if(xdb == null){
							xdb = XmppDbTool.getInstance(getActivity());
						}
						if(xdb.updateXmppMsg(xMsg)){
							XmppMsgController.letterCounter.incrementAndGet();
							data = true;
						}
					} 
				} catch (Exception e) {
					// A failure is reported as progress instead of being thrown, and the task
					// still returns false.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return data;
			}
		};
		
		loadLettersTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result != null && result) {
					msgController.refresh();
				}
				// Whatever the result, a conversation reload follows 2000 ms later through
				// VIEW_LETTER_REFRESH_SUCCESS.
				mHandler.sendEmptyMessageDelayed(VIEW_LETTER_REFRESH_SUCCESS, 2000); 
			}

			@Override
			public void onFailed(HttpConnectException exception) {}
		});
		loadLettersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Guards initHeader so the header is built only once, even though onResume calls it on every
	 * resume in the TWEET view.
	 */
	private boolean needInit = true;
	private void initHeader(View view){
		if(needInit){
			needInit = false;
			headerView = new HeaderView(view);
			headerView.onCreate(null);
			loginTips = (TextView) view.findViewById(R.id.widget_header_title);
			headerView.setTitle(R.string.view_message_title);
			headerView.getRivBack().setVisibility(View.GONE);
			UIhelper.headerCommonLeftScanClick(activity, headerView.getRivBack());
			plus = (ImageView) view.findViewById(R.id.widget_header_plus);
			// Hidden first. Non-JXT builds show it again below.
			plus.setVisibility(View.GONE);
			plus.setImageResource(R.drawable.ic_right_plus);
			loginProgress = (ImageView)view.findViewById(R.id.widget_header_progress);
			ImageView searchAction = (ImageView) view.findViewById(R.id.widget_header_sift);
			searchAction.setImageResource(R.drawable.ic_menu_search);
			searchAction.setVisibility(View.VISIBLE);
			searchAction.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SearchActivity.class);	
					startActivity(intent);
				}
			});
			// In the JXT build the plus button is handed to UIhelper. Other builds show the button
			// and open the path menu from it.
			if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
				UIhelper.headerRivPlusPermission(getActivity(), headerView.getRivPlus(), true);
			} else {
				plus.setVisibility(View.VISIBLE);
				headerView.getRivPlus().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMenuWindow = new PathMenuWindow(getActivity(), v);
						mMenuWindow.setOnMenuClickListener(mMenuListener);
						// The menu fills the screen below the header. For example, 1920 px screen
						// minus a 96 px bar minus a 144 px header gives 1680 px.
						mMenuWindow.setHeight(UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - getResources()
								.getDimensionPixelSize(R.dimen.widget_header_height_dimen));
						mMenuWindow.show();
					}
				});
			}
		}		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Releases what outlives the view: the ad observer, pending handler messages and runnables,
	 * the broadcast receiver and the banner timer. The unregister is wrapped because unregistering
	 * a receiver that is not registered throws IllegalArgumentException.
	 */
	public void doFinalDestory(){
		if(!destoryCalled) {
			MsgObservable.getInstance().deleteObserver(this);
			mHandler.removeCallbacksAndMessages(null);
			try {
				getActivity().unregisterReceiver(recentChatBroaadcastReceiver);
			} catch (Exception e){}
			if (timer != null) {
				timer.cancel();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering happens in onDestroy, not when the view is destroyed, since a recreated
		// view is the cached one and registers nothing again; the flag below makes any further
		// call a no-op.
		doFinalDestory();
		destoryCalled = true;
	}
	
	private void createView() {
		// The banner is a list header, so it scrolls with the conversations. It is added before
		// setAdapter, which older Android versions require for header views.
		adLay = View.inflate(appContext, R.layout.view_ad, null);
		llDots = (LinearLayout) adLay.findViewById(R.id.view_introduce_ll);
		adContiner = adLay.findViewById(R.id.ad_continer);
		adPicture = (ViewPager) adLay.findViewById(R.id.ad_picture);
		adClose = (ImageView) adLay.findViewById(R.id.right_ad_close);
		adClose.setOnClickListener(onAdClosedListener);
		mListView.addHeaderView(adLay);
		// DAXING builds in the NORM role use DaXingMsgAdapter. Every other combination uses
		// ConversationAdapter.
		if (Constants.SCHOOL_TYPE == CustomVersion.DAXING &&
				Constants.DEVICE_APP_ROLE == AppType.NORM) {
			adapter = new DaXingMsgAdapter(getActivity());
		} else {
			adapter = new ConversationAdapter(getActivity());
		}
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mItemListener);
		mListView.setOnItemLongClickListener(mItemLongListener);
		initDeleteDialog();
		mListView.setPullRefreshEnable(this);
		// From here on, ad messages reach update(). The matching deleteObserver call is in
		// doFinalDestory.
		MsgObservable.getInstance().addObserver(this);
	}
	
	public void loadRecentMsg() {
		// A request that arrives while a load is running is dropped, not queued, and the running
		// load's result is used.
		if(loadMsgTask == null || loadMsgTask.getStatus() != AsyncTask.Status.RUNNING){
			// Pinned ids are copied on the calling thread, so the background loop reads its own
			// snapshot.
			final Set<String> topNews = new HashSet<String>(appContext.getTopNewsList());
			loadMsgTask = new BaseTask<Void, List<XmppMsg>>() {

				@Override
				protected List<XmppMsg> doInBackground(Void... params) {
					if(xdb == null){
						xdb = XmppDbTool.getInstance(getActivity());
					}
					List<XmppMsg> list = null;
					try {
						// Any query error is swallowed and leaves list null, which is returned
						// unchanged.
						list = xdb.selectConversations(NativeUtils.getInstance(appContext).getServiceBuilder().getAccountName());
					} catch (Exception e) {
					}
					if(list != null){
						// Pinned chats (by group id, or by friend id) come first, each part in the
						// query's order.
						List<XmppMsg> pinned = new ArrayList<XmppMsg>();
						List<XmppMsg> rest = new ArrayList<XmppMsg>();
						for(XmppMsg msg : list){
							// A chat's key is its group id, or its friend id when the group id is
							// empty. With pinned {g7}, rows [f1, g7, f2] become [g7, f1, f2].
							msg.setTopNews(topNews.contains(StringUtils.isEmpty(msg.getGroupId()) ? msg.getFriendid() : msg.getGroupId()));
							(msg.isTopNews() ? pinned : rest).add(msg);
						}
						pinned.addAll(rest);
						list = pinned;
					}
					return list;
				}
			};

			// The listener holds the fragment weakly, so a load that finishes after the fragment
			// is gone is ignored.
			loadMsgTask.setTaskListener(new LoadMsgListener(this));
			loadMsgTask.asynExecute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// All work here is skipped unless the TWEET view is current, so the header is first built
		// on the first resume in that state.
		if(appContext.currViewType == ViewType.TWEET) {
			msgController.refresh();
			initHeader(view);
			updateHeader();
			loadRecentMsg();
			// Login status is observed only while the fragment is resumed. onPause removes the
			// observer.
			LoginObservable.getInstance().addObserver(this); 
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		LoginObservable.getInstance().deleteObserver(this);
		// The header may never have been built, so loginProgress can still be null here.
		if(appContext.currViewType == ViewType.TWEET && loginProgress != null) {
			AnimationDrawable loginAnim = (AnimationDrawable)loginProgress.getBackground();
			if(loginAnim.isRunning()){
				loginAnim.stop();
				loginProgress.setVisibility(View.GONE);
			}
		}
	}
	
	private void updateHeader() {
		LoginObservable.LoginStatus status = LoginObservable.getInstance().getCurStatus();
		// Brings the header up to date on resume, because status changes while paused were not
		// observed.
		switch(status){
		case SUCCESS:
			showXmppLoginSucess();
			break;
		case LOGINING:
			showXmppLogining();
			break;
		case FAIL:
			showXmppLoginFail();
			break;
		default:
			loginProgress.setVisibility(View.GONE);
			loginTips.setText(R.string.view_message_title);
			break;
		}
	}
	
	private String getGroupMemberType(String groupId) {
		// Matches by comparing the id with each cached forum id turned into a string. Returns null
		// for an empty id, an empty cache or no match.
		if(StringUtils.isEmpty(groupId))
			return null;
		List<ForumDTO> forumList = GroupInfoModel.sInstance.get().getGroupInfos();
		String memberType = null;
		if(forumList != null && forumList.size()>0){
			for(ForumDTO tem:forumList){
				if(groupId.equals(tem.getId()+"")){
					memberType = tem.getMemberType();
					break;
				}
			}
		}
		return memberType;
	}
	
	private void jumpToAnnouncement(){
		// The announcement page address carries the district host and the H5 token as query
		// parameters.
		String url = "https://h5.notice-portal.example/district_notice/?"
				+ "host=" + AccountConfig.INSTANCE.getBaseString("district_host_")
				+ "&token=" + AccountConfig.INSTANCE.h5Token;
		UIhelper.goToWebView(getActivity(), url, appContext.getString(R.string.announcement),false);
	}
	
	private void updateGroupCache(ForumDTO groupItem) {
		// Appends to the shared cached group list in place. Duplicates are not checked.
		List<ForumDTO> groupList = GroupInfoModel.sInstance.get().getGroupInfos();
		groupList.add(groupItem);
	}
	
	//判断是否是查阅权限
	private boolean operAuthorVerify(){
		// Returns false and shows the join-class dialog when the account lacks permission. Every
		// jump guarded by this check then does nothing else.
		if(!appContext.OperAuthorVerify()){
			UIhelper.showJoinClassDialog(activity, null);
			return false;
		} else {
			return true;
		}
	}
	
	private void jumpToClassFile(){
		if (operAuthorVerify()) {
			// JXT builds tell ClassFileView where it was opened from with extra value 2. The album
			// passes 1.
			if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
				Intent intent = new Intent();
				intent.setClass(activity, ClassFileView.class);
				intent.putExtra("isFromRecentMsg", 2);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, ClassFileView.class);
				startActivity(intent);
			}
			// The counter is reset only after permitted access and after the page is started.
			msgController.resert(SysType.NEW_CLASS_FILE);
		}
	}
	
	private void jumpToClassAlbum(){
		if (operAuthorVerify()) {
			if (Constants.SCHOOL_TYPE == CustomVersion.JXT) {
				Intent intent = new Intent();
				intent.setClass(activity, ClassPictureView.class);
				intent.putExtra("isFromRecentMsg", 1);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(activity, ClassPictureView.class);
				startActivity(intent);
			}
			msgController.resert(SysType.NEW_CLASS_ALBUM);
		}
	}
	
	private void jumpToMicro(){
		Intent intent = new Intent(activity, WeikeIndexActivity.class);
		startActivity(intent);
		msgController.resert(SysType.NEW_MICRO);
	}
	
	private void jumpToCjd(){
		if(operAuthorVerify()){
			// The score counter is reset before the results page is pushed, and the adapter is
			// redrawn to drop the badge.
			msgController.resert(SysType.SCORE_PUBLISH);
			ExamResultsFragment f = new ExamResultsFragment();
			f.setTarget(this);
			UIhelper.addFragmentToStack(activity, f);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void jumpToTweet(){
		boolean forceRefresh = false;
		// A pending feed count both clears the counter and makes the feed page reload.
		if(XmppMsgController.tweetCounter.get()>0){
			msgController.resert(SysType.NEW_FEED);
			forceRefresh = true;
		} 
		TweetView tweetPage = new TweetView();
		tweetPage.setForceRefresh(forceRefresh);
		UIhelper.addFragmentToStack(activity, tweetPage);
	}
	
	private void jumpToNotice(){
		boolean forceRefresh = false;
		// Any one of three signals forces the notice page to reload, checked in this order: a
		// pending notice count, bit 0 of the refresh tag, or the setting flag.
		if(XmppMsgController.noticeCounter.get()>0){
			forceRefresh = true;
			msgController.resert(SysType.NEW_NOTICE);
		} else if((setting.getRefreshTag() & 1) != 0) {
			forceRefresh = true;
			// Clears only bit 0: a tag of 3 becomes 2, and the other bits stay set.
			setting.setRefreshTag(setting.getRefreshTag() & ~1);
		} else if(setting.isRefreshNoticeList()){
			forceRefresh = true;
		}
		NoticeFragment noticePage = new NoticeFragment();
		noticePage.setForceRefresh(forceRefresh);
		UIhelper.addFragmentToStack(activity, noticePage);
	}
	
	/**
	 * 作业
	 */
	private void jumpToHomework(String sysType) {
		if(operAuthorVerify()){
			// Opening homework is left to the host activity when it implements Action.
			if (activity instanceof Action) {
				((Action)activity).execute(null);
			}
			if(XmppMsgController.zuoyCounter.get() > 0) {
				// The counter is reset for the specific homework type of the tapped row, and then
				// the badges are refreshed.
				msgController.resert(SysType.getByName(sysType));
				msgController.refresh();
			}
		}
	}
	
	/**
	 * 测验
	 */
	private void jumpToExam(String sysType) {
		if(XmppMsgController.ceyCounter.get() > 0) {
			msgController.resert(SysType.getByName(sysType));
		}
		Intent intent = new Intent(getActivity(), ExamView.class);
		intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
		// Started for a result with request code 3. The view type extra is TWEET_WEIKE.
		startActivityForResult(intent, 3);
	}
	
	private void gotoLetterList() {
		UIhelper.addFragmentToStack(activity, new LetterListFragment());
		// The letter page is pushed first, and the badge is cleared only if letters were pending.
		if(XmppMsgController.letterCounter.get()>0) {
			msgController.resert(SysType.LETTER);
			adapter.notifyDataSetChanged();
			msgController.refresh();
		}
	}
	
	private void gotoAppList() {
		// The in-memory counter is zeroed and app messages are marked read in the database. A
		// database error is ignored, and the counter stays at 0.
		if(XmppMsgController.appMsgCounter.get()>0) {
			XmppMsgController.appMsgCounter.set(0);
			try {
				xdb.updateReadStatus(SysType.APP_MSG.getSysTypeValue());
			} catch (DbException e) {
			}
		}
		UIhelper.addFragmentToStack(activity, new AppListFragment());
	}
	
	private void gotoFriendsApplyView(String friendId){
		Intent intent = new Intent(getActivity(), FriendsApplyView.class);
		intent.putExtra("key_contact_id", friendId);
		startActivity(intent);
	}

	private void initDeleteDialog() {
		// Builds a dialog with a single action, which deletes the conversation that was
		// long-pressed.
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.view_conversation_delete)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, getActivity(), false);
		dialogOperater = new FoxListViewDialog(getActivity(),R.string.view_conversation_operation, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			
			@Override
			public void onDialogShow() {
				// Redraws the dialog's list each time it is shown.
				dialogOperater.flush();
			}
			
			@Override
			public void onDialogHide() {
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// deleteItemPosition is an adapter index set by the long-click listener. The row
				// is removed from the adapter list first, then from the database.
				XmppMsg xMsg = adapter.getList().remove(deleteItemPosition);
				xdb.deleteOneConversation(xMsg);
				adapter.notifyDataSetChanged();
				// The deleted row's unread count is taken off the tab counters.
				refreshNewTips(xMsg, xMsg.getNotread());
				String key = null;
				// Sync time is stored per chat under "<id>syncTime". A group chat uses its group
				// id, otherwise the friend id trimmed by ChatUtils is used.
				if(xMsg.getGroupId() != null){
					key = xMsg.getGroupId()+"syncTime";
				} else {
					key = new ChatUtils().trimFriendId(xMsg.getFriendid())+"syncTime";
				}
				setting.removeConfig(key);
				dialogOperater.hide();
			}
		});	
	}

	private void refreshNewTips(XmppMsg xMsg, int notRead) {
		// Nothing changes for a row with no unread messages.
		if(notRead > 0){
			String sysType = xMsg.getSysType();
			// Rows for these system features clear their whole counter through the controller
			// instead of subtracting.
			if(sysType!=null && (sysType.equals(SysType.NEW_CLASS_FILE.getSysTypeValue())
					||sysType.equals(SysType.NEW_CLASS_ALBUM.getSysTypeValue())
					||sysType.equals(SysType.NEW_EXAM.getSysTypeValue())
					||sysType.equals(SysType.EXAM_REMIND.getSysTypeValue())
					||sysType.equals(SysType.NEW_HOMEWORK.getSysTypeValue())
					||sysType.equals(SysType.HOMEWORK_REMIND.getSysTypeValue())
					||sysType.equals(SysType.HOMEWORK_CORRECTED.getSysTypeValue())
					||sysType.equals(SysType.SCORE_PUBLISH.getSysTypeValue())
					||sysType.equals(SysType.NEW_MICRO.getSysTypeValue())
					)){
				SysType type = SysType.getByName(sysType);
				msgController.resert(type);
			} else if(sysType != null && sysType.equals(
					SysType.NEW_APPLY.getSysTypeValue())){
				// Friend applications count in both the overall counter and the new-friend
				// counter: 3 unread lowers each by 3.
				XmppMsgController.msgCounter.getAndAdd(-notRead);
				XmppMsgController.newFriendCounter.getAndAdd(-notRead);
			} else {
				XmppMsgController.msgCounter.addAndGet(-notRead);
			}
			// Badges are redrawn once, after whichever counter changed.
			msgController.refresh();
		}
	}
	
	public boolean isRefreshing() {
		return isRefreshing;
	}

	private void showXmppLogining() {
		AnimationDrawable loginAnim = (AnimationDrawable)loginProgress.getBackground();
		loginAnim.start();
		loginProgress.setVisibility(View.VISIBLE);
		loginTips.setText(R.string.login_progress);
	}
	
	private void showXmppLoginSucess() {
		AnimationDrawable loginAnim = (AnimationDrawable)loginProgress.getBackground();
		loginAnim.stop();
		loginProgress.setVisibility(View.GONE);
		loginTips.setText(R.string.view_message_title);
	}
	
	private void showXmppLoginFail() {
		AnimationDrawable loginAnim = (AnimationDrawable)loginProgress.getBackground();
		loginAnim.stop();
		loginProgress.setVisibility(View.GONE);
		loginTips.setText(R.string.login_fail);
	}
	
	/**
	 * Offset between list positions and adapter indexes, used by the unread cursor and by
	 * setSelection.
	 */
	private int headerCount = 2;
	@Override
	public void update(Observable observable, Object data) {
		// Handles two kinds of notification: ad messages from MsgObservable and status values from
		// LoginObservable.
		if(data instanceof Message){
			Message msg = (Message)data;
			// TYPE_AD_MSG carries the list of ads in obj; the message is recycled after use, so obj
			// must not be kept beyond this block apart from the ads reference taken here.
			if(msg.what == MsgObservable.TYPE_AD_MSG) {
				// ads is assigned even when the list is empty, and an empty list leaves the banner
				// container unchanged.
				ads = (List<Advertisement>) msg.obj;
				if (!CollectionUtils.isEmpty(ads)) {
					adContiner.setVisibility(View.VISIBLE);
					// Each ad gets its own page view and click listener. The image URL is built
					// from the HTTP host and the ad's resource module id.
					imageViews = new ArrayList<View>();
					for(Advertisement ad : ads){
						String url = Constants.buildFileUrl(httpUtils.getHost(), ad.getResourceModuleId()+"");
						View view = View.inflate(getActivity(), R.layout.ad_layout, null);
						ImageView imageView = (ImageView) view.findViewById(R.id.ad_imageview);
						imageViews.add(view);
						view.setOnClickListener(new AdOnClickListener(ad));
						loadAdPicture(url, imageView);
					}
					// A single ad shows no dots and does not rotate.
					if(ads.size()>1){
						showRadioGroup(ads.size());
					}
					// A new adapter replaces the old pages. The page listener is added again on
					// every ad message.
					adPicture.setAdapter(new ViewPagerAdapter(ads, imageViews));
					adPicture.addOnPageChangeListener(onPageChangeListener);
					// 设置viewpager当前页
					if(ads.size()>1){
						adPicture.setCurrentItem(pagerCurrentPage);
						// Ticks first after 1 s, then every 5 s. Each tick asks the handler to
						// move to pagerCurrentPage, which onPageSelected keeps one page ahead of
						// the one shown.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_PAGER);
							}
						}, 1000, 5000);
					}
				}
				// The message is recycled once its ads have been read.
				msg.recycle();
			}
		} else if(data instanceof LoginObservable.LoginStatus){
			LoginObservable.LoginStatus status = (LoginObservable.LoginStatus)data;
			switch(status){
			case SUCCESS:
				// Removing before posting keeps at most one pending runnable per status, and the
				// header is changed on the handler's thread.
				mHandler.removeCallbacks(loginSucess);
				mHandler.post(loginSucess);
				break;
			case LOGINING:
				mHandler.removeCallbacks(logining);
				mHandler.post(logining);
				break;
			case FAIL:
				mHandler.removeCallbacks(failed);
				mHandler.post(failed);
				break;
			default:
				break;
			}
		}
	}
	
	private Runnable logining = new Runnable() {
		
		@Override
		public void run() {
			showXmppLogining();
		}
	};
	
	private Runnable failed = new Runnable() {
		
		@Override
		public void run() {
			showXmppLoginFail();
		}
	};
	
	private Runnable loginSucess = new Runnable() {
		
		@Override
		public void run() {
			showXmppLoginSucess();
		}
	};
	
	/**
	 * Applies a finished load to the adapter. The fragment is held weakly so a pending task does
	 * not keep it alive.
	 */
	private static class LoadMsgListener implements BaseTask.TaskListener<List<XmppMsg>> {
		
		WeakReference<RecentMessageFragment> fragmentRef;

		public LoadMsgListener(RecentMessageFragment fragment){
			fragmentRef = new WeakReference<RecentMessageFragment>(fragment);
		}

		@Override
		public void onSuccess(List<XmppMsg> result) {
			RecentMessageFragment fragment = fragmentRef.get();
			// The fragment may be gone, or its view may not be built yet, when the load finishes.
			if(fragment == null || fragment.adapter == null)
				return;

			fragment.adapter.setList(result);
			if(fragment.mListView != null) fragment.mListView.stopRefresh();
			//reset the tips
			fragment.msgController.refresh();
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			RecentMessageFragment fragment = fragmentRef.get();
			if(fragment!=null && fragment.mListView != null) {
				// On failure the list is emptied rather than left with stale rows.
				fragment.adapter.setList(new ArrayList<XmppMsg>());
				fragment.mListView.stopRefresh();
			}
		}
	}
	
	/**
	 * Banner timer created with the fragment. It is cancelled and set to null when the banner is
	 * closed.
	 */
	Timer timer = new Timer();
	private View.OnClickListener onAdClosedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			ads = null;
			if (imageViews != null) {
				imageViews.clear();
				imageViews = null;
			}
			// Closing removes the whole banner header. Another ad message after this finds the
			// timer null.
			mListView.removeHeaderView(adLay);
		}
	};
	
	/**
	 * Pager over the ad views. With more than one ad it repeats them endlessly.
	 */
	class ViewPagerAdapter extends PagerAdapter{

		List<Advertisement> ads;
		List<View> imageViews;

		public ViewPagerAdapter(List<Advertisement> ads,List<View> imageViews) {
			this.ads = ads;
			this.imageViews = imageViews;
		}
		// 多于一张广告时循环滚动
		@Override
		public int getCount() {
			// More than one ad gives an almost endless page count for looping. A single ad gives
			// exactly one page.
			return ads.size()>1?Integer.MAX_VALUE:1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Pages are never removed here. Instead, instantiateItem detaches a view from wherever it
		 * is before adding it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
		}
		
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// Positions wrap onto the ad views: with 3 ads, position 7 shows view 1.
				View view = imageViews.get(position % ads.size());
				ViewParent vp = view.getParent();
				if (vp != null) {
					ViewGroup parent = (ViewGroup) vp;
					parent.removeView(view);
				}
				container.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the view itself as the page key, which is what isViewFromObject compares
			// against.
			return imageViews.get(position % ads.size());
		}
	}
	
	// 动态添加单选框来显示第几页
	private RadioGroup rg;
	
	/**
	 * One page view per ad, in ad order. Rebuilt on each ad message and cleared when the banner is
	 * closed.
	 */
	private List<View> imageViews;

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {


		@Override
		public void onPageSelected(int arg0) {
			if(ads.size()>1){
				// pagerCurrentPage becomes the page after the selected one, so the next timer tick
				// moves forward. Selecting 1073741823 sets it to 1073741824.
				pagerCurrentPage = arg0;
				((RadioButton)rg.getChildAt(arg0 % ads.size())).setChecked(true);
				pagerCurrentPage++;
			}
		}


		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

	};

	/**
	 * Hands the URL to the application's bitmap manager to show in the view.
	 */
	private void loadAdPicture(String url, ImageView view) {
		appContext.getBitmapManager().displayImage(url, view);
	}

	public void showRadioGroup(int totalPages) {
		// Dots are created only on the first call, one per page. Later calls reuse them and only
		// move the group into llDots.
		if (null == rg) {
			rg = (RadioGroup)View.inflate(getActivity(), R.layout.widget_emotion_dots, null);
			rg.removeAllViews();
		    for (int i = 0; i < totalPages; i++) {  
		        RadioButton dot = createRadioButton();
		        rg.addView(dot);
		    }  
		}
	    llDots.removeAllViews();
	    llDots.addView(rg);
		((RadioButton)rg.getChildAt(0)).setChecked(true);
	}  
	
	/**
	 * Creates a small dot with a right margin. It cannot be clicked, so only the pager changes
	 * which dot is checked.
	 */
	private RadioButton createRadioButton(){
		RadioButton dot = new RadioButton(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
		dot.setButtonDrawable(R.drawable.icon_dot_small);
		dot.setClickable(false);
		dot.setChecked(false);
		dot.setLayoutParams(params);
		return dot;
	}
	
	
	private void showGuidePage(){
		// Shown only to parents, teachers or students whose account has neither a mobile number
		// nor an email address.
		if(StringUtils.isEmpty(appContext.getUserMobile())&&StringUtils.isEmpty(appContext.getUserEmail())){
			boolean isParent = appContext.getHost().isParent();
			boolean isTeacher = appContext.getHost().isTeacher();
			boolean isStudent = appContext.getHost().isStudent();
			if(isParent || isTeacher || isStudent){
				guideView.setVisibility(View.VISIBLE);
				if(isParent){
					guideMsg.setText(getResources().getString(R.string.tips_when_parent_only_username));
				}
				else{
					guideMsg.setText(getResources().getString(R.string.tips_when_stu_and_teacher_only_username));
				}
				guideMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tel = appContext.getUserMobile();
						// Opens the profile completion page with the current mobile number and
						// user name.
						Fragment fragment = PerfectInfoFragment.newInstance(tel, appContext.getHost().getUserName());
						UIhelper.addFragmentToStack(getActivity(), fragment);
					}
				});
				guideClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guideView.setVisibility(View.GONE);
					}
				});
			}
		}
		
	}
	
	/**
	 * Dismisses the list popup only when it exists and is showing.
	 */
	public void hideWindowIfNecessary() {
		if (mListWindow != null && mListWindow.isShowing()) {
			mListWindow.dismiss();
		}
	}
	
	/**
	 * Title click double 
	 */
	public void doubleClick(View v){
		// Shifts the older click out and records the new one. Clicks at 1000 ms and 1300 ms give
		// 1000 >= 1300 - 500, so they count as a double click.
		System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);   
        mHits[mHits.length-1] =SystemClock.uptimeMillis();   
        if (mHits[0] >= (SystemClock.uptimeMillis()-500)) {
        	switchUnreadMsg();
        }
	}
	
	
	/**
	 * Adapter index of the last unread row jumped to. It starts at -headerCount, which is -2 and
	 * means before the first row.
	 */
	private int unreadCousor = -headerCount;
	/**
	 * Scratch list of unread adapter indexes, rebuilt on each switch.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	// 切换未读消息位置
	private void switchUnreadMsg() {
		list.clear();
		int i = 0;
		for (XmppMsg msg : adapter.getList()) {
			if (msg.getNotread() > 0) {
				list.add(i);
			}
			i++;
		}
		
		// Jumps to the next unread row after the cursor, and wraps to the first one after the
		// last. With unread [1, 4, 7], the cursor goes -2 → 1 → 4 → 7 → 1.
		if (list.size() >= 1) {
			int index = list.get(list.size() - 1);
			if (unreadCousor < index) {
				for (int pos : list) {
					// From the start position, index 0 is skipped: with unread [0, 3], the first
					// jump goes to 3.
					if (unreadCousor == -headerCount && pos == 0) {
						continue;
					}
					
					if (pos > unreadCousor) {
						unreadCousor = pos;
						break;
					}
				}
			} else {
				unreadCousor = list.get(0);
			}
			// The adapter index is turned back into a list position by adding the header count.
			mListView.setSelection(unreadCousor + headerCount);
		}
	}
	
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A header row gives a null item here and is ignored.
			XmppMsg xMsg = (XmppMsg)parent.getAdapter().getItem(position);
			if (xMsg != null) {
				// Routes on the row's system type. Any type not listed opens a group chat or a
				// one-to-one chat.
				if (SysType.NEW_APPLY.getSysTypeValue().equals(xMsg.getSysType())
						|| SysType.NEW_GROUP_APPLY.getSysTypeValue().equals(xMsg.getSysType())) {
					gotoFriendsApplyView(xMsg.getFriendid());
				} else if (SysType.LETTER.getSysTypeValue().equals(xMsg.getSysType())) {
					gotoLetterList();
				} else if (SysType.APP_MSG.getSysTypeValue().equals(xMsg.getSysType())) {
					gotoAppList();
				} else if (SysType.HOMEWORK_REMIND.getSysTypeValue().equals(xMsg.getSysType())
						|| SysType.NEW_HOMEWORK.getSysTypeValue().equals(xMsg.getSysType())
						|| SysType.HOMEWORK_CORRECTED.getSysTypeValue().equals(xMsg.getSysType())) {
					jumpToHomework(xMsg.getSysType());
				} else if (SysType.NEW_EXAM.getSysTypeValue().equals(xMsg.getSysType())
						||SysType.EXAM_REMIND.getSysTypeValue().equals(xMsg.getSysType())) {
					jumpToExam(xMsg.getSysType());
				} else if (SysType.NEW_FEED.getSysTypeValue().equals(xMsg.getSysType())) {
					jumpToTweet();
				} else if (SysType.NEW_NOTICE.getSysTypeValue().equals(xMsg.getSysType())) {
					jumpToNotice();
				}else if(SysType.SCORE_PUBLISH.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToCjd();
				}else if(SysType.NEW_MICRO.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToMicro();
				}else if(SysType.NEW_CLASS_FILE.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToClassFile();
				}else if(SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToClassAlbum();
				}else if(SysType.ANNOUNCEMENT.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToAnnouncement();
				}else{
					String groupId = xMsg.getGroupId();
					if (!StringUtils.isEmpty(groupId)) {
						ForumDTO forumDTO = new ForumDTO();
						// An id such as "12:4" gives forum id 12 and field id 4. A plain numeric
						// id gets field id 3.
						if(xMsg.getGroupId().contains(":")){
							String[] arry = groupId.split(":");
							forumDTO.setId(Long.parseLong(arry[0]));
							forumDTO.setFieldId(Long.parseLong(arry[1]));
						}
						else{
							forumDTO.setFieldId(3);
							forumDTO.setId(Long.parseLong(groupId));
						}
						
						forumDTO.setGroupId(groupId);
						forumDTO.setName(xMsg.getGroupName());
						forumDTO.setMsg(xMsg.getMessage());
						// For a member-added row with no member count, the total is read from
						// forumSize in the extras JSON, and that forum is then appended to the
						// group cache. Bad JSON leaves the total unset.
						if(xMsg.getGroupMemberCount() == 0 &&
								SysType.GROUP_MEN_ADD.getSysTypeValue().equals(xMsg.getSysType())
								&& xMsg.getExtras() != null) {
							try {
								JSONObject jo = new JSONObject(xMsg.getExtras());
								if(jo.has("forumSize")) {
									forumDTO.setTotal(jo.getInt("forumSize"));
									updateGroupCache(forumDTO);
								}
							} catch (JSONException e) {
							}
						} else {
							forumDTO.setTotal(xMsg.getGroupMemberCount());
						}
						// The member type comes from the cached group list and is null when the
						// group is not cached.
						forumDTO.setMemberType(getGroupMemberType(groupId));
						Intent intent = new Intent(getActivity(), FleafChatView.class);
						intent.putExtra("key_forum_dto", forumDTO);
						intent.putExtra("new", xMsg.getNotread());
						startActivity(intent);
					} else {
						// A chat with no group id opens by friend id and user name, with its
						// unread count passed as "new".
						Intent intent = new Intent(getActivity(), FleafChatView.class);
						intent.putExtra("key_contact_id", xMsg.getFriendid());
						intent.putExtra("key_contact_name", xMsg.getUserName());
						intent.putExtra("new", xMsg.getNotread());
						startActivity(intent);
					}
				}
			} 
		}
	};
	
	private AdapterView.OnItemLongClickListener mItemLongListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Letters, feed and notice rows cannot be deleted. Returning false leaves the long
			// press unhandled.
			XmppMsg item = (XmppMsg)parent.getAdapter().getItem(position);
			if (item == null
					|| SysType.LETTER.getSysTypeValue().equals(item.getSysType())
					|| SysType.NEW_FEED.getSysTypeValue().equals(item.getSysType())
					|| SysType.NEW_NOTICE.getSysTypeValue().equals(item.getSysType())) {
				return false;
			}
			// Turns the list position into an adapter index: position 5 with 2 headers deletes row
			// 3.
			deleteItemPosition = position - mListView.getHeaderViewsCount();
			dialogOperater.show();
			return true;
		}
	};

	private void judgeIsShowGuide() {
		// A true flag under "<userId>_g" shows the guide window once. The flag is then removed.
		String userId = appContext.getHost().getId();
		boolean hasShowned = setting.getBoolean(userId + "_g");
		if (hasShowned) {
			new GuideWindow(activity, activity.getWindow().getDecorView()).show();
			setting.removeConfig(userId + "_g");
		}
	}
	
	/**
	 * Opens the activeness page for ads that the settings classify as activeness rank. Otherwise
	 * it opens the ad's URL, if there is one.
	 */
	private class AdOnClickListener implements View.OnClickListener {
		private Advertisement ad;
		public AdOnClickListener(Advertisement ad) {
			this.ad = ad;
		}
		@Override
		public void onClick(View v) {
			if (appContext.getSettingManager().isActivenessRank(ad.getIsMobileClient(),ad.getUrl())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivenessMainView.class);
				startActivity(intent);
			} else if (!StringUtils.isEmpty(ad.getUrl())) {
				UIhelper.loadDateWithUrl(getActivity(), ad.getUrl(), ad.getTitle());
			}
		}
	}
	
	class MenuClickListener implements PathMenuWindow.OnMenuClickListener {

		@Override
		public void onMenuClick(PathMenuBean menuItem) {
			if (menuItem != null) {
				// School notice is handled before the general permission check, and it always
				// returns after that.
				if (menuItem.getAction().equals(PathMenuWindow.MenuAction.SCHOOL_NOTICE)) {
					if (setting.isHaveSchoolNotice()) {
						UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_NOTIFACATION, true);
					} else if (!appContext.OperAuthorVerify() && !appContext.isAuthTeacherAccount()) {
						UIhelper.showJoinClassDialog(getActivity(), null);
					}
					return;
				}
				// Every other action needs either class permission or an authenticated teacher
				// account.
				if(!appContext.OperAuthorVerify() && !appContext.isAuthTeacherAccount()) {
					UIhelper.showJoinClassDialog(getActivity(), null);
					return;
				}
				
				switch (menuItem.getAction()) {
					case CALL: {
	                    ContactsFragment fragment = new ContactsFragment();
	                    fragment.setCallFlag();
	                    UIhelper.addFragmentToStack(getActivity(), fragment);
				        break;
					}
					case ADD:
						startActivity(new Intent(getActivity(), AddfriendsView.class));
						break;
					case EMOTION: {
						// Emotion posts are limited to one per day: today's formatted date is
						// compared with the date stored under the user id.
						String lastTime = DateUtils.formatDay(new Date());
						String oldTime = setting.getString(appContext.getHost().getId());
						if(lastTime.equals(oldTime)){
							FoxToast.showToast(appContext, R.string.view_emotion_tweet_publish_failer,Toast.LENGTH_SHORT);
						} else {
							Intent intent = new Intent(getActivity(), NotePubView.class);
							intent.putExtra("key_main_menu_id", R.id.view_main_menu_note_emotion);
							startActivity(intent);
						}
						break;
					}
					case CLASS_NOTICE:
						if(!setting.isHaveClass()) {
							UIhelper.showJoinClassDialog(getActivity(), null);
							return;
						}
						UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_NOTIFACATION, false);
						break;
					case HOMEWORK:
						if (!setting.isHaveClass()) {
							UIhelper.showJoinClassDialog(getActivity(), null);
							return;
						}
						UIUtils.toTweetPubView(getActivity(), ViewType.TWEET_PUB_HOMEWORK, false);
						break;
					case WEIKE:
						if(!setting.isHaveClass()) {
							UIhelper.showJoinClassDialog(getActivity(), null);
							return;
						}
						
						startActivity(new Intent(getActivity(), WeikeUploadActivity.class).setAction("upload"));
						break;
					case EASSY: {
						Intent intent = new Intent(getActivity(), NotePubView.class);
						intent.putExtra("key_main_menu_id", 11);
						startActivity(intent);
						break;
					}
					default:break;
				}
			}
		}
	}
	
	/**
	 * Runs the fragment's deferred work. The fragment is held weakly, so messages that arrive
	 * after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		WeakReference<RecentMessageFragment> reference;

		public MyHandler(RecentMessageFragment activity) {
			reference = new WeakReference<RecentMessageFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RecentMessageFragment activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
					case VIEW_STATE_CONVERSATION_REFRESH_SUCCESS:
					case VIEW_LETTER_REFRESH_SUCCESS:
						activity.loadRecentMsg();
						break;
					case REFRESH_VIEW:
						activity.mListView.startRefresh();
						break;
					case VIEW_NEW_COUNT:
						activity.loadRecentMsg();
						break;
					case R.id.VIEW_STATE_TWEETS_PAGER:
						// The tick moves the pager only while more than one ad is shown.
						if(!CollectionUtils.isEmpty(activity.ads) && activity.ads.size() > 1) {
							activity.adPicture.setCurrentItem(activity.pagerCurrentPage);
						}
						break;
					default:break;
				}
				// Every handled message, including the pager tick, ends the list's refresh
				// indicator.
				activity.mListView.stopRefresh();
				super.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Collapses all registered chat actions into one reload message. Repeated broadcasts each
	 * queue their own message.
	 */
	class RecentChatBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.com.belterix.clover.xm.newMessage")
					|| "cn.com.belterix.Message.MESSAGE_RECEIVED".equals(intent.getAction())
					|| "cn.com.belterix.clover.xm.send.fail".equals(intent.getAction())
					|| "cn.com.belterix.clover.xm.send.success".equals(intent.getAction())
					|| "cn.com.belterix.conversation_refresh_success".equals(intent.getAction())){
				mHandler.sendEmptyMessage(VIEW_STATE_CONVERSATION_REFRESH_SUCCESS);
			} 
		}
	}
}
