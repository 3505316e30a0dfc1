/*
 * Binds a list of notice DTOs to rows, where group types 1, 2 and 3 draw a section header text and
 * group type 0 draws a content row with photo, name, optional date and, for mobile SMS items, a
 * send-status icon. A selection mode, switched by noticeChecked, shows a checkbox on content rows
 * whose flag is 0. The checked state lives in the public map keyed by list position: init seeds
 * it, the checkbox listener updates it, and getView reads it back when a row is redrawn. isEnabled
 * returns false, so rows are never enabled.
 */
package cn.com.belterix.clover.adapter;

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
import cn.com.belterix.notice.bean.TweetNoticeDTO;
import cn.com.belterix.daxing.clover.R;

import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;
import cn.com.belterix.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TweetNoticeAdapter extends BaseAdapter {
	/**
	 * Compared with each item's SMS type; only items of this type, with isMoble true, get the
	 * status icon.
	 */
	private static final String MOBILE = "mobile";
	
	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<TweetNoticeDTO> datas;
	private BitmapManager bitmapManager;
	private Resources res;
	private boolean checkedFlag = false;
	/**
	 * Position in datas mapped to checked state. A row with no entry gets a hidden checkbox, and
	 * entries refer to whatever item sits at that index.
	 */
	public HashMap<Integer,Boolean> map;
	@SuppressLint("UseSparseArrays")
	public TweetNoticeAdapter(Context context, ArrayList<TweetNoticeDTO> datas){
		this.mContext = context;
		this.datas = datas;
		inflater = LayoutInflater.from(mContext);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		res = mContext.getResources();
		map = new HashMap<Integer,Boolean>();
		
	}
	
	/**
	 * 设置数据
	 */
	public void setDatas(ArrayList<TweetNoticeDTO> datas){
		// Only swaps the reference. The list is not redrawn and map is not rebuilt, so callers
		// follow with notifyDataSetChanged or noticeChecked.
		this.datas = datas;
	}
	
	/**
	 * Sets true for every content row (group type 0) with flag 0, overwriting any false left by an
	 * earlier uncheck. Entries at other positions are left as they are, so positions 0 and 2
	 * qualifying gives {0=true, 2=true}.
	 */
	void init() {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getFlag() == 0 
					&& datas.get(i).getGroupType() == 0) 
				map.put(i, true);
			
		}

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
		return 0;
	}
	static class HolderView{
		private TextView tvName;
		private ImageView imgState;
		private TextView tvDate;
		private TextView tvGrouptype;
		private ImageView ivPhoto;
		private CheckBox cbChecked;
		private RelativeLayout rlContentLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if(convertView == null){
			holderView = new HolderView();
			// Inflated with a null parent, so the layout's root layout params are not applied from
			// a parent.
			convertView = inflater.inflate(R.layout.item_tewwt_notices, null);
			holderView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holderView.imgState = (ImageView) convertView.findViewById(R.id.img_state);
			holderView.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holderView.tvGrouptype = (TextView) convertView.findViewById(R.id.tv_group_type);
			holderView.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holderView.cbChecked = (CheckBox) convertView.findViewById(R.id.cb_checked);
			holderView.rlContentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content_layout);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
		// Header rows hide the content block. Group types outside 0 to 3 keep whatever visibility
		// the recycled view already had.
		if(datas.get(position).getGroupType() == 1){
			holderView.tvGrouptype.setVisibility(View.VISIBLE);
			holderView.tvGrouptype.setText(res.getString(R.string.item_chat_message_unread));
			holderView.rlContentLayout.setVisibility(View.GONE);
			
		}else if(datas.get(position).getGroupType() == 2){
			holderView.tvGrouptype.setVisibility(View.VISIBLE);
			holderView.tvGrouptype.setText(res.getString(R.string.item_chat_message_read));
			holderView.rlContentLayout.setVisibility(View.GONE);
			
		} else if(datas.get(position).getGroupType() == 3){
			holderView.tvGrouptype.setVisibility(View.VISIBLE);
			holderView.tvGrouptype.setText(res.getString(R.string.invite_sms));
			holderView.rlContentLayout.setVisibility(View.GONE);
			
		}else if(datas.get(position).getGroupType() == 0){
			holderView.tvGrouptype.setVisibility(View.GONE);
			holderView.rlContentLayout.setVisibility(View.VISIBLE);
			
		}
		
		if(MOBILE.equals(datas.get(position).getSmsType())
			&& datas.get(position).isMoble()){
			holderView.imgState.setVisibility(View.VISIBLE);
			int smsStatus = datas.get(position).getSmsStatus();
			// 0 发送中，1 发送成功，2 发送失败
			switch (smsStatus) {
			case 0:
				holderView.imgState.setBackgroundResource(R.drawable.ic_msg_sending);
				break;
			case 1:
				holderView.imgState.setBackgroundResource(R.drawable.ic_msg_send_done);
				break;
			case 2:
				holderView.imgState.setBackgroundResource(R.drawable.ic_msg_send_fail);
				break;
			}
		}else{
			holderView.imgState.setVisibility(View.GONE);
		}
		
		// A dateline of 0 hides the date. Otherwise the value is taken as seconds, and the 1000L
		// literal makes the product long, so 1500000000 becomes 1500000000000 ms without int
		// overflow.
		if(datas.get(position).getDateline() != 0){
			String dateStr = DateUtils.getDateToStr(datas.get(position).getDateline() * 1000L);
			holderView.tvDate.setVisibility(View.VISIBLE);
			holderView.tvDate.setText(dateStr);
		}else{
			holderView.tvDate.setVisibility(View.GONE);
		}
		
		holderView.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(datas.get(position).getPhotoUrl() == null){
			holderView.ivPhoto.setImageResource(R.drawable.photo_default);
		}else{
			// The -1 is passed through to displayRoundImage unchanged.
			bitmapManager.displayRoundImage(datas.get(position).getPhotoUrl(), holderView.ivPhoto, -1);
		}
		holderView.tvName.setText(datas.get(position).getName());
	  
		// The new listener replaces one left on a recycled view before setChecked runs below. The
		// setChecked call therefore writes into this position's entry rather than the previous
		// row's.
		holderView.cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					map.put(position, true);
				}else {
					map.put(position, false);
				}

			}
		});
		// The checkbox shows only in selection mode, on a content row with flag 0 whose position
		// has a map entry.
		if (checkedFlag) {
			if (datas.get(position).getFlag() == 0 
					&& datas.get(position).getGroupType() == 0) {
				if (map.get(position) != null) {
					holderView.cbChecked.setVisibility(View.VISIBLE);
					holderView.cbChecked.setChecked(map.get(position));
				}else {
					holderView.cbChecked.setVisibility(View.GONE);
				}
			} else
				holderView.cbChecked.setVisibility(View.GONE);
		}else {
			holderView.cbChecked.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Order matters: the flag is stored, then init reseeds map, then the redraw reads both.
	 */
	public void noticeChecked(boolean flag) {
		this.checkedFlag = flag;
		init();
		notifyDataSetChanged();

	}
}
