/*
 * Binds the tree-list fragment's views the same way. Ten views, including the RecyclerView rv, are
 * found by id in the source, cast and stored on the target, and unbind nulls all ten. Many ids are
 * the same ones the fuzzy fragment binds, so each layout has to contain them.
 */
package cn.com.belterix.contact;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ContactFragmentManager$TreeListFragment$$ViewBinder<T extends ContactFragmentManager.TreeListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView checks the found view against the field type, so a layout whose header_title is not
    // a TextView fails here instead of later.
    view = finder.findRequiredView(source, R.id.header_title, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.header_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operTv'");
    target.operTv = finder.castView(view, R.id.header_operate, "field 'operTv'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.tv_back, "field 'backTv'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.call, "field 'callText'");
    target.callText = finder.castView(view, R.id.call, "field 'callText'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'rv'");
    target.rv = finder.castView(view, R.id.recyclerView, "field 'rv'");
    view = finder.findRequiredView(source, R.id.switcher, "field 'switcher'");
    target.switcher = finder.castView(view, R.id.switcher, "field 'switcher'");
    view = finder.findRequiredView(source, R.id.search_box, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search_box, "field 'searchView'");
  }

  /**
   * Clears each of the ten bound fields so the fragment references no view after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.backV = null;
    target.operTv = null;
    target.backTv = null;
    target.search = null;
    target.header = null;
    target.callText = null;
    target.rv = null;
    target.switcher = null;
    target.searchView = null;
  }
}
