/*
 * Backs a background-picker grid: eight fixed preview drawables followed by one extra "custom"
 * cell, so the count is always the drawable count plus one. Names for the fixed cells come from a
 * string-array resource read once in the constructor, and getView picks between a preview and the
 * custom cell by comparing the position with the drawable count.
 */
package cn.com.belterix.tweet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

/**
 * ClassName: ChangeAdapter
 * Description: 背景更换
 *
 */

public class ChangeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Preview drawables in display order; index i pairs with picNames[i], so the string array must
	 * hold at least as many entries as this array.
	 */
	int[] ids = new int[] {R.drawable.preview_backgroud_1,
			R.drawable.preview_backgroud_2,
			R.drawable.preview_backgroud_3,
			R.drawable.preview_backgroud_4,
			R.drawable.preview_backgroud_5,
			R.drawable.preview_backgroud_6,
			R.drawable.preview_backgroud_7,
			R.drawable.preview_backgroud_8};
	private String[] picNames;
	public ChangeAdapter(Context ctx) {
		mContext = ctx;
		picNames = ctx.getResources().getStringArray(R.array.preview_name_list);
	}
	

	@Override
	public int getCount() {
		// One more than the drawable count (9 here); the extra last position is the
		// custom-background cell.
		return ids.length+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Builds and tags the holder only for a new view; recycled views reuse their holder, so
		// both branches below must set every bound field.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_changebackroud_grid, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			viewHolder.text = (TextView) convertView.findViewById(R.id.item_backgroud);
			viewHolder.name = (TextView) convertView.findViewById(R.id.item_image_grid_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Example: positions 0..7 show a preview and its name, position 8 shows the add-picture
		// icon and the custom label.
		if(position < ids.length){
		viewHolder.iv.setBackgroundResource(ids[position]);
		viewHolder.name.setText(picNames[position]);
		}else{
			viewHolder.iv.setBackgroundResource(R.drawable.icon_addpic_unfocused);
			viewHolder.name.setText(R.string.preview_custom);
		}
		return convertView;
	}

	public int getTotalItem() {
		return ids.length+1;
	}

	class ViewHolder {
		private ImageView iv;
		private ImageView selected;
		private TextView text;
		private TextView name;
	}
}
