/*
 * Shows a list of TweetNoticeDTO rows that cannot be clicked. Each row has a name, an avatar, an
 * optional send date and an SMS delivery icon. Check boxes appear only after noticeChecked(true).
 * That call runs init, which puts true in the shared public map for every row whose flag and group
 * type are both 0. getView then shows a box only for rows with a map entry and restores its state
 * from that entry. Toggling a box writes back into the same position-keyed map. setDatas has to
 * run before noticeChecked, because init walks datas.
 */
package cn.com.belterix.notice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.notice.bean.TweetNoticeDTO;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticeDetailStuAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private BitmapManager bitmapManager;
	private ArrayList<TweetNoticeDTO> datas;
	private Resources res;

	/**
	 * When false, every row's check box is hidden; only noticeChecked changes it.
	 */
	private boolean checkedFlag = false;

	/**
	 * Keys are list positions, not items, so an entry follows whatever row sits at that index.
	 */
	public HashMap<Integer, Boolean> map;
	private final static String MOBILE = "mobile";

	@SuppressLint("UseSparseArrays")
	public NoticeDetailStuAdapter(Context c) {
		mContext = c;

		inflater = LayoutInflater.from(mContext);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		res = mContext.getResources();
		map = new HashMap<Integer, Boolean>();
	}

	/**
	 * Only the list is replaced; map keeps its entries under the same positions.
	 */
	public void setDatas(ArrayList<TweetNoticeDTO> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	static class HolderView {
		private TextView tvName;
		private ImageView imgState;
		private TextView tvDate;
		private TextView tvGrouptype;
		private ImageView ivPhoto;
		private CheckBox cbChecked;
		private RelativeLayout rlContentLayout;
	}

	/**
	 * Writes true for eligible rows and overwrites any false a user had set. Example: rows with
	 * (flag, groupType) of (0,0), (1,0), (0,0) give {0:true, 2:true}. Other rows keep whatever
	 * entry they already had.
	 */
	void init() {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getFlag() == 0 && datas.get(i).getGroupType() == 0) {
				map.put(i, true);
			}
		}
	}

	@Override
	public int getCount() {
		// A null or empty list counts as 0 rows, so getView is not reached before setDatas.
		return CollectionUtils.isEmpty(datas) ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// A recycled row reuses the holder stored in its tag instead of calling findViewById
		// again.
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(R.layout.item_tweet_detail_stu_notice, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.imgState = (ImageView) convertView.findViewById(R.id.img_state);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvGrouptype = (TextView) convertView.findViewById(R.id.tv_group_type);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.cbChecked = (CheckBox) convertView.findViewById(R.id.cb_checked);
			holder.rlContentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content_layout);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		// Group types 1 to 3 hide the content block and 0 shows it. Any other value leaves the
		// visibility the recycled view last had.
		if (datas.get(position).getGroupType() == 1) {
			holder.tvGrouptype.setVisibility(View.GONE);
			holder.rlContentLayout.setVisibility(View.GONE);
		} else if (datas.get(position).getGroupType() == 2) {
			holder.tvGrouptype.setVisibility(View.GONE);
			holder.rlContentLayout.setVisibility(View.GONE);
		} else if (datas.get(position).getGroupType() == 3) {
			holder.tvGrouptype.setVisibility(View.GONE);
			holder.rlContentLayout.setVisibility(View.GONE);
		} else if (datas.get(position).getGroupType() == 0) {
			holder.tvGrouptype.setVisibility(View.GONE);
			holder.rlContentLayout.setVisibility(View.VISIBLE);
		}

		// The SMS icon needs smsType "mobile" and isMoble() both true. Status 0 is sending, 1 is
		// done and 2 is failed. Other status values keep the previous background.
		if (MOBILE.equals(datas.get(position).getSmsType()) && datas.get(position).isMoble()) {// 短信
			holder.imgState.setVisibility(View.VISIBLE);
			int smsStatus = datas.get(position).getSmsStatus();
			switch (smsStatus) {
			case 0:
				holder.imgState.setBackgroundResource(R.drawable.ic_msg_sending);
				break;
			case 1:
				holder.imgState.setBackgroundResource(R.drawable.ic_msg_send_done);
				break;
			case 2:
				holder.imgState.setBackgroundResource(R.drawable.ic_msg_send_fail);
				break;
			}
		} else {
			holder.imgState.setVisibility(View.GONE);
		}

		// A dateline of 0 hides the date. Otherwise it is scaled by 1000L into milliseconds, so 1
		// becomes 1000, before formatting.
		if (datas.get(position).getDateline() != 0) {
			String dateStr = DateUtils.getDateToStr(datas.get(position).getDateline() * 1000L);
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvDate.setText(dateStr);
		} else {
			holder.tvDate.setVisibility(View.GONE);
		}

		holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Only null falls back to photo_default; any other value, even empty, goes to
		// bitmapManager.
		if (datas.get(position).getPhotoUrl() == null) {
			holder.ivPhoto.setImageResource(R.drawable.photo_default);
		} else {
			bitmapManager.displayRoundImage(datas.get(position).getPhotoUrl(), holder.ivPhoto, -1);
		}

		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.toSinature(mContext, String.valueOf(datas.get(position).getUid()), null,
						datas.get(position).getName());
			}
		});

		holder.tvName.setText(datas.get(position).getName());

		// The new listener is attached before setChecked below. Restoring the state of a recycled
		// box therefore writes into this position's entry, not into the key of the row the view
		// showed before.
		holder.cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					map.put(position, true);
				} else {
					map.put(position, false);
				}
			}
		});

		if (checkedFlag) {
			// The null check on map.get avoids unboxing null; rows that init never marked stay
			// hidden.
			if (datas.get(position).getFlag() == 0 && datas.get(position).getGroupType() == 0 && map.get(position) != null) {
				holder.cbChecked.setVisibility(View.VISIBLE);
				holder.cbChecked.setChecked(map.get(position));
			} else {
				holder.cbChecked.setVisibility(View.GONE);
			}
		} else {
			holder.cbChecked.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * init runs even when flag is false, so turning check mode off still marks eligible rows true.
	 */
	public void noticeChecked(boolean flag) {
		checkedFlag = flag;
		init();
		notifyDataSetChanged();
	}

}
