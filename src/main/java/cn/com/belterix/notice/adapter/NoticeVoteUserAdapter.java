/*
 * Lists users from a NoticeVoteUserBean as rows with a name and an avatar. The rows reuse the
 * student notice row layout with its state icon hidden. Each avatar loads from a URL built from
 * the httpUtils host and the user's uid. Tapping it passes uid, role and name to
 * UIhelper.toSinature. setDatas replaces the list and redraws.
 */
package cn.com.belterix.notice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.notice.bean.NoticeVoteUserBean;
import cn.com.belterix.util.CollectionUtils;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.List;

public class NoticeVoteUserAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private BitmapManager bitmapManager;
	private List<NoticeVoteUserBean.UsersBean> datas;
	private HttpUtils httpUtils;

	public NoticeVoteUserAdapter(Context c) {
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		// Fetches the bean registered as "httpUtils"; the cast fails if that name holds another
		// type.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	public void setDatas(List<NoticeVoteUserBean.UsersBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	static class HolderView {
		private TextView tvName;
		private ImageView imgState;
		private ImageView ivPhoto;
	}

	@Override
	public int getCount() {
		// A null or empty list gives 0 rows.
		return CollectionUtils.isEmpty(datas) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is its position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			// The same layout as NoticeDetailStuAdapter, but only three of its views are bound
			// here; the rest keep their layout defaults.
			convertView = inflater.inflate(R.layout.item_tweet_detail_stu_notice, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		holder.tvName.setText(datas.get(position).getName());
		// The state icon is hidden on every row.
		holder.imgState.setVisibility(View.GONE);

		holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.toSinature(mContext, String.valueOf(datas.get(position).getUid()), datas.get(position).getRole(),
						datas.get(position).getName());
			}
		});

		// There is no per-user photo field; the avatar URL comes only from the host and uid.
		bitmapManager.displayAvatarImage(
				Constants.buildAvatarUrl(httpUtils.getHost(), String.valueOf(datas.get(position).getUid())),
				holder.ivPhoto);

		return convertView;
	}

}
