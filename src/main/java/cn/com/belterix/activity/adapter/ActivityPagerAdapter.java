/*
 * Supplies the banner pages for ActivityListAdapter as an effectively endless pager whose pages
 * cycle over at most the first three activities. Each page is a new ImageView showing that
 * activity's cover thumbnail or a placeholder, and its click is reported through
 * ViewPagerClickBack with the page folded to the item index.
 */
package cn.com.belterix.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;

import com.media.FoxBitmap;
import com.utils.BitmapManager;

import java.util.List;

public class ActivityPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<ActivityListItemBean> list;
	private String mHost;
	private ViewPagerClickBack mViewPagerBack;
	BitmapManager bitmapManager;
	
	public void setList(List<ActivityListItemBean> list) {
		this.list = list;
	}

	public ActivityPagerAdapter(Context context, List<ActivityListItemBean> list,
			String host) {
		mContext = context;
		this.list = list;
		mHost = host;
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE pages let the banner keep moving forward; instantiateItem maps each
		// page back to an item by modulo.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the ImageView itself, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv_item = new ImageView(mContext);
		iv_item.setScaleType(ImageView.ScaleType.FIT_XY); 
		container.addView(iv_item); 
		// Only the first three items are cycled: with 5 items, page 10 shows item 10 % 3 = 1.
		int itemCount = 0;
		if (list.size() < 3) {
			itemCount = list.size();
		} else {
			itemCount = 3;
		}
		if (list != null && !list.isEmpty()) {
			FoxBitmap cover = list.get(position % itemCount).getCover();

			if (cover != null) {
				String thumbPictureUrl = Constants.buildThumbPictureUrl(mHost, cover);
				bitmapManager.displayImage(thumbPictureUrl, iv_item);
				if (itemCount != 0) {
					// The listener gets the folded index, so clicks report 0 to 2 and never the
					// raw page number.
					iv_item.setOnClickListener(new ViewOnClickListener(position % itemCount));
				}
			} else {
				iv_item.setImageResource(R.drawable.activity_no_picture_thumb);
				if (itemCount != 0) {
					iv_item.setOnClickListener(new ViewOnClickListener(position % itemCount));
				}
			}
		}
		return iv_item;
	}

	private class ViewOnClickListener implements View.OnClickListener {
		private int position;

		public ViewOnClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clicks made before a listener is set are ignored.
			if (mViewPagerBack != null) {
				mViewPagerBack.onViewClick(position);
			}
		}
	}

	public interface ViewPagerClickBack {
		void onViewClick(int position);
	}

	public void setPagerBackListener(ViewPagerClickBack back) {
		mViewPagerBack = back;
	};
}
