/*
 * Binds the four annotated fields of BookListFragment to views looked up by id in the source, and
 * sets them back to null on unbind. Each lookup uses findRequiredView, so every id must be present
 * in the layout. titleTv and emptyTips are also cast to TextView, while backV and addAction are
 * kept as plain views.
 */
package cn.com.belterix.xiaona;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class BookListFragment$$ViewBinder<T extends BookListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyTips'");
    target.emptyTips = finder.castView(view, R.id.empty_view, "field 'emptyTips'");
    view = finder.findRequiredView(source, R.id.add_book, "field 'addAction'");
    target.addAction = view;
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.backV = null;
    target.emptyTips = null;
    target.addAction = null;
  }
}
