/*
 * Feeds a ListView whose row 0 is an auto-scrolling banner and whose other rows each show one
 * activity. getView binds row 0 by reusing one cached header view, giving its ViewPager a new
 * ActivityPagerAdapter over the same list and building one indicator dot per banner item, at most
 * three. MHandler drives the banner: each CIRCLE_PAGER message moves the pager forward one page
 * and reposts itself every two seconds while isRunning holds, and setRunning stops or restarts
 * that loop. Banner clicks pass from the pager adapter through mPagerBack to the registered
 * ActivityListAdapterCallBack. Taps on a row's image open the details screen or a gallery
 * directly.
 */
package cn.com.belterix.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.activity.ActivityDetailsActivity;
import cn.com.belterix.activity.bean.ActivityListItemBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.gallery.GalleryParam;
import cn.com.belterix.clover.common.gallery.GalleryType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.ViewHolderUtil;
import cn.com.belterix.util.DateUtils;

import com.media.FoxBitmap;
import com.utils.BitmapManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ActivityListItemBean> mList;
	private String mHost;
	/**
	 * Header row, inflated once and returned for position 0 on every call instead of the recycled
	 * convertView.
	 */
	private View mFirstView;
	/**
	 * Set from the header each time row 0 is bound and null before that, which setRunning checks
	 * before it starts the loop.
	 */
	private ViewPager vp_activity_main;
	private LinearLayout ll_point_group;
	private static final int CIRCLE_PAGER = 0;
	/**
	 * Delay between banner advances in milliseconds: 2 * 1000 is two seconds.
	 */
	private static final long CIRCLE_TIME = 2 * 1000;
	private ActivityPagerAdapter mPagerAdapter;
	/**
	 * MHandler holds only a weak reference to this adapter, so queued messages do not keep the
	 * adapter reachable.
	 */
	private Handler mHandler = new MHandler(this);
	/**
	 * True while the CIRCLE_PAGER message chain should go on; MHandler checks it before it
	 * advances and reposts.
	 */
	private boolean isRunning;
	private ActivityListAdapterCallBack mCallBack;
	BitmapManager bitmapManager;
	
	public ActivityListAdapter(Context context,
			List<ActivityListItemBean> list, String host) {
		mContext = context;
		mList = ActivityListAdapter.this.getNoNullList(list);
		mHost = host;
		initData();
	}

	/**
	 * Only swaps the reference. The banner sees the new list when row 0 is next bound, because
	 * changeFirstItemUI builds its pager adapter from mList at that point.
	 */
	public void setList(List<ActivityListItemBean> list) {
		mList = getNoNullList(list);
	}

	/**
	 * Passing false clears every pending auto-scroll message; passing true restarts the loop, or
	 * leaves it to changeFirstItemUI when the banner has not been bound yet.
	 */
	public void setRunning(boolean isRunning) {
		// Removing every pending message first leaves at most one chain alive, so repeated calls
		// never speed up the scroll.
		mHandler.removeCallbacksAndMessages(null);
		// With no pager bound there is nothing to scroll. The flag stays false, and
		// changeFirstItemUI starts the loop on the first bind.
		this.isRunning = isRunning && vp_activity_main != null;
		if (this.isRunning) {
			mHandler.sendEmptyMessageDelayed(CIRCLE_PAGER, CIRCLE_TIME);
		}
	}

	private void initData() {
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}
	
	private List<ActivityListItemBean> getNoNullList(
			List<ActivityListItemBean> list) {
		// A null list becomes an empty one, so the size checks elsewhere need no null test.
		return (list == null) ? new ArrayList<ActivityListItemBean>() : list;
	}

	public void setAdapterCallBackListener(ActivityListAdapterCallBack callBack) {
		mCallBack = callBack;
	}

	public interface ActivityListAdapterCallBack {
		void viewPagerClick(int position);
	}

	/**
	 * Forwards banner clicks to mCallBack with the position already folded by the pager adapter to
	 * an item index of 0 to 2.
	 */
	private ActivityPagerAdapter.ViewPagerClickBack mPagerBack = new ActivityPagerAdapter.ViewPagerClickBack() {

		@Override
		public void onViewClick(int position) {
			mCallBack.viewPagerClick(position);
		}
	};

	/**
	 * change the UI of first item of listview into a viewpager
	 */
	private void changeFirstItemUI() {
		// A new pager adapter is built on each bind of row 0, so the banner always reads the
		// current mList.
		mPagerAdapter = new ActivityPagerAdapter(mContext, mList, mHost);
		vp_activity_main.setAdapter(mPagerAdapter);
		mPagerAdapter.setPagerBackListener(mPagerBack);

		// The flag stops each rebind of row 0 from queuing another chain; a second getView(0)
		// while the loop is running sends nothing new.
		if (!isRunning) {
			mHandler.sendEmptyMessageDelayed(CIRCLE_PAGER, CIRCLE_TIME);
			isRunning = true;
		}
		initPointGroup();
	}

	private void initPointGroup() {
		ll_point_group.removeAllViews();
		int pointCount = 0;
		// The banner cycles over at most the first three activities: 5 items give 3 dots, 2 items
		// give 2 and an empty list gives none.
		if (mList.size() < 3) {
			pointCount = mList.size();
		} else {
			pointCount = 3;
		}

		for (int i = 0; i < pointCount; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 20;
			params.bottomMargin = 3;
			params.topMargin = 2;
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(R.drawable.point_selector);

			if (i == 0) {
				// if this is the first point of point group,make it lightened
				imageView.setEnabled(true);
			} else {
				imageView.setEnabled(false);
			}
			ll_point_group.addView(imageView);
		}

		// The listener indexes into the dots, so it is attached only after they have been added.
		vp_activity_main.setOnPageChangeListener(new MyPagerChangedListenner());
	}

	class MyPagerChangedListenner implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The pager counts pages without bound, so the page index is folded by the dot count:
			// with 3 dots, page 7 lights dot 7 % 3 = 1.
			int viewPagerCount = 0;
			if (mList.size() < 3) {
				viewPagerCount = mList.size();
			} else {
				viewPagerCount = 3;
			}
			// Skips the modulo when the list is empty, which would otherwise divide by zero.
			if (viewPagerCount != 0) {
				for (int i = 0; i < viewPagerCount; i++) {
					if (i == arg0 % viewPagerCount) {

						ll_point_group.getChildAt(i).setEnabled(true);
					} else {
						ll_point_group.getChildAt(i).setEnabled(false);
					}
				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Static, so it holds no implicit reference to the adapter; once the adapter has been
	 * collected, messages are dropped.
	 */
	static class MHandler extends Handler {
		WeakReference<ActivityListAdapter> contextRef;

		MHandler(ActivityListAdapter context) {
			contextRef = new WeakReference<ActivityListAdapter>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityListAdapter context = contextRef.get();
			if (context != null) {
				switch (msg.what) {
				case CIRCLE_PAGER:
					// If isRunning was cleared, the chain ends here because nothing is reposted.
					if (context.isRunning) {
						context.vp_activity_main
								.setCurrentItem(context.vp_activity_main
										.getCurrentItem() + 1);
						sendEmptyMessageDelayed(CIRCLE_PAGER, CIRCLE_TIME);
					}

					break;
				}
			}
		}

	}

	@Override
	public int getCount() {
		// One extra row for the banner. With no activities there are two rows, the banner and the
		// placeholder built in getView: 0 items give 2 rows and 4 items give 5.
		return mList.size() == 0 ? 2 : mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		// Rows are shifted by one because row 0 is the banner, so position 3 maps to mList index
		// 2.
		object = mList.get(position - 1);
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		View view = null;
		if (position == 0) {
			if (mFirstView == null) {
				mFirstView = View.inflate(mContext,
						R.layout.activity_list_first_item, null);
			}
			// Looked up on every bind so that the fields point into the cached header.
			vp_activity_main = (ViewPager) ViewHolderUtil.get(mFirstView,
					R.id.vp_activity_main);
			ll_point_group = (LinearLayout) ViewHolderUtil.get(mFirstView,
					R.id.ll_point_group);
			changeFirstItemUI();
			view = mFirstView;
		} else {
			int pos = position - 1;
			if (converView == null) {
				converView = View
						.inflate(mContext, R.layout.activity_list_item, null);
			}
			
			// Empty list: the single content row is a freshly inflated placeholder, not the
			// recycled view.
			if (mList.size() == 0) {
				view = View.inflate(mContext, R.layout.item_no_content, null);
				TextView textview = ViewHolderUtil.get(view,
						R.id.tv_no_content);
				textview.setText(mContext.getString(R.string.no_activity_new));
			} else {
				// holder data
				TextView tv_name = ViewHolderUtil.get(converView,
						R.id.tv_activity_item_name);
				// A recycled view of another layout has no name field, so it is swapped for a
				// fresh item layout before binding.
				if(tv_name == null){
					converView = View.inflate(mContext, R.layout.activity_list_item, null);
				}
				tv_name = ViewHolderUtil.get(converView,
						R.id.tv_activity_item_name);
				TextView tv_time = ViewHolderUtil.get(converView,
						R.id.tv_activity_item_time);
				TextView tv_place = ViewHolderUtil.get(converView,
						R.id.tv_activity_item_palce);
				TextView tv_number = ViewHolderUtil.get(converView,
						R.id.tv_activity_item_attends);
				TextView tv_type = ViewHolderUtil.get(converView,
						R.id.tv_activity_item_type);
				ImageView iv_icon = ViewHolderUtil.get(converView,
						R.id.iv_activity_item);

				// get item bean
				final ActivityListItemBean bean = mList.get(pos);
				tv_name.setText(bean.getTitle());
				// A range needs both ends; otherwise the row shows the value returned by
				// DateUtils.getDate().
				if (bean.getStart() != null && bean.getEnd() != null) {
					tv_time.setText(bean.getStart() + mContext.getString(R.string.to)
							+ bean.getEnd());
				} else {
					tv_time.setText(DateUtils.getDate());
				}
				tv_place.setText(bean.getLocation());
				tv_number.setText(bean.getAttends() + mContext.getString(R.string.people_attend));
				// status=-1表示活动已结束、=1出席前、=0活动中
				switch ((int) bean.getStatus()) {
				// Status values other than -1, 1 and 0 match no case, so the label keeps whatever
				// text and colour the recycled view last had.
				case -1:
					tv_type.setTextColor(mContext.getResources().getColor(
							R.color.brief));
					tv_type.setText(mContext.getString(R.string.is_over));
					break;
				case 1:
					tv_type.setTextColor(mContext.getResources().getColor(
							R.color.green));
					tv_type.setText(mContext.getString(R.string.will_begin));
					break;
				case 0:
					tv_type.setTextColor(mContext.getResources().getColor(
							R.color.orange_normal));
					tv_type.setText(mContext.getString(R.string.in_progress));
					break;
				}
				final FoxBitmap cover = bean.getCover();
				// With no cover the row shows the bundled placeholder thumbnail; with one, the
				// thumbnail URL is built from the host and the cover.
				if (cover == null) {
					iv_icon.setImageResource(R.drawable.activity_no_picture_thumb);
				} else {
					String thumbPictureUrl = Constants.buildThumbPictureUrl(mHost,
							cover);
					bitmapManager.displayImage(thumbPictureUrl, iv_icon); 
				}
				iv_icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The tap depends on the cover: with none, the details screen opens with
						// the bean as an extra; with one, the gallery opens at the square size
						// view_cover_size with both the thumbnail and full URLs.
						if (cover == null) {
							Intent intent = new Intent(mContext, ActivityDetailsActivity.class);
							intent.putExtra("activity_bean", bean);
				    		mContext.startActivity(intent);
						} else {
							GalleryParam param = new GalleryParam();
							int size = mContext.getResources().getDimensionPixelSize(R.dimen.view_cover_size);
							param.setWidth(size);
							param.setHeight(size);
							param.setThumbUrl(Constants.buildThumbPictureUrl(mHost,cover));
							param.setUrl(Constants.buildPictureUrl(mHost,cover));
							UIhelper.showPicInGallery(mContext,
									GalleryType.tweetImages.getType(), 0, param);	
						}
					}
				});
				view = converView;
			}

		}
		return view;
	}

}
