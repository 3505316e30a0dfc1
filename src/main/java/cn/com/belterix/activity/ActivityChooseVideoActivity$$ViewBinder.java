/*
 * ButterKnife binder: bind finds the required R.id.gv_main view in the source, casts it and stores
 * it in gv_main; unbind clears that field to null.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ActivityChooseVideoActivity$$ViewBinder<T extends ActivityChooseVideoActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.gv_main, "field 'gv_main'");
		target.gv_main = finder.castView(view, R.id.gv_main, "field 'gv_main'");
	}

	@Override
	public void unbind(T target) {
		target.gv_main = null;
	}
}
