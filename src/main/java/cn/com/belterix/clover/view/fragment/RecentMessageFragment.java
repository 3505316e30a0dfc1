package cn.com.belterix.clover.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ConversationAdapter;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.LettersApi;
import cn.com.belterix.clover.album.api.LettersApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.bean.LetterList;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog.OnDialogDisplayListener;
import cn.com.belterix.clover.dialog.PopupListWindow;
import cn.com.belterix.clover.bean.Advertisement;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.contact.bean.ForumDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.xmpp.LoginObservable;
import cn.com.belterix.clover.service.xmpp.LoginObservable.LoginStatus;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.NativeUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.ActivenessMainView;
import cn.com.belterix.clover.view.ClassFileView;
import cn.com.belterix.clover.view.ClassPictureView;
import cn.com.belterix.clover.view.ExamView;
import cn.com.belterix.clover.view.FleafChatView;
import cn.com.belterix.clover.view.FriendsApplyView;
import cn.com.belterix.clover.view.HomeWorkActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.TweetWeiKeFragmentActivity;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.RefreshListView.OnTaskDoingListener;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import com.lidroid.xutils.db.DbException;
import com.tencent.stat.StatService;
import com.tools.CacheUtils;
import com.tools.HttpUtils;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class RecentMessageFragment extends FoxIocFragment implements OnTaskDoingListener, Observer{
	private static final int VIEW_NEW_COUNT = 10001;
	
	private static final int LOAD_CONTACT_SUCCESS		  = 5;
	private static final int LOAD_CONTACT_ERROR			  = 6;
	
	private static final int VIEW_STATE_CONVERSATION_REFRESH_SUCCESS 	= 1;
	private static final int VIEW_LETTER_REFRESH_SUCCESS 	= 2;
	private static final int REFRESH_VIEW 					= 3;
	
	private Main activity;
	private AppContext appContext;
	@Inject
	private CacheUtils cacheUtilsForConversation;
	private HeaderView headerView;
	private ConversationAdapter adapter;
	private FoxListViewDialog dialogOperater;
	private View view,adLay,adContiner;
	private ImageView plus,adClose;
	private SettingManager setting;
	private ViewPager adPicture;
	private LinearLayout llDots;
	private List<View> imageViews;
	private List<Advertisement> ads;
	private RadioGroup rg;
	private int deleteItemPosition = 0;
	private TextView loginTips;
	private ImageView loginProgress;
	private PopupListWindow mListWindow;
	@ViewInject(id = R.id.empty_text)
	private TextView emptyText;
	
	@ViewInject(id = R.id.guide_view_message)
	private TextView guideMsg;
	@ViewInject(id = R.id.guide_view_close)
	private ImageView guideClose;
	@ViewInject(id = R.id.guide_view)
	private View guideView;
	private boolean isRefreshing = false;
    private int pagerCurrentPage = 0x40000000 - 1;
	private MyHandler mHandler = new MyHandler(this);
	private RecentChatBroaadcastReceiver recentChatBroaadcastReceiver;
	private XmppDbTool xdb;
	private XmppMsgController  msgController = XmppMsgController.Factory.create(0);
	int xOffet;
	
	@Inject
    public HttpUtils httpUtils;
	
	@ViewInject(id = R.id.list)
	private RefreshListView mListView;
	
	@Inject private TweetService tweetService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity 	 = (Main) getActivity();
		appContext   = (AppContext) activity.getApplication();
		setting 	 = appContext.getSettingManager();
		recentChatBroaadcastReceiver = new RecentChatBroaadcastReceiver();
		registReceiver();
	}
	private void registReceiver() {
        IntentFilter counterReceiver = new IntentFilter();
        counterReceiver.addAction("cn.com.belterix.clover.xm.newMessage");
        counterReceiver.addAction("cn.com.belterix.clover.xm.send.success");
        counterReceiver.addAction("cn.com.belterix.clover.xm.send.fail");
        counterReceiver.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
        counterReceiver.addAction("cn.com.belterix.conversation_refresh_success");
        getActivity().registerReceiver(recentChatBroaadcastReceiver, counterReceiver);
    }
	@Override
    public View onCreateView(FoxLayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.interaction_layout, null);
            initHeader(view);
            createView();
            //是否显示引导页
            activity.judgeIsShowGuide();
            loadLetters();
            mListView.setTag("tag2");
            msgController.attachData(adapter);
            showGuidePage();
            mListView.setOnScrollListener(new OnScrollListener() {
				int firstVisibleItem;
				int visibleItemCount;
				int totalItemCount;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == SCROLL_STATE_IDLE){
						if((firstVisibleItem + visibleItemCount) == totalItemCount){
							unreadCousor = Integer.MAX_VALUE;
						}else{
							unreadCousor = firstVisibleItem - headerCount;
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					this.firstVisibleItem = firstVisibleItem;
					this.visibleItemCount = visibleItemCount;
					this.totalItemCount = totalItemCount;
					if((firstVisibleItem + visibleItemCount) == totalItemCount){
						unreadCousor = Integer.MAX_VALUE;
					}
				}
			});
        } else {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup)view.getParent()).removeAllViews();
            }
        }
        return view;
	}
    private void loadLetters() {
    	
    	appContext.getExecutor().execute(new Runnable() {			
			@Override
			public void run() {
				LettersApi api = new LettersApiImpl();
				try {
					String json = api.loadLetters(1, 1, -1);
					LetterList data = new Gson().fromJson(json, LetterList.class);
					if(data != null && !CollectionUtils.isEmpty(data.getList())){
						XmppMsg msg = data.getList().get(0).convert();
						if(xdb == null){
							xdb = XmppDbTool.getInstance(getActivity());
						}
						boolean success = xdb.updateXmppMsg(msg);
						if(success){
							XmppMsgController.letterCounter.incrementAndGet();
							mHandler.sendEmptyMessage(VIEW_LETTER_REFRESH_SUCCESS);
						}
					}
				} catch (Exception e) {
					
				}
			}
		});
	}
	private void initHeader(View view) {
        headerView = new HeaderView(getActivity());
        headerView.onCreate(null);
        loginTips = (TextView) activity.findViewById(R.id.widget_header_title);
        ImageView contactImage = headerView.getSearchView();
        contactImage.setVisibility(View.VISIBLE);
        contactImage.setImageResource(R.drawable.ic_header_right_contact);
        contactImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpToContact();
            }
        });
        plus = (ImageView) activity.findViewById(R.id.widget_header_plus);
        plus.setVisibility(View.VISIBLE);
        plus.setImageResource(R.drawable.ic_right_plus);
        loginProgress = (ImageView) activity.findViewById(R.id.widget_header_progress);
        
	}
	@Override
    public void onDestroy() {
		MsgObservable.getInstance().deleteObserver(this);
		mHandler.removeCallbacksAndMessages(null);
        try {
			getActivity().unregisterReceiver(recentChatBroaadcastReceiver);
		} catch (Exception e) {
		}
        if(null != timer){
        	timer.cancel();
        }
        super.onDestroy();
    }
	private void createView() {
		adLay = View.inflate(appContext, R.layout.view_ad, null);
		llDots = (LinearLayout) adLay.findViewById(R.id.view_introduce_ll);
		adContiner = adLay.findViewById(R.id.ad_continer);
		adPicture = (ViewPager) adLay.findViewById(R.id.ad_picture);
	    adClose = (ImageView) adLay.findViewById(R.id.right_ad_close);
	    adClose.setOnClickListener(onAdClosedListener);
	    mListView.addHeaderView(adLay);
	    
		if (!XmppConnectTool.getInstance(getActivity()).isXmppLogin()) {
			showXmppLoginFail();
		} 
		adapter = new ConversationAdapter(getActivity());
		mListView.noMoreDataToBeLoaded();
		mListView.setAdapter(adapter);
		adapter.init();
		mListView.setOnItemClickListener(mItemListener);
		mListView.setOnItemLongClickListener(mItemLongListener);
		
		initDeleteDialog();
		mListView.setOnTaskDoingListener(this);
		MsgObservable.getInstance().addObserver(this);
	}
	/**
	 * 加载最近私信, 群信, 系统消息等消息
	 */
	private BaseTask<Void, List<XmppMsg>> loadMsgTask;
	private BaseTask.TaskListener<List<XmppMsg>> loadMsgListener = new BaseTask.TaskListener<List<XmppMsg>>() {
		
		@Override
		public void onSucess(List<XmppMsg> result) {
			adapter.setList(result);
			if (mListView != null) {
				mListView.refreshingDataComplete();
			}
		}
		
		@Override
		public void onFailed(AlbumConnectException exception) {
			if (mListView != null) {
				adapter.setList(new ArrayList<XmppMsg>());
				mListView.refreshingDataComplete();
			}
		}
	};
	
	public void loadRecentMsg() {
		if (loadMsgTask == null || loadMsgTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadMsgTask = new BaseTask<Void, List<XmppMsg>>() {
				@Override
				protected List<XmppMsg> doInBackground(Void... params) {
					if(xdb == null){
						xdb = XmppDbTool.getInstance(getActivity());
					}
					List<XmppMsg> list = null;
					try {
						list = xdb.selectConversations(NativeUtils.getInstance(
								appContext).getServiceBuilder().getAccountName());
					} catch (Exception e) {
					}
					return list;
				}
			};
			loadMsgTask.setTaskListener(loadMsgListener);
			loadMsgTask.execute();
		}
	}
	@Override
    public void onResume() {
        super.onResume();
        if (activity.getCurrentType() == ViewType.TWEET) {
        	msgController.refresh();
            plus.setVisibility(View.VISIBLE);
            updateHeader();
            loadRecentMsg();
            LoginObservable.getInstance().addObserver(this);
            StatService.trackBeginPage(activity, getString(R.string.widget_footer_conversation));
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (activity.getCurrentType() == ViewType.TWEET) {
        	plus.setVisibility(View.GONE);
            if (loginProgress != null) {
                AnimationDrawable loginAnim = (AnimationDrawable) loginProgress.getBackground();
                if (loginAnim.isRunning()) {
                    loginAnim.stop();
                    loginProgress.setVisibility(View.GONE);
                }
            }
            LoginObservable.getInstance().deleteObserver(this);
            StatService.trackEndPage(activity, getString(R.string.widget_footer_conversation));
        }
    }
	private void updateHeader() {
		LoginStatus status = LoginObservable.getInstance().getCurStatus();
		switch (status) {
		case LOGINING:
			showXmppLogining();
			break;

		case SUCCESS:
			showXmppLoginSucess();
			break;
		case FAIL:
			showXmppLoginFail();
			break;
		default:
			break;
		}
	}
	/**
     * 获取群成员身份
     * @param id
     */
    private String getGroupMemberType(String id) {
    	String type = null;
    	if(StringUtils.isEmpty(id)){
    		return type;
    	}
    	 List<ForumDTO> forumList = AppContext.getInstance().getForumList();
         if(forumList != null && forumList.size() > 0){
        	 for (ForumDTO forumDTO : forumList) {
        		 if(id.equals(forumDTO.getId() + "")){
        			 type =  forumDTO.getMemberType();
        			 break;
        		 }
        	 }
         }
		return type;
	
	} 
	/**
     * 操作权限验证
     */
    private boolean operAuthorVerify() {
    	if(!appContext.OperAuthorVerify()){
            UIhelper.showJoinClassDialog(activity, null);
            return false;
        }
		return true;
	}
    
	private void jumpToContact() {
		activity.addFragmentToStack(new ContactsFragment());
    }
	
	private void jumpToClassFile() {
    	if(operAuthorVerify()){
    		Intent intent = new Intent();
    		intent.setClass(activity, ClassFileView.class);
    		startActivity(intent);
    		msgController.resert(SysType.NEW_CLASS_FILE);
    	}
    }
	
	private void jumpToClassAlbum() {
		if(operAuthorVerify()){
			Intent intent = new Intent();
			intent.setClass(activity, ClassPictureView.class);
			startActivity(intent);
			msgController.resert(SysType.NEW_CLASS_ALBUM);
		}
	}
	
	private void jumpToMicro() {
		Intent intent = new Intent(activity, TweetWeiKeFragmentActivity.class);
        startActivity(intent);
        msgController.resert(SysType.NEW_MICRO);
	}
	
	private void jumpToCjd() {
		if(operAuthorVerify()){
			msgController.resert(SysType.SCORE_PUBLISH);
			ExamResultsFragment fragment = new ExamResultsFragment();
			fragment.setTarget(this);
			activity.addFragmentToStack(fragment);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void jumpToTweet() {
		boolean forceRefresh = false;
		if(XmppMsgController.tweetCounter.get() > 0){
			msgController.resert(SysType.NEW_FEED);
			forceRefresh = true;
		}
		activity.switchTweetPage(forceRefresh);
	}
	
	private void jumpToNotice() {
		boolean forceRefresh = false;
		if(XmppMsgController.noticeCounter.get() > 0){
			forceRefresh = true;
			msgController.resert(SysType.NEW_NOTICE);
		}else{
			if((setting.getRefreshTag() & 1) != 0){
				forceRefresh = true;
				setting.setRefreshTag(setting.getRefreshTag() & ~1);
			}
		}
		activity.switchNoticePage(forceRefresh);
	}
	
	private void jumpToHomework(String type) {
		if(operAuthorVerify()){
			if(appContext.getHost().isParent()){//家长端
				Intent intent = new Intent(getActivity(), HomeWorkActivity.class);
				intent.putExtra("key_view_type", ViewType.TWEET_HOMEWORK.toString());
				startActivityForResult(intent, REFRESH_VIEW);
			}else{
				activity.jumpToHomework();
			}
			msgController.resert(SysType.getByName(type));
		}
	}
	private void jumpToExam(String sysTypeValue) {
		msgController.resert(SysType.getByName(sysTypeValue));
		Intent intent = new Intent(getActivity(), ExamView.class);
		intent.putExtra("key_view_type", ViewType.TWEET_WEIKE);
		startActivityForResult(intent, REFRESH_VIEW);
	}
	
	private void gotoLetterList(XmppMsg xMsg) {
		activity.addFragmentToStack(new LetterListFragment());
		if(xMsg.getIsread()==1){
			try {
				xdb.updateLetterReadStatus();
				XmppMsgController.letterCounter.set(0);
				adapter.notifyDataSetChanged();
				msgController.refresh();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
	}

	private void gotoAppList() {
    	activity.addFragmentToStack(new AppListFragment());
    	XmppMsgController.appMsgCounter.set(0);
		adapter.notifyDataSetChanged();
	}
	
	private void gotoFriendsApplyView(String id) {
		Intent intent = new Intent(getActivity(), FriendsApplyView.class);
		intent.putExtra("key_contact_id", id);
        startActivity(intent);
	}

	
	private OnItemClickListener mItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			XmppMsg xMsg = (XmppMsg) ((Adapter)parent.getAdapter()).getItem(position);
			if (xMsg != null) {
				if (SysType.NEW_APPLY.getSysTypeValue().equals(xMsg.getSysType())) {//好友申请
					gotoFriendsApplyView(xMsg.getFriendid());
				}else if (SysType.LETTER.getSysTypeValue().equals(xMsg.getSysType())) {
					gotoLetterList(xMsg);
				} else if (SysType.APP_MSG.getSysTypeValue().equals(xMsg.getSysType())) {
					gotoAppList();
                } else if (SysType.HOMEWORK_REMIND.getSysTypeValue().equals(xMsg.getSysType()) || 
                		SysType.NEW_HOMEWORK.getSysTypeValue().equals(xMsg.getSysType()) ||
                		SysType.HOMEWORK_CORRECTED.getSysTypeValue().equals(xMsg.getSysType())) {//作业协助
					jumpToHomework(xMsg.getSysType());
				} else if(SysType.NEW_EXAM.getSysTypeValue().equals(xMsg.getSysType()) || 
						SysType.EXAM_REMIND.getSysTypeValue().equals(xMsg.getSysType())){
					jumpToExam(xMsg.getSysType());
				} else if (SysType.NEW_FEED.getSysTypeValue().equals(xMsg.getSysType())) {//班级圈
					jumpToTweet();
				} else if (SysType.NEW_NOTICE.getSysTypeValue().equals(xMsg.getSysType())) {//班级通知
					jumpToNotice();
				} else if (SysType.SCORE_PUBLISH.getSysTypeValue().equals(xMsg.getSysType())){//成绩发布
					jumpToCjd();
				} else if (SysType.NEW_MICRO.getSysTypeValue().equals(xMsg.getSysType())) {//微课
					jumpToMicro();
				} else if (SysType.NEW_CLASS_FILE.getSysTypeValue().equals(xMsg.getSysType())) {//班级文件柜
					jumpToClassFile();
				} else if (SysType.NEW_CLASS_ALBUM.getSysTypeValue().equals(xMsg.getSysType())) {//班级相册
					jumpToClassAlbum();
				} else {//其他
					String groupId = xMsg.getGroupId();
					if(StringUtils.isNotBlank(groupId)){
		    			ForumDTO bean = new ForumDTO();
		    			if(xMsg.getGroupId().contains(":")){
		    				String[] arry = groupId.split(":");
			    			bean.setId(Long.parseLong(arry[0]));
			    			bean.setFieldId(Long.parseLong(arry[1]));
		    			}else{
		    				bean.setFieldId(3);
		    				bean.setId(Long.parseLong(groupId));
		    			}
		    			bean.setGroupId(groupId);
		    			bean.setName(xMsg.getGroupName());
		    			bean.setMsg(xMsg.getMessage());
						bean.setTotal(xMsg.getGroupMemberCount());
		    			bean.setMemberType(getGroupMemberType(groupId));
		    			UIUtils.toChatView(getActivity(), "", bean);
		    		}else{
						Intent intent = new Intent(getActivity(), FleafChatView.class);
						intent.putExtra("key_contact_id", xMsg.getFriendid());
						intent.putExtra("key_contact_name", xMsg.getUserName());
						startActivity(intent);
					}
				}
			}
			
		}
	};

	
	private OnItemLongClickListener mItemLongListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			boolean delete = false;
			XmppMsg item = (XmppMsg)((Adapter)parent.getAdapter()).getItem(position);
			if (item == null) {
				delete = false;
			}else if(SysType.LETTER.getSysTypeValue().equals(item.getSysType()) || SysType.NEW_FEED.getSysTypeValue().equals(item.getSysType()) || SysType.NEW_NOTICE.getSysTypeValue().equals(item.getSysType())){
				delete = false;
			}else {
				deleteItemPosition = position - mListView.getHeaderViewsCount();
				dialogOperater.show();
				delete = true;
			}
			return delete;
			
		}
	};
	
	private void initDeleteDialog() {
		List<TagItem> operationsList = new ArrayList<TagItem>();
		operationsList.add(new TagItem(getString(R.string.view_conversation_delete)));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(
				operationsList, false, getActivity(),false);
		dialogOperater = new FoxListViewDialog(getActivity(),R.string.view_conversation_operation, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new OnDialogDisplayListener() {
			
			@Override
			public void onDialogShow() {
				dialogOperater.flush();
			}
			
			@Override
			public void onDialogHide() {
				
			}
		}).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				XmppMsg xMsg = adapter.remove(deleteItemPosition);
				xdb.deleteOneConversation(xMsg);
				adapter.notifyDataSetChanged();
				refreshNewTips(xMsg,xMsg.getNotread());
				dialogOperater.hide();
			}
		});
	}

	private void refreshNewTips(XmppMsg xMsg,int notRead) {
		if(notRead > 0){
			String type = xMsg.getSysType();
			if(type != null 
					&& (type.equals(SysType.NEW_CLASS_FILE.getSysTypeValue()) 
							|| type.equals(SysType.NEW_CLASS_ALBUM.getSysTypeValue())
							|| type.equals(SysType.NEW_EXAM.getSysTypeValue())
							|| type.equals(SysType.EXAM_REMIND.getSysTypeValue())
							|| type.equals(SysType.NEW_HOMEWORK.getSysTypeValue()) 
							|| type.equals(SysType.HOMEWORK_REMIND.getSysTypeValue())
							|| type.equals(SysType.HOMEWORK_CORRECTED.getSysTypeValue())
							|| type.equals(SysType.SCORE_PUBLISH.getSysTypeValue())
							|| type.equals(SysType.NEW_MICRO.getSysTypeValue()))){
				SysType sysType = SysType.getByName(type);
				msgController.resert(sysType);
			}else if(type != null && type.equals(SysType.NEW_APPLY.getSysTypeValue())){
				XmppMsgController.msgCounter.getAndAdd(-notRead);
				XmppMsgController.newFriendCounter.getAndAdd(-notRead);
			}else{
				XmppMsgController.msgCounter.addAndGet(-notRead);
			}
			msgController.refresh();
		}
	}

	
	@Override
	public void refreshingData(RefreshListView view) {
		loadRecentMsg();
	}

	@Override
	public void loadMoreData(RefreshListView view) {
		
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	private void showXmppLogining() {
		AnimationDrawable loginAnim = (AnimationDrawable) loginProgress.getBackground();
		loginAnim.start();
		loginProgress.setVisibility(View.VISIBLE);
		loginTips.setText(R.string.login_progress);
	}
	private void showXmppLoginSucess() {
		AnimationDrawable loginAnim = (AnimationDrawable) loginProgress.getBackground();
		loginAnim.stop();
		loginProgress.setVisibility(View.GONE);
		loginTips.setText(R.string.view_message_title);
	}
	private void showXmppLoginFail() {
		AnimationDrawable loginAnim = (AnimationDrawable) loginProgress.getBackground();
		loginAnim.stop();
		loginProgress.setVisibility(View.GONE);
		loginTips.setText(R.string.login_fail);
	}
	private static class MyHandler extends Handler{
		
		WeakReference<RecentMessageFragment> reference;
		
		public MyHandler(RecentMessageFragment activity) {
			this.reference = new WeakReference<RecentMessageFragment>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			RecentMessageFragment activity = reference.get();
			if(activity != null){
				switch (msg.what) {
				case VIEW_STATE_CONVERSATION_REFRESH_SUCCESS:
						activity.refreshingData(null);
					break;
				
				case LOAD_CONTACT_SUCCESS:
					activity.appContext.initContactSearchItems();
					break;
					
				case REFRESH_VIEW:
					activity.refreshingData(null);
					break;
					
				case VIEW_LETTER_REFRESH_SUCCESS:
					activity.refreshingData(null);
					break;
					
				case VIEW_NEW_COUNT:
					activity.refreshingData(null);
					break;
				case R.id.VIEW_STATE_TWEETS_PAGER:
					if(!CollectionUtils.isEmpty(activity.ads) && activity.ads.size() > 1){
						activity.adPicture.setCurrentItem(activity.pagerCurrentPage);
					}
					break;
				default:
					break;
				}
				activity.mListView.refreshingDataComplete();
				super.handleMessage(msg);
			}
		}
		
	}
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof android.os.Message) {
			android.os.Message msg = (android.os.Message) data;
			if(msg.what == MsgObservable.TYPE_AD_MSG){
				ads = (List<Advertisement>) msg.obj;
				if(!CollectionUtils.isEmpty(ads)){
					adContiner.setVisibility(View.VISIBLE);
					imageViews = new ArrayList<View>();
					for (Advertisement ad : ads) {
						String url = Constants.buildFileUrl(httpUtils.getHost(), ad.getResourceModuleId()+"");
						View view = View.inflate(getActivity(), R.layout.ad_layout, null);
						ImageView imageView = (ImageView) view.findViewById(R.id.ad_imageview);
						imageViews.add(view);
						view.setOnClickListener(new AdOnClickListener(ad));
						loadAdPicture(url, imageView);
					}
					if(ads.size() > 1){
		            	showRadioGroup(ads.size());
		            }
					adPicture.setAdapter(new ViewPagerAdapter(ads,imageViews));
					adPicture.setOnPageChangeListener(onPageChangeListener);
					if(ads.size() > 1){
		            	adPicture.setCurrentItem(pagerCurrentPage);
		            	timer.schedule(new TimerTask() {
		    				@Override
		    				public void run() {
		    					mHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_PAGER);
		    				}
		    			}, 1000, 5000);
		            }
				}
				msg.recycle();
			}
		} else {
			LoginStatus status = (LoginStatus) data;
			switch (status) {
			case LOGINING:
				mHandler.removeCallbacks(logining);
				mHandler.post(logining);
				break;

			case SUCCESS:
				mHandler.removeCallbacks(loginSucess);
				mHandler.post(loginSucess);
				break;

			case FAIL:
				showXmppLoginFail();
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

	private Runnable loginSucess = new Runnable() {

		@Override
		public void run() {
			showXmppLoginSucess();
		}
	};
	Timer timer = new Timer();
	
	private void loadAdPicture(String url,ImageView view){
		appContext.getBitmapManager().displayImage(url, view);
	}
	
	/**
	 * 图片点击监听器	
	 *
	 */
	private class AdOnClickListener implements View.OnClickListener{
		private Advertisement ad;
		public AdOnClickListener(Advertisement ad){
			this.ad = ad;
		}
		@Override
		public void onClick(View v) {
			if (appContext.getSettingManager().isActivenessRank(ad.getIsMobileClient(), ad.getUrl())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActivenessMainView.class);
				startActivity(intent);
			}else {
				if (!StringUtils.isEmpty(ad.getUrl())){
					UIhelper.loadDateWithUrl(getActivity(),ad.getUrl(), ad.getTitle());
	            }
			}
		}
	}
	
	private View.OnClickListener onAdClosedListener = new View.OnClickListener() {				
		@Override
		public void onClick(View v) {
			if(timer != null){
			    timer.cancel();
				timer = null;
			}
			ads = null;
			if(imageViews != null){
				imageViews.clear();
				imageViews = null;
			}
			mListView.removeHeaderView(adLay);
			MsgObservable.getInstance().deleteObserver(RecentMessageFragment.this);
		}
	};
	
	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			if(ads.size() > 1){
				pagerCurrentPage = arg0;
				((RadioButton) rg.getChildAt(arg0 % ads.size())).setChecked(true);
				pagerCurrentPage++;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float position, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
	class ViewPagerAdapter extends PagerAdapter{
		
		List<Advertisement> ads;
		List<View> imageViews;

		public ViewPagerAdapter(List<Advertisement> ads,List<View> view){
			this.ads = ads;
			this.imageViews = view;
		}

		@Override
		public int getCount() {
			return ads.size() > 1 ? Integer.MAX_VALUE : 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
		
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			try {
				View view = imageViews.get(position % ads.size());
				ViewParent vp = view.getParent();
				if (vp != null) {
		    		ViewGroup parent = (ViewGroup)vp;
		    	    parent.removeView(view);
				}
				container.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageViews.get(position % ads.size());
		}
		
	}
	
	public void showRadioGroup(int count) {
		if (rg == null) {
			rg = (RadioGroup) View.inflate(getActivity(), R.layout.widget_emotion_dots, null);
			rg.removeAllViews();
			for (int i = 0; i < count; i++) {
				RadioButton dot = createRadioButton();
				rg.addView(dot);
			}
		}
		llDots.removeAllViews();
		llDots.addView(rg);
		((RadioButton) rg.getChildAt(0)).setChecked(true);
	}
	
	private RadioButton createRadioButton() {
	    RadioButton dot = new RadioButton(getActivity());
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	            getResources().getDimensionPixelSize(R.dimen.icon_dot_size_medium),
	            getResources().getDimensionPixelSize(R.dimen.icon_dot_size_medium));
	    params.rightMargin = getResources().getDimensionPixelSize(R.dimen.padding_medium);
	    dot.setButtonDrawable(R.drawable.icon_dot_small);
	    dot.setClickable(false);
	    dot.setChecked(false);
	    dot.setLayoutParams(params);
	    return dot;
	}
	
	private void showGuidePage() {
	    if (!StringUtils.isBlank(appContext.getUserMobile())
	            || !StringUtils.isBlank(appContext.getUserEmail())) {
	        return;
	    }
	    boolean parents = appContext.getHost().isParent();
	    boolean teacher = appContext.getHost().isTeacher();
	    boolean student = appContext.getHost().isStudent();
	    if (!parents && !teacher && !student) {
	        return;
	    }
	    guideView.setVisibility(View.VISIBLE);
	    if (parents) {
	        guideMsg.setText(getResources().getString(R.string.tips_when_parent_only_username));
	    } else if (teacher || student) {
	        guideMsg.setText(getResources().getString(R.string.tips_when_stu_and_teacher_only_username));
	    }
	    guideMsg.setOnClickListener(new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            String tel = appContext.getUserMobile();
	            Fragment perfectFragment = PerfectInfoFragment.newInstance(tel, appContext.getHost().getUserName());
                ((Main) getActivity()).addFragmentToStack(perfectFragment);
	        }
	    });
	    guideClose.setOnClickListener(new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            guideView.setVisibility(View.GONE);            
	        }
	    });
	}
	
	public void hideWindowIfNecessary() {
        if(mListWindow != null && mListWindow.isShowing()) {
        	mListWindow.dismiss();
        }
    }
	
	private long[] mHits = new long[2];
	
	public void doubleClick(View v) {
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		if(mHits[0] >= (SystemClock.uptimeMillis() - 500)){
			switchUnreadMsg();
		}
	}
	private int headerCount = 2;
	private int unreadCousor = -headerCount;
	private List<Integer> list = new ArrayList<Integer>();
	private void switchUnreadMsg() {
		list.clear();
		List<XmppMsg> msgs = adapter.getList();
		int i = 0;
		for (XmppMsg xmppMsg : msgs) {
			if(xmppMsg.getNotread() > 0){
				list.add(i);
			}
			i++;
		}
		if(list.size() >= 1){
			int index = list.get(list.size() - 1);
			if(unreadCousor < index){
				for (int pos : list) {
					if(unreadCousor == -headerCount && pos == 0){
						continue;
					}
					if(pos > unreadCousor){
						unreadCousor = pos;
						break;
					}
				}
			}else{
				unreadCousor = list.get(0);
			}
			mListView.setSelection(unreadCousor + headerCount);
		}
	}
	
	class RecentChatBroaadcastReceiver extends BroadcastReceiver{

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
