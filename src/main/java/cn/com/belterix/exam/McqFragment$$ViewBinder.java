/*
 * Connects the fragment's option list to its layout: bind looks up the required single_option_list
 * view in the source, casts it and stores it in optionList, and unbind sets that field back to
 * null.
 */
package cn.com.belterix.exam;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.VertScrollList;

public class McqFragment$$ViewBinder<T extends McqFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.single_option_list, "field 'optionList'");
    target.optionList = finder.castView(view, R.id.single_option_list, "field 'optionList'");
  }

  @Override public void unbind(T target) {
    target.optionList = null;
  }
}
