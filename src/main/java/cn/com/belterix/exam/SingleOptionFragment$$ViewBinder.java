/*
 * Binds the fragment's option list view into its optionList field and clears that field again on
 * unbind, so the fragment must not touch optionList after unbind.
 */
package cn.com.belterix.exam;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.VertScrollList;

public class SingleOptionFragment$$ViewBinder<T extends SingleOptionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The list is a required view, so binding fails if the layout has no single_option_list view
    // instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.single_option_list, "field 'optionList'");
    target.optionList = finder.castView(view, R.id.single_option_list, "field 'optionList'");
  }

  @Override public void unbind(T target) {
    target.optionList = null;
  }
}
