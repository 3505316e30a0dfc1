/*
 * Binds a list of TweetItem entries into rows of the item_pa_course layout and sends a tap on a
 * row to the screen that fits the item's type string. getView reuses a ViewHolder for each row and
 * hides the activity card first. It then fills the title, date, body text, picture gallery or
 * emotion image, and a random icon. ATTEND_ACTIVITY and JOIN_ACTIVITY rows show their own activity
 * card in place of the body text and gallery. isEnabled decides whether the row's panel gets a
 * listener that calls doClick, and doClick picks an Intent or fragment from the same type string.
 * Pictures are loaded through the app-wide BitmapManager, using the host of the HttpUtils passed
 * to the constructor.
 */
package cn.com.belterix.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.activity.ActivityDetailsActivity;
import cn.com.belterix.activity.bean.ClassActivity;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exam.ExamQuestionView;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.homework.ui.HomeWorkContentActivity;
import cn.com.belterix.schoolreport.ScoreResultFragment;
import cn.com.belterix.tweet.entity.TweetItem;
import cn.com.belterix.tweet.entity.TweetType;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import cn.com.belterix.weike.WeikePlayerActivity;

import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import com.widget.GoogleGallery;

import java.util.Random;

public class PaClassAdapter extends ArrayListAdapter<TweetItem> {

    /**
     * The fixed seed makes the sequence the same for every new adapter, but each getView call
     * takes the next value, so a row can show a different icon after it is scrolled away and bound
     * again.
     */
    private Random random = new Random(47);

    /**
     * One helper instance serves every row and writes the title and body text into their TextViews
     * through setImgTextView.
     */
    private ImageSpanUtils isUtils;
    /**
     * Only its host is read, as the base of the thumbnail URLs built in setCacheImage.
     */
    private HttpUtils httpUtils;

    public PaClassAdapter(Activity context, HttpUtils httpUtils){
        super(context);
        this.httpUtils = httpUtils;
        isUtils = new ImageSpanUtils();
    }

    @Override
    public int getCount(){
        return super.getCount();
    }

    @Override
    public TweetItem getItem(int position){
        return super.getItem(position);
    }

