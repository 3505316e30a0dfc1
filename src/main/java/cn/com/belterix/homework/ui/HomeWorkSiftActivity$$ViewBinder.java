/*
 * Binds the three @Bind views of HomeWorkSiftActivity (the refreshing teacher list, the star row
 * and its button) by finding each id in source and casting it to the field's type. Unbind sets
 * those fields back to null.
 */
package cn.com.belterix.homework.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class HomeWorkSiftActivity$$ViewBinder<T extends HomeWorkSiftActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView stops binding with an error naming the quoted field when the layout lacks
    // the id.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.ll_star_choose, "field 'llStarChoose'");
    target.llStarChoose = finder.castView(view, R.id.ll_star_choose, "field 'llStarChoose'");
    view = finder.findRequiredView(source, R.id.rb_star_choose, "field 'btnStarChoose'");
    target.btnStarChoose = finder.castView(view, R.id.rb_star_choose, "field 'btnStarChoose'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.llStarChoose = null;
    target.btnStarChoose = null;
  }
}
