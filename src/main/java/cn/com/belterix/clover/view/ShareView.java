/*
 * An Android screen that shows one tweet as a read-only card and lets the user add words and relay
 * (share) it. onCreate sets up the message editor, the exit warning and, for one host type, a
 * footer for choosing visibility, then starts loadTweetItemTask on the app executor. That task
 * picks the tweet from the source named by the view type extra and fetches its detail, posting to
 * tweetRelayHandler so that RelayAdapter draws the card on the main thread, once before the fetch
 * and once after it. Sending runs a Share task on the executor, which calls the relay service and
 * posts success or error back through the same handler. currentTweetItem, tweetItemDetial, visual
 * and selectedVoteIds are shared by the background tasks, the adapter and the listeners.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.InputHelper;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.MsgEditView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.exception.TweetException;
import cn.com.belterix.tweet.model.TweetItemDetial;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.tweet.service.TweetCommentService;
import cn.com.belterix.tweet.service.TweetService;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxBitmap;
import com.media.FoxMedia;
import com.tencent.stat.StatService;
import com.tools.ExceptionUtils;
import com.tools.FileUtils;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.FleafGallery;
import com.widget.GoogleGallery;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 转发
 */
public class ShareView extends FoxIocActivity implements MsgEditView.OnActionListener{
	public static final String TAG = "Clover-TweetCommentView";

	/**
	 * Position of the tweet in the app's shared tweet list, read from the "key_tweet_index" extra
	 * (default 0); used only when the screen was opened from MAIN.
	 */
	private int tweetIndex;
	/**
	 * Id returned by the relay service for the new tweet; it is also set on the TweetItem built
	 * for the request.
	 */
	private String relayTweetId;
	/**
	 * Guards against starting a second relay. It is set on the main thread in share() and cleared
	 * on a worker thread when Share fails, hence volatile. On success it stays true, so taps made
	 * before finish() takes effect are also ignored.
	 */
	private volatile boolean sharing;
	private BitmapManager bitmapManager;
	private AppContext appContext;
	private HeaderView headerView;

	/**
	 * Spinning animation played on ivLoading while a relay is being sent.
	 */
	@ViewInject(id = R.anim.circle)
	private Animation animCircle;
	/**
	 * List that holds the single tweet card and, for host type 4, the visibility footer.
	 */
	@ViewInject(id = R.id.view_tweet_comment_content_listview)
	private ListView lvContent;

	// 发布中
	@ViewInject(id = R.id.loading_box)
	private View vLoading;
	/**
	 * Spinner inside vLoading; showPublishView starts animCircle on it and hidePublishView clears
	 * it.
	 */
	@ViewInject(id = R.id.loading)
	private ImageView ivLoading;
	/**
	 * Created on the first showTweetView call and reused afterwards.
	 */
	private RelayAdapter adtCommentAdapter;

	/**
	 * Set on the executor thread by loadTweetItemTask before its first
	 * VIEW_STATE_TWEET_LOAD_SUCCESS is posted, so the adapter only reads it once a value is there.
	 */
	private TweetItem currentTweetItem;
	/**
	 * Null until the detail request returns. When it reports success, the adapter appends its
	 * content and share content to the shown words.
	 */
	private TweetItemDetial tweetItemDetial;
	private MsgEditView msgEditView;

	/**
	 * Values for Message.what on tweetRelayHandler. MyHandler has cases for ERROR,
	 * TWEET_LOAD_SUCCESS and RELAY_TWEET_SUCCESS of this group, plus FILE_FLUSH_RATE below; any
	 * other value goes straight to super.handleMessage.
	 */
	public static final int VIEW_STATE_ERROR = -1;
	public static final int VIEW_STATE_TWEET_LOAD_SUCCESS = 0;
	public static final int VIEW_STATE_RELAY_TWEET_SUCCESS = 1;
	public static final int VIEW_STATE_VOICE_DOWNLOAD_SUCCESS = 2;
	public static final int VIEW_STATE_VOICE_IN_COMMENT_DOWNLOAD_SUCCESS = 3;
	public static final int VIEW_STATE_COMMENT_PUBLISH_SUCCESS = 4;
	public static final int VIEW_STATE_PRAISE_SUCCESS = 5;
	public static final int VIEW_STATE_TWEET_DELETE_SUCCESS = 6;
	public static final int VIEW_STATE_COMMENT_DELETE_SUCCESS = 7;
	public static final int VIEW_STATE_VOTE_SUCCESS = 22;
	public static final int VIEW_STATE_VOTE_FAIL = 23;

	/**
	 * FILE_FLUSH_RATE makes the handler call flushDownloadRate, which redraws the progress from
	 * currFileLength and currFileTotalLength.
	 */
	public static final int VIEW_STATE_FILE_DOWNLOAD_SUCCESS = 41;
	public static final int VIEW_STATE_FILE_FLUSH_RATE = 42;

	/**
	 * Decides where loadTweetItemTask takes the tweet from; it is parsed in onCreate before that
	 * task is started.
	 */
	private ViewType fromViewType;

	// 文件下载界面
	@ViewInject(id = R.id.download_box)
	private View vFileDownload;
	/**
	 * Views of the download box. While vFileDownload is visible, onKeyDown shows the
	 * cancel-download dialog instead of the usual key handling.
	 */
	@ViewInject(id = R.id.widget_attachment_download_icon)
	private ImageView ivFileDownloadIcon;
	@ViewInject(id = R.id.widget_attachment_download_title)
	private TextView tvFileDownloadTitle;
	@ViewInject(id = R.id.widget_attachment_download_rate)
	private TextView tvFileDownloadRate;
	@ViewInject(id = R.id.widget_attachment_download_pb)
	private ProgressBar pbFileDownload;

	/**
	 * Bytes received so far and total bytes; flushDownloadRate turns them into text and a
	 * percentage.
	 */
	private long currFileLength = 0;
	private long currFileTotalLength = 0;

	/**
	 * Shown by onKeyDown while the download box is visible; its text carries currFile's name.
	 * onDestroy dismisses it and nulls it.
	 */
	private FoxConfirmDialog dialogCancelDownload;

	@Inject
	private HttpUtils httpUtils;
	@Inject
	private ExceptionUtils exceptionUtils;
	@Inject
	private TweetService tweetService;
	@Inject
	private TweetCommentService tweetCommentService;

