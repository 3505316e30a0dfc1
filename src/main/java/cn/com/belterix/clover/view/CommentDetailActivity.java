/*
 * Shows one comment as the first list row, with its author, time, text, image thumbnails and an
 * optional voice player, and lists its replies below it, loaded from the network 20 at a time.
 * initData reads the intent extras and the static tweet item, builds the dialogs and listeners,
 * installs the adapter and requests the first page. Network results come back as messages on
 * mHandler, which edits mReplyList and redraws the list. Reply text is typed on the ViewSoftInput
 * screen and comes back through onSend, while player callbacks write the playback state onto
 * mTweetItem and into the header row's views. On leaving, the screen returns result 1 with
 * ActivityConstant.tempList if a reply was added or deleted, and 0 otherwise; deleting the comment
 * itself returns 2.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CheckSucceedBean;
import cn.com.belterix.activity.bean.CommentBean;
import cn.com.belterix.activity.bean.ReplyBackBean;
import cn.com.belterix.clover.common.comment.OnSendMessageListener;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog.OnDialogDisplayListener;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.clover.net.impl.ActivityNetImpl;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.clover.widget.LoadingDialog;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.clover.widget.RefreshListView.OnTaskDoingListener;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.ViewSoftInput;

import com.torrevio.annotation.Inject;
import com.torrevio.annotation.ViewInject;
import com.torrevio.view.FoxIocActivity;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak", "ViewHolder", "InflateParams" })
public class CommentDetailActivity extends FoxIocActivity implements OnClickListener, OnSendMessageListener{


	// Filled from the layout by the @ViewInject ids; initData uses these views without null
	// checks.
	@ViewInject(id = R.id.rl_comment_detail)
	private RelativeLayout rl_comment_detail;

	@ViewInject(id = R.id.rlv_comment_detail)
	private RefreshListView rlv_comment_detail;

	@ViewInject(id = R.id.rl_reply_bottom)
	private RelativeLayout rl_reply_bottom;

	private MyCommentDetailAdapter mAdapter;

	// Replies in display order. Adapter row n (n >= 1) shows element n - 1. The first page
	// replaces the list, later pages are appended, a new reply is put at the front, and a deleted
	// reply is removed by index.
	private List<BriefReplyBean> mReplyList;

	private Context mContext;

	// The comment on display, taken from the intent extra. The header row, the image list and
	// every request read its id without a null check.
	private CommentBean mLastCommentBean;

	private HeaderView mHeaderView;

	// Index into mReplyList, set by the long-click or popup handler just before deleteReply. Case
	// 10 of mHandler removes this same index on success, so it must not change between the request
	// and its result.
	private int mCurrentDeletePosition;

	private TagItem deleteTag;

	private List<TagItem> mOperationsList;

	private FoxListViewDialog mOperateDialog;

	// Number of pages loaded so far. A request asks for page mCurrentPage + 1, and a value of 0
	// makes the next page replace the list.
	private int mCurrentPage;

	// Page size sent with each request. A page shorter than this ends loading: pages of 20 and
	// then 7 load both and then stop.
	private int REPLY_LIMIT = 20;

	private boolean canReply = false;

	// Set as soon as a reply or delete request is sent, not when it succeeds. It decides the
	// result code given on leaving.
	private boolean hadChanged;//是否有增加或者删除排序

	private LoadingDialog mLoadingDialog;

	private ActivityNetImpl mNetImpl;

	private FoxConfirmDialog mDialogDeleteWarning;

	private long activityId;

	// Created while the activity is constructed, so it runs on the main thread. It receives the
	// results that mNetImpl posts, keyed by msg.what.
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The payload is a CheckSucceedBean. This case hides the loading dialog that
			// deleteComment showed, and on success it closes the screen with result 2.
			case 9:
				hideLoadingDialog();
				CheckSucceedBean bean2 = (CheckSucceedBean) msg.obj;
				if (bean2.isSuccess()) {
					FoxToast.showToast(CommentDetailActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT);
					setResult(2);
					finish();
				} else {
					FoxToast.showToast(CommentDetailActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT);
				}
				break;
			// Ends the pull-to-refresh spinner and warns about the network.
			case 999:
				rlv_comment_detail.refreshingDataComplete();
				FoxToast.showWarning(CommentDetailActivity.this, getResources().getString(R.string.check_network_status), Toast.LENGTH_SHORT);
				break;
			// A page of replies. An empty or null page ends loading without advancing
			// mCurrentPage, so a later load asks for the same page again.
			case 7:
				rlv_comment_detail.refreshingDataComplete();
				@SuppressWarnings("unchecked")
				List<BriefReplyBean> list = (List<BriefReplyBean>) msg.obj;
				if (list == null || list.isEmpty()) {
					rlv_comment_detail.loadMoreDataComplete();
					rlv_comment_detail.noMoreDataToBeLoaded();
				} else {
					// Replacing the list, rather than appending, lets a pull-to-refresh (which
					// resets mCurrentPage to 0) drop the old rows.
					if (mCurrentPage == 0) {//第一页
						mReplyList = list;
					} else {
						mReplyList.addAll(list);
					}
					mCurrentPage ++;
					changeUI();
					rlv_comment_detail.loadMoreDataComplete();
					if (list.size() < REPLY_LIMIT) {
						rlv_comment_detail.noMoreDataToBeLoaded();
					}
				}
				break;
			// The payload is a ReplyBackBean. On success the returned reply is put at the top of
			// the list.
			case 6:
				ReplyBackBean replyBack = (ReplyBackBean) msg.obj;
				if (replyBack.isSuccess()) {
					FoxToast.showToast(CommentDetailActivity.this, getString(R.string.reply_success), Toast.LENGTH_SHORT);
					changeReplyUI(replyBack);
				} else {
					FoxToast.showToast(CommentDetailActivity.this, getString(R.string.reply_fail), Toast.LENGTH_SHORT);
				}

				break;

			// The payload is a CheckSucceedBean. On success the reply at mCurrentDeletePosition is
			// dropped and the list redrawn.
			case 10:
				CheckSucceedBean bean = (CheckSucceedBean) msg.obj;
				if (bean.isSuccess()) {
					FoxToast.showToast(CommentDetailActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT);
					mReplyList.remove(mCurrentDeletePosition);
					changeUI();
				} else {
					FoxToast.showToast(CommentDetailActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT);
				}
				break;
			}

		};
	};

	// setResult carries only a code, so the changed reply list is handed back through the static
	// ActivityConstant.tempList. onKeyDown repeats the same logic for the back key.
	private HeaderView.OnButtonClickListener mBackButtonClickListener = new HeaderView.OnButtonClickListener() {
		public boolean onClick(View button) {
			if (hadChanged) {//有增加或删除
				ActivityConstant.tempList = mReplyList;
				setResult(1);//设置返回值修改UI
			} else {//没有增加或者删除
				setResult(0);//设置正常返回值
			}
			finish();
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_details_main);
		initView(savedInstanceState);
		initData();
	}

	// Creates the title bar and routes its back button to mBackButtonClickListener.
	private void initView(Bundle savedInstanceState) {
		mHeaderView = new HeaderView(this, ViewType.REQLY_LIST);
		mHeaderView.onCreate(savedInstanceState);
		mHeaderView.setTitle(getString(R.string.discuss_detail));
		mHeaderView.setOnButtonClickListener(mBackButtonClickListener);
	}

	private Map<String, Object> initMap() {
		return new HashMap<String, Object>();
	}

	private BitmapManager bitmapManager;

	@Inject
	private HttpUtils httpUtils;

	// -1 means the next text sent answers the comment itself; otherwise it is the index of the
	// reply being answered. showSoftKeybroad sets it and repleyComment reads it when the text
	// comes back.
	private int mCurrentReplyPosition = -1;

	private AppContext mApplication;

	private String mUid;

	// Order matters: mTweetItem, mUid, imageSpanUtils and mListBitmap (from initMedia) must be set
	// before the adapter's first getView builds the header row, because initLastPagerData reads
	// them all.
	private void initData() {
		mApplication = (AppContext) getApplication();
		mContext = this;
		// The tweet item is handed over through a static field, not the intent. onDestroy clears
		// it again when the screen closes, so it is only valid while this screen is alive.
		mTweetItem = ActivityConstant.tempTweetItem;
		bitmapManager = AppContext.getInstance().getBitmapManager();
		mNetImpl = new ActivityNetImpl((AppContext) getApplication(), httpUtils);
		// Kept as a string; the header and the long-click handler parse it with Long.parseLong to
		// compare it with reply and comment uids.
		mUid = mApplication.getHost().getId();
		// The extra key is read exactly as spelled; it defaults to 0 when the extra is absent. It
		// is used only by deleteComment.
		activityId = getIntent().getLongExtra("ativityId", 0);
		canReply = getIntent().getBooleanExtra("canReply", false);
		mLastCommentBean = (CommentBean) getIntent().getSerializableExtra("activity_bean_comment_detail");
		imageSpanUtils = new ImageSpanUtils();//表情类
		mReplyList = new ArrayList<BriefReplyBean>();//回复列表
		// From here on, the shared player reports to mMediaplayerListener; onDestroy unbinds it.
		mApplication.bindPlayerListener(mMediaplayerListener);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		initWarningDialog();//设置提示框
		// Registers this screen as the receiver of text typed on ViewSoftInput, which arrives in
		// onSend.
		AppContext.getInstance().setOnSendMessageListener(this);//发送文字回调
		initMedia();//设置图片
		initDeleteDialog();//删除dialog
		// The bottom reply bar is shown and clickable only when the caller allows replies.
		if (canReply) {
			rl_reply_bottom.setVisibility(View.VISIBLE);
			rl_reply_bottom.setOnClickListener(this);
		} else {
			rl_reply_bottom.setVisibility(View.GONE);
		}
		rlv_comment_detail.setOnTaskDoingListener(new MyTaskDoingListener());
		rlv_comment_detail.setOnItemClickListener(new MyItemClickListener());
		rlv_comment_detail.setOnItemLongClickListener(new MyItemLongClickListener());
		// The list is still empty here, so the adapter starts with two rows: the header and the
		// no-content row.
		changeUI(); //第一次刷新UI
		requestReplyList();
	}

	// Confirmation for deleting the whole comment. Its positive button calls deleteComment, and
	// its negative button only hides the dialog.
	private void initWarningDialog() {//设置提示框
		mDialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.delete_this_comment);
		mDialogDeleteWarning
		.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				deleteComment();//删除评论
			}
		})
		.setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mDialogDeleteWarning.hide();//取消提示框
					}
				})
				.setPositiveButtonText(R.string.sys_exit_now)
				.setNegativeButtonText(R.string.sys_continue_edit);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static tweet item is cleared (kept while a rotation recreates the screen, which reads
		// it again) and the player listener is unbound, so callbacks stop reaching this screen.
		if (isFinishing())
			ActivityConstant.tempTweetItem = null;
		AppContext.getInstance().unbindPlayerListener(mMediaplayerListener);
	}

	// Operation dialog with a single "delete" entry, shown by the long-click handler for the
	// user's own replies. The caller must set mCurrentDeletePosition before showing it.
	private void initDeleteDialog() {
		mOperationsList = new ArrayList<TagItem>();
		deleteTag = new TagItem(getString(R.string.delete));
		mOperationsList.add(deleteTag);
		ListDialogAdapter adapter = new ListDialogAdapter(mOperationsList, false, this, false);
		mOperateDialog = new FoxListViewDialog(this, R.string.operation, adapter);
		mOperateDialog.setOnDialogDisplayListener(new OnDialogDisplayListener() {

			@Override
			public void onDialogHide() {

			}

			@Override
			public void onDialogShow() {
				mOperateDialog.flush();
			}
		}).setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TagItem operationItem = mOperationsList.get(position);
				mOperateDialog.dismiss();//消失操作
				// The list holds only deleteTag, so a pick that matches it starts deleting the
				// reply chosen earlier.
				if (deleteTag.equals(operationItem)) {
					deleteReply();
				}
			}

		});
	}

	// Builds a new list with the new reply first and the old ones after it, so the newest reply
	// shows at the top. For example, 3 replies become 4, and the old reply 0 moves to index 1.
	// Then the count and the rows are refreshed.
	private void changeReplyUI(ReplyBackBean replyBack) {
		List<BriefReplyBean> newList = new ArrayList<BriefReplyBean>();
		newList.add(replyBack.getComment());
		if (mReplyList != null) {
			for(BriefReplyBean bean : mReplyList) {
				newList.add(bean);
			}
		}
		mReplyList = newList;
		tv_reply_detais_reply.setText(mReplyList.size() + "");
		mAdapter.notifyDataSetChanged();
	}

	private void showSoftKeybroad() {
		showSoftKeybroad(-1);
	}

	// Records which reply is being answered, then opens the input screen. The typed text returns
	// later through onSend, not as an activity result; sendType 1 marks a reply.
	private void showSoftKeybroad(int position) {
		mCurrentReplyPosition = position;
		Intent intent = new Intent(this, ViewSoftInput.class);
		intent.putExtra("id", 0);
		intent.putExtra("sendType", 1);//评论0，回复1
		intent.putExtra("isPublishButton",true);
		startActivity(intent);
	}

	// The first call only installs the adapter, because the count view does not exist until the
	// header row is built. initLastPagerData sets the count at that point, and later calls set it
	// here.
	private void changeUI() {
		if (mAdapter == null) {
			mAdapter = new MyCommentDetailAdapter();
			rlv_comment_detail.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
			tv_reply_detais_reply.setText(mReplyList.size() + "");
		}
	}

	// moduleId is the comment's id. replyId is added only when answering a reply, taken from the
	// index stored by showSoftKeybroad. The result arrives as case 6.
	private void repleyComment(String words) {
		hadChanged = true;
		Map<String, Object> map = initMap();
		map.put("moduleId", mLastCommentBean.getId());
		map.put("module", "activity");
		map.put("msg", words);
		//如果点击回复的评论的回复
		if (mCurrentReplyPosition != -1) {
			map.put("replyId", mReplyList.get(mCurrentReplyPosition).getId());
		}
		mNetImpl.replyComment(map, null, mHandler);
	}

	// Pages are 1-based on the request: mCurrentPage 0 asks for page 1 with limit 20. The result
	// arrives as case 7, or case 999 on a network failure.
	private void requestReplyList() {//请求回复列表
		Map<String, Object> map = initMap();
		map.put("id", mLastCommentBean.getId());
		map.put("page", mCurrentPage + 1);
		map.put("limit", REPLY_LIMIT);
		mNetImpl.requesReplyList(map,mHandler);
	}

	// Sends the id of the reply at mCurrentDeletePosition; the list is changed only when case 10
	// reports success.
	private void deleteReply() {
		hadChanged = true;
		Map<String, Object> map = initMap();
		map.put("commentId", mReplyList.get(mCurrentDeletePosition).getId());
		mNetImpl.deleteReply(map, mHandler);
	}

	// Keeps only attachments whose type is "image". mListBitmap stays null when there are none,
	// and the header then hides the gallery.
	private void initMedia() {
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

	// Runs every time getView builds row 0. It resets the text, the listeners and the player views
	// from the current state, so a redraw always matches the player.
	private void initLastPagerData() {
		tv_reply_detais_name.setText(mLastCommentBean.getName());
		// The dateline is stored in seconds and is turned into milliseconds for formatting.
		tv_reply_detais_time.setText(DateUtils.getDateToStr(mLastCommentBean.getDateline() * 1000L));
		tv_reply_detais_content.setLinkText(imageSpanUtils, mLastCommentBean.getContent());
		tv_reply_detais_content.setOnLongClickListener(mCopyLongClickListener);
		//判断是否拥有删除当前评论的权利
		final long uid = mLastCommentBean.getUid();
		long parseLong = Long.parseLong(mUid);
		if (uid == parseLong) {//有删除的权利
			tv_reply_detais_delete.setVisibility(View.VISIBLE);
			tv_reply_detais_delete.setOnClickListener(this);
		} else {
			tv_reply_detais_delete.setVisibility(View.GONE);
		}
		if (mReplyList == null) {
			tv_reply_detais_reply.setText("0");
		} else {
			tv_reply_detais_reply.setText(mReplyList.size() + "");
		}
		ll_reply_detais_reply.setOnClickListener(this);//设置回复的监听事件
		final String name = mLastCommentBean.getName();
		String url = Constants.buildAvatarUrl(httpUtils.getHost(), uid + "");
		bitmapManager.displayAvatarImage(url,iv_reply_detais_icon);
		//设置图片点击事件
		iv_reply_detais_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("key_user_center_id", uid + "");
				intent.putExtra(SignatureActivity.NAME, name);
				intent.setClass(CommentDetailActivity.this, SignatureActivity.class);
				startActivity(intent);
			}
		});

		// Without a voice the player box is hidden. Otherwise its duration, progress and state are
		// restored from mTweetItem, so playback that is already running shows where it is.
		if(mTweetItem.getVoice() == null) {
			rl_play_record_box.setVisibility(View.GONE);
		} else {
			rl_play_record_box.setVisibility(View.VISIBLE);
			int duration = (int) mTweetItem.getVoice().getDuration();
			tv_remain.setText(StringUtils.secondsToString(duration));
			sb_play_seekbar.setMax(duration);
			int progress = mTweetItem.getVoice().getProgress();
			tv_past.setText(StringUtils.secondsToString(progress));
			sb_play_seekbar.setProgress(progress);

			// While preparing, the loading animation replaces the play button and both skip
			// buttons are disabled.
			if(mTweetItem.getVoiceState() == MediaState.PREPARING) {
				iv_voice_loading.setVisibility(View.VISIBLE);
				iv_play.setVisibility(View.GONE);
				animVoiceLoading = (AnimationDrawable) iv_voice_loading.getBackground();
				if (animVoiceLoading != null && !animVoiceLoading.isRunning()) {
					animVoiceLoading.start();
				}
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
			} else {
				if (mTweetItem.getVoiceState() == MediaState.PLAYING) {
					iv_play.setImageResource(R.drawable.pause_icon);
					iv_play_fast_backword.setEnabled(true);
					iv_play_fast_forward.setEnabled(true);
				} else if(mTweetItem.getVoiceState() == MediaState.READY) {
					iv_play_fast_backword.setEnabled(false);
					iv_play_fast_forward.setEnabled(false);
				}
			}
			// Drag-to-seek works only while playing. The start position is stored on touch, and on
			// release the player moves by the difference in seconds times 1000: from 10 to 25
			// calls forward(15000).
			sb_play_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if(mTrackProgress != -1 && mTweetItem.getVoiceState() == MediaState.PLAYING) {
						int distance = seekBar.getProgress() - mTrackProgress;
						if (distance > 0) {
							getMediaPlayerInstance().forward(distance * 1000);
						} else if (distance < 0) {
							getMediaPlayerInstance().rewind(-distance * 1000);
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

			// While playing, rewinds to the start if less than FAST_CHANGE_PROGRESS seconds have
			// played (progress 8 rewinds 8000 ms); otherwise it rewinds 15000 ms.
			iv_play_fast_backword.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mTweetItem.getVoiceState() == MediaState.PLAYING) {
						int curProgress = mTweetItem.getVoice().getProgress();
						if (curProgress - FAST_CHANGE_PROGRESS < 0) {
							getMediaPlayerInstance().rewind(curProgress * 1000);
						} else {
							getMediaPlayerInstance().rewind(15000);
						}
					}
				}
			});
			// While playing, forward is capped at the end: at 50 of 60 seconds it calls
			// forward(10000), and at 20 of 60 it calls forward(15000).
			iv_play_fast_forward.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mTweetItem.getVoiceState() == MediaState.PLAYING) {
						int curProgress = mTweetItem.getVoice().getProgress();
						int totalLength = (int) mTweetItem.getVoice().getDuration();
						if (curProgress + FAST_CHANGE_PROGRESS > totalLength) {
							getMediaPlayerInstance().forward((totalLength-curProgress) * 1000);
						} else {
							getMediaPlayerInstance().forward(15000);
						}
					}
				}
			});
			// Taps are ignored while the player is preparing.
			iv_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(mTweetItem.getVoiceState() == MediaState.PREPARING) {
					} else {
						playAudio();
					}
				}
			});
		}
		// The gallery has a fixed set of child image views. Children beyond the number of images
		// are hidden, and each shown child opens the gallery at its own index.
		if (mListBitmap == null || mListBitmap.isEmpty()) {
			gg_reply_detais_pictures.setVisibility(View.GONE);
		} else {
			gg_reply_detais_pictures.setVisibility(View.VISIBLE);
			for(int i = 0; i < gg_reply_detais_pictures.getChildCount(); i ++) {
				ImageView view = (ImageView) gg_reply_detais_pictures.getChildAt(i);
				view.setScaleType(ScaleType.CENTER_CROP);
				final int pictureIndex = i;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UIhelper.showPicInGallery(CommentDetailActivity.this, GalleryType.tweetImages.getType(), pictureIndex, mListBitmap);
					}
				});
				if (i < mListBitmap.size()) {//显示
					view.setVisibility(View.VISIBLE);
					FoxBitmap foxBitmap = mListBitmap.get(i);
					String buildThumbPictureUrl = Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap);
					bitmapManager.displayImage(buildThumbPictureUrl, view);
				} else {//去掉
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	// One player belongs to the application, so this screen shares playback with any other screen
	// that uses it.
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return mApplication.getOpenMediaPlayer();
	}

	// In seconds; the skip buttons compare progress against it.
	private static final int FAST_CHANGE_PROGRESS = 15;
	public AnimationDrawable animVoiceLoading;
	// Progress in seconds when a seek drag started; -1 until the first drag.
	private int mTrackProgress = -1;

	// If the player is playing another item, it switches to this one and plays. If it is playing
	// this item (or no bound source), it pauses. If nothing is playing, it binds this item and
	// plays.
	public void playAudio() {
		if(getMediaPlayerInstance().isPlaying()) {
			if(getMediaPlayerInstance().getBindedAudioSource() != null 
					&& getMediaPlayerInstance().getBindedAudioSource() != mTweetItem) {
				getMediaPlayerInstance().bindAudioSource(mTweetItem);
				getMediaPlayerInstance().play();
			}else {
				getMediaPlayerInstance().pause();
			}
		} else {
			getMediaPlayerInstance().bindAudioSource(mTweetItem);
			getMediaPlayerInstance().play();
		}
	}

	// Each callback first writes the new state onto mTweetItem, whether or not the header is on
	// screen, so initLastPagerData can restore it later. It updates views only when checkVisible
	// finds the header row visible.
	private MediaplayerListener<TweetItem> mMediaplayerListener = new MediaplayerListener<TweetItem>() {

		@Override
		public void onVoiceStop(TweetItem tweetItem) {
			mTweetItem.setVoiceState(MediaState.READY);
			if(checkVisible()) {
				sb_play_seekbar.setProgress(0);
				tv_past.setText("0:00");
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
				iv_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.play_icon);
				if(iv_voice_loading.getVisibility() == View.VISIBLE) {
					if(animVoiceLoading.isRunning()) {
						animVoiceLoading.stop();
					}
					iv_voice_loading.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public boolean onVoiceStart() {
			mTweetItem.setVoiceState(MediaState.PLAYING);
			if(checkVisible() && firstView != null) {
				iv_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.pause_icon);
				if(iv_voice_loading.getVisibility() == View.VISIBLE) {
					if(animVoiceLoading.isRunning()) {
						animVoiceLoading.stop();
					}
					iv_voice_loading.setVisibility(View.GONE);
				}
				iv_play_fast_backword.setEnabled(true);
				iv_play_fast_forward.setEnabled(true);
			}
			return true;
		}

		@Override
		public void onVoiceProgress(int progress) {
			// Progress is stored on the voice, where the header and the fast buttons read it. A
			// comment without a voice has none to store (another screen's voice may be playing).
			if(mTweetItem.getVoice() != null) {
				mTweetItem.getVoice().setProgress(progress);
			}
			if(checkVisible() && firstView != null) {
				sb_play_seekbar.setProgress(progress);
				tv_past.setText(StringUtils.secondsToString(progress));
			}
		}

		@Override
		public boolean onVoicePrepare() {
			mTweetItem.setVoiceState(MediaState.PREPARING);
			if(checkVisible() && firstView != null) {
				iv_play.setVisibility(View.GONE);
				iv_voice_loading.setVisibility(View.VISIBLE);
				tv_remain.setText("0:00");
				// The animation may not have been fetched yet, if the header never drew in the
				// preparing state.
				if(animVoiceLoading == null) {
					animVoiceLoading = (AnimationDrawable) iv_voice_loading.getBackground();
				}
				if (animVoiceLoading != null && !animVoiceLoading.isRunning()) {
					animVoiceLoading.start();
				}
			}
			return true;
		}

		@Override
		public void onVoicePause() {
			mTweetItem.setVoiceState(MediaState.PAUSED);
			if(checkVisible()) {
				iv_play_fast_backword.setEnabled(false);
				iv_play_fast_forward.setEnabled(false);
				iv_play.setVisibility(View.VISIBLE);
				iv_play.setImageResource(R.drawable.play_icon);
			}
		}

		@Override
		public void onVoiceStreamError() {
			FoxToast.showException(mContext, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}

		@Override
		public void onVoiceChanged() {
		}
	};

	// A refresh resets paging to the first page and re-enables loading more; load-more asks for
	// the next page.
	private class MyTaskDoingListener implements OnTaskDoingListener {

		@Override
		public void refreshingData(RefreshListView pullListView) {
			mCurrentPage = 0;
			rlv_comment_detail.setExistMoreData(true);
			requestReplyList();
		}

		@Override
		public void loadMoreData(RefreshListView pullListView) {
			requestReplyList();
		}
	}

	private class MyItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Click positions run one ahead of adapter positions: 0 and 1 never map to a reply,
			// and reply index = position - HEADER_NUM - 1. Position 3 is reply 1. The long-click
			// delete is offered only on the user's own replies. As in the click handler, the row
			// after the replies (the no-content row or the footer) is no reply.
			if (position == 1 || position == 0 || position == mReplyList.size() + HEADER_NUM + 1) {
				return true;
			} else {
				BriefReplyBean bean = mReplyList.get(position - HEADER_NUM - 1);
				long uid = bean.getUid();
				long createUid = Long.parseLong(mUid);
				if (uid == createUid) {
					mCurrentDeletePosition = position - HEADER_NUM - 1;
					mOperateDialog.show();
				}
			}
			return true;
		}
	}

	private class MyItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
			// The user's own reply opens a bottom popup whose only item deletes it. Another user's
			// reply opens the input screen to answer it; position 3 answers reply 1.
			if (position == 1 || position == 0) {
				return;
			} else if (position == mReplyList.size() + HEADER_NUM + 1) {
				return;
			} else if (mApplication.getHost().getId().equals(String.valueOf(mReplyList.get(position - HEADER_NUM - 1).getUid()))) {
				final BottomPopuWindow bottomPopuWindow = new BottomPopuWindow(CommentDetailActivity.this,
						rl_comment_detail);
				List<String> list = new ArrayList<String>();
				list.add(getString(R.string.delete));
				bottomPopuWindow.setInitAdapter(list);
				bottomPopuWindow.setListViewItemListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
						switch (pos) {
						case 0:
							mCurrentDeletePosition = position - HEADER_NUM - 1;
							deleteReply();
							bottomPopuWindow.dismiss();
							break;

						default:
							break;
						}
					}
				});
				bottomPopuWindow.show();
			} else {
				showSoftKeybroad(position - HEADER_NUM - 1);
			}

		}

	}

	// Row 0 is the comment header. With a null list there is only the header; with an empty list
	// there is a header and a no-content row; otherwise there is one row per reply after the
	// header. For example, 5 replies give 6 rows, and row 3 shows reply 2.
	class MyCommentDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mReplyList == null ? 1 : (mReplyList.size() == 0 ? 2 : mReplyList.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return position > 0 ? mReplyList.get(position) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			// A single firstView is kept and returned for row 0, so the player views that the
			// listener updates stay the ones on screen.
			if (position == 0) {
				if (firstView == null) {
					firstView = View.inflate(mContext, R.layout.comment_detail_first_item, null);
				}
				iv_reply_detais_icon = ViewHolderUtil.get(firstView, R.id.iv_reply_detais_icon);
				tv_reply_detais_name = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_name);
				tv_reply_detais_time = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_time);
				tv_reply_detais_content = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_content);
				gg_reply_detais_pictures = ViewHolderUtil.get(firstView, R.id.gg_reply_detais_pictures);
				ll_reply_detais_reply = ViewHolderUtil.get(firstView, R.id.ll_reply_detais_reply);
				tv_reply_detais_reply = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_reply);
				tv_reply_detais_delete = ViewHolderUtil.get(firstView, R.id.tv_reply_detais_delete);
				rl_play_record_box = ViewHolderUtil.get(firstView, R.id.rl_play_record_box);
				tv_past = ViewHolderUtil.get(firstView, R.id.tv_past);
				tv_remain = ViewHolderUtil.get(firstView, R.id.tv_remain);
				sb_play_seekbar = ViewHolderUtil.get(firstView, R.id.sb_play_seekbar);
				iv_play_fast_backword = ViewHolderUtil.get(firstView, R.id.iv_play_fast_backword);
				iv_play = ViewHolderUtil.get(firstView, R.id.iv_play);
				iv_voice_loading = ViewHolderUtil.get(firstView,
						R.id.iv_voice_loading);
				iv_play_fast_forward = ViewHolderUtil.get(firstView, R.id.iv_play_fast_forward);
				initLastPagerData();
				return firstView;
			} else if (mReplyList.size() == 0) {
				//无评论
				View no_content = View.inflate(mContext, R.layout.item_no_content, null);
				TextView tv_no_content = ViewHolderUtil.get(no_content, R.id.tv_no_content);
				tv_no_content.setText(getString(R.string.no_comment_new));
				return no_content;
			} else {
				if (converView == null) {
					converView = View.inflate(mContext, R.layout.reply_detail_item, null);
				}
				TextView tv_reply_detail_item_content = ViewHolderUtil.get(converView, R.id.tv_reply_detail_item_content);
				// A recycled view may be the header or the no-content row, which have no such text
				// view, so a fresh reply row is inflated instead.
				if (tv_reply_detail_item_content == null) {
					converView = View.inflate(mContext, R.layout.reply_detail_item, null);
					tv_reply_detail_item_content = ViewHolderUtil.get(converView, R.id.tv_reply_detail_item_content);
				}
				ImageView iv_icon = ViewHolderUtil.get(converView, R.id.iv_reply_detail_icon);
				TextView tv_name = ViewHolderUtil.get(converView, R.id.tv_reply_detail_name);
				TextView tv_time = ViewHolderUtil.get(converView, R.id.tv_reply_detais_item_time);
				//初始化
				BriefReplyBean bean = mReplyList.get(position - HEADER_NUM);
				final long uid = bean.getUid();
				final String name = bean.getName();
				String url = Constants.buildAvatarUrl(httpUtils.getHost(), uid + "");
				bitmapManager.displayAvatarImage(url, iv_icon);
				iv_icon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {//处理图片点击
						Intent intent = new Intent();
						intent.putExtra("key_user_center_id", uid + "");
						intent.putExtra(SignatureActivity.NAME, name);
						intent.setClass(mContext, SignatureActivity.class);
						mContext.startActivity(intent);
					}
				});
				tv_name.setText(bean.getName());
				tv_time.setText(DateUtils.getDateToStr(bean.getCreateDate() * 1000L));
				String replyContent = bean.getContent();
				// When the reply answers someone, the shown text is wrapped with that name through
				// the string resource.
				if (!org.apache.commons.lang3.StringUtils.isEmpty(bean.getReplyName())) {
					replyContent = getString(R.string.item_tweet_comment_reply_content, bean.getReplyName(), replyContent);
				}
				imageSpanUtils.setImgTextView(tv_reply_detail_item_content, replyContent);
				tv_reply_detail_item_content.setOnLongClickListener(mCopyLongClickListener);
			}
			return converView;
		}
	}

	// The header's reply link and the bottom bar both answer the comment itself, and the delete
	// link asks for confirmation first.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_reply_detais_reply:
			showSoftKeybroad();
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

	// List position 1 holds the comment header (position 0 belongs to the list itself), so this is
	// true while the header row is on screen.
	private boolean checkVisible() {
		return 1 <= rlv_comment_detail.getLastVisiblePosition()
				&& rlv_comment_detail.getFirstVisiblePosition() <= 1;
	}

	// Number of adapter rows before the replies: just the comment header.
	private final int HEADER_NUM = 1;
	private RelativeLayout rl_play_record_box;
	private SeekBar sb_play_seekbar;
	private ImageView iv_play_fast_backword;
	private ImageView iv_voice_loading;
	private ImageView iv_play_fast_forward;
	private ImageView iv_play;
	private TextView tv_past;
	private TextView tv_remain;
	private ImageView iv_reply_detais_icon;
	private TextView tv_reply_detais_name;
	private TextView tv_reply_detais_time;
	private LinkTextView tv_reply_detais_content;
	private LinearLayout ll_reply_detais_reply;
	private TextView tv_reply_detais_delete;
	private GoogleGallery gg_reply_detais_pictures;
	private TextView tv_reply_detais_reply;
	private ImageSpanUtils imageSpanUtils;
	private TweetItem mTweetItem;
	private List<FoxBitmap> mListBitmap;
	private View firstView;

	// Called with the text typed on ViewSoftInput. Nothing is sent unless sendFlag is true.
	@Override
	public void onSend(Map<String, Object> datas) {
		String words = (String) datas.get("words");
		boolean sendFlag = (Boolean) datas.get("sendFlag");
		if (sendFlag) {
			repleyComment(words);
		}
	}

	// Shows the loading dialog, which case 9 of mHandler hides when the result arrives.
	private void deleteComment() {
		showLoadingDialog();
		Map<String, Object> map = initMap();
		map.put("activityId",activityId);
		map.put("id", mLastCommentBean.getId());
		mNetImpl.deleteComment(map,mHandler);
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

	// The back key sets the same result as the title bar's back button, finishes the screen, and
	// still passes the event on to the superclass.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (hadChanged) {//有增加或删除
				ActivityConstant.tempList = mReplyList;
				setResult(1);//设置返回值修改UI
			} else {//没有增加或者删除
				setResult(0);//设置正常返回值
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Shared by the comment text and every reply text. It offers a copy popup that puts the view's
	// text, read through imageSpanUtils, on the clipboard.
	@SuppressLint("WrongViewCast")
	private OnLongClickListener mCopyLongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(final View tv) {
			final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(
					mContext, tv);
			copyPopuWindow.setTvOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 得到剪贴板管理器
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(imageSpanUtils.getImageSpan(
							(TextView) tv, false));
					copyPopuWindow.dismiss();
				}
			});
			copyPopuWindow.show();
			return true;
		}

	};


}
