/*
 * Feeds a list of class tweets with one extra row on top. Position 0 is a header holding a grid of
 * class apps, and every later position shows the tweet at that position minus one. getView builds
 * or recycles a ViewHolder row and fills the title, date, text, an optional activity card and a
 * picture gallery according to the tweet's type. It wires the row panel to doClick when isEnabled
 * allows it, and doClick opens the screen that matches the type. The header is built once and
 * cached, and it shares the ClassAppAdapter given to the constructor, so the app listener must be
 * set before the list first draws row 0.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.entity.TweetType;
import cn.com.belterix.exam.bean.ExamDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.EmotionUtils;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.ActivityCommentsActivity;
import cn.com.belterix.clover.view.ContainFragment;
import cn.com.belterix.exam.ExamQuestionView;
import cn.com.belterix.homework.ui.HomeWorkContentActivity;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.schoolreport.ScoreResultFragment;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.daxing.clover.R;
import cn.com.belterix.activity.bean.ClassActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.media.FoxBitmap;
import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;
import com.widget.GoogleGallery;

import java.util.List;
import java.util.Random;

public class PaClassAdapter extends ArrayListAdapter<TweetItem> {

    /**
     * Caches a row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    static class ViewHolder {
        ImageView icon;
        GoogleGallery gg;
        TextView title;
        TextView content;
        TextView date;
        View    panel;
        LinearLayout llActivity;
        ImageView ivActivity;
        TextView tvActivityTitle;
        TextView tvActivityContent;
    }
    /**
     * Supplies the host used to build picture URLs in setCacheImage.
     */
    private HttpUtils httpUtils;
    ClassAppAdapter appAdapter;
    /**
     * Click listener for the app grid. It is read only when the header is first built, so a later
     * call to setOnAppItemListener does not reach an existing grid.
     */
    AdapterView.OnItemClickListener l;
    private ImageSpanUtils isUtils;

    public PaClassAdapter(Activity context, HttpUtils httpUtils, ClassAppAdapter adapter) {
        super(context);
        this.httpUtils = httpUtils;
        this.appAdapter = adapter;
        this.isUtils = new ImageSpanUtils();
    }

    public void setOnAppItemListener(AdapterView.OnItemClickListener l) {
        this.l = l;
    }

    // position 0 is the app header row
    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows after the header map one down, so position 3 returns list item 2.
        return position > 0 ? super.getItem(position -1) : super.getItem(position);
    }

    /**
     * Seeded with a fixed 47, so each adapter instance produces the same sequence of avatar picks.
     * A new pick is drawn every time a row is bound, not once per tweet.
     */
    private Random random = new Random(47);
    /**
     * View type returned for the header row; getViewTypeCount reports two types, one for the
     * header and one for tweet rows.
     */
    private int appType = 1;
    private List<ClassApp> appItems;
    private View mHeaderView;
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? appType : super.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // The header is always enabled. Performance and behavior tweets are disabled whatever the
        // base class says, and getView uses this result to decide whether the row panel gets a
        // click handler.
        boolean enabled = false;
        if (position == 0) {
            enabled = true;
        } else {
            TweetItem item = (TweetItem) getItem(position);
            boolean notClicable = TweetType.PERFORMANCE.getType().equals(item.getType())
                    || TweetType.BEHAVIOR.getType().equals(item.getType());
            enabled = notClicable ? false : super.isEnabled(position);
        }

        return enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        if (position == 0) {
            // The header ignores convertView and always returns the one cached mHeaderView.
            rowView = getAppsView(position);
        } else {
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
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset first because a recycled row may still show the activity card left over from
            // an attend-activity tweet.
            holder.llActivity.setVisibility(View.GONE);
            final TweetItem item = (TweetItem) getItem(position);
            if (TweetType.ESSAY.getType().equals(item.getType()) || TweetType.SHARE.getType().equals(item.getType())) {
                holder.title.setText(mContext.getString(R.string.situations_share_title, item.getOwenerName()));
            } else if (TweetType.ATTEND_ACTIVITY.getType().equals(item.getType())) {
            	if (!CollectionUtils.isEmpty(item.getPictures())) {
					// Only the first picture is used as the card thumbnail. An empty list shows
					// the placeholder instead.
					setCacheImage(holder.ivActivity, item.getPictures().get(0), true);
				}else {
					holder.ivActivity.setImageResource(R.drawable.activity_no_picture_thumb);
				}
            	holder.tvActivityTitle.setText(item.getTitle());
            	holder.tvActivityContent.setText(item.getWords());
            	holder.llActivity.setVisibility(View.VISIBLE);
            	
            	// Attend-activity rows put the owner and activity title into the heading and show
            	// the words inside the card, which is why the content line below stays hidden for
            	// them.
            	String title = mContext.getString(R.string.view_tweet_attend_activity_title, item.getOwenerName(), item.getTitle());
            	isUtils.setImgTextView(holder.title, title);
            } else {
                isUtils.setImgTextView(holder.title, item.getTitle());
            }
            // createDate must not be null; its millisecond time is what DateUtils formats.
            holder.date.setText(DateUtils.getDateToStr(item.getCreateDate().getTime()));
            if (!TextUtils.isEmpty(item.getWords()) && !TweetType.ATTEND_ACTIVITY.getType().equals(item.getType())) {
                holder.content.setVisibility(View.VISIBLE);
                isUtils.setImgTextView(holder.content, item.getWords());
            } else {
                holder.content.setVisibility(View.GONE);
            }
            
            // Attend-activity rows never show the gallery, even when they have pictures, because
            // the card already shows the first one.
            if(TweetType.ATTEND_ACTIVITY.getType().equals(item.getType())){
            	holder.gg.setVisibility(View.GONE);
            } else if (CollectionUtils.isEmpty(item.getPictures())) {
                holder.gg.setVisibility(View.GONE);
                // emotion ids 51..59 are shown as a single picture
                if (item.getEmotionId() >= 51 && item.getEmotionId() <= 59) {
                    holder.gg.setVisibility(View.VISIBLE);
                    for (int i = 0; i < holder.gg.getChildCount(); i++) {
                        ImageView view = (ImageView) holder.gg.getChildAt(i);
                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        if (i == 0) {
                            view.setVisibility(View.VISIBLE);
                            // The id is offset by 51 to index EMOTIONS_NORMAL, so id 53 shows
                            // entry 2. Ids outside 51..59 leave the gallery hidden.
                            view.setImageResource(EmotionUtils.EMOTIONS_NORMAL[item.getEmotionId() - 51]);
                            view.setOnClickListener(null);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                holder.gg.setVisibility(View.VISIBLE);
                for (int i = 0; i < holder.gg.getChildCount(); i++) {
                    ImageView view = (ImageView) holder.gg.getChildAt(i);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A single picture fills only the first child, and micro-lecture tweets show
                    // the fixed micro icon there instead of loading the picture.
                    if (item.getPictures().size() == 1) {
                        if (i == 0) {
                            view.setVisibility(View.VISIBLE);
                            if (TweetType.VIEW_MICRO.getType().equals(item.getType())){
                                view.setImageResource(R.drawable.ic_micro);
                            }else {
                                setCacheImage(view, item.getPictures().get(0), false);
                            }
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        // With several pictures, child i shows picture i and any extra children
                        // are hidden. When there are more pictures than children, only as many as
                        // the gallery holds appear.
                        if (i < item.getPictures().size()) {
                            view.setVisibility(View.VISIBLE);
                            setCacheImage(view, item.getPictures().get(i), true);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
            
            // Picks one of the first five entries of CRILE_RESIDS, so that array needs at least
            // five elements.
            holder.icon.setImageResource(Constants.CRILE_RESIDS[random.nextInt(5)]);
            // The click handler is set or cleared on every bind, so a recycled panel never keeps
            // the previous tweet's handler.
            if (isEnabled(position)) {
                holder.panel.setEnabled(true);
                holder.panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doClick(item);
                    }
                });
            } else {
                holder.panel.setEnabled(false);
                holder.panel.setOnClickListener(null);
            }
            rowView = convertView;
        }
        return rowView;
    }

    /**
     * Number of apps shown while collapsed: the app count capped at three.
     */
    private int end;
    /**
     * On the first call, builds the header: it takes the full app list from appAdapter, shows only
     * the first end items, and, when there are more than three, wires the footer image as a
     * toggle. For example, with five apps the grid shows three; a tap shows all five and marks the
     * image selected, and a second tap goes back to three. Later calls return the cached view
     * unchanged, and appItems keeps the list as it was at that first call.
     */
    private View getAppsView(int position) {
        if (mHeaderView == null) {
            mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.pa_app_header, null);
            GridView mGrid = (GridView) mHeaderView.findViewById(R.id.pa_app_grid);
            appItems = appAdapter.getList();
            end = Math.min(appItems.size(), 3);
            mGrid.setAdapter(appAdapter);
            // subList is a view backed by appItems, so the collapsed list shares its elements with
            // the full list.
            appAdapter.setList(appItems.subList(0, end));
            mGrid.setOnItemClickListener(l);
            ImageView image = (ImageView) mHeaderView.findViewById(R.id.course_footer_image);
            if (appItems.size() > 3) {
                image.setVisibility(View.VISIBLE);
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!v.isSelected()) {
                            v.setSelected(true);
                            appAdapter.setList(appItems);
                        } else {
                            v.setSelected(false);
                            appAdapter.setList(appItems.subList(0, end));
                        }
                    }
                });
            }
        }
        return mHeaderView;
    }
    
    /**
     * Dispatches on tweet type. Essays, class albums and shares open the tweet detail view, the
     * other listed types open their own screens, and types not listed do nothing.
     */
    private void doClick(TweetItem item){
        if (TweetType.ESSAY.getType().equals(item.getType()) || TweetType.CLASS_ALBUM.getType().equals(item.getType())
                || TweetType.SHARE.getType().equals(item.getType())) {
            UIUtils.toTweetDetailView(-1, item, ViewType.CLASS_PICTURE, mContext);
        } else if(TweetType.ATTEND_ACTIVITY.getType().equals(item.getType())){
        	// Only valid activity JSON opens the comments screen; otherwise the click does
        	// nothing.
        	if (StringUtils.isJson(item.getActivityJson())) {
        		Gson gson = new Gson();
        		ClassActivity classActivity = gson.fromJson(item.getActivityJson(), new TypeToken<ClassActivity>() {}.getType());
        		Intent intent = new Intent(mContext, ActivityCommentsActivity.class);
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
            // Assumes the adapter's context is the Main activity; for any other activity the cast
            // throws ClassCastException.
            String classId = item.getExtras().get("classId");
            ((Main)mContext).addFragmentToStack(ScoreResultFragment.newInstance(classId,item.getTypeId(), null));
        }
        else if (TweetType.VIEW_MICRO.getType().equals(item.getType())) {
            // needPay arrives as text. Blank or missing text means free, and any text other than
            // true (ignoring case) also reads as false.
            String needPayStr = (String) item.getExtras().get("needPay");
            boolean needPay = false;
            if (StringUtils.isNotBlank(needPayStr)){
                needPay = Boolean.parseBoolean(needPayStr);
            }
            if (needPay) {
                UIhelper.showNeedPayDialog(mContext);
            } else {
                Intent intent = new Intent();
                Bundle b = new Bundle();

                String seconds = (String) item.getExtras().get("seconds");
                // A missing seconds value or the literal text null gives 0. Any other text must be
                // a valid integer, or parseInt throws NumberFormatException.
                if (seconds != null && !"null".equals(seconds)) {
                    b.putInt("seconds", Integer.parseInt(seconds));
                }else{
                    b.putInt("seconds", 0);
                }
                b.putInt("PubWeiKe", 3);
                b.putString("MicroId", item.getTypeId());
                b.putString("moduleType", "course_video");
                intent.setClass(mContext, ContainFragment.class);
                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        }else if(TweetType.SUBMIT_EXAM.getType().equals(item.getType())){
            Intent intent = new Intent(mContext,ExamQuestionView.class);
            ExamDTO exam = new ExamDTO();
            String title = item.getTitle();
            // The exam name is cut from the title: take the text before the closing-quote-plus-正确率
            // marker, then keep what follows the last opening quote. For 完成“单元测验”正确率80% that gives
            // 单元测验. With no opening quote, lastIndexOf gives -1, so the whole prefix is used; with
            // no marker, the default exam title is used.
            int index = title.indexOf("”正确率");
            // typeId must be a decimal long, or parseLong throws NumberFormatException.
            exam.setId(Long.parseLong(item.getTypeId()));
            if(index!=-1){
                title = title.substring(0, index);
                index = title.lastIndexOf("“")+1;
                exam.setExamName(title.substring(index));
            }else{
                exam.setExamName(mContext.getString(R.string.titile_exam_header));
            }
            
            intent.putExtra("ExamDTO",exam);
            mContext.startActivity(intent);
        }
    }

    /**
     * Loads the picture through the app-wide BitmapManager, using a thumbnail URL built from the
     * HTTP host and the bitmap.
     */
    private void setCacheImage(ImageView view, FoxBitmap foxBitmap, boolean isThumb) {
        BitmapManager bitmapManager = AppContext.getInstance().getBitmapManager();
        bitmapManager.displayImage(Constants.buildThumbPictureUrl(httpUtils.getHost(), foxBitmap), view);
    }

}
