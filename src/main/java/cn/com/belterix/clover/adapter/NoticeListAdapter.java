/*
 * Binds one row per TweetItem notice, showing sender, a school or class icon, the title with a
 * read mark, trimmed text, publish date, read statistics and a receipt button. Tapping the read
 * statistics opens one of two detail screens, chosen by whether the item carries a notice id.
 * Tapping an enabled receipt button stores the item in curTweetItem and sends a receipt through
 * TweetService in a BaseTask. The task listener then marks that stored item as receipted and
 * refreshes the list, or shows an error toast.
 */
package cn.com.belterix.clover.adapter;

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
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.SuccessMessageModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.manager.tweet.TweetServiceImpl;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.NoticeClassList;
import cn.com.belterix.clover.view.TweetNoticeView;
import cn.com.belterix.clover.widget.FleafTextView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.tweet.entity.Attachment;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.tools.ImageSpanUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

public class NoticeListAdapter extends ArrayListAdapter<TweetItem> {

    /**
     * Created in init and used only by the receipt task.
     */
    private TweetService tweetService;
    private ImageSpanUtils imageSpanUtils;
    private Activity context;
    /**
     * Holds the most recently started receipt task; each click replaces it.
     */
    private BaseTask<String, SuccessMessageModel> receipTask;
    /**
     * Item of the latest receipt click; the task listener updates whichever item is stored here
     * when the reply arrives.
     */
    private TweetItem curTweetItem;

    /**
     * The value 2 means read for getReadStatus and receipted for getReceiptStatus.
     */
    private static final int HAS_READ = 2;

    public NoticeListAdapter(Activity context) {
        super(context);
        this.context = context;
        imageSpanUtils = new ImageSpanUtils();
        init();
    }

