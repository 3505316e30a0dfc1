/*
 * Binds the five views that the resource-list activity declares with @Bind and releases them
 * again. bind looks each id up in the source through the Finder, where findRequiredView takes a
 * description string naming the field, then casts the view to the field's type. unbind sets the
 * same five fields back to null so the activity stops holding those views.
 */
package cn.com.belterix.course;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class CourseResourceListActivity$$ViewBinder<T extends cn.com.belterix.course.CourseResourceListActivity>
implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;

		view = (View) finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
		target.progressBar = (ProgressBar) finder.castView(view, R.id.progressbar, "field 'progressBar'");

		view = (View) finder.findRequiredView(source, R.id.name, "field 'nameTextView'");
		target.nameTextView = (TextView) finder.castView(view, R.id.name, "field 'nameTextView'");

		view = (View) finder.findRequiredView(source, R.id.tv_percent, "field 'percentTextView'");
		target.percentTextView = (TextView) finder.castView(view, R.id.tv_percent, "field 'percentTextView'");

		view = (View) finder.findRequiredView(source, R.id.listView, "field 'listview'");
		target.listview = (IXListView) finder.castView(view, R.id.listView, "field 'listview'");

		// layoutLoadlist is declared as a plain View, so the found view is stored without a
		// castView step.
		view = (View) finder.findRequiredView(source, R.id.layout_loadlist, "field 'layoutLoadlist'");
		target.layoutLoadlist = view;

	}

	@Override
	public void unbind(T target) {
		target.progressBar = null;
		target.nameTextView = null;
		target.percentTextView = null;
		target.listview = null;
		target.layoutLoadlist = null;
	}
}
