/*
 * Shows the class feed as a pull-to-refresh list fragment whose posts live in a shared list owned
 * by AppContext. That list is first filled from the local cache, then refreshed from the server
 * with newer posts and extended with older ones keyed by the last post's id. Network calls run on
 * a lazily created single-thread executor or on the app executor, and report back by sending
 * Messages to MyHandler, which applies them to the shared list and the views. TweetAdapter draws
 * every row straight from that list, so each change to it is followed by notifyDataSetChanged.
 * Per-row actions (praise, delete, vote, comment, voice playback, attachment download) keep their
 * target row in fields between the tap and the background result. Upload status, broadcasts and
 * MsgObservable updates feed the same list, and the scroll position is saved when the view is
 * destroyed and restored after a cache load.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.album.task.PubCommentTask;
import cn.com.belterix.clover.album.task.RefreshVoteTask;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.ExecutorProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.OnTweetActionAdapter;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.common.listener.OnTweetActionListener;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.dialog.RTListWindow;
import cn.com.belterix.tweet.entity.CommentExtra;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.clover.entity.OperItem;
import cn.com.belterix.tweet.entity.PraiseExtra;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.tweet.entity.VoteBean;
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
import cn.com.belterix.clover.model.TweetCommentItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.model.TweetModel;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.utils.upload.UploadJob;
import cn.com.belterix.clover.utils.upload.UploadObserver;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.RelationView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.lechat.core.model.XmppMsgController;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.activity.bean.ClassActivity;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.tweet.service.TweetCommentService;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocFragment;
import cn.com.belterix.util.LogUtils;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.stat.StatService;
import com.tools.CacheUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import cn.com.belterix.util.SharedPreferenceUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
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
 * Besides being a fragment, it receives upload progress through onUploadStatusChanged,
 * MsgObservable pushes through update, and text typed in the comment input screen through onSend,
 * which AppContext calls after setOnSendMessageListener(this).
 */
public class TweetView extends FoxIocFragment implements UploadObserver<Tweet>, Observer, OnSendMessageListener {

	/**
	 * Flag value placed in Message.arg1 and arg2 of a refresh result: arg1 equal to it makes the
	 * handler clear the list before merging, and arg2 equal to it forces the cache to be flushed.
	 */
	private static final int NEED_REFRESH = 1;
	/**
	 * After a refresh, a list holding fewer than this many posts gets its footers removed and
	 * setExistMoreData(true).
	 */
	public static final int LIMIT = 6;
	/**
	 * The "back to top" bar appears once the first visible list position is greater than 8, both
	 * while scrolling and when a saved position is restored.
	 */
	private static final int TOP_EDGE = 8;
	/**
	 * Page size asked of the server by both refresh and load-more. It is also the total-count
	 * threshold above which a refresh replaces the list, and the size the cache is trimmed to in
	 * saveListState.
	 */
	private static final int TWEETSLIMIT = 15;
	private AppContext appContext = AppContext.getInstance();
	private SettingManager setting;
	private SharedPreferenceUtils preferences = AppContext.getSharedPreferenceUtils();
	@ViewInject(id = R.id.header_back)
	private View back;
	@ViewInject(id = R.id.tv_back)
	private TextView tvBack;
	@ViewInject(id = R.id.header_title)
	private TextView title;
	@ViewInject(id = R.id.header_plus)
	private View rivPlus;
	@ViewInject(id = R.id.view_load_fail)
	private View loadFailView;

	@ViewInject(id = R.id.view_http_err)
	private View httpErrView;
	@ViewInject(id = R.id.refresh_page)
	private View refreshView;

	private View relateMeView;
	HeaderView headerView;
	
	@ViewInject(id = R.id.topBar)
	private View topBar;
	/* 班级空间 */
	@ViewInject(id = R.id.create_class)
	private TextView createTextView;
	@ViewInject(id = R.id.tweet_layout)
	private View tweetLayout;
	@ViewInject(id = R.id.add_class)
	private TextView addTextView;
	@ViewInject(id = R.id.tv1)
	private TextView addTtitle;
	@ViewInject(id = R.id.add_layout)
	private View addLayout;
	/**
	 * The pull-to-refresh list; it carries two header views added in onCreateView plus a removable
	 * load-more footer.
	 */
	private RefreshListView lvTweets;
	private View view;
	/**
	 * Tap-to-load footer; showLoadFooterView and removeAllFooterView take care that at most one
	 * copy of it is attached.
	 */
	private View footerView;
	private TweetAdapter adtTweets;
	@Inject
	private HttpUtils httpUtils;
	@Inject
	private TweetService tweetService;
	
	/**
	 * Created on first use by getExecutorService. Having a single thread means cache load, refresh
	 * and load-more run one after another in submission order.
	 */
	private ExecutorService executorService;
	private ExecutorProxy execProxy;
	/**
	 * Set from the total count reported on the first post of a refresh batch, and reset to 0 when
	 * a new refresh starts.
	 */
	private int newTweetCount = 0;
	@Inject
	private CacheUtils cacheUtilsForTweet;
	/**
	 * Backing list of the operations dialog adapter; it is cleared and refilled on each long
	 * press, so the dialog always shows the choices for the row just pressed.
	 */
	private List<TagItem> operationsList;
	private TagItem transTag;
	private TagItem deleteTag;
	private FoxListViewDialog dialogOperater;
	/**
	 * Adapter position of the row last tapped or long-pressed; -1 until then, and deleteTweet does
	 * nothing while it is negative.
	 */
	private int operateTweetItemIndex = -1;
	/**
	 * The post object captured on long press; deletion uses this object rather than the index, so
	 * later list changes do not change which post is deleted.
	 */
	private TweetItem operateTweetItem;
	/**
	 * Bytes of the current attachment saved so far; the save listener adds each chunk to it and
	 * cancel or success reset it to 0.
	 */
	private long currFileLength = 0;
	/**
	 * Full size of the current attachment reported by the download listener; flushDownloadRate
	 * shows 0 progress while it is 0.
	 */
	private long currFileTotalLength = 0;

	/**
	 * Attachment being downloaded; set when a file attachment is tapped and cleared to null on
	 * success or cancel.
	 */
	private FoxMedia currFile;

