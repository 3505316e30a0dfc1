/*
 * Binds a list of TweetItem objects to rows of an Android list widget. Each item is one of three
 * row kinds: a direct post, a post that refers to another tweet, or a reply. getView inflates one
 * of two layouts, caches its child views in a ContentHolder stored as the view's tag, and then
 * fills every part of the row from the item: name, avatar, words, receipt, read counts, medal and
 * date, pictures, praise and comments, voice player, attachments and the quoted tweet. User
 * actions go to an OnTweetActionListener set through a setter. The receipt and read-count buttons
 * go to the Context instead when it implements OnClickListener, and each carries the row position
 * as its tag. An optional OnItemShowListener is called after each row is bound.
 */
package cn.com.belterix.tweet.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.Attachment.Type;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.FleafGallery;
import com.widget.GoogleGallery;

import java.util.List;

/**
 * The list passed in is held by reference, not copied. The caller owns it and must call
 * notifyDataSetChanged after changing it so that getCount and getView see the new contents.
 */
public class TweetAdapter extends BaseAdapter {
	
	/**
	 * View type codes must lie in 0..getViewTypeCount()-1, because the list widget uses them to
	 * index its recycle bins.
	 */
	private static final int DIRECT = 0;
	private static final int TRANSMIT = 1;
	private static final int REPLY = 2;

	private Context context;
	private List<TweetItem> tweetItems;
	private OnTweetActionListener onTweetActionListener;
	/**
	 * Format pattern loaded once in the constructor and filled by String.format with the read
	 * count and the total count. The pattern below is used instead when the tweet asks for a
	 * receipt.
	 */
	private String tweetReadcountStr;
	private String tweetReceiptStr;
	private ImageSpanUtils imageSpanUtils;
	/**
	 * A single Drawable instance is shared by every row's praise button, so its bounds are set
	 * again each time it is attached.
	 */
	private Drawable paiseLikedImage = null;
	private Drawable paiseImage = null;
	private OnItemShowListener onItemShowListener;
	private BitmapManager bitmapManager;
	/**
	 * Supplies the host used to build avatar URLs.
	 */
	private HttpUtils httpUtils;
	
