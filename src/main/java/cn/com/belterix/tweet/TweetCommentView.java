/*
 * Shows one tweet with its comment thread in a pull-to-refresh list, and handles the actions on
 * it: praise, comment and reply, share, forward, report, delete, voting, attachment download and
 * voice playback. Network work runs off the main thread in two places. The app executor loads the
 * tweet, praises, deletes the tweet and votes, while a private single-thread executor loads,
 * publishes and deletes comments; most results come back as MyHandler messages whose codes drive
 * each UI step. The tweet is found in the app's list, an intent extra, a temp slot or on the
 * server, depending on the ViewType the caller passed; its detail and then the first comment page
 * load in that order. CommentAdapter draws the tweet as row 0 and tweetCommentItems, kept newest
 * first, as the rows after it. The tweet's own voice plays on the app-wide player through
 * mediaplayerListener, while comment voice uses a private MediaPlayer tracked by
 * activeCommentIndex and prevCommentIndex.
 */
package cn.com.belterix.tweet;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.ActivityDetailsActivity;
import cn.com.belterix.activity.bean.ClassActivity;
import cn.com.belterix.chat.bean.XmppMsg;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.UpdatePicTweetManager;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.ActivityManager;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.OnTweetActionAdapter;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.FleafShareUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ShareWindow;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.clover.view.ReportView;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.api.TweetApi;
import cn.com.belterix.tweet.api.TweetCommentApi;
import cn.com.belterix.tweet.api.TweetCommentApiImpl;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.PraiseExtra;
import cn.com.belterix.tweet.entity.Tweet;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.entity.TweetCommentItem;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.entity.TweetModel;
import cn.com.belterix.tweet.entity.VoteBean;
import cn.com.belterix.tweet.exception.TweetCommentException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.TweetItemDetial;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import com.tools.PhoneUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.view.BaseActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.GoogleGallery;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implements the list's refresh and load-more callbacks and Observer, so MsgObservable broadcasts
 * reach update() while the screen is resumed.
 */
