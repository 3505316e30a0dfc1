/*
 * Shows a feed of tweets in a pull-to-refresh list, where the inner TweetAdapter draws every row
 * straight from the shared list returned by appContext.getTweetItems(). Tweets reach that list in
 * three ways: from the disk cache when the view is created (loadCacheTask, then
 * applyCachedTweets), from the server on refresh or load-more (loadMsgList), and from callbacks
 * such as upload status, MsgObservable updates and broadcasts. Each path changes the shared list,
 * notifies the adapter and usually flushes the cache. Background work for praise, voting, file
 * download, delete and comments reports back to the main side through MyHandler, which holds the
 * fragment only weakly. Row actions keep their target in fields such as operateTweetItemIndex,
 * activeTweetItem, currentVoteId and selectedVoteIds, which later dialogs and tasks read.
 * onCreateView builds the list, adapter and dialogs that almost every other method uses, and
 * onDestroyView removes the observers and saves the scroll position.
 */
package cn.com.belterix.tweet;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.ActivityDetailsActivity;
import cn.com.belterix.activity.bean.ClassActivity;
import cn.com.belterix.chat.bean.SysType;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.classcenter.ClassCreateActivity;
import cn.com.belterix.classcenter.JoinClassByCodeActivity;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.ExecutorProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.OnTweetActionAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.common.listener.OnTweetActionListener;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.mainreceiver.MessageReceiver;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.dto.TweetCommentDTO;
import cn.com.belterix.clover.manager.dto.UpdateData;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.utils.upload.UploadJob;
import cn.com.belterix.clover.utils.upload.UploadObserver;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.view.RelatedMeActivity;
import cn.com.belterix.clover.view.ReportView;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.adapter.TweetGalleryAdapter;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.CommentExtra;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.PraiseExtra;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.entity.TweetCommentItem;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.entity.TweetModel;
import cn.com.belterix.tweet.entity.VoteBean;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.tweet.utils.PictureViewPool;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.LogUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.GoogleGallery;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Acts as the upload observer (onUploadStatusChanged), as a java.util.Observer of MsgObservable
 * (update), and as the comment send listener (onSend). Each registration is made in onCreateView
 * and undone in onDestroyView.
 */
public class TweetView extends BaseFragment implements UploadObserver<Tweet>, Observer, OnSendMessageListener {
	
	/**
	 * Only updateEmptyStatus switches these three views. httpErrView shows a network failure,
	 * loadFailView shows an empty result, and refreshView receives the retry click only in the
	 * failed state.
	 */
	@Bind(R.id.view_http_err)
	View httpErrView;
	@Bind(R.id.view_load_fail)
	View loadFailView;
	@Bind(R.id.refresh_page)
	View refreshView;

    /**
     * onResume shows addLayout in place of tweetLayout when isAuth() is false, and fills it with
     * join-class or create-class prompts.
     */
    @Bind(R.id.add_layout)
    View addLayout;
    @Bind(R.id.tv1)
    TextView addTtitle;
    @Bind(R.id.add_class)
    TextView addTextView;
    @Bind(R.id.create_class)
    TextView createTextView;
    
	/**
	 * The tweet list is never copied into this fragment. The adapter, the loaders and the
	 * observers all read and change the same list held by appContext, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	private AppContext appContext = AppContext.getInstance();
	private SharedPreferenceUtils preferences = AppContext.getSharedPreferenceUtils();
	private IXListView lvTweets;
	@Bind(R.id.header_plus)
	View rivPlus;
	@Bind(R.id.header_title)
	TextView title;
	@Bind(R.id.header_back)
	View back;
	HeaderView headerView;
	
	private BitmapManager bitmapManager;
	private TweetAdapter adtTweets;
	private HttpUtils httpUtils;
	private TweetApi tweetService;
	private ImageSpanUtils imageSpanUtils;
	/**
	 * A value of -1 means no row has been chosen. Row clicks and long-clicks set it, and the
	 * report, transmit and delete actions read it later. deleteTweet acts only when it is at least
	 * 0.
	 */
	private int operateTweetItemIndex = -1;
	/**
	 * This is the item that was long-pressed. deleteTweet deletes this object rather than the one
	 * found by index, so the delete still hits the intended tweet if the list shifts in between.
	 */
	private TweetItem operateTweetItem;
	private BaseTask<Integer, Boolean> deleteTask;
	private FoxConfirmDialog dialogTweetDeleteConfirm;
	private FoxConfirmDialog dialogCancelDownload;
	private SettingManager setting;
	/**
	 * onVoiceStart sets this to 0 and writes it into the voice progress of the item that starts
	 * playing.
	 */
	private int currentProgress;
	@Bind(R.id.download_box)
	View vFileDownload;
	@Bind(R.id.widget_attachment_download_icon)
	ImageView ivFileDownloadIcon;
	@Bind(R.id.widget_attachment_download_title)
	TextView tvFileDownloadTitle;
	@Bind(R.id.widget_attachment_download_rate)
	TextView tvFileDownloadRate;
	@Bind(R.id.widget_attachment_download_cancel)
	ImageView tvFileDownloadCancel;
	@Bind(R.id.widget_attachment_download_pb)
	ProgressBar pbFileDownload;
	/**
	 * Only one attachment download is tracked at a time. A click on an attachment sets currFile,
	 * onFileDownloading sets the total length, and onFileSaving adds each saved chunk.
	 * onFileDownloadSuccess and cancelFileDownload reset all three fields.
	 */
	private FoxMedia currFile;
	private long currFileLength = 0L;
	private long currFileTotalLength = 0L;
	private MediaDownloadManager mediaDownloadManager;
	/**
	 * These fields hold the vote in progress. currentVoteTweetIndex is the row being voted on (-1
	 * means none) and currentVoteId is the vote's id. selectedVoteIds holds the chosen answer ids:
	 * a single id from a radio button, or a comma-separated list ending in a comma from
	 * checkboxes, such as "a,b,".
	 */
	private int currentVoteTweetIndex = -1;
	private String currentVoteId = null;
	private String selectedVoteIds = null;
	/** 操作菜单数据 */
	private List<TagItem> operationsList;
	/**举报TAG*/
	private TagItem accusationTag;
	/**转发TAG*/
	private TagItem transTag;
	/**删除TAG*/
	private TagItem deleteTag;
	/**转发、删除、举报菜单对话框*/
	private FoxListViewDialog dialogOperater;
	private ExecutorService executorService;
	private ExecutorProxy execProxy;
	private Future<?> mFuture;
	private Animation praiseAnim;
	private View view;
	/**
	 * This is true while a RefreshVoteTask started by createTask is running. Both outcomes in
	 * mTaskListener clear it.
	 */
	private boolean isRefreshVote;
	private BaseTask<Void, List<TweetItem>> mTask;
    private TextView sendTips;
    private View sendviewContiner;
    private ImageView userFace;
    private TextView userName;
    /**
     * When this is true, onResume starts a list refresh each time the fragment resumes.
     */
    private boolean needRefresh; 
    @Bind(R.id.tweet_layout)
    View tweetLayout;
    private Tweet.TweetType tweetType;
    private String replyStr;
    /**
     * This is the tweet that a comment, reply or voice action applies to. Click handlers set it
     * before calling doComment or playAudio, and pubComment and the voice-download handler read
     * it.
     */
    private TweetItem activeTweetItem;
    @Bind(R.id.tv_back)
    TextView tvBack;
    private OnTweetActionListener mListener;
    private View relateMeView;
    /**
     * This is the comment being replied to, or null for a top-level comment. It is set when a
     * comment is clicked and handed to pubComment when onSend arrives.
     */
    TweetComment parentComment;
    public static final int LIMIT = 6;
    private RTListWindow mListWindow;
    List<OperItem> operItems;
    
	/**
	 * onCreateView reads this flag once. It must therefore be set before the view is created to
	 * choose a network refresh over loading from the cache.
	 */
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	private boolean forceRefresh;
	@Bind(R.id.topBar) View topBar;
	/**
	 * This is the page size passed to loadTweets. saveListState also uses it to trim the cache to
	 * 15 items, and to switch to asynchronous cache loading beyond 15 × 5 = 75.
	 */
	private static final int TWEETSLIMIT = 15;
	/**
	 * A tweet at index i sits at list position i + headerCount. For example, tweet 4 with first
	 * visible position 2 is child 4 - 2 + 3 = 5 of the list, and the voice callbacks and
	 * showPraiseAnimation use this arithmetic to find a row's view.
	 */
	private int headerCount = 3;
	
	/**
	 * The animation is loaded once on first use and then reused for every praise.
	 */
	private Animation getPraiseAnimtion() {
		if (praiseAnim == null) {
			praiseAnim = AnimationUtils.loadAnimation(appContext,
					R.anim.applaud_anim);
		}
		return praiseAnim;
	}
	
	/**
	 * The executor proxy is fetched from appContext on first use. Praise and vote work are
	 * submitted to it.
	 */
	private ExecutorProxy getExecutor(){
		if (execProxy == null) {
			execProxy = appContext.getExecutor();
		}
		return execProxy;
	}

	/**
	 * The tweetService check makes this a no-op before onCreate has run. Otherwise it asks the
	 * list to start its refresh, which uses the refresh listener registered in onCreateView.
	 */
	public void refreshTweetItems() {
		if (tweetService != null) {
			lvTweets.startRefresh();
		}
	}
	
