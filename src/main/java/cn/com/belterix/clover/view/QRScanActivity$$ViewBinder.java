/*
 * Finds the view with id tv in the source, casts it to TextView and assigns it to the target's tv
 * field. unbind sets that field back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class QRScanActivity$$ViewBinder<T extends QRScanActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.tv, "field 'tv'");
		target.tv = (TextView) finder.castView(view, R.id.tv, "field 'tv'");
	}

	@Override public void unbind(T target) {
		target.tv = null;
	}
}
