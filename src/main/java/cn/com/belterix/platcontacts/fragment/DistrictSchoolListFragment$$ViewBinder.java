/*
 * Binds the fragment's back button, title, search container, search field and list view from a
 * layout source onto its fields, and clears them again on unbind. bind looks each view up by ID
 * and casts the typed ones. It also routes back-button clicks to goBack through a debouncing
 * listener.
 */
package cn.com.belterix.platcontacts.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.belterix.clover.R;

public class DistrictSchoolListFragment$$ViewBinder<T extends cn.com.belterix.platcontacts.fragment.DistrictSchoolListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is absent, and the description string names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.header_back, "field 'viewBack' and method 'goBack'");
    target.viewBack = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goBack();
        }
      });
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.et_search_keyword, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search_keyword, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'rv'");
    target.rv = finder.castView(view, R.id.recyclerView, "field 'rv'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field that bind set, so the fragment holds no views after unbinding.
    target.viewBack = null;
    target.titleTv = null;
    target.search = null;
    target.etSearch = null;
    target.rv = null;
  }
}
