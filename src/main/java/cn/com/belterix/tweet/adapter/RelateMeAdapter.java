/*
 * Binds "related to me" notification records to list rows: avatar, name, time, the user's own
 * comment, the quoted message with an optional image or voice label, and a label for the kind of
 * notice. getView resolves the comment text first, then the thumbnail and quoted message, then the
 * type label, and finally lines up the thumbnail with the quoted author's name. Text that can
 * carry HTML or emoticons goes through getWords, which turns line breaks into HTML breaks, and
 * then ImageSpanUtils.
 */
package cn.com.belterix.tweet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.RelateMeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;

import java.util.List;

/**
 * 与我相关列表的Adapter
 */
public class RelateMeAdapter extends BaseAdapter{

    /**
     * The caller's list itself is kept, not a copy, so changes made by the caller show after
     * notifyDataSetChanged.
     */
    private List<RelateMeDTO> list;
    private Context context;
    private HttpUtils httpUtils;
    private BitmapManager bitmapManager;
    private ImageSpanUtils imageSpanUtils;

    public RelateMeAdapter(HttpUtils httpUtils2, List<RelateMeDTO> list,
                           Context context) {
        this.context = context;
        this.list = list;
        this.httpUtils = httpUtils2;
        bitmapManager = AppContext.getInstance().getBitmapManager();
        imageSpanUtils = new ImageSpanUtils();
    }

    @Override
    public int getCount() {
        // Reports 0 when CollectionUtils.isEmpty says the list is null or empty.
        return CollectionUtils.isEmpty(this.list)?0:this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        RelateMeDTO dto = list.get(position);
        ViewHolder h = null;
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_relate, null);
            h.photo = (ImageView) convertView.findViewById(R.id.item_photo);
            h.icon = (ImageView) convertView.findViewById(R.id.item_tweet_icon);
            h.uerNameTv = (TextView) convertView.findViewById(R.id.item_tweet_username);
            h.typeTv = (TextView) convertView.findViewById(R.id.item_type);
            h.contentTv = (TextView) convertView.findViewById(R.id.item_words);
            h.commentUserTv = (TextView) convertView.findViewById(R.id.item_comment_user);
            h.nullTextVeiew = (TextView) convertView.findViewById(R.id.item_comment_content);
            h.dateTv = (TextView) convertView.findViewById(R.id.item_date);
            h.nullIcon = (ImageView) convertView.findViewById(R.id.null_icon);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(this.httpUtils.getHost(),dto.getUid()), h.photo);
        h.uerNameTv.setText(dto.getName());
        // The long literal keeps the product in long arithmetic, turning the seconds value into
        // milliseconds without int overflow.
        h.dateTv.setText(DateUtils.getDateToStr(dto.getDateline() * 1000L));

        String comments = "";
        if (!StringUtils.isEmpty(dto.getComment())) {
            comments = dto.getComment();
        }
        // A voice comment takes priority: its label replaces any text comment.
        if (!StringUtils.isEmpty(dto.getCommentAudoResourceId())) {
            comments =context.getString(R.string.view_conversation_content_voice);
        }
        // The comment line is hidden when there is neither text nor voice.
        if(StringUtils.isEmpty(comments)){
            h.contentTv.setVisibility(View.GONE);
        }else{
            h.contentTv.setVisibility(View.VISIBLE);
            //处理表情字符
            imageSpanUtils.setImgTextView(h.contentTv, getWords(comments));
        }

        String contentStr = "";
        // Thumbnail choice: a decoration picture wins, then a resource that is an image ("1")
        // shows its thumbnail; a resource that is not an image shows no thumbnail and adds the
        // voice label to the quoted message instead.
        if (!StringUtils.isEmpty(dto.getDecorationPicPath())) {
            h.icon.setVisibility(View.VISIBLE);
            bitmapManager.displayImage(this.httpUtils.getHost()+dto.getDecorationPicPath(), h.icon);
        } else if (!StringUtils.isEmpty(dto.getResourceId())) {
            if("1".equals(dto.getIsImage())){
                h.icon.setVisibility(View.VISIBLE);
                bitmapManager.displayImage(Constants.buildThumbPictureUrl(this.httpUtils.getHost(),dto.getResourceId()), h.icon);
            }else{
                h.icon.setVisibility(View.GONE);
                contentStr= context.getString(R.string.view_conversation_content_voice);
            }
        } else {
            h.icon.setVisibility(View.GONE);
        }
        //commentUserTv
        imageSpanUtils.setImgTextView(h.commentUserTv,getWords(
                "<font color=\"#336633\">"+dto.getFname()+": </font>"+dto.getMessage()+contentStr));
        // Maps the notice type to its label; "like" notices also hide the comment line, and an
        // unknown type leaves whatever label a recycled row last showed.
        if("relative".equals(dto.getType())){//@我的
            h.typeTv.setText(R.string.view_settings_mention_me);
        }else if("comment".equals(dto.getType())){
            if(dto.isReply()){
                h.typeTv.setText(R.string.reply_for_me);
            }else {
                h.typeTv.setText(R.string.view_settings_comment_me);
            }
        }else if("comment_like".equals(dto.getType())){
            h.typeTv.setText(R.string.view_settings_involved);
        }else if("like".equals(dto.getType())){
            h.typeTv.setText(R.string.view_settings_praise_me);
            h.contentTv.setVisibility(View.GONE);
        }
        //判断有没有评论
        if(StringUtils.isEmpty(dto.getMessage()+contentStr)){
            h.nullTextVeiew.setVisibility(View.GONE);
            int len = (int) h.commentUserTv.getPaint().measureText(dto.getFname()+": ");
            len = len + h.commentUserTv.getPaddingLeft();
            // 设置icon的显示位置
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) h.icon.getLayoutParams();
            layoutParams.leftMargin = len;
            h.icon.setLayoutParams(layoutParams);
        }else{
            h.nullTextVeiew.setVisibility(View.VISIBLE);
        }
        // The null icon always follows the thumbnail's visibility.
        if(h.icon.getVisibility()==View.VISIBLE){
            h.nullIcon.setVisibility(View.VISIBLE);
        }else{
            h.nullIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ViewHolder {
        ImageView photo;
        ImageView icon;
        TextView typeTv;
        TextView contentTv;
        TextView commentUserTv;
        TextView uerNameTv;

        TextView dateTv;
        ImageView nullIcon;
        TextView nullTextVeiew;
    }
    /**
     * Returns an empty string for empty input; otherwise turns "</br>" and newline characters into
     * "<br/>", so "a\nb" becomes "a<br/>b".
     */
    public String getWords(String words) {
        String htmlWords = "";
        if (!TextUtils.isEmpty(words)) {
            htmlWords = words.replaceAll("</br>", "<br/>").replaceAll("\n",
                    "<br/>");
        }
        return htmlWords;
    }
}