    private void init() {
        tweetService = new TweetServiceImpl();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ContentHolder holder;
        // Inflates and caches the row views on first use; recycled rows reuse the holder from the
        // tag.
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
            convertView.setTag(holder);
        } else {
            holder = (ContentHolder) convertView.getTag();
        }
        final TweetItem tweetItem = mList.get(position);
        String userName = tweetItem.getOwenerName();
        // Removes every " 说" substring from the owner name before showing it.
        userName = userName.replaceAll(" 说", "");
        holder.tvOwenerName.setText(userName);
        // Only the type "school" gets the school icon; any other type, null included, gets the
        // class icon.
        if ("school".equals(tweetItem.getType())) {
            holder.imageViewType.setImageResource(R.drawable.notice_school);
        } else {
            holder.imageViewType.setImageResource(R.drawable.notice_class);
        }
        // An empty title hides tvFunction and readTag so a recycled row doesn't keep them.
        if (!StringUtils.isEmpty(tweetItem.getTitle())) {
            holder.tvFunction.setVisibility(View.VISIBLE);
            holder.readTag.setVisibility(View.VISIBLE);
            // The title is shortened by StringUtils.cutString with a limit of 10; the read mark
            // shows read only for status 2.
            holder.tvFunction.setText(StringUtils.cutString(tweetItem.getTitle(), 10));
            if (tweetItem.getReadStatus() == HAS_READ) {
                holder.readTag.setImageResource(R.drawable.notice_read);
            } else {
                holder.readTag.setImageResource(R.drawable.notice_unread);
            }
        } else {
            holder.tvFunction.setVisibility(View.GONE);
            holder.readTag.setVisibility(View.GONE);
        }
        // An unsent notice has a red date and no read statistics; both branches set both views so
        // a recycled row keeps neither state.
        if (!tweetItem.isHasSent()) {
            holder.tvPublishDate.setTextColor(Color.RED);
            holder.tvReadcount.setVisibility(View.GONE);
        } else {
            holder.tvReadcount.setVisibility(View.VISIBLE);
            holder.tvPublishDate.setTextColor(context.getResources().getColor(R.color.notice_des_color));
        }
        if (StringUtils.isEmpty(tweetItem.getWords())) {
            holder.tvWords.setVisibility(View.GONE);
        } else {
            // The words are shortened with a limit of 120, then passed through ImageSpanUtils to
            // fill the text view.
            imageSpanUtils.setImgTextView(holder.tvWords, StringUtils.cutString(tweetItem.getWords(), 120));
            holder.tvWords.setVisibility(View.VISIBLE);
        }
        // Hidden first, so a row matching neither case below has no button: no receipt needed, the
        // host's own notice, or a receipt status of 0.
        holder.btnReceipt.setVisibility(View.GONE);
        // 1 需要回执 ,0 不需要回执
        if (tweetItem.getReceipt() == 1 && !tweetItem.getUid().equals(AppContext.getInstance().getHost().getId())) {
            //1 未回执, 2 已回执
            if (tweetItem.getReceiptStatus() == 1) {
                holder.btnReceipt.setTag(position);
                holder.btnReceipt.setVisibility(View.VISIBLE);
                holder.btnReceipt.setEnabled(true);
                holder.btnReceipt.setText(R.string.notice_send_receipt);
                // The listener captures this row's tweetItem, so a recycled button sends the
                // receipt for the item it now shows.
                holder.btnReceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        curTweetItem = tweetItem;
                        receiptNotice(tweetItem.getId());
                    }
                });
            } else if (tweetItem.getReceiptStatus() != 0) {
                // Any other non-zero status shows a disabled receipted button and clears a
                // listener a recycled row may still hold.
                holder.btnReceipt.setVisibility(View.VISIBLE);
                holder.btnReceipt.setEnabled(false);
                holder.btnReceipt.setText(R.string.notice_receipted);
                holder.btnReceipt.setOnClickListener(null);
            }
        }
        final int hasReadCount = tweetItem.getReadCount();
        // Total is read plus unread, e.g. 3 read and 5 unread fill read_statics with 3 and 8.
        int totalCount = hasReadCount + tweetItem.getNotReadCount();
        holder.tvReadcount.setText(context.getResources().getString(R.string.read_statics, hasReadCount, totalCount));

        // An empty noticeId opens NoticeClassList with extras "id" and "uid"; otherwise
        // TweetNoticeView gets "NOTICEID" and "UID". The keys differ in case, so each screen must
        // read its own pair.
        holder.tvReadcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(tweetItem.getNoticeId())) {
                    goNoticeClassView(tweetItem.getId(), tweetItem.getUid());
                } else {
                    goNoticeView(tweetItem.getNoticeId(), tweetItem.getUid());
                }
            }
        });
        // getCreateDate must be non-null; its millisecond time is formatted by DateUtils.
        String dateStr = DateUtils.getDateToStr(tweetItem.getCreateDate().getTime());
        holder.tvPublishDate.setText(dateStr);
        return convertView;
    }


    static class ContentHolder {
        TextView tvOwenerName;
        TextView tvFunction;
        TextView tvPublishDate;
        FleafTextView tvWords;
        TextView tvReadcount;
        ImageView readTag;
        View container;
        ImageView imageViewType;
        Button btnReceipt;
        View divider;
    }

    public interface OnTweetActionListener {
        void onFileButtonClicked(Attachment attachment);

        void onLinkButtonClicked(Attachment attachment);

        void onPlayButtonClicked(TweetItem notice, int position);

        void onPauseButtonClicked(TweetItem notice, int position);

        void onStartPlayButtonClicked(TweetItem notice, int position);
    }

    /**
     * Starts TweetNoticeView from the adapter's context, passing the notice id and owner uid.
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

    /**
     * Starts NoticeClassList, passing the item id and owner uid.
     */
    private void goNoticeClassView(String id, String uid) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putString("uid", uid);
        intent.putExtras(b);
        intent.setClass(mContext, NoticeClassList.class);
        mContext.startActivity(intent);
    }

    private void receiptNotice(String id) {
        // A new task per click; doInBackground sends the host id and notice id to the service and
        // parses the JSON reply with Gson, returning null if either step throws.
        receipTask = new BaseTask<String, SuccessMessageModel>() {

            @Override
            protected SuccessMessageModel doInBackground(String... params) {
                SuccessMessageModel result = null;
                try {
                    String json = tweetService.receiptNotification(AppContext.getInstance().getHost().getId(), params[0], mContext);
                    result = new Gson().fromJson(json, SuccessMessageModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };
        // The listener is attached before execute so the result is delivered to it.
        receipTask.setTaskListener(receipTaskListener);
        receipTask.execute(id);
    }

    private BaseTask.TaskListener<SuccessMessageModel> receipTaskListener = new BaseTask.TaskListener<SuccessMessageModel>() {

        @Override
        public void onSucess(SuccessMessageModel result) {
            // A null result from doInBackground is passed here and is treated as a failure.
            if (result != null && result.isSuccess()) {
                // Status 2 is the receipted value, so the rebind turns the row's button into the
                // disabled receipted one.
                curTweetItem.setReceiptStatus(HAS_READ);
                notifyDataSetChanged();
            } else {
                FoxToast.showException(mContext, R.string.receipt_fail, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailed(AlbumConnectException exception) {

        }
    };
}
