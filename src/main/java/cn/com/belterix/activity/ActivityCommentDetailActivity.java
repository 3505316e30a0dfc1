/*
 * Shows one activity comment above its replies in a pull-to-refresh list, plays the voice clip
 * held by mTweetItem, and lets the user reply and delete their own comment or replies. onCreate
 * gathers the comment, builds the dialogs, sets the adapter and requests page 1; each network
 * call's listener then updates mReplyList, the comment's reply count and the list. Player
 * callbacks record the voice state on mTweetItem and repaint the header row. On exit the caller
 * gets result 1 with the replies in ActivityConstant.tempList after a change, 2 after the comment
 * is deleted, else RESULT_CANCELED.
 */
package cn.com.belterix.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.activity.api.ActivityApiImpl;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.CommentBean;
import cn.com.belterix.activity.bean.ReplyBackBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.tweet.ViewSoftInput;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.torrevio.view.BaseActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the header row's reply count, its delete text and the bottom
 * reply bar. It is also the AppContext send listener that receives the text typed in
 * ViewSoftInput.
 */
public class ActivityCommentDetailActivity extends BaseActivity implements View.OnClickListener, OnSendMessageListener {

	//评论详细页面-非评论相关
	private Context mContext;
	/**
	 * Read from the static ActivityConstant.tempTweetItem, not from the intent; onDestroy clears
	 * that static when the screen closes, so it must be set before this screen starts.
	 */
	private TweetItem mTweetItem;
	private AppContext mApplication;
	private CommentBean mLastCommentBean;															//点击进来的评论数据
	private List<BriefReplyBean> mReplyList;														//回复评论列表
	private boolean hadChanged;																		//页面数据是否有变化(返回时候需要刷新activity数据)
	private long activityId;

	//评论详细页面-头部布局
	private HeaderView mHeaderView;
	private HttpUtils httpUtils;
	private List<FoxBitmap> mListBitmap;															//图片集合
	private BitmapManager bitmapManager;
	private ImageSpanUtils imageSpanUtils;															//处理表情的工具类
	private FoxListViewDialog mOperateDialog;														//操作 dialog
	private TextView tv_reply_detais_name, tv_reply_detais_time, tv_reply_detais_reply, tv_reply_detais_delete;//用户名,时间,回复数,删除按钮
	private LinkTextView tv_reply_detais_content;
	private ImageView iv_reply_detais_icon;
	private LinearLayout ll_reply_detais_reply;													//回复的数目
	private RelativeLayout rl_play_record_box;													//语音相关父布局
	private GoogleGallery gg_reply_detais_pictures;												//图片相关布局
	private MyCommentDetailAdapter mAdapter;
	private FoxConfirmDialog mDialogDeleteWarning;												//删除评论警示 dialog

	//评论详细页面-语音相关
	private static final int FAST_CHANGE_PROGRESS = 15;
	/**
	 * Seek bar position in seconds, captured when a drag starts. It is -1 until the first drag,
	 * and the release handler does not seek while it is -1.
	 */
	private int mTrackProgress = -1;
	private TextView tv_past, tv_remain;
	private SeekBar sb_play_seekbar;
	private ImageView iv_play_fast_backword, iv_play, iv_voice_loading, iv_play_fast_forward;
	public AnimationDrawable animVoiceLoading;

	//评论详细页面-评论相关
	private View firstView;																		//评论 listview 第一个item(头部布局)
	private BaseTask<Void, CheckSucceedBean>deleteCommentTask, deleteReplyTask;					//删除评论,删除回复
	private LoadingDialog mLoadingDialog;
	private List<TagItem>mOperationsList;														//删除 dialog 数据源
	private TagItem deleteTag;																	//删除 dialog 删除按钮
	/**
	 * mCurrentPage counts from 1. REPLY_LIMIT also ends paging: a page that returns fewer replies
	 * than the limit marks the list as having no more data.
	 */
	private int mCurrentPage = 1, REPLY_LIMIT = 10;												//当前页数,每页条数
	private BaseTask<Void, ReplyBackBean>replyCommentTask;										//回复评论
	private BaseTask<Void, List<BriefReplyBean>> requestReplyListTask;							//回复评论列表
	@Bind(R.id.rl_comment_detail) RelativeLayout rl_comment_detail;								//整页布局
	@Bind(R.id.rl_reply_bottom) RelativeLayout rl_reply_bottom;									//底部回复布局
	@Bind(R.id.rlv_comment_detail) RefreshListView rlv_comment_detail;							//刷新 listview
	/**
	 * -1 targets the original comment. Any other value is an index into mReplyList, and the reply
	 * at that index supplies the target id sent by repleyComment.
	 */
	private int mCurrentReplyPosition = -1;														//当前回复列表所在的位置(点击回复的时候需要)
	/**
	 * Index into mReplyList, not a list position. The background delete reads it when the task
	 * runs, and the success handler removes that index only if it is still in range.
	 */
	private int mCurrentDeletePosition;															//当前要被删除数据的位置(点击删除的时候需要)

