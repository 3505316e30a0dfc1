/*
 * Connects the fragment's views to its fields and its back control to its handler. bind looks up
 * each required view by id in the source and casts it into the target's field. It also attaches a
 * debounced click listener to the back header that calls the fragment's onBackPressed. unbind
 * clears the three view fields so the fragment no longer holds them.
 */
package cn.com.belterix.search;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.belterix.clover.R;

public class SearchListFragment$$ViewBinder<T extends SearchListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.no_result, "field 'noResultView'");
    target.noResultView = view;
    // The back header is looked up only to attach the listener and no field keeps it, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.header_back, "method 'onBackPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.searchView = null;
    target.recyclerView = null;
    target.noResultView = null;
  }
}
