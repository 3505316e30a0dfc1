/*
 * Shows TweetItem notices from ArrayListAdapter's mList as rows with the sender, a school or class
 * icon, the title with a read marker, a shortened body, read counts and the creation date. Each
 * bind sets every view whose visibility varies, so a recycled row drops the state it showed
 * before. It also holds helpers that open notice screens by intent and a background receipt
 * request. That request's listener marks curTweetItem with HAS_READ and redraws the list.
 */
package cn.com.belterix.notice.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.notice.NoticeApi;
import cn.com.belterix.notice.NoticeApiImpl;
import cn.com.belterix.notice.NoticeClassList;
import cn.com.belterix.notice.TweetNoticeView;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.google.gson.Gson;
import com.tools.ImageSpanUtils;

public class NoticeListAdapter extends ArrayListAdapter<TweetItem> {

	private NoticeApi tweetService;

	/**
	 * Used both as the readStatus value meaning read and as the receiptStatus written after a
	 * successful receipt.
	 */
	private static final int HAS_READ = 2;
	private Activity context;

	private TweetItem curTweetItem;// 当前选择的推送对象
	private BaseTask<String, SuccessMessageModel> receipTask;


	private ImageSpanUtils imageSpanUtils;

	public NoticeListAdapter(Activity context) {
		super(context);
		this.context = context;
		this.imageSpanUtils = new ImageSpanUtils();
		init();
	}

