package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.SchoolBean;

/**
 * Schools found by the school search (join school): one row per school, its name, and a note on
 * the schools that take no registrations (open_reg "0").
 */
public class SchoolAdapter extends ArrayListAdapter<SchoolBean> {

	public SchoolAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.item_school, parent, false);
			holder.name = (TextView) v.findViewById(R.id.item_school_name);
			holder.closed = (TextView) v.findViewById(R.id.item_school_closed);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		SchoolBean school = getItem(position);
		holder.name.setText(school.getName());
		holder.closed.setVisibility("0".equals(school.getOpen_reg()) ? View.VISIBLE : View.GONE);
		return v;
	}

	static class ViewHolder {
		TextView name;
		TextView closed;
	}
}