public class TweetCommentView extends BaseActivity implements
		IXListViewRefreshListener, IXListViewLoadMore, Observer {
	
	public static final String TAG = "Clover-TweetCommentView";
	
	/**
	 * Page size for comment requests. A page shorter than this is treated as the last one and
	 * turns load-more off; a full page turns it back on.
	 */
	protected static final int LIMIT = 15;
	
	/**
	 * Request code for the ShareView started by doTransmit; the comment input screen is started
	 * with request code 1.
	 */
	private static final int REQUEST_FOR_SHARE = 2;
	/**
	 * Carried by TweetCommentLoader to the handler in msg.arg1. ACTION_REFRESH empties the tweet's
	 * comment list before merging and flushes the caches afterwards, while ACTION_LOAD_MORE only
	 * appends.
	 */
	private static final int ACTION_REFRESH = 0;
	private static final int ACTION_LOAD_MORE = 1;
	
	/**
	 * Step for the fast-forward and rewind buttons, in the same unit as the voice progress and the
	 * seek bar; it is multiplied by 1000 before being passed to forward or rewind.
	 */
	private static final int FAST_CHANGE_PROGRESS = 15;

	/**
	 * Handler code that stops comment audio. It is negative, while the R.id codes handled in the
	 * same switch are positive resource ids.
	 */
	public static final int VIEW_COMMENT_AUDIO_STOP = -42;
	
	public static final int VIEW_SHARE_SUCCESS = -43;
	public static final int VIEW_SHARE_FAIL = -44;
	/**
	 * Most liker names listed under the tweet before the text switches to the 'more' suffix.
	 */
	private static final int PRAISE_SHOW_LIMIT = 5;

    /**
     * Views bound from the view_tweet_comment layout; the footer holds the praise, comment,
     * report, share and forward actions wired in registerFooterClickListener.
     */
    @Bind(R.id.view_tweet_comment_content_listview)
	IXListView lvContent;
    @Bind(R.id.view_footer)
	View footer;
    @Bind(R.id.view_footer_praise)
	TextView praiseText;
    @Bind(R.id.view_footer_comment)
	TextView commentText;
    @Bind(R.id.view_footer_report)
	TextView reportText;
    @Bind(R.id.view_footer_share)
	TextView shareText;
    @Bind(R.id.view_footer_transmit)
	TextView transmitText;
    /**
     * ivLoading and vLoading make up the busy overlay that showPublishView shows while a publish
     * or delete is in flight.
     */
    @Bind(R.id.loading)
	ImageView ivLoading;
    @Bind(R.id.loading_box)
	View vLoading;
    /**
     * Download panel views, shown by showDownloadView while an attachment downloads and updated by
     * flushDownloadRate.
     */
    @Bind(R.id.widget_attachment_download_icon)
	ImageView ivFileDownloadIcon;
    @Bind(R.id.recorder_bmp)
	ImageView ivRecorderBmp;
    @Bind(R.id.download_box)
	View vFileDownload;
	/**
	 * Voice clip returned by the comment input screen. publishComment attaches it to the next
	 * comment, and it is cleared after a successful publish so a later text comment carries no
	 * audio.
	 */
	private FoxAudio voice;
    @Bind(R.id.widget_attachment_download_pb)
	ProgressBar pbFileDownload;
    @Bind(R.id.widget_attachment_download_rate)
	TextView tvFileDownloadRate;
    @Bind(R.id.widget_attachment_download_title)
	TextView tvFileDownloadTitle;
    @Bind(R.id.widget_attachment_download_cancel)
	ImageView tvFileDownloadCancel;
    @Bind(R.id.view_input)
	View input;

	/**
	 * Created on the first showTweetView call and null before it, which is why
	 * showTweetCommentsView checks it before redrawing.
	 */
	private CommentAdapter adtCommentAdapter;
	
	/**
	 * Handle of the last praise submitted; onDestroy cancels it if it is still running.
	 */
	private Future<?> mFuture;
	private TweetCommentApi tweetCommentService;
	private TweetApi tweetService;
	/**
	 * Rebuilt for every page request from LIMIT and currentPage and filled in by the comment
	 * service.
	 */
	private Pager<TweetComment> pager;
	private Animation animCircle;
	private InputMethodManager imm;
	private ExecutorService executorService;

	private ViewType fromViewType;
	private AppContext appContext;

	/**
	 * Server detail for the tweet: counts, liker names, extra content and deletion flags. It is
	 * null until loadTweetRunnable has loaded it, and several drawing paths skip their work while
	 * it is null.
	 */
	private TweetItemDetial tweetItemDetial;
	/**
	 * The tweet on display. loadTweetRunnable resolves it only while it is null, so later
	 * refreshes keep the same object.
	 */
	private TweetItem currentTweetItem;
	private String tweetId;
	
	private FoxConfirmDialog dialogExitWarning;
	private FoxConfirmDialog dialogDeleteCommentConfirm;
	private FoxConfirmDialog dialogCancelDownload;
	private FoxConfirmDialog dialogTweetDeleteConfirm;
	private HttpUtils httpUtils;
	
	private IWXAPI wxApi;
	
	private HeaderView headerView;
	
	private MediaDownloadManager mediaDownloadManager;
	private BitmapManager bitmapManager;
	
	private ImageSpanUtils imageSpanUtils;
	 
	private ShareWindow shareWindow;
	private FoxListViewDialog comOperDialog;
	private OnTweetActionAdapter mListener;
	/**
	 * Position of the tweet in the app's tweet list, or -1 when unknown; read from the intent and
	 * used by doTransmit.
	 */
	private int tweetIndex = -1;
	
	private TextView shareTv;
	public AnimationDrawable animVoiceLoading;
	private FleafShareUtils shareUtils;
	private FoxMedia currFile;
	/**
	 * Comments shown below the tweet, newest first; adapter row n shows element n - 1.
	 */
	private List<TweetCommentItem> tweetCommentItems = new ArrayList<>();
	/**
	 * 1-based page for comment requests. Load-more raises it before the request, and a failed or
	 * empty page lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Index of the comment being replied to or whose voice was last tapped; -1 for none.
	 */
	private int activeCommentIndex = -1;
	/**
	 * Index of the comment whose voice the private MediaPlayer last played, used to mark it READY
	 * when playback stops.
	 */
	private int prevCommentIndex = -1;
	/**
	 * Index of the comment picked for deletion, read by deleteComment and
	 * onTweetCommentDeleteSuccessful.
	 */
	private int deleteCommentIndex = -1;
	private int currentProgress;
	
	/**
	 * Bytes saved so far and total size of the running attachment download, used for the progress
	 * text and bar.
	 */
	private long currFileLength = 0;
	private long currFileTotalLength = 0;
	/**
	 * Vote selection. currentVoteId is the vote being answered; selectedVoteIds holds the chosen
	 * item ids, kept as 'id,' entries with a trailing comma for multiple choice.
	 */
	private String currentVoteId = null;
	private String selectedVoteIds = null;
	/**
	 * Seek bar position when the user started dragging, or -1 before any drag.
	 */
	private int trackProgress = -1;
	
	/**
	 * Private player for comment voice clips, separate from the app-wide player used for the
	 * tweet's own voice.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Receives every background result and runs it on the main thread; it holds the activity only
	 * weakly.
	 */
	private MyHandler tweetCommentHandler = new MyHandler(this);
	
	/**
	 * True when the tweet row is on screen. The code treats list position 1 as the tweet row, so
	 * the row is visible while the first visible position is 0 or 1.
	 */
	private boolean needNotify(){
		return lvContent.getFirstVisiblePosition() >= 0 &&
			lvContent.getFirstVisiblePosition() <= 1;
	}

	/**
	 * Callbacks from the app-wide player, bound in onResume. Each one updates the tweet's voice
	 * state and then patches the visible tweet row directly instead of notifying the adapter, so
	 * the rest of the list is not redrawn on every tick.
	 */
	private MediaplayerListener<TweetItem> mediaplayerListener = new MediaplayerListener<TweetItem>(){
		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(TweetCommentView.this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}

		@Override
		public void onVoiceStop(TweetItem currentAudioItem) {
			// Identity check: a stop reported for another tweet's audio leaves this screen
			// untouched.
			if(currentAudioItem == currentTweetItem){
				if(currentTweetItem != null){
					currentTweetItem.setVoiceState(MediaState.READY);
				}
				if(needNotify()){
					int localfirstVisiblePostion = lvContent.getFirstVisiblePosition();
                    // Child index of the tweet row, 1 - firstVisible: at the top of the list
                    // (first visible 0) it is child 1, one row down (first visible 1) it is child
                    // 0.
                    int position = 0 - localfirstVisiblePostion + 1;
					View view = lvContent.getChildAt(position);
					if (view != null) {
						SeekBar playSeekbar = (SeekBar) view.findViewById(R.id.play_seekbar);
						TextView currentTimeTextView = (TextView) view.findViewById(R.id.past);
                        final ImageView playImage = (ImageView) view.findViewById(R.id.play);
                        final ImageView fastForward =     (ImageView) view.findViewById(R.id.play_fast_forward);
                        final ImageView fastBackward =     (ImageView) view.findViewById(R.id.play_fast_backword);
                        final ImageView ivVoiceLoading = (ImageView) view.findViewById(R.id.voice_loading);
						// A null seek bar means the row has no voice block, so nothing is reset.
						if (playSeekbar != null) {
							currentProgress = 0;
							playSeekbar.setProgress(currentProgress);
							currentTimeTextView.setText("0:00");
                            playImage.setImageResource(R.drawable.play_icon);
							fastForward.setEnabled(false);
							fastBackward.setEnabled(false);
							if(ivVoiceLoading.getVisibility() == View.VISIBLE){
								if(animVoiceLoading.isRunning()){
									animVoiceLoading.stop();
								}
								ivVoiceLoading.setVisibility(View.GONE);
							}
							playImage.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		@Override
		public boolean onVoiceStart() {
			currentProgress = 0;
			if(currentTweetItem != null){
				currentTweetItem.setVoiceState(MediaState.PLAYING);
			}
			if(needNotify()){
				int localfirstVisiblePostion = lvContent.getFirstVisiblePosition();
                int position = 0 - localfirstVisiblePostion + 1;
				View view = lvContent.getChildAt(position);
				if (view != null) {
                    ImageView iv_play_twnnty = (ImageView) view.findViewById(R.id.play);
                    ImageView ivVoiceLoading = (ImageView) view.findViewById(R.id.voice_loading);
                    ImageView fastForward =     (ImageView) view.findViewById(R.id.play_fast_forward);
                    ImageView fastBackward =     (ImageView) view.findViewById(R.id.play_fast_backword);
					// Swaps the loading view for the pause icon and enables fast forward and
					// rewind, whose handlers act only while the state is PLAYING.
					if (iv_play_twnnty != null) {
						iv_play_twnnty.setVisibility(View.VISIBLE);
                        iv_play_twnnty.setImageResource(R.drawable.pause_icon);
						if(ivVoiceLoading.getVisibility() == View.VISIBLE){
							if(animVoiceLoading.isRunning()){
								animVoiceLoading.stop();
							}
							ivVoiceLoading.setVisibility(View.GONE);
						}
						fastForward.setEnabled(true);
						fastBackward.setEnabled(true);
					}
				}
			}
			return true;
		}

		@Override
		public void onVoiceProgress(int current) {
			// Progress is accepted only while the player's current source is this tweet. The value
			// is also stored on the voice, so a later redraw through the adapter restores the same
			// position.
			TweetItem item  = AppContext.getInstance().getCurrentAudioSource();
			if(item != null && item == currentTweetItem){
				item.getVoice().setProgress(current);
				currentProgress = current;
				if(needNotify()){
					int localfirstVisiblePostion = lvContent.getFirstVisiblePosition();
					int ipos = ( 0 - localfirstVisiblePostion + 1);
					View view = lvContent.getChildAt(ipos);
					if (view != null) {
						SeekBar playSeekbar = (SeekBar) view.findViewById(R.id.play_seekbar);
						TextView currentTimeTextView = (TextView) view.findViewById(R.id.past);
						if (playSeekbar != null) {
							playSeekbar.setProgress(currentProgress);
							currentTimeTextView.setText(StringUtils.secondsToString(current));
						}
					}
				}
			}
		}

		@Override
		public boolean onVoicePrepare() {
			if(currentTweetItem != null){
				currentTweetItem.setVoiceState(MediaState.PREPARING);
			}
			if(needNotify()){
				int localfirstVisiblePostion = lvContent.getFirstVisiblePosition();
				int ipos = ( 0 - localfirstVisiblePostion + 1);
				View view = lvContent.getChildAt(ipos);
				if (view != null) {
					TextView pastTime = (TextView) view.findViewById(R.id.past);
                    final ImageView iv_play_twnnty = (ImageView) view.findViewById(R.id.play);
                    final ImageView ivVoiceLoading = (ImageView) view.findViewById(R.id.voice_loading);
                    if (iv_play_twnnty != null) {
						currentProgress = 0;
						pastTime.setText("0:00");
						ivVoiceLoading.setVisibility(View.VISIBLE);
						iv_play_twnnty.setVisibility(View.GONE);
						if(animVoiceLoading == null){
							animVoiceLoading = ((AnimationDrawable)ivVoiceLoading.getBackground());
						}
						if(!animVoiceLoading.isRunning()){
							animVoiceLoading.start();
						}
					}
				}
			}
			return true;
		}

		@Override
		public void onVoicePause() {
			if(currentTweetItem != null){
				currentTweetItem.setVoiceState(MediaState.PAUSED);
			}
			if(needNotify()){
				int localfirstVisiblePostion = lvContent.getFirstVisiblePosition();
				int ipos = ( 0 - localfirstVisiblePostion + 1);
				View view = lvContent.getChildAt(ipos);
				if (view != null) {
                    final ImageView fastForward = (ImageView) view.findViewById(R.id.play_fast_forward);
                    final ImageView fastBackward = (ImageView) view.findViewById(R.id.play_fast_backword);
                    final ImageView iv_play_twnnty = (ImageView) view.findViewById(R.id.play);
					if (iv_play_twnnty != null) {
						fastForward.setEnabled(false);
						fastBackward.setEnabled(false);
						iv_play_twnnty.setVisibility(View.VISIBLE);
                        iv_play_twnnty.setImageResource(R.drawable.play_icon);
					}
				}
			}
		}

		@Override
		public void onVoiceChanged() {
		}};
	
	/**
	 * Gate for praise, comment, share and forward: the host must pass the operation check or be an
	 * authenticated teacher account; callers show the join-class dialog otherwise.
	 */
	private boolean isAuth(){
		return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount();
	}
		

	/**
	 * Applies a praise pushed through MsgObservable. The extras JSON is read as a PraiseExtra and
	 * the sender's uid is attached before it is matched against this tweet.
	 */
	private void refreshPraiseCache(XmppMsg data){
		// A message without extras carries no praise data, so nothing changes.
		if(data == null || data.getExtras() == null ){
			return;
		}
		PraiseExtra pe = new Gson().fromJson(data.getExtras(), PraiseExtra.class);
		pe.setUid(data.getFromUid());
		TweetModel model = new TweetModel();
		// A praise message that arrives before loadTweetRunnable finishes has no item to match,
		// so only the cached model is updated.
		if(currentTweetItem != null && pe.getId().equals(currentTweetItem.getId())){
			model.refreshTweetPraise(currentTweetItem, pe);
			adtCommentAdapter.notifyDataSetChanged();
		}else{
			model.refreshTweetPraise(pe);
		}
		reflushCaches();
	}
	

	/**
	 * Sets up services, the share client, dialogs and the header, then starts the tweet load and
	 * the list's first refresh. fromViewType is resolved before loadTweetItem because the loader
	 * branches on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tweet_comment);

		appContext = (AppContext) getApplication();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		tweetService = (TweetApi) BeanFactoryProxy.getBean("tweetService");
		tweetCommentService = new TweetCommentApiImpl();
		imageSpanUtils = new ImageSpanUtils();
		animCircle = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		
		// The IWXAPI client is created and registered with Constants.WEIXIN_APPID before
		// FleafShareUtils receives it.
		wxApi = WXAPIFactory.createWXAPI(AppContext.getInstance(), Constants.WEIXIN_APPID);
		wxApi.registerApp(Constants.WEIXIN_APPID);
		shareUtils = new FleafShareUtils(this, wxApi);
		
		bitmapManager = appContext.getBitmapManager();
		// Share is hidden here when Constants reports no share support;
		// registerFooterClickListener can hide it later for other reasons too.
		if(Constants.noWechatShare()){
            shareText.setVisibility(View.GONE);
		}
		mediaDownloadManager = MediaDownloadManager.getInstance();
		// The download listener holds this activity weakly and turns finished downloads into
		// handler messages.
		mediaDownloadManager.setOnMediaDownloadListener(new MediaDownloadListener(this));

		// The string is the value of Context.INPUT_METHOD_SERVICE; the manager is used to hide the
		// keyboard before the share window opens.
		imm = (InputMethodManager) getSystemService("input_method");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// key_view_type carries a ViewType name. Enum.valueOf throws IllegalArgumentException
			// for a name that is not a constant, and a missing value falls back to MAIN below.
			String type = extras.getString("key_view_type");
			if (type != null) {
				fromViewType = Enum.valueOf(ViewType.class, type);
			}
		}
		if (fromViewType == null) {
			fromViewType = ViewType.MAIN;
		}
		// Exit warning: confirming finishes the activity, cancelling only hides the dialog.
		dialogExitWarning = new FoxConfirmDialog(TweetCommentView.this,
                R.string.view_comment_exit_warning_title,
                R.string.view_comment_exit_warning_content);
		dialogExitWarning.setOnPositiveButtonClickListener(
                new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogExitWarning.hide();
						finish();
					}
				})
				.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogExitWarning.hide();
					}
				})
				.setPositiveButtonText(R.string.sys_exit_now)
				.setNegativeButtonText(R.string.sys_continue_edit);

		// Queues loadTweetRunnable on the app executor; it runs while the rest of onCreate builds
		// the dialogs and the header.
		loadTweetItem();

		dialogDeleteCommentConfirm = new FoxConfirmDialog(TweetCommentView.this,
                R.string.item_tweet_comment_delete_confirm_title,
                R.string.item_tweet_comment_delete_confirm);
		// A confirmed deletion runs deleteComment, which reads deleteCommentIndex set by the
		// comment row's menu.
		dialogDeleteCommentConfirm
				.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteComment();
						dialogDeleteCommentConfirm.hide();
					}
				})
				.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDeleteCommentConfirm.hide();
					}
				}).setPositiveButtonText(R.string.sys_delete_now)
                .setNegativeButtonText(R.string.sys_delete_cancel);

		dialogTweetDeleteConfirm = new FoxConfirmDialog(TweetCommentView.this,
                R.string.item_tweet_delete_confirm_title,
                R.string.item_tweet_delete_confirm);
		dialogTweetDeleteConfirm
				.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteTweet();
					}
				})
				.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogTweetDeleteConfirm.hide();
					}
				}).setPositiveButtonText(R.string.sys_delete_now)
                .setNegativeButtonText(R.string.sys_delete_cancel);
		
		
		// Confirming cancel stops the transfer and removes the partial file in cancelFileDownload.
		dialogCancelDownload = new FoxConfirmDialog(TweetCommentView.this,
                R.string.file_download_cancel_title,
                R.string.file_download_cancel_content);
		dialogCancelDownload
				.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelFileDownload();
					}
				}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogCancelDownload.hide();
					}
				}).setPositiveButtonText(R.string.file_download_cancel_yes)
                .setNegativeButtonText(R.string.file_download_cancel_no);

		headerView = new HeaderView(this, ViewType.TWEET_COMMENT);
		headerView.onCreate(savedInstanceState);
		
		// The cancel icon builds the dialog text from currFile, which is set when an attachment
		// download starts.
		tvFileDownloadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
				dialogCancelDownload.show();
			}
		});
		NotificationUtils.cancel(new int[]{0, 19, 20});
		
		// Handles taps on gallery pictures in the tweet row.
		mListener = new OnTweetActionAdapter(this);

		// Registers this activity for pull-to-refresh and load-more and then starts the list's
		// refresh.
		lvContent.setPullRefreshEnable(this);
		lvContent.setPullLoadEnable(this);
    	lvContent.startRefresh();
	}


	/**
	 * Pauses the app-wide player only when ActivityManager no longer reports this activity in the
	 * foreground; otherwise playback continues after onStop.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!ActivityManager.getInstance().isForeground(this)){
			FleafMediaPlayer<TweetItem> mediaPlayer = getMediaPlayerInstance();
			mediaPlayer.pause();
		}
	}
	
	/**
	 * Shows the footer and wires its actions. It is called once, when showTweetView first creates
	 * the adapter. Which buttons stay visible depends on the tweet type, whether it has a vote or
	 * a metal, and whether the host wrote it.
	 */
	private void registerFooterClickListener(){
		footer.setVisibility(View.VISIBLE);
		praiseText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isAuth()) {
							UIhelper.showJoinClassDialog(TweetCommentView.this, null);
						} else {
							praise();
						}
					}
				});
		commentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAuth()) {
					doReplyOrReport(false, null);
				} else {
					UIhelper.showJoinClassDialog(TweetCommentView.this, null);
				}
			}
		});
		
		// Decoration tweets keep only praise and comment.
		if(currentTweetItem != null && currentTweetItem.getTweetType() == Tweet.TweetType.DECORATION){
            shareText.setVisibility(View.GONE);
            transmitText.setVisibility(View.GONE);
            reportText.setVisibility(View.GONE);
		}else{

			// Share is offered only for tweets with neither a vote nor a metal.
			if (currentTweetItem != null && currentTweetItem.getVote() == null && currentTweetItem.getMetal() == null) {
	            shareText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doShare(v);
					}
				});
			} else {
                shareText.setVisibility(View.GONE);
			}
			// Forwarding is limited to essay and share tweets.
			if (currentTweetItem != null && (currentTweetItem.getTweetType() == Tweet.TweetType.ESSAY || currentTweetItem.getTweetType() == Tweet.TweetType.SHARE)) {
                transmitText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doTransmit();
					}
				});
			} else {
                transmitText.setVisibility(View.GONE);
			}
			
			// Report needs a type other than activity or class album and a tweet the host did not
			// write, judged by the tweet's photo id against the host id.
			if(currentTweetItem !=null && currentTweetItem.getTweetType() != Tweet.TweetType.ACTIVITY && currentTweetItem.getTweetType() != Tweet.TweetType.CLASS_ALBUM){
				if(!currentTweetItem.getPhoto().getId().equals(appContext.getHost().getId())){
                    reportText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							doReport();
						}
					});
				}else{
                    reportText.setVisibility(View.GONE);
				}
			}else{
                reportText.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Opens ReportView for the tweet itself; the type extra is the lower-case enum name, so ESSAY
	 * is sent as essay.
	 */
	private void doReport() {
		Intent intent = new Intent(this, ReportView.class);
		intent.putExtra("key_tweet_id", currentTweetItem.getId());
		intent.putExtra("key_target_uid", currentTweetItem.getPhoto().getId());
		intent.putExtra("key_tweet_type", currentTweetItem.getTweetType().toString().toLowerCase());
		startActivity(intent);
	}
	
	/**
	 * Starts ShareView to forward the tweet. User-center, at-me and class-picture callers start it
	 * at once: the at-me and class-picture paths pass the tweet as an extra, the user-center path
	 * only the view type. Other callers need the tweet's index in the app list, and the result
	 * comes back under REQUEST_FOR_SHARE.
	 */
	private void doTransmit() {
		if(isAuth()){
			if(tweetIndex == -1 && currentTweetItem != null){
				if(fromViewType == ViewType.USER_CENTER){
					Intent intent = new Intent(this, ShareView.class);
					intent.putExtra("key_view_type", fromViewType.toString());
					startActivity(intent);
					return;
				}else if(fromViewType == ViewType.TWEET_COMMENT_AT_ME){
					Intent intent = new Intent(this, ShareView.class);
					intent.putExtra("key_view_type", 
							fromViewType.toString());
					intent.putExtra(ViewType.TWEET_COMMENT_AT_ME.toString(), currentTweetItem);
					startActivity(intent);
					return;
				}else if(fromViewType == ViewType.CLASS_PICTURE){
					Intent intent = new Intent(this, ShareView.class);
					intent.putExtra("key_view_type", fromViewType.toString());
					intent.putExtra( ViewType.CLASS_PICTURE.toString(), currentTweetItem);
					startActivity(intent);
					return;
				}else{
					// Looks the tweet up in the app list by equality; if it is not there the index
					// stays -1 and nothing starts.
					tweetIndex = appContext.getTweetItems().indexOf(
							currentTweetItem);
				}
			}
			if(tweetIndex != -1){
				Intent intent = new Intent(this, ShareView.class);
				intent.putExtra("key_tweet_index", tweetIndex);
				intent.putExtra("key_view_type", fromViewType.toString());
				startActivityForResult(intent, REQUEST_FOR_SHARE);
			}
		}else{
			UIhelper.showJoinClassDialog(this, null);
		}
	}

	/**
	 * Also called from onRefresh after currentPage is reset to 1.
	 */
	private void loadTweetItem() {
		appContext.getExecutor().execute(loadTweetRunnable);
	}

	/**
	 * Runs off the main thread. It resolves currentTweetItem while it is still null, loads the
	 * server detail, copies counts, likers and a deleted referred tweet into the item, and finally
	 * starts the first comment page.
	 */
	private Runnable loadTweetRunnable = new Runnable() {
		@Override
		public void run() {

			// Only the first run resolves the tweet; later refreshes reuse it and go straight to
			// the detail request.
			if (currentTweetItem == null) {
				tweetIndex = getIntent().getIntExtra(
						"key_tweet_index", -1);
				// MAIN with an index reads from the app's tweet list; an index past the end ends
				// the load without any message.
				if (fromViewType == ViewType.MAIN && tweetIndex >= 0) {
					if((appContext.getTweetItems().size() -1) < tweetIndex){
						return;
					}
					currentTweetItem = appContext.getTweetItems().get(
							tweetIndex);
					// Cached comments are copied in and LOAD_SUCCESS is sent at once, so the tweet
					// shows before the network replies; a second LOAD_SUCCESS follows once the
					// detail has loaded.
					fillCommentList();
					tweetId = currentTweetItem.getId();
					tweetCommentHandler
							.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS);
				} else if (fromViewType == ViewType.CLASS_PICTURE) {
					// Class-picture callers pass the tweet itself as a serialized extra.
					currentTweetItem = (TweetItem) getIntent().getSerializableExtra(
							"key_tweet_entry");
					fillCommentList();
					tweetId = currentTweetItem.getId();
					tweetCommentHandler
							.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS);
				}else if(fromViewType == ViewType.USER_CENTER || fromViewType == ViewType.VOTE ){
					// User-center and vote callers leave the tweet in the app's temp slot.
					currentTweetItem = appContext.getTempTweetItem();
					fillCommentList();
					tweetId = currentTweetItem.getId();
					tweetCommentHandler
							.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS);

				}else{
					// Any other caller, MAIN without an index included, has the tweet fetched by
					// id and module; its type is then set from the key_tweet_type extra.
					String id = getIntent().getExtras().getString("key_tweet_id");
					String tweetModule = getIntent().getExtras().getString("key_tweet_module");
					String tweetType = getIntent().getExtras().getString("key_tweet_type");
					try {
						currentTweetItem = tweetService.findTweetBy(appContext.getHost().getId(), id, tweetModule, TweetCommentView.this);
						// An equal tweet already in the app list is replaced by the freshly
						// fetched copy.
						int index = appContext.getTweetItems().indexOf(currentTweetItem);
						if(index != -1){
							appContext.getTweetItems().set(index, currentTweetItem);
						}
						currentTweetItem.setTweetType(Tweet.TweetType.getByName(tweetType));
						tweetId = currentTweetItem.getId();
					} catch (Exception e) {
						e.printStackTrace();
						sendErrorMessage(e.getMessage());
						finish();
						return;
					}
				}
			}
			try {
				tweetItemDetial = tweetService.loadTweetItemDetials(appContext
						.getHost().getId(), tweetId, TweetCommentView.this);
			} catch (Exception e) {
				sendErrorMessage(e.getMessage());
				finish();
				return;
			}
			// An unsuccessful detail reply is treated as a deleted tweet, and the screen closes
			// after the caller-specific cleanup.
			if (tweetItemDetial != null && !tweetItemDetial.getSuccess()) {
				if (fromViewType == ViewType.MAIN) {
					// The tweet is removed from the app list only if the stored index still points
					// at this same tweet, so a list that changed meanwhile is left alone.
					if (tweetIndex >= 0 && tweetIndex < appContext.getTweetItems().size()
							&& appContext.getTweetItems().get(tweetIndex)
							.equals(currentTweetItem)) {
						sendErrorMessage(getString(R.string.view_comment_tweet_deleted));
						appContext.getTweetItems().remove(tweetIndex);
						reflushCache();
					}
				}else if(fromViewType == ViewType.VOTE){
					sendErrorMessage(getString(R.string.view_comment_tweet_deleted));
					Message msg = new Message();
					// TYPE_VOTE_DELETE_AT_ME is forwarded by the handler to MsgObservable so other
					// observers learn that the voted tweet is gone.
					msg.what = MsgObservable.TYPE_VOTE_DELETE_AT_ME;
					tweetCommentHandler.sendMessage(msg);
					reflushCache();
				}
				finish();
			} else {
				// When the server reports the forwarded original as deleted and it is not yet
				// marked, the referred tweet gets the deleted text, and its photo, the pictures
				// and the voice are dropped from this item.
				if (currentTweetItem != null
						&& tweetItemDetial.isShareDel()
						&& currentTweetItem.getReferedTweet() != null
						&& currentTweetItem.getReferedTweet().getNone() == null) {
					currentTweetItem.getReferedTweet()
							.setNone(getString(R.string.item_deleted_tips));
					currentTweetItem.getReferedTweet().setPhotoJson(null);
					currentTweetItem.setPictureThumbsJson(null);
					currentTweetItem.setPictureOriginJson(null);
					currentTweetItem.setVoice(null);
					currentTweetItem.setVoiceJson(null);
					currentTweetItem.setReferedTweet(currentTweetItem
							.getReferedTweet());
					reflushCache();
				}
				// Counts, the like flag and likers are copied only when a count differs from the
				// server, so an unchanged tweet keeps its local state.
				if (currentTweetItem != null
						&&
						(currentTweetItem.getCommentsCount() != 
						tweetItemDetial.getCommentCount() 
						|| currentTweetItem.getPraiseCount() != 
						tweetItemDetial.getLikeCount()))
				{
					currentTweetItem.setCommentsCount(tweetItemDetial
							.getCommentCount());
					currentTweetItem.setPraiseCount(tweetItemDetial
							.getLikeCount());
					currentTweetItem.setLove(tweetItemDetial.isLove());
					// Liker names arrive as one comma-separated string; each becomes a LikeUser
					// with only a name, e.g. 'Ann,Bo' gives two users.
					if (!StringUtils.isEmpty(tweetItemDetial.getLikeUser())) {
						List<LikeUser> users = new ArrayList<LikeUser>();
						for (String name : tweetItemDetial.getLikeUser().split(",")) {
							LikeUser user = new LikeUser();
							user.setName(name);
							users.add(user);
						}
						currentTweetItem.setLikeUsers(users);
					}
				}
			}
			// Second LOAD_SUCCESS: by now showTweetView usually only redraws the existing adapter
			// with the loaded detail.
			tweetCommentHandler
					.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS);
			// Comments always load after the detail, starting with a refresh.
			loadTweetCommentItems(ACTION_REFRESH);
		}
	};

	/**
	 * Without a tweet id the load fails at once, which lowers currentPage and marks the list
	 * failed. Otherwise the loader runs on the single-thread executor, behind any queued publish
	 * or delete.
	 */
	private void loadTweetCommentItems(int aciton) {
		if (currentTweetItem == null
				|| StringUtils.isEmpty(currentTweetItem.getId())) {
			tweetCommentHandler
					.sendEmptyMessage(R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_FAIL);
		} else {
			getExecutorService().execute(
					new TweetCommentLoader(aciton));
		}
	}

	/**
	 * Fetches page currentPage into a new Pager and posts the result: an empty page goes out as
	 * NO_MORE, a filled one as LOAD_TWEET_COMMENTS_SUCCESS with the list in obj and the action in
	 * arg1.
	 */
	private class TweetCommentLoader implements Runnable {
		int action;
		
		private TweetCommentLoader(int action) {
			this.action = action;
		}

		@Override
		public void run() {
			// currentPage is read on the worker when the task runs, not when it was queued.
			pager = new Pager<TweetComment>(LIMIT,currentPage);
			try {
				tweetCommentService.loadTweetComments(appContext.getHost()
						.getId(), currentTweetItem.getId(), pager,
						TweetCommentView.this);
			} catch (Exception e) {
				sendErrorMessage(e.getMessage());
				tweetCommentHandler
						.sendEmptyMessage(R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_FAIL);
				return;
			}
			// An empty page lowers currentPage in the handler, so the next load-more asks for the
			// same page again; e.g. page 3 empty drops it to 2, and the next load-more requests 3
			// once more.
			if (CollectionUtils.isEmpty(pager.getContent())) {
				tweetCommentHandler
						.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_NO_MORE);
			} else {
				Message msg = tweetCommentHandler.obtainMessage(
						R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_SUCCESS,
						pager.getContent());
				msg.arg1 = action;
				msg.sendToTarget();
			}
			// The tweet is handed the activity's comment list after each load.
			currentTweetItem.setTweetCommentItems(tweetCommentItems);
		}
	};

	/**
	 * Merges a page into tweetCommentItems on the main thread, skipping nulls and comments already
	 * present by equals, then sorts newest first again.
	 */
	private void refreshTweetComment(int action, List<TweetCommentItem> comments) {
		// A short page is the last one: 9 comments against LIMIT 15 disables load-more, and the
		// handler re-enables it only for a page of exactly 15.
		if (comments.size() < LIMIT) {
			lvContent.disablePullLoad();
		}
		if (action == ACTION_REFRESH) {
			currentTweetItem.getTweetCommentItems().clear();
		}
		for (TweetCommentItem comment : comments) {
			if (comment != null && !tweetCommentItems.contains(comment)) {
				tweetCommentItems.add(comment);
			}
		}
		sortCommentsDesc();
		// Only a refresh pushes the result to the caches; later pages leave them as they were.
		if (action == ACTION_REFRESH) {
			reflushCaches();
		}
	}

	/**
	 * The first call creates the adapter, sets the footer praise label for a liked tweet and wires
	 * the footer; every later call only redraws.
	 */
	private void showTweetView() {
		if(adtCommentAdapter == null){
			adtCommentAdapter = new CommentAdapter();
			lvContent.setAdapter(adtCommentAdapter);
			if(currentTweetItem != null){
				if(currentTweetItem.isLove()){
                    praiseText.setText(R.string.praised);
				}
			}
			registerFooterClickListener();
			
		}else{
			showTweetCommentsView();
		}
	}

	private void showTweetCommentsView() {
		if (adtCommentAdapter != null) {
			adtCommentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The player is owned by the application and shared with other screens, which is why play()
	 * first stops other voices.
	 */
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return appContext.getOpenMediaPlayer();
	}

	/**
	 * Toggles the tweet's voice on the shared player. If it is playing another source it is
	 * rebound to this tweet and restarted; if it is playing this tweet, or no source is bound, it
	 * pauses; when idle it binds this tweet and plays.
	 */
	public void play(){
		appContext.stopPlayOtherVoice();
		if(getMediaPlayerInstance().isPlaying()){
			if(getMediaPlayerInstance().getBindedAudioSource() != null 
					&& getMediaPlayerInstance().getBindedAudioSource() != currentTweetItem){
				getMediaPlayerInstance().bindAudioSource(currentTweetItem);
				getMediaPlayerInstance().play();
			}else{
				getMediaPlayerInstance().pause();
			}
		}else{
			getMediaPlayerInstance().bindAudioSource(currentTweetItem);
			getMediaPlayerInstance().play();
		}
	}
	
	private void playAudio() {
	}
	
	/**
	 * Stops comment playback and marks the tweet voice READY for the next redraw; the shared
	 * player itself is not called here.
	 */
	private void stopAudio() {
		stopCommentAudio(activeCommentIndex);
		if(currentTweetItem != null ){
			currentTweetItem.setVoiceState(MediaState.READY);
			showTweetCommentsView();
		}
	}

	/**
	 * The app-wide praise map, keyed by tweet id, blocks a second request for the same tweet: a
	 * new one starts only when there is no entry or the last one has FINISHED.
	 */
	private void praise() {
		ThreadStatus status = appContext.getPraiseIdMap().get(
				currentTweetItem.getId());
		if (currentTweetItem != null
				&& (status == null || status == ThreadStatus.FINISHED)) {
			mFuture = appContext.getExecutor().subit(praiseRunnable);
		}
	}

	/**
	 * Marks the tweet RUNNING and calls the praise service. On an exception or a null result the
	 * entry is removed so the user can try again; on success the count comes from the server, the
	 * like flag flips and the host is added to the front of the likers or removed from them.
	 */
	private Runnable praiseRunnable = new Runnable() {
		@Override
		public void run() {
			appContext.getPraiseIdMap().put(currentTweetItem.getId(),
					ThreadStatus.RUNNING);
			PraiseResultDTO result = null;
			try {
				result = tweetService.praise(appContext.getHost().getId(),
						currentTweetItem.getModule(),
						currentTweetItem.getId(), TweetCommentView.this);
			} catch (Exception e) {
				appContext.getPraiseIdMap().remove(currentTweetItem.getId());
				sendErrorMessage(getString(
						R.string.ex_tweet_praise_prefix, e.getMessage()));
				return;
			}
			if (result == null) {
				appContext.getPraiseIdMap().remove(currentTweetItem.getId());
			} else {

				// getLove() == 1 means the tweet is now liked, which decides whether the host
				// joins or leaves the liker list.
				boolean isLove = result.getLove() == 1;

				currentTweetItem.setPraiseCount(result.getCount());
				currentTweetItem.setLove(!currentTweetItem.isLove());
				if (isLove) {
					currentTweetItem.getLikeUsers().add(
							0,
							new LikeUser(appContext.getHost().getId(),
									appContext.getHost().getName(), null));
				} else {
					currentTweetItem.getLikeUsers().remove(
							new LikeUser(appContext.getHost().getId(),
									appContext.getHost().getName(), null));
				}

				// The map entry stays RUNNING until onTweetPraisedSuccessful sets FINISHED on the
				// main thread after the UI has updated.
				appContext.frushPraiseCache(currentTweetItem);
				reflushCache();
				tweetCommentHandler
						.sendEmptyMessage(R.id.VIEW_STATE_PRAISE_SUCCESS);
			}
		}
	};

	/**
	 * Shows the busy overlay and deletes the comment at deleteCommentIndex on the single-thread
	 * executor; an index out of range warns and hides the overlay at once.
	 */
	private void deleteComment() {
		showPublishView();
		if (deleteCommentIndex >= 0 && deleteCommentIndex < tweetCommentItems.size()) {
			getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The index is checked again on the worker because the list may have
						// shrunk while the task waited in the queue.
						if(deleteCommentIndex  >= tweetCommentItems.size()){
							sendErrorMessage(getString(
									R.string.item_tweet_comment_delete_fail,
									getString(R.string.common_please_try)));
						}else{
							tweetCommentService.deleteTweetComment(appContext.getHost()
		                            .getId(), tweetCommentItems.get(deleteCommentIndex), TweetCommentView.this);
							if(deleteCommentIndex != -1 && deleteCommentIndex <= currentTweetItem.getTweetCommentItems().size()-1){
								currentTweetItem.getTweetCommentItems().remove(deleteCommentIndex);
							}
							// The count drops by one but not below zero: 3 becomes 2 and 0 stays
							// 0.
							int commentCount = currentTweetItem.getCommentsCount()-1;
							currentTweetItem.setCommentsCount(commentCount<0?0:commentCount);
							reflushCaches();
							tweetCommentHandler
							.sendEmptyMessage(R.id.VIEW_STATE_COMMENT_DELETE_SUCCESS);
						}
					} catch (TweetCommentException e) {
						// Errors go through sendErrorMessage, whose handler path also hides the
						// busy overlay.
						e.printStackTrace();
						sendErrorMessage(getString(
								R.string.item_tweet_comment_delete_fail,
								e.getMessage()));
					} catch (HttpException e) {
						e.printStackTrace();
						sendErrorMessage(getString(
								R.string.item_tweet_comment_delete_fail,
								e.getMessage()));
					}
				}
			});
		} else {
			FoxToast.showWarning(this, R.string.ex_tweet_comment_not_found, Toast.LENGTH_SHORT);
			hidePublishView();
		}
	}

	/**
	 * Deletes the whole tweet through deleteRunnable on the app executor; the overlay is hidden by
	 * either the error or the success message.
	 */
	private void deleteTweet() {
		showPublishView();
		appContext.getExecutor().execute(deleteRunnable);
	}

	private Runnable deleteRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				tweetService.deleteTweet(appContext.getHost().getId(),
						currentTweetItem, TweetCommentView.this);
			} catch (Exception e) {
				sendErrorMessage(e.getMessage());
				return;
			}
			// The app list and cache are flushed only if the tweet was actually in the list.
			if (appContext.getTweetItems().remove(currentTweetItem)) {
				reflushCache();
			}
			tweetCommentHandler
					.sendEmptyMessage(R.id.VIEW_STATE_DELETE_SUCCESS);
		}
	};

	/**
	 * Runs on the main thread after praiseRunnable. The toast follows the flipped like flag, and
	 * setting FINISHED here releases the guard in praise().
	 */
	private void onTweetPraisedSuccessful() {
		showPraiseAnimation();
		if (currentTweetItem.isLove()) {
            FoxToast.showToast(this, R.string.item_tweet_praise_success, Toast.LENGTH_SHORT);
		} else {
            FoxToast.showToast(this, R.string.item_tweet_cancel_praise_success, Toast.LENGTH_SHORT);
		}
		appContext.getPraiseIdMap().put(currentTweetItem.getId(),
				ThreadStatus.FINISHED);
	}

	/**
	 * Updates the visible tweet row and the footer in place after a praise, without a full redraw,
	 * and only once the detail has loaded. The liker text is rebuilt from the tweet's LikeUser
	 * list and written back to the detail.
	 */
	private void showPraiseAnimation() {
		if(tweetItemDetial != null){
			int localfirstVisiblePostion = lvContent.getFirstVisiblePosition();
			// Same child index as needNotify, 1 - firstVisible; when the row is off screen
			// getChildAt returns null and nothing changes.
			int ipos = ( 0 - localfirstVisiblePostion + 1);
			View view = lvContent.getChildAt(ipos);
			if (view != null) {
				TextView likeUserText = (TextView) view.findViewById(R.id.like_user_text);
				Button buttonPraise = (Button) view.findViewById(R.id.item_tweet_praise);
				ImageView imagePraise = (ImageView) view.findViewById(R.id.item_tweet_praise_icon);
				if (imagePraise != null) {
					if (currentTweetItem.isLove()) {
                        praiseText.setText(R.string.praised);
                        imagePraise.setImageResource(R.drawable.ic_praise_p);
						imagePraise.startAnimation(getPraiseAnimtion());
					}else{
                        praiseText.setText(R.string.praise);
                        imagePraise.setImageResource(R.drawable.ic_praise_n);
					}
					buttonPraise.setText(""+currentTweetItem.getPraiseCount());
					
					String likeUserString = "";
					
					if(!CollectionUtils.isEmpty(currentTweetItem.getLikeUsers())){
						int i=0;
						// Each name is prefixed with a full-width comma and the first character is
						// cut afterwards, so users A and B give '，A，B' and then 'A，B'. The loop
						// stops after PRAISE_SHOW_LIMIT names.
						for (LikeUser user : currentTweetItem.getLikeUsers()) {
							likeUserString = likeUserString + "，" + user.getName();
							if(++i == PRAISE_SHOW_LIMIT){
								break;
							}
						}
						likeUserString = likeUserString.substring(1);
						
						likeUserText.setVisibility(View.VISIBLE);
						
						String source;
						// More likers than the limit switch to the 'more' suffix; both suffixes
						// are grey font markup rendered by Html.fromHtml.
						if(currentTweetItem.getLikeUsers().size() > PRAISE_SHOW_LIMIT){
							source = likeUserString+"<font color=\"#777777\">"+getString(R.string.more_think_praise)+"</font>";
						}else{
							source = likeUserString+"<font color=\"#777777\">"+getString(R.string.think_praise)+"</font>";
						}
						likeUserText.setText(Html.fromHtml(source));
					}else{
						likeUserText.setVisibility(View.GONE);
					}
					// Writing the names back means a later adapter redraw shows the same liker
					// text as this in-place update.
					tweetItemDetial.setLikeUser(likeUserString);
				}
			}
		}
	}
	
	private Animation praiseAnim; 
	/**
	 * Loads the applause animation once and reuses it for later praises.
	 */
	private Animation getPraiseAnimtion(){
		if(praiseAnim == null){
			praiseAnim = AnimationUtils.loadAnimation(appContext, R.anim.applaud_anim);
		}
		return praiseAnim;
	}

	/**
	 * After deletion the class picture screen is told through UpdatePicTweetManager, a user-center
	 * caller gets RESULT_OK, and the screen closes.
	 */
	private void onTweetDeletedSuccessful() {
		if(fromViewType == ViewType.CLASS_PICTURE){
			UpdatePicTweetManager.getInstance().fresh(currentTweetItem);
		}
        FoxToast.showToast(TweetCommentView.this,
				R.string.item_tweet_delete_successful, Toast.LENGTH_SHORT);
		if(fromViewType == ViewType.USER_CENTER ){
			this.setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Keeps prevCommentIndex on the same comment after a removal: an index above the deleted one
	 * shifts down, so prev 4 with comment 2 deleted becomes 3. If the deleted comment is the one
	 * that played, its audio stops.
	 */
	private void onTweetCommentDeleteSuccessful() {
		if (prevCommentIndex > deleteCommentIndex)
			prevCommentIndex--;
		if (prevCommentIndex == deleteCommentIndex) {
			stopCommentAudio();
		}
		hidePublishView();
        FoxToast.showToast(this, R.string.item_tweet_comment_delete_successful, Toast.LENGTH_SHORT);
		showTweetCommentsView();
	}
	
	/**
	 * Busy overlay with the rotating circle, shown for publish and delete and hidden by their
	 * success or error paths.
	 */
	private void showPublishView(){
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}
	private void hidePublishView(){
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);		
	}

	/**
	 * The footer, hidden by doComment, is shown again for any result. Request 1 is the comment
	 * input: when sendFlag is set, its words and optional voice are published if the host may
	 * comment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		footer.setVisibility(View.VISIBLE);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				boolean sendFlag = data.getBooleanExtra("sendFlag", false);
				String words = data.getStringExtra("words");
				if (sendFlag) {
					voice = (FoxAudio) data.getSerializableExtra("voice");
					if(isAuth()){
						publishComment(words);
					}else{
						UIhelper.showJoinClassDialog(this, null);
					}
				}
				break;
			case REQUEST_FOR_SHARE:
				// After a successful forward the stored index moves up by one, so later uses of it
				// point one row further down the app's tweet list.
				tweetIndex++;
				break;
			}
			
		}
	}

	/**
	 * With no comment item this goes straight to the comment input. With an item, a two-entry
	 * dialog offers reply or report. The dialog is built once and reused, so its listener reads
	 * the report target from fields that each call refreshes.
	 */
	private void doReplyOrReport(final boolean isTranst, TweetCommentItem item) {
		if (item == null) {
			doComment(isTranst);
		} else {
			// Fields rather than captured locals, because the cached dialog's listener was created
			// during the first call.
			reportTweetId = item.getId();
			reportUid = item.getPhotoId();
			if (comOperDialog == null) {
				List<TagItem> operList = new ArrayList<TagItem>();
				operList.add(new TagItem(getString(R.string.tv_popup_comment_info)));
				operList.add(new TagItem(getString(R.string.report)));
				ListDialogAdapter adapter = new ListDialogAdapter(operList, false, this, false);
				comOperDialog = new FoxListViewDialog(TweetCommentView.this,
                        R.string.view_conversation_operation,
                        adapter);
				comOperDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						comOperDialog.hide();
						switch (position) {
						case 0:// 回复
							doComment(isTranst);
							break;
						default://举报
							Intent intent = new Intent(TweetCommentView.this, ReportView.class);
							intent.putExtra("key_tweet_id", reportTweetId);
							intent.putExtra("key_target_uid", reportUid);
							intent.putExtra("key_tweet_type", "comment");
							startActivity(intent);
							break;
						}
					}
				});
			}
			comOperDialog.show(false);
		}
	}
	
	/**
	 * Prefill for the reply input, set by a comment row before it opens the reply dialog;
	 * reportTweetId and reportUid hold the comment targeted by the report entry.
	 */
	private String replyStr;
	private String reportTweetId;
	private String reportUid;

	/**
	 * Stops both kinds of voice, hides the footer and opens ViewSoftInput for result with request
	 * code 1; replyStr is passed only for a reply.
	 */
	private void doComment(boolean isTranst) {
		stopAudio();
		stopCommentAudio(activeCommentIndex);
		Intent intent = new Intent(TweetCommentView.this, ViewSoftInput.class);
		footer.setVisibility(View.GONE);
		if (isTranst) {
			intent.putExtra("replyStr", replyStr);
		}
		intent.putExtra("id", currentTweetItem.getId());
		startActivityForResult(intent, 1);
		overridePendingTransition(-1, -1);
	}

	/**
	 * Title used in shared text: essays use a fixed label, then the tweet's own title, then the
	 * title of the equal tweet in the app list, and finally a 'say' or 'republish' label depending
	 * on whether the tweet forwards another.
	 */
	private String getTitle(TweetItem item) {
		String title;
		if (item.getTweetType() == Tweet.TweetType.ESSAY) {
			title = getString(R.string.share_essay);
		} else if (!StringUtils.isEmpty(item.getTitle())) {
			title = item.getTitle();
		} else {
			// The copy in the app list is found by equality and its title used even when that
			// title is empty too.
			int index = appContext.getTweetItems().indexOf(
					item);
			if (index != -1) {
				title = appContext.getTweetItems().get(index)
						.getTitle();
			} else {
				if (item.getReferedTweet() == null) {
					title = getString(R.string.say);
				} else {
					title = getString(R.string.item_tweet_operation_republish_tweet);
				}
			}
		}
		return title;
	}

	/**
	 * Needs the tweet and an authorized host; the keyboard is hidden before the share window
	 * opens.
	 */
	private void doShare(View v) {
		if (currentTweetItem != null) {
			
			if (!isAuth()) {
				UIhelper.showJoinClassDialog(this, null);
			} else {
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				initShareContent(v);
			}
		}
	}
	
	/**
	 * Builds the title, text, icon path and link for the share window.
	 * Html.fromHtml(...).toString() turns markup and entities into plain text.
	 */
	private void initShareContent(View v){
		String shareTitle;
		// Student posts with a class name get it in brackets between the owner name and the title.
		if("student".equals(currentTweetItem.getRole()) && !StringUtils.isEmpty(currentTweetItem.getClassName())){
			shareTitle = Html.fromHtml(currentTweetItem.getOwenerName()+" "
					+ "("+currentTweetItem.getClassName() + ")  "+ getTitle(currentTweetItem)).toString();
		} else {
			shareTitle = Html.fromHtml(currentTweetItem.getOwenerName()+" "
					+ getTitle(currentTweetItem)).toString();
		}
		
		String text = currentTweetItem.getWords();
		text = StringUtils.replaceFaceImage(text);
		@SuppressWarnings("unused")
		String from = getResources().getString(R.string.from_app_name);
		
		String shareText = Html.fromHtml(text).toString();
		// A share tweet with no words of its own falls back to the forwarded tweet's words.
		if (currentTweetItem.getTweetType() == Tweet.TweetType.SHARE) {
			String referedTweetWords = currentTweetItem.getReferedTweet().getWords();
			if (StringUtils.isEmpty(shareText)) {
				shareText = referedTweetWords;
			} 
		} 

		String sharePath = Constants
				.getDefaultLanucherBitmapPath(this);

		// The link is built from the API host and the tweet id.
		String url = Constants.buildShareUrl(httpUtils.getHost(), currentTweetItem.getId());
		
		shareUtils.doShare(TweetCommentView.this, v, 3, 
				url, shareTitle, shareText, sharePath);
	}
	
	/** 评论内容	 */
	private void publishComment(final String words) {
		// Publishes on the single-thread executor, so it is ordered with comment loads and
		// deletes; the overlay stays up until the success or error message arrives.
		showPublishView();
		getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				TweetCommentItem comment = new TweetCommentItem();
				comment.setContent(words);
				comment.setCreateDate(new Date());
				// The comment is tagged with the 'feed' module and the host's name; the photo id
				// is set only when the host has a photo.
				comment.setModule("feed");
				FoxBitmap photo = appContext.getHost().getPhoto();
				if(photo != null){
					comment.setPhotoId(photo.getId());
				}
				comment.setTweetId(currentTweetItem.getId());
				comment.setPublisherName(appContext.getHost().getName());
				// A reply carries the parent comment's id, publisher name and photo id; an index
				// out of range sends a plain comment instead.
				if (activeCommentIndex > -1
						&& !tweetCommentItems.isEmpty()
						&& activeCommentIndex < tweetCommentItems
								.size()) {
					TweetCommentItem parent = tweetCommentItems
							.get(activeCommentIndex);
					comment.setParentId(parent.getId());
					comment.setReplyName(parent.getPublisherName());
					comment.setReplyUid(parent.getPhotoId());
				}
				// voice was set by onActivityResult from the input screen and is null for a
				// text-only comment.
				comment.setVoice(voice);
				
				String commentId;
				try {
					commentId = tweetCommentService.publishComment(
							appContext.getHost().getId(), comment);
				} catch (Exception e) {
					sendErrorMessage(getString(
							R.string.ex_tweet_comment_publish_prefix,
							e.getMessage()));
					return;
				}
				
				// The comment is added locally only after the server returns its id, so a failed
				// publish leaves the list and count unchanged.
				// The tweet's list is the adapter's own, so it changes on the main thread, ahead of
				// the refresh that the success message brings.
				comment.setId(commentId);
				tweetCommentHandler.post(new Runnable() {
					@Override
					public void run() {
						currentTweetItem.addTweetCommentItem(comment);
						currentTweetItem.setCommentsCount(currentTweetItem.getCommentsCount()+1);
						
						reflushCaches();
					}
				});
				tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_COMMENT_PUBLISH_SUCCESS);
			}
		});
	}

	/**
	 * Clears the reply target and the voice, scrolls to the top and hides the overlay.
	 */
	private void onTweetCommentPublishedSuccessful() {
		showTweetCommentsView();
		if (activeCommentIndex > -1) {
			activeCommentIndex = -1;
		}
		// prevCommentIndex moves one step, which keeps it on the same comment when the new one is
		// placed ahead of it; e.g. 2 becomes 3.
		if (prevCommentIndex > -1) {
			prevCommentIndex++;
		}
		voice = null;
		lvContent.setSelection(0);
		hidePublishView();
	}

	/**
	 * Used from worker threads: the text travels in msg.obj to the handler, which shows it and
	 * hides the overlay on the main thread.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg = new Message();
		msg.what = R.id.VIEW_STATE_TWEETS_ERROR;
		msg.obj = errorMsg;
		tweetCommentHandler.sendMessage(msg);
	}

	private void showErrorMessage(String errorMsg) {
		hidePublishView();
        FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
	}

	// newest comments first
	private void sortCommentsDesc() {
		// Returns the sign of the difference instead of casting the long difference to int, which
		// could flip sign for gaps beyond the int range. For lhs 1000 ms and rhs 2000 ms, diff is
		// -1000 and the result 1, so the newer rhs comes first.
		Comparator<TweetCommentItem> comparator = new Comparator<TweetCommentItem>() {
			@Override
			public int compare(TweetCommentItem lhs, TweetCommentItem rhs) {
				long diff = lhs.getCreateDate().getTime() - rhs.getCreateDate().getTime();
				return diff < 0 ? 1 : diff > 0 ? -1 : 0;
			}
		};
		// Collections.sort is stable, so comments with equal times keep their merge order.
		Collections.sort(tweetCommentItems, comparator);
	}

	/**
	 * Static with a WeakReference, so queued messages do not keep a finished activity reachable.
	 * It runs on the main looper and maps each message code to one UI step.
	 */
	static class MyHandler extends Handler {
		WeakReference<TweetCommentView> reference;
		
		public MyHandler(TweetCommentView activity) {
			this.reference = new WeakReference<TweetCommentView>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			TweetCommentView activity = reference.get();
			switch (msg.what) {
			case VIEW_COMMENT_AUDIO_STOP:
				activity.stopCommentAudio();
				break;
			// Push messages forwarded by update(): a new comment reloads the first page and a
			// praise updates the like data.
			case MsgObservable.TYPE_COMMENT_MSG:
				activity.loadTweetCommentItems(ACTION_REFRESH);
				break;
			case MsgObservable.TYPE_PRAISE_MSG:
				activity.refreshPraiseCache((XmppMsg) msg.obj);
				break;
			case R.id.VIEW_STATE_FILE_FLUSH_RATE:
				activity.flushDownloadRate();
				break;
			// Rebroadcast from the main thread so the other observers run there.
			case MsgObservable.TYPE_VOTE_DELETE_AT_ME:
				Message message = new Message();
				message.what = MsgObservable.TYPE_VOTE_DELETE_AT_ME;
				MsgObservable.getInstance().notifyMsgObservers(message);
				break;
			case R.id.VIEW_STATE_COMMENT_DELETE_SUCCESS:
				activity.onTweetCommentDeleteSuccessful();
				break;
			case R.id.VIEW_STATE_COMMENT_PUBLISH_SUCCESS:
			    activity.onTweetCommentPublishedSuccessful();
				break;
			case R.id.VIEW_STATE_DELETE_SUCCESS:
				activity.onTweetDeletedSuccessful();
				activity.hidePublishView();
				break;
			case R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
				FoxMedia file = (FoxMedia) msg.obj;
				activity.onFileDownloadSuccess(file);
				break;
			// A failed page lowers currentPage so the next load-more retries it.
			case R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_FAIL:
				activity.currentPage--;
				activity.lvContent.stopRefresh();
				activity.lvContent.setLoadFailed();
				break;
			// A full page turns load-more back on, since refreshTweetComment may have turned it
			// off for an earlier short page.
			case R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_SUCCESS:
				List<TweetCommentItem> comments = (List<TweetCommentItem>) msg.obj;
				activity.refreshTweetComment(msg.arg1, comments);
				if(comments.size() == LIMIT){
					activity.lvContent.setPullLoadEnable(activity);
				}
				activity.lvContent.stopLoadMore();
				activity.lvContent.stopRefresh();
				activity.showTweetView();
				break;
			case R.id.VIEW_STATE_PRAISE_SUCCESS:
				activity.onTweetPraisedSuccessful();
				break;
			// Error text from any worker; the overlay is hidden as well.
			case R.id.VIEW_STATE_TWEETS_ERROR:
				String errorMsg = (String) msg.obj;
			    activity.showErrorMessage(errorMsg);
			    activity.hidePublishView();
				break;
			case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS:
				activity.showTweetView();
				break;
			case R.id.VIEW_STATE_TWEETS_NO_MORE:
				activity.currentPage--;
				activity.lvContent.stopLoadMore();
				activity.lvContent.stopRefresh();
				activity.lvContent.disablePullLoad();
				break;
			case R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
				activity.playAudio();
				break;
			// Sent by MediaDownloadListener because the comment's FoxAudio carries this code in
			// what1.
			case R.id.VIEW_STATE_VOICE_IN_COMMENT_DOWNLOAD_SUCCESS:
				activity.playCommentAudio();
				break;
			case R.id.VIEW_STATE_VOTE_FAIL:
				String msger = (String) msg.obj;
				activity.onVoteFail(msger);
				break;
			case R.id.VIEW_STATE_VOTE_SUCCESS:
				Vote vote = (Vote) msg.obj;
				activity.onVoteSuccess(vote);
				break;
			default:
				break;
			}
		}
	}

	private boolean isLinkViewClick = true;

	/**
	 * A long press on the tweet body opens a copy popup; copying writes the text imageSpanUtils
	 * builds from the pressed view. isLinkViewClick is false while the popup is up and true again
	 * on dismiss.
	 */
	private View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(final View tv) {
			isLinkViewClick = false;
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(TweetCommentView.this, tv);
			copyPopuWindow.setDismissListener(new CopyPopuWindow.WindowDismissListener() {

				@Override
				public void dismiss() {
					isLinkViewClick = true;
				}
			});
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 'clipboard' is the value of Context.CLIPBOARD_SERVICE.
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService("clipboard");
					clipboardManager.setText(imageSpanUtils.getImageSpan((TextView) tv, false));
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}
	};
	/**
	 * Copy for one comment: it keeps the raw comment content, so the copied text leaves out the
	 * reply prefix the row displays.
	 */
	class CopyLongClickListener implements View.OnLongClickListener {

		String content;
		
		public CopyLongClickListener(String content){
			this.content = content;
		}
		
		@Override
		public boolean onLongClick(final View v) {
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(TweetCommentView.this, v);
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService("clipboard");
					clipboardManager.setText(imageSpanUtils.getImageSpan(content, false));
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}

	}

	/**
	 * Row 0 is the tweet and rows 1 to n are the comments at index position - 1, so an empty
	 * comment list still shows one row. Three view types keep recycled plain tweet, forwarded
	 * tweet and comment rows apart.
	 */
	class CommentAdapter extends BaseAdapter {
		private static final int VIEW_TYPE_TWEET = 0;
		private static final int VIEW_TYPE_TWEET_TRANSMIT = 1;
		private static final int VIEW_TYPE_COMMRNT = 2;
		private Drawable teacherRoleImage;
		private Drawable paiseLikedImage;
		private Drawable paiseImage;
		private FoxConfirmDialog deleteDialog;
		public CommentAdapter() {
			teacherRoleImage = getResources().getDrawable(R.drawable.icon_role_teacher);
			paiseLikedImage = getResources().getDrawable(R.drawable.ic_praise_p);
			paiseImage = getResources().getDrawable(R.drawable.ic_praise_n);
			deleteDialog = new FoxConfirmDialog(TweetCommentView.this,
                    R.string.item_tweet_delete_confirm_title,
                    R.string.item_tweet_delete_confirm);
			deleteDialog.setOnNegativeButtonClickListener(null).setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDialog.dismiss();
					deleteTweet();
				}
			});
		}
		@Override
		public int getCount() {
			return tweetCommentItems.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0?currentTweetItem:tweetCommentItems.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Position 0 uses the forwarded layout when the tweet refers to another; every other
			// position is a comment.
			return position == 0?currentTweetItem.getReferedTweet() == null?VIEW_TYPE_TWEET:VIEW_TYPE_TWEET_TRANSMIT:VIEW_TYPE_COMMRNT;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The switch is on position, not view type: position 0 is always the tweet row and
			// every other position a comment.
			switch (position) {
			case 0:
				final TweetHolder tweetHolder;
				// A new row inflates the layout for its type and caches its children in the
				// holder; the forwarded layout supplies the referred-name view, the plain one the
				// activity block.
				if (convertView == null) {
					tweetHolder = new TweetHolder();
					if(getItemViewType(position) == VIEW_TYPE_TWEET){
						convertView = getLayoutInflater().inflate(R.layout.item_tweet_detail, null);
					}else if(getItemViewType(position) == VIEW_TYPE_TWEET_TRANSMIT){
						convertView = getLayoutInflater().inflate(R.layout.item_tweet_detail_transmit,null);
					}
						
					tweetHolder.btnCommentCount = (Button) convertView.findViewById(R.id.item_tweet_comment_count);
					tweetHolder.viewComment = convertView.findViewById(R.id.item_tweet_comment_layout);
					tweetHolder.btnPraise = (Button) convertView.findViewById(R.id.item_tweet_praise);
					tweetHolder.imagePraise = (ImageView) convertView.findViewById(R.id.item_tweet_praise_icon);
					tweetHolder.viewPraise = convertView.findViewById(R.id.item_tweet_praise_lay);
					tweetHolder.ivMetal = (ImageView) convertView.findViewById(R.id.item_tweet_metal);
					tweetHolder.llAttachments = (LinearLayout) convertView.findViewById(R.id.item_tweet_attachments);
					tweetHolder.llCard = (LinearLayout) convertView.findViewById(R.id.item_tweet_card);
					tweetHolder.rivOwenerPhoto = (ImageView) convertView.findViewById(R.id.item_tweet_photo);
					tweetHolder.rivVoicePlay = (ImageView) convertView.findViewById(R.id.play);
					tweetHolder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
					tweetHolder.relationView = (RelationView) convertView.findViewById(R.id.relation_view);
					tweetHolder.tvClassName = (TextView) convertView.findViewById(R.id.class_name);
					tweetHolder.tvFunction = (TextView) convertView.findViewById(R.id.item_tweet_function);
					tweetHolder.tvAlbumNumber = (TextView) convertView.findViewById(R.id.album_number_text);
					tweetHolder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
					tweetHolder.tvVoiceLength = (TextView) convertView.findViewById(R.id.remain);
					tweetHolder.currentTimeTextView = (TextView)convertView.findViewById(R.id.past);
					tweetHolder.playLayout = (RelativeLayout)convertView.findViewById(R.id.play_seekbar_layout);
					tweetHolder.playControllLayout = (LinearLayout)convertView.findViewById(R.id.play_control_layout);
					tweetHolder.playSeekBar = (SeekBar)convertView.findViewById(R.id.play_seekbar);
					tweetHolder.fastBackword = (ImageView)convertView.findViewById(R.id.play_fast_backword);
					tweetHolder.fastForward = (ImageView)convertView.findViewById(R.id.play_fast_forward);
					tweetHolder.ivVoiceLoading = (ImageView)convertView.findViewById(R.id.voice_loading);
					tweetHolder.tvWords = (FleafTextView) convertView.findViewById(R.id.item_tweet_words);
					 
					if(getItemViewType(position) == VIEW_TYPE_TWEET_TRANSMIT){
						tweetHolder.tvReferedName = (FleafTextView) convertView.findViewById(R.id.item_tweet_transmit_username);
					}else if(getItemViewType(position) == VIEW_TYPE_TWEET){
						tweetHolder.llActivity = (LinearLayout)convertView.findViewById(R.id.item_tweet_activity);
						tweetHolder.ivActivity = (ImageView)convertView.findViewById(R.id.iv_activity);
						tweetHolder.tvActivityTitle = (TextView)convertView.findViewById(R.id.tv_activity_title);
						tweetHolder.tvActivityContent = (TextView)convertView.findViewById(R.id.tv_activity_content);
					}
					tweetHolder.likeUserText =  (TextView) convertView.findViewById(R.id.like_user_text);
					tweetHolder.tvTweetDelete = (TextView) convertView.findViewById(R.id.item_tweet_delete);

					tweetHolder.vVote = convertView.findViewById(R.id.item_tweet_vote);
					tweetHolder.llVoteItems = (LinearLayout) convertView.findViewById(R.id.item_tweet_vote_items);
					tweetHolder.rgVoteItems = (RadioGroup) convertView.findViewById(R.id.item_tweet_vote_radio_buttons);
					tweetHolder.tvVoteTotalCount = (TextView) convertView.findViewById(R.id.item_tweet_vote_total_count);
					tweetHolder.vVoteButtonBox = convertView.findViewById(R.id.item_tweet_vote_button_box);
					tweetHolder.tvVoteLimit = (TextView) convertView.findViewById(R.id.item_tweet_vote_limit);
					tweetHolder.btnVote = (Button) convertView.findViewById(R.id.item_tweet_vote_button);
					tweetHolder.tvVisual = (TextView) convertView.findViewById(R.id.item_tweet_publish_visual);
					tweetHolder.btnRefresh = (Button) convertView.findViewById(R.id.item_tweet_vote_refresh);

					tweetHolder.ggPictures = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);

					convertView.setTag(tweetHolder);
				} else
					tweetHolder = (TweetHolder) convertView.getTag();
				// Tapping the liker line opens the full liker list for this tweet.
				tweetHolder.likeUserText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TweetCommentView.this, LikeUserView.class);
						intent.putExtra("moduleId", currentTweetItem.getId());
						intent.putExtra("module", currentTweetItem.getModule());
						intent.putExtra("likeCount", currentTweetItem.getPraiseCount());
						startActivity(intent);
					}
				});

				// Only the plain layout has the activity block, so the forward layout, where
				// llActivity is null, never enters here.
				if(getItemViewType(position) == VIEW_TYPE_TWEET && (Tweet.TweetType.ACTIVITY == currentTweetItem.getTweetType() || Tweet.TweetType.JOIN_ACTIVITY == currentTweetItem.getTweetType())) {
					//显示活动
					tweetHolder.llActivity.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Activity details come from the JSON string when it parses, otherwise
							// from the stored bean.
							if (StringUtils.isJson(currentTweetItem.getActivityJson())) {
								Gson gson = new Gson();
								ClassActivity classActivity = gson.fromJson(currentTweetItem.getActivityJson(),
										new TypeToken<ClassActivity>() {
										}.getType());
								Intent intent = new Intent(TweetCommentView.this, ActivityDetailsActivity.class);
								intent.putExtra("activity_bean", classActivity.toActivityListItemBean());
								startActivity(intent);
							} else if (currentTweetItem.getActivityBean() != null) {
								ClassActivity classActivity = currentTweetItem.getActivityBean();
								Intent intent = new Intent(TweetCommentView.this, ActivityDetailsActivity.class);
								intent.putExtra("activity_bean", classActivity.toActivityListItemBean());
								startActivity(intent);
							}
						}
					});
					if(!CollectionUtils.isEmpty(currentTweetItem.getPictures())) {
						setCacheImage(tweetHolder.ivActivity, currentTweetItem.getPictures().get(0), true);
					}
					tweetHolder.tvActivityTitle.setText(currentTweetItem.getTitle());
					tweetHolder.tvActivityContent.setText(currentTweetItem.getEditorWords());
					tweetHolder.llActivity.setVisibility(View.VISIBLE);
				} else if (tweetHolder.llActivity != null) {
					tweetHolder.llActivity.setVisibility(View.GONE);
				}

				// Liker names come from the detail string. More than PRAISE_SHOW_LIMIT keeps the
				// first five joined by commas plus the 'more' suffix, so 'a,b,c,d,e,f' gives
				// 'a,b,c,d,e' and more; otherwise the whole string gets the plain suffix.
				if(tweetItemDetial != null && !StringUtils.isEmpty(tweetItemDetial.getLikeUser())){
					tweetHolder.likeUserText.setVisibility(View.VISIBLE);
					
					String[] likeUsers = tweetItemDetial.getLikeUser().split(",");
					String source = "";
					if(likeUsers.length > PRAISE_SHOW_LIMIT){
						for (int i = 0; i < likeUsers.length ; i++) {
							source = source +","+ likeUsers[i];
							if(i== PRAISE_SHOW_LIMIT-1){
								break;
							}
						}
						source = source.substring(1);
						source += "<font color=\"#777777\">"+getString(R.string.more_think_praise)+"</font>";
						
					} else{
						source = tweetItemDetial.getLikeUser()+"<font color=\"#777777\">"+getString(R.string.think_praise)+"</font>";
					} 
					tweetHolder.likeUserText.setText(Html.fromHtml(source));
				}
				
				tweetHolder.tvOwenerName.setText(currentTweetItem
						.getOwenerName()+" ");

				tweetHolder.relationView.attachRelation(currentTweetItem);
				
				if (!StringUtils.isEmpty(currentTweetItem.getTweetTitle()) && Tweet.TweetType.JOIN_ACTIVITY != currentTweetItem.getTweetType()) {
					tweetHolder.tvFunction.setText(currentTweetItem.getTweetTitle());
					tweetHolder.tvFunction.setVisibility(View.VISIBLE);
				} else {
					tweetHolder.tvFunction.setVisibility(View.GONE);
				}

				Vote vote = currentTweetItem.getVote();

				if ("teacher".equals(currentTweetItem.getRole())) {
					teacherRoleImage.setBounds(
							0,
							0,
							teacherRoleImage.getMinimumWidth(),
							teacherRoleImage.getMinimumHeight());
				}

				tweetHolder.rivOwenerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
				tweetHolder.rivOwenerPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIhelper.toSinature(TweetCommentView.this, currentTweetItem.getUid(), currentTweetItem.getRole(), currentTweetItem
								.getOwenerName());
					}
				});

				if (currentTweetItem.getPhoto() == null) {
					tweetHolder.rivOwenerPhoto.setImageResource(R.drawable.photo_default);
				} else {
					bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), currentTweetItem.getPhoto().getId()), tweetHolder.rivOwenerPhoto);
				}
				tweetHolder.tvWords.setOnLongClickListener(copyLongClickListener);
				// Body text by type: activity tweets show a formatted title, join-activity tweets
				// a fixed line, empty words hide the view, and other words get the detail's extra
				// content appended once the detail succeeded.
				if (Tweet.TweetType.ACTIVITY == currentTweetItem.getTweetType()) {
					tweetHolder.tvWords.setText(getString(R.string.view_tweet_activity_title, currentTweetItem.getTitle()));
				} else if(Tweet.TweetType.JOIN_ACTIVITY == currentTweetItem.getTweetType()) {
					tweetHolder.tvWords.setText(getString(R.string.join_activity));
					tweetHolder.tvWords.setVisibility(View.VISIBLE);
				} else if (StringUtils.isEmpty(currentTweetItem.getWords())) {
					tweetHolder.tvWords.setVisibility(View.GONE);
				} else {
					if(tweetItemDetial != null && tweetItemDetial.getSuccess()){
						if(tweetItemDetial.getContent() != null){
							imageSpanUtils.setImgTextView(tweetHolder.tvWords, currentTweetItem.getWords() + tweetItemDetial.getContent().toString());
						}else{
							imageSpanUtils.setImgTextView(tweetHolder.tvWords, currentTweetItem.getWords());
						}
					}else{
						imageSpanUtils.setImgTextView(tweetHolder.tvWords, currentTweetItem.getWords());
					}
					tweetHolder.tvWords.setVisibility(View.VISIBLE);
				}
				// A vote title replaces whatever body text was set above.
				if(vote != null && !StringUtils.isEmpty(vote.getTitle())){
					tweetHolder.tvWords.setVisibility(View.VISIBLE);
					tweetHolder.tvWords.setMText(vote.getTitle());
				}
				String dateStr = DateUtils.getDateToStr(currentTweetItem.getCreateDate().getTime());

				// A metal is loaded from the assets path held in its url.
				final FoxBitmap metal = currentTweetItem.getMetal();
				if(metal != null && !StringUtils.isEmpty(metal.getUrl())) {
					tweetHolder.ivMetal.setVisibility(View.VISIBLE);
					bitmapManager.loadBitmapFromAssets(metal.getUrl(), tweetHolder.ivMetal);
				} else {
					tweetHolder.ivMetal.setVisibility(View.GONE);
				}
				tweetHolder.tvPublishDate.setText(dateStr);
				//判断有图片列表 没图片列表
				if(currentTweetItem.isCache() && !CollectionUtils.isEmpty(currentTweetItem.getPictures())){
					tweetHolder.ggPictures.setVisibility(View.VISIBLE);
					//显示表情
					if(currentTweetItem.getEmotionId() >=51 && currentTweetItem.getEmotionId() <=59){
						for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i++) {
							ImageView picView = (ImageView) tweetHolder.ggPictures.getChildAt(i);
							picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
							if (i == 0) {
								picView.setVisibility(View.VISIBLE);
								picView.setImageResource(EmotionUtils.EMOTIONS_NORMAL[currentTweetItem
								                      						.getEmotionId() - 51]);
								picView.setOnClickListener(null);
							} else {
								picView.setVisibility(View.GONE);
							}
						} 
					}else{
						//循环图片列表
						final List<FoxBitmap> pics = currentTweetItem.getPictures();
						for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i++) {
							ImageView picView = (ImageView) tweetHolder.ggPictures.getChildAt(i);
							picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							final int pictureIndex = i;
							picView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onGalleryItemClicked(pictureIndex, currentTweetItem);
								}
							});
							// Cells past the picture count are hidden; with one picture only the
							// first cell shows.
							if(pics.size() == 1){
								if (i == 0) {
									picView.setVisibility(View.VISIBLE);
									bitmapManager.displayImageFile(pics.get(0).getUri(), picView);
								} else {
									picView.setVisibility(View.GONE);
								}
							}else{
								if(i < pics.size()){
									picView.setVisibility(View.VISIBLE);
									bitmapManager.displayImageFile(pics.get(i).getUri(), picView);
								}else{
									picView.setVisibility(View.GONE);
								}
							}	
						}
					}
				}else{	
					if(CollectionUtils.isEmpty(currentTweetItem.getPictures())){
                        tweetHolder.ggPictures.setVisibility(View.GONE);
                        tweetHolder.tvAlbumNumber.setVisibility(View.GONE);
						//显示表情
						if(currentTweetItem.getEmotionId() >=51 && currentTweetItem.getEmotionId() <=59){
                            tweetHolder.ggPictures.setVisibility(View.VISIBLE);
							for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i++) {
								ImageView picView = (ImageView) tweetHolder.ggPictures.getChildAt(i);
								picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								if (i == 0) {
									picView.setVisibility(View.VISIBLE);
									picView.setImageResource(EmotionUtils.EMOTIONS_NORMAL[currentTweetItem
									                      						.getEmotionId() - 51]);
									picView.setOnClickListener(null);
								} else {
									picView.setVisibility(View.GONE);
								}
							} 
						}
					}else if(Tweet.TweetType.ACTIVITY == currentTweetItem.getTweetType() || Tweet.TweetType.JOIN_ACTIVITY == currentTweetItem.getTweetType() ){
						tweetHolder.ggPictures.setVisibility(View.GONE);
					}else{
						//循环图片列表
                        tweetHolder.ggPictures.setVisibility(View.VISIBLE);
						for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i++) {
							ImageView picView = (ImageView) tweetHolder.ggPictures.getChildAt(i);
							picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							final int pictureIndex = i;
							picView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onGalleryItemClicked(pictureIndex, currentTweetItem);
								}
							});
							if(currentTweetItem.getPictures().size() == 1){
								if (i == 0) {
                                    picView.setVisibility(View.VISIBLE);
									setCacheImage(picView, currentTweetItem.getPictures().get(0),false);
								} else {
                                    picView.setVisibility(View.GONE);
								}
							}else{
								if(i < currentTweetItem.getPictures().size()){
                                    picView.setVisibility(View.VISIBLE);
									setCacheImage(picView,currentTweetItem.getPictures().get(i),true);
								}else{
                                    picView.setVisibility(View.GONE);
								}
							}		
						}
						// Class album tweets also show how many pictures they hold.
						if (Tweet.TweetType.CLASS_ALBUM.equals(currentTweetItem.getTweetType())) {
							String number = getString(R.string.from_album_number, currentTweetItem.getPictures().size());
                            tweetHolder.tvAlbumNumber.setVisibility(View.VISIBLE);
                            tweetHolder.tvAlbumNumber.setText(number);
						}
					}
				}
                tweetHolder.btnPraise.setText("" + currentTweetItem.getPraiseCount());
				if (currentTweetItem.isLove()) {
                    tweetHolder.imagePraise.setImageDrawable(paiseLikedImage);
				} else {
                    tweetHolder.imagePraise.setImageDrawable(paiseImage);
				}
                // Praise is sent even before the detail has loaded; the toast only notes that the
                // detail is missing.
                tweetHolder.viewPraise.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!isAuth()) {
									UIhelper.showJoinClassDialog(TweetCommentView.this, null);
								} else {
									praise();
									if(tweetItemDetial == null){
										FoxToast.showToast(TweetCommentView.this, R.string.warn_service_repose_isnull, 1000);
									}
								}
							}
						});

				tweetHolder.btnCommentCount.setText(""
						+ currentTweetItem.getCommentsCount());
                tweetHolder.viewComment.setOnClickListener(
                        new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isAuth()) {
									doReplyOrReport(false, null);
								} else {
									UIhelper.showJoinClassDialog(TweetCommentView.this, null);
								}
							}
						});

				// 播放音频控件
				if (currentTweetItem.getVoice() != null) {
                    tweetHolder.playLayout.setVisibility(View.VISIBLE);
                    tweetHolder.playControllLayout.setVisibility(View.VISIBLE);
                    tweetHolder.ivVoiceLoading.setVisibility(View.GONE);
					// Length and progress share the seek bar's unit, and the bar's max is the clip
					// length, so progress maps straight to the bar position.
					int totalLength = (int) currentTweetItem.getVoice().getLength();
					tweetHolder.tvVoiceLength.setText(StringUtils.secondsToString(totalLength));
					int progress = currentTweetItem.getVoice().getProgress();
					tweetHolder.currentTimeTextView.setText(StringUtils.secondsToString(progress));
					tweetHolder.playSeekBar.setMax(totalLength);
					// A drag is applied only while playing: the difference between release and
					// press becomes a forward or rewind, so dragging from 10 to 25 forwards 15000
					// and from 25 to 10 rewinds 15000.
					tweetHolder.playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							if(trackProgress != -1 && currentTweetItem.getVoiceState() == MediaState.PLAYING){
								int distance = seekBar.getProgress() - trackProgress;
								if(distance > 0){
									getMediaPlayerInstance().forward(distance * 1000);
								}else if(distance < 0){
									getMediaPlayerInstance().rewind(-distance * 1000);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							trackProgress = seekBar.getProgress();
						}

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						}
					});
					// Rewind is clamped to the start: at 8 it rewinds 8000, at 40 the full 15000.
					tweetHolder.fastBackword.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(currentTweetItem.getVoiceState() == MediaState.PLAYING){
								int curProgress = currentTweetItem.getVoice().getProgress();
								if( curProgress - FAST_CHANGE_PROGRESS < 0)
									getMediaPlayerInstance().rewind(curProgress * 1000);
								else
									getMediaPlayerInstance().rewind(FAST_CHANGE_PROGRESS * 1000);
								}
							}
						});
					// Forward is clamped to the end: with length 60, at 50 it forwards 10000 and
					// at 20 the full 15000.
					tweetHolder.fastForward.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(currentTweetItem.getVoiceState() == MediaState.PLAYING){
								int curProgress = currentTweetItem.getVoice().getProgress();
								int totalLength = (int) currentTweetItem.getVoice().getLength();
								if(curProgress + FAST_CHANGE_PROGRESS > totalLength ){
									getMediaPlayerInstance().forward((totalLength - curProgress) * 1000);
								}else{
									getMediaPlayerInstance().forward(FAST_CHANGE_PROGRESS * 1000);
								}
							}
						}
					});
					
					tweetHolder.rivVoicePlay
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Taps during PREPARING are ignored, so play() is not called
									// again while the clip is loading.
									if(currentTweetItem.getVoiceState() != MediaState.PREPARING){
										play();
									}
								}
							});
					
					// The stored voice state restores the controls after a redraw; PREPARING also
					// keeps the loading animation in animVoiceLoading so the player callbacks can
					// stop it.
					if(currentTweetItem.getVoiceState() == MediaState.PREPARING){
						tweetHolder.ivVoiceLoading.setVisibility(View.VISIBLE);
						tweetHolder.rivVoicePlay.setVisibility(View.GONE);
						animVoiceLoading = ((AnimationDrawable)tweetHolder.ivVoiceLoading.getBackground());
						if(animVoiceLoading != null && !animVoiceLoading.isRunning()){
							animVoiceLoading.start();
						}
						tweetHolder.fastBackword.setEnabled(false);
						tweetHolder.fastForward.setEnabled(false);
					}else if(currentTweetItem.getVoiceState() == MediaState.PLAYING){
                        tweetHolder.rivVoicePlay.setImageResource(R.drawable.pause_icon);
						tweetHolder.fastBackword.setEnabled(true);
						tweetHolder.fastForward.setEnabled(true);
					}else if(currentTweetItem.getVoiceState() == MediaState.READY){
						tweetHolder.fastBackword.setEnabled(false);
						tweetHolder.fastForward.setEnabled(false);
					}
				}else {
					tweetHolder.playLayout.setVisibility(View.GONE);
					tweetHolder.playControllLayout.setVisibility(View.GONE);
				}
                tweetHolder.llCard.setClickable(false);

				// Attachment views are rebuilt on every redraw; createAttachmentView gives all but
				// the last one a bottom margin.
				List<Attachment> attachments = currentTweetItem.getAttachments();
				if (!CollectionUtils.isEmpty(attachments)) {
                    tweetHolder.llAttachments.setVisibility(View.VISIBLE);
                    tweetHolder.llAttachments.removeAllViews();
					for (int i = 0; i < attachments.size(); i++) {
						boolean isLastAttachment = i == attachments.size() - 1;
						tweetHolder.llAttachments.addView(createAttachmentView(
								attachments.get(i), isLastAttachment));
					}
				} else {
                    tweetHolder.llAttachments.setVisibility(View.GONE);
				}

				// A referred tweet shows its deleted text when it has one, its owner's name when
				// it has no words, and otherwise its words, using the reply template with the
				// detail's share content when the detail succeeded and has it.
				if (currentTweetItem.getReferedTweet() != null) {

					if (StringUtils.isEmpty(currentTweetItem.getReferedTweet()
							.getNone())) {
						if (StringUtils.isEmpty(currentTweetItem
								.getReferedTweet().getWords())) {
							tweetHolder.tvReferedName
									.setMText(currentTweetItem.getReferedTweet()
											.getOwenerName());
						} else {
							if(tweetItemDetial != null && tweetItemDetial.getSuccess()){
								if(tweetItemDetial.getShareContent() != null){
									String content =  getString(
											R.string.item_tweet_detail_reply_content,
											currentTweetItem.getReferedTweet().getOwenerName(),
											currentTweetItem.getReferedTweet().getWords()+tweetItemDetial.getShareContent().toString());
									imageSpanUtils.setImgTextView(tweetHolder.tvReferedName, content);
								}else{
									String content = currentTweetItem.getReferedTweet().getWords();
									imageSpanUtils.setImgTextView(tweetHolder.tvReferedName, content);
								}
							}
						}
					} else {
						tweetHolder.tvReferedName.setMText(currentTweetItem
								.getReferedTweet().getNone());
					}
				}

				// Votes: results mode lists percentage rows with a refresh button; otherwise type
				// 0 is single choice in a radio group and type 1 multiple choice with check boxes.
				if (vote != null && !CollectionUtils.isEmpty(vote.getAnswerList())) {
                    tweetHolder.vVote.setVisibility(View.VISIBLE);
					if (vote.isShowResult()) {
						// 结果
                        tweetHolder.vVoteButtonBox.setVisibility(View.GONE);
                        tweetHolder.tvVoteTotalCount.setVisibility(View.VISIBLE);
                        tweetHolder.btnRefresh.setVisibility(View.VISIBLE);
                        tweetHolder.rgVoteItems.setVisibility(View.GONE);
                        tweetHolder.llVoteItems.setVisibility(View.VISIBLE);
                        tweetHolder.btnVote.setOnClickListener(null);
                        tweetHolder.llVoteItems.removeAllViews();

						for (Vote.VoteItem voteItem : vote.getAnswerList()) {
							View voteItemView = createVoteItemView(vote.getId(),
									voteItem.getId(), voteItem.getTitle(),
									voteItem.getCount(), vote.getCount(),
									vote.isShowResult(), false);
							if (voteItemView != null) {
                                tweetHolder.llVoteItems.addView(voteItemView);
							}
						}
                        // Refresh reloads the vote through createTask, which ignores taps while a
                        // refresh is running.
                        tweetHolder.btnRefresh.setOnClickListener(
                                new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										createTask(currentTweetItem.getVote().getId());
									}
								});

                        tweetHolder.tvVoteTotalCount.setText(getString(R.string.item_tweet_vote_total_count, vote.getCount()));
					} else {
						if (vote.getType() == 0) {
                            tweetHolder.vVoteButtonBox.setVisibility(View.VISIBLE);
                            tweetHolder.tvVoteTotalCount.setVisibility(View.GONE);
                            tweetHolder.btnRefresh.setVisibility(View.GONE);
                            tweetHolder.llVoteItems.setVisibility(View.GONE);
                            tweetHolder.rgVoteItems.setVisibility(View.VISIBLE);
                            tweetHolder.tvVoteLimit.setText(getString(R.string.item_tweet_vote_limit, 1));
                            tweetHolder.rgVoteItems.removeAllViews();
							for (Vote.VoteItem voteItem : vote.getAnswerList()) {
								View voteItemView = createVoteItemView(
										vote.getId(),
										voteItem.getId(),
										voteItem.getTitle(),
										voteItem.getCount(),
										vote.getCount(),
										vote.isShowResult(),
										false);
								if (voteItemView != null) {
                                    tweetHolder.rgVoteItems.addView(voteItemView);
								}
							}

							// While isVoting is set the button is disabled, which blocks a second
							// submit until onVoteSuccess, onVoteFail or vote() clears the flag.
							if (currentTweetItem.isVoting()) {
                                tweetHolder.btnVote.setEnabled(false);
                                tweetHolder.btnVote.setText(R.string.item_tweet_voting);
                                tweetHolder.btnVote.setOnClickListener(null);
							} else {
                                tweetHolder.btnVote.setEnabled(true);
                                tweetHolder.btnVote.setText(R.string.item_tweet_vote);
                                tweetHolder.btnVote.setOnClickListener(
                                        new View.OnClickListener() {
											@Override
											public void onClick(
													View v) {
												// The flag is set and the row redrawn before vote(),
												// so the button shows the voting text at once.
												currentTweetItem.setVoting(true);
												showTweetCommentsView();
												vote();
											}
										});
							}
						} else if (vote.getType() == 1) {
                            tweetHolder.vVoteButtonBox.setVisibility(View.VISIBLE);
                            tweetHolder.tvVoteTotalCount.setVisibility(View.GONE);
                            tweetHolder.btnRefresh.setVisibility(View.GONE);
                            tweetHolder.llVoteItems.setVisibility(View.VISIBLE);
                            tweetHolder.rgVoteItems.setVisibility(View.GONE);
							// An answer limit of -1 shows no limit text and skips the count check
							// on submit.
							if (vote.getAnswerLimit() == -1) {
                                tweetHolder.tvVoteLimit.setText("");
							} else {
                                tweetHolder.tvVoteLimit.setText(getString(R.string.item_tweet_vote_limit, vote.getAnswerLimit()));
							}
                            tweetHolder.llVoteItems.removeAllViews();
							for (Vote.VoteItem voteItem : vote.getAnswerList()) {
								View voteItemView = createVoteItemView(
										vote.getId(),
										voteItem.getId(),
										voteItem.getTitle(),
										voteItem.getCount(),
										vote.getCount(),
										vote.isShowResult(),
										true);
								
								if (voteItemView != null) {
                                    tweetHolder.llVoteItems.addView(voteItemView);
								}
							}

							if (currentTweetItem.isVoting()) {
                                tweetHolder.btnVote.setEnabled(false);
                                tweetHolder.btnVote.setText(R.string.item_tweet_voting);
                                tweetHolder.btnVote.setOnClickListener(null);
							} else {
                                tweetHolder.btnVote.setEnabled(true);
                                tweetHolder.btnVote.setText(R.string.item_tweet_vote);
                                tweetHolder.btnVote.setOnClickListener(
                                        new View.OnClickListener() {
											@Override
											public void onClick(
													View v) {
												// The number of selected ids must equal the limit:
												// limit 2 with 'a,b,c,' gives three ids and a
												// warning, while 'a,b,' counts two because
												// String.split drops the trailing empty entry. An
												// empty selection passes through to vote(), which
												// warns on its own.
												int count = currentTweetItem.getVote().getAnswerLimit();
												if(count != -1 && !StringUtils.isEmpty(selectedVoteIds)
														&& selectedVoteIds.split(",").length != count){
													FoxToast.showWarning(TweetCommentView.this, 
															getString(R.string.item_tweet_vote_warning,
															count), 
															Toast.LENGTH_SHORT);
												}else{
													currentTweetItem.setVoting(true);
													showTweetCommentsView();
													vote();
												}
												
											}
										});
							}
						}
					}
				} else {
                    tweetHolder.vVote.setVisibility(View.GONE);
				}
				
				// The visibility label is shown only to teacher hosts: -1 hides it, and for the
				// tweet's own author codes 0 to 4 each pick a label while other codes give empty
				// text.
				if (!StringUtils.isEmpty(currentTweetItem.getVisual()+"") && "teacher".equals(appContext.getHostRole())) {
					int visual = currentTweetItem.getVisual();
					
					if (visual != -1) {
                        tweetHolder.tvVisual.setVisibility(View.VISIBLE);
					} else {
                        tweetHolder.tvVisual.setVisibility(View.GONE);
					}
					if (!StringUtils.isEmpty(currentTweetItem.getUid())
							&& currentTweetItem.getUid().equals(appContext.getHost().getId())) {
						switch (visual) {
							//留给自己
						case 0:
                            tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_visual_for_me) + getString(R.string.view_note_publish_visual));
							break;

						case 1:
                            tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_visual_for_my_friend) + getString(R.string.view_note_publish_visual));
							break;
							
							//公开给老师
						case 2: 
                            tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher) + getString(R.string.view_note_publish_visual));
							break;
							
							//公开给学生
						case 3:
                            tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_my_student) + getString(R.string.view_note_publish_visual));
							break;
	
							//公开给家长
						case 4:
                            tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_parent) + getString(R.string.view_note_publish_visual));
							break;
	
							
						default:
                            tweetHolder.tvVisual.setText("");
							break;
						} 
					} else {
                        tweetHolder.tvVisual.setVisibility(View.GONE);
					}
				}

				// Delete is offered to the author, judged by photo id, when the tweet has no metal
				// and is not an activity or join-activity post.
				if (currentTweetItem.getPhoto() != null
						&& appContext.getHost().getId().equals(currentTweetItem.getPhoto().getId())
						&& currentTweetItem.getMetal() == null // 当前没有勋章
						&& Tweet.TweetType.ACTIVITY != currentTweetItem.getTweetType()
						&& Tweet.TweetType.JOIN_ACTIVITY != currentTweetItem.getTweetType()
						) {
                    tweetHolder.tvTweetDelete.setVisibility(View.VISIBLE);
                    tweetHolder.tvTweetDelete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									popDeleteDialog();
								}
							});
				} else {
                    tweetHolder.tvTweetDelete.setVisibility(View.GONE);
                    tweetHolder.tvTweetDelete.setOnClickListener(null);
				}

				break;
			default:
				TweetCommentHolder tweetCommentHolder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.item_tweet_comment, null);

					tweetCommentHolder = new TweetCommentHolder();
					tweetCommentHolder.vComment = convertView
							.findViewById(R.id.item_tweet_comment);
					tweetCommentHolder.rivPhoto = (ImageView) convertView
							.findViewById(R.id.item_tweet_comment_photo);
					tweetCommentHolder.tvContent = (FleafTextView) convertView
							.findViewById(R.id.item_tweet_comment_content);
					tweetCommentHolder.tvName = (TextView) convertView
							.findViewById(R.id.item_tweet_comment_publisher_name);
					tweetCommentHolder.tvPublishDate = (TextView) convertView
							.findViewById(R.id.item_tweet_comment_publish_date);
					tweetCommentHolder.vVoice = convertView
							.findViewById(R.id.item_tweet_comment_voice);
					tweetCommentHolder.tvVoiceLength = (TextView) convertView
							.findViewById(R.id.item_tweet_comment_voice_length);
					tweetCommentHolder.ivVoicePlay = (ImageView) convertView
							.findViewById(R.id.item_tweet_comment_voice_play);
					tweetCommentHolder.ivVoiceLoading = (ImageView) convertView
							.findViewById(R.id.item_tweet_comment_voice_loading);
					tweetCommentHolder.ivVoicePlaying = (ImageView) convertView
							.findViewById(R.id.item_tweet_comment_voice_playing);

					convertView.setTag(tweetCommentHolder);
				} else {
					tweetCommentHolder = (TweetCommentHolder) convertView
							.getTag();
				}
				// Only the last row gets bottom padding, so the list ends with a margin.
				if (position == (getCount() - 1)) {
					convertView.setPadding(convertView.getPaddingLeft(),
							convertView.getPaddingTop(), convertView.getPaddingRight(),
                            getResources().getDimensionPixelSize(R.dimen.padding_medium));
				} else {
					convertView.setPadding(convertView.getPaddingLeft(),
							convertView.getPaddingTop(), convertView.getPaddingRight(), 0);
				}
				final TweetCommentItem commentItem = tweetCommentItems
						.get(position - 1);
				bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), commentItem.getPhotoId()), tweetCommentHolder.rivPhoto);
				tweetCommentHolder.rivPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIhelper.toSinature(TweetCommentView.this, commentItem.getPhotoId(), commentItem.getRole(), commentItem
								.getPublisherName());
					}
				});
				
				tweetCommentHolder.tvName.setText(commentItem
						.getPublisherName());
				String commentContent;
				// A reply is shown through the reply template with the replied-to name; the
				// long-press copy still takes the bare content.
				if (!StringUtils.isEmpty(commentItem.getReplyName())) {
					commentContent = getString(R.string.item_tweet_comment_reply_content,
									commentItem.getReplyName(), commentItem.getContent());
				} else {
					commentContent = commentItem.getContent();
				}
				imageSpanUtils.setImgTextView(tweetCommentHolder.tvContent, commentContent);
				tweetCommentHolder.tvContent.setOnLongClickListener(new CopyLongClickListener(commentItem.getContent()));
				tweetCommentHolder.tvContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping your own comment offers delete; tapping someone else's
								// opens reply or report after the auth check.
								if(appContext.getHost().getId().equals(commentItem.getPhotoId())){
									
									final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(TweetCommentView.this, v);
									List<String> list = new ArrayList<String>();
									list.add(getString(R.string.delete));
									
									bottomPopuWindow.setInitAdapter(list);
									bottomPopuWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view,
												int pos, long id) {
											switch (pos) {
											case 0:
												// deleteCommentIndex is set before deleteComment
												// reads it.
												deleteCommentIndex = position - 1;
												deleteComment();
												bottomPopuWindow.dismiss();
												break;
											case 1:
												bottomPopuWindow.dismiss();
											default:
												break;
											}
										}
									});
									bottomPopuWindow.show();
								}else{
									if (isAuth()) {
										// activeCommentIndex becomes the reply parent read by
										// publishComment.
										activeCommentIndex = position - 1;
										replyStr = getString(R.string.item_tweet_comment_reply,
														commentItem.getPublisherName());
	
										doReplyOrReport(true, commentItem);
									} else {
										UIhelper.showJoinClassDialog(TweetCommentView.this, null);
									}
								}
							}
						}
				);
				String publishDateStr = DateUtils.getDateToStr(commentItem
						.getCreateDate().getTime());
				tweetCommentHolder.tvPublishDate.setText(publishDateStr);
				FoxAudio voice = commentItem.getVoice();
				// A voice comment hides its text and shows the voice block with the formatted
				// length.
				if (voice != null) {
					tweetCommentHolder.vVoice.setVisibility(View.VISIBLE);
					tweetCommentHolder.tvContent.setVisibility(View.GONE);
					tweetCommentHolder.tvVoiceLength.setText(DateUtils
							.formatTimeLong(voice.getLength(),
									12));
					if (commentItem.getVoiceState() == MediaState.READY) {
						tweetCommentHolder.ivVoicePlay
								.setVisibility(View.VISIBLE);
						tweetCommentHolder.ivVoicePlaying
								.setVisibility(View.GONE);
						tweetCommentHolder.ivVoiceLoading
								.setVisibility(View.GONE);
						tweetCommentHolder.vVoice
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(
													View v) {
												// Tapping a ready clip marks it PREPARING, stores
												// the handler code in what1 so MediaDownloadListener
												// routes the finished download to playCommentAudio,
												// builds the url from the id held in obj, and starts
												// the download.
												commentItem.setVoiceState(MediaState.PREPARING);
												FoxAudio foxVoice = commentItem.getVoice();
												foxVoice.what1 = R.id.VIEW_STATE_VOICE_IN_COMMENT_DOWNLOAD_SUCCESS;
												foxVoice.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String)foxVoice.obj));
												mediaDownloadManager.download(foxVoice);
												// activeCommentIndex tells playCommentAudio which
												// comment to play once the download ends.
												activeCommentIndex = position - 1;
												
												int voiceCount = tweetCommentItems.size();
												for (int i = 0 ; i < voiceCount; i++ ) {
													tweetCommentItems.get(i).setVoiceState(MediaState.READY);
												}
											}
										});
					} else if (commentItem.getVoiceState() == MediaState.PREPARING) {
						// While preparing, the loading animation runs and taps on the voice block
						// are ignored.
						tweetCommentHolder.ivVoicePlay
								.setVisibility(View.GONE);
						tweetCommentHolder.ivVoicePlaying
								.setVisibility(View.GONE);
						tweetCommentHolder.ivVoiceLoading
								.setVisibility(View.VISIBLE);
						AnimationDrawable anim = (AnimationDrawable) tweetCommentHolder.ivVoiceLoading
								.getBackground();
						if (anim != null && !anim.isRunning()) {
							anim.start();
						}
						tweetCommentHolder.vVoice
								.setOnClickListener(null);

					} else if (commentItem.getVoiceState() == MediaState.PLAYING) {
						tweetCommentHolder.ivVoicePlay
								.setVisibility(View.GONE);
						tweetCommentHolder.ivVoicePlaying
								.setVisibility(View.VISIBLE);
						tweetCommentHolder.ivVoiceLoading
								.setVisibility(View.GONE);
						AnimationDrawable anim = (AnimationDrawable) tweetCommentHolder.ivVoicePlaying
								.getBackground();
						if (anim != null && !anim.isRunning()) {
							anim.start();
						}
						tweetCommentHolder.vVoice
								.setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(
													View v) {
												// Tapping a playing clip stops it through the
												// handler.
												commentItem.setVoiceState(MediaState.PREPARING);
												activeCommentIndex = position - 1;
												tweetCommentHandler
														.sendEmptyMessage(VIEW_COMMENT_AUDIO_STOP);
											}
										});
					}
				} else {
					tweetCommentHolder.vVoice
							.setVisibility(View.GONE);
					tweetCommentHolder.tvContent
							.setVisibility(View.VISIBLE);
				}
				// The whole comment row handles taps the same way as its text.
				tweetCommentHolder.vComment
						.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(appContext.getHost().getId().equals(commentItem.getPhotoId())){
											
											final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(TweetCommentView.this, v);
											List<String> list = new ArrayList<String>();
											list.add(getString(R.string.delete));
											
											bottomPopuWindow.setInitAdapter(list);
											bottomPopuWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int pos, long id) {
													switch (pos) {
													case 0:
														deleteCommentIndex = position - 1;
														deleteComment();
														bottomPopuWindow.dismiss();
														break;
													case 1:
														bottomPopuWindow.dismiss();
													default:
														break;
													}
												}
											});
											bottomPopuWindow.show();
										}else{
											if (isAuth()) {
												activeCommentIndex = position - 1;
												replyStr = getString(R.string.item_tweet_comment_reply,
																commentItem.getPublisherName());
			
												doReplyOrReport(true, commentItem);
											} else {
												UIhelper.showJoinClassDialog(TweetCommentView.this, null);
											}
										}
									}

								});
				tweetCommentHolder.vComment
						.setOnLongClickListener(
								new View.OnLongClickListener() {
									@Override
									public boolean onLongClick(View v) {
										// A long press on someone else's comment offers report;
										// returning false leaves the long press unconsumed.
										if(!appContext.getHost().getId().equals(commentItem.getPhotoId())){
											final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(TweetCommentView.this, v);
											copyPopuWindow.setTvText(getString(R.string.report));
											copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(TweetCommentView.this, ReportView.class);
													intent.putExtra("key_tweet_id", commentItem.getId());
													intent.putExtra("key_target_uid", commentItem.getPhotoId());
													intent.putExtra("key_tweet_type", "comment");
													startActivity(intent);
													copyPopuWindow.dismiss();
												}
											});
											copyPopuWindow.show();
										}
										return false;
									}
								}
						);
				break;
			}
			return convertView;
		}
		
		private void popDeleteDialog() {
			deleteDialog.show();
		}

		/**
		 * Shows the full picture when it is already cached under its url, otherwise the thumbnail
		 * url.
		 */
		public void setCacheImage(final ImageView imageView,final FoxBitmap mediaPhoto,final boolean isThumb){
			String url = Constants.buildPictureUrl(httpUtils.getHost(), mediaPhoto);
			if(bitmapManager.imageExists(url)){
				bitmapManager.displayImage(url, imageView);
			}else{
				bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), mediaPhoto), imageView);
			}
		}
		
		/**
		 * Builds one attachment row: the icon follows the file type, a link opens the web view,
		 * and any other type downloads to Constants.buildFilePath() and opens when done.
		 */
		private View createAttachmentView(final Attachment attachment, boolean isLast) {
			View convertView;
			convertView = getLayoutInflater().inflate(R.layout.item_attachment,
					null);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.item_tweet_attachment_icon);
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.item_tweet_attachment_title);
			tvTitle.setText(attachment.getText());
			if (attachment.getType() == Attachment.Type.LINK) {
				icon.setBackgroundResource(R.drawable.icon_link_green);
			} else if (attachment.getType() == Attachment.Type.DOC) {
				icon.setBackgroundResource(R.drawable.icon_file_doc);
			} else if (attachment.getType() == Attachment.Type.PPT) {
				icon.setBackgroundResource(R.drawable.icon_file_ppt);
			} else if (attachment.getType() == Attachment.Type.XLS) {
				icon.setBackgroundResource(R.drawable.icon_file_xls);
			} else if (attachment.getType() == Attachment.Type.TXT) {
				icon.setBackgroundResource(R.drawable.icon_file_txt);
			} else if (attachment.getType() == Attachment.Type.ZIP) {
				icon.setBackgroundResource(R.drawable.icon_file_rar);
			}
			
				if (attachment.getType() == Attachment.Type.LINK) {
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UIhelper.goToWebView(TweetCommentView.this, attachment.getUrl(), attachment.getText());
						}
					});
				} else {
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// currFile is shared with the download panel, the cancel dialog and
							// the progress listener, so the screen tracks one attachment download
							// at a time.
							currFile = attachment.toFoxMedia();
							currFile.setFileName(attachment.getText());
							currFile.setFilePath(Constants.buildFilePath());
							currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String) currFile.obj));
							showDownloadView(attachment.getType(), attachment.getText());
							mediaDownloadManager.setOnFileDownloadListener(
									new FileUtils.OnFileDownloadListener() {
										@Override
										public void onFileDownloading(
												long totalLength) {
											currFileTotalLength = totalLength;
										}
									}).setOnFileSaveListener(
											new FileUtils.OnFileSaveListener() {
												@Override
												public void onFileSaving(long savingLength) {
													// Each save callback adds its chunk to the running
													// total, which starts at zero and is reset on
													// success or cancel; the handler then redraws the
													// rate.
													currFileLength = currFileLength + savingLength;
													tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_FILE_FLUSH_RATE);
												}
											});
							mediaDownloadManager.download(currFile);
						}
					});
				}
			// A view inflated with a null parent has no layout params, so full-width wrap-content
			// params are created here.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView
					.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			if (!isLast) {
				params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.padding_small);
			} else {
				params.bottomMargin = 0;
			}
			convertView.setLayoutParams(params);
			return convertView;
		}
		
		/**
		 * Builds one vote option: a result row with its percentage, a radio button for single
		 * choice or a check box for multiple choice. Choices update selectedVoteIds and
		 * currentVoteId, which vote() later sends.
		 */
		private View createVoteItemView(final String voteId,
				final String voteItemId, String voteItemTitle,
				int voteItemCount, int voteTotalCount, boolean showResult,
				boolean isMultiple) {
			View convetView = null;
			if (showResult) {
				convetView = LayoutInflater.from(TweetCommentView.this).inflate(
						R.layout.item_vote, null);
				TextView tvTitle = (TextView) convetView
						.findViewById(R.id.item_vote_title);
				ProgressBar pb = (ProgressBar) convetView
						.findViewById(R.id.item_vote_pb);
				TextView tvPersent = (TextView) convetView
						.findViewById(R.id.item_vote_persent);

				tvTitle.setText(getString(R.string.item_tweet_vote_item_title,
						voteItemTitle, voteItemCount));
				// The percentage is rounded from a float, so 1 of 3 gives 33 and 2 of 3 gives 67;
				// a vote with no answers shows 0%.
				if (voteTotalCount > 0) {
					int persent = Math
							.round(voteItemCount * 100.0f / voteTotalCount);
					pb.setProgress(persent);
					tvPersent.setText(persent + "%");
				} else {
					pb.setProgress(0);
					tvPersent.setText("0%");
				}
			} else {
				if (!isMultiple) {
					RadioButton rb = (RadioButton) LayoutInflater.from(
							TweetCommentView.this).inflate(
							R.layout.item_horizontal_radiobutton, null);
					rb.setText(voteItemTitle);
					rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// A check on whole comma-separated ids restores the selection after redraw.
					// An id that is contained in another id does not match.
					if(!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
						rb.setChecked(true);
					}
					rb.setOnCheckedChangeListener(
			                    new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// A checked radio button replaces the selection with its
										// own id, with no trailing comma.
										currentVoteId = voteId;
										if (isChecked) {
											selectedVoteIds = voteItemId;
										}
									}
								});
					convetView = rb;
				} else {
					if (isMultiple) {
						CheckBox cb = (CheckBox) LayoutInflater.from(
								TweetCommentView.this).inflate(
								R.layout.item_horizontal_checkbox, null);
						cb.setText(voteItemTitle);
						cb.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						if(!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
							cb.setChecked(true);
						}
						cb.setOnCheckedChangeListener(
				                    new CompoundButton.OnCheckedChangeListener() {
										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {
											currentVoteId = voteId;
											if (isChecked) {
												// Adding keeps the 'id,' form: empty becomes 'c,'
												// and 'a,' becomes 'a,c,'; an id already present is
												// not added twice.
												if (StringUtils
														.isEmpty(selectedVoteIds)) {
													selectedVoteIds = voteItemId + ",";
												} else if (!("," + selectedVoteIds).contains("," + voteItemId + ",")) {
													selectedVoteIds = selectedVoteIds + voteItemId + ",";
												}
											} else {
												// Removing wraps the string with a leading comma and
												// replaces ',id,' by ',': unchecking a in 'a,b,'
												// gives ',b,' and then 'b,'.
												selectedVoteIds = ("," + selectedVoteIds)
														.replace("," + voteItemId + ",", ",").substring(1);
											}
										}
									});
						convetView = cb;
					}
				}
			}
			return convetView;
		}

		/**
		 * Cached children of the tweet row; the activity fields stay null in the forwarded layout
		 * and tvReferedName stays null in the plain one.
		 */
		class TweetHolder {
			public TextView tvFunction;
			public ImageView rivOwenerPhoto;
			public FleafTextView tvWords;
			public TextView tvPublishDate;
			public LinearLayout llAttachments;
			public Button btnPraise;
			public Button btnCommentCount;
			public ImageView ivMetal;
			public View vVote;
			public LinearLayout llVoteItems;
			public RadioGroup rgVoteItems;
			public Button btnVote;
			public TextView tvVoteLimit;
			public TextView tvVoteTotalCount;
			public View vVoteButtonBox;
			public LinearLayout llCard;
			public TextView tvOwenerName;
			public ImageView rivVoicePlay;
			public ImageView ivVoiceLoading;
			public TextView tvVoiceLength;
			public GoogleGallery ggPictures;
			public FleafTextView tvReferedName;
			public View viewComment;
			private ImageView imagePraise;
			public TextView tvVisual;
			public Button btnRefresh;
			public TextView tvClassName;
			private View viewPraise;
			private TextView tvAlbumNumber;
			private TextView currentTimeTextView;
			private RelativeLayout playLayout;
            private LinearLayout playControllLayout;
			private SeekBar playSeekBar;
			private ImageView fastBackword;
			private ImageView fastForward;
			public TextView likeUserText;
			private TextView tvTweetDelete;
			public LinearLayout llActivity;
			public TextView tvActivityTitle;
			public ImageView ivActivity;
			public TextView tvActivityContent;
			RelationView relationView;
		}

		/**
		 * Cached children of one comment row.
		 */
		class TweetCommentHolder {
			public View vComment;
			public TextView tvPublishDate;
			public View vVoice;
			public TextView tvVoiceLength;
			public ImageView ivVoicePlay;
			public ImageView ivVoiceLoading;
			public ImageView ivVoicePlaying;
			public TextView tvName;
			public FleafTextView tvContent;
			public ImageView rivPhoto;
		}
	}
	
	/**
	 * Announces the file and tries to open it with a matching app, warning when the file is
	 * missing or no app can open it; the download state is then reset and the panel hidden.
	 */
	private void onFileDownloadSuccess(FoxMedia file) {
        FoxToast.showToast(this, getString(R.string.file_download_success, file.getFileName()), Toast.LENGTH_SHORT);
		try {
			FileUtils.openFile(file.getUri(), TweetCommentView.this);
		} catch (FileNotFoundException e) {
            FoxToast.showWarning(this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch (ActivityNotFoundException e) {
            FoxToast.showWarning(this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
		currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
        vFileDownload.setVisibility(View.GONE);
	}


	/**
	 * Refreshes vote results with a task from TaskFactory. isRefreshVote is set after execute and
	 * cleared by either listener callback, so taps in between are ignored.
	 */
	private void createTask(String voteId) {
		if (isRefreshVote) {
			return;
		}
		RefreshVoteTask mTask = (RefreshVoteTask) TaskFactory
				.getTaskInstance(this, 7);
		mTask.setTaskListener(mTaskListener);
		mTask.execute(new String[] { voteId });
		isRefreshVote = true;
	}

	private boolean isRefreshVote;
	/**
	 * Success replaces the tweet's vote and redraws; failure shows the cause's message.
	 */
	private BaseTask.TaskListener<VoteBean> mTaskListener = new BaseTask.TaskListener<VoteBean>() {

		@Override
		public void onSuccess(VoteBean result) {
			isRefreshVote = false;
			Vote vote = result.getVote();
			if (vote != null) {
				currentTweetItem.setVote(vote);
				showTweetCommentsView();
			}
		}

		@Override
		public void onFailed(HttpConnectException exception) {
			isRefreshVote = false;
			FoxToast.showWarning(TweetCommentView.this, exception.getCause()
					.getMessage(), 1000);
		}
	};
	
	/**
	 * Drops the trailing comma before sending, so 'a,b,' goes out as 'a,b'; success and both
	 * caught exception types return to the main thread as vote messages.
	 */
	private Runnable voteRunnable = new Runnable() {

		@Override
		public void run() {
			if (selectedVoteIds.endsWith(",")) {
				selectedVoteIds = selectedVoteIds.substring(0,
						selectedVoteIds.length() - 1);
			}
			try {
				Vote vote = tweetService.vote(appContext.getHost().getId(),
						currentVoteId, selectedVoteIds, TweetCommentView.this);

				Message msg = new Message();
				msg.obj = vote;
				msg.what = R.id.VIEW_STATE_VOTE_SUCCESS;
				tweetCommentHandler.sendMessage(msg);
			} catch (TweetException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.obj = e.getMessage();
				msg.what = R.id.VIEW_STATE_VOTE_FAIL;
				tweetCommentHandler.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.obj = e.getMessage();
				msg.what = R.id.VIEW_STATE_VOTE_FAIL;
				tweetCommentHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Submits only with a vote id and at least one selected id; otherwise the voting flag is
	 * cleared and a warning shown.
	 */
	private void vote() {

		if (!StringUtils.isEmpty(currentVoteId)
				&& !StringUtils.isEmpty(selectedVoteIds)) {
			appContext.getExecutor().execute(voteRunnable);
		} else {
			currentTweetItem.setVoting(false);
			showTweetCommentsView();
			FoxToast.showWarning(this,
					R.string.ex_vote_msg_not_found,
					Toast.LENGTH_SHORT);
		}
	}

	private void onVoteSuccess(Vote vote) {
		currentTweetItem.setVoting(false);
		currentTweetItem.setVote(vote);
		showTweetCommentsView();
		
		reflushCache();

		// The selection is cleared after a successful vote so a later vote starts empty.
		// TYPE_VOTE_REFRESH_AT_ME tells other observers the vote changed.
		selectedVoteIds = null;
		currentVoteId = null;
		
		Message message = new Message();
		message.what = MsgObservable.TYPE_VOTE_REFRESH_AT_ME;
		MsgObservable.getInstance().notifyMsgObservers(message);
	}

	/**
	 * Clears the voting flag and restores the trailing comma that voteRunnable removed, so 'a,b'
	 * becomes 'a,b,' again for later check box changes.
	 */
	private void onVoteFail(String errorMsg) {
		currentTweetItem.setVoting(false);
		showTweetCommentsView();
		selectedVoteIds+=",";
		FoxToast.showWarning(this, errorMsg, Toast.LENGTH_SHORT);
	}

	/**
	 * Binds the player callbacks and subscribes to MsgObservable; the subscription ends in
	 * onPause, the player binding only in onDestroy.
	 */
	@Override
	protected void onResume() {
		headerView.setTitle(R.string.view_title_tweets_detail);
		super.onResume();
		appContext.bindPlayerListener(mediaplayerListener);
		MsgObservable.getInstance().addObserver(this);
	}

	@Override
	protected void onPause() {
		MsgObservable.getInstance().deleteObserver(this);
		super.onPause();
	}
	
	/**
	 * Class-picture callers get the tweet handed back; other non-MAIN callers run stopAudio, and
	 * MAIN stops comment voice only. Dialogs are dismissed, a running praise is cancelled with
	 * interruption, and the tweet's shared-preference entry is removed.
	 */
	@Override
	protected void onDestroy() {
		appContext.unbindPlayerListener(mediaplayerListener);
		if(fromViewType != null && fromViewType != ViewType.MAIN){
			if(fromViewType == ViewType.CLASS_PICTURE){
				appContext.setCurrTweetComment(currentTweetItem);
			}else{
				stopAudio();
			}
		}else{
			stopCommentAudio(activeCommentIndex);
		}
        if(dialogCancelDownload != null){
            dialogCancelDownload.dismiss();
            dialogCancelDownload = null;
        }
        if(dialogDeleteCommentConfirm != null){
            dialogDeleteCommentConfirm.dismiss();
            dialogDeleteCommentConfirm = null;
        }
        if(dialogExitWarning != null){
            dialogExitWarning.dismiss();
            dialogExitWarning = null;
        }
        if(dialogTweetDeleteConfirm != null){
            dialogTweetDeleteConfirm.dismiss();
            dialogTweetDeleteConfirm = null;
        }
		if(mFuture != null && !mFuture.isDone()){
			mFuture.cancel(true);
		}
		if(currentTweetItem != null){
			AppContext.getSharedPreferenceUtils().remove(currentTweetItem.getId());
		}
		super.onDestroy();
	}

	/**
	 * While the download panel is visible any key, back included, opens the cancel dialog and is
	 * consumed; otherwise the default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (vFileDownload.getVisibility() == View.VISIBLE) {
			// Tips when downloading
			dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
			dialogCancelDownload.show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * The percentage uses long arithmetic: 512000 of 2048000 bytes gives 25, and a total of 0
	 * leaves it at 0 without dividing.
	 */
	private void flushDownloadRate() {
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
		int progress = 0;
		if (currFileTotalLength > 0) {
			progress = (int) (currFileLength * 100 / currFileTotalLength);
		}
        pbFileDownload.setProgress(progress);
	}
	
	/**
	 * Shows the panel with a type icon and a '0B' of '0B' rate until the first save callback.
	 */
	private void showDownloadView(Attachment.Type type, String fileName) {
        vFileDownload.setVisibility(View.VISIBLE);
		if (type == Attachment.Type.DOC) {
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
		} else if (type == Attachment.Type.PPT) {
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
		} else if (type == Attachment.Type.XLS) {
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
		} else if (type == Attachment.Type.TXT) {
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
		} else if (type == Attachment.Type.ZIP) {
            ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
		}
        tvFileDownloadTitle.setText(fileName);
        tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
	}
	
	private void hideDownloadView() {
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
        vFileDownload.setVisibility(View.GONE);
	}
	
	/**
	 * Cancels the transfer and deletes both the target file and its .tmp partial, then resets the
	 * state so a later download counts from zero.
	 */
	private void cancelFileDownload() {
		mediaDownloadManager.cancelDownload(0);
		if (currFile != null) {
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
	 * Plays the comment at activeCommentIndex on a new MediaPlayer after stopping the tweet voice
	 * and pausing the shared player. A player left from an earlier comment is stopped and that
	 * comment set back to READY; completion runs stopCommentAudio.
	 */
	private void playCommentAudio(){
		stopAudio();
		if(getMediaPlayerInstance().isPlaying()){
			getMediaPlayerInstance().pause();
		}
		TweetCommentItem comment = tweetCommentItems.get(activeCommentIndex);
		if(mediaPlayer != null && prevCommentIndex != -1){
			mediaPlayer.stop();
			tweetCommentItems.get(prevCommentIndex).setVoiceState(MediaState.READY);
			showTweetCommentsView();
		}
		// prevCommentIndex now names the playing comment, which stopCommentAudio resets later.
		prevCommentIndex = activeCommentIndex;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopCommentAudio(activeCommentIndex);
			}
		});
		try {
			PhoneUtils.playAudio(mediaPlayer, comment.getVoice().getUri());
			comment.setVoiceState(MediaState.PLAYING);
			showTweetCommentsView();
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e) {
			
		}
	}
	
	private void stopCommentAudio(){
		stopCommentAudio(activeCommentIndex);
	}
	/**
	 * Releases the private player and marks the comment at prevCommentIndex READY when that index
	 * is still in range; with no player it does nothing.
	 */
	private void stopCommentAudio(int activeCommentIndex){
		if(mediaPlayer != null){
			mediaPlayer.seekTo(0);
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if(prevCommentIndex != -1 && tweetCommentItems != null && (tweetCommentItems.size()-1) >= prevCommentIndex){
				tweetCommentItems.get(prevCommentIndex).setVoiceState(MediaState.READY);
			}
			showTweetCommentsView();
		}
	}
	
	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	/**
	 * A pull refresh resets paging to page 1 and reloads the tweet detail and the first comment
	 * page.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		loadTweetItem();
	}

	/**
	 * Raises the page before the request; FAIL and NO_MORE lower it again.
	 */
	public void loadMoreData() {
		currentPage++;
		loadTweetCommentItems(ACTION_LOAD_MORE);
	}
	
	/**
	 * Created lazily; its one thread runs comment loads, publishes and deletes one at a time in
	 * submission order.
	 */
	public ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
		return executorService;
	}
	
	/**
	 * Pushes tweet changes by flushing the tweet cache for MAIN and VOTE callers; class-picture
	 * callers get the item handed back instead.
	 */
	private synchronized void reflushCache(){
		if (fromViewType == ViewType.MAIN) {
			appContext.flushTweetCache();
		} else if (fromViewType == ViewType.CLASS_PICTURE) {
			appContext.setCurrTweetComment(currentTweetItem);
		}  else if (fromViewType == ViewType.VOTE) {
			appContext.flushTweetCache();
		}
	}
	
	/**
	 * Used after comment changes and praise pushes: MAIN flushes the cache, class-picture callers
	 * get the item handed back and flushed, and other callers are left as they are.
	 */
	private void reflushCaches(){
		if (fromViewType == ViewType.MAIN) {
		    appContext.flushTweetCache();
		} else if (fromViewType == ViewType.CLASS_PICTURE) {
			appContext.setCurrTweetComment(currentTweetItem);
			appContext.flushTweetCache(currentTweetItem);
		}  
	}
	
	/**
	 * Seeds the list with the comments the tweet already carries, so they show before the first
	 * page arrives.
	 */
	private void fillCommentList(){
		if(currentTweetItem != null){
			tweetCommentItems.addAll(currentTweetItem.getTweetCommentItems());
		}
	}
	
	/**
	 * Runs on whichever thread notified the observable. Message.obtain copies the broadcast
	 * message, so the shared instance is not queued here, and the copy reaches the main thread
	 * through the handler.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof Message){
			Message msg = (Message) data;
			tweetCommentHandler.sendMessage(Message.obtain(msg));
		}
	}
	
	/**
	 * Holds the activity weakly and turns download events into handler messages: audio uses the
	 * what1 code set on its FoxAudio, other files use FILE_DOWNLOAD_SUCCESS.
	 */
	private static class MediaDownloadListener implements MediaDownloadManager.OnMediaDownloadListener<FoxMedia>{
		
		WeakReference<TweetCommentView> mContext;
		private MediaDownloadListener(TweetCommentView view){
			this.mContext = new WeakReference<TweetCommentView>(view);
		}
		
		@Override
		public void onMediaDownloaded(FoxMedia media) {
			TweetCommentView context = mContext.get();
			if(context != null){
				if(media instanceof FoxAudio){
					context.tweetCommentHandler.sendEmptyMessage(media.what1);
				}else{
					Message msg = new Message();
					msg.what = R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
					msg.obj = media;
					context.tweetCommentHandler.sendMessage(msg);
				}
			}
		}

		/**
		 * A file already on disk hides the panel and opens directly; audio still goes through the
		 * handler with its what1 code.
		 */
		@Override
		public void onMediaAlreadyExist(FoxMedia media) {
			TweetCommentView context = mContext.get();
			if(context != null){
				context.hideDownloadView();
				if(media instanceof FoxAudio){
					Message msg = new Message();
					msg.what = media.what1;
					msg.obj = media;
					context.tweetCommentHandler.sendMessage(msg);
				}else{
					try {
						FileUtils.openFile(media.getUri(), context);
					} catch (Exception e) {
						FoxToast.showWarning(context, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
					}
				}
			}
		}
		
	}
}