	private void init() {
		// The receipt task below uses this service.
		tweetService = new NoticeApiImpl();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ContentHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_list, null);
			holder = new ContentHolder();
			holder.tvOwenerName = (TextView) convertView.findViewById(R.id.item_tweet_username);
			holder.tvFunction = (TextView) convertView.findViewById(R.id.item_tweet_function);
			holder.tvPublishDate = (TextView) convertView.findViewById(R.id.item_tweet_publish_date);
			holder.tvWords = (FleafTextView) convertView.findViewById(R.id.item_tweet_words);
			holder.tvReadcount = (TextView) convertView.findViewById(R.id.tv_readcount);
			holder.readTag = (ImageView) convertView.findViewById(R.id.imageview_read);
			holder.container = convertView.findViewById(R.id.backgroud);
			holder.imageViewType = (ImageView) convertView.findViewById(R.id.notice_type);
			holder.btnReceipt = (Button) convertView.findViewById(R.id.recept_button);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.delectAction = convertView.findViewById(R.id.deleteAction);
			convertView.setTag(holder);
		} else {
			holder = (ContentHolder) convertView.getTag();
		}
		
		final TweetItem tweetItem = mList.get(position);
		// replaceAll removes each " 说" in the name, so "X 说" becomes "X".
		String userName = tweetItem.getOwenerName().replaceAll(" 说", "");
		holder.tvOwenerName.setText(userName);

		// Only the exact string "school" picks the school icon; any other type, null included,
		// shows the class icon.
		if ("school".equals(tweetItem.getType())) {
			holder.imageViewType.setImageResource(R.drawable.notice_school);
		} else {
			holder.imageViewType.setImageResource(R.drawable.notice_class);
		}

		// An empty title hides tvFunction and readTag so a recycled row doesn't keep them.
		if (!StringUtils.isEmpty(tweetItem.getTitle())) {
			holder.tvFunction.setVisibility(View.VISIBLE);
			holder.readTag.setVisibility(View.VISIBLE);
			holder.tvFunction.setText(tweetItem.getTitle());
			// Only readStatus 2 counts as read; any other value shows the unread marker.
			if (tweetItem.getReadStatus() == HAS_READ) {
				holder.readTag.setImageResource(R.drawable.notice_read);
			} else {
				holder.readTag.setImageResource(R.drawable.notice_unread);
			}
		} else {
			holder.tvFunction.setVisibility(View.GONE);
			holder.readTag.setVisibility(View.GONE);
		}

		// Notices not yet sent show their date in red; sent ones use notice_des_color.
		if (!tweetItem.isHasSent()) {
			holder.tvPublishDate.setTextColor(Color.RED);
			holder.tvReadcount.setVisibility(View.GONE);
		} else {
			holder.tvReadcount.setVisibility(View.VISIBLE);
			holder.tvPublishDate.setTextColor(context.getResources().getColor(R.color.notice_des_color));
		}

		if (!StringUtils.isEmpty(tweetItem.getWords())) {
			// The body is cut by StringUtils.cutString with a limit of 120 before imageSpanUtils
			// sets it on tvWords.
			imageSpanUtils.setImgTextView(holder.tvWords, StringUtils.cutString(tweetItem.getWords(), 120));
			holder.tvWords.setVisibility(View.VISIBLE);
		} else {
			holder.tvWords.setVisibility(View.GONE);
		}

		// The receipt button is hidden on every row.
		holder.btnReceipt.setVisibility(View.GONE);
		holder.tvReadcount.setVisibility(View.VISIBLE);
		int readCount = tweetItem.getReadCount();
		int index = tweetItem.getNotReadCount();
		// The total is read plus unread. For example, 3 read and 7 unread pass 3 and 10 to the
		// read_statics format.
		int total = readCount + index;
		holder.tvReadcount.setText(context.getResources().getString(R.string.read_statics, readCount, total));

		// getCreateDate() has to be non-null here, since getTime() is called on it directly.
		String dateDesc = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
		holder.tvPublishDate.setText(dateDesc);

		return convertView;
	}

	static class ContentHolder {
		TextView tvOwenerName;
		ImageView imageViewType;
		TextView tvFunction;
		FleafTextView tvWords;
		TextView tvReadcount;
		TextView tvPublishDate;
		ImageView readTag;
		View container;
		Button btnReceipt;
		View divider;
		View delectAction;
	}

	/**
	 * The extras use the keys "NOTICEID" and "UID", while goNoticeClassView uses lowercase "id"
	 * and "uid". Each screen must read the exact keys it is sent.
	 */
	private void goNoticeView(String noticeId, String uid) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("NOTICEID", noticeId);
		b.putString("UID", uid);
		intent.putExtras(b);
		intent.setClass(mContext, TweetNoticeView.class);
		mContext.startActivity(intent);
	}

	private void goNoticeClassView(String id, String uid) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("uid", uid);
		intent.putExtras(b);
		intent.setClass(mContext, NoticeClassList.class);
		mContext.startActivity(intent);
	}

	/**
	 * 回执
	 * 
	 * @param id
	 */
	private void receiptNotice(String id) {
		// Each call builds a new task, and receipTask holds only the most recent one.
		receipTask = new BaseTask<String, SuccessMessageModel>() {

			@Override
			protected SuccessMessageModel doInBackground(String... params) {
				SuccessMessageModel message;
				try {
					// Sends the current host user's id and the notice id through tweetService,
					// then parses the JSON reply. Any exception is printed and yields null.
					message = new Gson().fromJson(tweetService.receiptNotification(AppContext.getInstance().getHost()
							.getId(), params[0], mContext), SuccessMessageModel.class);

				} catch (Exception e) {
					e.printStackTrace();
					message = null;
				}
				return message;
			}
		};
		receipTask.setTaskListener(receipTaskListener);
		receipTask.execute(id);
	}

	/**
	 * A successful result sets curTweetItem's receipt status to HAS_READ and redraws the list.
	 * Otherwise it shows the receipt_fail toast.
	 */
	private BaseTask.TaskListener<SuccessMessageModel> receipTaskListener = new BaseTask.TaskListener<SuccessMessageModel>() {

		@Override
		public void onSuccess(SuccessMessageModel result) {
			if (result.isSuccess()) {
				curTweetItem.setReceiptStatus(HAS_READ);
				notifyDataSetChanged();
			} else {
				FoxToast.showException(mContext, R.string.receipt_fail, Toast.LENGTH_SHORT);
			}
		}

		// HTTP failures are not shown to the user.
		@Override
		public void onFailed(HttpConnectException e) {
		}
	};
}
