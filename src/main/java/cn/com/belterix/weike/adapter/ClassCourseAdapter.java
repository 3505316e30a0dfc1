package cn.com.belterix.weike.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.weike.bean.ClassCourse;

/**
 * 选择课程: the courses a weike (micro-lecture) can be filed under, one row with the course's
 * name each.
 */
public class ClassCourseAdapter extends ArrayListAdapter<ClassCourse> {

    public ClassCourseAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_class_course, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_course_name);
        name.setText(getItem(position).getCourseName());
        return convertView;
    }
}
