/*
 * Binds the four views that ChangeCalendarFragment marks with @Bind to the views with the matching
 * ids under source, and unbind clears the same four fields so the fragment keeps no view
 * references afterwards.
 */
package cn.com.belterix.calendar;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class ChangeCalendarFragment$$ViewBinder<T extends ChangeCalendarFragment> implements ViewBinder<T> {
  /**
   * Each findRequiredView call fails, naming the quoted field, when the id is absent. backV takes
   * the found view as it is because its field is a plain View, while the other three are cast to
   * the field's type.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.<TextView>castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    target.backV = view;
    view = finder.findRequiredView(source, R.id.tv_back, "field 'backTv'");
    target.backTv = finder.<TextView>castView(view, R.id.tv_back, "field 'backTv'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.<IXListView>castView(view, R.id.listview, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.titleTv = null;
    target.backV = null;
    target.backTv = null;
    target.mListView = null;
  }
}
