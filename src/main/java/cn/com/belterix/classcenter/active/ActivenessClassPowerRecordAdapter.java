/*
 * Feeds a list of users who supported a class: each row shows the user name, the support date when
 * there is one, and an avatar. The avatar URL is built from the HTTP helper's current host and the
 * user id, and the shared bitmap manager loads it into the row. The helper and the manager are
 * both fetched once in the constructor.
 */
package cn.com.belterix.classcenter.active;

import cn.com.belterix.clover.entity.ActivenessPowerUser;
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

import com.tools.HttpUtils;
import com.utils.BitmapManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivenessClassPowerRecordAdapter extends BaseAdapter {
	private Context mContext;
	private List<ActivenessPowerUser> list;
	private BitmapManager manger;
	private HttpUtils httpUtils;
	private SimpleDateFormat dateFormat;
	
	public ActivenessClassPowerRecordAdapter(Context context, List<ActivenessPowerUser> mList) {
		list = mList;
		mContext = context;
		manger = AppContext.getInstance().getBitmapManager();
		httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		// Only the day is shown, in the device's default locale and time zone.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	}
	
	public void setList(List<ActivenessPowerUser> mList) {
		list = mList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivenessPowerUser item = (ActivenessPowerUser) getItem(position);
		ViewHolder holder;
		if(null == convertView) {
			holder = new ViewHolder();
			// Inflated without a parent; the holder caches the three views so recycled rows skip
			// the lookups.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_activeness_power, null);
			holder.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			holder.power_time_tv = (TextView) convertView.findViewById(R.id.power_time_tv);
			holder.user_profile_iv = (ImageView) convertView.findViewById(R.id.user_profile_iv);
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		holder.user_name_tv.setText(item.getUname());
		// A dateline of 0 means no time is known, so the date view is hidden; it is shown again
		// when a recycled row has one.
		if(item.getDateline() != 0) {
			holder.power_time_tv.setVisibility(View.VISIBLE);
			// Multiplied by 1000 because Date takes milliseconds, so dateline counts seconds.
			holder.power_time_tv.setText(dateFormat.format(new Date(item.getDateline() * 1000)));
		} else 
			holder.power_time_tv.setVisibility(View.GONE);
		// The host is read on every bind, so a changed host takes effect for rows drawn after the
		// change.
		String url = Constants.buildAvatarUrl(httpUtils.getHost(), String.valueOf(item.getUid()));
		manger.displayAvatarImage(url, holder.user_profile_iv);
		return convertView;
	}

	
	static class ViewHolder {
		TextView user_name_tv;
		TextView power_time_tv;
		ImageView user_profile_iv;
	}
}
