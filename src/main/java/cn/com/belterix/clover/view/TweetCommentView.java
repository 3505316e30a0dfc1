/*
 * Shows one tweet with its comment list in a pull-to-refresh list, and lets the user praise,
 * comment, reply, vote, share, forward, report and delete, and play attached voice and files.
 * Network work runs on executors: loadTweetRunnable, TweetCommentLoader and the praise, vote,
 * delete and publish runnables. These report back only by posting message codes to
 * tweetCommentHandler, whose handleMessage runs the matching UI method on the main thread.
 * currentTweetItem and tweetCommentItems are the shared state: the runnables update them and
 * CommentAdapter reads them, drawing the tweet as row 0 and comment k as row k+1. The flow starts
 * in onCreate with loadTweetItem, which resolves the tweet, loads its details, posts
 * VIEW_STATE_TWEETS_LOAD_SUCCESS and then starts the first comment page; the tweet's own voice
 * plays through the app-wide player and comment voices through a private MediaPlayer.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.RefreshVoteTask;
import cn.com.belterix.clover.album.task.UpdatePicTweetManager;
import cn.com.belterix.clover.album.tools.TaskFactory;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.OnTweetActionAdapter;
import cn.com.belterix.clover.common.listener.AudioPlayActionListener;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.tweet.entity.PraiseExtra;
import cn.com.belterix.tweet.entity.VoteBean;
import cn.com.belterix.clover.manager.MediaDownloadManager;
import cn.com.belterix.clover.manager.MediaDownloadManager.OnMediaDownloadListener;
import cn.com.belterix.clover.manager.dto.PraiseResultDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.ThreadStatus;
import cn.com.belterix.clover.model.TweetCommentItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.model.TweetModel;
import cn.com.belterix.clover.service.xmpp.XmppMsg;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.NotificationUtils;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow.WindowDismissListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.clover.widget.LinkTextView.OnLinkClickListener;
import cn.com.belterix.clover.widget.RelationView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.widget.xlistview.IXListView;
import cn.com.belterix.widget.xlistview.IXListViewLoadMore;
import cn.com.belterix.widget.xlistview.IXListViewRefreshListener;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Attachment.Type;
import cn.com.belterix.tweet.entity.Tweet.TweetType;
import cn.com.belterix.tweet.entity.TweetComment;
import cn.com.belterix.tweet.exception.TweetCommentException;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.activity.bean.ClassActivity;
import cn.com.belterix.tweet.model.TweetItemDetial;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.tweet.model.Vote.VoteItem;
import cn.com.belterix.tweet.service.TweetCommentService;
import cn.com.belterix.tweet.service.TweetService;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.WeXinShareContentCustomizeCallbackImpl;
import cn.sharesdk.onekeyshare.WexinCustomCallback;
import cn.sharesdk.onekeyshare.WexinCustomPlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tencent.stat.StatService;
import com.tools.ExceptionUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.tools.PhoneUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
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
 * An activity that is also the list's refresh and load-more listener, an audio-action listener and
 * an Observer of MsgObservable; each of these callbacks ends in the same loader or handler methods
 * as the user's own taps.
 */
