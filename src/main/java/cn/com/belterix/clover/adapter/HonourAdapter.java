/*
 * Lays out honour badges four to a row in a grid-like ListView. Each row shows the name, icon and
 * description tag of up to four badges. setData copies the models in and then fixes the ListView's
 * height to fit every row, so the list does not scroll on its own. Tapping a cell shows its
 * description in the row's shared text view under a header image. The fields tagImageView and
 * tagTextView remember the last opened pair, so opening another cell closes it, even in a
 * different row. Icons come from bundled assets when present, otherwise from the server through
 * BitmapManager.
 */
package cn.com.belterix.clover.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.tweet.entity.ProfileHonourModle;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.daxing.clover.R;

import cn.com.belterix.util.LogUtils;
import com.tools.BitmapUtils;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import cn.com.belterix.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HonourAdapter extends BaseAdapter {
	/**
	 * Holds its own copy of the models; setData clears it and adds the new items in place.
	 */
	private List<ProfileHonourModle> honourModles = new ArrayList<ProfileHonourModle>();
	Context mContext;
	private BitmapManager bitmapManager;
	private ListView listview;
	private HttpUtils httpUtils;
	private int height;
	/**
	 * Header image and text view of the most recently opened cell, shared across all rows. They
	 * stay null until the first tap.
	 */
	private ImageView tagImageView;
	private TextView tagTextView;

	public HonourAdapter(Context context, ListView lists) {
		this.mContext = context;
		this.listview = lists;
		bitmapManager = AppContext.getInstance().getBitmapManager();
		// The HTTP helper is fetched by bean name and is used only for its host when building icon
		// URLs.
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
	}

	/**
	 * A null or empty list is ignored and the previous badges stay on screen. Otherwise the list
	 * is replaced, redrawn and resized. Resizing must come after the copy, because the row count
	 * comes from the new data.
	 */
	public synchronized void setData(List<ProfileHonourModle> Modles) {
		if (!CollectionUtils.isEmpty(Modles)) {
			honourModles.clear();
			honourModles.addAll(Modles);
			this.notifyDataSetChanged();
			setListViewHeight();
		}

	}

	/**
	 * Total height is one measured row times the row count, plus 75dp. For example, with a row of
	 * 60px, 3 rows and a density of 2.0, the height is 180 + 150 = 330px. The width fills the
	 * parent. The params replace the list's existing ones with LinearLayout params.
	 */
	private void setListViewHeight() {
		height = getListItemHeight(listview);
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				height * getCount() + dip2px(75));
		listview.setLayoutParams(params);
	}

	/**
	 * Converts dp to pixels, rounded to the nearest pixel. For example, 75dp at a density of 1.5
	 * gives 112.5 + 0.5, which truncates to 113.
	 */
	private int dip2px(float dpValue) {
		final float scale = mContext.getApplicationContext().getResources()
				.getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Builds a throwaway view for row 0 and measures it unconstrained. Every row is assumed to be
	 * this tall. setData calls this only with a non-empty list, so at least one row exists.
	 */
	private int getListItemHeight(ListView listview) {
		View listItem = this.getView(0, null, listview);
		listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return listItem.getMeasuredHeight();
	}

	/**
	 * Rows are not selectable as list items; taps are handled by the per-cell listeners set in
	 * getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Rows are the ceiling of the badge count over 4. For example, 9 badges give 2 rem 1, so 3
	 * rows, and 8 badges give exactly 2.
	 */
	@Override
	public int getCount() {
		return honourModles.size() % 4 == 0 ? honourModles.size() / 4
				: honourModles.size() / 4 + 1;
	}

	@Override
	public Object getItem(int postion) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.e(position+"");
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_honour, null);
			holder.layout1 = (LinearLayout) convertView.findViewById(R.id.item_honour_lin1);
			holder.layout2 = (LinearLayout) convertView.findViewById(R.id.item_honour_lin2);
			holder.layout3 = (LinearLayout) convertView.findViewById(R.id.item_honour_lin3);
			holder.layout4 = (LinearLayout) convertView.findViewById(R.id.item_honour_lin4);
			holder.iconImageView1 = (ImageView) convertView.findViewById(R.id.item_honour_icon1);
			holder.iconImageView2 = (ImageView) convertView.findViewById(R.id.item_honour_icon2);
			holder.iconImageView3 = (ImageView) convertView.findViewById(R.id.item_honour_icon3);
			holder.iconImageView4 = (ImageView) convertView.findViewById(R.id.item_honour_icon4);
			holder.headerImageView1 = (ImageView) convertView.findViewById(R.id.item_honour_tv_header1);
			holder.headerImageView2 = (ImageView) convertView.findViewById(R.id.item_honour_tv_header2);
			holder.headerImageView3 = (ImageView) convertView.findViewById(R.id.item_honour_tv_header3);
			holder.headerImageView4 = (ImageView) convertView.findViewById(R.id.item_honour_tv_header4);
			holder.name1 = (TextView) convertView.findViewById(R.id.item_honour_name1);
			holder.name2 = (TextView) convertView.findViewById(R.id.item_honour_name2);
			holder.name3 = (TextView) convertView.findViewById(R.id.item_honour_name3);
			holder.name4 = (TextView) convertView.findViewById(R.id.item_honour_name4);
			
			holder.tv =  (TextView) convertView.findViewById(R.id.item_honour_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind starts with all descriptions closed and cells 2 to 4 visible. A recycled row
		// may carry an open description or hidden cells from earlier.
		holder.headerImageView1.setVisibility(View.GONE);
		holder.headerImageView2.setVisibility(View.GONE);
		holder.headerImageView3.setVisibility(View.GONE);
		holder.headerImageView4.setVisibility(View.GONE);
		holder.tv.setVisibility(View.GONE);
		holder.layout2.setVisibility(View.VISIBLE);
		holder.layout3.setVisibility(View.VISIBLE);
		holder.layout4.setVisibility(View.VISIBLE);
		// Row size/4 exists only when the count is not a multiple of 4, so this branch binds the
		// partial last row. The remainder decides how many cells are filled. Unused cells become
		// INVISIBLE, not GONE, so the filled ones keep their positions.
		if (position == honourModles.size() / 4) {
			// 0(position*4) 4 8 12
			if ((honourModles.size() % 4) == 1) {
				holder.layout2.setVisibility(View.INVISIBLE);
				holder.layout3.setVisibility(View.INVISIBLE);
				holder.layout4.setVisibility(View.INVISIBLE);
				// The description is kept as the cell's tag so the click listener can read it back
				// from the clicked view.
				holder.layout1.setTag(honourModles.get(position * 4).getDescription());
				setIcon(honourModles.get(position * 4).getImg(),
						honourModles.get(position * 4).getImg(),
						holder.iconImageView1);
				holder.name1.setText(honourModles.get(position * 4).getName());
			}
			if ((honourModles.size() % 4) == 2) {
				holder.layout3.setVisibility(View.INVISIBLE);
				holder.layout4.setVisibility(View.INVISIBLE);
				setIcon(honourModles.get(position * 4).getImg(),
						honourModles.get(position * 4).getImg(),
						holder.iconImageView1);
				holder.layout1.setTag(honourModles.get(position * 4).getDescription());
				holder.name1.setText(honourModles.get(position * 4).getName());
				setIcon(honourModles.get(position * 4+1).getImg(),
						honourModles.get(position * 4+1).getImg(),
						holder.iconImageView2);
				holder.layout2.setTag(honourModles.get(position * 4+1).getDescription());
				holder.name2.setText(honourModles.get(position * 4+1).getName());
			}
			if ((honourModles.size() % 4) == 3) {
				holder.layout4.setVisibility(View.INVISIBLE);
				setIcon(honourModles.get(position * 4).getImg(),
						honourModles.get(position * 4).getImg(),
						holder.iconImageView1);
				holder.layout1.setTag(honourModles.get(position * 4).getDescription());
				holder.name1.setText(honourModles.get(position * 4).getName());
				setIcon(honourModles.get(position * 4+1).getImg(),
						honourModles.get(position * 4+1).getImg(),
						holder.iconImageView2);
				holder.layout2.setTag(honourModles.get(position * 4+1).getDescription());
				holder.name2.setText(honourModles.get(position * 4+1).getName());
				setIcon(honourModles.get(position * 4+2).getImg(),
						honourModles.get(position * 4+2).getImg(),
						holder.iconImageView3);
				holder.layout3.setTag(honourModles.get(position * 4+2).getDescription());
				holder.name3.setText(honourModles.get(position * 4+2).getName());
			}
		} else {
			// A full row maps position p to badges 4p through 4p+3. For example, row 2 shows
			// indices 8, 9, 10 and 11.
			setIcon(honourModles.get(position * 4).getImg(),
					honourModles.get(position * 4).getImg(),
					holder.iconImageView1);
			holder.layout1.setTag(honourModles.get(position * 4).getDescription());
			holder.name1.setText(honourModles.get(position * 4).getName());
			setIcon(honourModles.get(position * 4+1).getImg(),
					honourModles.get(position * 4+1).getImg(),
					holder.iconImageView2);
			holder.layout2.setTag(honourModles.get(position * 4+1).getDescription());
			holder.name2.setText(honourModles.get(position * 4+1).getName());
			setIcon(honourModles.get(position * 4+2).getImg(),
					honourModles.get(position * 4+2).getImg(),
					holder.iconImageView3);
			holder.layout3.setTag(honourModles.get(position * 4+2).getDescription());
			holder.name3.setText(honourModles.get(position * 4+2).getName());
			setIcon(honourModles.get(position * 4+3).getImg(),
					honourModles.get(position * 4+3).getImg(),
					holder.iconImageView4);
			holder.layout4.setTag(honourModles.get(position * 4+3).getDescription());
			holder.name4.setText(honourModles.get(position * 4+3).getName());
		}
		
		// Tapping an open cell closes it. Otherwise the last opened header and text are hidden
		// first, then this cell's header is shown. The shared row text view gets this cell's
		// description, and both views are remembered as the open pair.
		holder.layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.headerImageView1.getVisibility() == View.VISIBLE) {
					holder.headerImageView1.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
				} else {
					if(tagImageView != null) {
						tagImageView.setVisibility(View.GONE);
					}
					if(tagTextView != null) {
						tagTextView.setVisibility(View.GONE);
					}
					holder.headerImageView1.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					holder.tv.setText(v.getTag().toString());
					tagImageView =  holder.headerImageView1;
					tagTextView = holder.tv;
				}
			}
		});
		holder.layout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.headerImageView2.getVisibility() == View.VISIBLE) {
					holder.headerImageView2.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
				} else {
					if(tagImageView != null) {
						tagImageView.setVisibility(View.GONE);
					}
					if(tagTextView != null) {
						tagTextView.setVisibility(View.GONE);
					}
					holder.headerImageView2.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					holder.tv.setText(v.getTag().toString());
					tagImageView =  holder.headerImageView2;
					tagTextView = holder.tv;
				}
			}
		});
		holder.layout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.headerImageView3.getVisibility() == View.VISIBLE) {
					holder.headerImageView3.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
				} else {
					if(tagImageView != null) {
						tagImageView.setVisibility(View.GONE);
					}
					if(tagTextView != null) {
						tagTextView.setVisibility(View.GONE);
					}
					holder.headerImageView3.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					holder.tv.setText(v.getTag().toString());
					tagImageView =  holder.headerImageView3;
					tagTextView = holder.tv;
				}
			}
		});
		holder.layout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.headerImageView4.getVisibility() == View.VISIBLE) {
					holder.headerImageView4.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
				} else {
					if(tagImageView != null) {
						tagImageView.setVisibility(View.GONE);
					}
					if(tagTextView != null) {
						tagTextView.setVisibility(View.GONE);
					}
					holder.headerImageView4.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					holder.tv.setText(v.getTag().toString());
					tagImageView =  holder.headerImageView4;
					tagTextView = holder.tv;
				}
			}
		});

		return convertView;
	}

	/**
	 * Tries an asset named picId first. If that yields null or throws IOException, it asks
	 * BitmapManager to show the image from the server under /static/images/honor/.
	 */
	private void setIcon(String picId, String picName, ImageView im) {
		try {
			Bitmap assetBmp=BitmapUtils.loadBitmapFromAssets(mContext, picId);
			if(assetBmp==null){
				// not bundled in assets: load it from the server
				bitmapManager.displayImage(httpUtils.getHost()
						+ "/static/images/honor/" + picId, im);
			}else{
				im.setImageBitmap(assetBmp);
			}
		} catch (IOException e) {
			bitmapManager.displayImage(httpUtils.getHost()
					+ "/static/images/honor/" + picId, im);
		}

	}

	/**
	 * Holds the four cells of a row and one description text view shared by all four.
	 */
	class ViewHolder {
		ImageView iconImageView1, iconImageView2, iconImageView3,
				iconImageView4;
		ImageView headerImageView1, headerImageView2, headerImageView3,
				headerImageView4;
		LinearLayout layout1, layout2, layout3, layout4;
		TextView name1, name2, name3, name4, tv;
	}

}
