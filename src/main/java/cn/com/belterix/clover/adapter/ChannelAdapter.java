/*
 * Lists ChannelDTO posts, each row showing the subject rendered from HTML, the author or an
 * anonymous label, the reply count, a date built from a seconds timestamp and a round avatar.
 * setData copies new items into the adapter's own list, and rows are recycled through a ViewHolder
 * kept in the view tag.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ChannelDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;
import cn.com.belterix.util.StringUtils;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends BaseAdapter{

	private List<ChannelDTO> mlist = new ArrayList<ChannelDTO>();
	private Context mContext;
    private BitmapManager bitmapManager;

	public ChannelAdapter(Context context) {
		mContext = context;
        bitmapManager = AppContext.getInstance().getBitmapManager();
	}
	
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	/**
	 * Empty input is ignored, so the rows shown before stay; otherwise the old items are cleared
	 * and the new ones copied in.
	 */
	public void setData(List<ChannelDTO> list) {
		if(!CollectionUtils.isEmpty(list)){
			mlist.clear();
			mlist.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	public Object getItem(int position) {
		return mlist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext,  R.layout.item_channel, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_channel_title);
			holder.photo = (ImageView) convertView.findViewById(R.id.item_channel_photo);
			holder.name = (TextView) convertView.findViewById(R.id.item_channel_name);
			holder.views = (TextView) convertView.findViewById(R.id.item_channel_views);
			holder.date = (TextView) convertView.findViewById(R.id.item_channel_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mlist != null){
            ChannelDTO channel = mlist.get(position);
            // The subject is parsed as HTML, so markup in it is rendered as styled text rather
            // than shown literally.
            if(channel.getSubject() != null){
                holder.title.setText(Html.fromHtml(channel.getSubject()));
            }
            // A blank or missing author falls back to the channel_anonymous string.
            if (!StringUtils.isEmpty(channel.getAuthor())) {
                holder.name.setText(channel.getAuthor());
            } else {
                holder.name.setText(R.string.channel_anonymous);
            }
            holder.views.setText(channel.getReplies());
            // Dateline is treated as seconds and multiplied by 1000 to get milliseconds, e.g.
            // 1500000000 becomes 1500000000000.
            String date = DateUtils.getDateToStr(Long.valueOf(channel.getDateline()) * 1000);
            holder.date.setText(date);

            // The avatar is drawn round, with default_avatar passed as the default image.
            bitmapManager.displayRoundImage(channel.getAvatar(),holder.photo, R.drawable.default_avatar);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView title;
		private ImageView photo;
		private TextView name;
		private TextView views;
		private TextView date;
	}
}
