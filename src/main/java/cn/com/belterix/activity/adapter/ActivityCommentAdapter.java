/*
 * Feeds a list view of comments on an activity. Row 0 is a header that describes the activity and
 * shows its attendee, discussion and result counts. Each later row shows one comment with its
 * avatar, text, up to three replies, image thumbnails and an optional voice clip. mTweentList
 * holds one TweetItem per comment at the same index, so each row's playback state survives view
 * recycling. Voice taps drive the application's shared media player, whose callbacks come back
 * through mMediaplayerListener to update that state and redraw the row if it is on screen.
 */
package cn.com.belterix.activity.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.activity.ActivityAttendListActivity;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CommentBean;
import cn.com.belterix.activity.bean.CommentListBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.DateUtils;

import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommentAdapter extends BaseAdapter {
	/**
	 * Never null once the constructor or setmList has run; getNoNullList swaps a null input for an
	 * empty list.
	 */
	private List<CommentBean> mList;
	private Context mContext;
	private BitmapManager bitmapManager;
	private ActivityListItemBean mLastActivityBean;
	/**
	 * Header widgets, looked up again from firstItem on every getView call for position 0 and then
	 * filled by changeFirstItemUI.
	 */
	private TextView tv_activity_attends_num;
	private RelativeLayout rl_activity_attends_num;
	private RelativeLayout rl_activity_opus_num;
	private TextView tv_activity_opus_num;
	private TextView tv_activity_comments_num;
	private RelativeLayout rl_activity_comments_details;
	private TextView tv_activity_comments_title;
	private ImageView iv_activity_comments_details_image;
	private TextView tv_activity_comments_time;
	private TextView tv_activity_comments_loacation;
	private TextView tv_activity_result;

	private CommentListBean mMainComment;
	private ImageSpanUtils imageSpanUtils;
	private CommentAdapterBack mCallBackListenner;
	/**
	 * HEADER_NUM is 2, the offset added to a comment index to get its list view position: comment
	 * 3 sits at list position 5.
	 */
	private final int SPCIFIC_NUM = 1;
	private final int HEADER_NUM = SPCIFIC_NUM + 1;
	/**
	 * Scratch results of the last initMedia call, shared by all rows and overwritten on each call,
	 * so they must be read right after initMedia runs for the bean in question.
	 */
	private FoxAudio mAudio;
	/**
	 * Must be set before any player callback arrives, because checkVisible and the callbacks read
	 * its visible range and children.
	 */
	private RefreshListView mRlvList;
	private List<TweetItem> mTweentList;
	private AppContext mApplication;
	private List<FoxBitmap> mBitmapList;
	/**
	 * Item and comment index of the last tapped voice icon; the prepare, start and pause callbacks
	 * apply to mPosition.
	 */
	private TweetItem mTweetItem;
	private int mPosition;
	/**
	 * Sentinel returned by getStopViewPosition when no row owns the stopped audio.
	 */
	private final int INDEX_FLAG = -1001;
	/**
	 * Header view, inflated once and reused for position 0 instead of the recycled convertView.
	 */
	private View firstItem;
	private boolean canReply;
	private HttpUtils httpUtils;
	private String mHost;
	/**
	 * While true, the next header bind fills the one-time header content and click listeners;
	 * setmList sets it back to true.
	 */
	private boolean mFirstFlag = true;

	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}

	/**
	 * Replacing the list rebuilds mTweentList, so every row's playback state goes back to READY,
	 * and the header is rebuilt on its next bind.
	 */
	public void setmList(List<CommentBean> list,
			ActivityListItemBean lastActivityBean) {
		this.mLastActivityBean = lastActivityBean;
		mList = getNoNullList(list);
		mFirstFlag = true;
		mTweentList = initTweentList(mList);
	}

	/***
	 * 去空
	 */
	private List<CommentBean> getNoNullList(List<CommentBean> list) {
		return list == null ? new ArrayList<CommentBean>() : list;
	}

	public void setmRlvList(RefreshListView mRlvList) {
		this.mRlvList = mRlvList;
	}

	/**
	 * Splits a comment's attachments: "image" entries go to mBitmapList in order, and for "audio"
	 * entries the last one wins in mAudio. With null or empty input, mBitmapList ends up empty and
	 * mAudio null.
	 */
	private void initMedia(List<FoxBitmap> attachments) {
		mBitmapList = new ArrayList<FoxBitmap>();
		mAudio = null;
		if (attachments != null && !attachments.isEmpty()) {
			for (FoxBitmap fox : attachments) {
				String type = fox.getType();
				if ("image".equals(type)) {
					mBitmapList.add(fox);
				} else if ("audio".equals(type)) {
					mAudio = ActivityConstant.toFoxAudio(fox);
				}
			}
		}

	}

	public MediaplayerListener<TweetItem> getmMediaplayerListener() {
		return mMediaplayerListener;
	}

	//确保停止播放后的 那种状态可以保存
	private List<TweetItem> initTweentList(List<CommentBean> list) {
		// Builds one TweetItem per comment, index for index, whose voice is that comment's audio
		// or null, so later lookups by list position line up with mList.
		List<TweetItem> tweetList = new ArrayList<TweetItem>();
		for (CommentBean bean : list) {
			initMedia(bean.getAttachments());
			TweetItem item = new TweetItem();
			item.setVoice(mAudio);
			item.setVoiceState(MediaState.READY);
			tweetList.add(item);
		}
		return tweetList;
	}

	public List<TweetItem> getmTweentList() {
		return mTweentList;
	}

	public void setmMainComment(CommentListBean mainComment) {
		this.mMainComment = mainComment;

	}

	/**
	 * The context must be an Activity whose Application is an AppContext, or the cast throws.
	 * mMediaplayerListener is a field initializer, so it already exists when it is bound to the
	 * application here.
	 */
	public ActivityCommentAdapter(List<CommentBean> list, Context comtext,
			String mHost, HttpUtils httpUtils,
			ActivityListItemBean lastActivityBean, CommentListBean mainComment) {
		mList = getNoNullList(list);
		mContext = comtext;
		mLastActivityBean = lastActivityBean;
		mMainComment = mainComment;
		mTweentList = initTweentList(mList);
		mApplication = (AppContext) ((Activity) comtext).getApplication();
		mApplication.bindPlayerListener(mMediaplayerListener);
		this.mHost = mHost;
		this.httpUtils = httpUtils;
		bitmapManager = AppContext.getInstance().getBitmapManager();
		imageSpanUtils = new ImageSpanUtils();

	}

	/**
	 * The one-time part runs only while mFirstFlag is set, but the three counts are rewritten on
	 * every header bind. Each count is shown above its label, for example "12", a line break, then
	 * the attends string.
	 */
	private void changeFirstItemUI() {
		initOneTimeUI();
		if (mMainComment != null) {
			tv_activity_attends_num.setText(mMainComment.getAttends()
					+ "\r\n" + mContext.getString(R.string.attends));
			tv_activity_comments_num.setText(mMainComment.getDiscuss() + "\r\n"
					+ mContext.getString(R.string.discuss));
			tv_activity_opus_num.setText(mMainComment.getResults() + "\r\n"
					+ mContext.getString(R.string.opus));
		}
	}

	/**
	 * Needs mLastActivityBean to be non-null whenever mFirstFlag is true. Without both start and
	 * end, the time field falls back to DateUtils.getDate().
	 */
	private void initOneTimeUI() {
		if (mFirstFlag) {
			tv_activity_comments_title.setText(mLastActivityBean.getTitle());
			if (mLastActivityBean.getStart() != null
					&& mLastActivityBean.getEnd() != null) {
				tv_activity_comments_time.setText(mLastActivityBean.getStart()
						+ mContext.getString(R.string.to)
						+ mLastActivityBean.getEnd());
			} else {
				tv_activity_comments_time.setText(DateUtils.getDate());
			}
			tv_activity_comments_loacation.setText(mLastActivityBean
					.getLocation());
			FoxBitmap cover = mLastActivityBean.getCover();
			// A missing cover, or one with neither id nor resource path, shows the placeholder
			// thumbnail; any other cover loads its thumbnail through the host from httpUtils.
			if (cover == null) {
				iv_activity_comments_details_image
						.setImageResource(R.drawable.activity_no_picture_thumb);
			} else if (cover.getId() == null && cover.getResPath() == null) {
				iv_activity_comments_details_image
						.setImageResource(R.drawable.activity_no_picture_thumb);
			} else {
				String thumbPictureUrl = Constants.buildThumbPictureUrl(
						httpUtils.getHost(), cover);
				bitmapManager.displayImage(thumbPictureUrl,
						iv_activity_comments_details_image);
			}
			iv_activity_comments_details_image
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							FoxBitmap cover = mLastActivityBean.getCover();
							// Taps on a placeholder cover do nothing; a real cover is sized to the
							// view_cover_size dimension in pixels and opened in the gallery at
							// index 0.
							if (cover == null
									|| (cover.getId() == null && cover
											.getResPath() == null)) {

							} else {
								int size = mContext
										.getResources()
										.getDimensionPixelSize(
												R.dimen.view_cover_size);
								cover.setWidth(size);
								cover.setHeight(size);
								UIhelper.showPicInGallery(mContext,
										GalleryType.tweetImages.getType(), 0,
										cover);
							}
						}
					});

			rl_activity_attends_num.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,
							ActivityAttendListActivity.class);
					// The activity id is passed under the "ativityId" key, spelled as it stands,
					// which the receiving screen has to read under the same key.
					intent.putExtra("ativityId", mLastActivityBean.getId());
					mContext.startActivity(intent);
				}
			});
			// The opus count and the result text both call onOpusClick, with false and true
			// respectively.
			rl_activity_opus_num.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mCallBackListenner != null) {
						mCallBackListenner.onOpusClick(false);
					}
				}
			});
			rl_activity_comments_details
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (mCallBackListenner != null) {
								mCallBackListenner.onIntoDetailClick();
							}
						}
					});
			tv_activity_result.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCallBackListenner != null) {
						mCallBackListenner.onOpusClick(true);
					}
				}
			});
			mFirstFlag = false;
		}

	}

	@Override
	public int getCount() {
		return mList.size() == 0 ? 2 : mList.size() + 1;// 留一个位置丢掉头组件
	}

	/**
	 * Positions are shifted by one for the header, so position 1 maps to mList index 0.
	 */
	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0 - 1);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup arg2) {
		// Position 0 always returns the single header view, whatever convertView holds.
		if (position == 0) {
			if (firstItem == null) {
				firstItem = View.inflate(mContext,
						R.layout.comment_adpter_first_item, null);
			}

			rl_activity_comments_details = ViewHolderUtil.get(firstItem,
					R.id.rl_activity_comments_details);
			tv_activity_comments_title = ViewHolderUtil.get(firstItem,
					R.id.tv_activity_comments_title);
			iv_activity_comments_details_image = ViewHolderUtil.get(firstItem,
					R.id.iv_activity_comments_details_image);
			tv_activity_comments_time = ViewHolderUtil.get(firstItem,
					R.id.tv_activity_comments_time);
			tv_activity_comments_loacation = ViewHolderUtil.get(firstItem,
					R.id.tv_activity_comments_loacation);
			tv_activity_result = ViewHolderUtil.get(firstItem,
					R.id.tv_activity_result);

			tv_activity_attends_num = ViewHolderUtil.get(firstItem,
					R.id.tv_activity_attends_num);
			tv_activity_comments_num = ViewHolderUtil.get(firstItem,
					R.id.tv_activity_comments_num);
			tv_activity_opus_num = ViewHolderUtil.get(firstItem,
					R.id.tv_activity_opus_num);
			rl_activity_attends_num = ViewHolderUtil.get(firstItem,
					R.id.rl_activity_attends_num);
			rl_activity_opus_num = ViewHolderUtil.get(firstItem,
					R.id.rl_activity_opus_num);
			changeFirstItemUI();
			return firstItem;
		} else if (mList.size() == 0) {
			View item = View.inflate(mContext, R.layout.item_no_content, null);
			TextView tvNo = ViewHolderUtil.get(item, R.id.tv_no_content);
			tvNo.setText(mContext.getString(R.string.no_comment_new));
			return item;
		} else {
			View view = converView;
			if (view == null) {
				view = View.inflate(mContext, R.layout.comment_item, null);
			}
			RelativeLayout rlMain = ViewHolderUtil.get(view,
					R.id.rl_comment_item_main);
			// A recycled view may be the header or the placeholder rather than a comment row;
			// those lack rl_comment_item_main, so a new comment_item is inflated instead.
			if (rlMain == null) {
				view = View.inflate(mContext, R.layout.comment_item, null);
			}
			RelativeLayout rlMain1 = ViewHolderUtil.get(view,
					R.id.rl_comment_item_main);

			ImageView ivIcon = ViewHolderUtil.get(view,
					R.id.iv_comment_item_icon);
			TextView tvName = ViewHolderUtil
					.get(view, R.id.tv_comment_item_name);
			TextView tvTime = ViewHolderUtil
					.get(view, R.id.tv_comment_item_time);
			LinkTextView tvContent = (LinkTextView) ViewHolderUtil.get(view,
					R.id.ltv_comment_item_content);
			GoogleGallery ggPictures = ViewHolderUtil.get(view,
					R.id.gg_comment_list_pictures);
			LinearLayout llTvReply = ViewHolderUtil.get(view,
					R.id.ll_comment_item_reply);
			TextView tvReply = ViewHolderUtil
					.get(view, R.id.tv_comment_item_reply);
			LinearLayout llReply = ViewHolderUtil.get(view,
					R.id.ll_reply_panel);

			RelativeLayout rlPlayRecord = ViewHolderUtil.get(view,
					R.id.rl_comment_item_play_record_box);
			ImageView ivRecordIcon = ViewHolderUtil.get(view,
					R.id.iv_comment_item_play_record_icon);
			final ImageView ivRecordAnimation = ViewHolderUtil.get(view,
					R.id.iv_comment_item_play_record_animation);
			TextView tvRecodrLength = ViewHolderUtil.get(view,
					R.id.tv_reply_main_play_record_length);

			final int listPosition = position - 1;
			final CommentBean bean = mList.get(listPosition);
			tvName.setText(bean.getName());
			// The dateline is treated as seconds and multiplied by 1000L to get milliseconds
			// before formatting.
			tvTime.setText(DateUtils.getDateToStr(bean.getDateline() * 1000L));

			rlMain1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mCallBackListenner.onItemClick(listPosition);
				}
			});

			tvContent.setLinkText(imageSpanUtils, bean.getContent());
			tvContent.setOnLongClickListener(mCopyLongClickListener);
			tvContent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mCallBackListenner.onItemClick(listPosition);
				}
			});

			// Refreshes mAudio and mBitmapList for this bean; the audio and picture blocks below
			// depend on it.
			initMedia(bean.getAttachments());

			if (mAudio == null) {
				rlPlayRecord.setVisibility(View.GONE);
			} else {
				rlPlayRecord.setVisibility(View.VISIBLE);
				tvRecodrLength.setText(DateUtils.formatTimeLong(Long
						.valueOf(mAudio.getDuration()), 12));

				// The icon and wave animation are rebuilt from the state stored in mTweentList,
				// because a recycled view may still show another row's playback state.
				final MediaState voiceState = mTweentList.get(listPosition)
						.getVoiceState();
				final AnimationDrawable play;
				final Animation animCircle;
				switch (voiceState) {
				// Preparing shows a spinning loading icon and holds the wave on its first frame;
				// ready also rewinds the wave to frame 0, while paused stops it on its current
				// frame.
				case PREPARING:// 准备播放
					ivRecordIcon.setImageResource(R.drawable.icon_media_loading_round_black);
					animCircle = AnimationUtils.loadAnimation(
							mContext, R.anim.circle);
					ivRecordIcon.startAnimation(animCircle);
					play = (AnimationDrawable) ivRecordAnimation.getBackground();
					play.stop();
					play.selectDrawable(0);
					break;
				case READY:// 完成播放
					ivRecordIcon.clearAnimation();
					ivRecordIcon.setImageResource(R.drawable.ic_tweet_voice_play);
					play = (AnimationDrawable) ivRecordAnimation.getBackground();
					play.stop();
					play.selectDrawable(0);
					break;
				case PLAYING://播放中
					ivRecordIcon.clearAnimation();
					ivRecordIcon.setImageResource(R.drawable.ic_tweet_voice_pause);
					play = (AnimationDrawable) ivRecordAnimation.getBackground();
					play.start();
					break;
				case PAUSED:// 暂停播放
					ivRecordIcon.clearAnimation();
					ivRecordIcon.setImageResource(R.drawable.ic_tweet_voice_play);
					play = (AnimationDrawable) ivRecordAnimation.getBackground();
					play.stop();
					break;
				}
				ivRecordIcon.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tapped row's item and index are stored in fields before
						// playAudioInstance runs, because the player callbacks read mPosition
						// later.
						mTweetItem = mTweentList.get(listPosition);
						if (mTweetItem.getVoice() == null) {
							FoxToast.showToast(
									mContext,
									mContext.getString(R.string.ex_file_file_not_found),
									Toast.LENGTH_SHORT);
						} else {
							mPosition = listPosition;
							playAudioInstance();
						}
					}
				});

			}

			final long uid = bean.getUid();
			final String name = bean.getName();
			String url = Constants.buildAvatarUrl(mHost, uid + "");
			bitmapManager.displayAvatarImage(url, ivIcon);
			ivIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("key_user_center_id", "" + uid);
					intent.putExtra(SignatureActivity.NAME, name);
					intent.setClass(mContext, SignatureActivity.class);
					mContext.startActivity(intent);
				}
			});

			// reply
			List<BriefReplyBean> comments = bean.getComments();
			long commentCount = bean.getCommentCount();
			if (comments == null) {
				tvReply.setText("0");
				llReply.setVisibility(View.GONE);
			} else {
				int size = comments.size();
				tvReply.setText(commentCount + "");
				llReply.setVisibility(View.VISIBLE);
				int length = 0;
				if (size < 3) {
					length = size;
				} else {
					length = 3;
				}
				String str;
				for (int i = 0; i < length; i++) {
					// llReply must hold at least three FleafTextView children, one per reply slot.
					FleafTextView childText = (FleafTextView) llReply.getChildAt(i);
					childText.setVisibility(View.VISIBLE);
					BriefReplyBean replyBean = comments.get(i);
					String replyContent = replyBean.getContent();
					// A reply with no reply-to name uses the two-argument format; otherwise the
					// three-argument format names both people.
					if (TextUtils.isEmpty(replyBean.getReplyName())) {
						str = String.format(
								mContext.getString(R.string.item_tweet_content),
								replyBean.getName(), replyContent);
					} else {
						str = String
								.format(mContext
										.getString(R.string.item_tweet_comment_reply_content_user),
										replyBean.getName(),
										replyBean.getReplyName(), replyContent);
					}
					imageSpanUtils.setImgTextView(childText, str);
				}
				if (length < 3) {
					for (int i = length; i < 3; i++) {
						FleafTextView childText = (FleafTextView) llReply
								.getChildAt(i);
						childText.setVisibility(View.GONE);
					}
				}
			}

			// pictures
			if (mBitmapList != null && !mBitmapList.isEmpty()) {
				ggPictures.setVisibility(View.VISIBLE);
				for (int i = 0; i < ggPictures.getChildCount(); i++) {
					ImageView ivPicture = (ImageView) ggPictures.getChildAt(i);
					ivPicture.setScaleType(ScaleType.CENTER_CROP);
					final int pictureIndex = i;
					ivPicture.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// mBitmapList is shared and may now hold another row's images, so the
							// click re-runs initMedia for this bean before opening the gallery at
							// the tapped index.
							initMedia(bean.getAttachments());
							UIhelper.showPicInGallery(mContext,
									GalleryType.tweetImages.getType(),
									pictureIndex, mBitmapList);
						}
					});
					if (i < mBitmapList.size()) {
						ivPicture.setVisibility(View.VISIBLE);
						FoxBitmap foxBitmap = mBitmapList.get(i);
						String buildThumbPictureUrl = Constants
								.buildThumbPictureUrl(httpUtils.getHost(),
										foxBitmap);
						bitmapManager.displayImage(buildThumbPictureUrl, ivPicture);
					} else {
						ivPicture.setVisibility(View.GONE);
					}
				}
			} else {
				ggPictures.setVisibility(View.GONE);
			}

			final long moduleId = bean.getId();
			if (canReply) {
				llTvReply.setVisibility(View.VISIBLE);
			} else {
				llTvReply.setVisibility(View.GONE);
			}
			// The comment's own id goes as the second argument and 0 as the third; the button is
			// shown only when canReply is set.
			llTvReply.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mCallBackListenner
							.onReplyClick(listPosition, moduleId, 0);
				}
			});
			return view;
		}
	}

	/**
	 * 根据播放状态播放或暂停
	 */
	private void playAudioInstance() {
		// While playing, tapping a different item rebinds and plays it, and tapping the bound
		// item, or having none bound, pauses. When not playing, the tapped item is bound and
		// played.
		if (getMediaPlayerInstance().isPlaying()) {
			if (getMediaPlayerInstance().getBindedAudioSource() != null
					&& getMediaPlayerInstance().getBindedAudioSource() != mTweetItem) {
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

	/**
	 * The player belongs to the application, so every screen that uses it shares one playback.
	 */
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return mApplication.getOpenMediaPlayer();
	}

	/****************************************************** 回调 **************************************/

	public interface CommentAdapterBack {
		void onIntoDetailClick();

		void onOpusClick(boolean flag);

		void onReplyClick(int position, long activityId, long moduleId);

		void onItemClick(int position);
	}

	/**
	 * Header taps are ignored while no listener is set; row, content and reply taps call it
	 * without a null check.
	 */
	public void setCommentAdapterBackListenner(CommentAdapterBack mcb) {
		mCallBackListenner = mcb;
	}

	/**********************************************media play call back***************************************************/
	private MediaplayerListener<TweetItem> mMediaplayerListener = new MediaplayerListener<TweetItem>() {

		@Override
		public boolean onVoicePrepare() {
			// Each state callback first records the new state in mTweentList, so an off-screen row
			// picks it up in getView. It then redraws the row directly only when checkVisible says
			// it is on screen.
			if (checkSource()) {
				return false;
			}
			mTweentList.get(mPosition).setVoiceState(MediaState.PREPARING);
			if (checkVisible(mPosition)) {
				// The list view position minus the first visible position gives the child index;
				// for mPosition 3 and first visible 4, that is 3 + 2 - 4 = 1.
				int screenPositon = mPosition + HEADER_NUM
						- mRlvList.getFirstVisiblePosition();
				View view = mRlvList.getChildAt(screenPositon);
				if (view == null) {
					return true;
				}
				ImageView ivIcon = ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_icon);
				ImageView ivPlay = ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_animation);

				if (ivIcon != null) {
					ivIcon.clearAnimation();
					ivIcon.setImageResource(R.drawable.icon_media_loading_round_black);
					Animation animCircle = AnimationUtils
							.loadAnimation(mContext, R.anim.circle);
					ivIcon.startAnimation(animCircle);
					AnimationDrawable animationDrawable = (AnimationDrawable) ivPlay
							.getBackground();
					animationDrawable.stop();
				}

			}
			return true;
		}

		@Override
		public boolean onVoiceStart() {
			// Returns false, as onVoicePrepare does, when mPosition is outside the current list,
			// and true otherwise, even when the row view is not found.
			if (checkSource()) {
				return false;
			}
			mTweentList.get(mPosition).setVoiceState(MediaState.PLAYING);
			if (checkVisible(mPosition)) {
				int screenPositon = mPosition + HEADER_NUM
						- mRlvList.getFirstVisiblePosition();
				View view = mRlvList.getChildAt(screenPositon);
				if (view == null) {
					return true;
				}
				ImageView ivIcon = ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_icon);
				ImageView ivPlay = ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_animation);
				if (ivIcon != null) {
					ivIcon.clearAnimation();
					ivIcon.setImageResource(R.drawable.ic_tweet_voice_pause);

					AnimationDrawable animationDrawable = (AnimationDrawable) ivPlay
							.getBackground();
					animationDrawable.start();
					animationDrawable.selectDrawable(0);
				}
			}
			return true;
		}

		@Override
		public void onVoiceStop(TweetItem t) {
			if (checkSource()) {
				return;
			}
			// The stopped item is found by matching its voice object against each row's voice by
			// identity, not through mPosition, because the stop may concern an item other than the
			// one just tapped.
			int index = getStopViewPosition(t);
			if (index == INDEX_FLAG) {
				return;
			}

			mTweentList.get(index).setVoiceState(MediaState.READY);
			if (checkVisible(index)) {
				int screenPositon = index + HEADER_NUM
						- mRlvList.getFirstVisiblePosition();
				View view = mRlvList.getChildAt(screenPositon);
				if (view == null) {
					return;
				}
				ImageView ivIcon = ViewHolderUtil
						.get(view, R.id.iv_comment_item_play_record_icon);
				ImageView ivPlay = ViewHolderUtil.get(view,
						R.id.iv_comment_item_play_record_animation);
				if (ivIcon != null) {
					ivIcon.clearAnimation();
					ivIcon.setImageResource(R.drawable.ic_tweet_voice_play);
					AnimationDrawable animationDrawable = (AnimationDrawable) ivPlay
							.getBackground();
					animationDrawable.stop();
					animationDrawable.selectDrawable(0);
				}
			}
		}

		@Override
		public void onVoiceProgress(int progress) {

		}

		@Override
		public void onVoicePause() {
			if (checkSource()) {
				return;
			}
			mTweentList.get(mPosition).setVoiceState(MediaState.PAUSED);
			if (checkVisible(mPosition)) {
				int screenPositon = mPosition + HEADER_NUM
						- mRlvList.getFirstVisiblePosition();
				View view = mRlvList.getChildAt(screenPositon);
				if (view == null) {
					return;
				}
				ImageView ivIcon = ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_icon);
				ImageView ivPlay = ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_animation);
				if (ivIcon != null) {
					ivIcon.clearAnimation();
					ivIcon.setImageResource(R.drawable.ic_tweet_voice_play);
					AnimationDrawable animationDrawable = (AnimationDrawable) ivPlay
							.getBackground();
					animationDrawable.stop();
				}
			}
		}

		@Override
		public void onVoiceChanged() {

		}

		@Override
		public void onVoiceStreamError() {
			// Ignored when mPosition is out of range; otherwise shows the broken-audio message.
			if (checkSource()) {
				return;
			}
			FoxToast.showException(mContext,
					R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}

	};

	/**
	 * True when mPosition points past the current mTweentList, for example after setmList supplied
	 * a shorter list, and the callbacks then skip all work.
	 */
	private boolean checkSource() {
		return mPosition >= mTweentList.size();
	}

	private boolean checkVisible(int index) {
		// Inclusive on both ends of the visible range, after the HEADER_NUM shift.
		return index + HEADER_NUM <= mRlvList.getLastVisiblePosition()
				&& index + HEADER_NUM >= mRlvList.getFirstVisiblePosition();

	}

	/**
	 * Returns the first index whose voice is the same object as t's voice, or INDEX_FLAG when none
	 * match.
	 */
	private int getStopViewPosition(TweetItem t) {
		FoxAudio lastAudio = t.getVoice();
		int index = INDEX_FLAG;
		for (int i = 0; i < mTweentList.size(); i++) {
			FoxAudio audio = mTweentList.get(i).getVoice();
			if (audio == lastAudio) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	
	 /**
	  * One listener shared by every row's content. It opens a copy popup anchored at the pressed
	  * view and returns true to consume the long press.
	  */
	 private View.OnLongClickListener mCopyLongClickListener = new View.OnLongClickListener()
	    {
	        @Override
	        public boolean onLongClick(final View tv)
	        {
	        	final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(mContext,tv);
	            copyPopuWindow.setTvOnClickListener(new OnClickListener() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						// Copies the text produced by imageSpanUtils.getImageSpan from the pressed
						// view through the android.content ClipboardManager, then closes the
						// popup.
						ClipboardManager clipboardManager = (ClipboardManager)
								mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                		clipboardManager.setText(imageSpanUtils.
                				getImageSpan((TextView) tv,false));
                		copyPopuWindow.dismiss();
					}
				});
	            copyPopuWindow.show();
	            return true;
	        }
	    };

}
