/*
 * Feeds a RefreshListView in which adapter row 0 is a header for one activity, showing its title,
 * time, place, cover and the attend, discuss and opus counts. The rows after it are that
 * activity's comments, or one placeholder row when there are none. Each comment has a matching
 * TweetItem in mTweentList that holds its voice attachment and play state. Tapping a row's play
 * icon binds that item to the application-wide media player. The player calls back into
 * mMediaplayerListener, which stores the new state in the TweetItem and redraws the row only if it
 * is on screen; getView re-applies that state whenever a row is rebuilt.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.activity.bean.BriefReplyBean;
import cn.com.belterix.activity.bean.CommentBean;
import cn.com.belterix.activity.bean.CommentListBean;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.media.MediaplayerListener;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.clover.utils.ActivityConstant;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.clover.view.AttendListActivity;
import cn.com.belterix.clover.view.SignatureActivity;
import cn.com.belterix.clover.widget.CopyPopuWindow;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LinkTextView;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.daxing.clover.R;

import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.DateUtils;
import com.widget.GoogleGallery;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CommentAdapter extends BaseAdapter {
	
	
	// 当前特定的行
	private static final int SPCIFIC_NUM = 1;
	// 头部个数
	private static final int HEADER_NUM = 2;
	// 没有找到的标记
	private static final int INDEX_FLAG = -1001;
	/**
	 * Item whose play icon was tapped last; playAudioInstance binds or compares this exact
	 * instance with the player's source.
	 */
	private TweetItem mTweetItem;
	/**
	 * Runs parallel to mList, one entry per comment at the same index, so a comment index also
	 * indexes its voice state here.
	 */
	private List<TweetItem> mTweentList;
	private ImageSpanUtils imageSpanUtils;
	private List<CommentBean> mList;
	private AppContext mApplication;
	
	private Context mContext;
	private RefreshListView mRlvList;
	/**
	 * Source of the three header counters; when it is null the counters keep whatever text they
	 * already had.
	 */
	private CommentListBean mMainComment;
	private String mHost;
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	private CommentAdapterBack mCallBackListenner;
    //活动头部控件
	private TextView tv_activity_comments_title;
	private ImageView iv_activity_comments_details_image;
	private TextView tv_activity_comments_time;
	private TextView tv_activity_comments_loacation;
	private TextView tv_activity_result;
	private RelativeLayout        rl_activity_comments_details;
	private TextView tv_activity_attends_num;
	private TextView tv_activity_comments_num;
	private TextView tv_activity_opus_num;
	private RelativeLayout rl_activity_attends_num;
	private RelativeLayout rl_activity_opus_num;
	/**
	 * True until the header's static text and click listeners have been applied, and reset by
	 * setmList so a new activity repaints the header once.
	 */
	private boolean mFirstFlag = true;
	private ActivityListItemBean mLastActivityBean;
	
	/**
	 * Scratch output of initMedia, overwritten for each comment it processes, so it describes only
	 * the last bean passed in.
	 */
	private List<FoxBitmap> mBitmapList;
	private FoxAudio mAudio;
	private boolean canReply;
	// 正在播放的语音所在的位置
	private int mPosition;
	/**
	 * Runs on player events. Every handler except onVoiceStop acts on mPosition, the comment last
	 * started from this adapter, and returns early when it is INDEX_FLAG, for example after
	 * setmList has replaced the list.
	 */
	private MediaplayerListener<TweetItem> mMediaplayerListener = new MediaplayerListener<TweetItem>() {
		@Override
		public boolean onVoicePrepare() {
			if(mPosition==INDEX_FLAG){
				return true;
			}
			// The state is stored before any view work so that getView can redraw it correctly if
			// the row is off screen now and scrolls in later.
			mTweentList.get(mPosition).setVoiceState(MediaState.PREPARING);
			// checkVisible and the offset below both add HEADER_NUM to turn a comment index into a
			// list position; for example, comment 3 with first visible position 1 is child 3 - 1 +
			// 2 = 4 of the list.
			if(checkVisible(mPosition)){
			//找到正确元素的位置
			int screenPositon=mPosition-mRlvList.getFirstVisiblePosition()+HEADER_NUM;
			View view=mRlvList.getChildAt(screenPositon);
			if(view!=null){
				ImageView ivIcon=(ImageView) ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_icon);
				ImageView ivPlay=(ImageView) ViewHolderUtil
						.get(view, R.id.iv_comment_item_play_record_animation);
				if(ivIcon!=null){
					ivIcon.clearAnimation();
					ivIcon.setImageResource(R.drawable.icon_media_loading_round_black);
					Animation animCircle=AnimationUtils.loadAnimation(mContext, R.anim.circle);
					ivIcon.startAnimation(animCircle);
					//设置播放状态
					AnimationDrawable animationDrawable=(AnimationDrawable) ivPlay.getBackground();
					// While preparing, the spinner replaces the icon and the wave animation stays
					// stopped.
					animationDrawable.stop();
				}
			}
			}
			return true;
		}

		@Override
		public void onVoiceChanged() {

		}

		@Override
		public boolean onVoiceStart() {

			if(mPosition==INDEX_FLAG){
				return true;
			}
			// Playing shows the pause icon and runs the wave animation from its first frame.
			mTweentList.get(mPosition).setVoiceState(MediaState.PLAYING);
			if(checkVisible(mPosition)){
				//找到正确元素的位置
			
				int screenPositon=mPosition-mRlvList.getFirstVisiblePosition()+HEADER_NUM;
				View view=mRlvList.getChildAt(screenPositon);
				if(view!=null){
					ImageView ivIcon=(ImageView) ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_icon);
					ImageView ivPlay=(ImageView) ViewHolderUtil
							.get(view, R.id.iv_comment_item_play_record_animation);
					if(ivIcon!=null){
						ivIcon.clearAnimation();
						ivIcon.setImageResource(R.drawable.ic_tweet_voice_pause);
						//设置播放状态
						AnimationDrawable animationDrawable=(AnimationDrawable) ivPlay.getBackground();
						animationDrawable.start();
						animationDrawable.selectDrawable(0);
					}
				}
			}
			return true;
		}

		@Override
		public void onVoiceStop(TweetItem t) {
			// Stop reports the item rather than relying on mPosition, so the row is found by
			// matching its FoxAudio instance; if nothing matches, no state or view changes.
			int index=getStopViewPosition(t);
			if(index!=INDEX_FLAG){
				mTweentList.get(index).setVoiceState(MediaState.READY);
				if(checkVisible(index)){
					int screenPositon=index-mRlvList.getFirstVisiblePosition()+HEADER_NUM;
					View view=mRlvList.getChildAt(screenPositon);
					if(view!=null){
						ImageView ivIcon=(ImageView) ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_icon);
						ImageView ivPlay=(ImageView) ViewHolderUtil
								.get(view, R.id.iv_comment_item_play_record_animation);
						if(ivIcon!=null){
							ivIcon.clearAnimation();
							ivIcon.setImageResource(R.drawable.ic_tweet_voice_play);
							//设置播放状态
							AnimationDrawable animationDrawable=(AnimationDrawable) ivPlay.getBackground();
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);
						}
					}
				}
			}
		}

		@Override
		public void onVoicePause() {
			if(mPosition==INDEX_FLAG){
				return;
			}
			// Pause keeps the wave on its current frame, unlike stop, which also rewinds it to
			// frame 0.
			mTweentList.get(mPosition).setVoiceState(MediaState.PAUSED);
			//如果View是可见的
			if(checkVisible(mPosition)){
				//找到正确元素的位置
			
				int screenPositon=mPosition-mRlvList.getFirstVisiblePosition()+HEADER_NUM;
				View view=mRlvList.getChildAt(screenPositon);
				if(view!=null){
					ImageView ivIcon=(ImageView) ViewHolderUtil.get(view, R.id.iv_comment_item_play_record_icon);
					ImageView ivPlay=(ImageView) ViewHolderUtil
							.get(view, R.id.iv_comment_item_play_record_animation);
					if(ivIcon!=null){
						ivIcon.clearAnimation();
						ivIcon.setImageResource(R.drawable.ic_tweet_voice_play);
						//设置播放状态
						AnimationDrawable animationDrawable=(AnimationDrawable) ivPlay.getBackground();
						animationDrawable.stop();
					}
				}
				
			}
		}

		@Override

		public void onVoiceStreamError() {
			// Only a short toast is shown here; the row's stored state is left as it was.
			FoxToast.showException(mContext, R.string.ex_audio_is_broken, Toast.LENGTH_SHORT);
		}

		@Override
		public void onVoiceProgress(int secondsPlayed) {

		}
	};
	
	/**
	 * Read in getView on every bind, so rows drawn after a change show or hide their reply button
	 * accordingly.
	 */
	public void setCanReply(boolean canReply) {
		this.canReply = canReply;
	}
	
	
	/**
	 * Replaces the data set: a null list becomes empty, the header is flagged for a repaint and
	 * the voice items are rebuilt from scratch.
	 */
	public void setmList(List<CommentBean> list,ActivityListItemBean mLastActivityBean) {
		this.mLastActivityBean=mLastActivityBean;
		// Must come before initTweentList, which loops over this field's value and would fail on
		// null.
		this.mList = getNoNullList(list);
	
		this.mFirstFlag=true;
		//初始化TweentList
		this.mTweentList=initTweentList(mList);
		// 旧列表的播放位置在新列表中无效
		this.mPosition=INDEX_FLAG;
	}

	private List<CommentBean> getNoNullList(List<CommentBean> list) {
		return list==null?new ArrayList<CommentBean>():list;
	}

	public void setmRlvList(RefreshListView mRlvList) {
		this.mRlvList = mRlvList;
	}
	//初始化图片
	private void initMedia(List<FoxBitmap> attachments){
		//检查图片
		this.mBitmapList=new ArrayList<FoxBitmap>();
		this.mAudio=null;
		// Images are collected in order; for audio only the last audio attachment is kept; any
		// other type is ignored.
		if(attachments!=null&&!attachments.isEmpty()){
			for(FoxBitmap fox:attachments){
				String type=fox.getType();
				if("image".equals(type)){
					mBitmapList.add(fox);
				}else if("audio".equals(type)){
					mAudio=ActivityConstant.toFoxAudio(fox);
				}
			}
		}
	}

	public MediaplayerListener<TweetItem> getmMediaplayerListener() {
		return mMediaplayerListener;
	}

	/**
	 * The context must be an Activity, because its Application is cast to AppContext to reach the
	 * shared media player.
	 */
	public CommentAdapter(List<CommentBean> mList, Context mComtext,
			String mHost, HttpUtils httpUtils, ActivityListItemBean mLastActivityBean,
			CommentListBean mMainComment) {
		// The list is normalised before initTweentList runs so that a null argument gives zero
		// comments.
		this.mList = getNoNullList(mList);
		this.mContext = mComtext;
		//当前活动的对象
		this.mLastActivityBean=mLastActivityBean;
		this.mMainComment = mMainComment;
		this.mTweentList=initTweentList(this.mList);
		this.mApplication = (AppContext) ((Activity) mComtext)
				.getApplication();
		// Registers this adapter's listener with the application so that player events reach
		// mMediaplayerListener.
		mApplication.bindPlayerListener(this.mMediaplayerListener);
		
		this.mHost = mHost;
		this.httpUtils = httpUtils;
		this.bitmapManager = AppContext.getInstance()
				.getBitmapManager();
		imageSpanUtils=new ImageSpanUtils();
	}

	private List<TweetItem> initTweentList(List<CommentBean> list) {
		List<TweetItem> tweetList=new ArrayList<TweetItem>();
		for(CommentBean bean:list){
			// initMedia fills mAudio for this bean; each new item starts in READY whether or not
			// it has a voice.
			initMedia(bean.getAttachments());
			TweetItem item=new TweetItem();
			item.setVoice(mAudio);
			item.setVoiceState(MediaState.READY);
			tweetList.add(item);
		}
		return tweetList;
	}

	public List<TweetItem> getmTweentList() {
		return mTweentList;
	}

	public void setmMainComment(CommentListBean mMainComment) {
		this.mMainComment = mMainComment;
	
	}
	//初始化活动头部
	private void changeFirstItemUI() {
		//初始化一次的UI
		this.initOneTimeUI();
		// Each counter is drawn as the number, a line break, then the label, for example "12\r\n"
		// followed by the discuss string.
		if (mMainComment != null) {
			//参与人数
			tv_activity_attends_num
					.setText(new StringBuilder(String.valueOf(mMainComment
							.getAttends()))
							.append("\r\n")
							.append(mContext
									.getString(R.string.attends))
							.toString());
	
			tv_activity_comments_num
					.setText(new StringBuilder(String.valueOf(mMainComment
							.getDiscuss()))
							.append("\r\n")
							.append(mContext
									.getString(R.string.discuss))
							.toString());
			tv_activity_opus_num
					.setText(new StringBuilder(String.valueOf(mMainComment
							.getResults()))
							.append("\r\n")
							.append(mContext
									.getString(R.string.opus))
							.toString());
		}
	}

	private void initOneTimeUI() {
		// Also requires mLastActivityBean to be non-null, since its title and other fields are
		// read without a check.
		if (mFirstFlag) {
			//活动标题
			tv_activity_comments_title.setText(mLastActivityBean.getTitle());
			
			String time = null;
			// 时间
			if (mLastActivityBean.getStart() != null
					&& mLastActivityBean.getEnd() != null) {
				// Time is drawn as start, the "to" string, then end only when both are present;
				// otherwise the current date from DateUtils is shown.
				time = new StringBuilder(String.valueOf(mLastActivityBean.getStart())).append(
						mContext.getString(R.string.to)).append(
						mLastActivityBean.getEnd()).toString();
				tv_activity_comments_time.setText(time);
			} else {
				tv_activity_comments_time.setText(DateUtils.getDate());
			}
			
			//地点
			tv_activity_comments_loacation.setText(mLastActivityBean
					.getLocation());

			FoxBitmap cover = mLastActivityBean.getCover();
			// A cover that is null, or that has neither id nor resPath, gets the placeholder
			// thumbnail; the click handler below uses the same test to do nothing.
			if (cover == null) {
				iv_activity_comments_details_image
						.setImageResource(R.drawable.activity_no_picture_thumb);
			} else {
				if (cover.getId() == null && cover.getResPath() == null) {
					iv_activity_comments_details_image
							.setImageResource(R.drawable.activity_no_picture_thumb);
				} else {
					//初始化图片封面
					String thumbPictureUrl = Constants.buildThumbPictureUrl(
							httpUtils.getHost(), cover);
					bitmapManager.displayImage(thumbPictureUrl,
							iv_activity_comments_details_image);
				}
			}
			//头部点击的事件
			iv_activity_comments_details_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FoxBitmap cover = mLastActivityBean.getCover();
					if (cover == null) {
						return;
					} else {
						if (cover.getId() == null && cover.getResPath() == null) {
							return;
						} else {
							// The cover is given a square size from the view_cover_size dimension
							// and opened as the single picture at index 0 of the gallery.
							int size=mContext.getResources().getDimensionPixelSize(R.dimen.view_cover_size);
							cover.setWidth(size);
							cover.setHeight(size);
							int index=0;
							UIhelper.showPicInGallery(mContext,
									GalleryType.tweetImages.getType(), index, cover);
						}
					}
				}
			});
			
			// Opens the attend list directly with the activity id, unlike the other header
			// actions, which go through the callback.
			rl_activity_attends_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,AttendListActivity.class);
					intent.putExtra("ativityId", mLastActivityBean.getId());
					mContext.startActivity(intent);
				}
			});
			
			
		// Both the opus box and the result text call onOpusClick: false here, true for the result
		// text below.
		rl_activity_opus_num.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mCallBackListenner!=null){
				mCallBackListenner.onOpusClick(false);
			}
		}
		});
			
			this.rl_activity_comments_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCallBackListenner!=null){
						mCallBackListenner.onIntoDetailClick();
					}
				}
			});
			
			tv_activity_result.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCallBackListenner!=null){
						mCallBackListenner.onOpusClick(true);
					}
				}
			});
			// Cleared only after every listener is attached, so later header binds update only the
			// counters.
			mFirstFlag = false;
		}
	}

	

	@Override
	public int getCount() {
		// One slot for the header plus one per comment; with no comments the second slot is the
		// "no comment" row, so the count is 2, not 1.
		return this.mList.size() == 0 ? 2 : this.mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Removes the header row from the position: list position 1 maps to comment 0.
		return this.mList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * The header view is inflated once and reused for position 0 instead of taking the recycled
	 * converView.
	 */
	private View firstItem;

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		
		View v = null;
		if (position == 0) {
			if(firstItem==null){
				firstItem=View.inflate(this.mContext,R.layout.comment_adpter_first_item, null);
			}
			// The header widgets are looked up again on each bind, and changeFirstItemUI writes
			// through these fields.
			rl_activity_comments_details = ViewHolderUtil.get(firstItem, R.id.rl_activity_comments_details);
			
			tv_activity_comments_title = ViewHolderUtil.get(
					firstItem, R.id.tv_activity_comments_title);
			iv_activity_comments_details_image = ViewHolderUtil.get(
					firstItem, R.id.iv_activity_comments_details_image);
			tv_activity_comments_time = ViewHolderUtil.get(
					firstItem, R.id.tv_activity_comments_time);
			tv_activity_comments_loacation = ViewHolderUtil.get(
					firstItem, R.id.tv_activity_comments_loacation);
			
			tv_activity_result = ViewHolderUtil.get(firstItem, R.id.tv_activity_result);
			
			tv_activity_attends_num = ViewHolderUtil.get(
					firstItem, R.id.tv_activity_attends_num);
			tv_activity_comments_num = ViewHolderUtil.get(
					firstItem, R.id.tv_activity_comments_num);
			tv_activity_opus_num = ViewHolderUtil.get(
					firstItem, R.id.tv_activity_opus_num);
			rl_activity_attends_num = ViewHolderUtil.get(
					firstItem, R.id.rl_activity_attends_num);
			rl_activity_opus_num = ViewHolderUtil.get(
					firstItem, R.id.rl_activity_opus_num);
			//初始化头部
			changeFirstItemUI();
			v=firstItem;
		} else {
			// Empty-list row: a new placeholder view is inflated each time rather than reused.
			if (this.mList.size() == 0) {
				v = View.inflate(mContext, R.layout.item_no_content, null);
				TextView tvNo = ViewHolderUtil.get(v, R.id.tv_no_content);
				tvNo.setText(mContext.getString(R.string.no_comment_new));
			} else {
				//如果converView=null重新建立
				if(converView==null){
					converView = View.inflate(mContext,
							R.layout.comment_item, null);
				}
				//取出主介面进行判断一下
				RelativeLayout rlMain = ViewHolderUtil.get(converView,
						R.id.rl_comment_item_main);
				
				// A recycled view can come from another layout, such as the header or the
				// placeholder row; if it lacks the comment item's main layout, a new comment_item
				// is inflated.
				if (rlMain == null) {
					converView = View.inflate(mContext,
							R.layout.comment_item, null);
				}
				
				RelativeLayout rlMain1 = ViewHolderUtil.get(converView,
						R.id.rl_comment_item_main);
				// 头像
				final ImageView ivIcon = ViewHolderUtil.get(converView,
						R.id.iv_comment_item_icon);
				// 姓名
				final TextView tvName = ViewHolderUtil.get(converView,
						R.id.tv_comment_item_name);
				// 时间
				final TextView tvTime = ViewHolderUtil.get(converView,
						R.id.tv_comment_item_time);
				// 内容
				final LinkTextView tvContent = ViewHolderUtil.get(converView,
						R.id.ltv_comment_item_content);
				// 图片
				GoogleGallery ggPictures = (GoogleGallery) ViewHolderUtil.get(converView,
						R.id.gg_comment_list_pictures);
				// 回复按钮
				LinearLayout llTvReply = ViewHolderUtil.get(
						converView, R.id.ll_comment_item_reply);
				// 回复条目
				TextView tvReply=ViewHolderUtil.get(converView, R.id.tv_comment_item_reply);

				//回复面板
				LinearLayout llReply = ViewHolderUtil.get(converView,
						R.id.ll_reply_panel);
				
				//播放
				final RelativeLayout rlPlayRecord=ViewHolderUtil.get(
						converView, R.id.rl_comment_item_play_record_box);
				//播放按钮
				final ImageView ivRecordIcon=ViewHolderUtil.get(converView, R.id.iv_comment_item_play_record_icon);
				//播放动画
				final ImageView ivRecordAnimation=ViewHolderUtil.get(converView, R.id.iv_comment_item_play_record_animation);
				//播放时长
				TextView tvRecodrLength=ViewHolderUtil.get(converView, R.id.tv_reply_main_play_record_length);
				//获得bean进行处理
				final int listPosition=position-1;
				// Adapter position minus the header row gives the index shared by mList and
				// mTweentList.
				final CommentBean bean = this.mList.get(listPosition);
				tvName.setText(bean.getName());
				// The dateline is in seconds and is multiplied by 1000 to get the milliseconds the
				// formatter expects.
				tvTime.setText(DateUtils.getDateToStr(bean.getDateline() * 1000L));
				rlMain1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					// These row listeners call mCallBackListenner without a null check, so the
					// host has to set it before rows can be tapped.
					mCallBackListenner.onItemClick(listPosition);
					}
				});
				
				tvContent.setLinkText(this.imageSpanUtils, bean.getContent());
				tvContent.setOnLongClickListener(this.mCopyLongClickListener);
				tvContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallBackListenner.onItemClick(listPosition);
					}
				});
				//检测是语音...初始化语音
				initMedia(bean.getAttachments());
				// initMedia has just reset mAudio and mBitmapList from this bean, so both refer to
				// this row until another bean is processed.
				if(this.mAudio==null){
					//不写显示
					rlPlayRecord.setVisibility(View.GONE);
				}else{
					//语音内容
					rlPlayRecord.setVisibility(View.VISIBLE);
					tvRecodrLength.setText(DateUtils.formatTimeLong(Long.valueOf(mAudio.getDuration()), 12));
					// Because the view may be recycled from another row, all four states set both
					// the icon and the wave animation again from the stored state, not from the
					// view.
					MediaState state=mTweentList.get(listPosition).getVoiceState();
					switch (state) {
					case READY:
						ivRecordIcon.clearAnimation();
						ivRecordIcon.setImageResource(R.drawable.ic_tweet_voice_play);
						AnimationDrawable play=(AnimationDrawable) ivRecordAnimation.getBackground();
						play.stop();
						play.selectDrawable(0);
						break;
					case PREPARING:
						ivRecordIcon.setImageResource(R.drawable.icon_media_loading_round_black);
						Animation animCircle= AnimationUtils.loadAnimation(mContext, R.anim.circle);
						ivRecordIcon.startAnimation(animCircle);
						AnimationDrawable play2=(AnimationDrawable) ivRecordAnimation.getBackground();
						play2.stop();
						play2.selectDrawable(0);

						break;
					case PLAYING:
						ivRecordIcon.clearAnimation();
						ivRecordIcon.setImageResource(R.drawable.ic_tweet_voice_pause);
						AnimationDrawable play3=(AnimationDrawable) ivRecordAnimation.getBackground();
						play3.start();
						
						break;
					case PAUSED:
						ivRecordIcon.clearAnimation();
						ivRecordIcon.setImageResource(R.drawable.ic_tweet_voice_play);
						AnimationDrawable play4=(AnimationDrawable) ivRecordAnimation.getBackground();
						play4.stop();
						
						break;
						
					}
					//设置点击事件
					ivRecordIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the item at tap time through listPosition, which the listener
							// captures, so it targets this row even after the view is recycled.
							mTweetItem=mTweentList.get(listPosition);
							if(mTweetItem.getVoice()==null){
								FoxToast.showToast(mContext, mContext.getString(R.string.ex_file_file_not_found), Toast.LENGTH_SHORT);
							}else{
								//播放
								mPosition=listPosition;
								// mPosition must be set before playback starts, because the
								// player's callbacks use it to find the row.
								playAudioInstance();
							}
						}
					});
					
				}
				// 加载头像
				final long uid=bean.getUid();
				final String name=bean.getName();
				// The avatar URL is built from the host and the uid turned into a string; tapping
				// the avatar opens SignatureActivity with the same id and the name.
				String url = Constants.buildAvatarUrl(mHost,
						new StringBuilder().append(uid).toString());
				
				this.bitmapManager.displayAvatarImage(url, ivIcon);
				ivIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("key_user_center_id",new StringBuilder().append(uid).toString());
						intent.putExtra(SignatureActivity.NAME,name);
						intent.setClass(mContext, SignatureActivity.class);
						mContext.startActivity(intent);
					}
				});
				
				List<BriefReplyBean> comments=bean.getComments();
				// The counter shows the bean's commentCount, which can be larger than the number
				// of reply previews actually carried in comments.
				long commentCount=bean.getCommentCount();
				//如果有评论
				if(comments!=null){
					//个数
					int size=comments.size();
					//设置评论个数
					tvReply.setText(new StringBuilder().append(commentCount).toString());
					llReply.setVisibility(View.VISIBLE);
					// Shows at most three reply previews in the first three children of the reply
					// panel; the layout is expected to hold at least three FleafTextView children.
					int length=size<3?size:3;
						for(int i=0;i<length;i++){
							//得到子控件
							FleafTextView childText=(FleafTextView) llReply.getChildAt(i);
							childText.setVisibility(View.VISIBLE);
							BriefReplyBean replyBean=comments.get(i);
							//评论的内容
							String replyContent=replyBean.getContent();
							//回复的内容
							String str=null;
							//A:
							if(StringUtils.isEmpty(replyBean.getReplyName())){
								// With no reply target the text reads as name and content;
								// otherwise it uses the "A replied to B" template with both names.
								str=String.format(mContext.getString(R.string.item_tweet_content),replyBean.getName(),replyContent);
							}else{
							//A回复B
							str=String.format(mContext.getString(R.string.item_tweet_comment_reply_content_user),
									replyBean.getName(),replyBean.getReplyName(),replyContent);
							}
							this.imageSpanUtils.setImgTextView(childText, str);
						}
					// Leftover preview slots are hidden, since a recycled row may still show
					// replies from another comment.
					if(length<3){
						//如果小于3个元素的处理
						for(int i=length;i<3;i++){
							FleafTextView childText=(FleafTextView) llReply.getChildAt(i);
							childText.setVisibility(View.GONE);
						}
					}
					
				}else{
					//不显示评论控件
					//评论条目为0
					tvReply.setText("0");
					
					llReply.setVisibility(View.GONE);
				}
				
				//如果有图片的处理
				if(this.mBitmapList!=null&&!this.mBitmapList.isEmpty()){
					ggPictures.setVisibility(View.VISIBLE);
					// Each gallery child is a fixed ImageView slot: slots below the image count
					// get thumbnails, and the rest are hidden.
					for (int i = 0; i < ggPictures.getChildCount(); i++) {
						ImageView view = (ImageView) ggPictures.getChildAt(i);
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						final int pictureIndex = i;
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// mBitmapList is shared and overwritten by every bind, so the
								// click rebuilds it from this bean before opening the gallery at
								// the tapped index.
								initMedia(bean.getAttachments());
								UIhelper.showPicInGallery(mContext,
										GalleryType.tweetImages.getType(), pictureIndex,
										mBitmapList);
							}
						});
						if (i < this.mBitmapList.size()) {
							view.setVisibility(View.VISIBLE);
							FoxBitmap foxBitmap = this.mBitmapList.get(i);
							String buildThumbPictureUrl = Constants
									.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap);
							
							this.bitmapManager.displayImage(buildThumbPictureUrl,view);

						} else {
							view.setVisibility(View.GONE);
						}
					}
					
				}
				else{
					ggPictures.setVisibility(View.GONE);
				}
				
				//根据是否可回复显示回复按钮
				final	long moduleId=bean.getId();
				// The listener is set whatever the visibility, but a GONE button cannot be tapped;
				// the reply id passed is always 0 from here.
				if(canReply){
					llTvReply.setVisibility(View.VISIBLE);
				}else{
					llTvReply.setVisibility(View.GONE);
				}
				llTvReply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCallBackListenner.onReplyClick(listPosition,moduleId,0);
					}
				});
				
				v=converView;
			}
		}

		return v;
	}
	

	/**
	 * Toggles playback. If the player is playing another bound item, it switches to this one and
	 * plays; if it is playing this item, or has no bound source, it pauses; if it is not playing,
	 * it binds this item and plays.
	 */
	private void playAudioInstance() {
		// 加载音频
		if (getMediaPlayerInstance().isPlaying()) {
			// Items are compared by reference, so only the exact TweetItem from mTweentList counts
			// as the same source.
			if (getMediaPlayerInstance().getBindedAudioSource() != null && 
					getMediaPlayerInstance().getBindedAudioSource() != mTweetItem) {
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
	 * The player is owned by the application, so it is shared with any other screen that uses it.
	 */
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance() {
		return mApplication.getOpenMediaPlayer();
	}

	
	/**
	 * True when the comment's list position (index plus HEADER_NUM) lies between the first and
	 * last visible positions, inclusive.
	 */
	private boolean checkVisible(int index){
		return index+HEADER_NUM<=mRlvList.getLastVisiblePosition()&&
				index+HEADER_NUM>=mRlvList.getFirstVisiblePosition();
	}
	
	private int getStopViewPosition(TweetItem t){
		FoxAudio lastAudio=t.getVoice();
		int index=INDEX_FLAG;
		//查找停止的语音所在的位置
		for(int i=0;i<mTweentList.size();i++){
			FoxAudio audio=mTweentList.get(i).getVoice();
			//判定是否相等
			if(audio==lastAudio){
				index=i;
				break;
			}
		}
		return index;
	}
	
	
	/**
	 * Actions the host screen handles; every row action and the header's detail and opus actions
	 * go through it.
	 */
	public interface CommentAdapterBack {
		/**
		 * 跳进详细的回调
		 * void
		 */
		void onIntoDetailClick();

		/**
		 * 作品相关按钮的回调
		 * @param isResult 是否点击了结果
		 * void
		 */
		void onOpusClick(boolean isResult);
		/**
		 * 回复的点击事件
		 * @position 所在的位置
		 * @moduleId 评论id
		 */
		void onReplyClick(int position, long moduleId,long replyId);

		/**
		 * 条目点击的回调
		 * @param index 所在的位置
		 * void
		 */
		void onItemClick(int index);
	}
	
	/**
	 * Without a listener, header clicks are ignored.
	 */
	public void setCommentAdapterBackListenner(CommentAdapterBack backListenner) {
		mCallBackListenner = backListenner;
	}
	
	
	 /**long click listener for copy and dialog*/
    private View.OnLongClickListener mCopyLongClickListener = new View.OnLongClickListener() {

        @SuppressWarnings("deprecation")
		@Override
        public boolean onLongClick(final View tv) {
        	// Long-pressing comment text opens a copy popup anchored to that view, and the handler
        	// returns true so the press also counts as consumed.
        	final CopyPopuWindow copyPopuWindow = new CopyPopuWindow(mContext, tv);
        	copyPopuWindow.setTvOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			ClipboardManager clipboardManager = (ClipboardManager) mContext
        					.getSystemService(Context.CLIPBOARD_SERVICE);
        			TextView textView = (TextView) tv;
        			// The text goes through imageSpanUtils before it reaches the legacy text
        			// clipboard, which is why the deprecation warning is suppressed.
        			clipboardManager.setText(imageSpanUtils.getImageSpan(
        					textView, false));
        			copyPopuWindow.dismiss();

        		}
        	});
        	copyPopuWindow.show();


            return true;
        }
    };
	
	
}