public class TweetCommentView extends FoxIocActivity implements IXListViewRefreshListener,IXListViewLoadMore,
													AudioPlayActionListener,Observer{

	public static final String TAG = "Clover-TweetCommentView";
	
	/**
	 * Seconds skipped by one tap on fast forward or fast backward; the player calls take
	 * milliseconds, so it is multiplied by 1000. With 10 seconds played, backward rewinds only
	 * 10000 ms because 10 - 15 is below zero.
	 */
	private static final int FAST_CHANGE_PROGRESS = 15;
	
	/**
	 * Action codes carried in msg.arg1 of VIEW_STATE_LOAD_TWEET_COMMENTS_SUCCESS;
	 * refreshTweetComment clears the tweet's cached comment list only for ACTION_REFRESH, while
	 * ACTION_LOAD_MORE only appends.
	 */
	private static final int ACTION_REFRESH = 0;
	private static final int ACTION_LOAD_MORE = 1;
	/**
	 * Handler codes defined here rather than in R.id; being negative keeps them apart from the
	 * positive resource ids used as the other message codes. For the two share codes,
	 * shareHandlerMsg puts "0" or "1" in obj.
	 */
	public static final int VIEW_COMMENT_AUDIO_STOP = -42;
	public static final int VIEW_SHARE_SUCCESS = -43;
	public static final int VIEW_SHARE_FAIL = -44;
	/**
	 * Comment page size. A page shorter than LIMIT turns pull-to-load off in refreshTweetComment,
	 * and a page of exactly LIMIT turns it back on in the handler.
	 */
	protected static final int LIMIT = 15;

	/**
	 * Most liker names printed in the like line; any beyond this are summed up by the "more"
	 * string.
	 */
	private static final int PRAISE_SHOW_LIMIT = 5;

	@Inject
	private ExceptionUtils exceptionUtils;
	
	@Inject
	private HttpUtils httpUtils;
	
	/**
	 * Application object cast in onCreate; it supplies host identity, executors, tweet caches, the
	 * praise status map and the shared media player.
	 */
	private AppContext appContext;
	private BitmapManager bitmapManager;
	
	/**
	 * Download manager from getInstance; onCreate installs the listener that turns finished
	 * downloads into handler messages.
	 */
	private MediaDownloadManager mediaDownloadManager;
	
	private InputMethodManager imm;
	
	@Inject
	private TweetService tweetService;
	@Inject
	private TweetCommentService tweetCommentService;
	
	/**
	 * Title bar; showPublishView and hidePublishView swap its title while a comment is sent or
	 * deleted.
	 */
	private HeaderView headerView;
	/**
	 * Server details of the tweet loaded by loadTweetRunnable: success flag, counts, liker names
	 * and extra content. It is null until that load finishes, which getView and the praise row
	 * check.
	 */
	private TweetItemDetial tweetItemDetial;
	private ImageSpanUtils imageSpanUtils;
	
	@ViewInject(id = R.id.view_tweet_comment_content_listview)
	private IXListView lvContent;
	private CommentAdapter adtCommentAdapter;
	@ViewInject(id = R.id.loading_box)
	private View vLoading;
	private TextView shareTv;
	@ViewInject(id = R.id.view_input)
	private View input;
	@ViewInject(id = R.id.view_footer)
	private View footer;
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;
	@ViewInject(id = R.id.loading)
	private ImageView ivLoading;
	
	@ViewInject(id = R.id.view_footer_praise)
	private TextView praiseText;
	@ViewInject(id = R.id.view_footer_comment)
	private TextView commentText;
	@ViewInject(id = R.id.view_footer_transmit)
	private TextView transmitText;
    @ViewInject(id = R.id.view_footer_share)
    private TextView shareText;
	
    @ViewInject(id = R.id.view_footer_report)
    private TextView reportText;
    
	@ViewInject(id = R.id.download_box)
	private View vFileDownload;
	@ViewInject(id = R.id.widget_attachment_download_icon)
	private ImageView ivFileDownloadIcon;
	@ViewInject(id = R.id.widget_attachment_download_title)
	private TextView tvFileDownloadTitle;
	@ViewInject(id = R.id.widget_attachment_download_cancel)
	private ImageView tvFileDownloadCancel;
	@ViewInject(id = R.id.widget_attachment_download_rate)
	private TextView tvFileDownloadRate;
	@ViewInject(id = R.id.widget_attachment_download_pb)
	private ProgressBar pbFileDownload;
	
	/**
	 * Praise bounce animation, loaded once by getPraiseAnimtion and then reused.
	 */
	private Animation praiseAnim;
	
	private FoxConfirmDialog dialogTweetDeleteConfirm;
	private FoxConfirmDialog dialogDeleteCommentConfirm;
	
	/**
	 * Position of the tweet in appContext.getTweetItems() when opened from the main list; -1 means
	 * unknown, and doTransmit tries to look it up before giving up.
	 */
	private int tweetIndex = -1; // Get it from intent
	/**
	 * Comments shown by the adapter, newest first after sortCommentsDesc; list row p shows element
	 * p - 1. Seeded from the tweet's cached comments and then merged with server pages.
	 */
	private List<TweetCommentItem> tweetCommentItems = new ArrayList<TweetCommentItem>();
	/**
	 * Screen that opened this one, read from the "key_view_type" extra and MAIN when absent; it
	 * decides where the tweet comes from, which caches are flushed and how audio is stopped on
	 * exit.
	 */
	private ViewType fromViewType;
	/**
	 * One-based page for the next comment load. loadMoreData raises it before loading, and the
	 * FAIL and NO_MORE handler cases lower it again, so a failed page is asked for again next
	 * time.
	 */
	private int currentPage = 1;
    /**
     * Index into tweetCommentItems of the comment being replied to or whose voice was just tapped;
     * -1 when none. publishComment reads it to fill the reply fields.
     */
    private int activeCommentIndex = -1;
    /**
     * Index of the comment whose voice owns mediaPlayer; stopCommentAudio resets that comment to
     * READY, and publish and delete shift it.
     */
    private int prevCommentIndex = -1;
    /**
     * Index of the comment chosen for deletion, set by the row's delete popup before deleteComment
     * runs.
     */
    private int deleteCommentIndex = -1;
    /**
     * Voice returned by the input screen in onActivityResult; attached to the next published
     * comment and cleared after a successful publish.
     */
    private FoxAudio voice;
	/**
	 * Reply prefix built from the target commenter's name and passed to the input screen when
	 * doComment is called with true.
	 */
	private String replyStr;
	/**
	 * Bytes saved so far and total bytes of the attachment being downloaded; the save listener
	 * adds each chunk to currFileLength, and flushDownloadRate turns both into the progress text
	 * and bar.
	 */
	private long currFileLength = 0;
	private long currFileTotalLength = 0;
	/**
	 * Attachment being downloaded; cancelFileDownload deletes its file and onKeyDown names it in
	 * the cancel dialog, so it is set before the download bar appears.
	 */
	private FoxMedia currFile;
	
	/**
	 * Paging request handed to the comment service; each loader run replaces it with one for LIMIT
	 * and the current page, and the service fills its content.
	 */
	private Pager<TweetComment> pager;
	/**
	 * Loading animation of the tweet's voice row; set while binding a PREPARING row or in
	 * onVoicePrepare, and stopped by onVoiceStart and onVoiceStop.
	 */
	public AnimationDrawable animVoiceLoading;
	
	private TweetItem currentTweetItem;
	/**
	 * Id used for the details request; set whenever loadTweetRunnable resolves currentTweetItem.
	 */
	private String tweetId;

	/**
	 * Vote id and chosen answer ids while the user picks. selectedVoteIds is comma separated: a
	 * radio pick stores one id, and checkboxes build "a,b," with a trailing comma. voteRunnable
	 * removes one trailing comma and onVoteFail adds it back.
	 */
	private String currentVoteId = null;
	private String selectedVoteIds = null;
	
	/**
	 * Seek bar value when the user touches it, -1 before any touch; onStopTrackingTouch uses it to
	 * find how far to seek.
	 */
	private int trackProgress = -1;
	
	private FoxConfirmDialog dialogExitWarning;
	
	/**
	 * Adapter that reacts to taps on gallery pictures through onGalleryItemClicked.
	 */
	private OnTweetActionAdapter mListener;
	
	/**
	 * Handle of the running praise request, cancelled with interruption in onDestroy if it has not
	 * finished.
	 */
	private Future<?> mFuture;
	
	/**
	 * Passes when either app-level check passes; every praise, comment, share, forward and publish
	 * path checks it and otherwise shows the join-class dialog.
	 */
	private boolean isAuth() {
		return appContext.OperAuthorVerify() || appContext.isAuthTeacherAccount(); 
	}
	
	/**
	 * Sets up the download listener and reads the source screen. Then it builds the four
	 * confirmation dialogs and the header, starts the tweet load on an executor and puts the list
	 * into its refreshing state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tweet_comment);
		appContext = (AppContext)getApplication();
		imageSpanUtils = new ImageSpanUtils();
		bitmapManager = appContext.getBitmapManager();
 		mediaDownloadManager = MediaDownloadManager.getInstance(this);
 		// Download results are posted to the handler. An audio file uses its own what1 code; a
 		// comment voice tap sets it to VIEW_STATE_VOICE_IN_COMMENT_DOWNLOAD_SUCCESS, so the audio
 		// ends in playCommentAudio. Any other file is sent as VIEW_STATE_FILE_DOWNLOAD_SUCCESS
 		// with the file in obj.
 		mediaDownloadManager.setOnMediaDownloadListener(new OnMediaDownloadListener<FoxMedia>() {
			@Override
			public void onMediaDownloaded(FoxMedia file) {
				if (file instanceof FoxAudio) {
					tweetCommentHandler.sendEmptyMessage(file.what1);
				} else {
					Message msg = new Message();
					msg.what = R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS;
					msg.obj = file;
					tweetCommentHandler.sendMessage(msg);
				}
			}
			@Override
			public void onMediaAlreadyExist(FoxMedia file) {
				// A file already on disk skips the download: the bar is hidden and audio goes to
				// the handler with its what1 code and the file. Other files are opened at once,
				// with a warning when the file is gone or no app can open it.
				hideDownloadView();
				if (file instanceof FoxAudio) {
					Message msg = new Message();
					msg.what = file.what1;
					msg.obj = file;
					tweetCommentHandler.sendMessage(msg);
				} else {
					try {
						FileUtils.openFile(file.getUri(), TweetCommentView.this);
					} catch (FileNotFoundException e) {
						FoxToast.showWarning(TweetCommentView.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
					} catch (ActivityNotFoundException e) {
						FoxToast.showWarning(TweetCommentView.this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
					}
				}
			}
		});
        imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Enum.valueOf throws IllegalArgumentException for a name that is not a ViewType constant;
		// a missing extra or bundle falls back to MAIN.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String viewType = bundle.getString("key_view_type");
			if (viewType != null) {
				fromViewType = Enum.valueOf(ViewType.class, viewType);
			}
		}
		if (fromViewType == null) {
			fromViewType = ViewType.MAIN;
		}
		
		// Exit warning: the positive button closes the dialog and the activity, the negative one
		// only the dialog.
		dialogExitWarning = new FoxConfirmDialog(this, R.string.view_comment_exit_warning_title,
				R.string.view_comment_exit_warning_content);
		dialogExitWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogExitWarning.hide();
				finish();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogExitWarning.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);
		
		
		// Starts the tweet load right away; its result reaches showTweetView through the handler,
		// which then creates the adapter.
		loadTweetItem();
		
		// 删除评论
		dialogDeleteCommentConfirm = new FoxConfirmDialog(this, R.string.item_tweet_comment_delete_confirm_title,
				R.string.item_tweet_comment_delete_confirm);
		// Confirming runs deleteComment with the current deleteCommentIndex and then hides the
		// dialog.
		dialogDeleteCommentConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteComment();
						dialogDeleteCommentConfirm.hide();
					}
				}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDeleteCommentConfirm.hide();
					}
				}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		
		// 删除tweet
		dialogTweetDeleteConfirm = new FoxConfirmDialog(this, R.string.item_tweet_delete_confirm_title,
				R.string.item_tweet_delete_confirm);
		// Confirming starts deleteRunnable; the activity finishes when that succeeds, and
		// onDestroy dismisses this dialog.
		dialogTweetDeleteConfirm.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteTweet();
					}
				}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogTweetDeleteConfirm.hide();
					}
				}).setPositiveButtonText(R.string.sys_delete_now).setNegativeButtonText(R.string.sys_delete_cancel);
		
		// 取消文件下载
		dialogCancelDownload = new FoxConfirmDialog(this, R.string.file_download_cancel_title,
				R.string.file_download_cancel_content);
		// Confirming cancels the download and clears its state in cancelFileDownload.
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
		
		headerView = new HeaderView(this, ViewType.TWEET_COMMENT);
		headerView.onCreate(savedInstanceState);
		
		// The cancel icon fills the dialog text with the name of currFile, which is set before the
		// download bar becomes visible.
		tvFileDownloadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, currFile.getFileName()));
				dialogCancelDownload.show();
			}
		});
		
		// 清除相关通知
		NotificationUtils.cancel(new int[]{0, 19, 20});
		// mListener handles gallery picture taps in getView.
		mListener = new OnTweetActionAdapter(this);
		// The list reports pull-down to onRefresh and pull-up to onLoadMore; startRefresh shows
		// the refresh header.
		lvContent.setPullRefreshEnable(this);
		lvContent.setPullLoadEnable(this);
		lvContent.startRefresh();
	}
	
	/**
	 * Wires the bottom bar once, when showTweetView first creates the adapter. Praise and comment
	 * are always wired; share, forward and report are wired only for tweet kinds that allow them
	 * and hidden otherwise, including when there is no tweet.
	 */
	private void registerFooterClickListener() {
		
		footer.setVisibility(View.VISIBLE);
		
		praiseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isAuth fails, the join-class dialog appears instead of a praise request.
				if(!isAuth()) {
					UIhelper.showJoinClassDialog(TweetCommentView.this, null);
					return;
				}
				praise();
			}
		});
		
		commentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAuth()) {
					doComment(false);
				} else {
					UIhelper.showJoinClassDialog(TweetCommentView.this, null);
				}
			}
		});
		// Decoration tweets keep only praise and comment, so the rest of the method is skipped.
		if(currentTweetItem!= null&&currentTweetItem.getTweetType() == TweetType.DECORATION) {
			shareText.setVisibility(View.GONE);
			transmitText.setVisibility(View.GONE);
			reportText.setVisibility(View.GONE);
			return;
		}
		// Sharing is offered only for tweets with neither a vote nor a metal.
		if(currentTweetItem!= null&&currentTweetItem.getVote()==null&&currentTweetItem.getMetal()==null) { 
		shareText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			};
		});
		}else {
			shareText.setVisibility(View.GONE);
		}
		// Forwarding is offered only for essay and share tweets.
		if(currentTweetItem!= null&&(currentTweetItem.getTweetType() == TweetType.ESSAY || currentTweetItem.getTweetType() == TweetType.SHARE)) {
			transmitText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doTransmit();
				};
			});		
			} else {
				transmitText.setVisibility(View.GONE);
			}
		// Reporting is hidden for activity and class-album tweets, and for the host's own tweet,
		// found by comparing the owner's photo id with the host id.
		if(currentTweetItem!= null&&currentTweetItem.getTweetType() != TweetType.ACTIVITY && currentTweetItem.getTweetType() != TweetType.CLASS_ALBUM && !currentTweetItem.getPhoto().getId().equals(appContext.getHost().getId())) {
			reportText.setOnClickListener(new OnClickListener() {
				@Override 
				public void onClick(View v) {
					doReport();
				}
					
			});
		} else {
            reportText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the report screen with the tweet id, the owner id taken from the owner's photo id and
	 * the tweet type in lower case.
	 */
	private void doReport() {
		Intent it = new Intent(TweetCommentView.this, ReportView.class);
		it.putExtra("key_tweet_id", currentTweetItem.getId());
		it.putExtra("key_target_uid", currentTweetItem.getPhoto().getId());
		it.putExtra("key_tweet_type", currentTweetItem.getTweetType().toString().toLowerCase());
		startActivity(it);
	}
	
	/**
	 * Opens ShareView to forward the tweet. Tweets from the user-center, at-me and class-picture
	 * screens are passed by view type, the last two also with the item itself. Others are passed
	 * by their index in the app's tweet list, and nothing opens when no index is found.
	 */
	private void doTransmit() {
		
		if(isAuth()) {
			
			if (this.tweetIndex == -1 && currentTweetItem != null) {
				if (fromViewType == ViewType.USER_CENTER) {
					
					Intent it = new Intent(TweetCommentView.this, ShareView.class);
					it.putExtra("key_view_type", fromViewType.toString());
					startActivity(it);
					return;
				} else if (fromViewType == ViewType.TWEET_COMMENT_AT_ME) {
					
					Intent it = new Intent(TweetCommentView.this, ShareView.class);
					it.putExtra("key_view_type", fromViewType.toString());
					it.putExtra(ViewType.TWEET_COMMENT_AT_ME.toString(), currentTweetItem);
					startActivity(it);
					return;
				} else if (fromViewType == ViewType.CLASS_PICTURE) {
					
					Intent it = new Intent(TweetCommentView.this, ShareView.class);
					it.putExtra("key_view_type", fromViewType.toString());
					it.putExtra(ViewType.CLASS_PICTURE.toString(), currentTweetItem);
					startActivity(it);
					return;
					
				} 
				// indexOf uses the list's equals check; a result of -1 here leaves the forward
				// without effect.
				this.tweetIndex = appContext.getTweetItems().indexOf(currentTweetItem);
			}
			if (tweetIndex != -1) {
				Intent it = new Intent(TweetCommentView.this, ShareView.class);
				it.putExtra("key_tweet_index", tweetIndex);
				it.putExtra("key_view_type", fromViewType.toString());
				startActivity(it);
			}
			
		} else {
			UIhelper.showJoinClassDialog(TweetCommentView.this, null);
		}
	}
	
	/**
	 * Runs loadTweetRunnable on the app executor; onRefresh calls it too, so each refresh reloads
	 * the details and the first comment page.
	 */
	private void loadTweetItem() {
		appContext.getExecutor().execute(loadTweetRunnable);
	}
	
	/**
	 * Starts loading one page of comments; the action decides, when the page arrives, whether
	 * cached comments are cleared first.
	 */
	private void loadTweetCommentItems(final int action) {
		// Without a tweet id there is nothing to ask for, so the failure path runs, which lowers
		// currentPage and marks the list's load as failed.
		if (currentTweetItem == null || StringUtils.isEmpty(currentTweetItem.getId())) { 
			tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_FAIL);
			return;
		}
		
		// The activity's own single-thread executor runs comment loads, publishes and deletes one
		// after another in the order they were queued.
		getExecutorService().execute(new TweetCommentLoader(action));
	}
	
	/**
	 * Loads the comment page given by currentPage as read when the task runs. It reports to the
	 * handler as success with the page and its action, as no-more for an empty page, or as fail
	 * after an exception.
	 */
	private class TweetCommentLoader implements Runnable {
		
		int action;
		
		private TweetCommentLoader(int action) {
			this.action = action;
		}

		@Override
		public void run() {
			
			// A fresh pager on each run, so content from an earlier page is never reused.
			pager = new Pager<TweetComment>(LIMIT, currentPage);
			try {
				tweetCommentService.loadTweetComments(appContext.getHost().getId(), 
						currentTweetItem.getId(), pager, TweetCommentView.this);
			} catch (Exception e) {
				// Any exception gives both an error toast and the fail message, which lowers
				// currentPage again.
				sendErrorMessage(e.getMessage());
				tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_FAIL);
				return;
			}
			// An empty page, including an empty first page, is reported as no more data rather
			// than as success.
			if(!CollectionUtils.isEmpty(pager.getContent())) {
				Message msg = tweetCommentHandler.obtainMessage(R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_SUCCESS, pager.getContent());
				msg.arg1 = action;
				msg.sendToTarget();
			} else {
				tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_NO_MORE);
			}
			
			// Runs on the worker thread for both non-empty and empty pages, handing this
			// activity's comment list to the tweet item.
			currentTweetItem.setTweetCommentItems(tweetCommentItems);
		}
	}
	
	/**
	 * Called for every tweet and comment load success. The first call creates the adapter, shows
	 * the footer praise as done when the host already likes the tweet, and wires the footer; later
	 * calls only redraw the list.
	 */
	private void showTweetView() {
		
		if (adtCommentAdapter == null) {
			adtCommentAdapter = new CommentAdapter();
			lvContent.setAdapter(adtCommentAdapter);
			if (currentTweetItem != null && currentTweetItem.isLove()) {
				praiseText.setText(R.string.praised);
			}
			
			registerFooterClickListener();
			
		} else {
			showTweetCommentsView();
		}
	}
	
	/**
	 * Redraws the list once the adapter exists; calls before the first tweet load are ignored.
	 */
	private void showTweetCommentsView() {
		if (adtCommentAdapter != null) {
			adtCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Feeds the list: row 0 is the tweet, drawn in a plain or a forwarded layout, and every other
	 * row is one comment. Each bind rebuilds the row's content and listeners from
	 * currentTweetItem, tweetItemDetial and tweetCommentItems.
	 */
	class CommentAdapter extends BaseAdapter {
		
		/**
		 * The three row kinds, matching getViewTypeCount; the list recycles a view only into a row
		 * of the same kind, so a tweet holder never lands on a comment row.
		 */
		private static final int VIEW_TYPE_TWEET = 0;
		private static final int VIEW_TYPE_TWEET_TRANSMIT = 1;
		private static final int VIEW_TYPE_COMMRNT = 2;
		
		/**
		 * Drawables and the delete dialog are made once per adapter, and showTweetView creates the
		 * adapter only once.
		 */
		private Drawable teacherRoleImage;
		private Drawable paiseImage;
		private Drawable paiseLikedImage;
		private FoxConfirmDialog deleteDialog;
		
		public CommentAdapter() {
			teacherRoleImage = getResources().getDrawable(R.drawable.icon_role_teacher);
			paiseLikedImage = getResources().getDrawable(R.drawable.ic_praise_p);
			paiseImage = getResources().getDrawable(R.drawable.ic_praise_n);
			deleteDialog = new FoxConfirmDialog(TweetCommentView.this, 
					R.string.item_tweet_delete_confirm_title, R.string.item_tweet_delete_confirm);
			// Confirming this dialog, shown from the tweet row's delete text, dismisses it and
			// deletes the tweet; the negative button gets no listener.
			deleteDialog.setOnNegativeButtonClickListener(null)
					.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDialog.dismiss();
							deleteTweet();
						}
					});
		}

		@Override
		public int getCount() {
			// One row more than the comments, for the tweet itself, so the count is 1 when there
			// are no comments.
			return tweetCommentItems.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? currentTweetItem : tweetCommentItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Row 0 uses the forwarded layout when the tweet refers to another tweet, else the plain
		 * layout.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return currentTweetItem.getReferedTweet() == null ? VIEW_TYPE_TWEET : VIEW_TYPE_TWEET_TRANSMIT;
			}
			return VIEW_TYPE_COMMRNT;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Dispatches on position, not on view type: position 0 draws the tweet and every other
			// position draws comment position - 1.
			switch (position) {
			case 0:
				final TweetHolder tweetHolder;
				// The row's views are looked up once and kept in a holder tagged on the view; a
				// recycled row reuses them.
				if (convertView == null) {
					tweetHolder = new TweetHolder();
					if (getItemViewType(position) == VIEW_TYPE_TWEET) {
						convertView = getLayoutInflater().inflate(R.layout.item_tweet_detail, null);
					} else if (getItemViewType(position) == VIEW_TYPE_TWEET_TRANSMIT) {
						convertView = getLayoutInflater().inflate(R.layout.item_tweet_detail_transmit, null);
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
					tweetHolder.rivVoicePlay = (ImageView)convertView.findViewById(R.id.play);
					tweetHolder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
					tweetHolder.relationView = (RelationView) convertView.findViewById(R.id.relation_view);
					tweetHolder.tvClassName = (TextView) convertView.findViewById(R.id.class_name);
					tweetHolder.tvFunction = (TextView) convertView.findViewById(R.id.item_tweet_function);
					tweetHolder.tvAlbumNumber = (TextView) convertView.findViewById(R.id.album_number_text);
					tweetHolder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
					
					//add voice control view
					tweetHolder.tvVoiceLength = (TextView)convertView.findViewById(R.id.remain);
					tweetHolder.currentTimeTextView = (TextView)convertView.findViewById(R.id.past);
					tweetHolder.playLayout = (RelativeLayout)(convertView.findViewById(R.id.play_seekbar_layout));
					tweetHolder.playControllLayout = (LinearLayout)convertView.findViewById(R.id.play_control_layout);
					tweetHolder.playSeekBar = (SeekBar)convertView.findViewById(R.id.play_seekbar);
					tweetHolder.fastBackword = (ImageView)convertView.findViewById(R.id.play_fast_backword);
					tweetHolder.fastForward = (ImageView)convertView.findViewById(R.id.play_fast_forward);
				    tweetHolder.ivVoiceLoading =(ImageView)convertView.findViewById(R.id.voice_loading);
					
					tweetHolder.tvWords = (LinkTextView) convertView.findViewById(R.id.item_tweet_words);
					// Only the forwarded layout has the quoted-tweet text and only the plain
					// layout has the activity card, so the other field stays null; later code
					// checks llActivity for null.
					if (getItemViewType(position) == VIEW_TYPE_TWEET_TRANSMIT) {
						tweetHolder.tvReferedName = (LinkTextView) convertView.findViewById(R.id.item_tweet_transmit_username);
					} else if (getItemViewType(position) == VIEW_TYPE_TWEET) {
						tweetHolder.llActivity = (LinearLayout) convertView.findViewById(R.id.item_tweet_activity);
						tweetHolder.ivActivity = (ImageView) convertView.findViewById(R.id.iv_activity);
						tweetHolder.tvActivityTitle = (TextView) convertView.findViewById(R.id.tv_activity_title);
						tweetHolder.tvActivityContent = (TextView) convertView.findViewById(R.id.tv_activity_content);
						
					}
					tweetHolder.likeUserText = (TextView) convertView.findViewById(R.id.like_user_text);
					tweetHolder.tvTweetDelete = (TextView) convertView.findViewById(R.id.item_tweet_delete);
					tweetHolder.vVote = convertView.findViewById(R.id.item_tweet_vote);
					tweetHolder.llVoteItems = (LinearLayout) convertView.findViewById(R.id.item_tweet_vote_items);
					tweetHolder.rgVoteItems = (RadioGroup)convertView.findViewById(R.id.item_tweet_vote_radio_buttons);
					tweetHolder.tvVoteTotalCount = (TextView) convertView.findViewById(R.id.item_tweet_vote_total_count);
					tweetHolder.vVoteButtonBox = convertView.findViewById(R.id.item_tweet_vote_button_box);
					tweetHolder.tvVoteLimit = (TextView) convertView.findViewById(R.id.item_tweet_vote_limit);
					tweetHolder.btnVote = (Button) convertView.findViewById(R.id.item_tweet_vote_button);
					tweetHolder.tvVisual = (TextView) convertView.findViewById(R.id.item_tweet_publish_visual);
					tweetHolder.btnRefresh = (Button) convertView.findViewById(R.id.item_tweet_vote_refresh);
					tweetHolder.ggPictures = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);
					convertView.setTag(tweetHolder);
				} else {
					tweetHolder = (TweetHolder) convertView.getTag();
				}
				// Opens the liker list with the tweet id, module and praise count.
				tweetHolder.likeUserText.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(TweetCommentView.this,LikeUserView.class);
								intent.putExtra("moduleId", currentTweetItem.getId());
								intent.putExtra("module", currentTweetItem.getModule());
								intent.putExtra("likeCount", currentTweetItem.getPraiseCount());
								startActivity(intent);
							}
						});
				// Activity tweets in the plain layout show a card built from the first picture,
				// the title and the editor words.
				if (getItemViewType(position) == VIEW_TYPE_TWEET && TweetType.ACTIVITY == currentTweetItem.getTweetType()) {
					tweetHolder.llActivity.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Prefers the activity JSON when it parses as JSON and falls back to
							// the stored activity bean; with neither, the tap does nothing.
							if(StringUtils.isJson(currentTweetItem.getActivityJson())) {
							Gson gson = new Gson();
							ClassActivity ca = gson.fromJson(currentTweetItem.getActivityJson(), new TypeToken<ClassActivity>(){}.getType());
							Intent it = new Intent(TweetCommentView.this, ActivityCommentsActivity.class);
							it.putExtra("activity_bean", ca.toActivityListItemBean());
							startActivity(it);
							} else if (currentTweetItem.getActivityBean() != null) {
								ClassActivity ca = currentTweetItem.getActivityBean();
								Intent it = new Intent(TweetCommentView.this, ActivityCommentsActivity.class);
								it.putExtra("activity_bean", ca.toActivityListItemBean());
								startActivity(it);
							}
						}

					});
					if (!CollectionUtils.isEmpty(currentTweetItem.getPictures()))
						setCacheImage(tweetHolder.ivActivity, currentTweetItem.getPictures().get(0), true);
					tweetHolder.tvActivityTitle.setText(currentTweetItem.getTitle());
					tweetHolder.tvActivityContent.setText(currentTweetItem.getEditorWords());
					tweetHolder.llActivity.setVisibility(View.VISIBLE);
				}else {
					if(tweetHolder.llActivity != null)
						tweetHolder.llActivity.setVisibility(View.GONE);
				}
				// Builds the like line from the details' comma-separated names. With more than
				// five, only the first five are kept: "a,b,c,d,e,f" builds ",a,b,c,d,e", stops at
				// i == 4, and drops the leading comma before the gray "more" text. With five or
				// fewer the whole string gets the plain thanks text.
				if (tweetItemDetial != null && !StringUtils.isEmpty(tweetItemDetial.getLikeUser())) {
					tweetHolder.likeUserText.setVisibility(View.VISIBLE);
					String[] likeUsers = tweetItemDetial.getLikeUser().split(",");
					String source = "";
					if (likeUsers.length > PRAISE_SHOW_LIMIT) {
						for (int i = 0;i < likeUsers.length;++i) {
							source = source + "," + likeUsers[i];
							if (i == PRAISE_SHOW_LIMIT-1) {
								break;
							}
						}
						source = source.substring(1);
						source += "<font color=\"#777777\">"+getString(R.string.more_think_praise)+"</font>";
					}else {
						source = tweetItemDetial.getLikeUser()+"<font color=\"#777777\">"+getString(R.string.think_praise)+"</font>";
					}
					// Html.fromHtml renders the font tag, so the suffix shows in gray after the
					// names.
					tweetHolder.likeUserText.setText(Html.fromHtml(source));
				}
				tweetHolder.tvOwenerName.setText(currentTweetItem.getOwenerName() + " ");
				tweetHolder.relationView.attachRelation(currentTweetItem);
				
				// The function line shows only when the tweet has a title.
				if (!StringUtils.isEmpty(currentTweetItem.getTweetTitle())) {
					tweetHolder.tvFunction.setText(currentTweetItem.getTweetTitle());
					tweetHolder.tvFunction.setVisibility(View.VISIBLE);
				} else {
					tweetHolder.tvFunction.setVisibility(View.GONE);
				}
				Vote vote = currentTweetItem.getVote();
				
				if ("teacher".equals(currentTweetItem.getRole())) {
					teacherRoleImage.setBounds(0, 0, teacherRoleImage.getMinimumWidth(), 
							teacherRoleImage.getMinimumHeight());
				}
				
				// Avatar taps open the owner's signature page. A missing photo shows the default
				// avatar; otherwise the image is fetched from the avatar URL built from the host
				// and the photo id.
				tweetHolder.rivOwenerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
				tweetHolder.rivOwenerPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIhelper.toSinature(TweetCommentView.this, currentTweetItem.getUid(), currentTweetItem.getRole(), currentTweetItem.getOwenerName());
					}
				});
				if (currentTweetItem.getPhoto() == null) {
					tweetHolder.rivOwenerPhoto.setImageResource(R.drawable.photo_default);
				} else {
					bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), currentTweetItem.getPhoto().getId()), 
							tweetHolder.rivOwenerPhoto);
				}
				// Long press offers a copy popup, and links in the text open through linkListener
				// unless that popup is showing.
				tweetHolder.tvWords.setOnLongClickListener(copyLongClickListener);
				tweetHolder.tvWords.setLinkClickListener(linkListener);
				// Activity tweets show a formatted title and empty words hide the text. Otherwise
				// the words are shown, followed by the details' extra content when the details
				// loaded successfully.
				if (TweetType.ACTIVITY == currentTweetItem.getTweetType()) {
					tweetHolder.tvWords.setText(getString(R.string.view_tweet_activity_title, currentTweetItem.getTitle()));
				} else if (StringUtils.isEmpty(currentTweetItem.getWords())) {
					tweetHolder.tvWords.setVisibility(View.GONE);
				} else {
					if (tweetItemDetial != null && tweetItemDetial.getSuccess()) {
						if (tweetItemDetial.getContent() != null) {
							tweetHolder.tvWords.setLinkText(imageSpanUtils, currentTweetItem.getWords() + tweetItemDetial.getContent().toString());
						} else {
							tweetHolder.tvWords.setLinkText(imageSpanUtils, currentTweetItem.getWords());
						}
					}else {
						tweetHolder.tvWords.setLinkText(imageSpanUtils, currentTweetItem.getWords());
					}
					tweetHolder.tvWords.setVisibility(View.VISIBLE);
				}
				// A vote title, when present, replaces whatever text was set above.
				if (vote!= null && !StringUtils.isEmpty(vote.getTitle())) {
					tweetHolder.tvWords.setVisibility(View.VISIBLE);
					tweetHolder.tvWords.setText(vote.getTitle());
				}
				String dateStr = DateUtils.getDateToStr(currentTweetItem.getCreateDate().getTime());
				// A metal image, loaded from assets, shows only when its URL is set.
				FoxBitmap metal = currentTweetItem.getMetal();
				if(metal != null && !StringUtils.isEmpty(metal.getUrl())) {
					tweetHolder.ivMetal.setVisibility(View.VISIBLE);
					bitmapManager.loadBitmapFromAssets(metal.getUrl(), tweetHolder.ivMetal);
				} else {
					tweetHolder.ivMetal.setVisibility(View.GONE);
				}
				
				tweetHolder.tvPublishDate.setText(dateStr);

				// A cached tweet with pictures loads them from local URIs. Emotion ids 51 to 59
				// show one emotion drawable whose index in EMOTIONS_NORMAL is the id minus 51, so
				// id 53 uses index 2.
				if(currentTweetItem.isCache() && !CollectionUtils.isEmpty(currentTweetItem.getPictures())){
					tweetHolder.ggPictures.setVisibility(View.VISIBLE);
					if (currentTweetItem.getEmotionId() >= 51 &&
					currentTweetItem.getEmotionId() <= 59) {
						// An emotion fills only the first gallery cell, scaled to fit and not
						// clickable, and hides the rest.
						for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i ++) {
							ImageView iv = (ImageView) tweetHolder.ggPictures.getChildAt(i);
							iv.setScaleType(ScaleType.FIT_CENTER);
							if (i == 0) {
								iv.setVisibility(View.VISIBLE);
								iv.setImageResource(EmotionUtils.EMOTIONS_NORMAL[currentTweetItem.getEmotionId() - 51]);
								iv.setOnClickListener(null);
							} else {
								iv.setVisibility(View.GONE);
							}
						}
						
					} else {
						// Each gallery cell shows picture i when it exists and is hidden
						// otherwise; with 3 pictures, cells 0 to 2 show. Taps report the cell
						// index to mListener.
						List<FoxBitmap> pics = currentTweetItem.getPictures();
						for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i ++) {
							ImageView iv = (ImageView) tweetHolder.ggPictures.getChildAt(i);
							iv.setScaleType(ScaleType.CENTER_CROP);
							final int index = i;
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onGalleryItemClicked(index, currentTweetItem);
								}
							});
							if (pics.size() == 1) {
								if(i == 0){
									iv.setVisibility(View.VISIBLE);
									bitmapManager.loadBitmapFromLocal(pics.get(0).getUri(),iv);
								}else{
									iv.setVisibility(View.GONE);
								}
							} else if (i < pics.size()){
								iv.setVisibility(View.VISIBLE);
								bitmapManager.loadBitmapFromLocal(pics.get(i).getUri(),iv);
							} else {
								iv.setVisibility(View.GONE);
							}
						}
					}
				} else {
					// With no pictures the gallery and album count are hidden, unless an emotion
					// id from 51 to 59 brings the gallery back with that single emotion.
					if(CollectionUtils.isEmpty(currentTweetItem.getPictures())){
						tweetHolder.ggPictures.setVisibility(View.GONE);
						tweetHolder.tvAlbumNumber.setVisibility(View.GONE);
						if (currentTweetItem.getEmotionId() >= 51 &&
								currentTweetItem.getEmotionId() <= 59) {
							tweetHolder.ggPictures.setVisibility(View.VISIBLE);
							for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i ++) {
								ImageView iv = (ImageView) tweetHolder.ggPictures.getChildAt(i);
								iv.setScaleType(ScaleType.FIT_CENTER);
								if (i == 0) {
									iv.setVisibility(View.VISIBLE);
									iv.setImageResource(EmotionUtils.EMOTIONS_NORMAL[currentTweetItem.getEmotionId() - 51]);
									iv.setOnClickListener(null);
								} else {
									iv.setVisibility(View.GONE);
								}
							}
						}
					} else if(TweetType.ACTIVITY != currentTweetItem.getTweetType()) {
						// Remote pictures go through setCacheImage, which shows the full image
						// when the bitmap cache holds it and the thumbnail otherwise.
						tweetHolder.ggPictures.setVisibility(View.VISIBLE);
						for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i ++) {
							ImageView iv = (ImageView) tweetHolder.ggPictures.getChildAt(i);
							iv.setScaleType(ScaleType.CENTER_CROP);
							final int index = i;
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mListener.onGalleryItemClicked(index, currentTweetItem);
								}
							});
							if (currentTweetItem.getPictures().size() == 1) {
								if(i == 0){
									iv.setVisibility(View.VISIBLE);
									setCacheImage(iv, currentTweetItem.getPictures().get(0), false);
								}else{
									iv.setVisibility(View.GONE);
								}
							} else if (i < currentTweetItem.getPictures().size()){
								iv.setVisibility(View.VISIBLE);
								setCacheImage(iv, currentTweetItem.getPictures().get(i), true);
							} else {
								iv.setVisibility(View.GONE);
							}
						}
						// Class-album tweets also show how many pictures came from the album.
						if(TweetType.CLASS_ALBUM.equals(currentTweetItem.getTweetType())){
							String number = getString(R.string.from_album_number, currentTweetItem.getPictures().size());
							
							tweetHolder.tvAlbumNumber.setVisibility(View.VISIBLE);
							tweetHolder.tvAlbumNumber.setText(number);
						}
					} else {
						// Activity tweets show their picture in the card instead, so the gallery
						// stays hidden.
						tweetHolder.ggPictures.setVisibility(View.GONE);
					}
				}
				// Count and liked icon come from the item, which praiseRunnable and
				// loadTweetRunnable keep in step with the server.
				tweetHolder.btnPraise.setText(currentTweetItem.getPraiseCount() + "");
				if(currentTweetItem.isLove()){
					tweetHolder.imagePraise.setImageDrawable(paiseLikedImage);
				} else {
					tweetHolder.imagePraise.setImageDrawable(paiseImage);
				}
				tweetHolder.viewPraise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isAuth()) {
							UIhelper.showJoinClassDialog(TweetCommentView.this, null);
							return;
						}
						praise();
						// The praise request is still sent; the toast only warns that the details
						// have not loaded yet.
						if(tweetItemDetial==null){
							// 加载中，请等待~
							FoxToast.showToast(TweetCommentView.this, R.string.warn_service_repose_isnull, 1000);
						}
					}
				});
					
				tweetHolder.btnCommentCount.setText(currentTweetItem.getCommentsCount() + "");
				tweetHolder.viewComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isAuth()) {
							doComment(false);
						} else {
							UIhelper.showJoinClassDialog(TweetCommentView.this, null);
						}
					}
				});
				
				// Voice rows show the length and the played time in seconds; the seek bar's range
				// is the length in seconds, and the time text shows the position stored on the
				// voice.
				if(currentTweetItem.getVoice() != null ){
					tweetHolder.playLayout.setVisibility(View.VISIBLE);
					tweetHolder.playControllLayout.setVisibility(View.VISIBLE);
					tweetHolder.ivVoiceLoading.setVisibility(View.GONE);
					int totalLength = (int)currentTweetItem.getVoice().getLength();
					tweetHolder.tvVoiceLength.setText(StringUtils.secondsToString(totalLength));
					int progress = currentTweetItem.getVoice().getProgress();
					tweetHolder.currentTimeTextView.setText(StringUtils.secondsToString(progress));
					tweetHolder.playSeekBar.setMax(totalLength);
					tweetHolder.playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Seeks only while playing, by the difference between the release and
							// touch positions, in milliseconds. Touching at 20 and releasing at 35
							// forwards 15000 ms; releasing at 5 rewinds 15000 ms; no change does
							// nothing.
							if (trackProgress != -1 && currentTweetItem.getVoiceState() == MediaState.PLAYING) {
								int curProgress = seekBar.getProgress() - trackProgress;
								if (curProgress > 0) {
									getMediaPlayerInstance().forward(curProgress*1000);
								} else if (curProgress < 0) {
									getMediaPlayerInstance().rewind(-curProgress*1000);
								}
							}
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							trackProgress = seekBar.getProgress();
						}
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
						}
					});
					
					// Rewinds 15 seconds while playing, or back to the start when fewer than 15
					// seconds have played.
					tweetHolder.fastBackword.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(currentTweetItem.getVoiceState() == MediaState.PLAYING){
								int curProgress = currentTweetItem.getVoice().getProgress();
								if(curProgress - FAST_CHANGE_PROGRESS  < 0){
									getMediaPlayerInstance().rewind(curProgress*1000);
								} else {
									getMediaPlayerInstance().rewind(FAST_CHANGE_PROGRESS*1000);
								}
								
							}
						}
					});
					
					// Forwards 15 seconds while playing, or only to the end when less remains:
					// with 60 seconds in all and 50 played it forwards 10000 ms.
					tweetHolder.fastForward.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(currentTweetItem.getVoiceState() == MediaState.PLAYING){
								int curProgress = currentTweetItem.getVoice().getProgress();
								int totalLength = (int)currentTweetItem.getVoice().getLength();
								if(curProgress + FAST_CHANGE_PROGRESS  > totalLength){
									getMediaPlayerInstance().forward((totalLength - curProgress)*1000);
								} else {
									getMediaPlayerInstance().forward(FAST_CHANGE_PROGRESS*1000);
								}
							}
						}
					});
					
					tweetHolder.rivVoicePlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Taps while the voice is preparing are ignored, so a second play
							// request is not sent before the first one starts.
							if (currentTweetItem.getVoiceState() == MediaState.PREPARING) {
								return;
							}
							play();
						}
					});
				
					// PREPARING shows the loading animation and disables skipping, PLAYING shows
					// the pause icon and enables it, and READY disables it. Other states leave the
					// row as it was.
					if(currentTweetItem.getVoiceState() == MediaState.PREPARING){
						tweetHolder.ivVoiceLoading.setVisibility(View.VISIBLE);
						tweetHolder.rivVoicePlay.setVisibility(View.GONE);
						// The drawable goes into the activity field so the player callbacks can
						// stop it when playback starts or stops.
						animVoiceLoading = (AnimationDrawable)tweetHolder.ivVoiceLoading.getBackground();
						if(animVoiceLoading!= null && !animVoiceLoading.isRunning()){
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
				} else {
					tweetHolder.playLayout.setVisibility(View.GONE);
					tweetHolder.playControllLayout.setVisibility(View.GONE);
				}
				// Attachments are rebuilt on every bind. removeAllViews keeps a recycled row from
				// showing them twice, and only the last one gets no bottom margin.
				tweetHolder.llCard.setClickable(false);
				List<Attachment> attachments = currentTweetItem.getAttachments();
				if (!CollectionUtils.isEmpty(attachments)) {
					tweetHolder.llAttachments.setVisibility(View.VISIBLE);
					tweetHolder.llAttachments.removeAllViews();
					for (int i = 0; i < attachments.size(); i ++) {
						boolean isLast = i == attachments.size() - 1;
						tweetHolder.llAttachments.addView(createAttachmentView(attachments.get(i), isLast));
					}
				} else {
					tweetHolder.llAttachments.setVisibility(View.GONE);
				}
				
				// A non-empty "none" text on the quoted tweet is a placeholder, such as the
				// deleted notice set by loadTweetRunnable, and is shown in the brief colour
				// instead of the quote.
				if (currentTweetItem.getReferedTweet() != null) {
					if(StringUtils.isEmpty(currentTweetItem.getReferedTweet().getNone())){
						tweetHolder.tvReferedName.setTextColor(getResources().getColor(R.color.green));
						
						if(!StringUtils.isEmpty(currentTweetItem.getReferedTweet().getWords())){
							// The quote with its words is written only after the details loaded
							// successfully, with the details' share content appended when present.
							if (tweetItemDetial != null && tweetItemDetial.getSuccess()) {
								if (tweetItemDetial.getShareContent() != null) {
									String content = getString(R.string.item_tweet_detail_reply_content, currentTweetItem.getReferedTweet().getOwenerName(), 
											currentTweetItem.getReferedTweet().getWords() + tweetItemDetial.getShareContent().toString());
									tweetHolder.tvReferedName.setLinkText(imageSpanUtils, content);
								} else {
									String content = getString(R.string.item_tweet_detail_reply_content, currentTweetItem.getReferedTweet().getOwenerName(), currentTweetItem.getReferedTweet().getWords());
									tweetHolder.tvReferedName.setLinkText(imageSpanUtils, content);
								}
							}
						}else{
							tweetHolder.tvReferedName.setLinkText(imageSpanUtils, currentTweetItem.getReferedTweet().getOwenerName());
						}
					}else{
						tweetHolder.tvReferedName.setTextColor(getResources().getColor(R.color.brief));
						tweetHolder.tvReferedName.setText(currentTweetItem.getReferedTweet().getNone());
					}
				}
				
				// Votes with answers are drawn one of three ways: results as percentage rows with
				// a refresh button, type 0 as one-choice radio buttons, and type 1 as checkboxes
				// with an answer limit.
				if (vote != null && !CollectionUtils.isEmpty(vote.getAnswerList())) {
					
					tweetHolder.vVote.setVisibility(View.VISIBLE);
					if (vote.isShowResult()) {
						tweetHolder.vVoteButtonBox.setVisibility(View.GONE);
						tweetHolder.tvVoteTotalCount.setVisibility(View.VISIBLE);
						tweetHolder.btnRefresh.setVisibility(View.VISIBLE);
						
						tweetHolder.rgVoteItems.setVisibility(View.GONE);
						tweetHolder.llVoteItems.setVisibility(View.VISIBLE);
						tweetHolder.btnVote.setOnClickListener(null);
						tweetHolder.llVoteItems.removeAllViews();
						// createVoteItemView returns a result row here because isShowResult is
						// true.
						for (VoteItem voteItem : vote.getAnswerList()) {
							View itemView = createVoteItemView(vote.getId(), voteItem.getId(), 
									voteItem.getTitle(), voteItem.getCount(), vote.getCount(), 
									vote.isShowResult(), false);
							if (itemView != null) {
								tweetHolder.llVoteItems.addView(itemView);
							}
						}
						// Refresh reloads the vote through createTask, which ignores taps while a
						// refresh is running.
						tweetHolder.btnRefresh.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								createTask(currentTweetItem.getVote().getId());
							}
						});
						tweetHolder.tvVoteTotalCount.setText(getString(R.string.item_tweet_vote_total_count, vote.getCount()));
						
					} else if (vote.getType() == 0){
						// Single choice: the limit text always reads 1, and the answers are radio
						// buttons inside the RadioGroup.
						tweetHolder.vVoteButtonBox.setVisibility(View.VISIBLE);
						tweetHolder.tvVoteTotalCount.setVisibility(View.GONE);
						tweetHolder.btnRefresh.setVisibility(View.GONE);
						
						tweetHolder.llVoteItems.setVisibility(View.GONE);
						tweetHolder.rgVoteItems.setVisibility(View.VISIBLE);
						tweetHolder.tvVoteLimit.setText(getString(R.string.item_tweet_vote_limit, 1));
						tweetHolder.rgVoteItems.removeAllViews();
						for (VoteItem voteItem : vote.getAnswerList()) {
							View itemView = createVoteItemView(vote.getId(),
									voteItem.getId(), voteItem.getTitle(), 
									voteItem.getCount(), vote.getCount(), 
									vote.isShowResult(), false);
							if (itemView != null) {
								tweetHolder.rgVoteItems.addView(itemView);
							}
						}
						// While a vote request runs, the button is disabled, so the same choice
						// cannot be sent twice; onVoteSuccess and onVoteFail clear the flag.
						if (currentTweetItem.isVoting()) {
							tweetHolder.btnVote.setEnabled(false);
							tweetHolder.btnVote.setText(R.string.item_tweet_voting);
							tweetHolder.btnVote.setOnClickListener(null);
						} else {
							tweetHolder.btnVote.setEnabled(true);
							tweetHolder.btnVote.setText(R.string.item_tweet_vote);
							tweetHolder.btnVote.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The flag is set and the list redrawn before vote(), so the
									// button already shows the voting text; vote() clears the flag
									// again when nothing was chosen.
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
						// An answer limit of -1 means no limit, so no limit text is shown.
						if (vote.getAnswerLimit() == -1) {
							tweetHolder.tvVoteLimit.setText("");
						} else {
							tweetHolder.tvVoteLimit.setText(getString(R.string.item_tweet_vote_limit, vote.getAnswerLimit()));
						}
						tweetHolder.llVoteItems.removeAllViews();
						
						for (VoteItem voteItem : vote.getAnswerList()) {
							View itemView = createVoteItemView(vote.getId(), 
									voteItem.getId(), voteItem.getTitle(), 
									voteItem.getCount(), vote.getCount(), 
									vote.isShowResult(), true);
							if (itemView != null) {
								tweetHolder.llVoteItems.addView(itemView);
							}
						}
						if (currentTweetItem.isVoting()) {
							tweetHolder.btnVote.setEnabled(false);
							tweetHolder.btnVote.setText(R.string.item_tweet_voting);
							tweetHolder.btnVote.setOnClickListener(null);
						} else {
							tweetHolder.btnVote.setEnabled(true);
							tweetHolder.btnVote.setText(R.string.item_tweet_vote);
							tweetHolder.btnVote.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// With a limit, a non-empty choice must name exactly that many
									// answers. Limit 2 with "a,b,c," splits into three ids and
									// warns. "a,b," splits into two, because split drops the
									// trailing empty part, and is sent.
									int count = currentTweetItem.getVote().getAnswerLimit();
									if (count != -1 && !StringUtils.isEmpty(selectedVoteIds) && selectedVoteIds.split(",").length != count) {
										FoxToast.showWarning(TweetCommentView.this, getString(R.string.item_tweet_vote_warning, count), Toast.LENGTH_SHORT);
									} else {
										currentTweetItem.setVoting(true);
										showTweetCommentsView();
										vote();
									}
								}
							});
						}
					}
				} else {
					tweetHolder.vVote.setVisibility(View.GONE);
				}
				// Visibility labels appear only for teacher hosts. On the host's own tweet, keys 0
				// to 4 pick the label and -1 hides it; on other tweets it is hidden.
				if(!StringUtils.isEmpty(Integer.valueOf(currentTweetItem.getVisual())) && "teacher".equals(appContext.getHostRole())){
					int key = currentTweetItem.getVisual();
					if(key!=-1){
						tweetHolder.tvVisual.setVisibility(View.VISIBLE);
					}else{
						tweetHolder.tvVisual.setVisibility(View.GONE);
					}
					if(!StringUtils.isEmpty(currentTweetItem.getUid()) && currentTweetItem.getUid().equals(appContext.getHost().getId())){
						switch (key) {
						case 0:
							tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_visual_for_me)+getString(R.string.view_note_publish_visual));
							break;
						case 1:
							tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_visual_for_my_friend)+getString(R.string.view_note_publish_visual));
							break;
						case 2:
							tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher)+getString(R.string.view_note_publish_visual));
							break;
						case 3:
							tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_my_student) + getString(R.string.view_note_publish_visual));
							break;
						case 4:
							tweetHolder.tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_parent) + getString(R.string.view_note_publish_visual));
							break;
						default:
							tweetHolder.tvVisual.setText("");
							break;
						}
					}else {
						tweetHolder.tvVisual.setVisibility(View.GONE);
					}
				}
				// Only the owner sees delete, and not for tweets with a metal or for activity
				// tweets; otherwise the listener is cleared so a recycled row cannot delete.
				if (currentTweetItem.getPhoto() != null && appContext.getHost().getId().equals(currentTweetItem.getPhoto().getId()) &&
						currentTweetItem.getMetal() == null && TweetType.ACTIVITY != currentTweetItem.getTweetType()) {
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
				// Comment rows share one layout and holder.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_tweet_comment, null);
					
					tweetCommentHolder = new TweetCommentHolder();
					tweetCommentHolder.vComment = convertView.findViewById(R.id.item_tweet_comment);
					tweetCommentHolder.rivPhoto = (ImageView) convertView.findViewById(R.id.item_tweet_comment_photo);
					tweetCommentHolder.tvContent = (TextView) convertView.findViewById(R.id.item_tweet_comment_content);
					tweetCommentHolder.tvName = (TextView) convertView.findViewById(R.id.item_tweet_comment_publisher_name);
					tweetCommentHolder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_comment_publish_date);
					tweetCommentHolder.vVoice = convertView.findViewById(R.id.item_tweet_comment_voice);
					tweetCommentHolder.tvVoiceLength = (TextView) convertView.findViewById(R.id.item_tweet_comment_voice_length);
					tweetCommentHolder.ivVoicePlay = (ImageView) convertView.findViewById(R.id.item_tweet_comment_voice_play);
					tweetCommentHolder.ivVoiceLoading = (ImageView) convertView.findViewById(R.id.item_tweet_comment_voice_loading);
					tweetCommentHolder.ivVoicePlaying = (ImageView) convertView.findViewById(R.id.item_tweet_comment_voice_playing);
					convertView.setTag(tweetCommentHolder);
				} else {
					tweetCommentHolder = (TweetCommentHolder) convertView.getTag();
				}
				
				// The last row gets medium bottom padding and the others none; padding is set both
				// ways because a recycled row keeps what it had.
				if (position == getCount() - 1) {
					convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
							convertView.getPaddingRight(), getResources().getDimensionPixelSize(R.dimen.padding_medium));
				} else {
					convertView.setPadding(convertView.getPaddingLeft(), convertView.getPaddingTop(),
							convertView.getPaddingRight(), 0);
				}
				
				// Row position minus one, as row 0 is the tweet.
				final TweetCommentItem commentItem = tweetCommentItems.get(position - 1);
				
				bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), commentItem.getPhotoId()),
						tweetCommentHolder.rivPhoto);
				
				tweetCommentHolder.rivPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIhelper.toSinature(TweetCommentView.this, commentItem.getPhotoId(), commentItem.getRole(), commentItem.getPublisherName());
					}
				});
				tweetCommentHolder.tvName.setText(commentItem.getPublisherName());
				String content = null;
				// Replies are shown with the replied-to name in the reply format.
				if (!StringUtils.isEmpty(commentItem.getReplyName())) {
					content = getString(R.string.item_tweet_comment_reply_content, 
							commentItem.getReplyName(), commentItem.getContent());
				} else {
					content = commentItem.getContent();
				}
				
				// imageSpanUtils draws emotion codes in the text as images.
				imageSpanUtils.setImgTextView(tweetCommentHolder.tvContent,content);
				// Long press copies the comment's raw content, not the reply-formatted text.
				tweetCommentHolder.tvContent.setOnLongClickListener(new CopyLongClickListener(commentItem.getContent()));
				// On the host's own comment a tap offers delete, which runs deleteComment at once
				// without the confirmation dialog. On other comments it starts a reply when isAuth
				// passes.
				tweetCommentHolder.tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (appContext.getHost().getId().equals(commentItem.getPhotoId())) {
							final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(TweetCommentView.this, v);
							List<String> list = new ArrayList<String>();
							list.add(getString(R.string.delete));
							bottomPopuWindow.setInitAdapter(list);
							bottomPopuWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int pos, long id) {
									switch (pos) {
									case 0:
										deleteCommentIndex = position - 1;
										deleteComment();
										bottomPopuWindow.dismiss();
										break;
									case 1:
										bottomPopuWindow.dismiss();
										break;
									default:
										break;
									}
								}
							});
							bottomPopuWindow.show();
						} else {
							if(isAuth()) {
								// Storing the target before doComment lets publishComment, which
								// runs after the input screen returns, fill the parent and reply
								// fields.
								activeCommentIndex = position - 1;
								replyStr = getString(R.string.item_tweet_comment_reply, commentItem.getPublisherName());
								doComment(true);
							} else {
								UIhelper.showJoinClassDialog(TweetCommentView.this, null);
							}
						}
					}
				});
				
				String publishDateStr = DateUtils.getDateToStr(commentItem.getCreateDate().getTime());
				tweetCommentHolder.tvPublishDate.setText(publishDateStr);
				
				// Voice comments show a length and a play area instead of text; the comment's
				// state decides which of the three icons shows.
				final FoxAudio voice = commentItem.getVoice();
				if (voice != null) {
					tweetCommentHolder.vVoice.setVisibility(View.VISIBLE);
					tweetCommentHolder.tvContent.setVisibility(View.GONE);
					tweetCommentHolder.tvVoiceLength.setText(DateUtils.formatTimeLong(voice.getLength(), 12));
					if (commentItem.getVoiceState() == MediaState.READY) {
						tweetCommentHolder.ivVoicePlay.setVisibility(View.VISIBLE);
						tweetCommentHolder.ivVoicePlaying.setVisibility(View.GONE);
						tweetCommentHolder.ivVoiceLoading.setVisibility(View.GONE);
						tweetCommentHolder.vVoice.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A tap marks the comment preparing and downloads its audio. what1
								// sends the finished download to playCommentAudio, the URL is
								// built from the id kept in obj, and activeCommentIndex tells
								// playCommentAudio which comment to play.
								commentItem.setVoiceState(MediaState.PREPARING);
								FoxAudio foxAudio = commentItem.getVoice();
								foxAudio.what1 = R.id.VIEW_STATE_VOICE_IN_COMMENT_DOWNLOAD_SUCCESS;
								foxAudio.setUrl(Constants.buildAudioUrl(httpUtils.getHost(), (String)foxAudio.obj));
								mediaDownloadManager.download(foxAudio);
								activeCommentIndex = position - 1;
								int ivcCount = tweetCommentItems.size();
								for (int i = 0; i < ivcCount; i ++) {
									tweetCommentItems.get(i).setVoiceState(MediaState.READY);
								}
							}
						});
					} else if (commentItem.getVoiceState() == MediaState.PREPARING) {
						// While preparing, the loading animation runs and taps are ignored.
						tweetCommentHolder.ivVoicePlay.setVisibility(View.GONE);
						tweetCommentHolder.ivVoicePlaying.setVisibility(View.GONE);
						tweetCommentHolder.ivVoiceLoading.setVisibility(View.VISIBLE);
						AnimationDrawable animVoiceLoading = (AnimationDrawable)tweetCommentHolder.ivVoiceLoading.getBackground();
						if(animVoiceLoading!= null && !animVoiceLoading.isRunning()){
							animVoiceLoading.start();
						}
						tweetCommentHolder.vVoice.setOnClickListener(null);
					} else if (commentItem.getVoiceState() == MediaState.PLAYING) {
						tweetCommentHolder.ivVoicePlay.setVisibility(View.GONE);
						tweetCommentHolder.ivVoicePlaying.setVisibility(View.VISIBLE);
						tweetCommentHolder.ivVoiceLoading.setVisibility(View.GONE);
						AnimationDrawable animVoicePlaying = (AnimationDrawable)tweetCommentHolder.ivVoicePlaying.getBackground();
						if(animVoicePlaying!= null && !animVoicePlaying.isRunning()){
							animVoicePlaying.start();
						}
						// Tapping a playing comment stops it through the handler.
						tweetCommentHolder.vVoice.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								commentItem.setVoiceState(MediaState.PREPARING);
								activeCommentIndex = position - 1;
								tweetCommentHandler.sendEmptyMessage(VIEW_COMMENT_AUDIO_STOP);
							}
						});
					}
				} else {
					tweetCommentHolder.vVoice.setVisibility(View.GONE);
					tweetCommentHolder.tvContent.setVisibility(View.VISIBLE);
				}
				
				// The whole row reacts like the content text: delete for the host's own comments,
				// reply for others.
				tweetCommentHolder.vComment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (appContext.getHost().getId().equals(commentItem.getPhotoId())) {
							final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(TweetCommentView.this, v);
							List<String> list = new ArrayList<String>();
							list.add(getString(R.string.delete));
							bottomPopuWindow.setInitAdapter(list);
							bottomPopuWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int pos, long id) {
									switch (pos) {
									case 0:
										deleteCommentIndex = position - 1;
										deleteComment();
										bottomPopuWindow.dismiss();
										break;
									case 1:
										bottomPopuWindow.dismiss();
										break;
									default:
										break;
									}
								}
							});
							bottomPopuWindow.show();
						} else {
							if(isAuth()) {
								activeCommentIndex = position - 1;
								replyStr = getString(R.string.item_tweet_comment_reply, commentItem.getPublisherName());
								doComment(true);
							} else {
								UIhelper.showJoinClassDialog(TweetCommentView.this, null);
							}
						}
					}
				});
				
				// Long press on someone else's comment offers to report it; the listener returns
				// false, leaving the long press unconsumed.
				tweetCommentHolder.vComment.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (!appContext.getHost().getId().equals(commentItem.getPhotoId())) {
							final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(TweetCommentView.this, v);
							copyPopuWindow.setTvText(getString(R.string.report));
							copyPopuWindow.setTvOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent it = new Intent(TweetCommentView.this, ReportView.class);
									it.putExtra("key_tweet_id", commentItem.getId());
									it.putExtra("key_target_uid", commentItem.getPhotoId());
									it.putExtra("key_tweet_type", "comment");
									startActivity(it);
									copyPopuWindow.dismiss();
								}
							});
							copyPopuWindow.show();
						} 
						return false;
					}
				});
				
				break;
			}

			return convertView;
		}
		
		/**
		 * Shows the adapter's own delete dialog for the tweet.
		 */
		private void popDeleteDialog() {
			deleteDialog.show();
		}

		/**
		 * Shows the full picture when the bitmap cache already holds its URL, and otherwise the
		 * thumbnail URL built from the same picture.
		 */
		public void setCacheImage(final ImageView imageView,final FoxBitmap foxBitmap,boolean isThumb){
			String url = Constants.buildPictureUrl(httpUtils.getHost(), foxBitmap);
			if(bitmapManager.imageExists(url)){
				bitmapManager.displayImage(url, imageView);
			} else {
				String thumbUrl = Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap);
				bitmapManager.displayImage(thumbUrl, imageView);
			}
		}
		
		/**
		 * Builds one attachment row. Links open in the web view; any other type is downloaded into
		 * the file path with progress shown in the download bar, and opens when done.
		 */
		private View createAttachmentView(final Attachment attachment, boolean isLast) {
			
			View convertView = getLayoutInflater().inflate(R.layout.item_attachment, null);
			ImageView icon = (ImageView) convertView.findViewById(R.id.item_tweet_attachment_icon);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.item_tweet_attachment_title);
			
			tvTitle.setText(attachment.getText());
			// Types not listed keep the layout's icon.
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
						// Turns the attachment into a media file named after its text; the
						// download URL is built from the id kept in obj.
						currFile = attachment.toFoxMedia();
						currFile.setFileName(attachment.getText());
						currFile.setFilePath(Constants.buildFilePath());
						currFile.setUrl(Constants.buildFileUrl(httpUtils.getHost(), (String)currFile.obj));
						
						showDownloadView(attachment.getType(), attachment.getText());
						// The total length arrives once, and each saved chunk adds to
						// currFileLength and posts a refresh of the progress text.
						mediaDownloadManager
							.setOnFileDownloadListener(new FileUtils.OnFileDownloadListener() {
								@Override
								public void onFileDownloading(long totalcount) {
									currFileTotalLength = totalcount;
								}
							})
							.setOnFileSaveListener(new FileUtils.OnFileSaveListener() {
								@Override
								public void onFileSaving(long length) {
									currFileLength += length;
									tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_FILE_FLUSH_RATE);
								}
							});
						mediaDownloadManager.download(currFile);
					}
				});
				
			}
			
			// A freshly inflated row has no layout params, so new ones are made.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)convertView.getLayoutParams();
			if (params == null) {
				params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
		 * Builds one vote answer row: a result row with count and percentage when results are
		 * shown, else a radio button for single choice or a checkbox for multiple choice. Checked
		 * states are restored from selectedVoteIds because rows are rebuilt on every bind.
		 */
		private View createVoteItemView(final String voteId, final String voteItemId, 
				String voteItemTitle, int voteItemCount, int voteTotalCount, 
				boolean isShowResult, boolean isMultiple) {
			
			View convertView = null;
			if (isShowResult) {
				convertView = LayoutInflater.from(TweetCommentView.this).inflate(R.layout.item_vote, null);
				TextView tvTitle = (TextView) convertView.findViewById(R.id.item_vote_title);
				ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.item_vote_pb);
				TextView tvPersent = (TextView) convertView.findViewById(R.id.item_vote_persent);
				
				tvTitle.setText(getString(R.string.item_tweet_vote_item_title, voteItemTitle, voteItemCount));
				// Integer percentage of all votes, rounded down: 3 of 7 gives 300 / 7 = 42%. With
				// no votes yet the row shows 0% instead of dividing by zero.
				if (voteTotalCount > 0) {
					int persent = voteItemCount * 100 / voteTotalCount;
					pb.setProgress(persent);
					tvPersent.setText(persent + "%");
				} else {
					pb.setProgress(0);
					tvPersent.setText("0%");
				}
			} else if (!isMultiple) {
				RadioButton rb = (RadioButton)LayoutInflater.from(TweetCommentView.this).
						inflate(R.layout.item_horizontal_radiobutton, null);
				rb.setText(voteItemTitle);
				rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// Restores the checked state from selectedVoteIds when the row is rebuilt. The
				// test compares whole comma-separated ids, so an id that is part of another id
				// does not match.
				if(!StringUtils.isEmpty(selectedVoteIds)&&("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
					rb.setChecked(true);
				}
				// Checking a radio button makes its id the only choice; unchecking leaves the
				// value until another button is checked.
				rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						currentVoteId = voteId;
						if(isChecked){
							selectedVoteIds = voteItemId;
						}
					}
				});
				convertView = rb;
			} else if (isMultiple) {
				CheckBox cb = (CheckBox)LayoutInflater.from(TweetCommentView.this).
						inflate(R.layout.item_horizontal_checkbox, null);
				cb.setText(voteItemTitle);
				cb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				if(!StringUtils.isEmpty(selectedVoteIds)&&("," + selectedVoteIds + ",").contains("," + voteItemId + ",")){
					cb.setChecked(true);
				}
				// Checkboxes add "id," once when checked and remove it when unchecked. With
				// "a,b,", unchecking a turns ",a,b," into ",b," and then "b,"; checking c then
				// gives "b,c,".
				cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						currentVoteId = voteId;
						if(isChecked){
							if(StringUtils.isEmpty(selectedVoteIds)){
								selectedVoteIds = voteItemId+",";
							}else if(!("," + selectedVoteIds).contains("," + voteItemId + ",")){
								selectedVoteIds += voteItemId+",";
							}
						}else {
							selectedVoteIds = ("," + selectedVoteIds).replace("," + voteItemId + ",", ",").substring(1);
						}
					}
				});
				convertView = cb;
			}
			
			return convertView;
		}

		/**
		 * Views of a comment row, kept on the row by setTag.
		 */
		class TweetCommentHolder {
			public ImageView rivPhoto;
			public TextView tvContent;
			public TextView tvName;
			public TextView tvPublishDate;
			public View vVoice;
			public TextView tvVoiceLength;
			public ImageView ivVoicePlay;
			public ImageView ivVoiceLoading;
			public ImageView ivVoicePlaying;
			public View vComment;
		}

		/**
		 * Views of the tweet row; fields missing from one of the two tweet layouts stay null.
		 */
		class TweetHolder {
			public View viewComment;
			private View viewPraise;
			private ImageView imagePraise;
			public Button btnCommentCount, btnPraise, btnRefresh;
			private ImageView fastBackword;
			private ImageView fastForward;
			private SeekBar playSeekBar;
			private LinearLayout playControllLayout;
			private RelativeLayout playLayout;
			private TextView currentTimeTextView;
			public TextView tvVoiceLength;
			public ImageView rivVoicePlay, ivVoiceLoading;
			public GoogleGallery ggPictures;
			public ImageView ivMetal, rivOwenerPhoto;
			public LinearLayout llActivity, llAttachments; 
			RelationView relationView;
			public LinearLayout llCard;
			public TextView tvFunction;
			public TextView tvOwenerName, tvClassName, tvPublishDate;
			public ImageView ivActivity;
			public TextView tvActivityTitle, tvActivityContent;
			public LinkTextView tvWords; 
			public LinkTextView  tvReferedName;
			public TextView likeUserText;
			public View vVote, vVoteButtonBox;
			public Button btnVote;
			public TextView tvVoteLimit, tvVoteTotalCount;
			private TextView tvAlbumNumber, tvTweetDelete;
			public LinearLayout llVoteItems;
			public RadioGroup rgVoteItems;
			public TextView tvVisual;
		}
		
	}
	
	/**
	 * Copies a fixed string, given when the listener is made, to the clipboard through a small
	 * popup; imageSpanUtils converts it first, and returning true consumes the long press.
	 */
	class CopyLongClickListener implements OnLongClickListener {
		String content;

		public CopyLongClickListener(String content) {
			this.content = content;
		}

		@Override
		public boolean onLongClick(View v) {
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(TweetCommentView.this, v);
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(imageSpanUtils.getImageSpan(content, false));
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}
	}
	
	/**
	 * Resolves currentTweetItem on the first run from the source screen, then on every run loads
	 * the server details and applies them. A failed detail load or a deleted tweet ends the
	 * activity; otherwise the tweet row is drawn and the first comment page is loaded.
	 */
	private Runnable loadTweetRunnable = new Runnable() {
		@Override
		public void run() {
			if (currentTweetItem == null) {
				if (fromViewType == ViewType.MAIN) {
					// The main list passes an index; an index past the end of the app list stops
					// the run with nothing shown.
					tweetIndex = getIntent().getIntExtra("key_tweet_index", -1);
					if (appContext.getTweetItems().size() - 1 < tweetIndex) {
						return;
					}
					currentTweetItem = appContext.getTweetItems().get(tweetIndex);
					fillCommentList();
					// The main-list and class-picture branches seed the comment list from the
					// cached item and post an early success, so the tweet is drawn before the
					// details arrive.
					currentTweetItem.setDataType("type_tweet");
					tweetId = currentTweetItem.getId();
					tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS);
				} else if (fromViewType == ViewType.CLASS_PICTURE){
					currentTweetItem = (TweetItem) getIntent().getSerializableExtra("key_tweet_entry");
					fillCommentList();
					tweetId = currentTweetItem.getId();
					tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS);
				}else if(fromViewType != ViewType.USER_CENTER && fromViewType != ViewType.VOTE) {
					// Other screens pass an id, module and type, and the tweet is fetched from the
					// server; any failure shows the error and closes the activity.
					String id = getIntent().getExtras().getString("key_tweet_id");
					String module = getIntent().getExtras().getString("key_tweet_module");
					String tweetType = getIntent().getExtras().getString("key_tweet_type");
					try {
						currentTweetItem = tweetService.findTweetBy(appContext.getHost().getId(), id, module, TweetCommentView.this);
						currentTweetItem.setTweetType(TweetType.getByName(tweetType));
						tweetId = currentTweetItem.getId();
					} catch (Exception e) {
						e.printStackTrace();
						sendErrorMessage(e.getMessage());
						finish();
						return;
					}
				} else {
					// User-center and vote screens leave the item in appContext's temporary slot.
					currentTweetItem = appContext.getTempTweetItem();
					fillCommentList();
					tweetId = currentTweetItem.getId();
					tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS);
				}
			}
			try {
				// Details are loaded on every run, even when the item is already known.
				tweetItemDetial = tweetService.loadTweetItemDetials(appContext.getHost().getId(), tweetId, TweetCommentView.this);
			} catch (Exception e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				finish();
				return;
			}
			// An unsuccessful detail response means the tweet is gone: the error is shown, the
			// entry is removed from the main list by position, the cache is flushed, and the
			// activity closes.
			if (tweetItemDetial != null && !tweetItemDetial.getSuccess()) {
				sendErrorMessage(getString(R.string.view_comment_tweet_deleted));
				if (fromViewType == ViewType.MAIN) {
					appContext.getTweetItems().remove(tweetIndex);
					reflushCache();
				}
				finish();
			} else {
				// When the quoted tweet was deleted and not yet marked, the quote gets the deleted
				// notice, the quoted media is cleared, and the cache is flushed.
				if (currentTweetItem != null && tweetItemDetial.isShareDel() && currentTweetItem.getReferedTweet() != null && currentTweetItem.getReferedTweet().getNone() == null) {
					currentTweetItem.getReferedTweet().setNone(getString(R.string.item_deleted_tips));
					currentTweetItem.getReferedTweet().setPhotoJson(null);
					currentTweetItem.setPictureThumbsJson(null);
					currentTweetItem.setPictureOriginJson(null);
					currentTweetItem.setVoice(null);
					currentTweetItem.setVoiceJson(null);
					currentTweetItem.setReferedTweet(currentTweetItem.getReferedTweet());
					reflushCache();
				}
				// Counts, liked state and liker names are copied from the details only when either
				// count differs.
				if (currentTweetItem != null && (currentTweetItem.getCommentsCount() != tweetItemDetial.getCommentCount() ||
						currentTweetItem.getPraiseCount() != tweetItemDetial.getLikeCount())) {
					currentTweetItem.setCommentsCount(tweetItemDetial.getCommentCount());
					currentTweetItem.setPraiseCount(tweetItemDetial.getLikeCount());
					currentTweetItem.setLove(tweetItemDetial.isLove());
					if(!StringUtils.isEmpty(tweetItemDetial.getLikeUser())){
						// Liker entries are built from names alone.
						List<LikeUser> users = new ArrayList<LikeUser>();
						String[] names = tweetItemDetial.getLikeUser().split(",");						
						for(String name:names){
							LikeUser user = new LikeUser();
							user.setName(name);
							users.add(user);
						}
						currentTweetItem.setLikeUsers(users);
					}
				}
			}
			// Redraws the tweet with the details; the first comment page then loads.
			tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS);
			loadTweetCommentItems(ACTION_REFRESH);
		}
	};
	
	private void playAudio() {
	}
	
	/**
	 * Stops any comment voice, marks the tweet's voice READY, passes the tweet to the app audio
	 * service and redraws.
	 */
	private void stopAudio() {
		//取消评论的音频
		stopCommentAudio(activeCommentIndex);
		if (currentTweetItem != null) {
			currentTweetItem.setVoiceState(MediaState.READY);
			appContext.startAudioService(2, currentTweetItem);
			showTweetCommentsView();
		} 
	}

	/**
	 * Starts a praise toggle unless one for this tweet is already running. The app-wide map holds
	 * each tweet's status: no entry or FINISHED allows a new request, RUNNING blocks it.
	 */
	private void praise() {
		ThreadStatus status = appContext.getPraiseIdMap().get(currentTweetItem.getId());
		if (currentTweetItem != null && (status == null || status == ThreadStatus.FINISHED)) {
			// Submitted through the app executor's subit so onDestroy can cancel it through
			// mFuture.
			mFuture = appContext.getExecutor().subit(praiseRunnable);
		}
	}
	
	/**
	 * Sends the praise toggle and mirrors the server's answer in the item.
	 */
	private Runnable praiseRunnable = new Runnable() {
		@Override
		public void run() {
			
			// Marked RUNNING as soon as the request begins; on failure or a null result the entry
			// is removed again so the next tap can retry.
			appContext.getPraiseIdMap().put(currentTweetItem.getId(), ThreadStatus.RUNNING);
			PraiseResultDTO result;
			try {
				result = tweetService.praise(appContext.getHost().getId(), 
						currentTweetItem.getModule(), currentTweetItem.getId(), 
						TweetCommentView.this);
			} catch (Exception e) {
				appContext.getPraiseIdMap().remove(currentTweetItem.getId());
				sendErrorMessage(getString(R.string.ex_tweet_praise_prefix, e.getMessage()));
				return;
			}
			if (result == null) {
				appContext.getPraiseIdMap().remove(currentTweetItem.getId());
			} else {
				// A server love value of 1 means the host now likes the tweet, so the host is put
				// first in the liker list; otherwise the host is removed. The local liked flag is
				// flipped from its previous value.
				boolean isLove = result.getLove() == 1 ? true : false;
				currentTweetItem.setPraiseCount(result.getCount());
				currentTweetItem.setLove(currentTweetItem.isLove() ? false : true);
				if (isLove) {//点赞
					currentTweetItem.getLikeUsers().add(0, 
							new LikeUser(appContext.getHost().getId(), appContext.getHost().getName(), null));
				} else {//取消
					currentTweetItem.getLikeUsers().remove(
							new LikeUser(appContext.getHost().getId(), appContext.getHost().getName(), null));
				}
				// The praise cache and the screen's cache are flushed before the handler runs the
				// animation and marks the status FINISHED.
				appContext.frushPraiseCache(currentTweetItem);
				reflushCache();
				tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_PRAISE_SUCCESS);
			}
		}
	};
	
	/**
	 * Shows the sending overlay, checks deleteCommentIndex and deletes that comment on the comment
	 * executor. Success decrements the count, flushes caches and posts
	 * VIEW_STATE_COMMENT_DELETE_SUCCESS; failure posts an error that hides the overlay.
	 */
	private void deleteComment() {
		
		showPublishView();
		// An index outside the list is reported at once and the overlay hidden.
		if (deleteCommentIndex < 0 || deleteCommentIndex >= tweetCommentItems.size()) {
			FoxToast.showWarning(this, R.string.ex_tweet_comment_not_found, Toast.LENGTH_SHORT);
			hidePublishView();
			return;
		}
		getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Checked again on the worker thread, as other queued tasks on the same
					// executor run before this one.
					if (deleteCommentIndex >= tweetCommentItems.size()) {
						sendErrorMessage(getString(R.string.item_tweet_comment_delete_fail, R.string.common_please_try));
						return;
					}
					
					tweetCommentService.deleteTweetComment(appContext.getHost().getId(), tweetCommentItems.get(deleteCommentIndex), TweetCommentView.this);
					// The entry is removed from the tweet item's comment list only when the index
					// lies inside it.
					if(deleteCommentIndex!= -1 && deleteCommentIndex <= currentTweetItem.getTweetCommentItems().size() - 1) {
						currentTweetItem.getTweetCommentItems().remove(deleteCommentIndex);
					}
					// The count never goes below zero.
					int count = currentTweetItem.getCommentsCount() - 1;
					currentTweetItem.setCommentsCount(count < 0 ? 0: count);
					reflushCaches();
					tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_COMMENT_DELETE_SUCCESS);
				} catch (TweetCommentException e) {
					e.printStackTrace();
					sendErrorMessage(getString(R.string.item_tweet_comment_delete_fail, e.getMessage()));
				} catch (HttpException e) {
					e.printStackTrace();
					sendErrorMessage(getString(R.string.item_tweet_comment_delete_fail, e.getMessage()));
				}
			}
		});
	}
	
	/**
	 * Runs deleteRunnable on the app executor.
	 */
	private void deleteTweet() {
		appContext.getExecutor().execute(deleteRunnable);
	}
	
	/**
	 * Deletes the tweet on the server, drops it from the app's tweet list when present and flushes
	 * the cache. Errors show a toast and leave the activity open; success closes it.
	 */
	private Runnable deleteRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				tweetService.deleteTweet(appContext.getHost().getId(), currentTweetItem, TweetCommentView.this);
			} catch (TweetException e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			} catch (HttpException e) {
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			}
			if (appContext.getTweetItems().remove(currentTweetItem)) {
				reflushCache();
			}
			tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_DELETE_SUCCESS);
		}
	};
	
	/**
	 * Sends the chosen answers for currentVoteId and posts either the returned vote or the error
	 * text.
	 */
	private Runnable voteRunnable = new Runnable() {
		@Override
		public void run() {
			// One trailing comma from checkbox picks is removed before sending: "a,b," becomes
			// "a,b".
			if (selectedVoteIds.endsWith(",")) {
				selectedVoteIds = selectedVoteIds.substring(0, selectedVoteIds.length() - 1);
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
	 * Runs on the main thread after a praise. It toasts by the new liked state and marks the
	 * praise FINISHED so another tap is accepted.
	 */
	private void onTweetPraisedSuccessful() {
		
		showPraiseAnimation();
		
		if (currentTweetItem.isLove()) {
			FoxToast.showToast(this, R.string.item_tweet_praise_success, Toast.LENGTH_SHORT);
		} else {
			FoxToast.showToast(this, R.string.item_tweet_cancel_praise_success, Toast.LENGTH_SHORT);
		}
		appContext.getPraiseIdMap().put(currentTweetItem.getId(), ThreadStatus.FINISHED);
	}
	
	/**
	 * Updates the tweet row's praise icon, count and liker line in place instead of rebinding the
	 * list, and stores the new liker text in the details.
	 */
	private void showPraiseAnimation() {
		if(tweetItemDetial!=null){
			// The tweet row is child 1 minus the first visible position: first visible 0 gives
			// child 1, 1 gives child 0, and any later position gives a negative index, for which
			// getChildAt returns null and the method returns.
			int visibleIndex = lvContent.getFirstVisiblePosition() - 1;
			View convertView = this.lvContent.getChildAt(0 - visibleIndex);
			if(convertView==null){
				return;
			}
			TextView likeUserText = (TextView) convertView.findViewById(R.id.like_user_text);
			final Button textView = (Button) convertView.findViewById(R.id.item_tweet_praise);
			final ImageView iv = (ImageView) convertView.findViewById(R.id.item_tweet_praise_icon);
			if(iv != null){
				if(currentTweetItem.isLove()){
					praiseText.setText(R.string.praised);
					iv.setImageResource(R.drawable.ic_praise_p);
					iv.startAnimation(getPraiseAnimtion());
				}else{
					praiseText.setText(R.string.praise);
					iv.setImageResource(R.drawable.ic_praise_n);
				}
				textView.setText(currentTweetItem.getPraiseCount() + "");
				
				// Joins at most five names from the item's liker list with a full-width comma and
				// drops the leading one; the suffix depends on whether the list holds more than
				// five.
				String likeUserString = "";
				List<LikeUser> likeUsers = currentTweetItem.getLikeUsers();
				if(!CollectionUtils.isEmpty(likeUsers)){
					int i = 0;
					for(LikeUser user : likeUsers){
						likeUserString += "，"+user.getName();
						++i;
						if(i == PRAISE_SHOW_LIMIT){
							break;
						}
					}
					likeUserString = likeUserString.substring(1);
					
					likeUserText.setVisibility(View.VISIBLE);
					String source = likeUserString;
					if (currentTweetItem.getLikeUsers().size()>PRAISE_SHOW_LIMIT) {
						source = likeUserString+"<font color=\"#777777\">"+getString(R.string.more_think_praise)+"</font>";
					}else {
						source = likeUserString+"<font color=\"#777777\">"+getString(R.string.think_praise)+"</font>";
					}
					likeUserText.setText(Html.fromHtml(source));
				}else{
					likeUserText.setVisibility(View.GONE);
				}
				// The joined names become the details' liker text that getView uses on the next
				// bind; the text is empty when no one likes the tweet.
				tweetItemDetial.setLikeUser(likeUserString);
			}
		}
	}
	
	/**
	 * Loaded once and reused for every praise.
	 */
	private Animation getPraiseAnimtion() {
		if (praiseAnim == null) {
			praiseAnim = AnimationUtils.loadAnimation(appContext, R.anim.applaud_anim);
		}
		return praiseAnim;
	}
	
	/**
	 * Refreshes the class-picture list when opened from it, reports RESULT_OK to the user center,
	 * and closes.
	 */
	private void onTweetDeletedSuccessful() {
		if(fromViewType == ViewType.CLASS_PICTURE) {
			UpdatePicTweetManager.getInstance().fresh(currentTweetItem);
		}
		FoxToast.showToast(this, R.string.item_tweet_delete_successful, Toast.LENGTH_SHORT);
		if(fromViewType == ViewType.USER_CENTER) {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	/**
	 * Lowers prevCommentIndex by one when it pointed after the deleted comment. It then stops
	 * comment playback when the index equals deleteCommentIndex, and finally hides the overlay and
	 * redraws.
	 */
	private void onTweetCommentDeleteSuccessful() {
		if (prevCommentIndex > deleteCommentIndex) {
			prevCommentIndex-= 1;
		}
		if (prevCommentIndex == deleteCommentIndex) {
			stopCommentAudio();
		}
		hidePublishView();
		FoxToast.showToast(this, R.string.item_tweet_comment_delete_successful, Toast.LENGTH_SHORT);
		showTweetCommentsView();
	}
	
	/**
	 * Sending overlay: a title change and a spinning loader, undone by hidePublishView after
	 * success or error.
	 */
	private void showPublishView() {
		headerView.setTitle(R.string.view_tweet_publish_sending);
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}
	
	private void hidePublishView() {
		headerView.setTitle(R.string.view_title_tweets_detail);
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
	}
	
	/**
	 * Result from ViewSoftInput, which doComment starts with request code 1. The footer hidden
	 * there is shown again on any result; a confirmed send stores the returned voice and publishes
	 * the words.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		footer.setVisibility(View.VISIBLE);
		if(requestCode == 1 && resultCode == RESULT_OK){
			boolean sendFlag = data.getBooleanExtra("sendFlag", false);
			String words = data.getStringExtra("words");
			if(sendFlag){
				voice = (FoxAudio) data.getSerializableExtra("voice");
				if(isAuth()) {
					publishComment(words);
				} else {
					UIhelper.showJoinClassDialog(TweetCommentView.this, null);
				}
			}
		}
	}

	/**
	 * Stops both kinds of audio, hides the footer and opens the input screen for the tweet id; a
	 * reply also passes replyStr.
	 */
	private void doComment(boolean isTranst){
		stopAudio();
		stopCommentAudio(activeCommentIndex);
		
		Intent intent = new Intent(this, ViewSoftInput.class);
		//这里隐藏底端
		footer.setVisibility(View.GONE);
		if(isTranst){
			intent.putExtra("replyStr", replyStr);
		}
		intent.putExtra("id", currentTweetItem.getId());
		startActivityForResult(intent, 1);
		
		overridePendingTransition(-1, -1);
	}
	
	/**
	 * Title used for sharing. Essays get a fixed text; otherwise the tweet's title when set, else
	 * the title of the same tweet in the app list, else a text for plain or forwarded tweets.
	 */
	private String getTitle(TweetItem tweetItem){
		String str = "";
		if (tweetItem.getTweetType() == TweetType.ESSAY) {
			str = getString(R.string.share_essay);
		} else if (!StringUtils.isEmpty(tweetItem.getTitle())) {
			str = tweetItem.getTitle();
		} else {
			int index = appContext.getTweetItems().indexOf(tweetItem);
			if (index != -1 ) {
				TweetItem item = appContext.getTweetItems().get(index);
				str = item.getTitle();
			} else {
				if (tweetItem.getReferedTweet() == null) {
					str = getString(R.string.say);
				} else {
					str = getString(R.string.item_tweet_operation_republish_tweet);
				}
			}
		}
		return str;
	}
	
	/**
	 * Shares the tweet through OnekeyShare. The title comes from the owner, the class and
	 * getTitle, and the text from the words with face codes replaced and HTML removed. The image
	 * is the first picture when it is cached on disk, and the link is the share URL.
	 */
	private void doShare(){
		if(currentTweetItem == null) {
			tweetCommentHandler.sendEmptyMessage(VIEW_SHARE_FAIL);
			return;
		}
		if(!isAuth()) {
			UIhelper.showJoinClassDialog(TweetCommentView.this, null);
			return;
		}
		OnekeyShare oks = new OnekeyShare();
		String defaultTitle = "";
		// Students' tweets add the class name in brackets; fromHtml followed by toString strips
		// any markup from the title.
		if ("student".equals(currentTweetItem.getRole()) && !StringUtils.isEmpty(currentTweetItem.getClassName())) {
			defaultTitle = Html.fromHtml(currentTweetItem.getOwenerName() + " ("+ currentTweetItem.getClassName() +") " + " " + getTitle(currentTweetItem)).toString();
		} else {
			defaultTitle = Html.fromHtml(currentTweetItem.getOwenerName() + " " + getTitle(currentTweetItem)).toString();
		}
		
		oks.setTitle(defaultTitle);
		String text = currentTweetItem.getWords();
		text = StringUtils.replaceFaceImage(text);
		String defautlText = getResources().getString(R.string.from_app_name);
		String shareText = Html.fromHtml(text).toString();
		
		//有图片时分享第一张图片，否则分享logo
		String sharePath = Constants.getDefaultLanucherBitmapPath(this);
		// A forwarded tweet with empty words shares the quoted tweet's words.
		if (currentTweetItem.getTweetType() == TweetType.SHARE) {
			String referWord = currentTweetItem.getReferedTweet().getWords();
			if(StringUtils.isEmpty(shareText)){
				shareText = referWord;
			} 
		}
		List<FoxBitmap> bitmapList = currentTweetItem.getPictures();
		if (!CollectionUtils.isEmpty(bitmapList)) {
			String uri = null;
			// One picture uses the full-size URL, several use the thumbnail of the first. The
			// image path is that file in the disk cache, and the launcher image is used when it is
			// not cached.
			if (bitmapList.size() == 1) {
				uri = Constants.buildPictureUrl(httpUtils.getHost(), bitmapList.get(0));
			}else {
				uri = Constants.buildThumbPictureUrl(httpUtils.getHost(), bitmapList.get(0));
			}
			sharePath = bitmapManager.getBitmapFilePathFromDiskCache(
					uri);
		} 
		if(StringUtils.isEmpty(sharePath)) {
			sharePath = Constants.getDefaultLanucherBitmapPath(this);
		}
		
		oks.setImagePath(sharePath);
		oks.setText(shareText);
         
        // 针对微信分享需要单独设置内容
		oks.setShareContentCustomizeCallback(new WeXinShareContentCustomizeCallbackImpl(shareText, defautlText));
		oks.setUrl(Constants.buildShareUrl(httpUtils.getHost(), currentTweetItem.getId()));
        
        oks.setSilent(true);
        // Results come back through this callback, which posts success or failure to the handler;
        // cancel is ignored.
        oks.setCallback(new WexinCustomPlatformActionListener(new WexinCustomCallback() {
			@Override
			public void onError(Platform plat) {
				shareHandlerMsg(plat, VIEW_SHARE_FAIL);
			}
			@Override
			public void onComplete(Platform plat) {
				shareHandlerMsg(plat, VIEW_SHARE_SUCCESS);
			}
			@Override
			public void onCancel(Platform plat) {
				
			}
		}));
		
        oks.show(this);
	}
	
	/**
	 * Builds the new comment from the words, the host's name and photo, the reply target and the
	 * stored voice, and sends it on the comment executor. On success it adds the comment to the
	 * tweet with its new id, raises the count, flushes caches and posts the success message.
	 */
	private void publishComment(final String words){
		showPublishView();
		getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				final TweetCommentItem tweetCommentItem = new TweetCommentItem();
				tweetCommentItem.setContent(words);
				tweetCommentItem.setCreateDate(new Date());
				// Comments are published under the "feed" module.
				tweetCommentItem.setModule("feed");
				
				FoxBitmap photo = appContext.getHost().getPhoto();
				if(photo != null) {
					tweetCommentItem.setPhotoId(photo.getId());
				}
				tweetCommentItem.setTweetId(currentTweetItem.getId());
				tweetCommentItem.setPublisherName(appContext.getHost().getName());
				// Reply fields are filled only when activeCommentIndex points inside the list;
				// otherwise the comment is a plain one.
				if(activeCommentIndex > -1 && !tweetCommentItems.isEmpty() && activeCommentIndex< tweetCommentItems.size()){
					TweetCommentItem activeCommentItem = tweetCommentItems.get(activeCommentIndex);
					tweetCommentItem.setParentId(activeCommentItem.getId());
					tweetCommentItem.setReplyName(activeCommentItem.getPublisherName());
					tweetCommentItem.setReplyUid(activeCommentItem.getPhotoId());
				}
				tweetCommentItem.setVoice(voice);
				final String commentId;
				try {
					// Any failure shows an error with the service's message, which also hides the
					// overlay; the stored voice is kept.
					commentId = tweetCommentService.publishComment(appContext.getHost().getId(), tweetCommentItem);
				} catch (Exception e) {
					sendErrorMessage(getString(R.string.ex_tweet_comment_publish_prefix, e.getMessage()));
					return;
				}

				tweetCommentItem.setId(commentId);
				currentTweetItem.addTweetCommentItem(tweetCommentItem);
				currentTweetItem.setCommentsCount(currentTweetItem.getCommentsCount() + 1);
				reflushCaches();
				tweetCommentHandler.sendEmptyMessage(R.id.VIEW_STATE_COMMENT_PUBLISH_SUCCESS);
			}
		});
	}
	
	/**
	 * Redraws and clears the reply target and stored voice. It adds one to prevCommentIndex when
	 * set, scrolls to the top and hides the overlay.
	 */
	private void onTweetCommentPublishedSuccessful() {
		
		showTweetCommentsView();
		if (activeCommentIndex > -1) {
			activeCommentIndex = -1;
		}
		if (prevCommentIndex > -1) {
			prevCommentIndex += 1;
		}
		voice = null;
		lvContent.setSelection(0);
		hidePublishView();
	}
	
	/**
	 * Posts an error text so the toast shows on the main thread; showErrorMessage also hides the
	 * sending overlay.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg = new Message();
		msg.what = R.id.VIEW_STATE_TWEETS_ERROR;
		msg.obj = errorMsg;
		tweetCommentHandler.sendMessage(msg);
	}
	
	private void showErrorMessage(String errorMsg) {
		hidePublishView();
		FoxToast.showWarning(TweetCommentView.this, errorMsg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Sorts comments newest first by creation time. The comparator checks the sign of the long
	 * difference instead of casting it to int: lhs at 1000 and rhs at 2000 gives -1000, so it
	 * returns 1 and lhs goes after rhs.
	 */
	private void sortCommentsDesc() {
		Comparator<TweetCommentItem> comparator = new Comparator<TweetCommentItem>() {
			@Override
			public int compare(TweetCommentItem lhs, TweetCommentItem rhs) {
				return lhs.getCreateDate().getTime() - rhs.getCreateDate().getTime() < 0 ? 1
						: (lhs.getCreateDate().getTime() - rhs.getCreateDate().getTime() > 0 ? -1 : 0);
			}
		};
		Collections.sort(tweetCommentItems, comparator);
	}
	
	/**
	 * Merges a page into the list. A short page disables load-more, a refresh clears the tweet's
	 * cached comment list, null or already present items are skipped, and the list is sorted
	 * again.
	 */
	private void refreshTweetComment(int action, List<TweetCommentItem> commentItems) {
		if(commentItems.size()<LIMIT) {
			lvContent.disablePullLoad();
		} 
		
		if (action == ACTION_REFRESH) {
			currentTweetItem.getTweetCommentItems().clear();
		}
		for(TweetCommentItem item: commentItems) {
			// contains relies on the items' equals, so a comment already shown from the cache is
			// not added twice.
			if (item != null && !tweetCommentItems.contains(item)) {
				tweetCommentItems.add(item);
			}
		}
		sortCommentsDesc();
		// Only a refresh flushes caches.
		if (action == ACTION_REFRESH) {
			reflushCaches();
		}
	}

	
	/**
	 * Runs on the main thread after an attachment download: announces it, tries to open it, and
	 * resets the download state and bar.
	 */
	private void onFileDownloadSuccess(FoxMedia file) {
		FoxToast.showToast(this, getString(R.string.file_download_success, file.getFileName()), Toast.LENGTH_SHORT);
		try {
			FileUtils.openFile(file.getUri(), this);
		} catch (FileNotFoundException e) {
			FoxToast.showWarning(TweetCommentView.this, R.string.ex_file_not_found, Toast.LENGTH_SHORT);
		} catch (ActivityNotFoundException e) {
			FoxToast.showWarning(TweetCommentView.this, R.string.ex_file_not_open, Toast.LENGTH_SHORT);
		}
		currFile = null;
		currFileLength = 0;
		currFileTotalLength = 0;
		vFileDownload.setVisibility(View.GONE);
	}
	
	/**
	 * Needs a vote id and at least one answer; otherwise the voting flag is cleared and a warning
	 * is shown.
	 */
	private void vote() {
		
		if (StringUtils.isEmpty(currentVoteId) || StringUtils.isEmpty(selectedVoteIds)) {
			currentTweetItem.setVoting(false);
			showTweetCommentsView();
			FoxToast.showWarning(TweetCommentView.this, R.string.ex_vote_msg_not_found, Toast.LENGTH_SHORT);
			return;
		}
		
		appContext.getExecutor().execute(voteRunnable);
	}
	
	/**
	 * Replaces the tweet's vote with the server result, flushes the cache and clears the choices.
	 */
	private void onVoteSuccess(Vote vote) {
		currentTweetItem.setVoting(false);
		currentTweetItem.setVote(vote);
		showTweetCommentsView();
		reflushCache();
		selectedVoteIds = null;
		currentVoteId = null;
	}
	
	/**
	 * Clears the voting flag and adds back the comma voteRunnable removed, so checkbox edits keep
	 * the "a,b," form; the choice stays selected.
	 */
	private void onVoteFail(String errorMsg) {
		currentTweetItem.setVoting(false);
		showTweetCommentsView();
		selectedVoteIds += ",";
		FoxToast.showWarning(TweetCommentView.this, errorMsg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Created with the activity, so workers can post to it from the start.
	 */
	private MyHandler tweetCommentHandler = new MyHandler(this);
	
	/**
	 * Runs every result on the main thread. It holds the activity only weakly, so pending messages
	 * do not keep a finished activity in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<TweetCommentView> reference;
		
		public MyHandler(TweetCommentView activity){
			reference = new WeakReference<TweetCommentView>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			TweetCommentView activity = reference.get();
			switch (msg.what) {
			case R.id.VIEW_STATE_TWEETS_LOAD_SUCCESS:
				activity.showTweetView();
				break;
			case R.id.VIEW_STATE_TWEETS_ERROR:
				String errorMsg = (String)msg.obj;
				activity.showErrorMessage(errorMsg);
				break;
			case R.id.VIEW_STATE_VOICE_DOWNLOAD_SUCCESS:
				activity.playAudio();
				break;
			// A finished comment voice download plays the comment at activeCommentIndex.
			case R.id.VIEW_STATE_VOICE_IN_COMMENT_DOWNLOAD_SUCCESS:
				activity.playCommentAudio();
				break;
			case R.id.VIEW_STATE_PRAISE_SUCCESS:
				activity.onTweetPraisedSuccessful();
				break;
			case R.id.VIEW_STATE_DELETE_SUCCESS:
				activity.onTweetDeletedSuccessful();
				break;
			case R.id.VIEW_STATE_FILE_DOWNLOAD_SUCCESS:
				FoxMedia file = (FoxMedia)msg.obj;
				activity.onFileDownloadSuccess(file);
				break;
			case R.id.VIEW_STATE_FILE_FLUSH_RATE:
				activity.flushDownloadRate();
				break;
			case R.id.VIEW_STATE_VOTE_SUCCESS:
				Vote vote = (Vote)msg.obj;
				activity.onVoteSuccess(vote);
				break;
			case R.id.VIEW_STATE_VOTE_FAIL:
				errorMsg = (String)msg.obj;
				activity.onVoteFail(errorMsg);
				break;
			// Pushes from MsgObservable: a new comment reloads the first page of comments, and a
			// praise updates liker data from the XmppMsg in obj.
			case MsgObservable.TYPE_COMMENT_MSG:
				activity.loadTweetCommentItems(ACTION_REFRESH);
				break;
			case MsgObservable.TYPE_PRAISE_MSG:
				XmppMsg xmppMsg = (XmppMsg)msg.obj;
				activity.refreshPraiseCache(xmppMsg);
				break;
			// Merges the page, turns load-more back on after a full page, stops both indicators
			// and redraws.
			case R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_SUCCESS:
				List<TweetCommentItem> commentItems  = (List<TweetCommentItem>)msg.obj;
				activity.refreshTweetComment(msg.arg1, commentItems);
				if(commentItems.size()==LIMIT) activity.lvContent.setPullLoadEnable(activity);
				activity.lvContent.stopLoadMore();
				activity.lvContent.stopRefresh();
				activity.showTweetView();
				break;
			// Steps the page back so the same page is requested again.
			case R.id.VIEW_STATE_LOAD_TWEET_COMMENTS_FAIL:
				activity.currentPage = activity.currentPage -1;
				activity.lvContent.stopRefresh();
				activity.lvContent.setLoadFailed();
				break;
			// Steps the page back and turns load-more off. An empty first page leaves currentPage
			// at 0 until onRefresh sets it back to 1.
			case R.id.VIEW_STATE_TWEETS_NO_MORE:
				activity.currentPage = activity.currentPage - 1;
				activity.lvContent.stopLoadMore();
				activity.lvContent.stopRefresh();
				activity.lvContent.disablePullLoad();
				break;
				
			case R.id.VIEW_STATE_COMMENT_PUBLISH_SUCCESS:
				activity.onTweetCommentPublishedSuccessful();
				break;
				
			case R.id.VIEW_STATE_COMMENT_DELETE_SUCCESS:
				activity.onTweetCommentDeleteSuccessful();
				break;
				
			case VIEW_COMMENT_AUDIO_STOP:
				activity.stopCommentAudio();
				break;
				
			// "0" marks a WeChat favorite and anything else a share, as set by shareHandlerMsg.
			case VIEW_SHARE_SUCCESS:
				String plat = (String)msg.obj;
				if ("0".equals(plat)) {
					FoxToast.showToast(activity, R.string.favorite_completed, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showToast(activity, R.string.share_completed, Toast.LENGTH_SHORT);
				}
				break;
			case VIEW_SHARE_FAIL:
				 plat = (String)msg.obj;
				if ("0".equals(plat)) {
					FoxToast.showWarning(activity, R.string.favorite_failed, Toast.LENGTH_SHORT);
				} else {
					FoxToast.showWarning(activity, R.string.share_failed, Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Registers for app audio actions, player callbacks and message pushes while visible. onPause
	 * removes only the push observer, and onDestroy unbinds the player listener.
	 */
	@Override
	protected void onResume() {
		appContext.addAudioListenner(this);
		headerView.setTitle(R.string.view_title_tweets_detail);
		StatService.trackBeginPage(this,getString(R.string.comment));
		super.onResume();
		appContext.bindPlayerListener(mediaplayerListener);
		MsgObservable.getInstance().addObserver(this);
		
	}
	
	@Override
	protected void onPause() {
		StatService.trackEndPage(this,getString(R.string.comment));
		MsgObservable.getInstance().deleteObserver(this);
		super.onPause();
	}
	
	/**
	 * Stops audio as suited to the source screen, dismisses the dialogs, cancels a running praise
	 * and removes the saved preference keyed by the tweet id.
	 */
	@Override
	protected void onDestroy() {
		appContext.unbindPlayerListener(mediaplayerListener);
		// For screens other than the main list and square, class pictures get the item handed back
		// and the others stop the tweet's voice too. The main list and square stop only the
		// comment voice.
		if(fromViewType!= null && fromViewType != ViewType.MAIN && fromViewType != ViewType.SQUARE) {
			if(fromViewType == ViewType.CLASS_PICTURE) {
				appContext.setCurrTweetComment(currentTweetItem);
			} else {
				stopAudio();
			}
		} else {//这些情况下只停止评论的语音
			stopCommentAudio(activeCommentIndex);
		}
		
		if(dialogCancelDownload!= null){
			dialogCancelDownload.dismiss();
			dialogCancelDownload = null;
		}
		if (dialogDeleteCommentConfirm!= null) {
			dialogDeleteCommentConfirm.dismiss();
			dialogDeleteCommentConfirm = null;
		}
		if(dialogExitWarning!=null){
			dialogExitWarning.dismiss();
			dialogExitWarning = null;
		}
		if(dialogTweetDeleteConfirm!= null) {
			dialogTweetDeleteConfirm.dismiss();
			dialogTweetDeleteConfirm = null;
		}
		
		// cancel(true) interrupts the praise thread if it is still running.
		if(mFuture!= null && !mFuture.isDone()) {
			mFuture.cancel(true);
		}
		
		if(currentTweetItem!= null ) {
			AppContext.getSharedPreferenceUtils().remove(currentTweetItem.getId());
		}
		
		super.onDestroy();
	}

	/**
	 * While a file downloads, every key opens the cancel dialog and is consumed, so back does not
	 * leave the screen mid-download.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (vFileDownload.getVisibility() == View.VISIBLE) {
			dialogCancelDownload.setContent(getString(R.string.file_download_cancel_content, 
					currFile.getFileName()));
			dialogCancelDownload.show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private FoxConfirmDialog dialogCancelDownload;
	/**
	 * Shows bytes done and total, and a percentage computed in long before the cast: 512000 of
	 * 2048000 gives 25. Until the total is known the progress stays 0.
	 */
	private void flushDownloadRate() {
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, strCurr, strTotal));
		int progress = 0;
		if (currFileTotalLength > 0) {
			progress = (int)(currFileLength * 100 / currFileTotalLength);
		}
		pbFileDownload.setProgress(progress);
	}
	
	/**
	 * Shows the download bar with the file's type icon and title, and resets the rate text to zero
	 * of zero.
	 */
	private void showDownloadView(Type fileType, String fileTitle) {
		vFileDownload.setVisibility(View.VISIBLE);
		if (fileType == Attachment.Type.DOC) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_doc);
		} else if (fileType == Attachment.Type.PPT) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_ppt);
		} else if (fileType == Attachment.Type.XLS) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_xls);
		} else if (fileType == Attachment.Type.TXT) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_txt);
		} else if (fileType == Attachment.Type.ZIP) {
			ivFileDownloadIcon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		tvFileDownloadTitle.setText(fileTitle);
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
	}
	
	private void hideDownloadView() {
		tvFileDownloadRate.setText(getString(R.string.file_download_length, "0B", "0B"));
		vFileDownload.setVisibility(View.GONE);
	}
	
	/**
	 * Cancels the download, deletes the partial file and its ".tmp" sibling, hides the bar and
	 * dialog, and resets the counters.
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
	
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}
	
	/**
	 * Player callbacks for the tweet's voice. They update the state on currentTweetItem and, when
	 * the tweet row is on screen, change its views directly without rebinding the list.
	 */
	private MediaplayerListener<TweetItem> mediaplayerListener = new MediaplayerListener<TweetItem>(){

		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(TweetCommentView.this, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}

		@Override
		public void onVoiceChanged() {
		}

		@Override
		public void onVoiceStop(TweetItem tweetItem) {
			// Reacts only when the stopped source is this tweet: resets the seek bar and time,
			// shows the play icon, disables skipping and stops the loading animation if it is
			// showing.
			if(tweetItem == currentTweetItem){
				if (currentTweetItem != null) {
					currentTweetItem.setVoiceState(MediaState.READY);
				}
				if(needNotify()){
					int visibleIndex = lvContent.getFirstVisiblePosition() - 1;
					View convertView = lvContent.getChildAt(0 - visibleIndex);
					if(convertView != null){
						SeekBar playSeekBar = (SeekBar)convertView.findViewById(R.id.play_seekbar);
						TextView prevTime = (TextView)convertView.findViewById(R.id.past);
						ImageView rivVoicePlay = (ImageView)convertView.findViewById(R.id.play);
						ImageView fastForward = (ImageView)convertView.findViewById(R.id.play_fast_forward);
						ImageView fastBackword = (ImageView)convertView.findViewById(R.id.play_fast_backword);
						ImageView ivVoiceLoading = (ImageView)convertView.findViewById(R.id.voice_loading);
						
						if(playSeekBar!= null){
							currentProgress = 0;
							playSeekBar.setProgress(currentProgress);
							prevTime.setText("0:00");
							rivVoicePlay.setImageResource(R.drawable.play_icon);
							fastForward.setEnabled(false);
							fastBackword.setEnabled(false);
							if(ivVoiceLoading.getVisibility() == View.VISIBLE){
								if(animVoiceLoading.isRunning()){
									animVoiceLoading.stop();
								}
								ivVoiceLoading.setVisibility(View.GONE);
							}
							rivVoicePlay.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		// Marks the tweet PLAYING, shows the pause icon and enables skipping; it returns true both
		// when the row is off screen and after updating it.
		@Override
		public boolean onVoiceStart() {
			currentProgress = 0;
			if (currentTweetItem != null) {
				currentTweetItem.setVoiceState(MediaState.PLAYING);
			}
			if(needNotify()){
				int visibleIndex = lvContent.getFirstVisiblePosition() - 1;
				View convertView = lvContent.getChildAt(0 - visibleIndex);
				if(convertView==null){
					return true;
				}
				ImageView rivVoicePlay = (ImageView)convertView.findViewById(R.id.play);
				ImageView ivVoiceLoading = (ImageView)convertView.findViewById(R.id.voice_loading);
				ImageView fastForward = (ImageView)convertView.findViewById(R.id.play_fast_forward);
				ImageView fastBackword = (ImageView)convertView.findViewById(R.id.play_fast_backword);
				
				if(rivVoicePlay!= null){
					rivVoicePlay.setVisibility(View.VISIBLE);
					rivVoicePlay.setImageResource(R.drawable.pause_icon);
					if(ivVoiceLoading.getVisibility() == View.VISIBLE){
						if(animVoiceLoading.isRunning()){
							animVoiceLoading.stop();
						}
						ivVoiceLoading.setVisibility(View.GONE);
					}
					fastForward.setEnabled(true);
					fastBackword.setEnabled(true);
				}
			}
			return true;
		}

		// Progress arrives in seconds for whatever the app player plays; it is stored on the voice
		// only when that source is this tweet, so a rebind shows the right position.
		@Override
		public void onVoiceProgress(int progress) {
			TweetItem tweetItem = AppContext.getInstance().getCurrentAudioSource();
			if (tweetItem != null && tweetItem == currentTweetItem) {
				tweetItem.getVoice().setProgress(progress);
				currentProgress = progress;
				if(needNotify()){
					int visibleIndex = lvContent.getFirstVisiblePosition() - 1;
					View convertView = lvContent.getChildAt(0 - visibleIndex);
					if(convertView != null){
						SeekBar playSeekBar = (SeekBar)convertView.findViewById(R.id.play_seekbar);
						TextView prevTime = (TextView)convertView.findViewById(R.id.past);
						
						if (playSeekBar != null) {
							playSeekBar.setProgress(currentProgress);
							prevTime.setText(StringUtils.secondsToString(progress));
						}
					}
				}
			}
		}

		// Marks the tweet PREPARING and swaps the play icon for the loading animation, taking the
		// drawable from the row when the field is still null.
		@Override
		public boolean onVoicePrepare() {
			if (currentTweetItem != null) {
				currentTweetItem.setVoiceState(MediaState.PREPARING);
			}
			if(needNotify()){
				int visibleIndex = lvContent.getFirstVisiblePosition() - 1;
				View convertView = lvContent.getChildAt(0 - visibleIndex);
				if(convertView != null){
					TextView prevTime = (TextView)convertView.findViewById(R.id.past);
					
					ImageView rivVoicePlay = (ImageView)convertView.findViewById(R.id.play);
					ImageView ivVoiceLoading = (ImageView)convertView.findViewById(R.id.voice_loading);
					
					if(rivVoicePlay!= null){
						currentProgress = 0;
						prevTime.setText("0:00");
						ivVoiceLoading.setVisibility(View.VISIBLE);
						rivVoicePlay.setVisibility(View.GONE);
						if(animVoiceLoading ==null){
							animVoiceLoading = (AnimationDrawable)ivVoiceLoading.getBackground();
						}
						if(!animVoiceLoading.isRunning())
							animVoiceLoading.start();
					}
				}
			}
			return true;
		}

		// Marks the tweet PAUSED, disables skipping and shows the play icon.
		@Override
		public void onVoicePause() {
			if (currentTweetItem != null) {
				currentTweetItem.setVoiceState(MediaState.PAUSED);
			}
			
			if(needNotify()){
				int visibleIndex = lvContent.getFirstVisiblePosition() - 1;
				View convertView = lvContent.getChildAt(0 - visibleIndex);
				if(convertView != null){
					ImageView fastForward = (ImageView)convertView.findViewById(R.id.play_fast_forward);
					ImageView fastBackword = (ImageView)convertView.findViewById(R.id.play_fast_backword);
					ImageView rivVoicePlay = (ImageView)convertView.findViewById(R.id.play);
					
					if(rivVoicePlay!= null){
						fastForward.setEnabled(false);
						fastBackword.setEnabled(false);
						rivVoicePlay.setVisibility(View.VISIBLE);
						rivVoicePlay.setImageResource(R.drawable.play_icon);
					}
				}
			}
		}
		
		// The tweet row has a child view only while the first visible position is 0 or 1, matching
		// the index rule used to find it.
		private boolean needNotify(){
			return lvContent.getFirstVisiblePosition() >= 0 && lvContent.getFirstVisiblePosition() <=1; 
		}
	};
	
	/**
	 * The app-wide player, shared with other screens.
	 */
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return 	appContext.getOpenMediaPlayer();
	}
	
	/**
	 * Last progress value in seconds, reset to 0 on start, stop and prepare.
	 */
	private int currentProgress;

	/**
	 * Toggles the tweet's voice. A playing player bound to nothing or to this tweet is paused, one
	 * playing another source is rebound to this tweet and played, and an idle player is bound and
	 * played.
	 */
	public void  play(){
		// Other voices in the app are stopped first.
		appContext.stopPlayOtherVoice();
		if(getMediaPlayerInstance().isPlaying()){
			if(getMediaPlayerInstance().getBindedAudioSource()== null || getMediaPlayerInstance().getBindedAudioSource()== currentTweetItem){
				getMediaPlayerInstance().pause();
			} else if(getMediaPlayerInstance().getBindedAudioSource()!= currentTweetItem){
				getMediaPlayerInstance().bindAudioSource(currentTweetItem);
				getMediaPlayerInstance().play();
			} 
		} else {
			getMediaPlayerInstance().bindAudioSource(currentTweetItem);
			getMediaPlayerInstance().play();
		}
	}
	
	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	/**
	 * Refresh resets to page 1 and reruns the whole tweet load, which ends by loading the first
	 * comment page.
	 */
	@Override
	public void onRefresh() {
		currentPage = 1;
		loadTweetItem();
	}

	/**
	 * Audio actions from elsewhere in the app apply only when uri matches the tweet's voice and
	 * mediaId matches the tweet id. Op 2 sets READY, op 3 sets PAUSED, and other ops are ignored.
	 */
	@Override
	public void onPlayActionListenner(int op, String mediaId, String uri) {
		if (currentTweetItem == null || currentTweetItem.getVoice() == null) {
			return;
		}
		if (!StringUtils.isEmpty(currentTweetItem.getVoice().getUri()) && 
				currentTweetItem.getVoice().getUri().equals(uri) && !StringUtils.isEmpty(currentTweetItem.getId())
				&& currentTweetItem.getId().equals(mediaId)) {
			switch(op) {
			case 2:
				currentTweetItem.setVoiceState(MediaState.READY);
				showTweetCommentsView();
				break;
			case 3:
				currentTweetItem.setVoiceState(MediaState.PAUSED);
				showTweetCommentsView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Raises the page before loading; a failed or empty result lowers it again.
	 */
	public void loadMoreData(){
		currentPage++;
		loadTweetCommentItems(ACTION_LOAD_MORE);
	}

	/**
	 * Player for comment voices, separate from the app player; null when no comment voice is
	 * loaded.
	 */
	private MediaPlayer mediaPlayer;

	//播放评论的语音
	private void playCommentAudio() {
		
		// Plays the downloaded voice of the comment at activeCommentIndex. Tweet audio and the app
		// player are stopped first and an earlier comment is reset; then a new MediaPlayer starts
		// the file and the comment is marked PLAYING.
		stopAudio();
		
		if(getMediaPlayerInstance().isPlaying()){
			getMediaPlayerInstance().pause();
		}
		// activeCommentIndex was set by the row tap that started the download.
		TweetCommentItem commentItem= tweetCommentItems.get(activeCommentIndex);
		if(mediaPlayer!=null && prevCommentIndex!=-1){
			mediaPlayer.stop();
			tweetCommentItems.get(prevCommentIndex).setVoiceState(MediaState.READY);
			showTweetCommentsView();
		}
		// The comment now playing becomes the one stopCommentAudio resets.
		prevCommentIndex = activeCommentIndex;
		mediaPlayer = new MediaPlayer();
		// At the end of playback the player is released and the comment reset.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp) {
            	stopCommentAudio(activeCommentIndex);
            }
        });
        // If PhoneUtils.playAudio throws one of these, the comment is not marked PLAYING and
        // nothing is shown.
        try{
        	PhoneUtils.playAudio(mediaPlayer, commentItem.getVoice().getUri());
        	commentItem.setVoiceState(MediaState.PLAYING);
        	showTweetCommentsView();
       } 
        catch(IllegalArgumentException e)
        { 
        } 
        catch (SecurityException e) 
        { 
        } 
        catch (IllegalStateException e)
        { 
        } 
        catch (IOException e) 
        { 
        } 
	}
	
	/**
	 * Stops comment playback using the current activeCommentIndex.
	 */
	private void stopCommentAudio(){
		stopCommentAudio(activeCommentIndex);
	}
	/**
	 * Seeks to the start, stops, releases and clears the player, sets the comment at
	 * prevCommentIndex back to READY when still in range, and redraws. Nothing happens when no
	 * comment player exists.
	 */
	private void stopCommentAudio(final int chatMessageItemIndex) {
		if(mediaPlayer!=null){
			mediaPlayer.seekTo(0);
        	mediaPlayer.stop();
        	mediaPlayer.release();
        	mediaPlayer = null;
        	if(prevCommentIndex !=-1 && tweetCommentItems != null && tweetCommentItems.size() - 1>= prevCommentIndex)
        		tweetCommentItems.get(prevCommentIndex).setVoiceState(MediaState.READY);
        	showTweetCommentsView();
		}
	}

	/**
	 * Applies a praise push. The extras JSON becomes a PraiseExtra tagged with the sender's uid.
	 * When its id matches the current tweet, that tweet is updated and redrawn; otherwise the
	 * extra goes to TweetModel alone. Caches are flushed either way.
	 */
	private void refreshPraiseCache(XmppMsg xmppMsg) {
		if(xmppMsg!=null && xmppMsg.getExtras()!=null){
			PraiseExtra pe = new Gson().fromJson(xmppMsg.getExtras(), PraiseExtra.class);
			pe.setUid(xmppMsg.getFromUid());
			TweetModel tm = new TweetModel();
			if(currentTweetItem != null && pe.getId().equals(currentTweetItem.getId())){
				tm.refreshTweetPraise(currentTweetItem,pe);
				adtCommentAdapter.notifyDataSetChanged();
			}else{
				tm.refreshTweetPraise(pe);
			}
			reflushCaches();
		}
	}
	
	/**
	 * Created on first use; being single threaded, it never runs comment loads, publishes and
	 * deletes at the same time.
	 */
	public ExecutorService getExecutorService() {
		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}
		return executorService;
	}
	
	private ExecutorService executorService;
	
	/**
	 * Flushes the cache for the source screen: the main list's tweet cache, or the class picture's
	 * current comment item. Synchronized because worker runnables and main-thread code both call
	 * it.
	 */
	private synchronized void reflushCache() {
		if(fromViewType == ViewType.MAIN) {
			appContext.flushTweetCache();
		} else if(fromViewType == ViewType.CLASS_PICTURE) {
			appContext.setCurrTweetComment(currentTweetItem);
		}
	}
	
	/**
	 * Same as reflushCache, plus flushing this tweet's own cache entry for class pictures.
	 */
	private void reflushCaches() {
		if(fromViewType == ViewType.MAIN) {
			appContext.flushTweetCache();
		} else if(fromViewType == ViewType.CLASS_PICTURE) {
			appContext.setCurrTweetComment(currentTweetItem);
			appContext.flushTweetCache(currentTweetItem);
		}
	}
	
	/**
	 * Marks WeChat favorites "0" and other platforms "1" for the handler's toast choice, hides the
	 * keyboard after a Moments share, then posts.
	 */
	private void shareHandlerMsg(Platform plat, int what){
		Message msg = new Message();
		msg.what = what;
		if(plat instanceof WechatFavorite){
			msg.obj = "0";
		} else {
			msg.obj = "1";
		}
		
		// 分享到朋友圈后隐藏软键盘
		if (plat instanceof WechatMoments && imm != null) {
			try {
				imm.hideSoftInputFromWindow(shareTv.getWindowToken(), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tweetCommentHandler.sendMessage(msg);
	}
	
	/**
	 * Copy popup for the tweet text. While it shows, isLinkViewClick is false, so the long press
	 * does not also open a link; closing the popup turns links back on.
	 */
	private OnLongClickListener copyLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(final View tv) {
			isLinkViewClick = false;
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(TweetCommentView.this, tv);
			copyPopuWindow.setDismissListener(new WindowDismissListener(){
				@Override
				public void dismiss() {
					isLinkViewClick = true;
				}
				
			});
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
					// The visible text of the pressed view is copied after imageSpanUtils converts
					// it.
					clipboardManager.setText(imageSpanUtils.getImageSpan(((TextView)tv), false));
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}
	};
	
	/**
	 * Opens a tapped link only when no copy popup is showing, and always reports the tap as
	 * handled.
	 */
	private OnLinkClickListener linkListener = new OnLinkClickListener() {
		
		@Override
		public boolean onLinkClick(String link) {
			if (isLinkViewClick) {
				UIhelper.loadDateWithUrl(TweetCommentView.this, link, link);
			}
			return true;
		}
	};
	
	
	private boolean isLinkViewClick = true;

	/**
	 * Starts a vote refresh task unless one is running; mTaskListener clears the flag on both
	 * success and failure.
	 */
	private void createTask(String voteId) {
		if (!isRefreshVote) {
			RefreshVoteTask mTask = (RefreshVoteTask) 
					TaskFactory.getTaskInstance(this, 7);
			mTask.setTaskListener(mTaskListener);
			mTask.execute(voteId);
			isRefreshVote = true;
		}
	}
	
	private boolean isRefreshVote;

	/**
	 * Puts the refreshed vote on the tweet and redraws, or shows the failure cause.
	 */
	private TaskListener<VoteBean> mTaskListener = new TaskListener<VoteBean>() {

		@Override
		public void onSucess(VoteBean result) {
			isRefreshVote = false;
			Vote vote = result.getVote();
			if(vote!= null) {
				currentTweetItem.setVote(vote);
				showTweetCommentsView();
			}
		}

		@Override
		public void onFailed(AlbumConnectException e) {
			isRefreshVote = false;
			FoxToast.showWarning(TweetCommentView.this, e.getCause().getMessage(), 1000);
		}
		
	};
	
	/**
	 * Seeds the list with the comments cached on the tweet item, before the server page arrives.
	 */
	private void fillCommentList() {
		if (currentTweetItem != null) {
			tweetCommentItems.addAll(currentTweetItem.getTweetCommentItems());
		}
	}

	/**
	 * MsgObservable pushes arrive here; only Message payloads are posted, and their what code
	 * picks the comment or praise case in the handler.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof Message) {
			tweetCommentHandler.sendMessage((Message)data);
		}
	}
}
