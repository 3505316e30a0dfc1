/*
 * Copies the six views the main activity's fields bind to out of its layout and into those fields,
 * and clears the same six fields on unbind. Each required lookup by id is paired with a cast to
 * the field's declared type. The text passed with each call names the field involved.
 */
package cn.com.belterix.announ;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

import com.widget.RotateImageView;

public class AnnouncementMainActivity$$ViewBinder<T extends AnnouncementMainActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder,final T target, Object source) {
		// The local is reused, because each view is stored in its field before the next lookup
		// overwrites it.
		View view;
		view = (View) finder.findRequiredView(source, R.id.header_back, "field 'ivBack'");
		target.ivBack = (RotateImageView) finder.castView(view, R.id.header_back, "field 'ivBack'");
		view = (View) finder.findRequiredView(source, R.id.header_title, "field 'tvTitle'");
		target.tvTitle = (TextView) finder.castView(view, R.id.header_title, "field 'tvTitle'");
		view = (View) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
		target.mListView = (IXListView) finder.castView(view, R.id.listView, "field 'mListView'");
		view = (View) finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
		// The status views are plain View fields, so they are stored without a cast.
		target.nodataView =  view;
		view = (View) finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
		target.erroView =  view;
		view = (View) finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
		target.errFreshView =  view;
	}
	@Override
	public void unbind(final T target) {
		// unbind clears exactly the fields that bind set, so the activity keeps no view references
		// afterward.
		target.ivBack = null;
		target.tvTitle = null;
		target.mListView = null;
		target.nodataView =  null;
		target.erroView =  null;
		target.errFreshView =  null;
	}
}
