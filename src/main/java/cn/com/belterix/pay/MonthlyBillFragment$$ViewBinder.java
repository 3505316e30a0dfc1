/*
 * Butter Knife binder for MonthlyBillFragment: bind requires orderSelect and header_title (stored
 * in title) as TextViews, failing with the field description when either id is missing, and unbind
 * nulls both fields.
 */
package cn.com.belterix.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class MonthlyBillFragment$$ViewBinder<T extends MonthlyBillFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.orderSelect, "field 'orderSelect'");
    target.orderSelect = (TextView) finder.castView(view, R.id.orderSelect, "field 'orderSelect'");
    view = (View) finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.header_title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.orderSelect = null;
    target.title = null;
  }
}