    /**
     * Position 0 is always enabled whatever its type. Later PERFORMANCE and BEHAVIOR rows are
     * disabled, and every other row defers to the base adapter. getView uses the same result to
     * decide whether the panel is clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        if(position == 0){
            return true;
        }
        TweetItem item = getItem(position);
        if(TweetType.PERFORMANCE.getType().equals(item.getType()) ||
                TweetType.BEHAVIOR.getType().equals(item.getType())){
             return false;
        }

        return super.isEnabled(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pa_course, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.date = (TextView) convertView.findViewById(R.id.date);

            holder.gg = (GoogleGallery) convertView.findViewById(R.id.item_tweet_pictures);

            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.panel = convertView.findViewById(R.id.panel);

            holder.llActivity = (LinearLayout) convertView.findViewById(R.id.item_tweet_activity);
            holder.ivActivity = (ImageView) convertView.findViewById(R.id.iv_activity);
            holder.tvActivityTitle = (TextView) convertView.findViewById(R.id.tv_activity_title);
            holder.tvActivityContent = (TextView) convertView.findViewById(R.id.tv_activity_content);
            // The holder is stored as the tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may still show the card from an earlier activity row, so the card is
        // hidden first; only the activity branch below makes it visible again.
        holder.llActivity.setVisibility(View.GONE);

        final TweetItem item = getItem(position);

        // ESSAY and SHARE titles come from a format string filled with the owner name. The two
        // activity types also fill the card and use a formatted title. All other types pass the
        // item's own title through isUtils.
        if(TweetType.ESSAY.getType().equals(item.getType()) || TweetType.SHARE.getType().equals(item.getType())) {
            holder.title.setText(mContext.getString(R.string.situations_share_title,item.getOwenerName()));
        } else if (TweetType.ATTEND_ACTIVITY.getType().equals(item.getType()) ||
                TweetType.JOIN_ACTIVITY.getType().equals(item.getType())) {
            // The card thumbnail is the first picture when any exist; otherwise a fixed
            // placeholder drawable is shown.
            if(!CollectionUtils.isEmpty(item.getPictures())) {
                setCacheImage(holder.ivActivity, item.getPictures().get(0), true);
            } else {
                holder.ivActivity.setImageResource(R.drawable.activity_no_picture_thumb);
            }
            holder.tvActivityTitle.setText(item.getTitle());
            holder.tvActivityContent.setText(item.getWords());
            holder.llActivity.setVisibility(View.VISIBLE);

            String title = "";
            if (TweetType.ATTEND_ACTIVITY.getType().equals(item.getType())) {
                title = mContext.getString(R.string.view_tweet_attend_activity_title,
                        item.getOwenerName(), item.getTitle());
            } else {
                title = mContext.getString(R.string.view_tweet_join_activity_title,
                        item.getOwenerName(), item.getTitle());
            }
            isUtils.setImgTextView(holder.title, title);
        } else {
            isUtils.setImgTextView(holder.title, item.getTitle());
        }

        // createDate must be non-null, since its millisecond value is read directly for DateUtils
        // to format.
        holder.date.setText(DateUtils.getDateToStr(item.getCreateDate().getTime()));

        // Body text is hidden when it is empty, and for both activity types, whose words already
        // appear in the card.
        if(TextUtils.isEmpty(item.getWords()) || TweetType.ATTEND_ACTIVITY.getType().equals(item.getType()) ||
                TweetType.JOIN_ACTIVITY.getType().equals(item.getType())){
            holder.content.setVisibility(View.GONE);
        }else{
            holder.content.setVisibility(View.VISIBLE);
            isUtils.setImgTextView(holder.content, item.getWords());
        }

        if(TweetType.ATTEND_ACTIVITY.getType().equals(item.getType()) ||
                TweetType.JOIN_ACTIVITY.getType().equals(item.getType())){
            holder.gg.setVisibility(View.GONE);
        }else {
            // With no pictures, the gallery stays hidden unless the emotion id lies in 51..59. In
            // that case only the first child shows the matching drawable; for example, id 53 maps
            // to EMOTIONS_NORMAL[2].
            if (CollectionUtils.isEmpty(item.getPictures())) {
                holder.gg.setVisibility(View.GONE);
                if (item.getEmotionId() >= 51 && item.getEmotionId() <= 59) {
                    holder.gg.setVisibility(View.VISIBLE);
                    for (int i = 0, l = holder.gg.getChildCount(); i < l; i++) {
                        ImageView view = (ImageView) holder.gg.getChildAt(i);
                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if(i == 0) {
                            view.setVisibility(View.VISIBLE);
                            view.setImageResource(EmotionUtils.EMOTIONS_NORMAL[item.getEmotionId() - 51]);
                            // The listener is cleared so the emotion image does not react to taps,
                            // even if the recycled child had one set.
                            view.setOnClickListener(null);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // The loop runs over the gallery's children, so pictures beyond the child count
                // are never shown.
                holder.gg.setVisibility(View.VISIBLE);
                for (int i = 0, l = holder.gg.getChildCount(); i < l; i++) {
                    ImageView view = (ImageView) holder.gg.getChildAt(i);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A single picture uses only the first child. VIEW_MICRO items show the fixed
                    // ic_micro drawable there instead of loading the picture.
                    if(item.getPictures().size() == 1) {
                        if(i == 0) {
                            view.setVisibility(View.VISIBLE);
                            if (TweetType.VIEW_MICRO.getType().equals(item.getType())) {
                                view.setImageResource(R.drawable.ic_micro);
                            } else {
                                setCacheImage(view, item.getPictures().get(0), false);
                            }
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        // Several pictures fill children 0..size-1 in order. For example, 3
                        // pictures show children 0 to 2 and hide every child after them.
                        if (i < item.getPictures().size()) {
                            view.setVisibility(View.VISIBLE);
                            setCacheImage(view, item.getPictures().get(i), true);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // Draws an index from 0 to 4, so CRILE_RESIDS must hold at least five entries.
        holder.icon.setImageResource(Constants.CRILE_RESIDS[random.nextInt(5)]);


        // The listener is set or cleared on every bind, because the panel is recycled between rows
        // whose enabled state differs.
        if(isEnabled(position)){
            holder.panel.setEnabled(true);
            holder.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClick(item);
                }
            });
        }else{
            holder.panel.setEnabled(false);
            holder.panel.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Caches a row's child views. The last four belong to the activity card, which is made visible
     * only for the two activity types.
     */
    static class ViewHolder{
        TextView title;
        TextView content;
        TextView date;
        GoogleGallery gg;
        ImageView icon;
        View panel;

        LinearLayout llActivity;
        ImageView ivActivity;
        TextView tvActivityTitle;
        TextView tvActivityContent;
    }

