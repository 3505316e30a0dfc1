/*
 * Finds the three views named by GroupCodeActivity's @Bind fields and stores each in its field,
 * failing with the quoted field name if a view is missing; unbind clears the same fields.
 */
package cn.com.belterix.groupcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class GroupCodeActivity$$ViewBinder<T extends cn.com.belterix.groupcenter.GroupCodeActivity> implements butterknife.ButterKnife.ViewBinder<T> {
	@Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.parent_layout, "field 'parent_layout'");
		target.parent_layout = finder.castView(view, R.id.parent_layout, "field 'parent_layout'");
		view = finder.findRequiredView(source, R.id.tv_group_name, "field 'groupName'");
		target.groupName = finder.castView(view, R.id.tv_group_name, "field 'groupName'");
		view = finder.findRequiredView(source, R.id.iv_code, "field 'imageView'");
		target.imageView = finder.castView(view, R.id.iv_code, "field 'imageView'");
	}

	/**
	 * Nulling the fields lets the activity drop its view references; this list must match the
	 * three fields set in bind.
	 */
	@Override public void unbind(T target) {
		target.parent_layout = null;
		target.groupName = null;
		target.imageView = null;
	}
}
