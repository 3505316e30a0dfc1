/*
 * Binds the required listView view into the target's mListView field, failing when the view cannot
 * be found, and clears that field to null again on unbind.
 */
package cn.com.belterix.classcenter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class ClassCourseChooseActivity$$ViewBinder<T extends ClassCourseChooseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
