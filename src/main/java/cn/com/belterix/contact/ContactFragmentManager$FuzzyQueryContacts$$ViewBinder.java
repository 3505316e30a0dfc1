/*
 * Wires the fuzzy-query contacts fragment to its layout through ButterKnife. bind finds twelve
 * views in the given source by resource id, casts each one to its declared field type and stores
 * it on the target. unbind clears the same twelve fields, so the fragment no longer holds any
 * views. bind has to run after the layout exists and before any bound field is read.
 */
package cn.com.belterix.contact;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ContactFragmentManager$FuzzyQueryContacts$$ViewBinder<T extends ContactFragmentManager.FuzzyQueryContacts> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required: a missing id makes findRequiredView fail, and the quoted string
    // names the field in that failure.
    view = finder.findRequiredView(source, R.id.view_group_fast_scroller, "field 'quickBar'");
    target.quickBar = finder.castView(view, R.id.view_group_fast_scroller, "field 'quickBar'");
    view = finder.findRequiredView(source, R.id.view_group_letter_card, "field 'cardWindow'");
    target.cardWindow = finder.castView(view, R.id.view_group_letter_card, "field 'cardWindow'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    // back, search and header are declared as plain View, so they are stored without castView.
    target.back = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operTv'");
    target.operTv = finder.castView(view, R.id.header_operate, "field 'operTv'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.tv_back, "field 'backTv'");
    view = finder.findRequiredView(source, R.id.search, "field 'search'");
    target.search = view;
    view = finder.findRequiredView(source, R.id.switcher, "field 'switcher'");
    target.switcher = finder.castView(view, R.id.switcher, "field 'switcher'");
    view = finder.findRequiredView(source, R.id.search_box, "field 'searchView'");
    target.searchView = finder.castView(view, R.id.search_box, "field 'searchView'");
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.call, "field 'callText'");
    target.callText = finder.castView(view, R.id.call, "field 'callText'");
  }

  /**
   * Sets every field bound above back to null, so any later access to those fields sees null until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.quickBar = null;
    target.cardWindow = null;
    target.mListView = null;
    target.back = null;
    target.titleTv = null;
    target.operTv = null;
    target.backTv = null;
    target.search = null;
    target.switcher = null;
    target.searchView = null;
    target.header = null;
    target.callText = null;
  }
}
