package cn.com.belterix.tweet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.tweet.entity.LikeUser;
import cn.com.belterix.util.CollectionUtils;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞用户列表：头像和名字，一行一个用户（LikeUserView）。
 * Reuses the receiver row layout with its status icon and check box hidden.
 */
public class LikeUserAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private HttpUtils httpUtils;
	private BitmapManager bitmapManager;
	private List<LikeUser> users = new ArrayList<LikeUser>();

	public LikeUserAdapter(Context context, HttpUtils httpUtils) {
		this.mContext = context;
		this.httpUtils = httpUtils;
		this.inflater = LayoutInflater.from(context);
		this.bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * Shows a copy of the given users, so later changes to the caller's list show only after the
	 * next setList.
	 */
	public void setList(List<LikeUser> list) {
		users = list == null ? new ArrayList<LikeUser>() : new ArrayList<LikeUser>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return CollectionUtils.isEmpty(users) ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView ivPhoto;
		TextView tvName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tweet_detail_stu_notice, parent, false);
			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			hide(convertView, R.id.img_state);
			hide(convertView, R.id.cb_checked);
			hide(convertView, R.id.tv_date);
			hide(convertView, R.id.tv_group_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LikeUser user = users.get(position);
		holder.tvName.setText(user.getName());
		holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (bitmapManager != null && httpUtils != null) {
			bitmapManager.displayAvatarImage(Constants.buildAvatarUrl(httpUtils.getHost(), user.getUid()),
					holder.ivPhoto);
		}
		return convertView;
	}

	private static void hide(View row, int id) {
		View v = row.findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
}
