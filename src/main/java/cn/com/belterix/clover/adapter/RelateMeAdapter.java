/*
 * Shows activity entries built from a list of RelateMeDTO rows, each typed as like, relative,
 * comment or comment_like. getView reuses rows through a ViewHolder kept as the view tag and loads
 * the avatar and an optional picture through the app-wide BitmapManager, using URLs built from the
 * HttpUtils host. It renders comment and message text as HTML through ImageSpanUtils after
 * getWords turns line breaks into <br/>. The list is kept as passed, not copied.
 */
package cn.com.belterix.clover.adapter;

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
import cn.com.belterix.clover.manager.dto.RelateMeDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.daxing.clover.R;

import com.tools.HttpUtils;
import com.tools.ImageSpanUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import java.util.List;

public class RelateMeAdapter extends BaseAdapter {
	
	private Context context;
	private List<RelateMeDTO> list;
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private ImageSpanUtils imageSpanUtils;

	public RelateMeAdapter(final HttpUtils httpUtils,
			final List<RelateMeDTO> list,
			final Context context) {
		super();
		this.context = context;
		this.list = list;
		this.httpUtils = httpUtils;
		// The BitmapManager comes from the AppContext singleton rather than being created per
		// adapter.
		bitmapManager = AppContext.getInstance().getBitmapManager();
		imageSpanUtils = new ImageSpanUtils();
	}

	@Override
	public int getCount() {

		// A zero count stops the list view from asking getItem or getView for any position.
		return CollectionUtils.isEmpty(list) ? 0 : list.size();

	}

