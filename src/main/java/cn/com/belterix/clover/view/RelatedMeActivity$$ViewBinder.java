/*
 * Binds the six view fields of a RelatedMeActivity to views looked up by resource id in the given
 * source, and clears them in unbind. bind casts the two list widgets and the switcher to their
 * declared types and assigns the other three as plain views. It must run after the layout holding
 * these ids is inflated, because ButterKnife's findRequiredView throws when an id is absent.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;
import cn.com.belterix.widget.xlistview.IXListView;

public class RelatedMeActivity$$ViewBinder<T extends RelatedMeActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each lookup passes the field's description so that a missing or mistyped view names the
	 * field in the exception.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.view_tweets_listview, "field 'listView'");
		target.listView = (RefreshListView) finder.castView(view, R.id.view_tweets_listview, "field 'listView'");
		view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
		target.nodataView = view;
		view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
		target.erroView = view;
		view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
		target.errFreshView = view;
		view = finder.findRequiredView(source, R.id.voteListView, "field 'voteListView'");
		target.voteListView = (IXListView) finder.castView(view, R.id.voteListView, "field 'voteListView'");
		view = finder.findRequiredView(source, R.id.switcher, "field 'switcher'");
		target.switcher = (ViewSwitcher) finder.castView(view, R.id.switcher, "field 'switcher'");
	}

	/**
	 * Nulls every bound field so the target no longer holds views; it is called with the same
	 * target that bind filled.
	 */
	@Override public void unbind(T target) {
		target.listView = null;
		target.nodataView = null;
		target.erroView = null;
		target.errFreshView = null;
		target.voteListView = null;
		target.switcher = null;
	}
}
