/*
 * Binds the fragment's view fields to views in its inflated layout and clears them again. bind
 * looks up each required view by resource id and casts it to the field's declared type, and unbind
 * nulls the same five fields. bind has to run after the layout exists and before the fragment uses
 * any of these fields. The quoted field name is the label the finder uses when it reports a failed
 * lookup.
 */
package cn.com.belterix.notice;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.SelectorSearchView;

public class SNoticeReceiversFragment$$ViewBinder<T extends SNoticeReceiversFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'lvContent'");
    target.lvContent = finder.castView(view, R.id.listview, "field 'lvContent'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    // back stays a plain View, so no cast is needed.
    target.back = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operateTv'");
    target.operateTv = finder.castView(view, R.id.header_operate, "field 'operateTv'");
    view = finder.findRequiredView(source, R.id.search_box, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search_box, "field 'searchView'");
  }

  @Override public void unbind(T target) {
    target.lvContent = null;
    target.back = null;
    target.titleTv = null;
    target.operateTv = null;
    target.searchView = null;
  }
}