	private void syncRefreshTweetView(){
		if (adtTweets != null) {
			adtTweets.notifyDataSetChanged();
		}
	}
	/**
	 * This only acts when the shared list is empty. When tweets are already shown, a failed or
	 * empty refresh leaves them visible and changes no placeholder.
	 */
	private void updateEmptyStatus(int statusCode) {
		if (CollectionUtils.isEmpty(appContext.getTweetItems())) {
			switch (statusCode) {
			case STATUS_EMPTY:
				loadFailView.setVisibility(View.VISIBLE);
				lvTweets.setVisibility(View.GONE);
				httpErrView.setVisibility(View.GONE);
				refreshView.setOnClickListener(null);
				break;
			// In the failed state the retry view gets a click handler that restarts the refresh
			// and shows the list again. The other states remove that handler.
			case STATUS_FAILED:
				loadFailView.setVisibility(View.GONE);
				lvTweets.setVisibility(View.GONE);
				httpErrView.setVisibility(View.VISIBLE);
				refreshView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						lvTweets.startRefresh();
						lvTweets.setVisibility(View.VISIBLE);
					}
				});
				break;
			default:
				loadFailView.setVisibility(View.GONE);
				lvTweets.setVisibility(View.VISIBLE);
				httpErrView.setVisibility(View.GONE);
				refreshView.setOnClickListener(null);
				break;
			}
		}
		
	}

	/**
	 * This applies the server's per-tweet update records, keyed by tweet id, to the cached items:
	 * comment count, love flag (1 means liked), praise count, like users and recent comments. It
	 * returns false only when the update map is empty, and true otherwise even if no item matched.
	 */
	private boolean refreshTweetDatas() {
		boolean hasData = true;
		Map<String, UpdateData> updateDataMaps = appContext.getUpdataMaps();
		for (TweetItem item : appContext.getTweetItems()) {
			if(updateDataMaps.containsKey(item.getId())){
				UpdateData updata = updateDataMaps.get(item.getId());
				item.setCommentsCount(updata.getCommentCount());
				item.setLove(updata.getLove() == 1);
				item.setPraiseCount(updata.getLikeCount());
				if(!StringUtils.isEmpty(updata.getLikeUsers())){
					List<LikeUser> users = new ArrayList<>();
					// The like users arrive as one comma-separated string. For example, "Ann,Bo"
					// becomes two LikeUser entries that carry only names, and they replace the
					// item's previous list.
					for(String name : updata.getLikeUsers().split(",")){
						LikeUser user = new LikeUser();
						user.setName(name);
						users.add(user);
					}
					item.setLikeUsers(users);
				}
				// Comments are replaced only when the update carries some. An empty list leaves
				// the item's existing comments untouched.
				if(!CollectionUtils.isEmpty(updata.getComments())){
					List<TweetCommentItem> commentList = new ArrayList<>();
					for(TweetCommentDTO dto : updata.getComments()){
						TweetCommentItem comment = dto.toTweetComment();
						commentList.add(comment);
					}
					item.setTweetCommentItems(commentList);
				}
			}
		}
		return updateDataMaps.size() <= 0?false:hasData;
	}
	
	/**
	 * This fetches the HTTP and tweet services by bean name, attaches the weakly held
	 * MediaListener to the shared download manager, and registers the broadcast receiver.
	 * onDestroy unregisters the receiver, so the two calls stay paired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = (TweetApi) BeanFactoryProxy.getBean("tweetService");
		mediaDownloadManager = MediaDownloadManager.getInstance();
		mediaDownloadManager.setOnMediaDownloadListener(listener);
		setting = appContext.getSettingManager();
		
		// 注册接收消息广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Message.TWEET_HAS_NEW");
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		filter.addAction("cn.com.belterix.Message.AT_HAS_NO");
        getActivity().registerReceiver(broadcastReceiver, filter);
	}

	
	@Override
    public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_tweets, null);
		initHeader();
		lvTweets = (IXListView) view.findViewById(R.id.view_tweets_listview);
		
		// The remote upload observer registered here is removed in onDestroyView.
		appContext.getUploadManager().registerRemoteObserver(this);
		
		imageSpanUtils = new ImageSpanUtils();
		bitmapManager = appContext.getBitmapManager();
		// The delete confirmation calls deleteTweet, which works on operateTweetItem as captured
		// by the last long-press.
		dialogTweetDeleteConfirm = new FoxConfirmDialog(getActivity(),
				R.string.item_tweet_delete_confirm_title,
				R.string.item_tweet_delete_confirm);
		dialogTweetDeleteConfirm
				.setOnPositiveButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteTweet();
							}
						}).setOnNegativeButtonClickListener(
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialogTweetDeleteConfirm.hide();
							}
						})
				.setPositiveButtonText(R.string.sys_delete_now)
				.setNegativeButtonText(R.string.sys_delete_cancel);
		
		dialogCancelDownload = new FoxConfirmDialog(getActivity(), R.string.file_download_cancel_title, R.string.file_download_cancel_content);
		dialogCancelDownload.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelFileDownload();
				
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogCancelDownload.hide();
				
			}
		}).setPositiveButtonText(R.string.file_download_cancel_yes).setNegativeButtonText(R.string.file_download_cancel_no);

		// A normal pull passes the id of the newest tweet (index 0) so that only newer tweets are
		// requested. When a forced refresh is pending or the list is empty, preId stays null and a
		// full first page is requested. The emptiness check is what makes getLatelyId safe to
		// call.
		lvTweets.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				String preId = null;
				if(!setting.forceRefreshTweet && 
						!CollectionUtils.isEmpty(appContext.getTweetItems())){
					preId = getLatelyId();
				}
					loadMsgList(preId, null);
				updateEmptyStatus(STATUS_NORMAL);
			}
		});
		// Load-more asks for tweets older than the last item in the list. With an empty list,
		// nothing is requested.
		lvTweets.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				int size = appContext.getTweetItems().size();
				if (size > 0) {
					String nextId = appContext.getTweetItems().get(size - 1)
							.getId();
					loadMsgList(null, nextId);
				}
			}
		});

		adtTweets = new TweetAdapter();
		lvTweets.setAdapter(adtTweets);
		lvTweets.setOnScrollListener(onScrollListener);
		// operationsList backs the operation dialog's adapter and is refilled on every long-press.
		// The dialog therefore lists only the tags added for the pressed row, and flush is called
		// when it appears.
		operationsList = new ArrayList<TagItem>();
		transTag = new TagItem(getString(R.string.item_tweet_operation_republish_tweet));
		deleteTag = new TagItem(getString(R.string.item_tweet_operation_delete));
		accusationTag = new TagItem(getString(R.string.item_tweet_operation_accusation));
		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList,
				false, this.getActivity(), false);
		dialogOperater = new FoxListViewDialog(getActivity(),
				R.string.operation, adtReceiver);
		dialogOperater
				.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
					@Override
					public void onDialogShow() {
						dialogOperater.flush();
					}

					@Override
					public void onDialogHide() {

					}
				})
				.setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								TagItem operationItem = operationsList
										.get(position);
								dialogOperater.dismiss();
								// Each tag is compared with equals against the three TagItem
								// instances created above. Report uses the stored index, transmit
								// goes through doTransmit, and delete asks for confirmation first.
								if (accusationTag.equals(operationItem)) {
									// The report target is read by index from the shared list, and
									// only while that index still falls inside the list.
									if (appContext.getTweetItems().size() - 1 >= operateTweetItemIndex) {
										TweetItem tweetItem = appContext
												.getTweetItems().get(
														operateTweetItemIndex);
										toReportView(tweetItem.getId(), tweetItem.getPhoto().getId(),
												tweetItem.getTweetType().toString().toLowerCase(Locale.ENGLISH));
									}
								} else if (transTag.equals(operationItem)) {
									doTransmit();
								} else if (deleteTag.equals(operationItem)) {
									dialogTweetDeleteConfirm.show();
								}
							}
						});
		// These two header views go above the tweet rows in this order: the related-to-me entry
		// and then the upload banner. showSendView and HideDelayedSendView later toggle the
		// banner's container.
		relateMeView = View.inflate(appContext, R.layout.item_relate_home, null);  
		relateMeView.setOnClickListener(mRelateListener);
		lvTweets.addHeaderView(relateMeView); 
		tweetSendView = View.inflate(appContext, R.layout.view_send_tweet, null);
		sendviewContiner = tweetSendView.findViewById(R.id.view_send_continer);
		userFace = (ImageView) tweetSendView.findViewById(R.id.view_send_photo);
		userName = (TextView) tweetSendView.findViewById(R.id.view_send_username);
		sendTips = (TextView) tweetSendView.findViewById(R.id.view_send_tips);
		lvTweets.addHeaderView(tweetSendView);
		// The cancel icon is reachable only while the download box is shown, and every path that
		// shows the box first sets currFile. Its file name is used in the confirmation text.
		tvFileDownloadCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
				dialogCancelDownload.show();
				
			}
		});

		// Tapping the top bar sends a message to the handler, which scrolls the list back to
		// position 0.
		topBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tweetHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
			}
		});
		// 注册缓存监听者
		MsgObservable.getInstance().addObserver(this);
		// On a forced refresh, cached data is skipped. Otherwise the cache is read either on the
		// single-thread executor or inline, depending on the "isAsync" setting that saveListState
		// turns on after a deep scroll.
		if (forceRefresh) {
				lvTweets.startRefresh();
		} else {
			lvTweets.NotRefreshAtBegin();
			boolean isAsync = setting.getBoolean("isAsync");
			if(isAsync) {
				getExecutorService().execute(loadCacheTask);
			}
			else {
				loadCacheTask.run();
			}
		}
		// The player listener bound here is unbound in onDestroy. The send listener is cleared in
		// onDestroyView.
		appContext.bindPlayerListener(mediaplayerListener);
		appContext.setOnSendMessageListener(this);
		// A single picture view pool is shared by the gallery adapters of every row.
		pool = new PictureViewPool(getActivity());
		return view;
    }
	
    /**
     * This pops the fragment off the back stack, then cancels a running delete or feed load so its
     * result is not applied afterwards.
     */
    private void exitPage(){
    	Main main = (Main) getActivity();
		if (main != null) {
			main.getSupportFragmentManager().popBackStack();
		}
    	if (deleteTask != null
				&& deleteTask.getStatus() == AsyncTask.Status.RUNNING) {
			deleteTask.cancel(true);
		}
		if (mTask != null
				&& mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
    }
    
	/**
	 * Both back controls leave the page. The publish button appears only when
	 * appContext.isPublishEssay() allows it, and its tap sends unauthorised users to the
	 * join-class dialog before any popup is shown.
	 */
	private void initHeader() {
		title.setText(R.string.view_title_class_ring);
		OnClickListener l = new OnClickListener(){
			@Override
			public void onClick(View v) {
				exitPage();
			}
		};
		tvBack.setOnClickListener(l);
		back.setOnClickListener(l);
		if(appContext.isPublishEssay()){
			rivPlus.setVisibility(View.VISIBLE);
			rivPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!appContext.OperAuthorVerify()) {
						UIhelper.showJoinClassDialog(getActivity(), null);
						return;
					}
					showListPopup();
				}
			});
		}
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setTag("tag2");
		// The back text view is tagged and attached to XmppMsgController instances, which receive
		// it through attachView. One more is attached for that CustomVersion when the host is not
		// a parent.
		XmppMsgController.Factory.create(0).attachView(tvBack);
		if(Constants.SCHOOL_TYPE == CustomVersion.DAXING && !AppContext.getInstance().getHost().isParent()){
			XmppMsgController.Factory.create(4).attachView(tvBack);
		}
	}
	
	/**
	 * The share screen receives the row index rather than the tweet. It therefore depends on the
	 * shared list keeping the same order until it opens.
	 */
	private void doTransmit(){
		if(isAuth()){
			Intent intent = new Intent(getActivity(),ShareView.class);
			intent.putExtra("key_tweet_index", operateTweetItemIndex);
			intent.putExtra("key_view_type", ViewType.MAIN.toString());
			startActivity(intent);
		}else{
			UIhelper.showJoinClassDialog(getActivity(), null);
		}
	}
	/**
	 * Either check is enough: being a verified member via OperAuthorVerify, or an authorised
	 * teacher account.
	 */
	private boolean isAuth(){
		return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
	}
	private Runnable loadCacheTask = new Runnable() {
		@Override
		public void run() {
			loadTweetsFromCache();
		}
	};

	/**
	 * Reading the cache can happen on the executor thread, but applying the result is posted
	 * through tweetHandler. The shared list and the views are therefore changed through the
	 * handler and not by the caller.
	 */
	private void loadTweetsFromCache(){
		final List<TweetItem> tweets = tweetService.loadTweetFromCache(appContext.getTweetCacheName());
		tweetHandler.post(new Runnable() {
			@Override
			public void run() {
				applyCachedTweets(tweets);
			}
		});
	}

	/**
	 * When the cache holds tweets, completed upload jobs are drained from the last to the first.
	 * Each uploaded tweet that is not already in the list is added as a cached item. The cached
	 * tweets are then appended, all voice states are reset to READY, and a handler message
	 * restores the view and flushes the cache if any upload was merged. An empty cache falls back
	 * to a network refresh instead.
	 */
	private void applyCachedTweets(List<TweetItem> tweets){
		List<UploadJob<Tweet>> jobs = appContext.getUploadManager().getCompletedUploadJobs();
		boolean refreshCache = false;
		if(!CollectionUtils.isEmpty(tweets)){
			// Walking the list backwards lets jobs.remove(i) run inside the loop without skipping
			// entries.
			for(int i = jobs.size()-1;i >=0;i--){
				Tweet tweet = jobs.remove(i).getUploadData();
				if(tweet != null){
					if (!appContext.getTweetItems().contains(tweet)) {
						TweetItem item = new TweetItem(tweet);
						item.setCache(true);
						item.setVoiceState(MediaState.READY);
						appContext.getTweetItems().add(item);
					}
					refreshCache = true;
				}
			}
			for (TweetItem item : tweets) {
				item.setVoiceState(MediaState.READY);
			}
			appContext.getTweetItems().addAll(tweets);
			tweetHandler.obtainMessage(R.id.VIEW_STATE_TWEETS_LOAD_CHCHE_SUCCESS, refreshCache).sendToTarget();
		}else{
			lvTweets.startRefresh();
		}
	}
	
	/**
	 * The time of the last refresh is stored per user under the key "<hostId>_refresh_date".
	 */
	private long getLastUpdateTime() {
		return preferences
				.getLong(appContext.getHost().getId() + "_refresh_date");
	}

	/**
	 * The newest tweet is kept at index 0. The caller checks that the list is not empty before
	 * calling.
	 */
	private String getLatelyId(){
		List<TweetItem> items = appContext.getTweetItems();
			return items.get(0).getId();
	}
	
	/**
	 * Any earlier load is cancelled, so only one feed request is in flight. A non-null preId asks
	 * for newer tweets and a non-null nextId asks for older ones. With both null, the first page
	 * is requested.
	 */
	private void loadMsgList(final String preId, final String nextId) {
		if(mTask != null){
			mTask.cancelTask();
		}
		mTask = new BaseTask<Void, List<TweetItem>>(){
			@Override
			protected List<TweetItem> doInBackground(Void... params) {
				List<TweetItem> tweets = null;
				try {
					tweets = tweetService.loadTweets(
							preId,
							nextId,
							nextId != null ?-1:getLastUpdateTime(),
							TWEETSLIMIT,tweetType);
					// When the server returns nothing new but update records are waiting, the
					// handler is asked to apply them to the cached items instead.
					if(CollectionUtils.isEmpty(tweets) && appContext.getUpdataMaps().size() > 0){
						tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_NEED_UPDATE);
					}
						
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tweets;
			}
		};
		mTask.setTaskListener(new BaseTask.TaskListener<List<TweetItem>>() {
			@Override
			public void onSuccess(List<TweetItem> result) {
				lvTweets.stopRefresh();
				lvTweets.stopLoadMore();
				// On refresh, existing copies of the returned tweets are removed and the results
				// are inserted at the top. For example, the list [B, A] with result [C, B] becomes
				// [A] after removing B, and then [C, B, A].
				if (nextId == null) {
					if (result.size() == 0 ) {
						updateEmptyStatus(STATUS_EMPTY);
					} else {
						List<TweetItem> _items = appContext.getTweetItems();
						// A forced refresh replaces the whole list once, then clears the flag so
						// later pulls merge again.
						if(setting.forceRefreshTweet){
							_items.clear();
							_items.addAll(result);
							setting.forceRefreshTweet = false;
						}else{
							for (TweetItem tweetItem : result) {
								int index = _items.indexOf(tweetItem);
								if (index != -1)
									_items.remove(index);
							}
							_items.addAll(0, result);
						}
						// A full load shorter than TWEETSLIMIT (15) means there is nothing older, so
						// load-more is turned off.
						if (preId == null && result.size() < TWEETSLIMIT)
							lvTweets.disablePullLoad();
						flushCache();
						onTweetsRefreshedSuccess();
					} 
				} else {
					// On load-more, older tweets are appended. An empty page means nothing older
					// exists, so load-more is switched off.
					if (result.size() > 0) {
						appContext.getTweetItems().addAll(result);
						flushCache();
					} else{
						lvTweets.disablePullLoad(); 
					}
					adtTweets.notifyDataSetChanged();
				}
			}

			// onFailed stops the refresh, marks load-more as failed, shows the message, and shows
			// the error placeholder if no tweets are displayed.
			@Override
			public void onFailed(HttpConnectException exception) {
				updateEmptyStatus(STATUS_FAILED);
				lvTweets.stopRefresh();
				lvTweets.setLoadFailed();
				FoxToast.showWarning(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		mTask.asynExecute();
	}

	/**
	 * The unread badges are reset only when the list has tweets. The adapter is refreshed in every
	 * case.
	 */
	private void onTweetsRefreshedSuccess() {
		if (!CollectionUtils.isEmpty(appContext.getTweetItems())) {
			sendRefreshedAction();
		}
		adtTweets.notifyDataSetChanged();
		appContext.dismissMsgState(0);
	}
	
	/**
	 * The counters are reset and refreshed only when the shared tweetCounter is above zero.
	 * NEW_FEED is always reset, and NEW_NOTICE too for that CustomVersion when the host is not a
	 * parent.
	 */
	private void sendRefreshedAction(){
		if(XmppMsgController.tweetCounter.get() > 0){
			XmppMsgController.Factory.create(0).resert(SysType.NEW_FEED);
			XmppMsgController.Factory.create(0).refresh();
			if(Constants.SCHOOL_TYPE == CustomVersion.DAXING && !AppContext.getInstance().getHost().isParent()){
				XmppMsgController.Factory.create(4).resert(SysType.NEW_NOTICE);
				XmppMsgController.Factory.create(4).refresh();
			}
		}
	}

	/**
	 * This saves the first visible position and its pixel offset for restoreList. With more than
	 * 15 tweets, being near the top (positions 0 to 3) trims the cache to 15 items, while being
	 * past position 75 turns on asynchronous cache loading. For example, 40 tweets at position 2
	 * trims the cache, and position 80 sets isAsync; positions 4 to 75 change neither.
	 */
	private void saveListState(){
		View view = lvTweets.getChildAt(0);
		if(view != null){
			int top = view.getTop();
			int firstVis = lvTweets.getFirstVisiblePosition();
			setting.setTweetTopOffet(top);
			setting.setTweetVisPos(firstVis);
			int size = appContext.getTweetItems().size();
			if(size > TWEETSLIMIT){
				if(firstVis >= 0 && firstVis <= headerCount){
					appContext.flushTweetCache(TWEETSLIMIT);
				}
				else if(firstVis > TWEETSLIMIT * 5){
					setting.putConfig("isAsync", true);
				}
			}
		}
	}
	
	/**
	 * The top bar is shown when the restored position is past TOP_EDGE (8), the same rule as in
	 * onScroll.
	 */
	private void restoreList(){
		int top = setting.getTweetTopOffet();
		int position = setting.getTweetVisPos();
		if(position > TOP_EDGE){
			topBar.setVisibility(View.VISIBLE);
		}
		lvTweets.setSelectionFromTop(position, top);
	}
	
	private void showTweetView(){
		syncRefreshTweetView();
	}
	
	/**
	 * Other players are stopped first. If this player is already playing a different bound item,
	 * it switches to activeTweetItem and plays; if it is playing this item, or nothing is bound,
	 * it pauses. When it is idle, it binds activeTweetItem and plays.
	 */
	private void playAudio(){
		appContext.stopPlayOtherVoice();
		if (getMediaPlayerInstance().isPlaying()) {
			if (getMediaPlayerInstance().getBindedAudioSource() != null
					&& getMediaPlayerInstance().getBindedAudioSource() != activeTweetItem) {
				getMediaPlayerInstance().bindAudioSource(activeTweetItem);
				getMediaPlayerInstance().play();
			} else {
				getMediaPlayerInstance().pause();
			}
		} else {
			getMediaPlayerInstance().bindAudioSource(activeTweetItem);
			getMediaPlayerInstance().play();
		}
	}

	public void pause(){
		if(getMediaPlayerInstance().isPlaying())
			getMediaPlayerInstance().pause();
	}
	
	public void stop(){
		if(getMediaPlayerInstance().isPlaying())
			getMediaPlayerInstance().stop();
	}
	
	private void flushCache() {
		appContext.flushTweetCache();
	}

	/**
	 * A praise is started only when none is running for the same tweet id: a status of null or
	 * FINISHED allows it, RUNNING blocks it. mFuture keeps only the latest submission, so
	 * onDestroyView cancels only that one.
	 */
	private void praise(TweetItem praiseItem, int position) {
		ThreadStatus status = appContext.getPraiseIdMap().get(
				praiseItem.getId());
		if (praiseItem != null
				&& (status == null || status == ThreadStatus.FINISHED)) {
			mFuture = getExecutor().subit(new Praise(position, praiseItem));
		}
	}
	
	/**
	 * The stored index only gates the action and is passed to execute. On success the captured
	 * item is removed from the list, and the cache is flushed only if the removal happened.
	 */
	private void deleteTweet() {
		if (operateTweetItemIndex >= 0) {
			// The item chosen by the user is deleted, so list changes since then do not matter.
			final TweetItem item = operateTweetItem;
			deleteTask = new BaseTask<Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Integer... params) {
					boolean result = false;
					try {
						result = tweetService.deleteTweet(appContext.getHost()
								.getId(),item,
								getActivity());
					} catch (Exception e) {
						publishProgress(new HttpConnectException(e.getMessage()));
					}
					return result;
				}
			};
			deleteTask.setFeedListener(new DefaultFeedListener(lvTweets));
			deleteTask.setTaskListener(new BaseTask.TaskListener<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					if (result) {
						if (appContext.getTweetItems().remove(item)) {
							flushCache();
							adtTweets.notifyDataSetChanged();
						}
						FoxToast.showToast(appContext, R.string.item_tweet_delete_successful,
								Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailed(HttpConnectException exception) {
					FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
				}
			});
			deleteTask.execute(operateTweetItemIndex);
		}
	}
	
	/**
	 * The status is marked FINISHED here on the main side, which allows the next praise of this
	 * tweet.
	 */
	private void onTweetPraisedSuccessful(TweetItem praisedTweetItem, int praisedPosition) {
		showPraiseAnimation(praisedTweetItem, praisedPosition);
		if (praisedTweetItem.isLove()) {
			FoxToast.showToast(appContext, R.string.item_tweet_praise_success,
					Toast.LENGTH_SHORT);
		} else {
			FoxToast.showToast(appContext, R.string.item_tweet_cancel_praise_success,
					Toast.LENGTH_SHORT);
		}
		appContext.getPraiseIdMap().put(
				praisedTweetItem.getId(), ThreadStatus.FINISHED);
	}

	/**
	 * The Praise worker calls this. The handler turns the message into a warning toast.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg = new Message();
		msg.what = R.id.VIEW_STATE_TWEETS_ERROR;
		msg.obj = errorMsg;
		tweetHandler.sendMessage(msg);
	}

	/**
	 * Nothing is shown for an empty message or when the fragment is no longer attached to an
	 * activity.
	 */
	private void showErrorMessage(String errorMsg) {
    	if(!StringUtils.isEmpty(errorMsg) && getActivity() != null)
    		FoxToast.showWarning(getActivity(), errorMsg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Pending handler messages and posted runnables are dropped so none touch the views after
	 * this. saveListState runs last and saves nothing when the list has no child views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		appContext.getUploadManager().deregisterRemoteObserver(this);
		MsgObservable.getInstance().deleteObserver(this);
		appContext.setOnSendMessageListener(null);
		if(mFuture != null && !mFuture.isDone()){
			mFuture.cancel(true);
		}
		tweetHandler.removeCallbacksAndMessages(null);
		saveListState();
	}
	
	/**
	 * The progress is a whole percentage. For example, 3 MB saved of 12 MB gives 3 × 100 / 12 =
	 * 25. A total of zero leaves it at 0 instead of dividing by zero.
	 */
	private void flushDownloadRate(){
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
		
		int progress = 0;
		if(currFileTotalLength > 0){
			progress = (int) (currFileLength * 100 / currFileTotalLength);
		}
		pbFileDownload.setProgress(progress);
	}
	
	/**
	 * The icon is chosen by file type. LINK and other types keep whatever icon was set before, and
	 * the rate text starts at "0B" of "0B".
	 */
	private void showDownloadView(Attachment.Type type, String fileName){
		vFileDownload.setVisibility(View.VISIBLE);
		if(type == Attachment.Type.DOC){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
		}else if(type == Attachment.Type.PPT){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
		}else if(type == Attachment.Type.XLS){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
		}else if(type == Attachment.Type.TXT){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
		}else if(type == Attachment.Type.ZIP){
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		tvFileDownloadTitle.setText(fileName);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
	}
	
	private void hideDownloadView(){
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
		vFileDownload.setVisibility(View.GONE);
	}
	
	private void toReportView(String targetTweetId, String targetUid, String type){
		Intent intent = new Intent(getActivity(),ReportView.class);
		intent.putExtra("key_tweet_id", targetTweetId);
		intent.putExtra("key_target_uid", targetUid);
		intent.putExtra("key_tweet_type",type);
		startActivity(intent);
	}
	
	/**
	 * While a download is showing, Back asks whether to cancel it. Otherwise Back leaves the page.
	 * The key is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(vFileDownload.getVisibility() == View.VISIBLE){
			dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
			dialogCancelDownload.show();
		}else{
			exitPage();
		}
		return true;
	}
	
	/**
	 * The finished file is opened with FileUtils.openFile. A missing file or an absent handler app
	 * produces a warning instead, and in every case the download state is reset and the box
	 * hidden.
	 */
	private void onFileDownloadSuccess(FoxMedia file){
		FoxToast.showToast(appContext, appContext.getString(R.string.file_download_success, file.getFileName()), Toast.LENGTH_SHORT);
		try {
			FileUtils.openFile(file.getUri(), getActivity());
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(getActivity(), R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch(ActivityNotFoundException e){
			FoxToast.showWarning(appContext, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
		currFile = null;
		currFileLength = 0L;
		currFileTotalLength = 0L;
		vFileDownload.setVisibility(View.GONE);
	}
	
	/**
	 * The download manager is told to cancel, then both the target file and its ".tmp" partial
	 * file are deleted before the state is reset.
	 */
	private void cancelFileDownload(){
		mediaDownloadManager.cancelDownload(0);
		if(currFile != null){
			FileUtils.deleteFile(currFile.getUri());
			FileUtils.deleteFile(currFile.getUri() + ".tmp");
		}
		hideDownloadView();
		dialogCancelDownload.hide();
		currFile = null;
		currFileLength = 0L;
		currFileTotalLength = 0L;
	}
	
	/**
	 * This runs on the executor. The trailing comma left by checkbox selection is dropped, so
	 * "a,b," is sent as "a,b". The result or the error message goes back through the handler.
	 */
	private Runnable voteRunnable = new Runnable() {
		@Override
		public void run() {
			// string类型的id最后加了","去除
			if (selectedVoteIds.endsWith(",")) {
				selectedVoteIds = selectedVoteIds.substring(0,
						selectedVoteIds.length() - 1);
			}
			try {
				Vote vote = tweetService.vote(appContext.getHost().getId(),
						currentVoteId, selectedVoteIds, getActivity());
				Message msg = new Message();
				msg.obj = vote;
				msg.what = R.id.VIEW_STATE_VOTE_SUCCESS;
				tweetHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.obj = e.getMessage();
				msg.what = R.id.VIEW_STATE_VOTE_FAIL;
				tweetHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * A vote is sent only when both a vote id and at least one answer id are present. Otherwise
	 * the row's voting flag is cleared so its button is enabled again, and a warning is shown.
	 */
	private void vote() {
		if (!StringUtils.isEmpty(currentVoteId)
				&& !StringUtils.isEmpty(selectedVoteIds)) {
			getExecutor().execute(voteRunnable);
		} else {
			if (currentVoteTweetIndex >= 0) {
				appContext.getTweetItems().get(currentVoteTweetIndex)
						.setVoting(false);
				syncRefreshTweetView();
			}
			FoxToast.showWarning(getActivity(), R.string.ex_vote_msg_not_found, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * The row's vote is replaced by the one the server returned, the cache is saved, and all
	 * selection state is cleared for the next vote.
	 */
	private void onVoteSuccess(Vote vote){
		if (currentVoteTweetIndex >= 0) {
			appContext.getTweetItems().get(currentVoteTweetIndex)
					.setVoting(false);
			appContext.getTweetItems().get(currentVoteTweetIndex)
					.setVote(vote);
			syncRefreshTweetView();
			flushCache();
			selectedVoteIds = null;
			currentVoteId = null;
			currentVoteTweetIndex = -1;
		}
	}
	
	/**
	 * The comma that voteRunnable stripped is restored, so "a,b" becomes "a,b," again. This
	 * matches the form the checkbox handler builds, and the next attempt strips it once more.
	 */
	private void onVoteFail(String errorMsg){
		if (currentVoteTweetIndex >= 0) { 
			appContext.getTweetItems().get(currentVoteTweetIndex)
					.setVoting(false);
			syncRefreshTweetView();
			selectedVoteIds = selectedVoteIds + ",";
			FoxToast.showWarning(getActivity(), errorMsg, Toast.LENGTH_SHORT);
		}
	}
	 /**
	  * Users who pass neither check in isAuth see the join prompt instead of the feed. Parents get
	  * a plain text, others get a join-by-code link, and teachers also get a create-class link
	  * when the "key_createClass" preference is on.
	  */
	 @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("tweetView onresume");
        if(appContext == null){
        	appContext = (AppContext) getActivity().getApplication();
        }
        if(!isAuth()){
        	tweetLayout.setVisibility(View.GONE);
        	addLayout.setVisibility(View.VISIBLE);
        	 if(appContext.getHost().isParent()){
                 addTextView.setText(R.string.child_no_classid);
                 addTtitle.setText("");
             }else{
            	 addTtitle.setText(R.string.no_class_id_warning);
            	 addTextView.setText(Html.fromHtml("<u>"+getString(R.string.join_code_title)+"</u>"));  
                 addTextView.setOnClickListener(new OnClickListener(){
                 	@Override
                 	public void onClick(View v) {
 						Intent intent = new Intent();
 						intent.setClass(getActivity(), JoinClassByCodeActivity.class);
 						startActivity(intent); 
                 	}
                 	 
                  });
                 if(appContext.getHost().isTeacher() && AppContext.getSharedPreferenceUtils().getBoolean("key_createClass",false)){
                	 createTextView.setVisibility(View.VISIBLE);
                	 createTextView.setText(Html.fromHtml("<u>"+getString(R.string.create_class_title)+"</u>"));  
                     createTextView.setOnClickListener(new OnClickListener(){
 						@Override
 						public void onClick(View v) {
 						     Intent intent = new Intent();
 						     intent.setClass(getActivity(), ClassCreateActivity.class);
 						     startActivity(intent);
 						 }
                     });
                 }
                 
             }
        }else{
        	addLayout.setVisibility(View.GONE);
        	tweetLayout.setVisibility(View.VISIBLE);
        }
        
        syncRefreshTweetView();
        // mListener is created lazily here. getView then hands it to every picture gallery as the
        // item click listener.
        if(mListener == null){
        	mListener = new OnTweetActionAdapter(getActivity());
        }
        if(needRefresh){
        	lvTweets.startRefresh();
        }
    }
	 
	 /**
	  * Voice playback is paused only when the whole app leaves the foreground, not when this
	  * fragment alone stops.
	  */
	 @Override
	 public void onStop() {
		 super.onStop();
		if(!ActivityManager.getInstance().isForeground(getActivity()))
			pause();
	 }

	/**
	 * The shared tweet list is emptied, so a later instance starts with no items and loads from
	 * cache or the network. The player is stopped and the feed counter is reset to 0.
	 */
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(broadcastReceiver);
		appContext.getTweetItems().clear();
		super.onDestroy();
		stop();
		XmppMsgController.tweetCounter.set(0);
		appContext.unbindPlayerListener(mediaplayerListener);
	}
	
	/**
	 * This reports true before the list view exists.
	 */
	public boolean isRefreshing(){
		return lvTweets != null?lvTweets.isRefreashing():true;
	}
	
	/**
	 * The full picture URL is displayed when it is already cached, and the thumbnail URL
	 * otherwise.
	 */
	public void setCacheImage(final ImageView view, FoxBitmap foxBitmap, boolean isThumb) {
		String url = Constants.buildPictureUrl(httpUtils.getHost(),
				foxBitmap);
		if (bitmapManager.imageExists(url))
			bitmapManager.displayImage(url, view);
		else
			bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(),
					foxBitmap), view);
	}
	
	/**
	 * A single thread means cache loads run one after another, never in parallel.
	 */
	public ExecutorService getExecutorService(){
		if(executorService == null){
			executorService = Executors.newSingleThreadExecutor();
		}
		return executorService;
	}
	
	/**
	 * The refresh button puts the vote id into tweetItemMap just before calling here, so a new
	 * task starts only when none is already running. TaskFactory returns the task for the given
	 * index, which is cast to RefreshVoteTask.
	 */
	private void createTask(String voteId){
		if (!isRefreshVote || !tweetItemMap.containsKey(voteId)) {
			RefreshVoteTask mTask = (RefreshVoteTask) TaskFactory
					.getTaskInstance(getActivity(), 7);
			mTask.setTaskListener(mTaskListener);
			mTask.execute(voteId);
			isRefreshVote = true;
		}
	}
	
	/**
	 * On success the row waiting for this vote is found in tweetItemMap by vote id, its vote is
	 * replaced, and the entry is removed. Both outcomes clear isRefreshVote.
	 */
	private BaseTask.TaskListener<VoteBean> mTaskListener = new BaseTask.TaskListener<VoteBean>() {
		@Override
		public void onSuccess(VoteBean result) {
			isRefreshVote = false;
			Vote vote = result.getVote();
			if (vote != null) {
				TweetItem item = tweetItemMap.get(vote.getId());
				item.setVote(vote);
				tweetItemMap.remove(vote.getId());
				syncRefreshTweetView();
			}
		}
		@Override
		public void onFailed(HttpConnectException exception) {
			isRefreshVote = false;
			FoxToast.showWarning(getActivity(), exception.getCause().getMessage(), 1000);
		}
	};
	
	private MediaListener listener = new MediaListener(this);
	/**
	 * Image loading is paused while the user drags or flings and resumed when scrolling stops. The
	 * top bar shows once the first visible position passes TOP_EDGE (8).
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState){
			case SCROLL_STATE_IDLE:
				bitmapManager.resume();
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				bitmapManager.pause();
				break;
			case SCROLL_STATE_FLING:
				bitmapManager.pause();
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(firstVisibleItem > TOP_EDGE){
				topBar.setVisibility(View.VISIBLE);
			}else{
				topBar.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * These player callbacks update the voice state of the current audio source. When its row is
	 * on screen, they also redraw that row's play icon and animation directly instead of
	 * refreshing the whole adapter.
	 */
	private MediaplayerListener<TweetItem> mediaplayerListener = new MediaplayerListener<TweetItem>() {
		// This checks whether list position headerCount + index lies between the first and last
		// visible positions. For example, index 4 gives position 7, which is visible when
		// positions 2 to 9 are on screen.
		private boolean needNotify(int audioPosition){
			return headerCount + audioPosition <= lvTweets.getLastVisiblePosition()
					&& headerCount + audioPosition >= lvTweets.getFirstVisiblePosition();
		}
		
		// Events for an item no longer in the shared list, or for no item, are dropped.
		private boolean needIgnore(TweetItem item){
			return item == null || !appContext.getTweetItems().contains(item);
		}
		

		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(getActivity(), R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}

		@Override
		public void onVoiceStop(TweetItem item) {
			if(needIgnore(item)) return;
			item.setVoiceState(MediaState.READY);
			item.getVoice().setProgress(0);
			int index = appContext.getTweetItems().indexOf(item);
			if (needNotify(index)) {
				int vis = lvTweets.getFirstVisiblePosition();
				// The child index is computed relative to the first visible position. For index 4
				// with first visible 2, that is 4 - 2 + 3 = 5.
				int viewIndex = index - vis + headerCount;
				View view = lvTweets.getChildAt(viewIndex);
				if (view != null) {
					ImageView play =  (ImageView) view
							.findViewById(R.id.item_tweet_voice_play);
					ImageView animImage =   (ImageView) view
							.findViewById(R.id.item_tweet_voice_anim_image);
					if (play != null) {
						play.clearAnimation();
						play.setImageResource(R.drawable.ic_tweet_voice_play);
						AnimationDrawable animVoicePlay = item
								.getVoicePlayAnimation(appContext,
										animImage);
						// The animation is stopped and reset to frame 0, so the row shows its idle
						// frame.
						animVoicePlay.stop();
						animVoicePlay.selectDrawable(0);
					}
				}
			}
			
		}

		@Override
		public boolean onVoiceStart() {
			boolean started = false;
			TweetItem item = appContext.getCurrentAudioSource();
			if(!needIgnore(item)){
				currentProgress = 0;
				item.setVoiceState(MediaState.PLAYING);
				item.getVoice().setProgress(currentProgress);
				int index = appContext.getTweetItems().indexOf(item);
				if (needNotify(index)) {
					int vis = lvTweets.getFirstVisiblePosition();
					int viewIndex = index - vis + headerCount;
					View view = lvTweets.getChildAt(viewIndex);
					if (view != null) {
						ImageView play =  (ImageView) view
								.findViewById(R.id.item_tweet_voice_play);
						ImageView animImage =  (ImageView) view
								.findViewById(R.id.item_tweet_voice_anim_image);
						if (play != null) {
							play.clearAnimation();
							play.setImageResource(R.drawable.ic_tweet_voice_pause);
							AnimationDrawable animVoicePlay = item
									.getVoicePlayAnimation(appContext,
											animImage);
							animVoicePlay.start();
						}
					}
				}
				started = true;
			}
			return started;
		}

		// When the playing row scrolls out of view, playback is paused.
		@Override
		public void onVoiceProgress(int seconds) {
			TweetItem item = appContext.getCurrentAudioSource();
			int index = appContext.getTweetItems().indexOf(item);
			if (!needNotify(index)) {
				pause();
			}
		}

		@Override
		public boolean onVoicePrepare() {
			// The row shows a rotating loading icon while the audio is prepared. The return value
			// reports whether this item was handled.
			TweetItem item = AppContext.getInstance().getCurrentAudioSource();
			boolean prepared = false;
			if (needIgnore(item)) return prepared;
			item.setVoiceState(MediaState.PREPARING);
			int index = appContext.getTweetItems().indexOf(item);
			if (needNotify(index)) {
				int vis = lvTweets.getFirstVisiblePosition();
				int viewIndex = index - vis + headerCount;
				View view = lvTweets.getChildAt(viewIndex);
				if (view != null) {
					ImageView play =  (ImageView) view
							.findViewById(R.id.item_tweet_voice_play);
					if (play != null) {
						play.setImageResource(R.drawable.icon_media_loading_round_black);
						Animation animLoading = item.getAnimCircle(appContext);
						play.startAnimation(animLoading);
					}
				}
			}
			prepared = true;
			
			return prepared;
		}

		@Override
		public void onVoicePause() {
			TweetItem item = AppContext.getInstance().getCurrentAudioSource();
			if(needIgnore(item)) return;
				item.setVoiceState(MediaState.PAUSED);
				int index = appContext.getTweetItems().indexOf(item);
				if(needNotify(index)){
					int vis = lvTweets.getFirstVisiblePosition();
					int viewIndex = index - vis + headerCount;
					View view = lvTweets.getChildAt(viewIndex);
					if(view != null){
						ImageView play = (ImageView) view
								.findViewById(R.id.item_tweet_voice_play);
						ImageView animImage = (ImageView)view.findViewById(R.id.item_tweet_voice_anim_image);
						if (play != null) {
							play.setImageResource(R.drawable.ic_tweet_voice_play);
							AnimationDrawable animVoicePlay = item
									.getVoicePlayAnimation(appContext,
											animImage);
							animVoicePlay.stop();
						}
							
					}
				}
		}

		@Override
		public void onVoiceChanged() {
		}
	};
	/**
	 * STATUS_* are the codes that updateEmptyStatus accepts. TOP_EDGE is the list position past
	 * which the scroll-to-top bar appears.
	 */
	private static final int STATUS_NORMAL = 0;
	private static final int STATUS_EMPTY = 1;
	private static final int STATUS_FAILED = 2;
	private static final int TOP_EDGE = 8;
	
	/**
	 * The handler holds the fragment through a WeakReference, so queued messages do not keep it
	 * alive. Messages are dropped once the fragment has been collected.
	 */
	private static class MyHandler extends Handler {
		WeakReference<TweetView> reference;
		
		public MyHandler(TweetView activity) {
			reference = new WeakReference<TweetView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TweetView activity = reference.get();
			if (activity != null) {
				switch (msg.what) {
					case R.id.VIEW_STATE_FILE_FLUSH_RATE:
						activity.flushDownloadRate();
						break;
					case R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
						FoxMedia file = (FoxMedia) msg.obj;
						activity.onFileDownloadSuccess(file);
						break;
					case R.id.VIEW_STATE_VOTE_SUCCESS:
						Vote vote = (Vote) msg.obj;
						activity.onVoteSuccess(vote);
						break;
					case R.id.VIEW_STATE_VOTE_FAIL:
						String errorMsg = (String) msg.obj;
						activity.onVoteFail(errorMsg);
						break;
					case R.id.VIEW_STATE_TWEETS_REFRESH_COMPLETE:
						activity.sendRefreshedAction();
						break;
					case R.id.VIEW_STATE_PRAISE_SUCCESS:
						TweetItem item = (TweetItem) msg.obj;
						activity.onTweetPraisedSuccessful(item, msg.arg1);
						break;
					// The audio is played only if the downloaded URL matches the voice of the
					// active tweet. A late download for another row therefore does not start.
					case R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
						FoxAudio audio = (FoxAudio) msg.obj;
						if (audio != null && activity.activeTweetItem != null
								&& activity.activeTweetItem.getVoice() != null
								&& activity.activeTweetItem.getVoice().getUrl().equals(audio.getUrl())) {
							activity.playAudio();
						}
						break;
					case R.id.VIEW_STATE_TWEETS_ERROR:
						errorMsg = (String) msg.obj;
						activity.showErrorMessage(errorMsg);
						break;
					// After a cache load, the list is drawn, the saved scroll position restored,
					// and the cache flushed when upload results were merged in (obj is true).
					case R.id.VIEW_STATE_TWEETS_LOAD_CHCHE_SUCCESS:
						activity.showTweetView();
						activity.restoreList();
						boolean flushResult = (Boolean) msg.obj;
						if(flushResult){
							activity.flushCache();
						}
						break;
					// A failed refresh in this branch empties the shared list and redraws it.
					case R.id.VIEW_STATE_TWEETS_REFRESH_FAILED:
						AppContext.getInstance().getTweetItems().clear();
						activity.syncRefreshTweetView();
						break;
					// The pending update records are applied to the cached tweets. The cache is
					// saved only when records existed, and the refresh-complete steps run in every
					// case.
					case R.id.VIEW_STATE_NEED_UPDATE:
						if(activity.refreshTweetDatas()) {
							activity.flushCache();
						}
						activity.onTweetsRefreshedSuccess();
						break;
					case R.id.VIEW_TWEETS_REFRESH_TOP:
						activity.lvTweets.setSelection(0);
						break;
				 }
			}
		}
	}

	private MyHandler tweetHandler = new MyHandler(this);
	/**
	 * This maps a vote id to the row waiting for that vote's refresh. The refresh button fills it
	 * and mTaskListener removes the entry.
	 */
	private Map<String, TweetItem> tweetItemMap = new HashMap<String, TweetItem>();
	
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}
	
	/**
	 * This updates the praised row's view in place: the icon, which animates only on a like, the
	 * count, and up to five liker names. For example, the users A and B build ",A,B", and
	 * substring(1) gives "A,B". The think_praise string is appended after the fifth name. When the
	 * row is off screen, the whole adapter is refreshed instead.
	 */
	private void showPraiseAnimation(TweetItem praisedTweetItem,int position){
		int vis = lvTweets.getFirstVisiblePosition();
		int viewIndex = position - vis + headerCount;
		View view = lvTweets.getChildAt(viewIndex);
		if(view != null){
			ImageView praiseView =  (ImageView) view
					.findViewById(R.id.item_tweet_praise_icon);
			Button textView =  (Button) view.findViewById(R.id.item_tweet_praise);
			TextView likeUserText =  (TextView) view.findViewById(R.id.love_text);
			if (praiseView != null) {
				String likeUserString = "";
				if (praisedTweetItem.isLove()) { // 赞
					praiseView.setImageResource(R.drawable.ic_praise_p);
					praiseView.startAnimation(getPraiseAnimtion());
				} else {
					praiseView.setImageResource(R.drawable.ic_praise_n);
				}
				textView.setText("" + praisedTweetItem.getPraiseCount());
				if (!CollectionUtils.isEmpty(praisedTweetItem.getLikeUsers())) {
					int i = 0;
					for (LikeUser user : praisedTweetItem.getLikeUsers()) {
						likeUserString += "," + user.getName();
						i++;
						if (i == 5) {
							likeUserString += appContext.getString(R.string.think_praise);
							break;
						}
					}
					likeUserString = likeUserString.substring(1);
					likeUserText.setVisibility(View.VISIBLE);
					likeUserText.setText(likeUserString);
				} else {
					likeUserText.setVisibility(View.GONE);
				}
			}
		}else{
			syncRefreshTweetView();
		}
	}

	private PictureViewPool pool;
	private View tweetSendView;
	/**
	 * Holds the child views of one row layout so they are looked up only once. tvReferedName is
	 * set only for transmit rows, and the activity fields only for direct rows.
	 */
	private static class ContentHolder {

		private Button btnCommentCount;
		private Button btnPraise;
		public GoogleGallery ggPictures;

		private ImageView imagePraise;
		public ImageView rivOwenerPhoto;
		public ImageView rivVoiceAnim;
		public ImageView rivVoicePlay;
		public TextView tvOwenerName;
		public TextView tvPublishDate;
		public TextView tvVoiceLength;
		public TextView tvVoicePlayCount;
		public FleafTextView tvWords;
		public View viewComment;
		private View viewPraise;
		public RelativeLayout rlPictureGallery;
		public LinearLayout llAttachments;
		public LinearLayout llCard;
		public RadioGroup rgVoteItems;
		public LinearLayout llVoteItems;
		public View vVote;
		public View vVoteButtonBox;
		public TextView tvVoteTotalCount;
		public TextView tvVoteLimit;
		public Button btnVote;
		public FleafTextView tvReferedName;
		public Button btnRefresh;
		public View rlVoice;
		public TextView tvVisual;
		private LinearLayout commentPanel;
		private TextView loveText;
		public ImageView ivMetal;
		private TextView tvTitle;
		private TextView preview;
		RelationView relationView;
		public LinearLayout llActivity;// 活动模块
		public ImageView ivActivity;
		public TextView tvActivityTitle;
		public TextView tvActivityContent;

	}
	
	/**
	 * Sends a praise toggle to the server from the executor. The tweet is marked RUNNING first,
	 * and the status is removed on an error or a null result so the user can try again.
	 */
	private class Praise implements Runnable {
		private int position;
		private TweetItem praiseItem;

		private Praise(int position, TweetItem praiseItem) {
			this.position = position;
			this.praiseItem = praiseItem;
		}

		@Override
		public void run() {
			boolean isLove = true;
			appContext.getPraiseIdMap().put(praiseItem.getId(), ThreadStatus.RUNNING);
			PraiseResultDTO result;
			try {
				result = tweetService.praise(appContext.getHost().getId(),
						praiseItem.getModule(), praiseItem.getId(), getActivity());
			} catch (Exception e) {
				appContext.getPraiseIdMap().remove(praiseItem.getId());
				sendErrorMessage(e.getMessage());
				return;
			}
			if (result == null) {
				appContext.getPraiseIdMap().remove(praiseItem.getId());
			} else {
				// Any value other than 1 means the tweet is now unliked.
				if (result.getLove() != 1) {
					isLove = false;
				}
				praiseItem.setLove(isLove);
				praiseItem.setPraiseCount(result.getCount());
				// A like puts the host at the front of the like users, and an unlike removes a
				// LikeUser built from the same id and name. A count of 0 clears the list. The
				// position goes in arg1 so the handler can find the row.
				if (isLove) {
					praiseItem.getLikeUsers().add(0, new LikeUser(appContext.getHost().getId(),
							appContext.getHost().getName(), null));
				} else {
					praiseItem.getLikeUsers().remove(new LikeUser(appContext.getHost().getId(),
							appContext.getHost().getName(), null));
				}
				if (result.getCount() == 0) {
					praiseItem.getLikeUsers().clear();
				}
				flushCache();
				Message msg = tweetHandler.obtainMessage(R.id.VIEW_STATE_PRAISE_SUCCESS, praiseItem);
				msg.arg1 = position;
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * Each row is drawn from the shared list, using one of two layouts depending on whether the
	 * tweet refers to another tweet. Rows are recycled, so getView resets every part it may show:
	 * each branch that makes a view visible has a matching branch that hides it.
	 */
	public class TweetAdapter extends BaseAdapter {
		private static final int DIRECT = 0;
		private static final int TRANSMIT = 1;
		private final int COMMENT_SIZE = 3;
		private Drawable paiseLikedImage;
		private Drawable paiseImage;
		
		public TweetAdapter() {
			paiseLikedImage = appContext.getResources().getDrawable(R.drawable.ic_praise_p);
			paiseImage= appContext.getResources().getDrawable(R.drawable.ic_praise_n);
		}
		
		@Override
		public int getCount() {
			return appContext.getTweetItems().size();
		}

		@Override
		public Object getItem(int position) {
			return appContext.getTweetItems().get(position);
		}

		/**
		 * The item id is the position itself.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			TweetItem item = appContext.getTweetItems()
					.get(position);
			return item.getReferedTweet() == null ? DIRECT : TRANSMIT;
		}
		
		/**
		 * This must equal the number of types getItemViewType returns (DIRECT and TRANSMIT), so
		 * recycled views come back only to rows of the same layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * A new row view is inflated from the layout for its type, its children are looked up once
		 * into a ContentHolder, and the holder is stored in the view's tag for reuse.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContentHolder holder = null;
			
			if(convertView == null){
				if (getItemViewType(position) == DIRECT) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_ring, null);
				}else if (getItemViewType(position) == TRANSMIT) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_ring_transmit, null);
				}
				holder = new ContentHolder();
				holder.btnCommentCount = (Button) convertView.findViewById(R.id.item_tweet_comment_count);
				holder.viewComment = convertView.findViewById(R.id.item_tweet_comment_layout);
				holder.btnPraise = (Button) convertView.findViewById(R.id.item_tweet_praise);
				holder.imagePraise = (ImageView) convertView.findViewById(R.id.item_tweet_praise_icon);
				holder.viewPraise = convertView.findViewById(R.id.item_tweet_praise_lay);
				holder.loveText = (TextView) convertView.findViewById(R.id.love_text);
				holder.ggPictures = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);
				holder.commentPanel = (LinearLayout) convertView.findViewById(R.id.comment_panel);
				holder.ivMetal = (ImageView)convertView.findViewById(R.id.item_tweet_metal);
				holder.llAttachments = (LinearLayout) convertView.findViewById(R.id.item_tweet_attachments);
				holder.llCard = (LinearLayout) convertView.findViewById(R.id.item_tweet_card);
				holder.rivOwenerPhoto = (ImageView) convertView.findViewById(R.id.item_tweet_photo);
				holder.rivVoicePlay = (ImageView) convertView.findViewById(R.id.item_tweet_voice_play);
				holder.rivVoiceAnim = (ImageView) convertView.findViewById(R.id.item_tweet_voice_anim_image);
				holder.rlPictureGallery = (RelativeLayout) convertView.findViewById(R.id.item_tweet_picture_gallery);
				holder.rlVoice = convertView.findViewById(R.id.item_tweet_voice);
				holder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
				holder.relationView = (RelationView) convertView.findViewById(R.id.relation_view);
				holder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
				holder.tvVisual = (TextView) convertView.findViewById(R.id.item_tweet_publish_visual);
				holder.tvVoiceLength = (TextView) convertView.findViewById(R.id.item_tweet_voice_length);
				holder.tvVoicePlayCount = (TextView) convertView.findViewById(R.id.item_tweet_voice_play_count);
				holder.tvWords = (FleafTextView) convertView.findViewById(R.id.item_tweet_words);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.item_tweet_title);
				if (getItemViewType(position) == TRANSMIT) {
					holder.tvReferedName = (FleafTextView) convertView.findViewById(R.id.item_tweet_transmit_username);
				}else if (getItemViewType(position) == DIRECT) {
					holder.llActivity = (LinearLayout)convertView.findViewById(R.id.item_tweet_activity);
					holder.ivActivity = (ImageView)convertView.findViewById(R.id.iv_activity);
					holder.tvActivityTitle = (TextView)convertView.findViewById(R.id.tv_activity_title);
					holder.tvActivityContent = (TextView)convertView.findViewById(R.id.tv_activity_content);
				}
				holder.vVote = convertView.findViewById(R.id.item_tweet_vote);
				holder.llVoteItems = (LinearLayout) convertView.findViewById(R.id.item_tweet_vote_items);
				holder.rgVoteItems = (RadioGroup) convertView.findViewById(R.id.item_tweet_vote_radio_buttons);
				holder.tvVoteTotalCount = (TextView) convertView.findViewById(R.id.item_tweet_vote_total_count);
				holder.vVoteButtonBox = convertView.findViewById(R.id.item_tweet_vote_button_box);
				holder.tvVoteLimit = (TextView) convertView.findViewById(R.id.item_tweet_vote_limit);
				holder.btnVote = (Button) convertView.findViewById(R.id.item_tweet_vote_button);
				holder.btnRefresh = (Button) convertView.findViewById(R.id.item_tweet_vote_refresh);
				holder.preview = (TextView)convertView.findViewById(R.id.preview);
				convertView.setTag(holder);
			}else{
				holder = (ContentHolder) convertView.getTag();
			}
			final TweetItem tweetItem = appContext.getTweetItems().get(position);
			// A tap opens the tweet's detail view and records the row index. It is ignored while
			// the operation dialog is open, because a long-press that opens the dialog may be
			// followed by a click.
			OnClickListener clickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (dialogOperater.isShowing()) {
						return;
					}
					UIUtils.toTweetDetailView(position, null, ViewType.MAIN, getActivity());
					operateTweetItemIndex = position;
				}
			};
			if(getItemViewType(position) == TRANSMIT){
				holder.tvReferedName.setOnClickListener(clickListener);
			}
			// Activity rows of the direct layout open the activity details screen for a result,
			// passing the activity bean and the row index. Other rows hide the block, and transmit
			// holders have no such block.
			if(getItemViewType(position) == DIRECT && (Tweet.TweetType.ACTIVITY == tweetItem.getTweetType() || Tweet.TweetType.JOIN_ACTIVITY == tweetItem.getTweetType())){
				holder.llActivity.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ClassActivity classActivity = tweetItem.getActivityBean();
						if(classActivity != null){
							Intent i = new Intent(getActivity(), ActivityDetailsActivity.class);
							i.putExtra("activity_bean", classActivity.toActivityListItemBean());
							i.putExtra("index", position);
							startActivityForResult(i, 5);
						}
					}
				});
				holder.tvActivityTitle.setText(tweetItem.getTitle());
				holder.tvActivityContent.setText(tweetItem.getEditorWords()); 
				holder.llActivity.setVisibility(View.VISIBLE);
			}else if(holder.llActivity != null){
				holder.llActivity.setVisibility(View.GONE);
			}
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvOwenerName.setText(tweetItem.getOwenerName()
					+ " ");
			holder.relationView.attachRelation(tweetItem);
			holder.rivOwenerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(),
					tweetItem.getPhoto().getId()), holder.rivOwenerPhoto);
			holder.rivOwenerPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIhelper.toSinature(getActivity(), tweetItem.getUid(), tweetItem.getRole(), tweetItem.getOwenerName());
				}
			});
			holder.tvWords.setOnLongClickListener(copyLongClickListener);
			holder.tvWords.setOnClickListener(clickListener);
			// The body text is chosen by tweet type. Activity tweets show a formatted title,
			// join-activity tweets a fixed text, and empty words hide the view and its click.
			// Other tweets show their words, with an HTML "more" link added when isMore() is true.
			if (Tweet.TweetType.ACTIVITY == tweetItem.getTweetType()) {
				holder.tvWords.setMText(String.format(getString(R.string.view_tweet_activity_title), tweetItem.getTitle()));
				holder.tvWords.setVisibility(View.VISIBLE);
			} else if (Tweet.TweetType.JOIN_ACTIVITY == tweetItem.getTweetType()) {
				holder.tvWords.setMText(getString(R.string.join_activity));
				holder.tvWords.setVisibility(View.VISIBLE);
			} else if (StringUtils.isEmpty(tweetItem.getWords())) {
				holder.tvWords.setVisibility(View.GONE);
				holder.tvWords.setOnClickListener(null);
			} else {
				if(!tweetItem.isMore()){
					imageSpanUtils.setImgTextView(holder.tvWords ,tweetItem.getWords());
				}else{
					imageSpanUtils.setImgTextView(holder.tvWords ,tweetItem.getWords()+"...<font color=\"#0088cc\">" 
							+ getString(R.string.more) + "</font>");
				}
				holder.tvWords.setVisibility(View.VISIBLE);
			}
			// The title line is decided in order: the vote title first, then the medal text when a
			// medal URL exists, and finally the class-album title at the end of getView. A later
			// step overwrites an earlier one.
			boolean titleVis = false;
			Vote vote = tweetItem.getVote();
			if(vote != null && !StringUtils.isEmpty(vote.getTitle())) { 
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(vote.getTitle());
				titleVis = true;
			}else{
				holder.tvTitle.setVisibility(View.GONE);
			}
			 String dateStr = DateUtils.getDateToStr(tweetItem
					 .getCreateDate().getTime());
			FoxBitmap metal = tweetItem.getMetal();
			if(metal != null && !StringUtils.isEmpty(metal.getUrl())){
				holder.ivMetal.setVisibility(View.VISIBLE);
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(R.string.item_tweet_get_medal);
				bitmapManager.loadBitmapFromAssets(metal.getUrl(), holder.ivMetal);
			}else{
				if(!titleVis)
					holder.tvTitle.setVisibility(View.GONE);
				holder.ivMetal.setVisibility(View.GONE);
			}
			holder.tvPublishDate.setText(dateStr);
			// Each bind creates a new gallery adapter over the shared picture pool.
			TweetGalleryAdapter galleryAdapter = new TweetGalleryAdapter(pool);
			galleryAdapter.setData(tweetItem);
			holder.ggPictures.setOnItemClickListener(mListener);
			holder.ggPictures.setAdapter(galleryAdapter);
			holder.btnPraise.setText(String.valueOf(tweetItem
					.getPraiseCount()));
			if (tweetItem.isLove())
				holder.imagePraise.setImageDrawable(paiseLikedImage);
			else
				holder.imagePraise.setImageDrawable(paiseImage);
			holder.viewPraise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isAuth()) {
						praise(tweetItem, position);
					}else{
						UIhelper.showJoinClassDialog(getActivity(), null);
					}
				}
			});
			holder.preview.setVisibility(View.GONE);
			// commentPanel holds COMMENT_SIZE (3) text views. The first min(loaded comments, 3)
			// are filled and the rest hidden, and the "view all" line appears when the total count
			// is above 3. For example, a count of 5 with 2 loaded shows 2 comments, hides the
			// third view and shows the preview with 5.
			if(CollectionUtils.isEmpty(tweetItem.getTweetCommentItems())){
				holder.commentPanel.setVisibility(View.GONE);
			}else{
				holder.commentPanel.setVisibility(View.VISIBLE);
				int commentSize = tweetItem.getCommentsCount();
				if(commentSize > COMMENT_SIZE){
					holder.preview.setVisibility(View.VISIBLE);
					holder.preview.setText(getString(R.string.format_review_all_comment, commentSize));
				}
				int length = Math.min(tweetItem.getTweetCommentItems().size(), COMMENT_SIZE);
				String mId = appContext.getHost().getId();
				for(int j=0;j<length;j++){
					FleafTextView  childText = (FleafTextView)holder.commentPanel.getChildAt(j);
					childText.setVisibility(View.VISIBLE);
		            TweetCommentItem item = tweetItem.getTweetCommentItems().get(j);
		            String content = item.getContent();
		            // Comments published by the host get no reply handler. Other comments reply to
		            // their author through ReplyOnclickListener.
		            if (mId != null) {
		            	if (!mId.equals(item.getPhotoId())) {
		            		childText.setOnClickListener(new ReplyOnclickListener(item,tweetItem));
		            	} else {
		            		childText.setOnClickListener(null);
		            	}
		            }
		            String text = null;
                    if (!StringUtils.isEmpty(item.getReplyName())) {
                        text = getString(R.string.item_tweet_comment_reply_content_user, item.getPublisherName(), item.getReplyName(), content);
                    } else {
                        text = getString(R.string.item_tweet_content, item.getPublisherName(), content);
                    }
                    imageSpanUtils.setImgTextView(childText,text);
                }
				for(int i=length;i<COMMENT_SIZE;i++){
					View v = holder.commentPanel.getChildAt(i);
					v.setVisibility(View.GONE);

				}				
			}
			if(!CollectionUtils.isEmpty(tweetItem.getLikeUsers())){
				holder.loveText.setVisibility(View.VISIBLE);
				holder.loveText.setText(appContext.getPraiseString(tweetItem));
			}else{
				holder.loveText.setVisibility(View.GONE);
			}
			
			holder.btnCommentCount.setText(""
					+ tweetItem.getCommentsCount());
			holder.viewComment.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					activeTweetItem = tweetItem;
					parentComment = null;
					doComment(false);
				}
				
			});
			// Taps are ignored while the voice is PREPARING. The icon and animation are set from
			// the item's voice state, so a recycled row shows the right playback state.
			if (tweetItem.getVoice() != null) {
				holder.rlVoice.setVisibility(View.VISIBLE);
				holder.tvVoicePlayCount
						.setText(getActivity().getString(
								R.string.item_tweet_voice_play_count,
								tweetItem.getVoicePlayCount()));
				String voiceLengthStr = DateUtils.formatTimeLong(tweetItem
						.getVoice().getLength(), 12);
				holder.tvVoiceLength.setText(voiceLengthStr);
				holder.rivVoicePlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							activeTweetItem = tweetItem;
							if(activeTweetItem.getVoiceState() != MediaState.PREPARING){
								playAudio();
							}
					}
				});
				if (tweetItem.getVoiceState() == MediaState.READY) {
					holder.rivVoicePlay
							.setImageResource(R.drawable.ic_tweet_voice_play);
					AnimationDrawable animVoicePlay = tweetItem
							.getVoicePlayAnimation(getActivity(),
									holder.rivVoiceAnim);
					animVoicePlay.stop();
					animVoicePlay.selectDrawable(0);
				} else if (tweetItem.getVoiceState() == MediaState.PREPARING) {
					holder.rivVoicePlay.setImageResource(R.drawable.icon_media_loading_round_black);
					Animation animLoading = tweetItem.getAnimCircle(getActivity());
					holder.rivVoicePlay.startAnimation(animLoading);
				} else if (tweetItem.getVoiceState() == MediaState.PLAYING) {
					holder.rivVoicePlay.clearAnimation();
					holder.rivVoicePlay
							.setImageResource(R.drawable.ic_tweet_voice_pause);
					tweetItem.getVoicePlayAnimation(getActivity(),
							holder.rivVoiceAnim).start();
				} else if (tweetItem.getVoiceState() == MediaState.PAUSED) {
					holder.rivVoicePlay
							.setImageResource(R.drawable.ic_tweet_voice_play);
					tweetItem.getVoicePlayAnimation(getActivity(),
							holder.rivVoiceAnim).stop();
				}
			} else {
				holder.rlVoice.setVisibility(View.GONE);
			}
			
			// Attachment views are rebuilt on every bind. Only the last one has no bottom margin.
			List<Attachment> attachments = tweetItem.getAttachments();
			if(!CollectionUtils.isEmpty(attachments)){
				holder.llAttachments.setVisibility(View.VISIBLE);
				holder.llAttachments.removeAllViews();
				for(int i = 0;i<attachments.size();i++){
					boolean isLast = (i == attachments.size()-1);
					holder.llAttachments.addView(createAttachmentView(attachments.get(i),isLast));
				}
			}else{
				holder.llAttachments.setVisibility(View.GONE);
			}
			
			// For a transmitted tweet, getNone() is shown as it stands when it is set. Otherwise
			// the original owner's name and words are shown, and copying by long-press is offered
			// only when words exist.
			if(tweetItem.getReferedTweet() != null){
				if(!StringUtils.isEmpty(tweetItem.getReferedTweet().getNone())){
					holder.tvReferedName.setMText(tweetItem.getReferedTweet().getNone());
				}else{
					if(!StringUtils.isEmpty(tweetItem.getReferedTweet().getWords())){
						if(!tweetItem.getReferedTweet().isMore()){
							imageSpanUtils.setImgTextView(holder.tvReferedName, tweetItem.getReferedTweet().getOwenerName()+
									": "+tweetItem.getReferedTweet().getWords()+"</font>");
						}else{
							imageSpanUtils.setImgTextView(holder.tvReferedName, tweetItem.getReferedTweet().getOwenerName()+
									": "+tweetItem.getReferedTweet().getWords()+"...<font color=\"#0088cc\">"
									+ getString(R.string.more) + "</font>");
						}
						holder.tvReferedName.setOnLongClickListener(copyLongClickListener);
					}else{
						holder.tvReferedName.setOnLongClickListener(null);	
						holder.tvReferedName.setMText(tweetItem.getReferedTweet().getOwenerName());
					}
				}
			}
			// The result view shows progress rows and a refresh button. Type 0 shows a radio group
			// limited to one answer, and type 1 shows checkboxes with an answer limit, where -1
			// shows no limit text. While isVoting() is true, the button is disabled and shows the
			// voting text.
			if(vote == null || CollectionUtils.isEmpty(vote.getAnswerList())){
				if (holder.vVote != null) {
					holder.vVote.setVisibility(View.GONE);
				}
			} else {
				holder.vVote.setVisibility(View.VISIBLE);
				if(true ==  vote.isShowResult()){
					holder.vVoteButtonBox.setVisibility(View.GONE);
					holder.tvVoteTotalCount.setVisibility(View.VISIBLE);
					holder.btnRefresh.setVisibility(View.VISIBLE);
					holder.rgVoteItems.setVisibility(View.GONE);
					holder.llVoteItems.setVisibility(View.VISIBLE);
					holder.btnVote.setOnClickListener(null);
					holder.llVoteItems.removeAllViews();
					for (Vote.VoteItem voteItem : vote.getAnswerList()) {
						View voteItemView = createVoteItemView(vote.getId(),voteItem.getId(),
								voteItem.getTitle(),voteItem.getCount(),vote.getCount(),vote.isShowResult(), false);
						if (voteItemView != null)
							holder.llVoteItems.addView(voteItemView);
					}
					// The row is stored under its vote id so that mTaskListener can find it when
					// the refreshed vote arrives.
					holder.btnRefresh.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							tweetItemMap.put(tweetItem.getVote().getId(), tweetItem);
							createTask(tweetItem.getVote().getId());
						}
						
					});
					holder.tvVoteTotalCount.setText(getString(
							R.string.item_tweet_vote_total_count,
							vote.getCount()));
				}else{
					if (vote.getType() == 0) {
						holder.vVoteButtonBox.setVisibility(View.VISIBLE);
						holder.tvVoteTotalCount.setVisibility(View.GONE);
						holder.btnRefresh.setVisibility(View.GONE);
						holder.llVoteItems.setVisibility(View.GONE);
						holder.rgVoteItems.setVisibility(View.VISIBLE);
						holder.tvVoteLimit.setText(getString(
								R.string.item_tweet_vote_limit, 1));
						holder.rgVoteItems.removeAllViews();
						for (Vote.VoteItem voteItem : vote.getAnswerList()) {
							View voteItemView = createVoteItemView(vote.getId(),voteItem.getId(),
									voteItem.getTitle(),voteItem.getCount(),vote.getCount(),vote.isShowResult(), false);
							if (voteItemView != null)
								holder.rgVoteItems.addView(voteItemView);
						}
						if (tweetItem.isVoting()) {
							holder.btnVote.setEnabled(false);
							holder.btnVote.setText(R.string.item_tweet_voting);
							holder.btnVote.setOnClickListener(null);
						}else{
							holder.btnVote.setEnabled(true);
							holder.btnVote.setText(R.string.item_tweet_vote);
							holder.btnVote.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Single choice submits at once. vote() then warns if nothing
									// is selected.
									currentVoteTweetIndex = position;
									tweetItem.setVoting(true);
									syncRefreshTweetView();
									vote();
								}
							});
						}
					} else if (vote.getType() == 1) {
						holder.vVoteButtonBox.setVisibility(View.VISIBLE);
						holder.tvVoteTotalCount.setVisibility(View.GONE);
						holder.btnRefresh.setVisibility(View.GONE);
						holder.llVoteItems.setVisibility(View.VISIBLE);
						holder.rgVoteItems.setVisibility(View.GONE);
						if(vote.getAnswerLimit() == -1){
							holder.tvVoteLimit.setText("");
						}else{
							holder.tvVoteLimit.setText(getString(
									R.string.item_tweet_vote_limit, vote.getAnswerLimit()));
						}
						holder.llVoteItems.removeAllViews();
						for (Vote.VoteItem voteItem : vote.getAnswerList()) {
							View voteItemView = createVoteItemView(vote.getId(),voteItem.getId(),
									voteItem.getTitle(),voteItem.getCount(),vote.getCount(),vote.isShowResult(), true);
							if (voteItemView != null)
								holder.llVoteItems.addView(voteItemView);
						}
						if (true == tweetItem.isVoting()) {
							holder.btnVote.setEnabled(false);
							holder.btnVote.setText(R.string.item_tweet_voting);
							holder.btnVote.setOnClickListener(null);
						}else{
							holder.btnVote.setEnabled(true);
							holder.btnVote.setText(R.string.item_tweet_vote);
							holder.btnVote.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Multiple choice submits when there is no limit, when nothing
									// is selected (vote() then warns), or when exactly the limit
									// is selected. For example, with a limit of 2, "a,b," splits
									// into 2 parts and is sent, while "a," gives 1 part and shows
									// the warning.
									int count = tweetItem.getVote().getAnswerLimit();
									if(count == -1 || StringUtils.isEmpty(selectedVoteIds)
											|| selectedVoteIds.split(",").length == count) {
										tweetItem.setVoting(true);
										syncRefreshTweetView();
										currentVoteTweetIndex = position;
										vote();
									}else{
										FoxToast.showWarning(getActivity(), getString(R.string.item_tweet_vote_warning,count), Toast.LENGTH_SHORT);
									}
								}
							});
						}
					}
				}
			}
			holder.llCard.setOnClickListener(clickListener);
			holder.llCard.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(tweetItem.getVoiceState() == MediaState.PLAYING){
					}
					// The menu is rebuilt for this row. The host's own tweet, if it has no medal
					// and is not an activity, offers delete; any other tweet offers report unless
					// it is an activity or a class album. Essays and shares can also be
					// transmitted, and decoration tweets never open the dialog.
					operationsList.clear();
					if (appContext.getHost().getId().equals(tweetItem.getPhoto().getId()) 
							&& tweetItem.getMetal() == null && Tweet.TweetType.ACTIVITY != tweetItem.getTweetType()
							&& Tweet.TweetType.JOIN_ACTIVITY != tweetItem.getTweetType()) {
						operationsList.add(deleteTag);
					} else if (tweetItem.getTweetType() != Tweet.TweetType.ACTIVITY
							&& tweetItem.getTweetType() != Tweet.TweetType.CLASS_ALBUM) {
						operationsList.add(accusationTag);
					}
					if(tweetItem.getTweetType() == Tweet.TweetType.ESSAY 
							|| tweetItem.getTweetType() == Tweet.TweetType.SHARE){
						operationsList.add(transTag);
					}
					if(tweetItem.getTweetType() != Tweet.TweetType.DECORATION && operationsList.size() > 0){
						dialogOperater.show();
					}
					// The index is read later by the report and transmit actions. It refers to a
					// position in the shared list and can become stale if the list changes before
					// the dialog is used; delete uses the item.
					operateTweetItemIndex = position;
					operateTweetItem = tweetItem;
					// Returning false leaves the long-press unconsumed, so the row click may still
					// follow. The click listener checks dialogOperater.isShowing() for this
					// reason.
					return false;
				}
			});
			// The visibility label is only considered for the teacher role and is shown only on
			// the host's own tweets. A value of -1 hides it, codes 0 to 4 pick a label, and any
			// other code shows empty text.
			if("teacher".equals(appContext.getHostRole())){
				int value = tweetItem.getVisual();
				if (value != -1) {
					holder.tvVisual.setVisibility(View.VISIBLE);
				} else {
					holder.tvVisual.setVisibility(View.GONE);
				}
				if(!StringUtils.isEmpty(tweetItem.getUid()) && tweetItem.getUid().equals(appContext.getHost().getId())){//只有本人才能看到
					switch (value) {
					case 0:	
						holder.tvVisual.setText(getString(R.string.view_note_publish_visual_for_me) + getString(R.string.view_note_publish_visual));
						break;
					case 1:	
						holder.tvVisual.setText(getString(R.string.view_note_publish_visual_for_my_friend) + getString(R.string.view_note_publish_visual));
						break;
					case 2:		
						holder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher) + getString(R.string.view_note_publish_visual));
						break;
					case 3:
						holder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_my_student) + getString(R.string.view_note_publish_visual));
						break;
					case 4: 
						holder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_parent) + getString(R.string.view_note_publish_visual));
						break;
					default:
						holder.tvVisual.setText("");
						break;
					}
				}else{
					holder.tvVisual.setVisibility(View.GONE);
				}
			}
			if(Tweet.TweetType.CLASS_ALBUM.equals(tweetItem.getTweetType())){
				if(StringUtils.isEmpty(tweetItem.getTitle())){
					holder.tvTitle.setVisibility(View.GONE);
				}else{
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText(tweetItem.getTitle());
				}
			}
			return convertView;
		}
		
		/**
		 * A link opens a web view. Any other type starts a download that replaces currFile and
		 * resets nothing else, then reports its total length and each saved chunk through the
		 * listeners.
		 */
		private View createAttachmentView(final Attachment attachment,boolean isLast){
			View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_attachment, null);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_tweet_attachment_icon);
			TextView tvTitle = (TextView)convertView.findViewById(R.id.item_tweet_attachment_title);
			String attachmentTitle = attachment.getText();
			tvTitle.setText(attachmentTitle);
			if(attachment.getType() == Attachment.Type.LINK){
				icon.setBackgroundResource(R.drawable.icon_link_green);
			}else if(attachment.getType() == Attachment.Type.DOC){
				icon.setBackgroundResource(R.drawable.icon_file_doc);
			}else if(attachment.getType() == Attachment.Type.PPT){
				icon.setBackgroundResource(R.drawable.icon_file_ppt);
			}else if(attachment.getType() == Attachment.Type.XLS){
				icon.setBackgroundResource(R.drawable.icon_file_xls);
			}else if(attachment.getType() == Attachment.Type.TXT){
				icon.setBackgroundResource(R.drawable.icon_file_txt);
			}else if(attachment.getType() == Attachment.Type.ZIP){
				icon.setBackgroundResource(R.drawable.icon_file_rar);
			}
			if(attachment.getType() == Attachment.Type.LINK){
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIhelper.goToWebView(getActivity(),attachment.getUrl(),attachment.getText());
					}
				});
			}else{
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						currFile = attachment.toFoxMedia();
						currFile.setFileName(attachment.getText());
						currFile.setFilePath(Constants.buildFilePath());
						currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(),(String)currFile.obj));
						showDownloadView(attachment.getType(),attachment.getText());
						mediaDownloadManager.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
							
							@Override
							public void onFileDownloading(long totalLength) {
								currFileTotalLength = totalLength;
							}
						}).setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
							
							@Override
							public void onFileSaving(long savingLength) {
								// Saved chunks add up. For example, two chunks of 4096 bytes give
								// 8192, and each chunk asks the handler to redraw the rate.
								currFileLength += savingLength;
								tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_FILE_FLUSH_RATE);
							}
						});
						mediaDownloadManager.download(currFile);
					}
				});
			}
			// A view inflated without a parent has no layout params, so new full-width params are
			// created before the margin is set.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.getLayoutParams();
			if(params == null){
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			if(!isLast)
				params.bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_small);
			else
				params.bottomMargin = 0;
			convertView.setLayoutParams(params);
			return convertView;
		}
		
		/**
		 * In result mode, a row shows the answer's count and its rounded share. For example, 1 of
		 * 3 votes gives 33% and 2 of 3 gives 67%, and a total of 0 shows 0%. Otherwise it returns
		 * a radio button or a checkbox, checked when its id is among the selected ones.
		 */
		@SuppressWarnings("deprecation")
		private View createVoteItemView(final String voteId, final String voteItemId , String voteItemTitle,int voteItemCount, int voteTotalCount, boolean showResult, boolean isMultiple){
			View convertView = null;
			if(showResult){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_vote, null);
				TextView tvTitle = (TextView) convertView.findViewById(R.id.item_vote_title);
				ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.item_vote_pb);
				TextView tvPersent = (TextView) convertView.findViewById(R.id.item_vote_persent);
				
				String voteTitle = voteItemTitle + "<font color=\"#56CAB2\"> ( " + voteItemCount + getString(R.string.vote_item_title_suffix) + " )</font>";
				
				tvTitle.setText(Html.fromHtml(voteTitle));
				
				if(voteTotalCount > 0){
					int persent = Math.round(voteItemCount * 100f / voteTotalCount);
					pb.setProgress(persent);
					tvPersent.setText(persent + "%");
				}else{
					pb.setProgress(0);
					tvPersent.setText("0%");
				}
				
			}else{
				if(!isMultiple){
					RadioButton rb = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_radiobutton, null);
					rb.setText(voteItemTitle);
					rb.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					// The check compares whole comma-separated ids, so an id that is contained
					// in another selected id is not shown as checked.
					if(!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
						rb.setChecked(true);
					}
					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							currentVoteId = voteId;
							// A radio button stores its id alone, without a comma. Unchecking does
							// nothing, because the group checks another button that then takes
							// over.
							if(isChecked){
								selectedVoteIds = voteItemId;
							}
						}
					});
					convertView = rb;
				}else if(isMultiple){
					CheckBox cb = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_checkbox, null);
					cb.setText(voteItemTitle);
					cb.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
					if(!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
						cb.setChecked(true);
					}
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// Ticking a box on a different vote first drops the old selection. A
							// new id is added with a trailing comma unless already present.
							// Unticking replaces ",id," by "," on a comma-prefixed copy, so "a,b,"
							// with a unticked becomes ",b," and then "b,".
							if(!StringUtils.isEmpty(currentVoteId) && !currentVoteId.equals(voteId)){
								selectedVoteIds = "";
							}
							currentVoteId = voteId;
							if(isChecked){
								if(StringUtils.isEmpty(selectedVoteIds)){
									selectedVoteIds = (voteItemId + ",");
								}else if(!("," + selectedVoteIds).contains("," + voteItemId + ",")){
									selectedVoteIds = (selectedVoteIds + voteItemId + ",");
								}
							}else{
								selectedVoteIds = ("," + selectedVoteIds).replace("," + voteItemId + ",", ",").substring(1);
							}
						}
					});
					convertView = cb;
				}
			}
			return convertView;
		}
		
	}

	/**
	 * A long-press shows a copy popup for the text view. The span text is taken with the flag true
	 * for the transmitted-tweet text view and false otherwise. The event is consumed.
	 */
	private OnLongClickListener copyLongClickListener = new OnLongClickListener() {
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public boolean onLongClick(final View tv) {
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(getActivity(), tv);
				copyPopuWindow.setDismissListener(new CopyPopuWindow.WindowDismissListener() {
					@Override
					public void dismiss() {
					}
				});
				
				copyPopuWindow.setTvOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
								if(tv.getId() == R.id.item_tweet_transmit_username)
									clipboardManager.setText(imageSpanUtils.getImageSpan((TextView)tv,true));
								else
									clipboardManager.setText(imageSpanUtils.getImageSpan((TextView)tv,false));
								copyPopuWindow.dismiss();
							}
				});
				copyPopuWindow.show();
			return true;
		}
	};
	
	class ReplyOnclickListener implements OnClickListener{
		
		TweetComment comment;
		TweetItem tweetItem;
		
		public ReplyOnclickListener(TweetComment comment,TweetItem tweetItem){
			this.comment = comment;
			this.tweetItem = tweetItem;
		}

		@Override
		public void onClick(View v) {
			// parentComment is set before the authorisation check. The reply prefix built from the
			// commenter's name goes to the input screen.
			parentComment = comment;
			if (isAuth()) {
				replyStr = getString(R.string.item_tweet_comment_reply, comment.getPublisherName());
				activeTweetItem = tweetItem;
				doComment(true);
			}else{
				UIhelper.showJoinClassDialog(getActivity(), null);
			}
			
		}
		
	}
	
	/**
	 * Routes download results to the handler by media type: audio to voice playback, anything else
	 * to the file-success path. A file that already exists hides the download box and is played or
	 * opened at once.
	 */
	private static class MediaListener implements MediaDownloadManager.OnMediaDownloadListener<FoxMedia> {

		private WeakReference<TweetView> context;
		
		private MediaListener(TweetView context){
			this.context = new WeakReference <TweetView>(context);
		}
		
		@Override
		public void onMediaDownloaded(FoxMedia foxMedia) {
			if(context.get() != null){
				Message msg = new Message();
				msg.obj = foxMedia;
				if(foxMedia instanceof FoxAudio){
					msg.what = R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
				}else{
					msg.what = R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
				}
				context.get().tweetHandler.sendMessage(msg);
			}
		}

		@Override
		public void onMediaAlreadyExist(FoxMedia foxMedia) {
			if(context.get() != null){
				context.get().hideDownloadView();
				if(foxMedia instanceof FoxAudio){
					Message msg = new Message();
					msg.what = R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
					msg.obj = foxMedia;
					context.get().tweetHandler.sendMessage(msg);
				}else{
					try {
						FileUtils.openFile(foxMedia.getUri(),context.get().getActivity());
					} catch (FileNotFoundException e) {
						FoxToast.showWarning(context.get().appContext, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
					}catch (ActivityNotFoundException e) {
						FoxToast.showWarning(context.get().appContext, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
					}
				}
			}
		}
		
	}
	/**
	 * A failure outside the tweet view raises a warning toast. The send banner appears only for
	 * uploads whose emotion id is at most 1. FINISHED hides it at once and merges the newest
	 * upload, while ERRED shows the failure text for 3000 ms.
	 */
	@Override
	public void onUploadStatusChanged(Tweet item, OperatingStatus status) {
		if (appContext.currViewType != ViewType.TWEET && status == OperatingStatus.ERRED) {
			showTipsMessage();
		}
		switch (status) {
		case RUNNING:
			if(item.getEmotionId() <= 1){
				showSendView(R.string.send_tweet_msg);
			}
			break;
		case FINISHED:
			HideDelayedSendView(0);
			break;
		case ERRED:
			if(item.getEmotionId() <= 1){
				showSendView(R.string.send_tweet_failed);
				HideDelayedSendView(3000);
			}
			break;
		}
	}
	/**
	 * The banner is changed inside a runnable posted to tweetHandler, not directly in the calling
	 * thread.
	 */
	private void showSendView(final int msgId) {
		tweetHandler.post(new Runnable(){
			@Override
			public void run() {
				sendviewContiner.setVisibility(View.VISIBLE);
				String uid = appContext.getHost().getId();
				String name = appContext.getHost().getName();
				bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(),uid), userFace);
				sendTips.setText(msgId);
 				userName.setText(name);
				
			}
		});
	}
	
	/**
	 * After the delay the banner is hidden, and the last completed upload job is removed and
	 * inserted at the top of the list as a cached item, then drawn and saved.
	 */
	private void HideDelayedSendView(long delayedTime) {
		tweetHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sendviewContiner.setVisibility(View.GONE);
				List<UploadJob<Tweet>> jobs = appContext.getUploadManager().getCompletedUploadJobs();
				if(jobs != null && jobs.size() > 0){
					Tweet tweet = jobs.remove(jobs.size()-1).getUploadData();
					if(tweet != null){
						TweetItem item = new TweetItem(tweet);
						item.setCache(true);
						appContext.getTweetItems().add(0, item);
						syncRefreshTweetView();
						flushCache();
					}
				}

			}
		} , delayedTime);
		
	}
	
	private void showTipsMessage() {
		tweetHandler.post(new Runnable() {
			
			@Override
			public void run() {
				FoxToast.showWarning(AppContext.getInstance(), R.string.send_tweet_failed, Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * Praise, delete and comment messages update the cached tweets through TweetModel or
	 * Gson-parsed extras, then post refreshRun. A new local tweet is inserted at index 0 inside a
	 * posted runnable, after its object has been read and the message recycled.
	 */
	@Override
	public void update(Observable observable, Object data) {
			if(data instanceof Message){
			Message msg  = (Message) data;
			 switch (msg.what) {
	         // Observer message codes: TYPE_PRAISE_MSG is praise, TYPE_FEED_DEL_MSG is a tweet
	         // refresh, TYPE_COMMENT_MSG is a comment, HAS_NEW_TWEET is a new local tweet,
	         // TYPE_VOTE_REFRESH is a vote. Everything else is ignored.
	         case MsgObservable.TYPE_PRAISE_MSG:
	             refreshPraiseCache((XmppMsg) msg.obj);
	             break;
	         case MsgObservable.TYPE_FEED_DEL_MSG:
	        	 	refreshTweetCache((String) msg.obj);
	             break;
	         case MsgObservable.TYPE_COMMENT_MSG:
	        	     refreshTweetCommentCache((String) msg.obj);
	             break;
	         case MsgObservable.HAS_NEW_TWEET:
	        	 	final TweetItem item = (TweetItem) msg.obj;
	        	 	msg.recycle();
	        	 	tweetHandler.post(new Runnable(){
						@Override
						public void run() {
							appContext.getTweetItems().add(0, item);
    	        			appContext.flushTweetCache();
        	        		syncRefreshTweetView();
						}
	        	 	});
	             break;
	         case MsgObservable.TYPE_VOTE_REFRESH:
	        	 	Vote vote = (Vote) msg.obj;
	        	 	refreshVoteCache(vote);
	             break;
	         default:
	             break;
			}	
		}
	}
	/**
	 * Only the first row holding this vote id is updated. Its voting flag is cleared and the
	 * redraw is posted.
	 */
	private void refreshVoteCache(Vote obj) {
		for (TweetItem item : appContext.getTweetItems()) {
			if (item.getVote() != null
					&& item.getVote().getId().equals(obj.getId())) {
				item.setVoting(false);
				item.setVote(obj);
				flushCache();
				tweetHandler.post(refreshRun);
				break;
			}
		}
	}

	/**
	 * The redraw is posted only when the model reports that the tweet changed.
	 */
	private void refreshTweetCache(String id) {
		TweetModel model = new TweetModel();
		if(model.refreshTweet(id)){
			tweetHandler.post(refreshRun);
		}
	}
	/**
	 * The comment extras are a JSON string parsed by Gson into CommentExtra before the model
	 * applies them.
	 */
	private void refreshTweetCommentCache(String extra) {
		if (extra != null) {
			CommentExtra pe = new Gson().fromJson(extra, CommentExtra.class);
			TweetModel model = new TweetModel();
			model.refreshTweetComment(pe, httpUtils.getHost());
			tweetHandler.post(refreshRun);
		}
	}
	/**
	 * The praise extras are parsed from JSON, and the sender's uid is filled in from the message
	 * itself.
	 */
	private void refreshPraiseCache(XmppMsg msg) {
		if (msg != null && msg.getExtras() != null) {
			PraiseExtra pe = new Gson().fromJson(msg.getExtras(), PraiseExtra.class);
			pe.setUid(msg.getFromUid());
			TweetModel model = new TweetModel();
			model.refreshTweetPraise(pe);
			tweetHandler.post(refreshRun);
		}
	}
	
	/**
	 * The adapter is refreshed only while the fragment is visible.
	 */
	public Runnable refreshRun = new Runnable(){

		@Override
		public void run() {
			if(isVisible())
				syncRefreshTweetView();
		}
		
	};
	
	private BaseTask.TaskListener<Boolean> mPubCommentListener = new BaseTask.TaskListener<Boolean>() {
		@Override
		public void onSuccess(Boolean resultOk) {
			if (resultOk) {
				syncRefreshTweetView();
			} else {
				FoxToast.showWarning(appContext, R.string.send_weike_comment_error, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			FoxToast.showWarning(appContext, exception.getMessage(), Toast.LENGTH_SHORT);
		}

	};
	/**
	 * PubCommentTask receives the text, the active tweet and the parent comment, which is null for
	 * a top-level comment. Its result goes to mPubCommentListener.
	 */
	private void pubComment(String words, TweetComment comment){
		PubCommentTask mTask = new PubCommentTask();
		mTask.setFeedListener(new DefaultFeedListener(lvTweets));
		mTask.setTaskListener(mPubCommentListener);
		mTask.execute(words, activeTweetItem, comment);
	}
	/**
	 * The input screen calls this through the listener set on appContext. A comment is published
	 * only when the "sendFlag" entry is true.
	 */
	@Override
	public void onSend(Map<String, Object> datas) {
		String words = (String) datas.get("words");
		boolean sendFlag = (Boolean) datas.get("sendFlag");
		if(sendFlag){
			pubComment(words, parentComment);
		}
	}
	
	/**
	 * The input screen opens with the active tweet's id and sendType 1, plus the reply prefix for
	 * replies. Unauthorised users get the join dialog instead.
	 */
	private void doComment(boolean isReply){
		if (isAuth()) {
			Intent intent = new Intent(getActivity(),ViewSoftInput.class);
			intent.putExtra("id", activeTweetItem.getId());
			intent.putExtra("sendType", 1);
			if(isReply){
				intent.putExtra("replyStr",replyStr);
			}
			startActivity(intent);
		}else{
			UIhelper.showJoinClassDialog(getActivity(), null);
		}
	}
	
	  /**
     * 广播接收器
     */
    private MessageReceiver broadcastReceiver = new MessageReceiver() {
        // Three actions are registered in onCreate, but only TWEET_HAS_NEW is handled here, by
        // starting a refresh.
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.belterix.Message.TWEET_HAS_NEW".equals(intent.getAction())) {  
            	lvTweets.startRefresh(); 
            }  
        }

		@Override
		protected ViewType getViewType() {
			return ViewType.TWEET;
		}  
    };
    
    private OnClickListener mRelateListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Before opening the related-to-me screen, an AT_HAS_NO broadcast is sent, limited to
			// this app's package.
			Intent intent2 = new Intent("cn.com.belterix.Message.AT_HAS_NO");  
            intent2.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent2);
			Intent intent = new Intent();
			intent.setClass(getActivity(), RelatedMeActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Parents and students are refused when the settings do not let them publish. The popup is
	 * built once: position 0 opens essay publishing, and any other position opens emotion
	 * publishing unless the setting stored under the host id already equals today's date string.
	 */
	private void showListPopup() {
		if ((appContext.getHost().isParent() || appContext.getHost()
				.isStudent()) && !setting.canPubEssay()) {
			FoxToast.showToast(appContext, R.string.publish_essay_refused,
					Toast.LENGTH_SHORT);
			return;
		}
		if (mListWindow == null) {
			mListWindow = new RTListWindow(getActivity());
			mListWindow.setList(createList());
			mListWindow
					.setWidth(appContext.getResources().getDimensionPixelSize(R.dimen.tweet_popup_width));
			mListWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						Intent intent = new Intent(getActivity(),
								NotePubView.class);
						intent.putExtra("key_main_menu_id",
								11);
						startActivity(intent);
					} else {
						if (DateUtils.formatDay(new Date()).equals(
								setting.getString(appContext.getHost().getId()))) {
							FoxToast.showToast(appContext,
									R.string.view_emotion_tweet_publish_failer,
									Toast.LENGTH_SHORT);
						} else {
							Intent intent = new Intent(getActivity(),
									NotePubView.class);
							intent.putExtra("key_main_menu_id",
									R.id.view_main_menu_note_emotion);
							startActivity(intent);
						}
					}
					mListWindow.dismiss();
				}
			});
		}
		mListWindow.show(rivPlus);
	}
	
	/**
	 * The list is built once. Its order fixes the positions used in showListPopup: 0 for essay and
	 * 1 for emotion.
	 */
	private List<OperItem> createList() {
		if (operItems == null) {
			operItems = new ArrayList<OperItem>();
			operItems.add(new OperItem(R.string.view_tweet_type_eassy,
					R.drawable.ic_popup_essay));
			operItems.add(new OperItem(R.string.emotion,
					R.drawable.ic_popup_emotion));
		}
		return operItems;
	}
}
