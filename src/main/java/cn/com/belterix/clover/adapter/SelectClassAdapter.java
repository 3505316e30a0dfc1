/*
 * Lists ClassModel entries in single-line rows, reusing each row's ViewHolder from its tag. The
 * list (mList) and context (mContext) come from ArrayListAdapter.
 */
package cn.com.belterix.clover.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.schoolreport.ClassModel;
import cn.com.belterix.daxing.clover.R;

public class SelectClassAdapter extends ArrayListAdapter<ClassModel> {

	public SelectClassAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder viewHolder;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item_1, null);
			viewHolder.className = (TextView) v.findViewById(R.id.text1);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		ClassModel result = mList.get(position);
		// A non-null level is prepended with no separator, so level "Grade 3" and name "Class 2"
		// show as "Grade 3Class 2".
		if (result.getLevel() != null) {
			viewHolder.className.setText(result.getLevel() + result.getName());
		} else {
			viewHolder.className.setText(result.getName());
		}
		return v;
	}

	class ViewHolder {
		TextView className;
	}
}
