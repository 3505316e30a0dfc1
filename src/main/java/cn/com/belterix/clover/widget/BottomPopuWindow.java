/*
 * Bottom popup that lists strings, rendered as HTML, above a cancel button, and dims the host
 * activity while shown. show sets the window alpha to 0.6 and the dismiss listener restores it to
 * 1, whether the popup closes by cancel, an outside tap or the caller. Fill the list with
 * setInitAdapter and react to taps through setListViewItemListener; setTextColor applies to rows
 * drawn afterwards.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import java.util.ArrayList;
import java.util.List;

public class BottomPopuWindow extends PopupWindow{
	private FixHListView listView;
	private List<String> listString = new ArrayList<String>();
	protected Activity context;
	View parent;
	int textColor;
	
	public BottomPopuWindow(Activity context,View parent) {
		this.context = context;
		this.parent = parent;
		setContentView(getView());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable());
		setAnimationStyle(R.style.PpopupGroupSettingStyle);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}
	
	/**
	 * Skips getView, so listView stays null on this instance and the list methods cannot be used.
	 */
	public BottomPopuWindow(Context context) {
		super(context);
	}
	
	public void setTextColor(int textColor){
		this.textColor = textColor;
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * @param alpha
	 */
	private void setWindowAlpha(float alpha) {
		// Changes the alpha of the whole activity window, not of the popup.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = alpha; //0.0-1.0
		context.getWindow().setAttributes(lp);
	}
	public View  getView(){
		View view = View.inflate(context, R.layout.bottom_popuwindow, null);
		listView = (FixHListView) view.findViewById(R.id.item_bottom_pup_list);
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		// Passes the bottom_window_max_height dimension to the list as its fixed height.
		listView.setFixHeight(context.getResources().getDimensionPixelSize(R.dimen.bottom_window_max_height));
		view.findViewById(R.id.pop_cancel).setOnClickListener(l);
		return view;
	}
	
	public void show(){
		setWindowAlpha(0.6f);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Appends to items already added, so a second call shows both lists; null adds nothing but
	 * still installs a fresh adapter.
	 */
	public void setInitAdapter(List<String> list){
		if(list != null ){
			listString.addAll(list);
		}
		listView.setAdapter(new MyAdater());
	}
	
	public void setListViewItemListener(AdapterView.OnItemClickListener  onItemClickListener){
		// A null listener leaves any earlier listener in place.
		if(onItemClickListener != null){
			listView.setOnItemClickListener(onItemClickListener);
		}
	}
	
	class MyAdater extends BaseAdapter{
		@Override
		public int getCount() {
			return listString.size();
		}
		
		
		@Override
		public Object getItem(int position) {
			return listString.get(position);
		}
		
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pop_window_list_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			}
			else{
				holder = (Holder) convertView.getTag();
			}
			holder.tv.setText(Html.fromHtml(listString.get(position)));
			// 0 means no custom color was set; opaque ARGB colors are negative ints
			if(textColor != 0){
				holder.tv.setTextColor(textColor);
			}
			return convertView;
		}
		
		class Holder{
			TextView tv;
		}
	}
 
}