	@Override
	public Object getItem(final int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Row ids are just positions.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ViewHolder holder;
		final RelateMeDTO relateMeDTO = list.get(position);
		View view = convertView;
		
		// Inflation and view lookups happen only for a fresh row; a recycled row reuses the holder
		// stored in its tag.
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_relate, null);
			holder.photo = (ImageView) view.findViewById(R.id.item_photo);
			holder.icon = (ImageView) view.findViewById(R.id.item_tweet_icon);
			holder.uerNameTv = (TextView) view.findViewById(R.id.item_tweet_username);
			holder.typeTv = (TextView) view.findViewById(R.id.item_type);
				holder.contentTv = (TextView) view.findViewById(R.id.item_words);
				holder.commentUserTv = (TextView) view.findViewById(R.id.item_comment_user);
				holder.nullTextVeiew = (TextView) view.findViewById(R.id.item_comment_content);
			holder.dateTv = (TextView) view.findViewById(R.id.item_date);
			holder.nullIcon = (ImageView) view.findViewById(R.id.null_icon);
			
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
        bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils
                .getHost(), relateMeDTO.getUid()), holder.photo);
		
		holder.uerNameTv.setText(relateMeDTO.getName());
		
		// The dateline is in seconds; multiplying by the long 1000L gives milliseconds without int
		// overflow, since 1,700,000,000 seconds times an int 1000 would wrap.
		holder.dateTv.setText(DateUtils.getDateToStr(relateMeDTO.getDateline()*1000L));
		String comments = "";
		if (!StringUtils.isEmpty(relateMeDTO.getComment())) {
    		comments= relateMeDTO.getComment();
    	}
		// An audio resource overrides any text comment, so a voice note always shows the voice
		// label instead.
		if (!StringUtils.isEmpty(relateMeDTO.getCommentAudoResourceId())) {
			comments= context.getString(R.string.view_conversation_content_voice);
    	}
		if(StringUtils.isEmpty(comments)){
			holder.contentTv.setVisibility(View.GONE);
		}else{
			holder.contentTv.setVisibility(View.VISIBLE);
			imageSpanUtils.setImgTextView(holder.contentTv, getWords(comments));
		}
		
		// contentStr stays empty unless the attached resource is not an image, in which case it
		// carries the voice label appended after the message.
		String contentStr="";
		// A decoration picture wins over a resource id; with neither, the icon is hidden.
		if (!StringUtils.isEmpty(relateMeDTO.getDecorationPicPath())) {
			holder.icon.setVisibility(View.VISIBLE);
			bitmapManager.displayImage(httpUtils.getHost() + relateMeDTO.getDecorationPicPath(), holder.icon);
		}else if (!StringUtils.isEmpty(relateMeDTO.getResourceId())) {
			// Only an isImage of exactly "1" loads a thumbnail; any other value is treated as
			// voice.
			if("1".equals(relateMeDTO.getIsImage())){
				holder.icon.setVisibility(View.VISIBLE);
				bitmapManager.displayImage(Constants.buildThumbPictureUrl(
						httpUtils.getHost(), relateMeDTO.getResourceId()),
						holder.icon);
				
			}else{
				holder.icon.setVisibility(View.GONE);
				contentStr= context.getString(R.string.view_conversation_content_voice);
			}
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		// The sender name is wrapped in a green font tag, followed by the message and any voice
		// label.
		imageSpanUtils.setImgTextView(holder.commentUserTv, 
    			getWords(
    					"<font color=\"#336633\">"+relateMeDTO.getFname()+": </font>"+relateMeDTO.getMessage()+contentStr));
		// With no message text, nullTextVeiew is hidden and the icon's left margin is set to the
		// measured width of "name: " plus the text view's left padding, so the picture lines up
		// just after the name. The cast requires the icon to sit in a LinearLayout.
		if(StringUtils.isEmpty(relateMeDTO.getMessage()+contentStr)){
			holder.nullTextVeiew.setVisibility(View.GONE);
			int len=(int)holder.commentUserTv.getPaint().measureText(relateMeDTO.getFname()+": ") + holder.commentUserTv.getPaddingLeft();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();  
			layoutParams.leftMargin=len;
			holder.icon.setLayoutParams(layoutParams);
		}else{
			holder.nullTextVeiew.setVisibility(View.VISIBLE);
		}
		// This must run after the icon's visibility is settled above, since nullIcon just mirrors
		// it.
		if (holder.icon.getVisibility()==View.VISIBLE) {
			holder.nullIcon.setVisibility(View.VISIBLE);
		}else{
			holder.nullIcon.setVisibility(View.GONE);
		}
		
		// This runs after the comment block, so a like always hides contentTv even if it was made
		// visible above.
		if("like".equals(relateMeDTO.getType())){
			holder.typeTv.setText(R.string.view_settings_praise_me);
			holder.contentTv.setVisibility(View.GONE);
		}else if("relative".equals(relateMeDTO.getType())){
			holder.typeTv.setText(R.string.view_settings_mention_me);
		}else if("comment".equals(relateMeDTO.getType())){
			if (relateMeDTO.isReply())
				holder.typeTv.setText(R.string.reply_for_me);
			else
				holder.typeTv.setText(R.string.view_settings_comment_me);
		}else if("comment_like".equals(relateMeDTO.getType())){
			holder.typeTv.setText(R.string.view_settings_involved);
		}
		
		return view;
	}

	/**
	 * Null or empty input gives "". Otherwise "</br>" and newlines become "<br/>", e.g.
	 * "a\nb</br>c" becomes "a<br/>b<br/>c". The patterns contain no regex metacharacters.
	 */
	public String getWords(String words) {
		String htmlWords = "";
		if (!TextUtils.isEmpty(words)) {
			htmlWords = words.replaceAll("</br>", "<br/>").replaceAll(
					"\n", "<br/>");
		}
		return htmlWords;
	}

	public static class ViewHolder{
		ImageView photo;
		TextView  uerNameTv;
		TextView  typeTv;
		ImageView icon;
		TextView dateTv;
		TextView contentTv;
		
		TextView commentUserTv;
		TextView nullTextVeiew;
		
		ImageView nullIcon;
	}
	
}