	/**
	 * File whose name goes into the cancel-download dialog text.
	 */
	private FoxMedia currFile;
	//投票
	private String selectedVoteIds = null;
	/**
	 * Asks before leaving when the edit box still holds text; the positive button finishes, the
	 * negative one keeps editing.
	 */
	private FoxConfirmDialog dialogExitWarning;
	private FoxConfirmDialog dialogTweetDeleteConfirm;
	//笔记的所见所得
    private int visual = -1;
    /**
     * Visibility options shown in dialogVisual. The footer click rebuilds the list each time, and
     * the selected row index sets visual (index minus one).
     */
    private List <TagItem> visualDescriptionList;
    /**
     * Pick-one dialog over visualDescriptionList; it calls flush each time it is shown, after the
     * click handler has refilled the list.
     */
    private FoxListViewDialog dialogVisual;
    /**
     * Set only when the host type is 4, together with tvVisual and view; for other hosts they stay
     * null and visual stays -1.
     */
    private LinearLayout llVisual;
    private TextView tvVisual;
    private View view;
	
	/**
	 * The order of steps matters: fromViewType has to be parsed before loadTweetItem, because the
	 * task reads it. headerView is created after the task starts, but the task only reaches the UI
	 * through handler messages, which run on the main thread after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tweet_share);
		// From KITKAT on, InputHelper is attached with msgEditView's edit box as the focus target.
		// The box is read inside getFocusView only when that is called, so assigning msgEditView
		// later in this method is fine.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			InputHelper bugWork = InputHelper.assistActivity(this);
			bugWork.setTarget(new InputHelper.FocusTarget() {
				@Override
				public View getFocusView() {
					return msgEditView.getEtContent();
				}
			});
		}
		// The application is cast to AppContext; the executor, host, tweet list and bitmap manager
		// used throughout this screen all come from it.
		appContext = (AppContext) getApplication();
		bitmapManager = appContext.getBitmapManager();
		
		// The editor runs in RELAY mode with this activity as its listener; of its callbacks, only
		// onSendMessageClick does work here, and its send button is relabelled as publish.
		msgEditView = new MsgEditView(this);
		msgEditView.setViewType(ViewType.RELAY);
		msgEditView.onCreate(savedInstanceState);
		msgEditView.setOnActionListener(this);
		msgEditView
				.setSendButtonText(getResources().getString(R.string.publish_operate_text));

		// Positive hides and then finishes, which drops the typed text; negative only hides, so
		// the user goes back to editing.
		dialogExitWarning = new FoxConfirmDialog(this,
				R.string.view_comment_exit_warning_title,
				R.string.view_comment_exit_warning_content);
		dialogExitWarning.setOnPositiveButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dy, int which) {
						dialogExitWarning.hide();
						finish();
					}
				}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dy, int which) {
				dialogExitWarning.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now)
				.setNegativeButtonText(R.string.sys_continue_edit);

		// The extra must hold the exact name of a ViewType constant; Enum.valueOf throws for any
		// other string.
		fromViewType = Enum.valueOf(ViewType.class,
				getIntent().getExtras().getString("key_view_type"));

		if(null == fromViewType){
			fromViewType = ViewType.MAIN;
		}

		// Starts the background load; from here on the task may post to tweetRelayHandler at any
		// time.
		loadTweetItem();

		// Header is set up with the TWEET_COMMENT type; onResume, the error case and
		// showPublishView change its title afterwards.
		headerView = new HeaderView(this, ViewType.TWEET_COMMENT);
		headerView.onCreate(savedInstanceState);
        //所见所得
		visualDescriptionList = new ArrayList<>();
        // The adapter is built over the same visualDescriptionList that the footer click clears
        // and refills.
        ListDialogAdapter adtReceiver = new ListDialogAdapter(visualDescriptionList, false,this,false);
        dialogVisual = new FoxListViewDialog(this,R.string.operation, adtReceiver);
        dialogVisual.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
            @Override
            public void onDialogShow() {
                dialogVisual.flush();
            }

            @Override
            public void onDialogHide() {
            }
        })
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The row's position is shifted down by one to give the visual value: the first row
            // (0) gives -1, the default, and the fourth teacher row (3) gives 2. The label shows
            // that row's title plus the visibility suffix.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogVisual.dismiss();
                visual = position -1;
                tvVisual.setText(visualDescriptionList.get(position).getTitle() +  getString(R.string.view_note_publish_visual));
            }
        });
        // The visibility footer exists only when the host type is 4; for any other host visual
        // stays -1 and the relay goes out with that value.
        if(appContext.getHost().getType() == 4){
			view = LayoutInflater.from(this).inflate(R.layout.view_shareview_footer, null);
			llVisual = (LinearLayout) view.findViewById(R.id.view_note_publish_visual);
			tvVisual = (TextView) view.findViewById(R.id.view_note_publish_visual_text);
			// The footer is added in onCreate, while the adapter is only set later from a handler
			// message, so the footer is in place before setAdapter. Older ListView versions need
			// that order.
			lvContent.addFooterView(view);
			llVisual.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The list is rebuilt on every click: six options for the teacher role, five for
				 // student, and none for any other role, though the dialog is still shown.
				 visualDescriptionList.clear();
				 if("teacher".equals(appContext.getHostRole())){
					 visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_allschool)));
					 visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_me)));
					 visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
					 visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_all_teacher)));
					 visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_my_student)));
					 visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_teacher_visual_for_parent)));
				 }else if("student".equals(appContext.getHostRole())) {
					visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_all)));
					visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_visual_for_my_friend)));
					visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_teacher)));
					visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_classmate)));
					visualDescriptionList.add(new TagItem(getString(R.string.view_note_publish_student_visual_for_my_parent)));
				}
				dialogVisual.show();
			}
		 });
		 // The starting value comes from the essay default permission. Only 2 is kept, and its
		 // label matches the fourth teacher option, which the dialog also maps to 2; any other
		 // value is reset to -1 with the all-school label.
		 visual = appContext.getEssayDefaultPerm();
		 if(visual == 2){
			 tvVisual.setText(getString(R.string.view_note_publish_teacher_visual_for_all_teacher) + getString(R.string.view_note_publish_visual));
		 }else {
			 visual = -1;
			 tvVisual.setText(getString(R.string.view_note_publish_visual_for_allschool) + getString(R.string.view_note_publish_visual));
		 }
	  }
	}

	/**
	 * Runs the load on the app executor so the network call in loadTweetItemTask stays off the
	 * main thread.
	 */
	private void loadTweetItem() {
		appContext.getExecutor().execute(loadTweetItemTask);
	}

