/*
 * Binds the three @Bind views of HomeWorkReceiverActivity (the class list, the select-all checkbox
 * and the row around it) by finding each id in source and casting it to the field's type. Unbind
 * sets the same fields back to null.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class HomeWorkReceiverActivity$$ViewBinder<T extends HomeWorkReceiverActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView stops binding with an error naming the quoted field when the layout lacks
    // the id.
    view = finder.findRequiredView(source, R.id.classes_list, "field 'classesList'");
    target.classesList = finder.castView(view, R.id.classes_list, "field 'classesList'");
    view = finder.findRequiredView(source, R.id.all_receiver_checkbox, "field 'allReceiverCkb'");
    target.allReceiverCkb = finder.castView(view, R.id.all_receiver_checkbox, "field 'allReceiverCkb'");
    view = finder.findRequiredView(source, R.id.ll_choose_all, "field 'chooseAllLL'");
    target.chooseAllLL = finder.castView(view, R.id.ll_choose_all, "field 'chooseAllLL'");
  }

  @Override public void unbind(T target) {
    target.classesList = null;
    target.allReceiverCkb = null;
    target.chooseAllLL = null;
  }
}
