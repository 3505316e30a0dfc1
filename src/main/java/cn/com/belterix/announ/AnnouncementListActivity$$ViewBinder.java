/*
 * Copies each view the list activity's fields bind to out of the layout and into the target
 * activity's fields, and clears those fields again on unbind. Each required lookup by id is paired
 * with a cast to the field's declared type. Both the lookup and the cast get a text naming the
 * field, which identifies which binding failed. bind and unbind cover the same seven fields, so a
 * field added to one must be added to the other.
 */
package cn.com.belterix.announ;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

import com.widget.RotateImageView;

public class AnnouncementListActivity$$ViewBinder<T extends AnnouncementListActivity> implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder,final T target, Object source) {
		// One local is reused for every lookup, because each view is stored in its field before
		// the next lookup overwrites it.
		View view;
		view = (View) finder.findRequiredView(source, R.id.header_back, "field 'ivBack'");
		target.ivBack = (RotateImageView) finder.castView(view, R.id.header_back, "field 'ivBack'");
		view = (View) finder.findRequiredView(source, R.id.header_title, "field 'tvTitle'");
		target.tvTitle = (TextView) finder.castView(view, R.id.header_title, "field 'tvTitle'");
		view = (View) finder.findRequiredView(source, R.id.layout_top_container, "field 'layoutTopContainer'");
		target.layoutTopContainer = (LinearLayout) finder.castView(view, R.id.layout_top_container, "field 'layoutTopContainer'");
		view = (View) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
		target.mListView = (IXListView) finder.castView(view, R.id.listView, "field 'mListView'");
		view = (View) finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
		// The three status views are declared as plain View, so they are stored without a cast.
		target.nodataView =  view;
		view = (View) finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
		target.erroView =  view;
		view = (View) finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
		target.errFreshView =  view;
	}
	@Override
	public void unbind(final T target) {
		// Nulling every bound field drops the activity's references to its views once they are
		// unbound.
		target.ivBack = null;
		target.tvTitle = null;
		target.layoutTopContainer = null;
		target.mListView = null;
		target.nodataView =  null;
		target.erroView =  null;
		target.errFreshView =  null;
	}
}
