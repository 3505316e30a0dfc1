/*
 * Fills the header, search bar and search box fields of PersonalInfoActivity.ChatListFragment from
 * its inflated view, and nulls all six in unbind. Each lookup goes through findRequiredView, so
 * the fragment's layout must contain every id. titleTv, operaTv and etSearch are also cast to
 * their declared types.
 */
package cn.com.belterix.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class PersonalInfoActivity$ChatListFragment$$ViewBinder<T extends PersonalInfoActivity.ChatListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // headerV is the whole header; the fragment hides it while the search overlay is shown and
    // shows it again on dismiss.
    view = finder.findRequiredView(source, R.id.simple_header, "field 'headerV'");
    target.headerV = view;
    view = finder.findRequiredView(source, R.id.header_back, "field 'backTv'");
    target.backTv = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operaTv'");
    target.operaTv = finder.castView(view, R.id.header_operate, "field 'operaTv'");
    view = finder.findRequiredView(source, R.id.searchV, "field 'searchV'");
    target.searchV = view;
    view = finder.findRequiredView(source, R.id.et_search_keyword, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.et_search_keyword, "field 'etSearch'");
  }

  @Override public void unbind(T target) {
    target.headerV = null;
    target.backTv = null;
    target.titleTv = null;
    target.operaTv = null;
    target.searchV = null;
    target.etSearch = null;
  }
}
