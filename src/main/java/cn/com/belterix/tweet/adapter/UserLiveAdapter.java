package cn.com.belterix.tweet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.MediaState;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.model.Vote;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.StringUtils;

import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 个人空间的动态列表（UserCenterRoom）：左边日期，右边文字、图片、语音、附件和投票。
 * What the user does on a row goes to the OnTweetActionListener; the screen keeps the state
 * (voice state, voting) on the TweetItem and calls notifyDataSetChanged.
 */
public class UserLiveAdapter extends BaseAdapter {

	/** What a user does on a row of the space. */
	public interface OnTweetActionListener {
		void onTweetClicked(TweetItem tweetItem, int pos);

		/** The voice of a READY tweet: download and play it. */
		void onStartPlayButtonClicked(TweetItem tweetItem, int pos);

		void onPauseButtonClicked(TweetItem tweetItem, int pos);

		/** The voice of a PAUSED tweet: play on. */
		void onPlayButtonClicked(TweetItem tweetItem, int pos);

		void onLinkButtonClicked(Attachment link);

		void onFileButtonClicked(Attachment file);

		/**
		 * @param currentVoteId the vote's id
		 * @param selectedVoteId the ids of the answers picked, each followed by a comma
		 */
		void onVoteButtonClicked(String currentVoteId, String selectedVoteId, TweetItem item, int pos);
	}

	private Context context;
	private LayoutInflater inflater;
	private List<TweetItem> list = new ArrayList<TweetItem>();
	private OnTweetActionListener listener;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private ImageSpanUtils imageSpanUtils = new ImageSpanUtils();
	/** vote id -> answer ids picked, kept while the list is rebound */
	private Map<String, Set<String>> picked = new HashMap<String, Set<String>>();

	public UserLiveAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
		this.httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	public void setOnTweetActionListener(OnTweetActionListener listener) {
		this.listener = listener;
	}