	/**
	 * Posts VIEW_STATE_TWEET_LOAD_SUCCESS twice: once right after the local tweet is picked, so
	 * the card shows at once, and again after the detail fetch, so the adapter redraws with the
	 * detail content appended. HttpException leaves the local card on screen; TweetException and a
	 * detail reporting failure both show an error and finish.
	 */
	private Runnable loadTweetItemTask = new Runnable() {
		@Override
		public void run() {
			tweetIndex = getIntent().getIntExtra("key_tweet_index", 0);

			// MAIN reads the shared tweet list at tweetIndex, USER_CENTER takes the app's temp
			// item, and the two others read a Serializable extra keyed by the constant's name.
			if (fromViewType == ViewType.MAIN) {
				currentTweetItem = appContext.getTweetItems().get(tweetIndex);
			} else if (fromViewType == ViewType.USER_CENTER) {
				currentTweetItem = ((AppContext) getApplication()).getTempTweetItem();
			} else if (fromViewType == ViewType.TWEET_COMMENT_AT_ME) {
				currentTweetItem = (TweetItem) getIntent().getSerializableExtra(ViewType.TWEET_COMMENT_AT_ME.toString());
			} else if (fromViewType == ViewType.CLASS_PICTURE) {
				currentTweetItem = (TweetItem) getIntent().getSerializableExtra(ViewType.CLASS_PICTURE.toString());
			}

			tweetRelayHandler.sendEmptyMessage(VIEW_STATE_TWEET_LOAD_SUCCESS);

			try {
				// Called with the host id, the tweet id and this activity. The result replaces
				// tweetItemDetial, which the adapter reads on the next redraw.
				tweetItemDetial = tweetService.loadTweetItemDetials(appContext
						.getHost().getId(), currentTweetItem.getId(),
						ShareView.this);
			} catch (HttpException e) {
				// A network failure only shows the error and returns; the activity stays open with
				// the card drawn from the local tweet.
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				return;
			} catch (TweetException e) {
				// A service failure shows the error and also closes the screen.
				e.printStackTrace();
				sendErrorMessage(e.getMessage());
				finish();
				return;
			}

			// A null detail skips this check and leaves the card as the local tweet alone. After
			// finish() here the second load message is still posted.
			if (tweetItemDetial != null && tweetItemDetial.getSuccess() == false) {
				sendErrorMessage(getString(R.string.view_comment_tweet_deleted));
				finish();
			}

			tweetRelayHandler.sendEmptyMessage(VIEW_STATE_TWEET_LOAD_SUCCESS);
		}
	};

