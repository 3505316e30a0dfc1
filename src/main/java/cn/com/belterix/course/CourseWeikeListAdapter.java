/*
 * Binds course video entries to list rows showing name, resource name, click count, a VIP marker
 * and a cover thumbnail loaded by URL. setList copies the caller's entries into its own list and
 * redraws; getView reuses rows through a ViewHolder kept in each row's tag.
 */
package cn.com.belterix.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.weike.bean.WeiKeDTO;

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class CourseWeikeListAdapter extends BaseAdapter {
	
	private List<WeiKeDTO> datas = new ArrayList<WeiKeDTO>();
	private BitmapManager bitmapManager;
	private HttpUtils httpUtils;
	private Context ctx;

	public CourseWeikeListAdapter(Context context) {
		ctx = context;
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * Only references are copied: later edits to the same entries, such as a click bump, show
	 * after notifyDataSetChanged, but added or removed entries need another setList.
	 */
	public void setList(List<WeiKeDTO> list) {
		datas.clear();
		datas.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per new row and cached in the tag; recycled rows skip the
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_course_weike, null);
			holder = new ViewHolder();
			holder.tv_resource_name = (TextView) convertView
					.findViewById(R.id.tv_resource_name);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_clicks = (TextView) convertView
					.findViewById(R.id.tv_clicks);
			holder.iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			holder.iv_isvip = (ImageView) convertView
					.findViewById(R.id.iv_isvip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WeiKeDTO item = (WeiKeDTO) getItem(position);
		holder.tv_name.setText(item.getName());
		holder.tv_resource_name.setText(item.getResourceName());
		holder.tv_clicks.setText(ctx.getString(R.string.weike_clicks,item.getClicks()));
		// Only 1 shows the VIP marker; any other value hides it, which also clears the marker left
		// on a recycled row.
		if (item.getIsVip() == 1) {
			holder.iv_isvip.setVisibility(View.VISIBLE);
		} else {
			holder.iv_isvip.setVisibility(View.GONE);
		}
		// The thumbnail URL is built from the entry's resource id, and the bitmap manager loads it
		// into the cover view.
		String url = Constants.buildVideoThumbnailUrl(httpUtils, String.valueOf(item.getResourceId()));
	    bitmapManager.displayImage(url, holder.iv_cover);
		return convertView;
	}

	static class ViewHolder {
		private ImageView iv_cover,iv_isvip;
		private TextView tv_resource_name,tv_name,tv_clicks;
	}
}