	/**
	 * Row whose vote is in flight, or -1; vote results use it to find the row to update.
	 */
	private int currentVoteTweetIndex = -1;
	/**
	 * Id of the vote the user is choosing in; a checkbox in a different vote clears
	 * selectedVoteIds.
	 */
	private String currentVoteId = null;
	/**
	 * The selection as vote item ids. Single choice holds one id; multiple choice holds ids each
	 * followed by a comma, as in "a,b,".
	 */
	private String selectedVoteIds = null;
	private TagItem accusationTag;
	/**
	 * Offset added to a post index to get its list position, used when a visible row is updated in
	 * place. Example: index 4 with first visible position 5 gives child (4 - 5) + 3 = 2.
	 */
	private int headerCount = 3;
	private ImageSpanUtils imageSpanUtils;
	private BitmapManager bitmapManager;
	private FoxConfirmDialog dialogTweetDeleteConfirm;
	private FoxConfirmDialog dialogCancelDownload;
	private Bitmap bmpErrorBitmap;
	/**
	 * When true at onCreateView, the fragment skips the cache and starts a network refresh right
	 * away.
	 */
	private boolean forceRefresh;
	/**
	 * Type filter passed to both loadTweets calls.
	 */
	private Tweet.TweetType tweetType;
	private Animation praiseAnim;
	private MediaDownloadManager mediaDownloadManager;
	/**
	 * Post whose voice button or comment area was tapped last; playAudio, doComment, pubComment
	 * and the voice-download check all read it.
	 */
	private TweetItem activeTweetItem;
	@ViewInject(id = R.id.widget_attachment_download_cancel)
	private ImageView tvFileDownloadCancel;
	@ViewInject(id = R.id.download_box)
	private View vFileDownload;
	@ViewInject(id = R.id.widget_attachment_download_icon)
	private ImageView ivFileDownloadIcon;
	@ViewInject(id = R.id.widget_attachment_download_rate)
	private TextView tvFileDownloadRate;
	@ViewInject(id = R.id.widget_attachment_download_title)
	private TextView tvFileDownloadTitle;
	@ViewInject(id = R.id.widget_attachment_download_pb)
	private ProgressBar pbFileDownload;
	/**
	 * Registered in onCreate for three actions, but it only acts on TWEET_HAS_NEW, which shows the
	 * refresh animation and starts a refresh.
	 */
	private MessageReceiver broadcastReceiver = new MessageReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.com.belterix.Message.TWEET_HAS_NEW".equals(intent.getAction())) {
				showRefreshView();
				refreshTweetItems(false);
			}
		}
		@Override
		protected ViewType getViewType() {
			return ViewType.TWEET;
		}
	};
	/**
	 * Loads the praise animation once and reuses it for every praise.
	 */
	private Animation getPraiseAnimtion() {
		if(praiseAnim == null)
			praiseAnim = AnimationUtils.loadAnimation(appContext, R.anim.applaud_anim);
		return praiseAnim;
	}
	/**
	 * Fetches the app-wide executor on first use; praise, delete and vote run there, not on the
	 * fragment's single-thread executor.
	 */
	private ExecutorProxy getExecutor() {
		if(execProxy == null)
			execProxy = appContext.getExecutor();
		return execProxy;
	}
	/**
	 * Public entry used by the retry button and outside callers; it does nothing until injection
	 * has set tweetService.
	 */
	public void refreshTweetItems() {
		if(tweetService != null) {
			showRefreshView();
			refreshTweetItems(false);
		}
	}
	/**
	 * Holds the fragment through a WeakReference so queued messages do not keep it alive, and
	 * drops messages once it is gone. Every message first hides the load-fail and network-error
	 * views.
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
				activity.hideLoadFail();
				activity.hideHttpErrPage();
				switch (msg.what) {
				// The full-page network error replaces the feed only when there is nothing to
				// show; with posts on screen the message is only a toast.
				case R.id.SHOW_NET_ERROR_PAGE:
					if(AppContext.getInstance().getTweetItems().size() == 0){
						activity.showNetErrPage();
					}else{
						String errorMsg = (String)msg.obj;
						activity.showErrorMessage(errorMsg);
					}
					break;
				case R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS:
					// arg1 is NEED_REFRESH when the server reported more new posts than one page,
					// so the old posts are dropped rather than joined to the new page.
					if (msg.arg1 == 1)
					{  
						AppContext.getInstance().getTweetItems().clear();
					}
					List<TweetItem> tempTweetItems = (List<TweetItem>) msg.obj;
					List<TweetItem> _items = AppContext.getInstance().getTweetItems();
					// Posts already in the list are taken out and then the whole batch is inserted
					// at the top, so a post returned again moves to the front with its new data.
					// Example: list [A,B,C] and batch [D,B] give [A,C], then [D,B,A,C].
					for (TweetItem tweetItem : tempTweetItems) {
						int index = _items.indexOf(tweetItem);
						if (index != -1)
							_items.remove(index);
					}

					_items.addAll(0, tempTweetItems);
					// refreshTweetDatas is always called and applies pending updates; the cache is
					// written when updates existed or arg2 asked for it.
					if (activity.refreshTweetDatas() || msg.arg2 == 1) {
						activity.flushCache();
					}
					activity.onTweetsRefreshedSuccess();
					
					// A short list gets no load-more footer.
					if(AppContext.getInstance().getTweetItems().size() < LIMIT) {
						activity.removeAllFooterView();
						activity.lvTweets.setExistMoreData(true);
					}
					
					break;

				// A failed refresh empties the shared list and redraws, leaving only the load-fail
				// view.
				case R.id.VIEW_STATE_TWEETS_REFRESH_FAILED:
					activity.hideRefreshView();
					activity.showLoadFail();
					activity.removeAllFooterView();
					AppContext.getInstance().getTweetItems().clear();
					activity.syncRefreshTweetView();
					break;
				case R.id.VIEW_STATE_TWEETS_NO_MORE:
					activity.lvTweets.noMoreDataToBeLoaded();
					activity.lvTweets.setExistMoreData(true);
					break;
				// Load-more results are appended at the end; an empty page arrives as
				// VIEW_STATE_TWEETS_NO_MORE instead.
				case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS:
					@SuppressWarnings("unchecked")
					List<TweetItem> list = (List<TweetItem>) msg.obj;
					if (!CollectionUtils.isEmpty(list)) {
						activity.appContext.getTweetItems().addAll(list);
						activity.flushCache();
					}
					activity.showTweetView();
					break;

				// obj is the Boolean from applyCachedTweets telling whether finished uploads were
				// merged and the cache needs rewriting; restoreList brings back the saved scroll
				// position.
				case R.id.VIEW_STATE_TWEETS_LOAD_CHCHE_SUCCESS:
					activity.showTweetView();
					activity.restoreList();
					if ((Boolean) msg.obj)
						activity.flushCache();
					break;

				case R.id.VIEW_STATE_TWEETS_LOAD_FAILED:
					activity.showTweetView();
					break;

				case R.id.VIEW_STATE_PRAISE_SUCCESS:
					TweetItem item = (TweetItem) msg.obj;
					activity.onTweetPraisedSuccessful(item, msg.arg1);
					break;

				case R.id.VIEW_STATE_TWEETS_ERROR:
					String errorMsg = (String) msg.obj;
					activity.showErrorMessage(errorMsg);
					break;

				case R.id.VIEW_STATE_DELETE_SUCCESS:
					// The post object from obj is looked up by its current index, so the right row
					// goes even if the list changed during the request; -1 means it is already
					// gone and is skipped.
					activity.onTweetDeletedSuccessful(activity.appContext.getTweetItems().indexOf(msg.obj));
					break;

				case R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
					FoxMedia file = (FoxMedia) msg.obj;
					activity.onFileDownloadSuccess(file);
					break;
				case R.id.VIEW_STATE_FILE_FLUSH_RATE:
					activity.flushDownloadRate();
					break;
				case R.id.VIEW_STATE_VOTE_SUCCESS:
					Vote vote = (Vote) msg.obj;
					activity.onVoteSuccess(vote);
					break;
				case R.id.VIEW_STATE_VOTE_FAIL:
					errorMsg = (String) msg.obj;
					activity.onVoteFail(errorMsg);
					break;
				case R.id.VIEW_STATE_NO_NEW_TWEETS:
					activity.onTweetsRefreshedSuccess();
					break;
				case R.id.VIEW_STATE_NEED_UPDATE:
					if (activity.refreshTweetDatas())
						activity.flushCache();

					activity.onTweetsRefreshedSuccess();
					break;
				case R.id.VIEW_STATE_TWEETS_REFRESH_COMPLETE:
					activity.hideRefreshView();
					activity.lvTweets.refreshingDataComplete();
					activity.sendRefreshedAction();
					break;
				case R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
					FoxAudio audio = (FoxAudio) msg.obj;
					// Plays only when the finished audio's URL matches the voice of the post last
					// tapped, so a late download for another row does not start playback.
					if (audio != null && activity.activeTweetItem != null && activity.activeTweetItem.getVoice() != null && activity.activeTweetItem.getVoice().getUrl().equals(audio.getUrl()))
						activity.playAudio();
					break;
				case R.id.VIEW_TWEETS_REFRESH_TOP:
					activity.lvTweets.setSelection(0);
					break;
				default:
					break;
				}// end switch
			}// end activity
		}
	}

	/**
	 * A Handler made with the no-argument constructor, bound to the looper of the thread that
	 * creates the fragment; all results are applied through it.
	 */
	private MyHandler tweetHandler = new MyHandler(this);
	/**
	 * Reset to 0 whenever playback starts and then written to the voice's progress.
	 */
	private int currentProgress;
	private Runnable loadCacheTask = new Runnable() {
		public void run() {
			loadTweetsFromCache();
		}
	};
	/**
	 * Runs on the app executor. The trailing comma left by multiple choice is cut first ("a,b,"
	 * becomes "a,b"), and onVoteFail puts it back if the vote fails.
	 */
	private Runnable voteRunnable = new Runnable() {
		@Override
		public void run() {
			if (selectedVoteIds.endsWith(","))
				selectedVoteIds = selectedVoteIds.substring(0, selectedVoteIds.length() - 1);
			try {
				// TweetException and HttpException both end as VIEW_STATE_VOTE_FAIL with the
				// exception message, which resets the voting row.
				Vote vote = tweetService.vote(appContext.getHost().getId(), currentVoteId, selectedVoteIds, getActivity());
				Message msg = new Message();
				msg.obj = vote;
				msg.what = R.id.VIEW_STATE_VOTE_SUCCESS;
				tweetHandler.sendMessage(msg);
			} 
			catch (TweetException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.obj = e.getMessage();
				msg.what = R.id.VIEW_STATE_VOTE_FAIL;
				tweetHandler.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.obj = e.getMessage();
				msg.what = R.id.VIEW_STATE_VOTE_FAIL;
				tweetHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Image loading is paused while the user drags or flings and resumed when the list settles;
	 * the idle state and every onScroll call are also passed on to the list itself.
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ImageLoader.getInstance().pause();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				ImageLoader.getInstance().pause();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				ImageLoader.getInstance().resume();
				lvTweets.onScrollStateChanged(view, scrollState);
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if(firstVisibleItem > TOP_EDGE){
				topBar.setVisibility(View.VISIBLE);
			}else{
				topBar.setVisibility(View.GONE);
			}
			
			lvTweets.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};
	private AnimationDrawable animCloverLoading;
	private boolean isRefreshVote;
	private String replyStr;
	private View sendviewContiner;
	private ImageView userFace;
	private TextView userName;
	private TextView sendTips;
	private View tweetSendView;
	@ViewInject(id = R.id.pull_to_refresh_header_view_icon)
	private View vCloverLoading;
	@ViewInject(id = R.id.pull_to_refresh_header_view)
	private View vRefreshHeaderView;
	private OnTweetActionListener mListener;
	private RTListWindow mListWindow;
	/**
	 * Vote id to post waiting for a RefreshVoteTask result; mTaskListener takes the post out when
	 * the new vote arrives.
	 */
	private Map<String, TweetItem> tweetItemMap = new HashMap<String, TweetItem>();
	/**
	 * Future of the last submitted refresh; a new refresh starts only after it is done.
	 */
	private Future<?> refreshTask;
	/**
	 * Player callbacks update the playing row in place instead of redrawing the whole list, and
	 * only when that row is on screen.
	 */
	private MediaplayerListener<TweetItem> mediaplayerListener = new MediaplayerListener<TweetItem>() {
		// True when the post's list position (index + headerCount) lies between the first and last
		// visible positions. Example: index 2 is position 5, visible for a window 4..10; an index
		// of -1 becomes position 2.
		private boolean needNotify(int audioPosition) {
			return (headerCount + audioPosition) <= lvTweets.getLastVisiblePosition() 
					&& (headerCount + audioPosition) >= lvTweets.getFirstVisiblePosition();
		}
		// Callbacks for posts that have left the shared list, or for no post, are ignored.
		private boolean needIgnore(TweetItem item) {
			return item == null || !appContext.getTweetItems().contains(item);
		}
		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(getActivity(), R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}
		@Override
		public void onVoiceStop(TweetItem item) {
			if(needIgnore(item))
				return;
			
			// Stopping resets the state to READY and progress to 0, so the next bind of the row
			// shows the play icon.
			item.setVoiceState(MediaState.READY);
			item.getVoice().setProgress(0);
			int index = appContext.getTweetItems().indexOf(item);
			if(needNotify(index)){
				int vis = lvTweets.getFirstVisiblePosition();
				int viewIndex = (index - vis) + headerCount;
				View view = lvTweets.getChildAt(viewIndex);
				if(view != null){
					ImageView play = (ImageView)view.findViewById(R.id.item_tweet_voice_play);
					ImageView animImage = (ImageView)view.findViewById(R.id.item_tweet_voice_anim_image);
					if(play != null){
						play.clearAnimation();						
						play.setImageResource(R.drawable.ic_tweet_voice_play);
						AnimationDrawable animVoicePlay = item.getVoicePlayAnimation(appContext, animImage);
						// Stopping and showing frame 0 puts the wave animation back to its resting
						// image.
						animVoicePlay.stop();
						animVoicePlay.selectDrawable(0);
					}
				}
			}
		}
		@Override
		public boolean onVoiceStart() {
			// Returns false when the current audio source is not a post in this list, and true
			// once the row has been set to PLAYING.
			TweetItem item = appContext.getCurrentAudioSource();
			if(needIgnore(item))
				return false;
			currentProgress = 0;
			
			item.setVoiceState(MediaState.PLAYING);
			item.getVoice().setProgress(currentProgress);
			int index = appContext.getTweetItems().indexOf(item);
			if(needNotify(index)){
				int vis = lvTweets.getFirstVisiblePosition();
				int viewIndex = (index - vis) + headerCount;
				View view = lvTweets.getChildAt(viewIndex);
				if(view != null){
					ImageView play = (ImageView)view.findViewById(R.id.item_tweet_voice_play);
					ImageView animImage = (ImageView)view.findViewById(R.id.item_tweet_voice_anim_image);
					if(play != null){
						play.clearAnimation();						
						play.setImageResource(R.drawable.ic_tweet_voice_pause);
						AnimationDrawable animVoicePlay = item.getVoicePlayAnimation(appContext, animImage);
						animVoicePlay.start();
					}
				}
			}
			return true;
		}
		@Override
		public void onVoiceProgress(int seconds) {
			// Only used to pause playback when the playing row scrolls out of the visible range;
			// the seconds value is not used.
			TweetItem item = appContext.getCurrentAudioSource();
			int index = appContext.getTweetItems().indexOf(item);
			// 播放项滚出可见区域时暂停
			if(!needNotify(index)){
				pause();
			}
		}
		@Override
		public boolean onVoicePrepare() {
			TweetItem item = AppContext.getInstance().getCurrentAudioSource();
			if(needIgnore(item))
				return false;
			item.setVoiceState(MediaState.PREPARING);
			int index = appContext.getTweetItems().indexOf(item);
			if(needNotify(index)){
				int vis = lvTweets.getFirstVisiblePosition();
				int viewIndex = (index - vis) + headerCount;
				View view = lvTweets.getChildAt(viewIndex);
				if(view != null){
					ImageView play = (ImageView)view.findViewById(R.id.item_tweet_voice_play);
					if(play != null){
						play.setImageResource(R.drawable.icon_media_loading_round_black);
						// While preparing, the play button shows a spinning loading icon;
						// onVoiceStart clears that animation again.
						Animation animLoading = item.getAnimCircle(appContext);
						play.startAnimation(animLoading);
					}
				}
			}
			return true;
		}
		@Override
		public void onVoicePause() {
			TweetItem item = AppContext.getInstance().getCurrentAudioSource();
			if(needIgnore(item))
				return;			
			item.setVoiceState(MediaState.PAUSED);	
			int index = appContext.getTweetItems().indexOf(item);
			if(needNotify(index)){
				int vis = lvTweets.getFirstVisiblePosition();
				int viewIndex = (index - vis) + headerCount;
				View view = lvTweets.getChildAt(viewIndex);
				if(view != null){
					ImageView play = (ImageView)view.findViewById(R.id.item_tweet_voice_play);
					ImageView animImage = (ImageView)view.findViewById(R.id.item_tweet_voice_anim_image);
					if(play != null){
						play.setImageResource(R.drawable.ic_tweet_voice_play);
						AnimationDrawable animVoicePlay = item.getVoicePlayAnimation(appContext, animImage);
						animVoicePlay.stop();
					}
				}
			}
		}
		@Override
		public void onVoiceChanged() {
			
		}
	};
	
	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/**
	 * Applies the server's pending changes (comment count, praise flag and count, like users,
	 * comments) to each post whose id is a key in the update map. Returns true whenever the map is
	 * non-empty, even if no post matched; the map itself is left as it is.
	 */
	private boolean refreshTweetDatas() {
		Map<String, UpdateData> updateDataMaps = appContext.getUpdataMaps();
		for (TweetItem item : appContext.getTweetItems()) {
			if (updateDataMaps.containsKey(item.getId())) {
				UpdateData updata = updateDataMaps.get(item.getId());
				// 更新点赞
				item.setCommentsCount(updata.getCommentCount());
				item.setLove(updata.getLove() == 1);
				item.setPraiseCount(updata.getLikeCount());

				if (!StringUtils.isEmpty(updata.getLikeUsers())) {
					List<LikeUser> users = new ArrayList<LikeUser>();
					// Like users arrive as a comma-separated name list; "x,y" becomes two LikeUser
					// objects holding only names.
					for (String name : updata.getLikeUsers().split(",")) {
						LikeUser user = new LikeUser();
						user.setName(name);
						users.add(user);
					}
					item.setLikeUsers(users);
				}
				// 更新评论
				if (!CollectionUtils.isEmpty(updata.getComments())) {
					List<TweetCommentItem> commentList = new ArrayList<TweetCommentItem>();
					for (TweetCommentDTO dto : updata.getComments()) {
						TweetCommentItem comment = dto.toTweetComment();
						commentList.add(comment);
					}
					item.setTweetCommentItems(commentList);
				}
			}
		}
		return updateDataMaps.size() > 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediaDownloadManager = MediaDownloadManager.getInstance(getActivity());
		mediaDownloadManager.setOnMediaDownloadListener(new MediaDownloadManager.OnMediaDownloadListener<FoxMedia>() {
			@Override
			public void onMediaDownloaded(FoxMedia foxMedia) {
				Message msg = new Message();
				msg.obj = foxMedia;
				if(foxMedia instanceof FoxAudio)
					msg.what = R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
				else
					msg.what = R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
				tweetHandler.sendMessage(msg);
			}
			@Override
			public void onMediaAlreadyExist(FoxMedia foxMedia) {
				hideDownloadView();
				if(foxMedia instanceof FoxAudio){
					Message msg = new Message();
					msg.what = R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS;
					msg.obj = foxMedia;
					tweetHandler.sendMessage(msg);
				}
				else {
					try {
						FileUtils.openFile(foxMedia.getUri(), getActivity());
					} catch (FileNotFoundException e) {
						FoxToast.showWarning(getActivity(), R.string.ex_file_not_found, Toast.LENGTH_SHORT);
					} catch (ActivityNotFoundException e) {
						FoxToast.showWarning(appContext, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
					}
				}
			}
		});
		this.setting = appContext.getSettingManager();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.belterix.Message.TWEET_HAS_NEW");
		filter.addAction("cn.com.belterix.Message.MESSAGE_RECEIVED");
		filter.addAction("cn.com.belterix.Message.AT_HAS_NO");
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public View onCreateView(FoxLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_tweets, null);
		initHeader();
		lvTweets = (RefreshListView) view.findViewById(R.id.view_tweets_listview);
		footerView = inflater.inflate(R.layout.list_footerview_layout, null);
		appContext.getUploadManager().registerRemoteObserver(this);
		imageSpanUtils = new ImageSpanUtils();
		bitmapManager = appContext.getBitmapManager();
		appContext.getTweetItems().clear();

		dialogTweetDeleteConfirm = new FoxConfirmDialog(getActivity(), R.string.item_tweet_delete_confirm_title, R.string.item_tweet_delete_confirm);
		dialogTweetDeleteConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			// The delete confirmation only starts deleteTweet; the post to delete was fixed at
			// long-press time.
			public void onClick(DialogInterface dialog, int which) {
				deleteTweet();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialogTweetDeleteConfirm.hide();
			}
		}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);

		dialogCancelDownload = new FoxConfirmDialog(getActivity(), R.string.file_download_cancel_title, R.string.file_download_cancel_content);
		dialogCancelDownload.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				cancelFileDownload();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialogCancelDownload.hide();
			}
		}).setPositiveButtonText(R.string.file_download_cancel_yes).setNegativeButtonText(R.string.file_download_cancel_no);
		lvTweets.setHorizontalScroll(true);
		// Pull-to-refresh asks the server for newer posts, and reaching the end asks for older
		// ones.
		lvTweets.setOnTaskDoingListener(new RefreshListView.OnTaskDoingListener() {
			@Override
			public void refreshingData(RefreshListView view) {
				refreshTweetItems(false);
			}
			@Override
			public void loadMoreData(RefreshListView view) {
				loadTweetItems();
			}
		});

		// The three operation tags are created once; the click handler tells them apart with
		// equals against these instances.
		operationsList = new ArrayList<TagItem>();
		transTag = new TagItem(getString(R.string.item_tweet_operation_republish_tweet));
		deleteTag = new TagItem(getString(R.string.item_tweet_operation_delete));
		accusationTag = new TagItem(getString(R.string.item_tweet_operation_accusation));

		ListDialogAdapter adtReceiver = new ListDialogAdapter(operationsList, false, getActivity(), false);
		dialogOperater = new FoxListViewDialog(getActivity(), R.string.operation, adtReceiver);
		dialogOperater.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
			@Override
			public void onDialogShow() {
				dialogOperater.flush();
			}
			@Override
			public void onDialogHide() {
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TagItem operationItem = operationsList.get(position);
				dialogOperater.dismiss();
				if (accusationTag.equals(operationItem)) {
					// Guards against the list having shrunk since the long press before the post
					// is read by index.
					if (appContext.getTweetItems().size() - 1 >= operateTweetItemIndex) {
						TweetItem tweetItem = appContext.getTweetItems().get(operateTweetItemIndex);
						// The report screen gets the post id, the owner's photo id, and the post
						// type in lower case.
						toReportView(tweetItem.getId(), tweetItem.getPhoto().getId(), tweetItem.getTweetType().toString().toLowerCase(Locale.ENGLISH));
					}
				} else if (transTag.equals(operationItem))
					doTransmit();
				else if (deleteTag.equals(operationItem))
					dialogTweetDeleteConfirm.show();
			}
		});
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer removes it and starts load-more; showLoadFooterView adds it
				// back when results arrive.
				lvTweets.removeFooterView(footerView);
				lvTweets.loadMoreDataComplete();
				loadTweetItems();
			}
		});
		relateMeView = View.inflate(appContext, R.layout.item_relate_home, null);
		relateMeView.setOnClickListener(mRelateListener);
		// Headers are added in this order: the related-to-me entry, then the sending banner.
		lvTweets.addHeaderView(relateMeView);
		tweetSendView = View.inflate(appContext, R.layout.view_send_tweet, null);
		sendviewContiner = tweetSendView.findViewById(R.id.view_send_continer);
		userFace = (ImageView) tweetSendView.findViewById(R.id.view_send_photo);
		userName = (TextView) tweetSendView.findViewById(R.id.view_send_username);
		sendTips = (TextView) tweetSendView.findViewById(R.id.view_send_tips);

		lvTweets.addHeaderView(tweetSendView);

		tvFileDownloadCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel dialog names the file being downloaded, which is only reachable while
				// currFile is set.
				dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
				dialogCancelDownload.show();
			}
		});
		topBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tweetHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
			}
		});
		// Starts receiving comment, praise, delete and vote pushes; onDestroyView removes the
		// observer.
		MsgObservable.getInstance().addObserver(this);
		if(forceRefresh) {
			showRefreshView();
			refreshTweetItems(false);
		} else {
			
			// isAsync is switched on by saveListState after the user scrolled far down, so a long
			// cache is then read off the main thread behind the loading animation instead of
			// inline.
			boolean isAsync = setting.getBoolean("isAsync");
			if(isAsync){
				showRefreshView();
				getExecutorService().execute(loadCacheTask);
			}else {
				loadCacheTask.run();
			}
		}
		// The player listener is unbound in onDestroy, not in onDestroyView.
		appContext.bindPlayerListener(mediaplayerListener);
		// Makes this fragment the receiver of comment text from the input screen; cleared in
		// onDestroyView.
		appContext.setOnSendMessageListener(this);
		return view;
	}

	/**
	 * Pops the fragment back stack of the host activity when there is one.
	 */
	private void exitPage() {
		Main main = ((Main) getActivity());
		if (main != null) {
			main.getSupportFragmentManager().popBackStack();
		}
	}

	private void initHeader() {
		title.setText(R.string.view_title_class_ring);
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPage();
			}
		};
		tvBack.setOnClickListener(l);
		back.setOnClickListener(l);
		// The plus button is shown only when OperAuthorVerify passes, and it opens the publish
		// menu only when publishing essays is allowed.
		if(appContext.OperAuthorVerify()) {
			rivPlus.setVisibility(View.VISIBLE);
			rivPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!appContext.isPublishEssay()) {
						FoxToast.showToast(appContext, R.string.publish_essay_refused, Toast.LENGTH_SHORT);
					} else {
						showListPopup();
					}
				}
			});
		} 
		tvBack.setVisibility(View.VISIBLE);
		tvBack.setTag("tag2");
		XmppMsgController.Factory.create(0).attachView(tvBack);
	}

	private void doTransmit() {
		// Members get the share screen with the long-pressed row's index; others are asked to join
		// a class.
		if(isAuth()){
			Intent intent = new Intent(getActivity(), ShareView.class);
			intent.putExtra("key_tweet_index", operateTweetItemIndex);
			intent.putExtra("key_view_type", ViewType.MAIN.toString());
			startActivity(intent);
		}else{
			UIhelper.showJoinClassDialog(getActivity(), null);
		}
	}

	/**
	 * 是否已经加入班级
	 * @return
	 */
	private boolean isAuth() {
		// True for class members and for authenticated teacher accounts; praise, comment and share
		// all check it.
		return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
	}

	private void showRefreshView() {
		// First scrolls to the top through the handler. With no posts yet the full-screen loading
		// animation plays; otherwise the list's own pull header animates.
		if (lvTweets != null) {
			tweetHandler.sendEmptyMessage(R.id.VIEW_TWEETS_REFRESH_TOP);
			if(CollectionUtils.isEmpty(appContext.getTweetItems())){
				vRefreshHeaderView.setVisibility(View.VISIBLE);
				animCloverLoading = (AnimationDrawable) vCloverLoading.getBackground();
				animCloverLoading.start();
			}else{
				lvTweets.showHeaderView();
				lvTweets.startLoadingAnimation();// 刷新动画
			}
		}
	}

	private void hideRefreshView() {
		// Stops the full-screen animation only if it is running; the view is hidden either way.
		if(animCloverLoading != null && animCloverLoading.isRunning())
			animCloverLoading.stop();
		vRefreshHeaderView.setVisibility(View.GONE);
	}

	private void hideHttpErrPage() {
		// The retry click is removed when the error page hides and set again when it shows, so it
		// is only live while visible.
		if (httpErrView.getVisibility() == View.VISIBLE) {
			httpErrView.setVisibility(View.GONE);
			refreshView.setOnClickListener(null);
		}
	}

	private void showNetErrPage() {
		if (httpErrView.getVisibility() == View.GONE) {
			httpErrView.setVisibility(View.VISIBLE);
			refreshView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshTweetItems();
				}
			});
		}
	}

	/**
	 * Reads the cache either on the caller's thread or on the single executor (see onCreateView);
	 * the list and views are changed on the main thread. When the cache is empty it falls back to
	 * a network refresh.
	 */
	private void loadTweetsFromCache() {
		final List<TweetItem> tweets = tweetService.loadTweetFromCache(appContext
				.getTweetCacheName());
		tweetHandler.post(new Runnable() {
			@Override
			public void run() {
				applyCachedTweets(tweets);
			}
		});
	}

	/**
	 * Runs on the handler's thread. With a non-empty cache, completed uploads are walked from last
	 * to first, each removed from the returned job list and added as a cache post unless already
	 * present, and then the cached posts are appended after them.
	 */
	private void applyCachedTweets(List<TweetItem> tweets) {
		List<UploadJob<Tweet>> jobs = appContext.getUploadManager()
				.getCompletedUploadJobs();
		boolean refreshCache = false;
		if (!CollectionUtils.isEmpty(tweets)) {
			for (int i = jobs.size() - 1; i >= 0; i--) {
				Tweet tweet = jobs.remove(i).getUploadData();
				if (tweet != null) {
					if (!appContext.getTweetItems().contains(tweet)) {
						TweetItem item = new TweetItem(tweet);
						item.setCache(true);
						appContext.getTweetItems().add(item);
					}
					// refreshCache is set for every upload that had data, even one already in the
					// list, and it tells the handler to rewrite the cache.
					refreshCache = true;
				}
			}
			appContext.getTweetItems().addAll(tweets);
			tweetHandler
					.obtainMessage(R.id.VIEW_STATE_TWEETS_LOAD_CHCHE_SUCCESS,
							refreshCache).sendToTarget();
		} else {
			// An empty cache falls back to a network refresh.
			showRefreshView();
			refreshTweetItems(false);
		}
	}

	private long getLastUpdateTime() {
		// Stored refresh time passed to the server as the last update time of each refresh.
		return preferences
				.getLong("key_refresh_date");
	}

	private void loadTweetItems() {
		// Runs on the single-thread executor, so it waits for a running refresh.
		getExecutorService().execute(new Runnable() {
			@Override
			public void run() {

				String nextId = null;

				// The id of the last post is the cursor for the next page; with an empty list it
				// stays null.
				if (!CollectionUtils
						.isEmpty(appContext.getTweetItems()))
					nextId = appContext.getTweetItems()
							.get(appContext.getTweetItems().size() - 1).getId();
				try {
					List<TweetItem> tweets = tweetService.loadTweets(null,
							nextId, -1l, TWEETSLIMIT, tweetType);
					if (!CollectionUtils.isEmpty(tweets)) {
						Message msg = tweetHandler.obtainMessage(
								R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS, tweets);
						msg.sendToTarget();
					} else {
						tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_NO_MORE);
					}
				} catch (Exception e) {
					tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_FAILED);
					sendErrorMessage(e.getMessage());
				}

			}
		});
	}

	public ExecutorService getExecutorService() {
		// Created on first use with one worker thread.
		if (executorService == null)
			executorService = Executors.newSingleThreadExecutor();
		return executorService;
	}

	/**
	 * Returns the id of the newest item that came from the server. Cache items (local uploads)
	 * have no server position to refresh from. When every item is a cache item, null is returned.
	 */
	private String getLatelyId() {
		List<TweetItem> items = appContext.getTweetItems();
		int i = 0;
		while (i < items.size() && items.get(i).isCache())
			i++;
		return i < items.size() ? items.get(i).getId() : null;
	}
	
	/**
	 * Skipped while the previous refresh is still pending, so repeated pulls and broadcasts
	 * collapse into one request. The flag makes the handler write the cache even when nothing else
	 * would.
	 */
	private void refreshTweetItems(final boolean foceRefreshCache) {
		if(refreshTask == null || refreshTask.isDone()) {
			newTweetCount = 0;
			refreshTask = getExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					List<TweetItem> tweets;
					String preId = null;
					try {
						// The newest server post is the lower bound; with an empty list preId
						// stays null and the server returns the latest page.
						if (!CollectionUtils.isEmpty(appContext.getTweetItems()))
							preId = getLatelyId();
						tweets = tweetService.loadTweets(preId, null, getLastUpdateTime(), TWEETSLIMIT, tweetType);
					} catch (Exception e) {
						// Any failure of the request goes to SHOW_NET_ERROR_PAGE, which shows the
						// error page or a toast depending on whether posts are on screen.
						Message msg = tweetHandler.obtainMessage(R.id.SHOW_NET_ERROR_PAGE,
								e.getMessage());
						msg.sendToTarget();
						return;
					}

					if (!CollectionUtils.isEmpty(tweets)) {
						// The total count travels on the first post of the batch. Example: with a
						// page size of 15 and 20 new posts, arg1 is set and the list is replaced
						// by the 15 returned posts.
						newTweetCount = tweets.get(0).getTotalCount();
						Message msg = tweetHandler.obtainMessage(
								R.id.VIEW_STATE_TWEETS_REFRESH_SUCCESS, tweets);
						//当前服务器数据总量大于TWEETSLIMIT
						if(newTweetCount > TWEETSLIMIT) msg.arg1 = NEED_REFRESH;
						// For a non-empty batch this sets arg2 whenever the shared list exists, so
						// such a refresh is normally written to the cache.
						if (!CollectionUtils.isEmpty(tweets)
								&& appContext.getTweetItems() != null)
							msg.arg2 = NEED_REFRESH;
						
						if(foceRefreshCache) msg.arg2 = NEED_REFRESH;
						
						tweetHandler
								.sendMessage(msg);
					} else {
						// With no new posts, pending updates still need to be applied
						// (NEED_UPDATE); otherwise only the refresh animation ends.
						if (appContext.getUpdataMaps().size() > 0) {
							tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_NEED_UPDATE);
						} else {
							//如果tweet list 为空
							tweetHandler
									.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_REFRESH_COMPLETE);
						}
					}
				}
			});
		}
	}

	/**
	 * The adapter is created on the first result and later results only redraw; both refresh and
	 * load-more spinners are ended, and the footer is added last.
	 */
	private void onTweetsRefreshedSuccess() {
		hideRefreshView();
		if (adtTweets == null) {
			adtTweets = new TweetAdapter();
			lvTweets.setAdapter(adtTweets);
			lvTweets.setOnScrollListener(onScrollListener);
			
			if(animCloverLoading != null){
				vRefreshHeaderView.setVisibility(View.GONE);
				animCloverLoading.stop();
				animCloverLoading = null;
			}
		} else {
			syncRefreshTweetView();
		}
		lvTweets.refreshingDataComplete();
		lvTweets.loadMoreDataComplete();
		
		if(!CollectionUtils.isEmpty(appContext.getTweetItems())) {
			// The new-feed counter is reset only when there is something on screen.
			sendRefreshedAction();
		}
		appContext.dismissMsgState(0);
		// 最后，添加刷新页脚
		showLoadFooterView();
	}

	private void sendRefreshedAction() {
		// Resets and refreshes the new-feed badge only when the counter shows unseen posts.
		if(XmppMsgController.tweetCounter.get() > 0) {
			XmppMsgController.Factory.create(0).resert(SysType.NEW_FEED);
			XmppMsgController.Factory.create(0).refresh();
		}
	}

	private void saveListState() {
		// Saves the top offset of the first child and the first visible position for restoreList.
		View view = lvTweets.getChildAt(0);
		if (view != null) {
			int top = view.getTop();
			int firstVis = lvTweets.getFirstVisiblePosition();
			setting.setTweetTopOffet(top);
			setting.setTweetVisPos(firstVis);
			int size = appContext.getTweetItems().size();
			// With more than 15 posts and the list at or near the top (positions 0 to
			// headerCount), the cache is cut to 15. Example: 40 posts with first visible 2 keeps
			// 15. Beyond position 75, later cache loads are switched to the executor instead.
			if (size > TWEETSLIMIT) {// 判断是否需要减少缓存
				if (firstVis >= 0 && firstVis <= headerCount) {
					appContext.flushTweetCache(TWEETSLIMIT);
				} else if (firstVis > 75) {
					setting.putConfig("isAsync", true);
				}
			}
		}

	}

	private void restoreList() {
		// Re-applies the position and offset saved by saveListState, showing the top bar first if
		// the position is past TOP_EDGE.
		int top = setting.getTweetTopOffet();
		int position = setting.getTweetVisPos();
		if(position > TOP_EDGE) {
			topBar.setVisibility(View.VISIBLE);
		}
		lvTweets.setSelectionFromTop(position, top);
	}

	/**
	 * Same adapter setup as onTweetsRefreshedSuccess, used after cache and load-more results; it
	 * does not end the pull-to-refresh state.
	 */
	private void showTweetView() {
		if (adtTweets == null) {
			adtTweets = new TweetAdapter();
			lvTweets.setAdapter(adtTweets);
			lvTweets.setOnScrollListener(onScrollListener);
			
			if (animCloverLoading != null) {
				vRefreshHeaderView.setVisibility(View.GONE);
				animCloverLoading.stop();
				animCloverLoading = null;
			}
		} else {
			syncRefreshTweetView();
		}
		lvTweets.loadMoreDataComplete();
		showLoadFooterView();
	}

	private void showLoadFooterView() {
		// The footer is offered only when the last visible position plus one reaches the post
		// count. Example: 10 posts with last visible position 12 gets a footer. The
		// remove-then-add keeps exactly one copy attached.
		if ((lvTweets.getLastVisiblePosition() + 1) >= appContext.getTweetItems().size()) {
			lvTweets.removeFooterView();
			/* 先判断footer是否存在，已经存在的话先移除 */
			int count = lvTweets.getFooterViewsCount();
			if (count > 0)
				lvTweets.removeFooterView(footerView);
			
			lvTweets.addFooterView(footerView);
		}
	}

	private void syncRefreshTweetView() {
		// Does nothing before the adapter exists, so early calls are harmless.
		if (adtTweets != null)
			adtTweets.notifyDataSetChanged();
	}

	private void removeAllFooterView() {
		lvTweets.removeFooterView();
		int count = lvTweets.getFooterViewsCount();
		if (count > 0) {
			lvTweets.removeFooterView(footerView);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.trackEndPage(appContext,
				getString(R.string.widget_footer_tweet));
	}

	List<OperItem> operItems;
	/**
	 * Built once; position 0 is the essay entry and position 1 the emotion entry, which the
	 * popup's click handler relies on.
	 */
	private List<OperItem> createList() {
		if (operItems == null) {
			operItems = new ArrayList<OperItem>();
			operItems.add(new OperItem(R.string.view_tweet_type_eassy, R.drawable.ic_popup_essay));
			operItems.add(new OperItem(R.string.emotion, R.drawable.ic_popup_emotion));
		}
		return operItems;
	}
	@SuppressWarnings("deprecation")
	private void showListPopup() {
		// Parents and students also need canPubEssay from the settings before the menu opens.
		if (appContext.getHost().isParent() || appContext.getHost().isStudent()) {
			if (!setting.canPubEssay()) {
				FoxToast.showToast(appContext, R.string.publish_essay_refused, Toast.LENGTH_SHORT);
				return;
			}
		}
		if (mListWindow == null) {
			mListWindow = new RTListWindow(getActivity());
			mListWindow.setList(createList());
			mListWindow.setWidth(appContext.getResources().getDimensionPixelSize(R.dimen.tweet_popup_width));
			mListWindow.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == 0) {
						Intent intent = new Intent(TweetView.this.getActivity(), NotePubView.class);
						intent.putExtra("key_main_menu_id", 11);
						startActivity(intent);
					} else if (DateUtils.formatDay(new Date()).equals(setting.getString(appContext.getHost().getId()))) {
						FoxToast.showToast(appContext, R.string.view_emotion_tweet_publish_failer, Toast.LENGTH_SHORT);
					} else {
						Intent intent = new Intent(TweetView.this.getActivity(), NotePubView.class);
						intent.putExtra("key_main_menu_id", R.id.view_main_menu_note_emotion);
						startActivity(intent);
					}
					mListWindow.dismiss();
				}
			});
		}
		mListWindow.show(rivPlus);
	}

	private void flushCache() {
		appContext.flushTweetCache();
	}

	/**
	 * Stops other players, then acts as a toggle: while playing a different post it switches to
	 * the active one, while playing the same post (or none bound) it pauses, and when idle it
	 * binds and plays.
	 */
	private void playAudio() {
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

	public void pause() {
		// Pauses only when something is playing; onVoiceProgress calls it when the playing row
		// scrolls away.
		if (getMediaPlayerInstance().isPlaying())
			getMediaPlayerInstance().pause();
	}

	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return AppContext.getInstance().getOpenMediaPlayer();
	}

	private void praise(TweetItem praiseItem, int position) {
		// At most one praise request per post id is started: a status of null or FINISHED lets a
		// new one start, RUNNING blocks it.
		ThreadStatus status = appContext.getPraiseIdMap().get(praiseItem.getId());
		if (praiseItem != null && (status == null || status == ThreadStatus.FINISHED))
			mFuture = getExecutor().subit(new Praise(position, praiseItem));
	}

	private Future<?> mFuture;

	/**
	 * Runs on the app executor and changes the post's love flag, count and like users before the
	 * result reaches the main thread; position comes back in arg1 for the in-place redraw.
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
			PraiseResultDTO result;
			appContext.getPraiseIdMap().put(praiseItem.getId(),
					ThreadStatus.RUNNING);
			try {
				result = tweetService.praise(appContext.getHost().getId(),
						praiseItem.getModule(), praiseItem.getId(), getActivity());
			} catch (Exception e) {
				// On failure the status entry is removed, so the user can tap again.
				appContext.getPraiseIdMap().remove(praiseItem.getId());
				sendErrorMessage(e.getMessage());
				return;
			}
			if (result == null)
				appContext.getPraiseIdMap().remove(praiseItem.getId());
			else {
				boolean isLove = result.getLove() == 1;

				praiseItem.setLove(isLove);
				praiseItem.setPraiseCount(result.getCount());
				// add user
				if (isLove) {
					// Praising puts the host at the front of the like users; removing a praise
					// takes out a LikeUser built the same way, which depends on LikeUser equality.
					praiseItem.getLikeUsers().add(
							0,
							new LikeUser(appContext.getHost().getId(),
									appContext.getHost().getName(), null));
				} else
					praiseItem.getLikeUsers().remove(
							new LikeUser(appContext.getHost().getId(),
									appContext.getHost().getName(), null));

				// A count of 0 clears the like users whatever the steps above left.
				if (result.getCount() == 0)
					praiseItem.getLikeUsers().clear();

				flushCache();
				Message msg = tweetHandler.obtainMessage(
						R.id.VIEW_STATE_PRAISE_SUCCESS, praiseItem);
				msg.arg1 = position;
				msg.sendToTarget();
			}
		}
	}
	/**
	 * Runs on the app executor with the post captured at long press.
	 */
	private class DeleteRunnable implements Runnable {

		TweetItem operItem;

		DeleteRunnable(TweetItem operItem) {
			this.operItem = operItem;
		}

		@Override
		public void run() {

			try {
				// The item chosen by the user is used, so list changes since then do not matter.
				tweetService.deleteTweet(appContext.getHost().getId(),
						operItem, getActivity());
			} catch (Exception e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			}
			// The item goes back in obj, and the handler removes it from the list by its current index.
			tweetHandler.obtainMessage(R.id.VIEW_STATE_DELETE_SUCCESS, operItem).sendToTarget();
		}

	}

	/**
	 * Requires a row to have been chosen; the delete uses operateTweetItem, not the index.
	 */
	private void deleteTweet() {
		if (operateTweetItemIndex >= 0)
			getExecutor().execute(new DeleteRunnable(operateTweetItem));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Marks the praise FINISHED so the next tap on this post can start a new request.
	 */
	private void onTweetPraisedSuccessful(TweetItem praisedTweetItem, int position) {
		showPraiseAnimation(praisedTweetItem, position);
		if (praisedTweetItem.isLove())
			FoxToast.showToast(appContext,
					R.string.item_tweet_praise_success, Toast.LENGTH_SHORT);
		else
			FoxToast.showToast(appContext,
					R.string.item_tweet_cancel_praise_success, Toast.LENGTH_SHORT);
		appContext.getPraiseIdMap().put(praisedTweetItem.getId(),
				ThreadStatus.FINISHED);

	}

	/**
	 * Updates the visible row in place; a row off screen falls back to a full redraw.
	 */
	private void showPraiseAnimation(TweetItem praisedTweetItem, int position) {
		int vis = lvTweets.getFirstVisiblePosition();
		int viewIndex = (position - vis) + headerCount;
		View view = lvTweets.getChildAt(viewIndex);
		if (view != null) {
			ImageView praiseView = (ImageView) view.findViewById(R.id.item_tweet_praise_icon);
			Button textView = (Button) view.findViewById(R.id.item_tweet_praise);
			TextView likeUserText = (TextView) view.findViewById(R.id.love_text);
			if (praiseView != null) {
				String likeUserString = "";
				if (praisedTweetItem.isLove()) {
					praiseView.setImageResource(R.drawable.ic_praise_p);
					praiseView.startAnimation(getPraiseAnimtion());
				} else {
					praiseView.setImageResource(R.drawable.ic_praise_n);
				}
				textView.setText(praisedTweetItem.getPraiseCount() + "");
				if (!CollectionUtils.isEmpty(praisedTweetItem.getLikeUsers())) {
					// At most five names are listed. Example: six like users give the first five
					// joined by commas followed by the think_praise text; the leading comma is cut
					// off afterwards.
					int i = 0;
					for (LikeUser user : praisedTweetItem.getLikeUsers()) {
						likeUserString += "," + user.getName();
						// 最多列出5个点赞的人
						if (++i == 5) {
							likeUserString += getString(R.string.think_praise);
							break;
						}
					}
					likeUserString = likeUserString.substring(1);
					likeUserText.setVisibility(View.VISIBLE);
					likeUserText.setText(likeUserString);
					return;
				}
				// Reached only when there are no like users, so the like line is hidden.
				likeUserText.setVisibility(View.GONE);
			}
		} else {
			syncRefreshTweetView();
		}
	}

	private void onTweetDeletedSuccessful(int index) {
		// A negative index means the post is already gone, so only the toast is shown.
		if (index >= 0 && appContext.getTweetItems().remove(index) != null) {
			flushCache();
			adtTweets.notifyDataSetChanged();
		}
		FoxToast.showToast(appContext, R.string.item_tweet_delete_successful,
				Toast.LENGTH_SHORT);
	}

	/**
	 * Callable from worker threads; the toast is shown when the handler runs the message.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg = new Message();
		msg.what = R.id.VIEW_STATE_TWEETS_ERROR;
		msg.obj = errorMsg;
		tweetHandler.sendMessage(msg);
	}

	private void showErrorMessage(String errorMsg) {
		// Also ends a pull-to-refresh that is in progress and hides the loading view; the toast is
		// skipped for an empty message or a detached fragment.
		lvTweets.refreshingDataComplete();
		if (!StringUtils.isEmpty(errorMsg) && getActivity() != null)
			FoxToast.showWarning(getActivity(), errorMsg, Toast.LENGTH_SHORT);
		hideRefreshView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		appContext.getUploadManager().deregisterRemoteObserver(this);
		MsgObservable.getInstance().deleteObserver(this);
		appContext.setOnSendMessageListener(null);
		if(mFuture != null && !mFuture.isDone()) mFuture.cancel(true);
		tweetHandler.removeCallbacksAndMessages(null);
        saveListState();
	}
	private void flushDownloadRate() {
		// Progress is a whole percent. Example: 512 of 2048 bytes gives 25; with no total yet it
		// stays 0.
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length,
				strCurr, strTotal));

		int progress = 0;
		if (currFileTotalLength > 0)
			progress = (int) (currFileLength * 100 / currFileTotalLength);
		pbFileDownload.setProgress(progress);
	}

	private void showDownloadView(Attachment.Type type, String fileName) {
		// The icon is chosen from the attachment type; other types keep the previous icon.
		vFileDownload.setVisibility(View.VISIBLE);
		if (type == Attachment.Type.DOC)
			ivFileDownloadIcon
					.setBackgroundResource(R.drawable.icon_file_doc);
		else if (type == Attachment.Type.PPT)
			ivFileDownloadIcon
					.setBackgroundResource(R.drawable.icon_file_ppt);
		else if (type == Attachment.Type.XLS)
			ivFileDownloadIcon
					.setBackgroundResource(R.drawable.icon_file_xls);
		else if (type == Attachment.Type.TXT)
			ivFileDownloadIcon
					.setBackgroundResource(R.drawable.icon_file_txt);
		else if (type == Attachment.Type.ZIP)
			ivFileDownloadIcon
					.setBackgroundResource(R.drawable.icon_file_rar);
		tvFileDownloadTitle.setText(fileName);
		tvFileDownloadRate
				.setText(getString(R.string.file_download_length, "0B", "0B"));
	}

	private void hideDownloadView() {
		tvFileDownloadRate
				.setText(getString(R.string.file_download_length, "0B", "0B"));
		vFileDownload.setVisibility(View.GONE);
	}

	private void toReportView(String targetTweetId, String targetUid, String type) {
		Intent intent = new Intent(getActivity(), ReportView.class);
		intent.putExtra("key_tweet_id", targetTweetId);
		intent.putExtra("key_target_uid", targetUid);
		intent.putExtra("key_tweet_type", type);
		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (vFileDownload.getVisibility() == View.VISIBLE) {
			dialogCancelDownload.setContent(getString(
					R.string.file_download_cancel_content,
					currFile.getFileName()));
			dialogCancelDownload.show();
		} else
			exitPage();
		return true;
	}
	private void onFileDownloadSuccess(FoxMedia file) {
		// After the file is opened, the download state is reset so the next attachment starts from
		// zero.
		FoxToast.showToast(appContext, appContext.getString(
				R.string.file_download_success, file.getFileName()),
				Toast.LENGTH_SHORT);
		try {
			FileUtils.openFile(file.getUri(), getActivity());
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(getActivity(), R.string.ex_file_not_found,
					Toast.LENGTH_SHORT);
		} catch (ActivityNotFoundException e) {
			FoxToast.showWarning(appContext, R.string.ex_file_not_open,
					Toast.LENGTH_SHORT);
		}
		currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
		vFileDownload.setVisibility(View.GONE);
	}

	private void cancelFileDownload() {
		// Cancels the download and deletes both the file and its ".tmp" partial file.
		mediaDownloadManager.cancelDownload(0);
		if(currFile != null) {
			FileUtils.deleteFile(currFile.getUri());
			FileUtils.deleteFile(currFile.getUri() + ".tmp");
		}
		hideDownloadView();
		dialogCancelDownload.hide();
		currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
	}

	/**
	 * Needs both a vote id and a selection; without them the row's voting flag is cleared so the
	 * button works again.
	 */
	private void vote() {
		if (StringUtils.isEmpty(currentVoteId) || StringUtils.isEmpty(selectedVoteIds)) {
			if (currentVoteTweetIndex >= 0) {
				((TweetItem) appContext.getTweetItems().get(currentVoteTweetIndex)).setVoting(false);
				syncRefreshTweetView();
			}
			FoxToast.showWarning(getActivity(),
					R.string.ex_vote_msg_not_found, Toast.LENGTH_SHORT);
			return;
		}
		
		getExecutor().execute(voteRunnable);
	}

	/**
	 * Stores the returned vote on the row, writes the cache and clears all selection state for the
	 * next vote.
	 */
	private void onVoteSuccess(Vote vote) {
		if (currentVoteTweetIndex >= 0) {
			((TweetItem) appContext.getTweetItems().get(currentVoteTweetIndex)).setVoting(false);
			((TweetItem) appContext.getTweetItems().get(currentVoteTweetIndex)).setVote(vote);
			syncRefreshTweetView();
			flushCache();
			selectedVoteIds = null;
			currentVoteId = null;
			currentVoteTweetIndex = -1;
		}
	}

	private void onVoteFail(String errorMsg) {
		if (currentVoteTweetIndex >= 0) {
			((TweetItem) appContext.getTweetItems().get(currentVoteTweetIndex)).setVoting(false);
			syncRefreshTweetView();
			// Puts back the trailing comma voteRunnable removed, so "a,b" becomes "a,b," and the
			// checkboxes can edit the selection again.
			selectedVoteIds += ",";
			FoxToast.showWarning(getActivity(), errorMsg, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e("tweetView onresume");
		if(null == appContext)
		{
			appContext = (AppContext) this.getActivity().getApplication();
		}

		// Non-members see the join layout: parents get a no-child message, others a join link, and
		// teachers with key_createClass also a create-class link.
		if(!isAuth()){
			tweetLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
			if(appContext.getHost().isParent()){
				addTextView.setText(R.string.child_no_classid);
				addTtitle.setText("");
			}else{
				addTtitle.setText(R.string.no_class_id_warning);
				addTextView.setText(Html.fromHtml("<u>" + getString(R.string.join_code_title) + "</u>"));
				addTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), JoinClassByCodeActivity.class);
						startActivity(intent);
					}
				});
				if(appContext.getHost().isTeacher() && AppContext.getSharedPreferenceUtils().getBoolean("key_createClass", false)){
					createTextView.setVisibility(View.VISIBLE);
					createTextView.setText(Html.fromHtml("<u>" + getString(R.string.create_class_title) + "</u>"));
					createTextView.setOnClickListener(new OnClickListener() {
						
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
		StatService.trackBeginPage(appContext,
				getString(R.string.widget_footer_tweet));
		// The gallery click handler uses mListener, which is created once here.
		if(mListener == null) {
			mListener = new OnTweetActionAdapter(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		// Tears down what onCreate and onCreateView set up: the receiver, the shared list,
		// playback, the feed counter and the player listener.
		if (bmpErrorBitmap != null && !bmpErrorBitmap.isRecycled()) {
			bmpErrorBitmap.recycle();
			bmpErrorBitmap = null;
		}
		getActivity().unregisterReceiver(broadcastReceiver);
		appContext.getTweetItems().clear();
		super.onDestroy();
		pause();
		XmppMsgController.tweetCounter.set(0);
		appContext.unbindPlayerListener(mediaplayerListener);
	}

	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	public boolean isRefreshing() {
		// Counts as refreshing before the list view exists.
		return lvTweets != null ? lvTweets.isRefreshing() : true;
	}

	public void setCacheImage(ImageView view, FoxBitmap foxBitmap,
			boolean isThumb) {
		// Uses the full picture when it is already cached by the bitmap manager, otherwise the
		// thumbnail URL.
		String url = Constants.buildPictureUrl(httpUtils.getHost(), foxBitmap);
		if (bitmapManager.imageExists(url))
			bitmapManager.displayImage(url, view);
		else
			bitmapManager.displayImage(Constants.buildThumbPictureUrl(
					httpUtils.getHost(), foxBitmap), view);
	}

	private void showLoadFail() {
		loadFailView.setVisibility(View.VISIBLE);
	}

	private void hideLoadFail() {
		if (loadFailView.getVisibility() == View.VISIBLE)
			loadFailView.setVisibility(View.GONE);
	}

	/**
	 * Does nothing while a vote refresh runs and this vote is already waiting; isRefreshVote is
	 * cleared in both branches of mTaskListener.
	 */
	private void createTask(String voteId) {
		if (isRefreshVote && tweetItemMap.containsKey(voteId))
			return;

		RefreshVoteTask mTask = (RefreshVoteTask) TaskFactory
				.getTaskInstance(this.getActivity(), 7);
		mTask.setTaskListener(mTaskListener);
		mTask.execute(new String[] { voteId });
		isRefreshVote = true;
	}

	/**
	 * Long press on a text view opens a copy popup; the copied text comes from imageSpanUtils,
	 * with true passed only for the quoted-post view.
	 */
	private OnLongClickListener copyLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(final View tv) {
			
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(getActivity(), tv);
			copyPopuWindow.setDismissListener(new CopyPopuWindow.WindowDismissListener() {
				
				@Override
				public void dismiss() {
				}
			});
			
			copyPopuWindow.setTvOnClickListener(new OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					
					ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);  
					
					if(tv.getId() == R.id.item_tweet_transmit_username) {
						clipboardManager.setText(imageSpanUtils.getImageSpan((TextView)tv,true));
					}else{
						clipboardManager.setText(imageSpanUtils.getImageSpan((TextView)tv,false));
					}					
					
					copyPopuWindow.dismiss();
				}
				
			});
			copyPopuWindow.show();
			return true;
		}
	};

	private OnClickListener mRelateListener = new OnClickListener() {
		// Sends the AT_HAS_NO broadcast and opens the related-to-me screen; this fragment's own
		// receiver ignores that action.
		public void onClick(View v) {
			Intent intent = new Intent("cn.com.belterix.Message.AT_HAS_NO");
			getActivity().sendBroadcast(intent);
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), RelatedMeActivity.class);
			startActivity(intent1);
		}
	};
	@Override
	public void onUploadStatusChanged(Tweet item, OperatingStatus status) {
		
		if (((Main)getActivity()).getCurrentType() != ViewType.TWEET && status == OperatingStatus.ERRED) {  // 当不在说说首页的时候，提示发送失败
			showTipsMessage();
		}
		
		switch (status) {
		case FINISHED:
			HideDelayedSendView(0);
			break;
		case ERRED:
			// The sending banner is shown only for posts whose emotion id is at most 1; a failure
			// banner stays for 3000 ms.
			if (item.getEmotionId() <= 1) {
				showSendView(R.string.send_tweet_failed);
				HideDelayedSendView(3000);
			}
			break;
		case RUNNING:
			if (item.getEmotionId() <= 1)
				showSendView(R.string.send_tweet_msg);
			break;
		default:
			break;
		}

	}

	/**
	 * Posts to the handler so it can be called from the upload thread; fills the banner with the
	 * host's avatar, name and the given message.
	 */
	private void showSendView(final int msgId) {
		tweetHandler.post(new Runnable() {

			@Override
			public void run() {
				sendviewContiner.setVisibility(View.VISIBLE);
				String uid = appContext.getHost().getId();
				String name = appContext.getHost().getName();
				bitmapManager.displayAvatarImage(
						Constants.buildAvatarUrl(httpUtils.getHost(), uid),
						userFace);
				sendTips.setText(msgId);
				userName.setText(name);
			}
		});
	}

	private void HideDelayedSendView(long delayedTime) {
		// After the delay it hides the banner and moves the newest completed upload to the top of
		// the list as a cache post, then redraws and writes the cache.
		tweetHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				sendviewContiner.setVisibility(View.GONE);

				List<UploadJob<Tweet>> jobs = appContext.getUploadManager()
						.getCompletedUploadJobs();

				if (jobs != null && jobs.size() > 0) {
					Tweet tweet = jobs.remove(jobs.size() - 1).getUploadData();
					if (tweet != null) {
						TweetItem item = new TweetItem(tweet);
						item.setCache(true);
						appContext.getTweetItems().add(0, item);
						syncRefreshTweetView();
						flushCache();
					}
				}

			}
		}, delayedTime);

	}

	private void showTipsMessage() {
		tweetHandler.post(new Runnable() {
			@Override
			public void run() {
				FoxToast.showWarning(AppContext.getInstance(),
						R.string.send_tweet_failed, Toast.LENGTH_SHORT);
			}
		});
	}
	
	/**
	 * Rows are drawn from the shared list; quoted posts (with a referred post) use a second
	 * layout, so view type 1 rows have tvReferedName and type 0 rows have the activity block.
	 */
	public class TweetAdapter extends BaseAdapter {
		private static final int DIRECT = 0;
		private static final int TRANSMIT = 1;
		/**
		 * At most this many comments are drawn under a post.
		 */
		private final int COMMENT_SIZE = 3;
		private Drawable paiseLikedImage;
		private Drawable paiseImage;
		/**
		 * The two praise icons are loaded once and shared by all rows.
		 */
		public TweetAdapter() {
			paiseLikedImage = appContext.getResources().getDrawable(R.drawable.ic_praise_p);
			paiseImage = appContext.getResources().getDrawable(R.drawable.ic_praise_n);
		}
		@Override
		public int getCount() {
			return appContext.getTweetItems().size();
		}
		@Override
		public Object getItem(int position) {
			return appContext.getTweetItems().get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			TweetItem item = appContext.getTweetItems().get(position);
			return item.getReferedTweet() == null ? DIRECT : TRANSMIT;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ContentHolder holder;
			if (convertView == null) {
				if (getItemViewType(position) == DIRECT)
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_ring, null);
				else if (getItemViewType(position) == TRANSMIT)
					convertView = getActivity().getLayoutInflater().inflate(R.layout.item_ring_transmit, null);

				holder = new ContentHolder();
				holder.btnCommentCount = (Button) convertView.findViewById(R.id.item_tweet_comment_count);
				holder.viewComment = convertView.findViewById(R.id.item_tweet_comment_layout);
				holder.btnPraise = (Button) convertView.findViewById(R.id.item_tweet_praise);
				holder.imagePraise = (ImageView) convertView.findViewById(R.id.item_tweet_praise_icon);
				holder.viewPraise = convertView.findViewById(R.id.item_tweet_praise_lay);
				holder.loveText = (TextView) convertView.findViewById(R.id.love_text);
				holder.ggPictures = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);
				holder.commentPanel = (LinearLayout) convertView.findViewById(R.id.comment_panel);
				holder.ivMetal = (ImageView) convertView.findViewById(R.id.item_tweet_metal);
				holder.llAttachments = (LinearLayout) convertView.findViewById(R.id.item_tweet_attachments);
				holder.llCard = (LinearLayout) convertView.findViewById(R.id.item_tweet_card);
				holder.rivOwenerPhoto = (ImageView) convertView.findViewById(R.id.item_tweet_photo);
				holder.rivVoicePlay = (ImageView) convertView.findViewById(R.id.item_tweet_voice_play);
				holder.rivVoiceAnim = (ImageView) convertView.findViewById(R.id.item_tweet_voice_anim_image);
				holder.rlPictureGallery = (RelativeLayout) convertView.findViewById(R.id.item_tweet_picture_gallery);
				holder.rlVoice = convertView.findViewById(R.id.item_tweet_voice);
				holder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
				holder.relationView = (RelationView)convertView.findViewById(R.id.relation_view);
				holder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
				holder.tvVisual = (TextView) convertView.findViewById(R.id.item_tweet_publish_visual);
				holder.tvVoiceLength = (TextView) convertView.findViewById(R.id.item_tweet_voice_length);
				holder.tvVoicePlayCount = (TextView) convertView.findViewById(R.id.item_tweet_voice_play_count);
				holder.tvWords = (FleafTextView) convertView.findViewById(R.id.item_tweet_words);
				holder.tvTitle = (TextView)convertView.findViewById(R.id.item_tweet_title);
				
				// Only the fields of the current layout are looked up; the others stay null in the
				// holder.
				if (getItemViewType(position) == TRANSMIT) {
					holder.tvReferedName = (TextView) convertView.findViewById(R.id.item_tweet_transmit_username);
				} else if (getItemViewType(position) == DIRECT) {
					holder.llActivity = (LinearLayout) convertView.findViewById(R.id.item_tweet_activity);
					holder.ivActivity = (ImageView) convertView.findViewById(R.id.iv_activity);
					holder.tvActivityTitle = (TextView) convertView.findViewById(R.id.tv_activity_title);
					holder.tvActivityContent = (TextView) convertView.findViewById(R.id.tv_activity_content);
				}

				holder.vVote = convertView.findViewById(R.id.item_tweet_vote);
				holder.llVoteItems = (LinearLayout) convertView.findViewById(R.id.item_tweet_vote_items);
				holder.rgVoteItems = (RadioGroup) convertView.findViewById(R.id.item_tweet_vote_radio_buttons);
				holder.tvVoteTotalCount = (TextView) convertView.findViewById(R.id.item_tweet_vote_total_count);
				holder.vVoteButtonBox = convertView.findViewById(R.id.item_tweet_vote_button_box);
				holder.tvVoteLimit = (TextView) convertView.findViewById(R.id.item_tweet_vote_limit);
				holder.btnVote = (Button) convertView.findViewById(R.id.item_tweet_vote_button);
				holder.btnRefresh = (Button) convertView.findViewById(R.id.item_tweet_vote_refresh);
				holder.preview = (TextView) convertView.findViewById(R.id.preview);
				
				convertView.setTag(holder);
			} else {
				holder = (ContentHolder) convertView.getTag();
			}
			// A long press returns false, so a click can follow it; the isShowing check keeps the
			// detail screen from opening over the operations dialog.
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!dialogOperater.isShowing()) {
						UIUtils.toTweetDetailView(position, null, ViewType.MAIN,
								getActivity());
						operateTweetItemIndex = position;
					}
				}
			};
			if (getItemViewType(position) == TRANSMIT) {
				holder.tvReferedName.setOnClickListener(clickListener);
			}

			final TweetItem tweetItem = appContext.getTweetItems().get(position);
			// 重新设置活动内容根据最新的内容
			if (getItemViewType(position) == DIRECT&&Tweet.TweetType.ACTIVITY==(tweetItem
					.getTweetType())) {// 活动的类型
				holder.llActivity.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						final ClassActivity classActivity = tweetItem.getActivityBean();
						
						if(null != classActivity){
							Intent intent = new Intent(getActivity(),ActivityCommentsActivity.class);	
							intent.putExtra("activity_bean", classActivity.toActivityListItemBean());
							startActivity(intent);
						}
					}
				});
				if (!CollectionUtils.isEmpty(tweetItem.getPictures()))
					setCacheImage(holder.ivActivity, tweetItem.getPictures()
							.get(0), true);
				else
					bitmapManager.loadBitmapFromDrawable(
							R.drawable.activity_no_picture_thumb,
							holder.ivActivity);

				holder.tvActivityTitle.setText(tweetItem.getTitle());
				holder.tvActivityContent.setText(tweetItem.getEditorWords());
				holder.llActivity.setVisibility(View.VISIBLE);
			} else {
				if (holder.llActivity != null)
					holder.llActivity.setVisibility(View.GONE);
			}
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvOwenerName.setText(tweetItem.getOwenerName() + " ");
			holder.relationView.attachRelation(tweetItem);
			holder.rivOwenerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapManager.displayAvatarImage(
					Constants.buildAvatarUrl(httpUtils.getHost(), tweetItem
							.getPhoto().getId()), holder.rivOwenerPhoto);
			holder.rivOwenerPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UIhelper.toSinature(getActivity(), tweetItem.getUid(), tweetItem.getRole(), tweetItem.getOwenerName());
				}
			});
			
			holder.tvWords.setOnLongClickListener(copyLongClickListener);
			holder.tvWords.setOnClickListener(clickListener);
			// Activity posts show a formatted activity title instead of their words; posts with no
			// words hide the text and its click.
			if (Tweet.TweetType.ACTIVITY == tweetItem
					.getTweetType()) {// 活动的类型
				holder.tvWords
						.setMText(String.format(
								getString(R.string.view_tweet_activity_title),
								tweetItem.getTitle()));
				holder.tvWords.setVisibility(View.VISIBLE);
			} else if (StringUtils.isEmpty(tweetItem.getWords())) {
				holder.tvWords.setVisibility(View.GONE);
				holder.tvWords.setOnClickListener(null);
			} else {
				if(!tweetItem.isMore()){
					imageSpanUtils.setImgTextView(holder.tvWords, tweetItem.getWords());
				}else{
					// Shortened posts get a "more" link appended after the text.
					imageSpanUtils.setImgTextView(holder.tvWords, tweetItem.getWords() + "...<font color=\"#0088cc\">" + getString(R.string.more) + "</font>");
				}
				holder.tvWords.setVisibility(View.VISIBLE);
			}

			// The title line shows a vote title; a medal then takes it over, and class albums set
			// it again further down.
			boolean titleVis = false;
			Vote vote = tweetItem.getVote();
			if(vote != null && !StringUtils.isEmpty(vote.getTitle())){
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(vote.getTitle());
				titleVis = true;
			}else {
				holder.tvTitle.setVisibility(View.GONE);
			}
			String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate()
					.getTime());
			FoxBitmap metal = tweetItem.getMetal();
			if (metal != null && !StringUtils.isEmpty(metal.getUrl())) {
				holder.ivMetal.setVisibility(View.VISIBLE);
				holder.tvTitle.setVisibility(View.VISIBLE);
				holder.tvTitle.setText(R.string.item_tweet_get_medal);
				bitmapManager.loadBitmapFromAssets(metal.getUrl(), holder.ivMetal);
			} else {
				if(!titleVis)	holder.tvTitle.setVisibility(View.GONE);
				holder.ivMetal.setVisibility(View.GONE);
			}
			
			holder.tvPublishDate.setText(dateStr);
			if (tweetItem.isCache()) {
				// Cache posts with an emotion id of 51 to 59 show one emotion image at index id -
				// 51 (53 gives 2), with any pending image load on that view cancelled first.
				if (tweetItem.getEmotionId() >= 51 && tweetItem.getEmotionId() <= 59) {
					holder.rlPictureGallery.setVisibility(View.VISIBLE);
					holder.ggPictures.setVisibility(View.VISIBLE);
					for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
						ImageView view = (ImageView) holder.ggPictures.getChildAt(i);
						view.setScaleType(ImageView.ScaleType.FIT_CENTER);
						if (i == 0) {
							view.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().cancelDisplayTask(view);
							view.setImageResource(EmotionUtils.EMOTIONS_NORMAL[tweetItem.getEmotionId() - 51]);
							view.setOnClickListener(null);
						} else
							view.setVisibility(View.GONE);
					}
				} else
				if (CollectionUtils.isEmpty(tweetItem.getPictures())) {
					holder.rlPictureGallery.setVisibility(View.GONE);
				} else {
					// Cache posts load their pictures from local files.
					final List<FoxBitmap> pics = tweetItem.getPictures();
					holder.rlPictureGallery.setVisibility(View.VISIBLE);
					for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
						final int pictureIndex = i;
						ImageView view = (ImageView) holder.ggPictures.getChildAt(i);

						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								mListener.onGalleryItemClicked(pictureIndex, tweetItem);
							}
						});
						
						// One picture goes in the first slot only; otherwise each slot up to the
						// gallery's child count shows the picture with the same index and the rest
						// are hidden.
						if (pics.size() == 1) {
							if (i == 0) {
								view.setVisibility(View.VISIBLE);
								bitmapManager.loadBitmapFromLocal(pics.get(0).getUri(), view);
							} else {
								view.setVisibility(View.GONE);
							}
						} else {
							if (i < pics.size()) {
								view.setVisibility(View.VISIBLE);
								bitmapManager.loadBitmapFromLocal(pics.get(i).getUri(), view);
							} else {
								view.setVisibility(View.GONE);
							}
						}
					}
				}
			} else {
				
				// Server posts show an emotion only when they have no pictures.
				if (CollectionUtils.isEmpty(tweetItem.getPictures())) {
					holder.rlPictureGallery.setVisibility(View.GONE);
					if (tweetItem.getEmotionId() >= 51 && tweetItem.getEmotionId() <= 59) {
						holder.rlPictureGallery.setVisibility(View.VISIBLE);
						holder.ggPictures.setVisibility(View.VISIBLE);
						for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
							ImageView view = (ImageView) holder.ggPictures.getChildAt(i);
							view.setScaleType(ImageView.ScaleType.FIT_CENTER);
							if (i == 0) {
								view.setVisibility(View.VISIBLE);
								ImageLoader.getInstance().cancelDisplayTask(view);
								view.setImageResource(EmotionUtils.EMOTIONS_NORMAL[tweetItem.getEmotionId() - 51]);
								view.setOnClickListener(null);
							} else
								view.setVisibility(View.GONE);
						}
					}
				} else {
					// Activity posts hide the gallery because their card already shows the first
					// picture.
					if(Tweet.TweetType.ACTIVITY != tweetItem
							.getTweetType()) {// 活动的类型
						holder.rlPictureGallery.setVisibility(View.VISIBLE);
						for (int i = 0; i < holder.ggPictures.getChildCount(); i++) {
							final int pictureIndex = i;
							ImageView view = (ImageView) holder.ggPictures
									.getChildAt(i);
	
							view.setScaleType(ImageView.ScaleType.CENTER_CROP);
								
							view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onGalleryItemClicked(pictureIndex, tweetItem);
								}
							});
							
							if (tweetItem.getPictures().size() == 1) {
								if (i == 0) {
									view.setVisibility(View.VISIBLE);
									// A single picture is passed with isThumb false, several with
									// true.
									setCacheImage(view,
											tweetItem.getPictures().get(0), false);
								} else {
									view.setVisibility(View.GONE);
								}
							} else {
								if (i < tweetItem.getPictures().size()) {
									view.setVisibility(View.VISIBLE);
									setCacheImage(view, tweetItem.getPictures()
											.get(i), true);
								} else {
									view.setVisibility(View.GONE);
								}
							}
						}
					}else {
						holder.rlPictureGallery.setVisibility(View.GONE);
					}
				}
			}
			holder.btnPraise.setText(tweetItem.getPraiseCount() + "");
			if (tweetItem.isLove()) {
				holder.imagePraise
						.setImageDrawable(paiseLikedImage);
			} else {
				holder.imagePraise.setImageDrawable(paiseImage);
			}
			// Non-members get the join dialog instead of a praise request.
			holder.viewPraise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if(isAuth()){
						praise(tweetItem, position);
					}else{
						UIhelper.showJoinClassDialog(getActivity(), null);
					}
						
					
				}
			});

			// Comment lines are rebuilt on every bind, up to COMMENT_SIZE. Example: 7 comments
			// give three lines plus a "view all 7" preview.
			holder.commentPanel.removeAllViews();
			holder.preview.setVisibility(View.GONE);
			if (CollectionUtils.isEmpty(tweetItem.getTweetCommentItems())){
				holder.commentPanel.setVisibility(View.GONE);
			}
			else {
				holder.commentPanel.setVisibility(View.VISIBLE);
				// 是否显示全文查看
				final int commentSize = tweetItem.getCommentsCount();
				if(commentSize > COMMENT_SIZE){
					holder.preview.setVisibility(View.VISIBLE);
					holder.preview.setText(getString(R.string.format_review_all_comment, commentSize));
				}
				
				final int length = Math.min(tweetItem.getTweetCommentItems().size(), COMMENT_SIZE);
				final String mId = appContext.getHost().getId();
				for (int j = 0; j < length; j++) {
					FleafTextView childText = (FleafTextView) View.inflate(getActivity(), R.layout.commen_text, null);
					holder.commentPanel.addView(childText);
					TweetCommentItem item = tweetItem.getTweetCommentItems().get(j);
					String content = item.getContent();
					// 自己不可以回复自己
					if (mId != null && !mId.equals(item.getPhotoId())){
						childText.setOnClickListener(new ReplyOnclickListener(item, tweetItem));
					}
					String text;
					// Replies show both publisher and replied-to names; other comments show only
					// the publisher.
					if (!StringUtils.isEmpty(item.getReplyName())){
						text = getString(R.string.item_tweet_comment_reply_content_user, item.getPublisherName(), item.getReplyName(), content);
					}
					else
						text = getString(R.string.item_tweet_content, item.getPublisherName(), content);
					imageSpanUtils.setImgTextView(childText, text);
				}
			}
			if (!CollectionUtils.isEmpty(tweetItem.getLikeUsers())) {
				holder.loveText.setVisibility(View.VISIBLE);
				holder.loveText.setText(appContext.getPraiseString(tweetItem));
			} else
				holder.loveText.setVisibility(View.GONE);

			holder.btnCommentCount
					.setText(tweetItem.getCommentsCount() + "");
			holder.viewComment.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sets the post and clears parentComment so the text sent back in
							// onSend becomes a top-level comment.
							activeTweetItem = tweetItem;
							parentComment = null;
							doComment(false);
						}
					});

			if (tweetItem.getVoice() != null) {
				holder.rlVoice.setVisibility(View.VISIBLE);
				holder.tvVoicePlayCount.setText(getActivity().getString(
						R.string.item_tweet_voice_play_count,
						tweetItem.getVoicePlayCount()));

				String voiceLengthStr = DateUtils.formatTimeLong(
						tweetItem.getVoice().getLength(), 12);
				holder.tvVoiceLength.setText(voiceLengthStr);
				holder.rivVoicePlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activeTweetItem = tweetItem;
						// Taps are ignored while the voice is preparing.
						if (activeTweetItem.getVoiceState() != MediaState.PREPARING)
							playAudio();
					}
				});
				
				// The button and wave image follow the stored voice state, since player callbacks
				// only update rows that are on screen.
				if(tweetItem.getVoiceState() == MediaState.READY){
					holder.rivVoicePlay.setImageResource(R.drawable.ic_tweet_voice_play);
					AnimationDrawable animVoicePlay = tweetItem.getVoicePlayAnimation(getActivity(), holder.rivVoiceAnim);
					animVoicePlay.stop();
					animVoicePlay.selectDrawable(0);
				} else if(tweetItem.getVoiceState() == MediaState.PREPARING){
					holder.rivVoicePlay.setImageResource(R.drawable.icon_media_loading_round_black);
					Animation animLoading = tweetItem.getAnimCircle(getActivity());
					holder.rivVoicePlay.startAnimation(animLoading);
				} else if(tweetItem.getVoiceState() == MediaState.PLAYING){
					holder.rivVoicePlay.clearAnimation();
					holder.rivVoicePlay.setImageResource(R.drawable.ic_tweet_voice_pause);
					tweetItem.getVoicePlayAnimation(getActivity(), holder.rivVoiceAnim).start();
				} else if(tweetItem.getVoiceState() == MediaState.PAUSED) {
					holder.rivVoicePlay.setImageResource(R.drawable.ic_tweet_voice_play);
					tweetItem.getVoicePlayAnimation(getActivity(), holder.rivVoiceAnim).stop();
				}				
			} else {
				holder.rlVoice.setVisibility(View.GONE);
			}

			List<Attachment> attachments = tweetItem.getAttachments();
			// Attachment views are rebuilt on each bind; only the last one has no bottom margin.
			if (!CollectionUtils.isEmpty(attachments)) {
				holder.llAttachments.setVisibility(View.VISIBLE);
				holder.llAttachments.removeAllViews();
				for (int i = 0; i < attachments.size(); i++) {
					boolean isLast = i == (attachments.size() - 1);
					holder.llAttachments.addView(createAttachmentView(attachments.get(i), isLast));
				}
			} else {
				holder.llAttachments.setVisibility(View.GONE);
			}

			if (tweetItem.getReferedTweet() != null) {
				// The getNone text takes priority over the quoted post's words; without words only
				// the owner name is shown and the long press is removed.
				if (!StringUtils.isEmpty(tweetItem.getReferedTweet().getNone())) {
					holder.tvReferedName.setText(tweetItem.getReferedTweet().getNone());
				} else if (!StringUtils.isEmpty(tweetItem.getReferedTweet()
						.getWords())) {
					if(!tweetItem.getReferedTweet().isMore()){
						imageSpanUtils.setImgTextView(holder.tvReferedName, tweetItem
								.getReferedTweet().getOwenerName()
								+ ": "+ tweetItem.getReferedTweet().getWords() + "</font>");
						
					}else{
						imageSpanUtils.setImgTextView(holder.tvReferedName, tweetItem
								.getReferedTweet().getOwenerName()
								+ ": "+ tweetItem.getReferedTweet().getWords() + "...<font color=\"#0088cc\">" + getString(R.string.more) + "</font>");
					}
					holder.tvReferedName.setOnLongClickListener(copyLongClickListener);

				} else {
					holder.tvReferedName.setOnLongClickListener(null);
					holder.tvReferedName.setText(tweetItem.getReferedTweet().getOwenerName());
				}
			}

			// A vote shows its results (with a refresh button) or lets the user choose: type 0
			// with radio buttons, type 1 with checkboxes.
			if (vote != null && !CollectionUtils.isEmpty(vote.getAnswerList())) {
				holder.vVote.setVisibility(View.VISIBLE);
				if (vote.isShowResult()) { // 显示投票结果
					holder.vVoteButtonBox.setVisibility(View.GONE);
					holder.tvVoteTotalCount.setVisibility(View.VISIBLE);
					holder.btnRefresh.setVisibility(View.VISIBLE);
					holder.rgVoteItems.setVisibility(View.GONE);
					holder.llVoteItems.setVisibility(View.VISIBLE);
					holder.btnVote.setOnClickListener(null);

					holder.llVoteItems.removeAllViews();
					for (Vote.VoteItem voteItem : vote.getAnswerList()) {
						// Result rows are drawn with percentages of the total count.
						View voteItemView = createVoteItemView(vote.getId(), voteItem.getId(), voteItem.getTitle(), voteItem.getCount(), vote.getCount(), vote.isShowResult(), false);
						if (voteItemView != null)
							holder.llVoteItems.addView(voteItemView);
					}

					holder.btnRefresh.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The post is remembered under its vote id so the refresh result can
							// be put back on it.
							tweetItemMap.put(tweetItem.getVote().getId(), tweetItem);
							createTask(tweetItem.getVote().getId());
						}
					});

					holder.tvVoteTotalCount.setText(getString(
							R.string.item_tweet_vote_total_count,
							vote.getCount()));

				} else { // 需要投票
					if (vote.getType() == 0) { // 单选
						holder.vVoteButtonBox.setVisibility(View.VISIBLE);
						holder.tvVoteTotalCount.setVisibility(View.GONE);
						holder.btnRefresh.setVisibility(View.GONE);
						holder.llVoteItems.setVisibility(View.GONE);
						holder.rgVoteItems.setVisibility(View.VISIBLE);
						holder.tvVoteLimit.setText(getString(
								R.string.item_tweet_vote_limit, 1));

						holder.rgVoteItems.removeAllViews();

						for (Vote.VoteItem voteItem : vote.getAnswerList()) {
							View voteItemView = createVoteItemView(vote.getId(), voteItem.getId(), voteItem.getTitle(), voteItem.getCount(), vote.getCount(), vote.isShowResult(), false);
							if (voteItemView != null)
								holder.rgVoteItems.addView(voteItemView);
						}
						// While a vote is in flight the button is disabled and shows the voting
						// text.
						if (tweetItem.isVoting()) {
							holder.btnVote.setEnabled(false);
							holder.btnVote.setText(R.string.item_tweet_voting);
							holder.btnVote.setOnClickListener(null);
						} else {
							holder.btnVote.setEnabled(true);
							holder.btnVote.setText(R.string.item_tweet_vote);
							holder.btnVote.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The row index is stored before vote() so the result can find
									// the row.
									currentVoteTweetIndex = position;
									tweetItem.setVoting(true);
									syncRefreshTweetView();
									vote();
								}
							});
						}
					} else if (vote.getType() == 1) {// 多选
						holder.vVoteButtonBox.setVisibility(View.VISIBLE);
						holder.tvVoteTotalCount.setVisibility(View.GONE);
						holder.btnRefresh.setVisibility(View.GONE);
						holder.llVoteItems.setVisibility(View.VISIBLE);
						holder.rgVoteItems.setVisibility(View.GONE);
						// An answer limit of -1 means no limit and an empty limit text.
						if (vote.getAnswerLimit() == -1)
							holder.tvVoteLimit.setText("");
						else
							holder.tvVoteLimit.setText(getString(
									R.string.item_tweet_vote_limit,
									vote.getAnswerLimit()));

						holder.llVoteItems.removeAllViews();
						for (Vote.VoteItem voteItem : vote.getAnswerList()) {
							View voteItemView = createVoteItemView(vote.getId(), voteItem.getId(), voteItem.getTitle(), voteItem.getCount(), vote.getCount(), vote.isShowResult(), true);
							if (voteItemView != null)
								holder.llVoteItems.addView(voteItemView);
						}

						if (tweetItem.isVoting()) {
							holder.btnVote.setEnabled(false);
							holder.btnVote.setText(R.string.item_tweet_voting);
							holder.btnVote.setOnClickListener(null);
						} else {
							holder.btnVote.setEnabled(true);
							holder.btnVote.setText(R.string.item_tweet_vote);
							holder.btnVote.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									int count = tweetItem.getVote()
											.getAnswerLimit();
									// With a limit, the number of chosen ids must match it
									// exactly. split drops the trailing empty part, so "a,b,"
									// counts as 2; an empty selection is left to vote() to reject.
									if (count != -1
											&& !StringUtils
													.isEmpty(selectedVoteIds)) {
										if (selectedVoteIds.split(",").length != count) {
											FoxToast.showWarning(getActivity(), getString(R.string.item_tweet_vote_warning, count), Toast.LENGTH_SHORT);
											return;
										}
									}
									tweetItem.setVoting(true);
									syncRefreshTweetView();
									currentVoteTweetIndex = position;
									vote();
								}
							});
						}
					}
				}
			} else {
				if (holder.vVote != null) {
					holder.vVote.setVisibility(View.GONE);
				}
			}

			holder.llCard.setOnClickListener(clickListener);
			holder.llCard.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The voice state read here is overwritten and not used afterwards.
					MediaState state = tweetItem.getVoiceState();
					
					state = MediaState.PLAYING;
					
					operationsList.clear();
					// The owner may delete a post without a medal that is not an activity; other
					// users may report posts other than activities and class albums; essays and
					// shares can also be shared on.
					if(appContext.getHost().getId().equals(tweetItem.getPhoto().getId()) && (tweetItem.getMetal() == null) && (Tweet.TweetType.ACTIVITY != tweetItem.getTweetType())){
						operationsList.add(deleteTag);
					}else if(tweetItem.getTweetType()!=Tweet.TweetType.ACTIVITY&&tweetItem.getTweetType()!=Tweet.TweetType.CLASS_ALBUM){
						operationsList.add(accusationTag);
					}
					if (tweetItem.getTweetType() == Tweet.TweetType.ESSAY
							|| tweetItem.getTweetType() == Tweet.TweetType.SHARE)
						operationsList.add(transTag);
					// Decoration posts never open the dialog, but the row and post are still
					// stored as the current ones.
					if (tweetItem.getTweetType() != Tweet.TweetType.DECORATION && operationsList.size() > 0)
						dialogOperater.show();
					
					operateTweetItemIndex = position;
					operateTweetItem = tweetItem;
					return false;
				}
			});
			// 可见性
			if(!StringUtils.isEmpty(tweetItem.getVisual())&& "teacher".equals(appContext.getHostRole())) {
				int key = tweetItem.getVisual();
				if(key!=-1)	{
					holder.tvVisual.setVisibility(View.VISIBLE);
				}else{
					holder.tvVisual.setVisibility(View.GONE);
				}
				if(!StringUtils.isEmpty(tweetItem.getUid())&&tweetItem.getUid().equals(appContext.getHost().getId())) {
					switch (key) {
					case 0:
						holder.tvVisual.setText(getString(R.string.view_note_publish_visual_for_me)+getString(R.string.view_note_publish_visual));
						break;
					case 1:
						holder.tvVisual.setText(getString(R.string.view_note_publish_visual_for_my_friend)+getString(R.string.view_note_publish_visual));
						break;
					case 2:
						holder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher)+getString(R.string.view_note_publish_visual));
						break;
					case 3:
						holder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_my_student)+getString(R.string.view_note_publish_visual));
						break;
					case 4:
						holder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_parent)+getString(R.string.view_note_publish_visual));
						break;
					default:
						holder.tvVisual.setText("");
						break;
					}
				}else {
					holder.tvVisual.setVisibility(View.GONE);
				}
			}
			// Class albums use their own title on the title line, overriding a vote or medal
			// title.
			if(Tweet.TweetType.CLASS_ALBUM.equals(tweetItem.getTweetType())) {
				if(StringUtils.isEmpty(tweetItem.getTitle())) {
					holder.tvTitle.setVisibility(View.GONE);
				}else{
					holder.tvTitle.setVisibility(View.VISIBLE);
					holder.tvTitle.setText(tweetItem.getTitle());
				}
			}
			return convertView;
		}
		/**
		 * Link attachments open a web view; file attachments start a download whose progress and
		 * total size update the download box through the handler.
		 */
		private View createAttachmentView(final Attachment attachment, boolean isLast) {
			View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_attachment, null);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_tweet_attachment_icon);
			
			TextView tvTitle = (TextView) convertView.findViewById(R.id.item_tweet_attachment_title);
			String attachmentTitle = attachment.getText();
			tvTitle.setText(attachmentTitle);

			if (attachment.getType() == Attachment.Type.LINK)
				icon.setBackgroundResource(R.drawable.icon_link_green);
			else if (attachment.getType() == Attachment.Type.DOC)
				icon.setBackgroundResource(R.drawable.icon_file_doc);
			else if (attachment.getType() == Attachment.Type.PPT)
				icon.setBackgroundResource(R.drawable.icon_file_ppt);
			else if (attachment.getType() == Attachment.Type.XLS)
				icon.setBackgroundResource(R.drawable.icon_file_xls);
			else if (attachment.getType() == Attachment.Type.TXT)
				icon.setBackgroundResource(R.drawable.icon_file_txt);
			else if (attachment.getType() == Attachment.Type.ZIP)
				icon.setBackgroundResource(R.drawable.icon_file_rar);

			if (attachment.getType() == Attachment.Type.LINK){
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIhelper.goToWebView(getActivity(), attachment.getUrl(), attachment.getText());
					}
				});
			}
			else {
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						currFile = attachment.toFoxMedia();
						currFile.setFileName(attachment.getText());
						currFile.setFilePath(Constants.buildFilePath());
						// The download URL is built from the media's obj value, read as a String.
						currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String)currFile.obj));
						showDownloadView(attachment.getType(), attachment.getText());
						mediaDownloadManager.setOnFileDownloadListener(
								new FileUtils.OnFileDownloadListener() {
									@Override
									public void onFileDownloading(long totalLength) {
										currFileTotalLength = totalLength;
									}
								}
						).setOnFileSaveListener(
								new FileUtils.OnFileSaveListener() {
									@Override
									public void onFileSaving(long savingLength) {
										// The save listener reports chunk sizes, so the total is
										// built up here; cancel and success reset it.
										currFileLength += savingLength;
										tweetHandler.sendEmptyMessage(R.id.VIEW_STATE_FILE_FLUSH_RATE);
									}
								}
						);
						mediaDownloadManager.download(currFile);
					}
				});
			}
			LayoutParams params = (LayoutParams) convertView.getLayoutParams();
			if(params == null) params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			if(!isLast) {
				params.bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_small);
			}else {
				params.bottomMargin = 0;
			}
			convertView.setLayoutParams(params);
			return convertView;
		}
		/**
		 * Result mode draws a progress row. Example: 3 of 8 votes gives (3 * 100) / 8 = 37
		 * percent; a total of 0 shows 0%.
		 */
		private View createVoteItemView(final String voteId,
				final String voteItemId, String voteItemTitle, int voteItemCount, int voteTotalCount,
				boolean showResult, boolean isMultiple) {
			View convertView = null;
			if (showResult) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_vote, null);
				TextView tvTitle = (TextView) convertView.findViewById(R.id.item_vote_title);
				ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.item_vote_pb);
				TextView tvPersent = (TextView) convertView.findViewById(R.id.item_vote_persent);
				
				String voteTitle = voteItemTitle
						+ "<font color=\"#56CAB2\"> ( " + voteItemCount
						+ getString(R.string.vote_item_title_suffix) + " )</font>";
				tvTitle.setText(Html.fromHtml(voteTitle)); // 修改 Html 符号 (&lt;/a&gt;)
				if (voteTotalCount > 0) {
					int persent = (voteItemCount * 100) / voteTotalCount;
					pb.setProgress(persent);
					tvPersent.setText(persent + "%");
				} else {
					pb.setProgress(0);
					tvPersent.setText("0%");
				}
			} else if (!isMultiple) {
				// Choosing a radio button replaces the whole selection with its id.
				RadioButton rb = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_radiobutton, null);
				rb.setText(voteItemTitle);
				rb.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// 通过检测判断用户是否已经投过票
				if (!StringUtils.isEmpty(selectedVoteIds)) {
					// A match on whole comma-separated ids, used to restore the user's pending
					// choice when the row is redrawn.
					if (("," + selectedVoteIds + ",").contains("," + voteItemId + ",")) {
						rb.setChecked(true);
					}
				}
				rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						currentVoteId = voteId;
						if (isChecked)
							selectedVoteIds = voteItemId;
					}
				});
				convertView = rb;
			} else if (isMultiple) {
				CheckBox cb = (CheckBox) LayoutInflater.from(getActivity()).inflate(R.layout.item_horizontal_checkbox, null);
				cb.setText(voteItemTitle);
				cb.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// 通过检测判断用户是否已经投过票
				if (!StringUtils.isEmpty(selectedVoteIds)) {
					if (("," + selectedVoteIds + ",").contains("," + voteItemId + ",")) {
						cb.setChecked(true);
					}
				}
				cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checking a box in a different vote starts a new selection.
						if (!StringUtils.isEmpty(currentVoteId) && !currentVoteId.equals(voteId)) {
							selectedVoteIds = "";
						}
						currentVoteId = voteId;
						// Ids are kept with a trailing comma and added only once. Unchecking
						// removes ",id," from the comma-wrapped string: "a,b," without a gives
						// ",b," and then "b,".
						if (isChecked) {
							if (StringUtils.isEmpty(selectedVoteIds))
								selectedVoteIds = voteItemId + ",";
							else if (!("," + selectedVoteIds).contains("," + voteItemId + ","))
								selectedVoteIds += voteItemId + ",";
						} else
							selectedVoteIds = ("," + selectedVoteIds).replace("," + voteItemId + ",", ",").substring(1);
					}
				});
				convertView = cb;
			}
			return convertView;
		}
	}
	/**
	 * Caches the views of one row on the row's tag so a recycled row skips the findViewById calls.
	 */
	private static class ContentHolder {

		public View viewComment;
		public ImageView ivMetal;
		public LinearLayout llAttachments;
		public RelativeLayout rlPictureGallery;
		public View rlVoice;
		public TextView tvVisual;
		public TextView tvVoicePlayCount;
		public ImageView rivVoicePlay;
		public ImageView rivVoiceAnim;
		public TextView tvVoiceLength;
		private View viewPraise;
		public Button btnCommentCount;
		public LinearLayout llCard;
		private Button btnPraise;
		public ImageView rivOwenerPhoto;
		public TextView tvOwenerName;
		RelationView relationView;
		public TextView tvPublishDate;
		public LinearLayout llVoteItems;
		public View vVote;
		public TextView tvVoteTotalCount;
		public TextView tvVoteLimit;
		public Button btnVote;
		public View vVoteButtonBox;
		public FleafTextView tvWords;
		public TextView tvActivityTitle;
		public TextView tvActivityContent;
		public LinearLayout llActivity;
		public ImageView ivActivity;
		private ImageView imagePraise;
		private LinearLayout commentPanel;
		public RadioGroup rgVoteItems;
		public GoogleGallery ggPictures;
		private TextView loveText;
		public TextView tvReferedName;
		public TextView tvTitle;
		public Button btnRefresh;
		public TextView preview;
	}

	@Inject
	private TweetCommentService tweetCommentService;
	/**
	 * The comment being replied to, or null for a new comment; set before the input screen opens
	 * and read by onSend.
	 */
	TweetComment parentComment;

	class ReplyOnclickListener implements OnClickListener {
		TweetComment comment;
		TweetItem tweetItem;

		public ReplyOnclickListener(TweetComment comment, TweetItem tweetItem) {
			super();
			this.comment = comment;
			this.tweetItem = tweetItem;
		}

		/**
		 * Records the replied comment and the post, and marks the list as clicked before opening
		 * the input screen with the reply prompt.
		 */
		@Override
		public void onClick(View v) {
			parentComment = comment;
			if(isAuth()){
				TweetView.this.lvTweets.setHasOnClick(true);
				
				replyStr = getString(R.string.item_tweet_comment_reply,
						comment.getPublisherName());
				activeTweetItem = tweetItem;
				doComment(true);
			}else{
				UIhelper.showJoinClassDialog(getActivity(), null);
			}
		}

	}

	/**
	 * Opens the input screen for the active post; a reply also passes the reply prompt.
	 */
	private void doComment(boolean isReply) {
		if(isAuth()){
			Intent intent = new Intent(getActivity(), ViewSoftInput.class);
			intent.putExtra("id", activeTweetItem.getId());
			intent.putExtra("sendType", 1);
			if (isReply)
				intent.putExtra("replyStr", replyStr);
			startActivity(intent);
		}else{
			UIhelper.showJoinClassDialog(getActivity(), null);
		}
	}

	@Override
	public void onSend(Map<String, Object> datas) {
		String words = (String) datas.get("words");
		boolean sendFlag = (Boolean) datas.get("sendFlag");
		if (sendFlag) {
			pubComment(words, parentComment);
		}
	}

	/**
	 * Sends the comment for the active post, as a reply when a parent comment is set; on success
	 * the list is redrawn.
	 */
	private void pubComment(String words, TweetComment comment) {
		PubCommentTask mTask = new PubCommentTask();
		mTask.setFeedListener(new DefaultFeedListener(lvTweets));
		mTask.setTaskListener(mPubCommentListener);
		mTask.execute(words, activeTweetItem, comment);
	}

	/**
	 * Result of a vote refresh: the waiting post is found by vote id in tweetItemMap, given the
	 * new vote and removed from the map.
	 */
	private BaseTask.TaskListener<VoteBean> mTaskListener = new BaseTask.TaskListener<VoteBean>() {
		@Override
		public void onSucess(VoteBean result) {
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
		public void onFailed(AlbumConnectException exception) {
			isRefreshVote = false;
			FoxToast.showWarning(getActivity(), exception.getCause()
					.getMessage(), 1000);
		}
	};

	@Override
	public void update(Observable observerable, Object data) {
		if (data instanceof Message) {
			Message msg = (Message) data;
			switch (msg.what) {
			case MsgObservable.TYPE_COMMENT_MSG:
				// 查找本地缓存，说说，然后更新
				refreshTweetCommentCache((String) msg.obj);
				break;
			case MsgObservable.TYPE_PRAISE_MSG:
				refreshPraiseCache((XmppMsg) msg.obj);
				break;
			case MsgObservable.TYPE_FEED_DEL_MSG:
				refreshTweetCache((String) msg.obj);
				break;
			case MsgObservable.TYPE_VOTE_REFRESH:
				refreshVoteCache((Vote) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates the first post carrying this vote, writes the cache and posts a redraw.
	 */
	private void refreshVoteCache(Vote obj) {
		for (TweetItem item : appContext.getTweetItems()) {
			if (item.getVote() != null && item.getVote().getId().equals(obj.getId())) {
				item.setVoting(false);
				item.setVote(obj);
				flushCache();
				tweetHandler.post(refreshRun);
				break;
			}
		}
	}

	/**
	 * Redraws only while the fragment is visible; hidden fragments get the change on their next
	 * bind.
	 */
	public Runnable refreshRun = new Runnable() {
		public void run() {
			if (TweetView.this.isVisible()) {
				syncRefreshTweetView();
			}
		}
	};

	/**
	 * Posts a redraw only when the model reports that it changed a post.
	 */
	private void refreshTweetCache(String id) {
		TweetModel model = new TweetModel();
		if (model.refreshTweet(id)) {
			tweetHandler.post(refreshRun);
		}
	}

	private void refreshTweetCommentCache(String extra) {
		if (extra != null) {
			// The push extra is JSON parsed into a CommentExtra before the model updates the
			// post's comments.
			CommentExtra pe = new Gson().fromJson(extra, CommentExtra.class);
			TweetModel model = new TweetModel();
			model.refreshTweetComment(pe, httpUtils.getHost());
			tweetHandler.post(refreshRun);
		}
	}

	private void refreshPraiseCache(XmppMsg msg) {
		if (msg != null && msg.getExtras() != null) {
			// The praising user's id comes from the message sender, not from the JSON extra.
			PraiseExtra pe = new Gson().fromJson(msg.getExtras(),
					PraiseExtra.class);
			pe.setUid(msg.getFromUid());
			TweetModel model = new TweetModel();
			model.refreshTweetPraise(pe);
			tweetHandler.post(refreshRun);
		}
	}

	private BaseTask.TaskListener<Boolean> mPubCommentListener = new BaseTask.TaskListener<Boolean>() {
		@Override
		public void onSucess(Boolean resultOk) {
			if (resultOk) {
				syncRefreshTweetView();
			} else {
				FoxToast.showWarning(appContext, R.string.send_weike_comment_error, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showWarning(appContext, exception.getMessage(),
					Toast.LENGTH_SHORT);
		}
	};
}