	/**
	 * Both load messages reach this method on the main thread. The first call attaches a new
	 * adapter and the second only notifies it, so the card rebinds with the detail.
	 */
	private synchronized void showTweetView() {
		if (adtCommentAdapter == null) {
			adtCommentAdapter = new RelayAdapter();
			lvContent.setAdapter(adtCommentAdapter);
		} else {
			adtCommentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on the main thread after Share succeeds: shows the success toast, stops the spinner,
	 * resets visual to -1 and closes the screen.
	 */
	private void onTweetRelayedSucceed() {
		FoxToast.showToast(this, R.string.view_tweet_relay_success,
				Toast.LENGTH_SHORT);
		hidePublishView();
		visual = -1;
		finish();
	}

	/**
	 * Title switches to the sending text while the spinner runs; the error case and onResume put
	 * the relay title back.
	 */
	private void showPublishView() {
		headerView.setTitle(R.string.view_tweet_relay_sending);
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}

	private void hidePublishView() {
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
	}

	/**
	 * Can be called from any thread: the text travels in msg.obj and the handler shows it on the
	 * main thread.
	 */
	private void sendErrorMessage(String errorMsg) {
		Message msg = new Message();
		msg.what = VIEW_STATE_ERROR;
		msg.obj = errorMsg;
		tweetRelayHandler.sendMessage(msg);
	}

	private void showErrorMessage(String errorMsg) {
		FoxToast.showException(this, errorMsg, Toast.LENGTH_SHORT);
	}

	/**
	 * Created during field initialisation on the main thread, so the no-argument Handler
	 * constructor binds it to the main looper and every case below runs there.
	 */
	private Handler tweetRelayHandler = new MyHandler(this);

	/**
	 * Static, holding the activity only through a WeakReference, so queued messages do not keep
	 * the finished activity reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<ShareView> reference;

		public MyHandler(ShareView activity) {
			reference = new WeakReference<ShareView>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareView activity = reference.get();
			switch (msg.what) {
				// Shows the error, stops the spinner and restores the relay title. Since Share
				// clears sharing before posting the error, the user can tap send again.
				case VIEW_STATE_ERROR:
					String errorMsg = (String) msg.obj;
					activity.showErrorMessage(errorMsg);
					activity.hidePublishView();
					activity.headerView.setTitle(R.string.view_title_tweets_relay);
					break;
				case VIEW_STATE_TWEET_LOAD_SUCCESS:
					activity.showTweetView();
					break;
				case VIEW_STATE_RELAY_TWEET_SUCCESS:
					activity.onTweetRelayedSucceed();
					break;
				case VIEW_STATE_FILE_FLUSH_RATE:
					activity.flushDownloadRate();
					break;
			}
			// Every message, including codes with no case, is also passed to Handler's own
			// handleMessage.
			super.handleMessage(msg);
		}
	}

	/**
	 * Shows exactly one row, the current tweet. Its layout is either the plain or the relayed
	 * tweet card, chosen by whether the tweet refers to another tweet.
	 */
	class RelayAdapter extends BaseAdapter {
		/**
		 * Loaded once per adapter and reused on every bind; setBounds is called before each use
		 * because setCompoundDrawables draws nothing for a drawable without bounds.
		 */
		private Drawable teacherRoleImage = getResources().getDrawable(R.drawable.icon_role_teacher);
		private Drawable paiseLikedImage = getResources().getDrawable( R.drawable.icon_praise_gray_small_love);
		private Drawable paiseImage = getResources().getDrawable(R.drawable.icon_praise_gray_small);

		private ImageSpanUtils imageSpanUtils = new ImageSpanUtils();

		@Override
		public int getCount() {
			// Always one row, so getView only ever handles position 0.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return currentTweetItem;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private static final int VIEW_TYPE_TWEET = 0;
		private static final int VIEW_TYPE_TWEET_TRANSMIT = 1;
		private static final int VIEW_TYPE_COMMRNT = 2;

		/**
		 * Row 0 is type 0 without a referred tweet and type 1 with one. With getCount fixed at 1,
		 * type 2 is not returned.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return (currentTweetItem.getReferedTweet() == null) ? VIEW_TYPE_TWEET
						: VIEW_TYPE_TWEET_TRANSMIT;
			}
			return VIEW_TYPE_COMMRNT;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType can return, so that ListView recycles a view
			// only into a row with the same layout.
			return 3;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 动态获取对象
			TweetHolder tweetHolder = null;
			switch (position) {
				case 0:
					// The holder is filled once per inflated view and kept in its tag. Because
					// recycling follows the view type, a reused convertView always has the layout
					// for the current type.
					if (convertView == null) {
						tweetHolder = new TweetHolder();
						if (getItemViewType(position) == VIEW_TYPE_TWEET) {
							convertView = getLayoutInflater().inflate( R.layout.item_tweet, null);
						} else if (getItemViewType(position) == VIEW_TYPE_TWEET_TRANSMIT) {
							convertView = getLayoutInflater().inflate(
									R.layout.item_tweet_transmit, null);
						}
						// 推文
						tweetHolder.praiseContainer = convertView.findViewById(R.id.item_tweet_praise_comment_box);
						tweetHolder.btnComment = (Button) convertView
								.findViewById(R.id.item_tweet_write_comment);
						tweetHolder.btnCommentCount = (Button) convertView
								.findViewById(R.id.item_tweet_comment_count);
						tweetHolder.btnPraise = (Button) convertView
								.findViewById(R.id.item_tweet_praise);
						tweetHolder.ggPictures = (GoogleGallery) convertView
								.findViewById(R.id.item_tweet_pictures);
						tweetHolder.ivMetal = (ImageView) convertView
								.findViewById(R.id.item_tweet_metal);
						tweetHolder.llAttachments = (LinearLayout) convertView
								.findViewById(R.id.item_tweet_attachments);
						tweetHolder.llCommentBrief = (LinearLayout) convertView
								.findViewById(R.id.item_tweet_comment_brief);
						tweetHolder.llCommentsPreview = (LinearLayout) convertView
								.findViewById(R.id.item_tweet_comment_brife);
						tweetHolder.llCard = (LinearLayout) convertView
								.findViewById(R.id.item_tweet_card);
						tweetHolder.rivOwenerPhoto = (ImageView) convertView
								.findViewById(R.id.item_tweet_photo);
						tweetHolder.rivVoicePlay = (ImageView) convertView
								.findViewById(R.id.item_tweet_voice_play);
						tweetHolder.rlPictureGallery = (RelativeLayout) convertView
								.findViewById(R.id.item_tweet_picture_gallery);
						tweetHolder.rlVoice = (RelativeLayout) convertView
								.findViewById(R.id.item_tweet_voice);
						tweetHolder.tvCommentContent = (TextView) convertView
								.findViewById(R.id.item_tweet_comment_brief_content);
						tweetHolder.tvOwenerName = (TextView) convertView
								.findViewById(R.id.item_tweet_username);
						tweetHolder.tvFunction = (TextView) convertView
								.findViewById(R.id.item_tweet_function);
						tweetHolder.tvPublishDate = (TextView) convertView
								.findViewById(R.id.item_tweet_publish_date);
						tweetHolder.tvVoiceLength = (TextView) convertView
								.findViewById(R.id.item_tweet_voice_length);
						tweetHolder.tvVoicePlayCount = (TextView) convertView
								.findViewById(R.id.item_tweet_voice_play_count);
						tweetHolder.tvWords = (TextView) convertView
								.findViewById(R.id.item_tweet_words);
						tweetHolder.ugCommentsBrief = (FleafGallery) convertView
								.findViewById(R.id.item_tweet_comments);

						// The referred-tweet views are looked up only in the relayed layout and
						// stay null otherwise. They are read only when getReferedTweet is
						// non-null, which is exactly the relayed type.
						if (getItemViewType(position) == VIEW_TYPE_TWEET_TRANSMIT) {
							tweetHolder.tvReferedName = (TextView) convertView
									.findViewById(R.id.item_tweet_transmit_username);
							tweetHolder.tvReferedWords = (TextView) convertView
									.findViewById(R.id.item_tweet_transmit_words);
						}

						// 投票
						tweetHolder.vVote = convertView
								.findViewById(R.id.item_tweet_vote);
						tweetHolder.llVoteItems = (LinearLayout) convertView
								.findViewById(R.id.item_tweet_vote_items);
						tweetHolder.rgVoteItems = (RadioGroup) convertView
								.findViewById(R.id.item_tweet_vote_radio_buttons);
						tweetHolder.tvVoteTotalCount = (TextView) convertView
								.findViewById(R.id.item_tweet_vote_total_count);
						tweetHolder.vVoteButtonBox = convertView
								.findViewById(R.id.item_tweet_vote_button_box);
						tweetHolder.tvVoteLimit = (TextView) convertView
								.findViewById(R.id.item_tweet_vote_limit);
						tweetHolder.btnVote = (Button) convertView
								.findViewById(R.id.item_tweet_vote_button);

						convertView.setTag(tweetHolder);
					} else {
						tweetHolder = (TweetHolder) convertView.getTag();
					}

					// The praise and comment box is hidden on this screen.
					tweetHolder.praiseContainer.setVisibility(View.GONE);

					// The name gets a trailing space. A student with a class name shows as "Name
					// (Class) " instead.
					tweetHolder.tvOwenerName.setText(currentTweetItem
							.getOwenerName() + " ");

					if ("student".equals(currentTweetItem.getRole())
							&& !StringUtils.isEmpty(currentTweetItem
							.getClassName())) {
						tweetHolder.tvOwenerName.setText(currentTweetItem
								.getOwenerName() + " (" + currentTweetItem.getClassName() + ") ");
					}

					// tvFunction priority: a referred tweet shows the relay label, a vote or a
					// non-empty title then replaces it with the title, and a medal further down
					// hides the label.
					if (currentTweetItem.getReferedTweet() != null) {
						tweetHolder.tvFunction.setVisibility(View.VISIBLE);
						tweetHolder.tvFunction
								.setText(getString(R.string.item_tweet_transmit_name_noparam));
					} else {
						tweetHolder.tvFunction.setVisibility(View.GONE);
					}

					final Vote vote = currentTweetItem.getVote();

					if (vote != null
							|| !StringUtils.isEmpty(currentTweetItem.getTweetTitle())) {
						tweetHolder.tvFunction.setVisibility(View.VISIBLE);
						tweetHolder.tvFunction.setText(currentTweetItem
								.getTweetTitle());

					}

					// Clears the role icon first, because a recycled view may still carry the
					// teacher icon from an earlier bind.
					tweetHolder.tvOwenerName.setCompoundDrawables(null, null, null, null);
					// "老师"的特殊显示方式
					if ("teacher".equals(currentTweetItem.getRole())) {
						teacherRoleImage.setBounds(0, 0, teacherRoleImage.getMinimumWidth(),
								teacherRoleImage.getMinimumHeight());
						tweetHolder.tvOwenerName.setCompoundDrawables(null, null, teacherRoleImage, null);
					}

					tweetHolder.rivOwenerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// Without a photo the default avatar is set; otherwise the avatar URL is built
					// from the host and the photo id.
					if (currentTweetItem.getPhoto() == null) {
						tweetHolder.rivOwenerPhoto.setImageResource(R.drawable.photo_default);
					} else {
						bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(),
								currentTweetItem.getPhoto().getId()), tweetHolder.rivOwenerPhoto);
					}

					if (StringUtils.isEmpty(currentTweetItem.getWords())) {
						tweetHolder.tvWords.setVisibility(View.GONE);
					} else {
						// Until the detail loads, or when it reports failure, the words view shows
						// only the tweet's own words.
						if (tweetItemDetial != null && tweetItemDetial.getSuccess() && tweetItemDetial.getContent() != null) {
							// The detail content is appended right after the words with no
							// separator, and ImageSpanUtils renders the joined text.
							imageSpanUtils.setImgTextView(tweetHolder.tvWords, currentTweetItem.getWords() + tweetItemDetial.getContent().toString());
						} else {
							imageSpanUtils.setImgTextView(tweetHolder.tvWords, currentTweetItem.getWords());
						}
						tweetHolder.tvWords.setVisibility(View.VISIBLE);
					}

					// All three branches below put this same date in the date view; only the medal
					// branch also shows the medal image, loaded from assets by its URL.
					String dateStr = DateUtils.getDateToStr(currentTweetItem.getCreateDate().getTime());

					FoxBitmap metal = currentTweetItem.getMetal();
					if (metal != null && !StringUtils.isEmpty(metal.getUrl())) {
						tweetHolder.tvFunction.setVisibility(View.GONE);

						tweetHolder.ivMetal.setVisibility(View.VISIBLE);
						bitmapManager.loadBitmapFromAssets(metal.getUrl(),
								tweetHolder.ivMetal);
						tweetHolder.tvPublishDate.setText(dateStr);
					} else if (currentTweetItem.getReferedTweet() != null) {
						tweetHolder.ivMetal.setVisibility(View.GONE);
						tweetHolder.tvPublishDate.setText(dateStr);
					} else {
						tweetHolder.ivMetal.setVisibility(View.GONE);
						tweetHolder.tvPublishDate.setText(dateStr);
					}

					// The gallery has a fixed set of child image views; each one is shown, filled
					// or hidden according to how many pictures the tweet has.
					if (!CollectionUtils.isEmpty(currentTweetItem.getPictures())) {
						tweetHolder.rlPictureGallery.setVisibility(View.VISIBLE);

						for (int i = 0; i < tweetHolder.ggPictures
								.getChildCount(); i++) {
							ImageView view = (ImageView) tweetHolder.ggPictures
									.getChildAt(i);
							view.setScaleType(ImageView.ScaleType.CENTER_CROP);
							final int pictureIndex = i;
							// The click handler keeps this child's index and opens the gallery
							// viewer at that picture over the tweet's full picture list.
							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									UIhelper.showPicInGallery(
											ShareView.this, GalleryType.tweetImages.getType(),
											pictureIndex, currentTweetItem .getPictures());
								}
							});
							// A single picture loads its full picture URL in the first child; with
							// more pictures each child loads a thumbnail URL. Cached tweets load
							// from the local URI in both cases.
							if (currentTweetItem.getPictures().size() == 1) {
								if (i == 0) {
									view.setVisibility(View.VISIBLE);
									if (currentTweetItem.isCache()) {
										bitmapManager.loadBitmapFromLocal(
												currentTweetItem.getPictures().get(0).getUri(), view);
									} else {
										bitmapManager.displayImage(
												Constants.buildPictureUrl(httpUtils.getHost(),
														currentTweetItem.getPictures().get(0)), view);
									}
								} else {
									view.setVisibility(View.GONE);
								}
							} else if (i < currentTweetItem.getPictures().size() ) {
								view.setVisibility(View.VISIBLE);
								if (currentTweetItem.isCache()) {
									bitmapManager.loadBitmapFromLocal(
											currentTweetItem.getPictures().get(i).getUri(), view);
								} else {
									bitmapManager.displayImage(
											Constants.buildThumbPictureUrl(httpUtils.getHost(),
													currentTweetItem.getPictures().get(i)), view);
								}
							} else {
								view.setVisibility(View.GONE);
							}
						}
						tweetHolder.ggPictures.postInvalidate();
					} else {
						tweetHolder.rlPictureGallery.setVisibility(View.GONE);
						// An emotion id from 51 to 59 is shown as one image in the first child,
						// taken from EMOTIONS_NORMAL at id minus 51; id 53, for example, uses
						// index 2.
						if(currentTweetItem.getEmotionId() >= 51
								&& currentTweetItem.getEmotionId() <= 59) {
							tweetHolder.rlPictureGallery.setVisibility(View.VISIBLE);
							for (int i = 0; i < tweetHolder.ggPictures.getChildCount(); i++) {
								ImageView view = (ImageView) tweetHolder.ggPictures
										.getChildAt(i);
								view.setScaleType(ImageView.ScaleType.FIT_CENTER);
								if (i == 0) {
									view.setVisibility(View.VISIBLE);
									view.setImageResource(
											EmotionUtils.EMOTIONS_NORMAL[
													currentTweetItem.getEmotionId() - 51]);
								} else {
									view.setVisibility(View.GONE);
								}
							}
						}
					}
					// The praise count is shown as text; the icon next to it depends on isLove.
					tweetHolder.btnPraise.setText(currentTweetItem .getPraiseCount() + "");

					if (currentTweetItem.isLove()) {
						paiseLikedImage.setBounds(0, 0, paiseLikedImage.getMinimumWidth(), paiseLikedImage.getMinimumHeight());
						tweetHolder.btnPraise.setCompoundDrawables(paiseLikedImage, null, null, null);
					} else {
						paiseImage.setBounds(0, 0, paiseImage.getMinimumWidth(), paiseImage.getMinimumHeight());
						tweetHolder.btnPraise.setCompoundDrawables(paiseImage, null, null, null);
					}

					// On this screen the comment button, the comment brief and its gallery are
					// hidden, and only the comment count is shown.
					tweetHolder.btnComment.setVisibility(View.GONE);
					tweetHolder.llCommentsPreview.setVisibility(View.VISIBLE);
					tweetHolder.llCommentBrief.setVisibility(View.GONE);
					tweetHolder.ugCommentsBrief.setVisibility(View.GONE);
					tweetHolder.btnCommentCount.setVisibility(View.VISIBLE);
					tweetHolder.btnCommentCount.setText(currentTweetItem
						.getCommentsCount() + "");

					// For a voice tweet the play count and length are shown, but the play icon is
					// disabled here.
					if (currentTweetItem.getVoice() != null) {
						tweetHolder.rlVoice.setVisibility(View.VISIBLE);
						tweetHolder.tvVoicePlayCount.setText(getString(R.string.item_tweet_voice_play_count, currentTweetItem.getVoicePlayCount()));

						String voiceLengthStr = DateUtils.formatTimeLong(
								currentTweetItem.getVoice().getLength(), 12);
						tweetHolder.tvVoiceLength.setText(voiceLengthStr);
						tweetHolder.rivVoicePlay.setEnabled(false);
					} else {
						tweetHolder.rlVoice.setVisibility(View.GONE);
					}

					tweetHolder.llCard.setClickable(false);

					List<Attachment> attachments = currentTweetItem.getAttachments();
					// Attachment views are cleared before they are rebuilt, so the second load
					// message does not add them twice. Only the last one gets no bottom margin.
					if (!CollectionUtils.isEmpty(attachments)) {
						tweetHolder.llAttachments.setVisibility(View.VISIBLE);
						tweetHolder.llAttachments.removeAllViews();
						for (int i = 0; i < attachments.size(); i++) {
							boolean isLast = (i == attachments.size() - 1);
							tweetHolder.llAttachments
							.addView(createAttachmentView(attachments.get(i), isLast));
						}
					} else {
						tweetHolder.llAttachments.setVisibility(View.GONE);
					}

					// A non-empty getNone on the referred tweet is shown in the words view and the
					// name is hidden. Otherwise the name is shown with the referred words,
					// extended by the detail's share content once that has loaded.
					if(currentTweetItem.getReferedTweet() != null) {
						if (!StringUtils.isEmpty(currentTweetItem.getReferedTweet().getNone())) {
							tweetHolder.tvReferedWords.setVisibility(View.VISIBLE);
							tweetHolder.tvReferedWords.setText(currentTweetItem.getReferedTweet().getNone());
							tweetHolder.tvReferedName.setVisibility(View.GONE);
						} else {
							tweetHolder.tvReferedName.setVisibility(View.VISIBLE);
							tweetHolder.tvReferedName.setText(currentTweetItem .getReferedTweet().getOwenerName());

							if (StringUtils.isEmpty(currentTweetItem .getReferedTweet().getWords())) {
								tweetHolder.tvReferedWords.setVisibility(View.GONE);
							} else {
								tweetHolder.tvReferedWords.setVisibility(View.VISIBLE);
								if (tweetItemDetial != null && tweetItemDetial.getSuccess()
										&& tweetItemDetial.getShareContent() != null) {
									imageSpanUtils.setImgTextView(tweetHolder.tvReferedWords,
											currentTweetItem.getReferedTweet().getWords()
											+ tweetItemDetial.getShareContent().toString());
								} else {
									imageSpanUtils.setImgTextView(tweetHolder.tvReferedWords,
											currentTweetItem.getReferedTweet().getWords());
								}
							}
					   }
				  }
					// Without a vote, or when the vote has no answers, the vote view is hidden and
					// break leaves the switch, so nothing below runs.
					if (vote != null && !CollectionUtils.isEmpty(vote.getAnswerList())) {
						tweetHolder.vVote.setVisibility(View.VISIBLE);
					} else {
						tweetHolder.vVote.setVisibility(View.GONE);
						break;
					}

					// 投票
					if (vote.isShowResult()) {
						// 已经显示了投票结果
						tweetHolder.vVoteButtonBox.setVisibility(View.GONE);
						// Results mode: per-answer percentages go into llVoteItems, the radio
						// group and button box are hidden, and the vote button's listener is
						// cleared.
						tweetHolder.tvVoteTotalCount.setVisibility(View.VISIBLE);
						tweetHolder.rgVoteItems.setVisibility(View.GONE);
						tweetHolder.llVoteItems.setVisibility(View.VISIBLE);
						// 清空事件
						tweetHolder.btnVote.setOnClickListener(null);
						tweetHolder.llVoteItems.removeAllViews();
						// Each result row is built with the answer's count and the vote's total,
						// which createVoteItemView turns into a percentage.
						for (Vote.VoteItem voteItem : vote.getAnswerList()) {
							View voteItemView = createVoteItemView(vote.getId(), voteItem.getId(),
									voteItem.getTitle(), voteItem.getCount(), vote.getCount(),
									vote.isShowResult(), false);
							if(voteItemView != null) {
								tweetHolder.llVoteItems.addView(voteItemView);
							}
						}
						tweetHolder.tvVoteTotalCount.setText(getString(R.string.item_tweet_vote_total_count, vote.getCount()));
					} else {
						// Type 0 is single choice, drawn as radio buttons in rgVoteItems with a
						// limit of 1. Type 1 is multiple choice, drawn as checkboxes in
						// llVoteItems. Any other type leaves the vote views as they were.
						if (vote.getType() == 0) {
							tweetHolder.vVoteButtonBox
							.setVisibility(View.VISIBLE);
							tweetHolder.tvVoteTotalCount
							.setVisibility(View.GONE);
							tweetHolder.llVoteItems.setVisibility(View.GONE);
							tweetHolder.rgVoteItems.setVisibility(View.VISIBLE);

							tweetHolder.tvVoteLimit
							.setText(getString(
									R.string.item_tweet_vote_limit, 1));

							// Removed before the options are added, so rebinding does not repeat
							// them.
							tweetHolder.rgVoteItems.removeAllViews();

							for (Vote.VoteItem voteItem : vote.getAnswerList()) {
								View voteItemView = createVoteItemView(vote.getId(), voteItem.getId(),
										voteItem.getTitle(), voteItem.getCount(), vote.getCount(),
										vote.isShowResult(), false);

								if(voteItemView != null) {
									tweetHolder.rgVoteItems.addView(voteItemView);
								}
							}

							// While isVoting is set, the button is disabled, shows the voting text
							// and has its listener cleared.
							if (currentTweetItem.isVoting()) {
								tweetHolder.btnVote.setEnabled(false);
								tweetHolder.btnVote.setText(R.string.item_tweet_voting);
								tweetHolder.btnVote.setOnClickListener(null);
							} else {
								tweetHolder.btnVote.setEnabled(true);
								tweetHolder.btnVote.setText(R.string.item_tweet_vote);
							}
						} else if (vote.getType() == 1) {
							tweetHolder.vVoteButtonBox
							.setVisibility(View.VISIBLE);
							tweetHolder.tvVoteTotalCount
							.setVisibility(View.GONE);
							tweetHolder.llVoteItems
							.setVisibility(View.VISIBLE);
							tweetHolder.rgVoteItems.setVisibility(View.GONE);

							// An answer limit of -1 leaves the limit text empty; any other value
							// is shown in the limit string.
							if (vote.getAnswerLimit() == -1) {
								tweetHolder.tvVoteLimit.setText("");
							} else {
								tweetHolder.tvVoteLimit.setText(getString(R.string.item_tweet_vote_limit, vote.getAnswerLimit()));
							}

							tweetHolder.llVoteItems.removeAllViews();

							for (Vote.VoteItem voteItem : vote.getAnswerList()) {
								View voteItemView = createVoteItemView(vote.getId(), voteItem.getId(),
										voteItem.getTitle(), voteItem.getCount(), vote.getCount(),
										vote.isShowResult(), true);

								if(voteItemView != null) {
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
							}
						}
					}
			}
			return convertView;
		}

		/*
		 * 创建一个附件视图
		 */
		private View createAttachmentView(Attachment attachment,
				boolean isLast) {
			// Inflated with no parent, so the view has no layout params yet and the branch below
			// makes MATCH_PARENT by WRAP_CONTENT params. Types not listed keep the layout's
			// default icon background.
			View convertView = ShareView.this.getLayoutInflater().inflate(
					R.layout.item_attachment, null);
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

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView
					.getLayoutParams();
			if (null == params) {
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}

			if (!isLast) {
				params.bottomMargin = getResources().getDimensionPixelSize(
						R.dimen.padding_small);
			} else {
				params.bottomMargin = 0;
			}
			convertView.setLayoutParams(params);
			return convertView;
		}

		// 创建投票选项的视图
		// 单选：isMultiple=false
		// 多选：isMultiple=true
		private View createVoteItemView(final String voteId, final String voteItemId,
				String voteItemTitle, int voteItemCount, int voteTotalCount, boolean showResult,
				boolean isMultiple) {

			View convertView = null;

			// Results give a title, bar and percent row. Otherwise a single-choice answer is a
			// RadioButton and a multiple-choice answer is a CheckBox, each checked when its id is
			// in selectedVoteIds.
			if (showResult) {
				convertView = LayoutInflater.from(ShareView.this).inflate( R.layout.item_vote, null);
				TextView tvTitle = (TextView) convertView
						.findViewById(R.id.item_vote_title);
				ProgressBar pb = (ProgressBar) convertView
						.findViewById(R.id.item_vote_pb);
				TextView tvPersent = (TextView) convertView
						.findViewById(R.id.item_vote_persent);

				tvTitle.setText(getString(R.string.item_tweet_vote_item_title,
						voteItemTitle, voteItemCount));

				if (voteTotalCount > 0) {
					// Integer percent, rounded down: 7 of 30 votes gives 700 / 30 = 23, shown as
					// "23%". A total of 0 shows 0% to avoid dividing by zero.
					int persent = voteItemCount * 100 / voteTotalCount;
					pb.setProgress(persent);
					tvPersent.setText(persent + "%");
				} else {
					pb.setProgress(0);
					tvPersent.setText("0%");
				}
			} else {
				if (!isMultiple) {
					RadioButton rb = (RadioButton) LayoutInflater.from(ShareView.this)
							.inflate(R.layout.item_horizontal_radiobutton, null);
					rb.setText(voteItemTitle);
					rb.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					// Single choice stores only one id in selectedVoteIds, with no comma. This
					// test compares whole ids, so an id that is part of another id does not show
					// as checked.
					if (!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")) {
						rb.setChecked(true);
					}

					// Checking stores just this id. The RadioGroup unchecks the others and the
					// uncheck event is ignored, so the last checked id is the one kept.
					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								selectedVoteIds = voteItemId;
							}
						}
					});

					convertView = rb;
				} else {
					if(isMultiple){
						CheckBox cb = (CheckBox) LayoutInflater.from(ShareView.this).inflate(
								R.layout.item_horizontal_checkbox, null);
						cb.setText(voteItemTitle);
						cb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

						// In multiple choice, selectedVoteIds is a list with a comma after each
						// id, such as "a,b,". Wrapping it as ",a,b,," makes the search for ",b,"
						// match whole ids only.
						if (!StringUtils.isEmpty(selectedVoteIds) && ("," + selectedVoteIds + ",").contains("," + voteItemId + ",")) {
							cb.setChecked(true);
						}

						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
								// 在voteItemId后面加上","
								if (isChecked) {
									// The first check gives "a,". Checking b then finds no ",b,"
									// in ",a," and gives "a,b,"; an id already in the list is not
									// added again.
									if (StringUtils.isEmpty(selectedVoteIds)) {
										selectedVoteIds = voteItemId + ",";
									} else if (!("," + selectedVoteIds).contains("," + voteItemId + ",")) {
										selectedVoteIds = selectedVoteIds .concat(voteItemId + ",");
									}
								} else {
									// Removing a from "a,b,": ",a,b," becomes ",b,", and dropping
									// the leading comma gives "b,". Removing the only id, "b,",
									// leaves an empty string.
									selectedVoteIds = ("," + selectedVoteIds).replace("," + voteItemId + ",", ",").substring(1);
								}
							}
						});
					    convertView = cb;
					}
				}
			}
			return convertView;
		}

		/**
		 * Per-card cache of the views found in getView, kept in the card's tag.
		 */
		class TweetHolder {
			public ImageView rivOwenerPhoto;
			public ImageView rivVoicePlay;
			public ImageView ivMetal;

			public LinearLayout llAttachments;
			public LinearLayout llCommentBrief;
			public LinearLayout llCommentsPreview;
			public LinearLayout llCard;
			public RelativeLayout rlPictureGallery;
			public RelativeLayout rlVoice;
			private View praiseContainer;
			public TextView tvOwenerName;
			public TextView tvFunction;
			public TextView tvPublishDate;
			public TextView tvWords;
			public TextView tvCommentContent;
			public TextView tvVoicePlayCount;
			public TextView tvVoiceLength;
			public TextView tvReferedName;
			public TextView tvReferedWords;
			public Button btnComment;
			public Button btnCommentCount;
			public Button btnPraise;
			public FleafGallery ugCommentsBrief;
			public GoogleGallery ggPictures;
			// 投票
			public View vVote;
			public LinearLayout llVoteItems;
			public RadioGroup rgVoteItems;
			public TextView tvVoteTotalCount;
			public View vVoteButtonBox;
			public TextView tvVoteLimit;
			public Button btnVote;
		}
	}

	/**
	 * The typed text is used as both the title and the words. visual is read when Share runs, so a
	 * change made after sending is not included.
	 */
	private TweetItem createTweet(String word) {
		TweetItem t = new TweetItem();
		t.setTitle(word);
		t.setWords(word);
        t.setVisual(visual);
		return t;
	}

	/**
	 * messageClassify is not used. The spinner is shown even when share then ignores the tap
	 * because a relay is already running.
	 */
	@Override
	public void onSendMessageClick(String text, int messageClassify) {
		showPublishView();
		share(text);
	}


	private void share(String text) {
		// A tap while a relay request is still running is ignored.
		if (sharing) return;
		sharing = true;
		appContext.getExecutor().execute(new Share(text));
	}

	/**
	 * Runs on the app executor with the text captured at tap time.
	 */
	private class Share implements Runnable{
		String words;
		
		private Share(String words) {
			this.words = words;
		}
		
		@Override
		public void run() {
			TweetItem t = createTweet(words);
	    	try {
		    	// visual is sent both inside the tweet and as a separate argument. Both failure
		    	// paths clear sharing before posting the error, so the user can retry.
		    	relayTweetId = tweetService.relay(appContext.getHost().getId(), currentTweetItem.getId(), t, visual);
		    	t.setId(relayTweetId);
	    	} catch (TweetException e) {
				e.printStackTrace();
				sharing = false;
				sendErrorMessage(e.getMessage());
				return;
			} catch (HttpException e) {
				e.printStackTrace();
				sharing = false;
				sendErrorMessage(e.getMessage());
				return;
			}
			// Announces the new tweet with this broadcast action, then posts success so the
			// handler can toast and finish.
			Intent intent = new Intent("cn.com.belterix.Message.TWEET_HAS_NEW");
			sendBroadcast(intent);
			tweetRelayHandler.sendEmptyMessage(VIEW_STATE_RELAY_TWEET_SUCCESS);
		}
	}

	@Override
	protected void onResume() {
		// Each resume resets the title to the relay text and starts page tracking under that name;
		// onPause ends tracking with the same name, so the two calls pair up.
		headerView.setTitle(R.string.view_title_tweets_relay);
		StatService.trackBeginPage(this, getString(R.string.view_title_tweets_relay));
		super.onResume();
	}

	@Override
	protected void onPause() {
		StatService.trackEndPage(this, getString(R.string.view_title_tweets_relay));
		super.onPause();
	}

	/**
	 * Open dialogs are dismissed and their fields nulled before the activity is destroyed, so no
	 * dialog window outlives it.
	 */
	@Override
	protected void onDestroy() {
		if (null != dialogCancelDownload) {
			dialogCancelDownload.dismiss();
			dialogCancelDownload = null;
		}
		if (null != dialogExitWarning) {
			dialogExitWarning.dismiss();
			dialogExitWarning = null;
		}
		if (dialogTweetDeleteConfirm != null) {
			dialogTweetDeleteConfirm.dismiss();
			dialogTweetDeleteConfirm = null;
		}
		super.onDestroy();
	}

	/**
	 * msgEditView gets the key first. If it does not take the key, any key shows the
	 * cancel-download dialog while the download box is visible, and Back with typed text shows the
	 * exit warning; in both cases the key counts as handled. Everything else goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (!msgEditView.onKeyDown(keyCode, event)) {
			if (vFileDownload.getVisibility() == View.VISIBLE) {
				dialogCancelDownload.setContent(getString(
						R.string.file_download_cancel_content,
						currFile.getFileName()));
				dialogCancelDownload.show();
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& !StringUtils.isEmpty(msgEditView.getEtContent().getText()
							.toString())) {
				dialogExitWarning.show();
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}
		return handled;
	}

	/**
	 * Shows "current / total" sizes and a percentage: 512 of 2048 bytes gives 25. The division is
	 * done in long before the cast, and a total of 0 leaves the progress at 0.
	 */
	private void flushDownloadRate() {
		String strTotal = FileUtils.formatFileSize(currFileTotalLength);
		String strCurr = FileUtils.formatFileSize(currFileLength);
		tvFileDownloadRate.setText(getString(R.string.file_download_length,
				strCurr, strTotal));

		int progress = 0;
		if (currFileTotalLength > 0) {
			progress = (int) (currFileLength * 100 / currFileTotalLength);
		}

		pbFileDownload.setProgress(progress);
	}

	/**
	 * Supplies the bean file name to FoxIocActivity.
	 */
	@Override
	public String getBeanLocation() {
		return "beans.xml";
	}

	@Override
	public Class<?> getViewClass() {
		return getClass();
	}

	/**
	 * The remaining MsgEditView callbacks do nothing on this screen; sending is the only action
	 * this screen handles.
	 */
	@Override
	public void onMessageChanged(CharSequence s, int start, int before,
			int count) {
	}
	@Override
	public void onMessageInputBoxSelected() {
	}

	@Override
	public void onVoiceRecordingStart() {
	}

	@Override
	public void onVoiceRecordingCancle() {
	}

	@Override
	public void onVoiceRecordingComplete() {
	}

	@Override
	public void onPictureAttachmentClick() {
	}

	@Override
	public void onCameraAttachmentClick() {
	}

	@Override
	public void onVideoAttachmentClick() {
	}

	@Override
	public void onCameraShootingAttachmentClick() {
	}

	@Override
	public void onCommentsClick() {
	}

	@Override
	public void onLocationAttachmentClick() {
	}

	@Override
	public void onBusinessCardAttachmentClick() {
	}

	@Override
	public void onFacetimeAttachmentClick() {
	}

}
