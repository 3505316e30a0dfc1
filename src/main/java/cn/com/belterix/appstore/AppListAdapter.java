/*
 * Binds a list of ClassApp items to list rows, each showing an icon, a name, an optional content
 * classification, an optional scope badge and an action button. setList replaces the backing list
 * and refreshes the view, and getView reuses rows through a ViewHolder kept in the row tag. The
 * button's label and style follow the item's status string, and taps on non-system apps are passed
 * to the registered ClickListener.
 */
package cn.com.belterix.appstore;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.appstore.bean.ClassApp;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.util.StringUtils;

import com.utils.BitmapManager;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty; setList may replace it with null, which getCount treats as zero rows.
	 */
	private List<ClassApp> mItems = new ArrayList<ClassApp>();
	private Resources res;
	private BitmapManager bitmapManager;
	private ClickListener listener;

	public AppListAdapter(Context context) {
		this.mContext = context;
		res = mContext.getResources();
		bitmapManager = AppContext.getInstance().getBitmapManager();
	}

	/**
	 * Keeps the caller's list object itself, so changes the caller makes to it later show after
	 * the next notify.
	 */
	public void setList(List<ClassApp> list) {
		mItems = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ClassApp; callers that need the item must index their own
		// list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and look up child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_app_list, null);
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content_classify = (TextView) convertView.findViewById(R.id.tv_content_classify);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.btn_operate = (Button) convertView.findViewById(R.id.btn_operate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassApp item = mItems.get(position);
		bitmapManager.displayAppIcon(holder.iv_img, item.getImg());
		holder.tv_name.setText(item.getName());
		
		String classify = item.getContentClassify();
		if (StringUtils.isEmpty(classify)) {
			holder.tv_content_classify.setVisibility(View.GONE);
		} else {
			holder.tv_content_classify.setVisibility(View.VISIBLE);
			holder.tv_content_classify.setText(classify);
		}
		
		// The badge shows only for a non-empty appProperty; values outside the six cases keep the
		// badge visible and leave its background unchanged.
		if (StringUtils.isEmpty(item.getAppProperty())) {
			holder.iv_type.setVisibility(View.GONE);
		} else {
			holder.iv_type.setVisibility(View.VISIBLE);
			switch (item.getAppProperty()) {
			case "province": {
				holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_small_province));
				break;
			}
			case "town": {
				holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_small_town));
				break;
			}
			case "cloud": {
				holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_small_cloud));
				break;
			}
			case "school": {
				holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_small_school));
				break;
			}
			case "web": {
				holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_small_web));
				break;
			}
			case "group": {
				holder.iv_type.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_app_type_small_group));
				break;
			}
			default:
				break;
			}
		}
		
		String status = item.getAppStatus();
		// Made visible first because a recycled row may have had it hidden; each branch below then
		// styles it or hides it again.
		holder.btn_operate.setVisibility(View.VISIBLE);
		// Status "-1" shows a gray not-authorized button even for system apps; "0" offers add and
		// "1" offers remove, both only for non-system apps; any other status, null included, hides
		// the button.
		if ("-1".equals(status)) {
			//未开通
			holder.btn_operate.setText(res.getString(R.string.app_op_not_auth));
			holder.btn_operate.setTextColor(res.getColor(R.color.app_op_gray));
			holder.btn_operate.setBackgroundResource(R.drawable.bg_btn_app_not_auth);
		} else if ("0".equals(status)) {
			//未添加
			if (!item.isSysApp()) {
				holder.btn_operate.setText(res.getString(R.string.app_op_add));
				holder.btn_operate.setTextColor(res.getColorStateList(R.color.theme_color));
				holder.btn_operate.setBackgroundResource(R.drawable.bg_btn_app_add);
			} else {
				holder.btn_operate.setVisibility(View.GONE);
			}
		} else if ("1".equals(status)) {
			//已添加
			if (!item.isSysApp()) {
				holder.btn_operate.setText(res.getString(R.string.app_op_remove));
				holder.btn_operate.setTextColor(res.getColorStateList(R.color.app_op_remove_textcolor));
				holder.btn_operate.setBackgroundResource(R.drawable.bg_btn_app_remove);
			} else {
				holder.btn_operate.setVisibility(View.GONE);
			}
		} else {
			holder.btn_operate.setVisibility(View.GONE);
		}
		
		// A new listener is set on every bind so it captures this row's item and position; the tap
		// is still ignored for system apps, including a system app whose not-authorized button is
		// visible.
		holder.btn_operate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!item.isSysApp()) {
					if (listener != null) {
						listener.onFunctionBtnClick(item, position, v);
					}
				}
			}
		});
		return convertView;
	}

	public void setClickListener(ClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the item, its position and the tapped button; called only for non-system apps.
	 */
	public interface ClickListener {
		public void onFunctionBtnClick(ClassApp item, int position, View v);
	}

	/**
	 * Caches a row's child views so rebinding a recycled row skips repeated findViewById calls.
	 */
	private static class ViewHolder {
		private ImageView iv_img;
		private TextView tv_name;
		private Button btn_operate;
		private TextView tv_content_classify;
		private ImageView iv_type;
	}
}