	/** Shows list itself (not a copy): later changes to it show after notifyDataSetChanged. */
	public void setList(List<TweetItem> list) {
		this.list = list == null ? new ArrayList<TweetItem>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class Holder {
		TextView tvDay, tvMonth, tvTitle, tvWords, tvVoiceLength, tvCounts, tvVoteTitle;
		View card, voice, vote;
		LinearLayout pictures, attachments, voteItems;
		ImageView ivVoicePlay;
		Button btnVote;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder h;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_user_live, parent, false);
			h = new Holder();
			h.tvDay = (TextView) convertView.findViewById(R.id.item_live_day);
			h.tvMonth = (TextView) convertView.findViewById(R.id.item_live_month);
			h.card = convertView.findViewById(R.id.item_live_card);
			h.tvTitle = (TextView) convertView.findViewById(R.id.item_live_title);
			h.tvWords = (TextView) convertView.findViewById(R.id.item_live_words);
			h.pictures = (LinearLayout) convertView.findViewById(R.id.item_live_pictures);
			h.voice = convertView.findViewById(R.id.item_live_voice);
			h.ivVoicePlay = (ImageView) convertView.findViewById(R.id.item_live_voice_play);
			h.tvVoiceLength = (TextView) convertView.findViewById(R.id.item_live_voice_length);
			h.attachments = (LinearLayout) convertView.findViewById(R.id.item_live_attachments);
			h.vote = convertView.findViewById(R.id.item_live_vote);
			h.tvVoteTitle = (TextView) convertView.findViewById(R.id.item_live_vote_title);
			h.voteItems = (LinearLayout) convertView.findViewById(R.id.item_live_vote_items);
			h.btnVote = (Button) convertView.findViewById(R.id.item_live_vote_button);
			h.tvCounts = (TextView) convertView.findViewById(R.id.item_live_counts);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		final TweetItem item = list.get(position);

		// 日期：同一天的第二条起不再显示日期
		Calendar cal = Calendar.getInstance();
		if (item.getCreateDate() != null) {
			cal.setTime(item.getCreateDate());
		}
		boolean sameDayAsPrevious = position > 0 && sameDay(list.get(position - 1), item);
		h.tvDay.setVisibility(sameDayAsPrevious ? View.INVISIBLE : View.VISIBLE);
		h.tvMonth.setVisibility(sameDayAsPrevious ? View.INVISIBLE : View.VISIBLE);
		h.tvDay.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		h.tvMonth.setText((cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));

		if (StringUtils.isEmpty(item.getTitle())) {
			h.tvTitle.setVisibility(View.GONE);
		} else {
			h.tvTitle.setVisibility(View.VISIBLE);
			h.tvTitle.setText(item.getTitle());
		}
		if (StringUtils.isEmpty(item.getWords())) {
			h.tvWords.setVisibility(View.GONE);
		} else {
			h.tvWords.setVisibility(View.VISIBLE);
			imageSpanUtils.setImgTextView(h.tvWords, item.getWords());
		}

		bindPictures(h, item);
		bindVoice(h, item, position);
		bindAttachments(h, item);
		bindVote(h, item, position);

		h.tvCounts.setText(context.getString(R.string.view_comment_praise_count) + " " + item.getPraiseCount()
				+ "  " + item.getCommentsCount());
		h.card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTweetClicked(item, position);
				}
			}
		});
		return convertView;
	}

	private static boolean sameDay(TweetItem a, TweetItem b) {
		if (a.getCreateDate() == null || b.getCreateDate() == null) {
			return false;
		}
		Calendar ca = Calendar.getInstance();
		ca.setTime(a.getCreateDate());
		Calendar cb = Calendar.getInstance();
		cb.setTime(b.getCreateDate());
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	/** Up to as many thumbnails as the row has image views; the rest are hidden. */
	private void bindPictures(Holder h, TweetItem item) {
		List<FoxBitmap> pictures = item.getPictures();
		if (CollectionUtils.isEmpty(pictures)) {
			h.pictures.setVisibility(View.GONE);
			return;
		}
		h.pictures.setVisibility(View.VISIBLE);
		for (int i = 0; i < h.pictures.getChildCount(); i++) {
			ImageView iv = (ImageView) h.pictures.getChildAt(i);
			if (i < pictures.size()) {
				iv.setVisibility(View.VISIBLE);
				iv.setScaleType(ScaleType.CENTER_CROP);
				if (bitmapManager != null && httpUtils != null) {
					bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), pictures.get(i)), iv);
				}
			} else {
				iv.setVisibility(View.GONE);
			}
		}
	}

	private void bindVoice(Holder h, final TweetItem item, final int position) {
		if (item.getVoice() == null) {
			h.voice.setVisibility(View.GONE);
			return;
		}
		h.voice.setVisibility(View.VISIBLE);
		h.tvVoiceLength.setText(item.getVoice().getLength() + "\"");
		MediaState state = item.getVoiceState() == null ? MediaState.READY : item.getVoiceState();
		switch (state) {
		case PREPARING:
			h.ivVoicePlay.setImageResource(R.drawable.icon_media_play_round_black);
			h.ivVoicePlay.setOnClickListener(null);
			break;
		case PLAYING:
			h.ivVoicePlay.setImageResource(R.drawable.ic_tweet_voice_pause);
			h.ivVoicePlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPauseButtonClicked(item, position);
					}
				}
			});
			break;
		case PAUSED:
			h.ivVoicePlay.setImageResource(R.drawable.ic_tweet_voice_play);
			h.ivVoicePlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onPlayButtonClicked(item, position);
					}
				}
			});
			break;
		default:
			h.ivVoicePlay.setImageResource(R.drawable.icon_media_play_round_black);
			h.ivVoicePlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onStartPlayButtonClicked(item, position);
					}
				}
			});
			break;
		}
	}

	/** One line per attachment: a link opens the web page, any other kind is downloaded. */
	private void bindAttachments(Holder h, TweetItem item) {
		h.attachments.removeAllViews();
		List<Attachment> attachments = item.getAttachments();
		if (CollectionUtils.isEmpty(attachments)) {
			h.attachments.setVisibility(View.GONE);
			return;
		}
		h.attachments.setVisibility(View.VISIBLE);
		for (final Attachment attachment : attachments) {
			TextView tv = new TextView(context);
			tv.setText(StringUtils.isEmpty(attachment.getText()) ? attachment.getName() : attachment.getText());
			tv.setPadding(0, 4, 0, 4);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null) {
						return;
					}
					if (attachment.getType() == Attachment.Type.LINK) {
						listener.onLinkButtonClicked(attachment);
					} else {
						listener.onFileButtonClicked(attachment);
					}
				}
			});
			h.attachments.addView(tv);
		}
	}

	/**
	 * The answers with their counts; while the user may still vote (no result shown yet), each
	 * answer has a check box and the vote button sends the ones picked.
	 */
	private void bindVote(Holder h, final TweetItem item, final int position) {
		final Vote vote = item.getVote();
		h.voteItems.removeAllViews();
		if (vote == null) {
			h.vote.setVisibility(View.GONE);
			return;
		}
		h.vote.setVisibility(View.VISIBLE);
		h.tvVoteTitle.setText(vote.getTitle());
		Set<String> chosen = picked.get(vote.getId());
		if (chosen == null) {
			chosen = new LinkedHashSet<String>();
			picked.put(vote.getId(), chosen);
		}
		final Set<String> selection = chosen;
		boolean canVote = !vote.isShowResult();
		if (vote.getAnswerList() != null) {
			for (final Vote.VoteItem answer : vote.getAnswerList()) {
				if (canVote) {
					CheckBox cb = new CheckBox(context);
					cb.setText(answer.getTitle());
					cb.setChecked(selection.contains(answer.getId()));
					cb.setEnabled(!item.isVoting());
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								selection.add(answer.getId());
							} else {
								selection.remove(answer.getId());
							}
						}
					});
					h.voteItems.addView(cb);
				} else {
					TextView tv = new TextView(context);
					tv.setText(answer.getTitle() + "  " + answer.getCount());
					h.voteItems.addView(tv);
				}
			}
		}
		h.btnVote.setVisibility(canVote ? View.VISIBLE : View.GONE);
		h.btnVote.setEnabled(!item.isVoting());
		h.btnVote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder ids = new StringBuilder();
				for (String id : selection) {
					ids.append(id).append(',');
				}
				item.setVoting(true);
				notifyDataSetChanged();
				if (listener != null) {
					listener.onVoteButtonClicked(vote.getId(), ids.toString(), item, position);
				}
			}
		});
	}
}
