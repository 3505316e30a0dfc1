/*
 * A popup listing tweet filter labels, built on PopupWindowHelper. getView inflates the content,
 * attaches a ListView to an adapter of ten fixed string resources, and dismisses the popup when
 * the content view itself is tapped. show places it on the parent view with FILL_VERTICAL gravity.
 * Callers attach an item-click listener with setListAdapter and map a clicked position back to its
 * label with getPositionStr; both depend on listView and adapter, which exist only after getView
 * has run.
 */
package cn.com.belterix.clover.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.utils.PopupWindowHelper;

import java.util.ArrayList;
import java.util.List;

public class TweetPopuWindow extends PopupWindowHelper{

	ListView listView;
	MyAdapter adapter;
	
	public TweetPopuWindow(Context context, View pares ,int local) {
		super(context, pares);
	}
	
	public TweetPopuWindow(Context context, View pares) {
		super(context, pares);
	}

	@Override
	public View getView() {
		View contentView = View.inflate(mContext, R.layout.tweet_popuwindow, null);
		listView = (ListView)contentView.findViewById(R.id.listview);
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		adapter = new MyAdapter() ;
		listView.setAdapter(adapter);
		return contentView;
	}

	@Override
	public void show() {
		popupWindow.showAtLocation(parent, Gravity.FILL_VERTICAL, 0, 0);
	}
	
	/**
	 * A null listener is ignored, keeping any listener set earlier.
	 */
	public void setListAdapter(AdapterView.OnItemClickListener listener){
		if(listener != null)
		listView.setOnItemClickListener(listener);
	}
	
	/**
	 * Position must be 0 to 9; returns the label text stored by the adapter.
	 */
	public String getPositionStr(int position){
		return (String)adapter.getItem(position);
	}
	
	
	/**
	 * Labels in fixed order: position 0 is all, 1 to 6 are tweet kinds, and 7 to 9 are author
	 * filters.
	 */
	class MyAdapter extends BaseAdapter{
		
		List<String> list = new ArrayList<String>();
		String apps = "";
		
		public MyAdapter(){
			// The apps string is read once here and decides the row layout for the adapter's whole
			// life, so recycled rows always match.
			apps=AppContext.getInstance().getApps();
			list.add(mContext.getString(R.string.view_tweet_type_all));
			list.add(mContext.getString(R.string.view_tweet_type_eassy));
			list.add(mContext.getString(R.string.view_tweet_type_share));
			list.add(mContext.getString(R.string.view_tweet_type_vote));
			list.add(mContext.getString(R.string.view_tweet_type_decoration));
			list.add(mContext.getString(R.string.view_tweet_type_activity));
			list.add(mContext.getString(R.string.view_tweet_type_album));
			list.add(mContext.getString(R.string.view_tweet_author_by_me));
			list.add(mContext.getString(R.string.view_tweet_author_by_student));
			list.add(mContext.getString(R.string.view_tweet_author_by_teacher));
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must go by position.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				// Rows are centered when apps contains "homeSquare" and left-aligned otherwise.
				if(apps.contains("homeSquare")){
					convertView = View.inflate(mContext, R.layout.tweet_popuwindow_item_center, null);
				} else {
					convertView = View.inflate(mContext, R.layout.tweet_popuwindow_item_left, null);
				}
				
				holder = new ViewHolder();
				holder.tv = (TextView)convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tv.setText(list.get(position));
			return convertView;
		}
		
		class ViewHolder{
			TextView tv;
		}
	}
}
