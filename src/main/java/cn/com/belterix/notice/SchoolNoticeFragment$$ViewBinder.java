/*
 * Copies four views from the inflated layout into the fragment's bound fields, each looked up by
 * resource id under source: the back view, the title and operate text views, and the recycler
 * view. The quoted field description labels each lookup, and unbind clears the same four fields.
 */
package cn.com.belterix.notice;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SchoolNoticeFragment$$ViewBinder<T extends SchoolNoticeFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
		target.back = view;
		view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
		target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
		view = finder.findRequiredView(source, R.id.header_operate, "field 'operateTv'");
		target.operateTv = finder.castView(view, R.id.header_operate, "field 'operateTv'");
		view = finder.findRequiredView(source, R.id.recyclerView, "field 'rv'");
		target.rv = finder.castView(view, R.id.recyclerView, "field 'rv'");
	}

	/**
	 * Nulling these drops the fragment's references to the views; they stay null until bind runs
	 * again.
	 */
	@Override public void unbind(T target) {
		target.back = null;
		target.titleTv = null;
		target.operateTv = null;
		target.rv = null;
	}
}