	private boolean canReply = false;															//是否可以回复

	/**
	 * The current user's id as a string. It is compared with author ids through Long.parseLong, so
	 * it must hold a decimal number.
	 */
	private String mUid;
	//获取网络请求数据
	private ActivityApiImpl api = new ActivityApiImpl();

	//页面初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_details_main);
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		initView(savedInstanceState);														//初始化头部
		//获取数据
		mApplication = (AppContext) getApplication();
		mContext = this;
		// Taken from a static handoff slot, which a recreated activity (after a rotation) finds
		// still set; initLastPagerData dereferences it.
		mTweetItem = ActivityConstant.tempTweetItem;
		bitmapManager = AppContext.getInstance().getBitmapManager();
		mUid = mApplication.getHost().getId();
		// The extra key is spelled "ativityId". When it is absent the id is 0, and deleteComment
		// sends that value as the activity id.
		activityId = getIntent().getLongExtra("ativityId", 0l);
		// When this is false, the bottom bar stays hidden and tapping the reply count does
		// nothing.
		canReply = getIntent().getBooleanExtra("canReply", false);
		// The comment must be present in the intent, because initMedia, the header row and every
		// request dereference it.
		mLastCommentBean = (CommentBean) getIntent().getSerializableExtra("activity_bean_comment_detail");
		imageSpanUtils = new ImageSpanUtils();
		mReplyList = new ArrayList<BriefReplyBean>();
		// Player callbacks reach mMediaplayerListener from here until onDestroy unbinds it.
		mApplication.bindPlayerListener(mMediaplayerListener);								//音频监听
		mLoadingDialog = new LoadingDialog(this);											//删除中 Dialog
		mLoadingDialog.setCanceledOnTouchOutside(false);									//点击外部不可取消
		initWarningDialog();																//删除评论警示 Dialog
		// Without this registration, text sent from ViewSoftInput would never reach onSend and
		// repleyComment.
		AppContext.getInstance().setOnSendMessageListener(this);							//发送文字输入回调
		// This call must come after mLastCommentBean is read, because it walks that comment's
		// attachments.
		initMedia();																		//主要处理图片集合
		initDeleteDialog();																	//删除 Dialog
		//设置数据
		if (canReply) {
			rl_reply_bottom.setVisibility(View.VISIBLE);
			rl_reply_bottom.setOnClickListener(this);
		} else {
			rl_reply_bottom.setVisibility(View.GONE);
		}
		rlv_comment_detail.setOnTaskDoingListener(new MyTaskDoingListener());
		rlv_comment_detail.setOnItemClickListener(new MyItemClickListener());
		rlv_comment_detail.setOnItemLongClickListener(new MyItemLongClickListener());
		// The first call creates the adapter. With mReplyList still empty, the list shows the
		// comment row plus the empty-state row until page 1 arrives.
		changeUI();
		requestReplyList();
	}

	//初始化头部
	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.REQLY_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.discuss_detail));
		mHeaderView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
			@Override
			public boolean onClick(View view) {
				// The header back button applies the same result rules as the back key in
				// onKeyDown.
				if (hadChanged) {
					ActivityConstant.tempList = mReplyList;
					ActivityCommentDetailActivity.this.setResult(1);
				} else {
					ActivityCommentDetailActivity.this.setResult(Activity.RESULT_CANCELED);
				}
				finish();
				return false;
			}
		});
	}

	//构建删除 Dialog
	private void initWarningDialog(){
		mDialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.delete_this_comment);
        // Confirming starts deleteComment. The negative button only hides the dialog, so the
        // delete text can show it again.
        mDialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				deleteComment();
			}
		}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mDialogDeleteWarning.hide();
			}
		}).setPositiveButtonText(R.string.sys_exit_now).setNegativeButtonText(R.string.sys_continue_edit);
	}

	//页面销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Kept while a rotation recreates the screen, which reads it again in onCreate.
		if (isFinishing())
			ActivityConstant.tempTweetItem = null;
		AppContext.getInstance().unbindPlayerListener(mMediaplayerListener);
	}

	//构建 Dialog[仅一项(删除按钮)]
	private void initDeleteDialog() {
		mOperationsList = new ArrayList<TagItem>();
		deleteTag = new TagItem(getString(R.string.delete));
		// This is the dialog's only entry. A tapped row is matched against deleteTag by equals,
		// then deleteReply acts on the index the long-click handler stored.
		mOperationsList.add(deleteTag);
		ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false, this, false);
		mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
		mOperateDialog.setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {

			@Override
			public void onDialogShow() {
				mOperateDialog.flush();
			}

			@Override
			public void onDialogHide() {
			}
		}).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TagItem operationItem = mOperationsList.get(position);
				mOperateDialog.dismiss();
				if (deleteTag.equals(operationItem)) {
					deleteReply();
				}
			}
		});
	}

	//回复评论(更新UI页面)
	private void changeReplyUI(ReplyBackBean replyBack) {
		// Builds a fresh list with the server's new reply first and the loaded replies after it.
		// For example, [A, B] plus new reply C becomes [C, A, B]. The count label reads the
		// comment's count, which onSuccess increments before calling here.
		List<BriefReplyBean> newList = new ArrayList<BriefReplyBean>();
		newList.add(replyBack.getComment());
		if (mReplyList != null) {
			for (BriefReplyBean bean : mReplyList) {
				newList.add(bean);
			}
		}
		mReplyList = newList;
		tv_reply_detais_reply.setText(String.valueOf(mLastCommentBean.getCommentCount()));
		mAdapter.notifyDataSetChanged();							//刷新评论列表(点击回复的时候)
	}

	//弹出软键盘
	private void showSoftKeybroad() {
		showSoftKeybroad(-1);
	}

	private void showSoftKeybroad(int position) {
		// The target is stored before the input screen opens, because the typed text arrives later
		// through onSend, which reads mCurrentReplyPosition at that point.
		mCurrentReplyPosition = position;
		Intent intent = new Intent(this, ViewSoftInput.class);
		intent.putExtra("id", 0);
		intent.putExtra("sendType", 1);
		intent.putExtra("isPublishButton", true);
		startActivity(intent);
	}

	//改变交互界面
	private void changeUI() {
		if (mAdapter == null) {
			mAdapter = new MyCommentDetailAdapter();
			rlv_comment_detail.setAdapter(mAdapter);
		} else {
			// Later calls redraw the rows and set the header's count label to the number of
			// replies loaded so far.
			mAdapter.notifyDataSetChanged();
			tv_reply_detais_reply.setText(mReplyList.size() + "");
		}
	}

	//处理多媒体
	private void initMedia() {
		// Keeps only attachments whose type is "image", in their original order. With no
		// attachments mListBitmap stays null, and the header row then hides the gallery.
		List<FoxBitmap> attachments = mLastCommentBean.getAttachments();
		if (attachments != null && !attachments.isEmpty()) {
			mListBitmap = new ArrayList<FoxBitmap>();
			for (FoxBitmap fox : attachments) {
				String type = fox.getType();
				if ("image".equals(type)) {
					mListBitmap.add(fox);
				}
			}
		}
	}

	//初始化 item1(原始评论)
	private void initLastPagerData() {
		//顶部
		tv_reply_detais_name.setText(mLastCommentBean.getName());																	//name
		// The dateline is in seconds; multiplying by 1000L in long arithmetic gives milliseconds
		// without int overflow.
		tv_reply_detais_time.setText(DateUtils.getDateToStr(mLastCommentBean.getDateline() * 1000L));								//time
		tv_reply_detais_content.setLinkText(imageSpanUtils, mLastCommentBean.getContent());											//content
		tv_reply_detais_content.setOnLongClickListener(mCopyLongClickListener);														//复制
		final long uid = mLastCommentBean.getUid();																					//删除
		long parseLong = Long.parseLong(mUid);
		// The delete text appears only when the comment's author id equals the current user's id.
		if (uid == parseLong) {
			tv_reply_detais_delete.setVisibility(View.VISIBLE);
			tv_reply_detais_delete.setOnClickListener(this);
		} else {
			tv_reply_detais_delete.setVisibility(View.GONE);
		}
		if (mReplyList == null) {
			tv_reply_detais_reply.setText("0");
		} else {
			tv_reply_detais_reply.setText(mLastCommentBean.getCommentCount() + "");
		}
		ll_reply_detais_reply.setOnClickListener(this);
		//头像
		final String name = mLastCommentBean.getName();
		// The avatar URL is built from the author's numeric id. A tap on the avatar opens that
		// author's signature screen with the id and name.
		String url = Constants.buildAvatarUrl(httpUtils.getHost(), uid + "");
		bitmapManager.displayAvatarImage(url, iv_reply_detais_icon);
		iv_reply_detais_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("key_user_center_id", uid + "");
				intent.putExtra(SignatureActivity.NAME, name);
				intent.setClass(ActivityCommentDetailActivity.this, SignatureActivity.class);
				startActivity(intent);
			}
		});
		//语音
		if (mTweetItem.getVoice() == null)
			rl_play_record_box.setVisibility(View.GONE);
		else {
			// This runs each time row 0 is bound, so the controls are rebuilt from the state
			// stored on mTweetItem. Duration and progress are in seconds and become the seek bar's
			// max and position. For example, a 90 s clip played to 30 s gets max 90 and progress
			// 30.
			rl_play_record_box.setVisibility(View.VISIBLE);
			int duration = (int) mTweetItem.getVoice().getDuration();
			tv_remain.setText(StringUtils.secondsToString(duration));
			sb_play_seekbar.setMax(duration);
			int progress = mTweetItem.getVoice().getProgress();
			tv_past.setText(StringUtils.secondsToString(progress));
			sb_play_seekbar.setProgress(progress);
			// A clip that is still loading shows the spinner in place of the play button, with
			// both skip buttons disabled until onVoiceStart enables them.
			if (mTweetItem.getVoiceState()==MediaState.PREPARING){
				iv_voice_loading.setVisibility(View.VISIBLE);
				iv_play.setVisibility(View.GONE);
				animVoiceLoading = (AnimationDrawable) iv_voice_loading.getBackground();
				if (animVoiceLoading != null && !animVoiceLoading.isRunning()) {
					animVoiceLoading.start();
				}
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
			} else if (mTweetItem.getVoiceState()==MediaState.PLAYING){
				iv_play.setImageResource(R.drawable.pause_icon);
				iv_play_fast_backword.setEnabled(true);
				iv_play_fast_forward.setEnabled(true);
			} else if (mTweetItem.getVoiceState()==MediaState.READY){
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
			}
			sb_play_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seeks only while playing, by the drag's net change in seconds converted to
					// milliseconds. A drag from 10 to 25 forwards 15000 ms, a drag from 25 to 10
					// rewinds 15000 ms, and no change does nothing.
					if (mTrackProgress != -1) {
						if (mTweetItem.getVoiceState() == MediaState.PLAYING) {
							int deltaProgress = seekBar.getProgress() - mTrackProgress;
							if (deltaProgress > 0)
								getMediaPlayerInstance().forward(deltaProgress * 1000);
							else if (deltaProgress < 0)
								getMediaPlayerInstance().rewind(-deltaProgress * 1000);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					mTrackProgress = seekBar.getProgress();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}

			});
			iv_play_fast_backword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Rewinds 15 s, or back to the start when fewer than 15 s have played. At 10 s
					// it rewinds 10000 ms; at 40 s it rewinds 15000 ms.
					if (mTweetItem.getVoiceState() == MediaState.PLAYING) {
						int playedLength = mTweetItem.getVoice().getProgress();
						if (playedLength - FAST_CHANGE_PROGRESS < 0)
							getMediaPlayerInstance().rewind(playedLength * 1000);
						else
							getMediaPlayerInstance().rewind(FAST_CHANGE_PROGRESS * 1000);
					}
				}
			});
			iv_play_fast_forward.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mTweetItem.getVoiceState() == MediaState.PLAYING) {
						int playedLength = mTweetItem.getVoice().getProgress();
						int totalLength = (int) mTweetItem.getVoice().getDuration();
						// Forwards 15 s, or only to the end when less remains. For a 60 s clip at
						// 50 s it forwards 10000 ms; at 20 s it forwards 15000 ms.
						if (playedLength + FAST_CHANGE_PROGRESS > totalLength)
							getMediaPlayerInstance().forward((totalLength - playedLength) * 1000);
						else
							getMediaPlayerInstance().forward(FAST_CHANGE_PROGRESS * 1000);
					}
				}
			});
			iv_play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Taps are ignored while the clip is preparing, so no second play request goes
					// out during loading.
					if (mTweetItem.getVoiceState() != MediaState.PREPARING) {
						playAudio();
					}
				}
			});
		}
		//图片集合
		if (mListBitmap != null && !mListBitmap.isEmpty()){
			gg_reply_detais_pictures.setVisibility(View.VISIBLE);
			// Each child ImageView of the gallery shows the thumbnail at its own index, or is
			// hidden when there are fewer images. With 4 children and 2 images, children 2 and 3
			// are hidden. A tap opens the full gallery at that index over the whole image list.
			for (int i = 0; i < gg_reply_detais_pictures.getChildCount(); i++) {
				ImageView view = (ImageView) gg_reply_detais_pictures.getChildAt(i);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				final int pictureIndex = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						UIhelper.showPicInGallery(ActivityCommentDetailActivity.this, GalleryType.tweetImages.getType(), pictureIndex, mListBitmap);
					}
				});
				FoxBitmap foxBitmap;
				if (i < mListBitmap.size()) {
					view.setVisibility(View.VISIBLE);
					foxBitmap = mListBitmap.get(i);
					String buildThumbPictureUrl = Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap);
					bitmapManager.displayImage(buildThumbPictureUrl, view);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}else {
			gg_reply_detais_pictures.setVisibility(View.GONE);
		}
	}

	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		// The player belongs to the application and is shared with other screens, so it may
		// currently be bound to another item's audio.
		return mApplication.getOpenMediaPlayer();
	}

	public void playAudio() {
		// If the player is playing another item, it is rebound to this one and restarted. If it is
		// playing this item, or has no bound source, it pauses. If nothing is playing, this item
		// is bound and played.
		if (getMediaPlayerInstance().isPlaying()) {
			if (getMediaPlayerInstance().getBindedAudioSource() != null && getMediaPlayerInstance().getBindedAudioSource() != mTweetItem) {
				getMediaPlayerInstance().bindAudioSource(mTweetItem);
				getMediaPlayerInstance().play();
			} else {
				getMediaPlayerInstance().pause();
			}
		} else {
			getMediaPlayerInstance().bindAudioSource(mTweetItem);
			getMediaPlayerInstance().play();
		}
	}

	/**behavior about media player*/
	private MediaplayerListener<TweetItem> mMediaplayerListener = new MediaplayerListener<TweetItem>() {
		@Override
		public boolean onVoiceStart() {
			// The new state is stored on mTweetItem even when the header row is off screen, so the
			// next bind of row 0 redraws the controls from it. Widget updates run only when
			// checkVisible holds, because the widget fields are set only once row 0 has been
			// bound.
			ActivityCommentDetailActivity.this.mTweetItem.setVoiceState(MediaState.PLAYING);
			if (checkVisible()) {
				if (firstView != null) {
					iv_play.setVisibility(View.VISIBLE);
					iv_play.setImageResource(R.drawable.pause_icon);
					// Once playback begins, the loading spinner stops and is hidden, and the play
					// button returns showing the pause icon.
					if (iv_voice_loading.getVisibility() == View.VISIBLE) {
						if (animVoiceLoading.isRunning())
							animVoiceLoading.stop();
						iv_voice_loading.setVisibility(View.GONE);
					}
					iv_play_fast_backword.setEnabled(true);
					iv_play_fast_forward.setEnabled(true);
				}
			}
			return true;
		}

		@Override
		public void onVoiceStop(TweetItem t) {
			ActivityCommentDetailActivity.this.mTweetItem.setVoiceState(MediaState.READY);
			if (checkVisible()) {
				// A stop resets the seek bar and elapsed time to zero and disables both skip
				// buttons until the next start.
				sb_play_seekbar.setProgress(0);
				tv_past.setText("0:00");
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
				iv_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.play_icon);
				if (iv_voice_loading.getVisibility() == View.VISIBLE) {
					if (animVoiceLoading.isRunning())
						animVoiceLoading.stop();
					iv_voice_loading.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onVoiceProgress(int second) {
			// Stores the played second on the voice, where the header and the fast buttons read it.
			// A comment without a voice has none to store (another screen's voice may be playing).
			if (ActivityCommentDetailActivity.this.mTweetItem.getVoice() != null)
				ActivityCommentDetailActivity.this.mTweetItem.getVoice().setProgress(second);
			if (checkVisible()) {
				if (firstView != null) {
					sb_play_seekbar.setProgress(second);
					tv_past.setText(StringUtils.secondsToString(second));
				}
			}
		}

		@Override
		public void onVoicePause() {
			ActivityCommentDetailActivity.this.mTweetItem.setVoiceState(MediaState.PAUSED);
			if (checkVisible()) {
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
				iv_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.play_icon);
			}
		}

		@Override
		public boolean onVoicePrepare() {
			ActivityCommentDetailActivity.this.mTweetItem.setVoiceState(MediaState.PREPARING);
			if (checkVisible()) {
				if (firstView != null) {
					iv_play.setVisibility(View.GONE);
					iv_voice_loading.setVisibility(View.VISIBLE);
					// The animation is fetched here when still null, because this callback can
					// arrive before initLastPagerData ever took its preparing branch.
					if (animVoiceLoading == null)
						animVoiceLoading = (AnimationDrawable) iv_voice_loading.getBackground();
					if (animVoiceLoading != null && !animVoiceLoading.isRunning()) {
						animVoiceLoading.start();
					}
				}
			}
			return true;
		}

		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(mContext, R.string.ex_audio_is_broken,Toast.LENGTH_SHORT);
		}

		@Override
		public void onVoiceChanged() {
		}
	};

	//判断第一页(原始评论)是否可见
	private boolean checkVisible() {
		// True when list position 1, which holds the original comment under the offset the click
		// handlers use, lies within the visible range. First 0 and last 5 give true; first 2 gives
		// false.
		int HEADER_NUM = 1;
		return HEADER_NUM <= rlv_comment_detail.getLastVisiblePosition() && rlv_comment_detail.getFirstVisiblePosition() <= HEADER_NUM;
	}

	//软键盘回调(发送)
	@Override
	public void onSend(Map<String, Object> datas) {
		// Both entries must be present. Only a true sendFlag posts the reply, using the target
		// stored by showSoftKeybroad.
		String words = (String) datas.get("words");
		boolean sendFlag = (Boolean) datas.get("sendFlag");
		if (sendFlag) {
			repleyComment(words);
		}
	}

	//删除原始评论
	private void deleteComment() {
		// The loading dialog is shown before the request and hidden in both the success and the
		// failure callbacks.
		showLoadingDialog();
		// A delete still running from an earlier tap is cancelled with interruption before the
		// field is replaced.
		if (deleteCommentTask!=null && deleteCommentTask.getStatus()==AsyncTask.Status.RUNNING) {
			deleteCommentTask.cancel(true);
		}
		deleteCommentTask = new BaseTask<Void, CheckSucceedBean>(){

			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean tempDatas = null;
				try {
					tempDatas = api.deleteComment(activityId, mLastCommentBean.getId());
				} catch (Exception e) {
					// An error is passed on through publishProgress rather than thrown, and the
					// task then returns null.
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		deleteCommentTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>(){

			@Override
			public void onSuccess(CheckSucceedBean result) {
				hideLoadingDialog();
				// A success finishes the screen. A non-null refusal shows the server's message,
				// and a null result shows the generic failure text.
				if (result!=null && result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT);
					// Result 2 tells the caller that the comment itself is gone.
					ActivityCommentDetailActivity.this.setResult(2);
					ActivityCommentDetailActivity.this.finish();
				}else if (result != null) {
					FoxToast.showToast(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT);
				}else {
					FoxToast.showToast(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//评论回复
	private void repleyComment(String words) {
		// The flag is set before the request is sent, so leaving the screen hands back the reply
		// list even if this reply fails.
		hadChanged = true;
		final long replyId;
		long tmpReplyId = -1;
		// With no target the id stays -1, meaning a reply to the comment itself. Otherwise it is
		// the id of the reply at the stored index.
		if (mCurrentReplyPosition != -1) {
			BriefReplyBean bean = mReplyList.get(mCurrentReplyPosition);
			tmpReplyId = bean.getId();
		}
		// The value is copied into a final local so the background task can capture it.
		replyId = tmpReplyId;
		if (replyCommentTask!=null && replyCommentTask.getStatus()==AsyncTask.Status.RUNNING) {
			replyCommentTask.cancel(true);
		}
		replyCommentTask = new BaseTask<Void, ReplyBackBean>() {
			@Override
			protected ReplyBackBean doInBackground(Void... params) {
				ReplyBackBean tempDatas = null;
				try {
					tempDatas = api.replyComment(mLastCommentBean.getId(), words, replyId);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		replyCommentTask.setTaskListener(new BaseTask.TaskListener<ReplyBackBean>(){

			@Override
			public void onSuccess(ReplyBackBean result) {
				if (result!=null && result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.reply_success, Toast.LENGTH_SHORT);
					// The count is incremented before changeReplyUI, because that method displays
					// it.
					mLastCommentBean.setCommentCount(mLastCommentBean.getCommentCount()+1);
					changeReplyUI(result);
				}else if (result != null && !StringUtils.isEmpty(result.getMessage())) {
					FoxToast.showToast(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				}else {
					FoxToast.showToast(getApplicationContext(), R.string.reply_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		replyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//获取评论数据
	private void requestReplyList() {
		if (requestReplyListTask!=null && requestReplyListTask.getStatus()==AsyncTask.Status.RUNNING) {
			requestReplyListTask.cancel(true);
		}
		requestReplyListTask = new BaseTask<Void, List<BriefReplyBean>>() {
			@Override
			protected List<BriefReplyBean> doInBackground(Void... params) {
				List<BriefReplyBean> tempDatas = null;
				try {
					// Requests one page of replies for this comment. Page 3 with a limit of 10,
					// for example, asks for the third block of 10.
					tempDatas = api.requestReplyList(mLastCommentBean.getId(), mCurrentPage, REPLY_LIMIT);
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		requestReplyListTask.setTaskListener(new BaseTask.TaskListener<List<BriefReplyBean>>(){

			@Override
			public void onSuccess(List<BriefReplyBean> result) {
				rlv_comment_detail.refreshingDataComplete();
				if (result!=null && !result.isEmpty()) {
					List<BriefReplyBean> list = result;
					// Page 1 replaces the list, as after a pull-to-refresh; later pages are
					// appended to it.
					if (mCurrentPage == 1)
						mReplyList = list;
					else
						mReplyList.addAll(list);
					changeUI();
					rlv_comment_detail.loadMoreDataComplete();
					// A short page ends paging. With a limit of 10, a page of 4 replies marks the
					// list as having no more data.
					if (list.size() < REPLY_LIMIT)
						rlv_comment_detail.noMoreDataToBeLoaded();
				}else {
					// A null or empty page also ends loading and stops further load-more requests.
					rlv_comment_detail.loadMoreDataComplete();
					rlv_comment_detail.noMoreDataToBeLoaded();
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				rlv_comment_detail.refreshingDataComplete();
				rlv_comment_detail.loadMoreDataComplete();
				// For example, a failed load of page 3 sets the page back to 2, so the next
				// load-more asks for page 3 again. Page 1 is never lowered.
				if (mCurrentPage > 1)
					mCurrentPage--;
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		requestReplyListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//删除评论回复
	private void deleteReply() {
		// The flag is set before the server answers, as in repleyComment.
		hadChanged = true;
		if (deleteReplyTask!=null && deleteReplyTask.getStatus()==AsyncTask.Status.RUNNING) {
			deleteReplyTask.cancel(true);
		}
		deleteReplyTask = new BaseTask<Void, CheckSucceedBean>() {
			@Override
			protected CheckSucceedBean doInBackground(Void... params) {
				CheckSucceedBean tempDatas = null;
				try {
					// The stored index is read on the background thread when the task runs, not
					// when the delete was chosen.
					tempDatas = api.deleteReply(mReplyList.get(mCurrentDeletePosition).getId());
				} catch (Exception e) {
					publishProgress(new HttpConnectException(e.getMessage()));
				}
				return tempDatas;
			}
		};
		deleteReplyTask.setTaskListener(new BaseTask.TaskListener<CheckSucceedBean>(){

			@Override
			public void onSuccess(CheckSucceedBean result) {
				if (result!=null && result.isSuccess()) {
					FoxToast.showToast(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT);
					// The index is removed only if it is still in range. The comment's count is
					// then decremented, and changeUI redraws the list and the count label.
					if (mCurrentDeletePosition < mReplyList.size())
						mReplyList.remove(mCurrentDeletePosition);
					mLastCommentBean.setCommentCount(mLastCommentBean.getCommentCount()-1);
					changeUI();
				}else {
					FoxToast.showToast(getApplicationContext(), R.string.delete_fail, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(HttpConnectException exception) {
				FoxToast.showException(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		deleteReplyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private void showLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	}

	private void hideLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.hide();
		}
	}

	//点击交互
	@Override
	public void onClick(View v) {
		// Tapping the count also needs canReply. The bottom bar only receives this listener when
		// canReply is true, which onCreate checks.
		switch (v.getId()) {
			case R.id.ll_reply_detais_reply:
				if (canReply) {
					showSoftKeybroad();
				}
				break;
			case R.id.tv_reply_detais_delete:
				mDialogDeleteWarning.show();
				break;
			case R.id.rl_reply_bottom:
				showSoftKeybroad();
				break;
			default:
				break;
		}
	}

	//点击后退刷新界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen with the same results as the header button; other keys
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hadChanged) {
				ActivityConstant.tempList = mReplyList;
				setResult(1);
			} else {
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	//评论详情 adapter
	private class MyCommentDetailAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The comment row is always present. An empty list adds one "no comment" row, and
			// otherwise there is one row per reply. For example, 3 replies give 4 rows.
			return mReplyList == null ? 1 : (mReplyList.size() == 0) ? 2 : mReplyList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// 第 0 项为原始评论,回复从第 1 项开始
			return position > 0 && position <= mReplyList.size() ? mReplyList.get(position - 1) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			View view;
			if (position == 0) {																	//item1 原始评论
				// The header row's view is inflated once and reused, so its widgets and the player
				// state shown in it persist while it scrolls away.
				if (firstView == null)
					firstView = View.inflate(mContext, R.layout.comment_detail_first_item, null);
				// The widget fields are fetched again on every bind, and initLastPagerData then
				// refreshes the texts and reattaches all header listeners.
				iv_reply_detais_icon = (ImageView) ViewHolderUtil.get(firstView, R.id.iv_reply_detais_icon);
				tv_reply_detais_name = (TextView) ViewHolderUtil.get(firstView, R.id.tv_reply_detais_name);
				tv_reply_detais_time = (TextView) ViewHolderUtil.get(firstView, R.id.tv_reply_detais_time);
				tv_reply_detais_content = (LinkTextView) ViewHolderUtil.get(firstView, R.id.tv_reply_detais_content);
				gg_reply_detais_pictures = (GoogleGallery) ViewHolderUtil.get(firstView, R.id.gg_reply_detais_pictures);
				ll_reply_detais_reply = (LinearLayout) ViewHolderUtil.get(firstView, R.id.ll_reply_detais_reply);
				tv_reply_detais_reply = (TextView) ViewHolderUtil.get(firstView, R.id.tv_reply_detais_reply);//回复字
				tv_reply_detais_delete = (TextView) ViewHolderUtil.get(firstView, R.id.tv_reply_detais_delete);
				rl_play_record_box = (RelativeLayout) ViewHolderUtil.get(firstView, R.id.rl_play_record_box);
				tv_past = (TextView) ViewHolderUtil.get(firstView, R.id.tv_past);
				tv_remain = (TextView) ViewHolderUtil.get(firstView, R.id.tv_remain);
				sb_play_seekbar = (SeekBar) ViewHolderUtil.get(firstView, R.id.sb_play_seekbar);
				iv_play_fast_backword = (ImageView) ViewHolderUtil.get(firstView, R.id.iv_play_fast_backword);
				iv_play = (ImageView) ViewHolderUtil.get(firstView, R.id.iv_play);
				iv_voice_loading = (ImageView) ViewHolderUtil.get(firstView, R.id.iv_voice_loading);
				iv_play_fast_forward = (ImageView) ViewHolderUtil.get(firstView, R.id.iv_play_fast_forward);
				initLastPagerData();
				view = firstView;
			} else if (mReplyList.size() == 0) {													//暂无评论
				view = View.inflate(mContext, R.layout.item_no_content, null);
				TextView tvNo = (TextView) ViewHolderUtil.get(view, R.id.tv_no_content);
				tvNo.setText(getString(R.string.no_comment_new));
			} else {																				//评论列表
				if (converView == null)
					converView = View.inflate(mContext, R.layout.reply_detail_item, null);
				TextView tvContent = (TextView) ViewHolderUtil.get(converView, R.id.tv_reply_detail_item_content);
				// When the lookup yields no content view, the recycled view is not a reply row, so
				// a fresh reply layout is inflated.
				if (tvContent == null) {
					converView = View.inflate(mContext, R.layout.reply_detail_item, null);
					tvContent = (TextView) ViewHolderUtil.get(converView, R.id.tv_reply_detail_item_content);
				}
				ImageView ivIcon = (ImageView) ViewHolderUtil.get(converView, R.id.iv_reply_detail_icon);
				TextView tvName = (TextView) ViewHolderUtil.get(converView, R.id.tv_reply_detail_name);
				TextView tvTime = (TextView) ViewHolderUtil.get(converView, R.id.tv_reply_detais_item_time);
				// Row p shows reply p - 1, because row 0 is the original comment.
				BriefReplyBean bean = mReplyList.get(position-1);
				final long uid = bean.getUid();
				final String name = bean.getName();
				String url = Constants.buildAvatarUrl(httpUtils.getHost(), uid+"");
				bitmapManager.displayAvatarImage(url, ivIcon);
				ivIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.putExtra("key_user_center_id", uid+"");
						intent.putExtra(SignatureActivity.NAME, name);
						intent.setClass(mContext, SignatureActivity.class);
						mContext.startActivity(intent);
					}
				});
				tvName.setText(bean.getName());
				tvTime.setText(DateUtils.getDateToStr(bean.getCreateDate() * 1000L));
				String replyContent = bean.getContent();
				// A reply that targets another reply is formatted with the target's name through a
				// string resource that takes the name and the content.
				if (!StringUtils.isEmpty(bean.getReplyName())) {
					replyContent = getString(R.string.item_tweet_comment_reply_content, bean.getReplyName(), replyContent);
				}
				imageSpanUtils.setImgTextView(tvContent, replyContent);
				tvContent.setOnLongClickListener(mCopyLongClickListener);
				view = converView;
			}
			return view;
		}
		
	}

	//长按复制文字
	private View.OnLongClickListener mCopyLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View tv) {
			// The popup is anchored to the pressed text view. Its action copies that view's text,
			// as returned by imageSpanUtils.getImageSpan, to the clipboard.
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(mContext, tv);
			copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(imageSpanUtils.getImageSpan((TextView) tv, false));
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			// Returning true consumes the long press.
			return true;
		}
	};

	//刷新监听
	private class MyTaskDoingListener implements RefreshListView.OnTaskDoingListener{

		@Override
		public void refreshingData(RefreshListView view) {
			// A refresh restarts at page 1 and re-enables load-more, which a short or empty page
			// may have turned off.
			mCurrentPage = 1;
			rlv_comment_detail.setExistMoreData(true);
			requestReplyList();
		}

		@Override
		public void loadMoreData(RefreshListView view) {
			// The page number advances before the request and is rolled back if the request
			// fails.
			mCurrentPage++;
			requestReplyList();
		}
		
	}

	//listview 长按监听
	private class MyItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Positions here are offset by 2 from reply indexes; positions 0 and 1 are skipped, so
			// position 2 maps to reply 0. As in the click handler, position size+2 (the "no
			// comment" row or the footer) is skipped too.
			if (position != 1 && position != 0 && position != mReplyList.size()+2){
				BriefReplyBean bean = mReplyList.get(position - 2);
				final long uid = bean.getUid();
				// The delete dialog is offered only for the current user's own replies; a long
				// press on any other reply does nothing.
				final long createUid = Long.parseLong(mUid);
				if (uid == createUid) {												//判断点击的是不是自己的回复评论
					mCurrentDeletePosition = position - 2;
					mOperateDialog.show();
				}
			}
			return true;
		}
		
	}

	//点击回复
	private class MyItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
			if (position != 1 && position != 0 && position != mReplyList.size()+2) {
				// The author is matched by comparing id strings. Own replies get a bottom popup
				// whose single entry deletes the reply; anyone else's reply opens the input aimed
				// at that reply.
				if (mApplication.getHost().getId().equals(String.valueOf(mReplyList.get(position - 2).getUid()))) {
					final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(ActivityCommentDetailActivity.this, rl_comment_detail);
					List<String> list = new ArrayList<String>();
					list.add(getString(R.string.delete));
					bottomPopuWindow.setInitAdapter(list);
					bottomPopuWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
							switch (pos) {
								case 0:
									// The index is stored just before deleteReply, whose task
									// reads it.
									mCurrentDeletePosition = position - 2;
									deleteReply();
									bottomPopuWindow.dismiss();
									break;
								default:
									break;
							}
						}
					});
					bottomPopuWindow.show();
				}else {
					// The reply's index is passed, so repleyComment sends that reply's id as the
					// target.
					showSoftKeybroad(position - 2);
				}
			}
		}
		
	}
}