    /**
     * Maps the item's type to a destination. Types not handled here, including PERFORMANCE and
     * BEHAVIOR, do nothing when tapped.
     */
    private void doClick(TweetItem item) {
        if (TweetType.ESSAY.getType().equals(item.getType())
                || TweetType.CLASS_ALBUM.getType().equals(item.getType())
                || TweetType.SHARE.getType().equals(item.getType())) {

            UIUtils.toTweetDetailView(-1, item, ViewType.CLASS_PICTURE, mContext);

        } else if (TweetType.ATTEND_ACTIVITY.getType().equals(item.getType()) ||
                TweetType.JOIN_ACTIVITY.getType().equals(item.getType())) {

            ClassActivity classActivity = item.getActivityBean();
            // Without an activity bean the tap is ignored.
            if (classActivity != null) {
                Intent intent = new Intent(mContext, ActivityDetailsActivity.class);
                intent.putExtra("activity_bean", classActivity.toActivityListItemBean());
                mContext.startActivity(intent);
            }

        } else if (TweetType.FINISH_HOMEWORK.getType().equals(item.getType())) {
            Intent intent = new Intent();
            intent.setClass(mContext, HomeWorkContentActivity.class);

            Bundle b = new Bundle();
            b.putString("HomeWorkId", item.getTypeId());
            intent.putExtras(b);
            mContext.startActivity(intent);
        } else if (TweetType.CLASS_SCORE.getType().equals(item.getType())) {
            // Requires the adapter's context to be a Main, because the score screen is pushed onto
            // its fragment stack rather than started as an activity. classId is read from the
            // item's extras.
            String classId = item.getExtras().get("classId");
            ((Main) mContext).addFragmentToStack(ScoreResultFragment.newInstance(classId, item.getTypeId(), null));
        } else if (TweetType.VIEW_MICRO.getType().equals(item.getType())) {
            // needPay stays false when the extra is absent or empty. Otherwise
            // Boolean.parseBoolean treats anything but a case-insensitive "true" as false. An item
            // that needs payment only shows a dialog and never opens the player.
            String needPayStr = (String) item.getExtras().get("needPay");
            boolean needPay = false;
            if (!StringUtils.isEmpty(needPayStr)) {
                needPay = Boolean.parseBoolean(needPayStr);
            }
            if (needPay) {
                UIhelper.showNeedPayDialog(mContext);
            } else {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                String seconds = (String) item.getExtras().get("seconds");
                // A missing value or the literal text "null" becomes 0 seconds. Any other value
                // must be a decimal integer, or Integer.parseInt throws NumberFormatException.
                if(seconds != null && !"null".equals(seconds)) {
                    b.putInt("seconds", Integer.parseInt(seconds));
                } else {
                    b.putInt("seconds", 0);
                }
                b.putInt("PubWeiKe", 3);
                b.putString("MicroId", item.getTypeId());
                b.putString("moduleType", "course_video");
                intent.setClass(mContext, WeikePlayerActivity.class);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        } else if (TweetType.SUBMIT_EXAM.getType().equals(item.getType())) {
            Intent intent = new Intent(mContext, ExamQuestionView.class);
            ExamDTO exam = new ExamDTO();
            String title = item.getTitle();
            // The exam name is cut out of the title: first the text before the marker string is
            // kept, then the part after its last opening quote is taken. lastIndexOf returns -1
            // when no opening quote is present, so the +1 gives 0 and the whole prefix is used.
            // Titles without the marker fall back to a generic header string.
            int index = title.indexOf("”正确率");
            // typeId must be numeric here, or Long.parseLong throws NumberFormatException.
            exam.setId(Long.parseLong(item.getTypeId()));
            if (index != -1) {
                title = title.substring(0, index);
                index = title.lastIndexOf("“") + 1;
                exam.setExamName(title.substring(index));
            } else {
                exam.setExamName(mContext.getString(R.string.titile_exam_header));
            }
            intent.putExtra("ExamDTO",exam);
            mContext.startActivity(intent);
        }
    }

    /**
     * Builds the thumbnail URL from the HttpUtils host and the picture, then hands loading and
     * display to the app-wide BitmapManager.
     */
    private void setCacheImage(ImageView view, FoxBitmap foxBitmap, boolean isThumb) {

        BitmapManager bitmapManager = AppContext.getInstance()
                .getBitmapManager();

        bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost() , foxBitmap), view);
    }

}
