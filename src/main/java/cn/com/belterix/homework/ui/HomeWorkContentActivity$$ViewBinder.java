/*
 * Fills the activity's view fields from its inflated layout and clears them again. bind looks up
 * each id through the ButterKnife finder, which requires the view to exist, and then casts it to
 * the field's type. The quoted field names are used only in the error raised when a view is
 * missing or has the wrong type.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class HomeWorkContentActivity$$ViewBinder<T extends cn.com.belterix.homework.ui.HomeWorkContentActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The same view local is reused for each of the five lookups, and each lookup is finished
		// before the next one starts.
		view = (View) finder.findRequiredView(source, R.id.listview, "field 'listview'");
		target.listview = (IXListView) finder.castView(view, R.id.listview, "field 'listview'");
		view = (View) finder.findRequiredView(source, R.id.tv_owner_homework, "field 'btnOwnerHomework'");
		target.btnOwnerHomework = (TextView) finder.castView(view, R.id.tv_owner_homework, "field 'btnOwnerHomework'");
		view = (View) finder.findRequiredView(source, R.id.tv_owner_becorrected, "field 'btnOwnerBecorrected'");
		target.btnOwnerBecorrected = (TextView) finder.castView(view, R.id.tv_owner_becorrected, "field 'btnOwnerBecorrected'");
		view = (View) finder.findRequiredView(source, R.id.tv_homework_submit, "field 'btnHomeworkSubmit'");
		target.btnHomeworkSubmit = (TextView) finder.castView(view, R.id.tv_homework_submit, "field 'btnHomeworkSubmit'");
		view = (View) finder.findRequiredView(source, R.id.rl_bottom_box, "field 'rlBottomBox'");
		target.rlBottomBox = (RelativeLayout) finder.castView(view, R.id.rl_bottom_box, "field 'rlBottomBox'");
	}

	@Override
	public void unbind(T target) {
		// Clearing all five bound fields means the activity no longer holds the layout's views
		// after unbinding.
		target.listview = null;
		target.btnOwnerHomework = null;
		target.btnOwnerBecorrected = null;
		target.btnHomeworkSubmit = null;
		target.rlBottomBox = null;
	}
}
