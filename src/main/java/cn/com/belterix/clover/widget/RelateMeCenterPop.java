/*
 * Shows a popup holding a list of strings, with the entry at the selected index drawn in green and
 * every other entry in black. getView inflates the content and keeps the ListView, and show places
 * the popup against the parent view. listView is assigned only in getView, so setInitAdapter and
 * setListViewItemListener need getView to have run first. Tapping the popup root, outside any list
 * row, dismisses it.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class RelateMeCenterPop extends PopupWindowHelper {
	/**
	 * setInitAdapter appends here with addAll, so a second call keeps the earlier entries, and the
	 * adapter reads this list directly for its count and row text.
	 */
	private List<String> listString = new ArrayList<>();
	private ListView listView;
	private int  local = 0;

	private int[] picIds = new int[]{R.drawable.icon_at_me_orange,R.drawable.icon_comment_blue,R.drawable.icon_praise_purple,R.drawable.icon_praise_purple};
	/**
	 * Row index drawn in green; MyAdater compares each bound position with it. A new value shows
	 * only on rows that getView binds afterwards.
	 */
	private int selectePosition = 0;

	public RelateMeCenterPop(Context context, View parent) {
		super(context, parent);
	}

	public RelateMeCenterPop(Context context, View parent,int  local) {
		super(context, parent);
		this.local = local;
	}

	@Override
	public View getView() {
		View view = View.inflate(mContext, R.layout.relate_me_center_popuwindow, null);
		listView = (ListView) view.findViewById(R.id.item_center_pup_list);
		
		// Row clicks go to the list's own item listener, so this handler sees only taps on the
		// root outside the rows.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void show() {
		// Anchored to the parent's window with zero offsets, using vertical-fill gravity.
		popupWindow.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);
	}

	/**
	 * 设置listview的listAdapter
	 */
	public void setInitAdapter(List<String> list) {
		// A null list adds nothing, but a new adapter is still set, so the rows show whatever
		// listString already holds.
		if(list != null) {
			this.listString.addAll(list);
		}
			
		listView.setAdapter(new MyAdater());
	}

	public void setListViewItemListener(AdapterView.OnItemClickListener onItemClickListener){
		if(onItemClickListener != null){
			listView.setOnItemClickListener(onItemClickListener);
		}
		
	}

	public void setPosition(int position) {
		// Negative indexes are clamped, so setPosition(-3) highlights row 0; an index past the end
		// matches no row and nothing is green.
		this.selectePosition = position<0?0:position;
	}
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	class MyAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return listString.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A Holder is built once per inflated row and kept in its tag, and recycled rows fetch
			// it back. Both colour branches are needed because a recycled row may still be green
			// from an earlier position.
			if(convertView == null){
				
				holder = new Holder();
				convertView = (LayoutInflater.from(mContext)).inflate(R.layout.center_dialog_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.widget_center_dialog_item_tv);
				convertView.setTag(holder);
			}else{
				
				holder = (Holder) convertView.getTag();
			}
			if(selectePosition == position) {
				holder.tv.setTextColor(mContext.getResources().getColor(R.color.green));
			}else {
				holder.tv.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			holder.tv.setText(listString.get(position));
			return convertView;
		}
		class Holder{
			TextView tv;
			ImageView img;
		}

	}

	
}