	/**
	 * Resolves the strings, drawables and the HTTP helper once here, so that getView does not look
	 * them up for every row.
	 */
	public TweetAdapter(String userId, List<TweetItem> tweetItems, 
			BitmapManager bitmapManager, Context context) {
		this.context = context;
		this.tweetItems = tweetItems;
		this.bitmapManager = bitmapManager;
		AppContext.getInstance().getHost().isTeacher();
		tweetReadcountStr = context.getResources().getString(R.string.view_tweet_readcount);
		tweetReceiptStr = context.getResources().getString(R.string.view_tweet_receipt);
		this.imageSpanUtils = new ImageSpanUtils();
		this.paiseLikedImage = context.getResources().getDrawable(R.drawable.icon_praise_gray_small_love);
		this.paiseImage = context.getResources().getDrawable(R.drawable.icon_praise_gray_small);
		// Looked up by bean name. The cast assumes the registered bean is an HttpUtils.
		this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	@Override
	public int getCount() {
		return tweetItems.size();
	}

	@Override
	public Object getItem(int position) {
		return tweetItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A referred tweet takes precedence over a reply. For example, an item with both a referred
	 * tweet and a reply tweet gets TRANSMIT and uses the transmit layout.
	 */
	@Override
	public int getItemViewType(int position) {
		TweetItem item = tweetItems.get(position);
		int type = item.getReferedTweet() != null ? TRANSMIT 
				: (item.getReplayTweet() != null ? REPLY : DIRECT);
		return type;
	}
	 
	/**
	 * Must equal the number of distinct codes returned by getItemViewType: DIRECT, TRANSMIT and
	 * REPLY.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	 
	/**
	 * The list widget only passes back a convertView that was built for the same view type.
	 * Because of that, a recycled holder always matches the layout of the item being bound.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ContentHolder holder;
		// Both TRANSMIT and REPLY use the transmit layout. DIRECT uses the plain item layout.
		if(convertView == null){
			if(getItemViewType(position) == DIRECT){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tweet, null);
			}else if(getItemViewType(position) == TRANSMIT 
					|| getItemViewType(position) == REPLY){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tweet_transmit, null);
			}
			holder = new ContentHolder();
			holder.btnComment = (Button) convertView.findViewById(R.id.item_tweet_write_comment);
			holder.btnCommentCount = (Button) convertView.findViewById(R.id.item_tweet_comment_count);
			holder.btnPraise = (Button) convertView.findViewById(R.id.item_tweet_praise);
			holder.ggPictures = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);
			holder.ivMetal = (ImageView) convertView.findViewById(R.id.item_tweet_metal);
			holder.llAttachments = (LinearLayout) convertView.findViewById(R.id.item_tweet_attachments);
			holder.llCommentBrief = (LinearLayout) convertView.findViewById(R.id.item_tweet_comment_brief);
			holder.llCommentsPreview = (LinearLayout) convertView.findViewById(R.id.item_tweet_comment_brife);
			holder.llCard = (LinearLayout) convertView.findViewById(R.id.item_tweet_card);
			holder.rivOwenerPhoto = (ImageView) convertView.findViewById(R.id.item_tweet_photo);
			holder.rivVoicePlay = (ImageView) convertView.findViewById(R.id.item_tweet_voice_play);
			holder.rlPictureGallery = (RelativeLayout) convertView.findViewById(R.id.item_tweet_picture_gallery);
			holder.rlVoice = (RelativeLayout) convertView.findViewById(R.id.item_tweet_voice);
			holder.rlPraiseComment = (RelativeLayout) convertView.findViewById(R.id.item_tweet_praise_comment_box);
			holder.tvCommentContent = (TextView) convertView.findViewById(R.id.item_tweet_comment_brief_content);
			holder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
			holder.tvFunction = (TextView) convertView.findViewById(R.id.item_tweet_function);
			holder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
			holder.tvVoiceLength = (TextView) convertView.findViewById(R.id.item_tweet_voice_length);
			holder.tvVoicePlayCount = (TextView) convertView.findViewById(R.id.item_tweet_voice_play_count);
			holder.tvWords = (TextView) convertView.findViewById(R.id.item_tweet_words);
			holder.ugCommentsBrief = (FleafGallery) convertView.findViewById(R.id.item_tweet_comments);
			holder.rlReadcount = (RelativeLayout) convertView.findViewById(R.id.item_tweet_readcount_layout);
			holder.btnReadcount = (Button) convertView.findViewById(R.id.item_tweet_readcount);
			holder.btnReceipt = (Button) convertView.findViewById(R.id.item_tweet_receipt);
			// Only the transmit layout holds these two views. A DIRECT holder leaves them null,
			// and they are read later only for items that have a referred or reply tweet, which
			// are always TRANSMIT or REPLY rows.
			if(getItemViewType(position) == TRANSMIT || getItemViewType(position) == REPLY){
				holder.tvReferedName = (TextView) convertView.findViewById(R.id.item_tweet_transmit_username);
				holder.tvReferedWords = (TextView) convertView.findViewById(R.id.item_tweet_transmit_words);
			}
			// Stores the holder on the view so that recycled rows skip every findViewById call.
			convertView.setTag(holder);
		}else{
			holder = (ContentHolder) convertView.getTag();
		}
		
		final TweetItem tweetItem = tweetItems.get(position);
		
		// Transmitted tweets wrap the owner name in the transmit format string. Other rows show
		// the bare name.
		if(tweetItem.getReferedTweet() == null){
			holder.tvOwenerName.setText(tweetItem.getOwenerName());
		}else{
			holder.tvOwenerName.setText(context.getString(R.string.item_tweet_transmit_name, tweetItem.getOwenerName()));
		}
		if(!StringUtils.isEmpty(tweetItem.getTitle())){
			holder.tvFunction.setVisibility(View.VISIBLE);
			holder.tvFunction.setText(tweetItem.getTitle());
		}else{
			holder.tvFunction.setVisibility(View.GONE);
		}
		
		holder.rivOwenerPhoto.setScaleType(ScaleType.CENTER_CROP);
		// With no photo the default avatar is shown. Otherwise the URL is built from the HTTP host
		// and the photo id, and BitmapManager loads it into the view.
		if(tweetItem.getPhoto() == null){
			holder.rivOwenerPhoto.setImageResource(R.drawable.photo_default);
		}else{
			String purl = Constants.buildAvatarUrl(httpUtils.getHost(), tweetItem.getPhoto().getId());
			bitmapManager.displayAvatarImage(purl, holder.rivOwenerPhoto);
		}
		
		//显示文字
		if(StringUtils.isEmpty(tweetItem.getWords())){
			holder.tvWords.setVisibility(View.GONE);
		}else{
			this.imageSpanUtils.setImgTextView(holder.tvWords, tweetItem.getWords());
			holder.tvWords.setVisibility(View.VISIBLE);
		}
		
		// Hidden first so a recycled row never keeps the previous item's button. A status of 1
		// shows an enabled receipt button, and any other nonzero status shows a disabled
		// "receipted" one. The tweet's own author sees neither, and a status of 0 shows nothing.
		holder.btnReceipt.setVisibility(View.GONE);
		if(tweetItem.getReceiptStatus() != 0){
			if(tweetItem.getReceiptStatus() == 1){
				// The position tag lets the Context's shared click handler find which item was
				// tapped.
				holder.btnReceipt.setTag(position);
				if(!tweetItem.getUid().equals(AppContext.getInstance().getHost().getId())){
					holder.btnReceipt.setVisibility(View.VISIBLE);
					holder.btnReceipt.setEnabled(true);
					holder.btnReceipt.setText(R.string.notice_receipt);
					holder.btnReceipt.setTextColor(context.getResources().getColor(R.color.main_text));
					if(context instanceof OnClickListener){
						holder.btnReceipt.setOnClickListener((OnClickListener) context);
					}
				}
			}else{
				if(!tweetItem.getUid().equals(AppContext.getInstance().getHost().getId())){
					holder.btnReceipt.setVisibility(View.VISIBLE);
					holder.btnReceipt.setEnabled(false);
					holder.btnReceipt.setText(R.string.notice_receipted);
					holder.btnReceipt.setTextColor(context.getResources().getColor(R.color.gray_light));
				}
			}
		}
		//阅读回执
		int readCount  = tweetItem.getReadCount();
		int notReadCount = tweetItem.getNotReadCount();
		// Admins never see read counts. For other users the row is hidden when both counts are 0
		// or either count is negative.
		if(AppContext.getInstance().getHost().isAdmin()){
			holder.rlReadcount.setVisibility(View.GONE);
		}else{
			if((readCount == 0 && notReadCount == 0) || readCount < 0 || notReadCount < 0){
				holder.rlReadcount.setVisibility(View.GONE);
			}else{
				String readCountStr = null;
				// For example, readCount 3 and notReadCount 2 format as 3 out of 5. A receipt
				// value of 0 picks the plain read-count pattern; any other value picks the receipt
				// pattern.
				if(tweetItem.getReceipt() == 0){
					readCountStr = String.format(tweetReadcountStr, readCount, readCount+notReadCount);
				}else{
					readCountStr = String.format(tweetReceiptStr, readCount, readCount+notReadCount);
				}
				holder.btnReadcount.setText(readCountStr);
				if(context instanceof OnClickListener){
					holder.btnReadcount.setOnClickListener((OnClickListener) context);
				}
				holder.btnReadcount.setTag(position);
				holder.rlReadcount.setVisibility(View.VISIBLE);
			}
		}
		
		//奖章
		String dateStr = DateUtils.getDateToStr(
				tweetItem.getCreateDate().getTime());
		FoxBitmap metal = tweetItem.getMetal();
		// With no medal URL the medal image is hidden and the date label depends on whether the
		// tweet is transmitted. With a medal, the image is loaded and the medal-reward date label
		// is used instead.
		if(metal == null || StringUtils.isEmpty(metal.getUrl())){
			if(tweetItem.getReferedTweet() != null){
				holder.ivMetal.setVisibility(View.GONE);
				holder.tvPublishDate.setText(context.getString(
						R.string.item_tweet_transmit_date, dateStr));
			}else{
				holder.ivMetal.setVisibility(View.GONE);
				holder.tvPublishDate.setText(context.getString(
						R.string.item_tweet_publish_date, dateStr));
			}
		}else{
			holder.ivMetal.setVisibility(View.VISIBLE);
			this.bitmapManager.displayImage(metal.getUrl(), holder.ivMetal);
			holder.tvPublishDate.setText(context.getString(
					R.string.item_tweet_metal_reward_date, dateStr));
		}
		
		//记录图片
		if(CollectionUtils.isEmpty(tweetItem.getPictures())){
			holder.rlPictureGallery.setVisibility(View.GONE);
		}else{
			holder.rlPictureGallery.setVisibility(View.VISIBLE);
			// Shows as many gallery child images as there are pictures and hides the rest. For
			// example, with 3 pictures and 9 children, children 0 to 2 are visible and 3 to 8 are
			// gone. The loop only changes visibility and scale type. postInvalidate asks for a
			// redraw.
			for(int i = 0 ; i < holder.ggPictures.getChildCount() ; i++){
				ImageView child = (ImageView) holder.ggPictures.getChildAt(i);
				child.setScaleType(ScaleType.CENTER_CROP);
				if(tweetItem.getPictures().size() == 1){
					if(i == 0){
						child.setVisibility(View.VISIBLE);
					}else{
						child.setVisibility(View.GONE);
					}
				}else{
					if(i < tweetItem.getPictures().size()){
						child.setVisibility(View.VISIBLE);
					}else{
						child.setVisibility(View.GONE);
					}
				}
			}
			holder.ggPictures.postInvalidate();
		}
		
		//点赞数量及评论
		holder.btnPraise.setText(""+tweetItem.getPraiseCount());
		holder.btnPraise.setText(""+tweetItem.getPraiseCount());
		// setCompoundDrawables draws using the drawable's current bounds, so the bounds are set to
		// its minimum size before it is attached.
		if(tweetItem.isLove() && paiseLikedImage != null){
			paiseLikedImage.setBounds(0, 0, paiseLikedImage.getMinimumWidth(), paiseLikedImage.getMinimumHeight());
			holder.btnPraise.setCompoundDrawables(paiseLikedImage, null, null, null);
		}else if(!tweetItem.isLove() && paiseImage != null){
			paiseImage.setBounds(0, 0, paiseImage.getMinimumWidth(), paiseImage.getMinimumHeight());
			holder.btnPraise.setCompoundDrawables(paiseImage, null, null, null);
		}
		// Listeners are created anew on every bind so they capture this row's item and position. A
		// recycled view would otherwise report the item it showed before.
		holder.btnPraise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onTweetActionListener != null){
					onTweetActionListener.onTweetPraised(tweetItem, position);
				}
			}
		});
		
		// The comment-preview container is always visible. The brief gallery and the brief comment
		// box appear only when the item has comment items.
		if(CollectionUtils.isEmpty(tweetItem.getTweetCommentItems())){
			holder.btnComment.setVisibility(View.GONE);
			holder.llCommentsPreview.setVisibility(View.VISIBLE);
			holder.ugCommentsBrief.setVisibility(View.GONE);
			holder.llCommentBrief.setVisibility(View.GONE);
		}else{
			holder.btnComment.setVisibility(View.GONE);
			holder.ugCommentsBrief.setVisibility(View.VISIBLE);
			holder.llCommentsPreview.setVisibility(View.VISIBLE);
			holder.llCommentBrief.setVisibility(View.VISIBLE);
		}
		
		holder.btnCommentCount.setText(""+tweetItem.getCommentsCount());
		holder.btnCommentCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onTweetActionListener != null){
					onTweetActionListener.onTweetClicked(tweetItem, position);
				}
			}
		});
		
		if(tweetItem.getVoice() != null){
			holder.rlVoice.setVisibility(View.VISIBLE);
			// The extra top margin separates the voice bar from the picture gallery above it and
			// is reset to 0 when there are no pictures. The cast assumes the voice bar sits inside
			// a LinearLayout.
			if(tweetItem.getPictures() != null && tweetItem.getPictures().size() > 0){
				((LinearLayout.LayoutParams)holder.rlVoice.getLayoutParams()).topMargin = convertView.getResources().
						getDimensionPixelOffset(R.dimen.item_tweet_voice_margin_top);
			}else{
				((LinearLayout.LayoutParams)holder.rlVoice.getLayoutParams()).topMargin = 0;
			}
			holder.tvVoicePlayCount.setText(context.getString(R.string.item_tweet_voice_play_count, tweetItem.getVoicePlayCount()));
			String voiceLengthStr = DateUtils.formatTimeLong(tweetItem.getVoice().getLength(), 12);
			holder.tvVoiceLength.setText(voiceLengthStr);
			AnimationDrawable animVoicePlay = null;
			
			// Each voice state sets the icon and the click action. READY shows the play icon and
			// starts playback. PREPARING shows a spinning loading icon with clicks disabled.
			// PLAYING runs the item's frame animation and pauses when tapped. PAUSED shows the
			// play icon and resumes when tapped. Any other state leaves the button as it was last
			// bound.
			if(tweetItem.getVoiceState() == MediaState.READY){
				if(tweetItem.getVoiceState() == MediaState.PLAYING){
					if (animVoicePlay != null && animVoicePlay.isRunning()){
						animVoicePlay.stop();
					}
				}
				
				// A transparent background clears any frame-animation background left on a
				// recycled view by the PLAYING state.
				holder.rivVoicePlay.setBackgroundColor(0x00000000);
				holder.rivVoicePlay.setImageResource(R.drawable.icon_media_play_round_black);
				holder.rivVoicePlay.clearAnimation();
				holder.rivVoicePlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onTweetActionListener != null){
							onTweetActionListener.onStartPlayButtonClicked(tweetItem, position);
						}
					}
				});
			}else if(tweetItem.getVoiceState() == MediaState.PREPARING){
				if(tweetItem.getVoiceState() == MediaState.PLAYING){
					if (animVoicePlay != null && animVoicePlay.isRunning()){
						animVoicePlay.stop();
					}
				}
				holder.rivVoicePlay.setBackgroundColor(0x00000000);
				holder.rivVoicePlay.setImageResource(R.drawable.icon_media_loading_round_black);
				// The animation object comes from the item, so the same item keeps one spinner
				// across rebinds.
				Animation animLoading = tweetItem.getAnimCircle(context);
				holder.rivVoicePlay.startAnimation(animLoading);
				holder.rivVoicePlay.setOnClickListener(null);
			}else if(tweetItem.getVoiceState() == MediaState.PLAYING){
				holder.rivVoicePlay.clearAnimation();
				holder.rivVoicePlay.setImageDrawable(null);
				// The frame animation is set as the background, and the image is cleared so it
				// does not cover the animation.
				holder.rivVoicePlay.setBackgroundResource(R.anim.tweet_voice_play);
				animVoicePlay = tweetItem.getVoicePlayAnimation(context, holder.rivVoicePlay);
				animVoicePlay.start();
				holder.rivVoicePlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onTweetActionListener != null){
							onTweetActionListener.onPauseButtonClicked(tweetItem, position);
						}
					}
				});
			}else if(tweetItem.getVoiceState() == MediaState.PAUSED){
				if(tweetItem.getVoiceState() == MediaState.PLAYING){
					if (animVoicePlay != null && animVoicePlay.isRunning()){
						animVoicePlay.stop();
					}
				}
				holder.rivVoicePlay.setBackgroundColor(0x00000000);
				holder.rivVoicePlay.setImageResource(R.drawable.icon_media_play_round_black);
				holder.rivVoicePlay.clearAnimation();
				holder.rivVoicePlay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onTweetActionListener != null){
							onTweetActionListener.onPlayButtonClicked(tweetItem, position);
						}
					}
				});
			}
		}else{
			holder.rlVoice.setVisibility(View.GONE);
		}

		// Old attachment views are removed first because a recycled container still holds the
		// previous item's views. A new view is then built for each attachment on every bind.
		final List<Attachment> attachments = tweetItem.getAttachments();
		if(!CollectionUtils.isEmpty(attachments)){
			holder.llAttachments.setVisibility(View.VISIBLE);
			holder.llAttachments.removeAllViews();
			for(int i = 0 ; i < attachments.size() ; i++){
				boolean isLast = (i == attachments.size()-1);
				holder.llAttachments.addView(createAttachmentView(attachments.get(i), isLast));
			}
		}else{
			holder.llAttachments.setVisibility(View.GONE);
		}
		//转发效果
		if(tweetItem.getReferedTweet() != null){
			// When the referred tweet's getNone() text is non-empty, it is shown alone in the
			// words view and the referred owner name is hidden. Otherwise the name is shown, and
			// the words are shown when present.
			if(!StringUtils.isEmpty(tweetItem.getReferedTweet().getNone())){
				holder.tvReferedWords.setVisibility(View.VISIBLE);
				holder.tvReferedWords.setText(tweetItem.getReferedTweet().getNone());
				holder.tvReferedName.setVisibility(View.GONE);
			}else{
				holder.tvReferedName.setVisibility(View.VISIBLE);
				holder.tvReferedName.setText(tweetItem.getReferedTweet().getOwenerName());
				if(StringUtils.isEmpty(tweetItem.getReferedTweet().getWords())){
					holder.tvReferedWords.setVisibility(View.GONE);
				}else{
					holder.tvReferedWords.setVisibility(View.VISIBLE);
					this.imageSpanUtils.setImgTextView(holder.tvReferedWords, 
							tweetItem.getReferedTweet().getWords());
				}
			}
		}
		//回复
		if(tweetItem.getReplayTweet() != null){
			// Reply rows show the replied-to owner's name and words in the same two views that
			// transmitted rows use.
			holder.tvReferedName.setText(tweetItem.getReplayTweet().getOwenerName());
			if(StringUtils.isEmpty(tweetItem.getReplayTweet().getWords())){
				holder.tvReferedWords.setVisibility(View.GONE);
			}else{
				holder.tvReferedWords.setVisibility(View.VISIBLE);
				this.imageSpanUtils.setImgTextView(holder.tvReferedWords, 
						tweetItem.getReplayTweet().getWords());
			}
		}
		
		// Tapping anywhere on the card reports the same onTweetClicked event as the comment-count
		// button.
		holder.llCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onTweetActionListener != null){
					onTweetActionListener.onTweetClicked(tweetItem, position);
				}
			}
		});
		
		// Only the last row gets bottom padding. Every other row is set back to 0 because views
		// move between positions when they are recycled.
		if(position == this.getCount()-1){
			convertView.setPadding(convertView.getPaddingLeft(), 
					convertView.getPaddingTop(), convertView.getPaddingRight(), 
					context.getResources().getDimensionPixelSize(R.dimen.padding_medium));
		}else{
			convertView.setPadding(convertView.getPaddingLeft(), 
					convertView.getPaddingTop(), convertView.getPaddingRight(), 0);
		}
		
		// Runs after the whole row is bound, so the listener can adjust any view in the holder
		// last.
		if(this.onItemShowListener != null){
			this.onItemShowListener.onItemShow(holder, tweetItem, position);
		}
		
		return convertView;
	}
	
	/**
	 * Builds a new row for one attachment with an icon chosen by type. A type not listed keeps the
	 * layout's own icon background. Links report onLinkButtonClicked and every other type reports
	 * onFileButtonClicked.
	 */
	private View createAttachmentView(final Attachment attachment, boolean isLast){
		View convertView = LayoutInflater.from(context).inflate(R.layout.item_attachment, null);
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_tweet_attachment_icon);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.item_tweet_attachment_title);
		tvTitle.setText(attachment.getText());
		if(attachment.getType() == Type.LINK){
			icon.setBackgroundResource(R.drawable.icon_link_green);
		}else if(attachment.getType() == Type.DOC){
			icon.setBackgroundResource(R.drawable.icon_file_doc);
		}else if(attachment.getType() == Type.PPT){
			icon.setBackgroundResource(R.drawable.icon_file_ppt);
		}else if(attachment.getType() == Type.XLS){
			icon.setBackgroundResource(R.drawable.icon_file_xls);
		}else if(attachment.getType() == Type.TXT){
			icon.setBackgroundResource(R.drawable.icon_file_txt);
		}else if(attachment.getType() == Type.ZIP){
			icon.setBackgroundResource(R.drawable.icon_file_rar);
		}
		if(attachment.getType() == Attachment.Type.LINK){
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onTweetActionListener != null){
						onTweetActionListener.onLinkButtonClicked(attachment);
					}
				}
			});
		}else{
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onTweetActionListener != null){
						onTweetActionListener.onFileButtonClicked(attachment);
					}
				}
			});
		}
		// A view inflated with a null parent normally has no layout params, so full-width,
		// wrap-height params are created. For example, with 3 attachments the first two get the
		// small bottom margin and the last gets 0.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.getLayoutParams();
		if(params == null){
			params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		if(!isLast){
			params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
		}else{
			params.bottomMargin = 0;
		}
		convertView.setLayoutParams(params);
		return convertView;
	}
	
	/**
	 * May be null or never set. Every click handler checks for null and does nothing in that case.
	 */
	public void setOnTweetActionListener(OnTweetActionListener onTweetActionListener) {
		this.onTweetActionListener = onTweetActionListener;
	}
	
	/**
	 * May be null. getView skips the callback when no listener is set.
	 */
	public void setOnItemShowListener(OnItemShowListener onItemShowListener){
		this.onItemShowListener = onItemShowListener;
	}
	
	/**
	 * Receives the fully bound holder, the item and its position at the end of each getView call.
	 */
	public static interface OnItemShowListener{
		
		public void onItemShow(ContentHolder holder, 
				TweetItem tweetItem, int position);
		
	}
	
	/**
	 * The position arguments are adapter positions, and the item is the same object held in the
	 * adapter's list.
	 */
	public static interface OnTweetActionListener{
		
		public void onTweetDeleted(TweetItem tweetItem, 
				int position);
		
		public void onTweetPraised(TweetItem tweetItem, 
				int position);

		public void onOperationsShow(TweetItem tweetItem, 
				int position);

		public void onTweetClicked(final TweetItem tweetItem, 
				int position);

		public void onPlayButtonClicked(TweetItem tabWeibo, 
				int position);
		
		public void onPauseButtonClicked(TweetItem tabWeibo, 
				int position);
		
		public void onStartPlayButtonClicked(TweetItem tabWeibo, 
				int pos);
		
		public void onFileButtonClicked(Attachment attachment);
		public void onLinkButtonClicked(Attachment attachment);
		
	}
	
	/**
	 * Caches the row's child views so rebinding avoids repeated lookups. tvReferedName and
	 * tvReferedWords stay null for DIRECT rows.
	 */
	public static class ContentHolder{
		public LinearLayout llCard;
		public RelativeLayout rlPraiseComment;
		public RelativeLayout rlReadcount;
		public ImageView rivOwenerPhoto;
		public ImageView rivVoicePlay;
		public RelativeLayout rlVoice;
		public TextView tvOwenerName;
		public TextView tvReferedName;
		public TextView tvPublishDate;
		public TextView tvReferedWords;
		public TextView tvFunction;
		public TextView tvWords;
		public TextView tvVoiceLength;
		public TextView tvVoicePlayCount;
		public FleafGallery ugCommentsBrief;
		public Button btnComment;
		public Button btnPraise;
		public Button btnCommentCount;
		public Button btnReceipt;
		public Button btnReadcount;
		public LinearLayout llAttachments;
		public RelativeLayout rlPictureGallery;
		public GoogleGallery ggPictures;
		public TextView tvCommentContent;
		public LinearLayout llCommentBrief;
		public LinearLayout llCommentsPreview;
		public ImageView ivMetal;
	}

}
