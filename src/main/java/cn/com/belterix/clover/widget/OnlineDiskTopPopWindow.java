/*
 * Full-width drop-down popup that shows a grid of title-and-icon items under an anchor view and
 * dims the host activity window while open. The Activity constructor inflates the content and
 * caches the GridView. setInitAdapter then fills the shared lists and attaches MyAdater, which
 * reads lists and textColor for each row it binds. show dims the window to 0.9 alpha, and the
 * dismiss listener restores 1.0.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import java.util.ArrayList;
import java.util.List;

public class OnlineDiskTopPopWindow extends PopupWindow {
	protected Activity context;
	private List<OnlineDiskPopModel> lists = new ArrayList<OnlineDiskPopModel>();
	private GridView gridView;
	View parent;

	/**
	 * The Activity is kept for its window, whose alpha changes on show and dismiss.
	 */
	public OnlineDiskTopPopWindow(Activity context, View parent) {
		this.context = context;
		this.parent = parent;
		setContentView(getView());
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable());
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1.0F);
			}
		});
	}
	
	/**
	 * Leaves context, parent and gridView unset; only the PopupWindow base is built.
	 */
	public OnlineDiskTopPopWindow(Context context) {
		super(context);
	}
	/**
	 * Read each time a row is bound, so rows bound before a change keep the old color.
	 */
	int textColor;
	public void setTextColor(int color){
		textColor = color;
	}
	
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = alpha;
		context.getWindow().setAttributes(lp);
	}

	/**
	 * Each call inflates a fresh layout and replaces the cached gridView; the constructor calls it
	 * once.
	 */
	public View getView() {
		View view = View.inflate(context, R.layout.onlinedisk_pop_window, null);
		gridView = (GridView) view.findViewById(R.id.item_bottom_pup_list);
		return view;
	}

	/**
	 * 展现 PopupWindow
	 */
	public void show() {
		setWindowAlpha(0.9F);
		// Drops below parent with a 5-pixel downward offset.
		showAsDropDown(parent, 0, 5);
	}
	
	/**
	 * 设置不同的样式 标题与对应样式的图片
	 * 
	 * @param list
	 * 
	 */
	public void setInitAdapter(List<OnlineDiskPopModel> list) {
		if (list != null) {
			// Items are appended, not replaced, so two calls show both lists. A null list still
			// rebuilds the adapter over the current items.
			lists.addAll(list);
		}
		gridView.setAdapter(new MyAdater());
	}

	/**
	 * 内嵌GridView 的 Item监听
	 * 
	 * @param onItemClickListener
	 */
	public void setListViewItemListener(AdapterView.OnItemClickListener onItemClickListener) {
		// A null listener is ignored, so this cannot clear one already set.
		if (onItemClickListener != null) {
			gridView.setOnItemClickListener(onItemClickListener);
		}
	}

	class MyAdater extends BaseAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Rows are reused: the Holder in the tag keeps the looked-up views, so findViewById
			// runs only once per inflated row.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.onlinedisk_pop_window_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item_classify);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_classify);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv.setText(lists.get(position).getTitle());
			// Zero means unset. Colors with the alpha high bit set are negative ints, so any
			// non-zero value is applied.
			if(textColor!=0){
				holder.tv.setTextColor(textColor);
			}
			
			holder.iv.setImageResource(lists.get(position).getResId());
			return convertView;
		}

		class Holder {
			TextView tv;
			ImageView iv;
		}
	}

	/**
	 * pop window 对应的样式封装的子Model
	 * 
	 */
	public class OnlineDiskPopModel {
		private String title;
		private int resId;

		/**
		 * Inner non-static class, so creating one needs a popup instance, e.g. popup.new
		 * OnlineDiskPopModel(title, resId).
		 */
		public OnlineDiskPopModel(String title, int resid) {
			this.resId = resid;
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getResId() {
			return resId;
		}

		public void setResId(int resId) {
			this.resId = resId;
		}
	}
}
