/*
 * Looks up each view that TaResourcesView needs by its resource id and stores it in the matching
 * package-visible field, then clears those same fields on unbind. bind has to run after the layout
 * holding these ids is in place, because findRequiredView fails for a missing id and names the
 * field in the given description.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class TaResourcesView$$ViewBinder<T extends TaResourcesView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is only used to say which binding failed when the view is missing.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layout_loadlist, "field 'layoutLoadlist'");
    // layoutLoadlist, nodataView and errFreshView are declared as plain View, so they are stored
    // without a cast.
    target.layoutLoadlist = view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.tv_percent, "field 'percentTextView'");
    target.percentTextView = finder.castView(view, R.id.tv_percent, "field 'percentTextView'");
    view = finder.findRequiredView(source, R.id.searchView, "field 'mSearcher'");
    target.mSearcher = finder.castView(view, R.id.searchView, "field 'mSearcher'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  /**
   * Nulls exactly the eight fields set in bind, so a field added there has to be cleared here as
   * well.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.layoutLoadlist = null;
    target.progressBar = null;
    target.nameTextView = null;
    target.percentTextView = null;
    target.mSearcher = null;
    target.nodataView = null;
    target.errFreshView = null;
  }
}
