/*
 * Binds the three views of a ClassFileFiles activity by resource id and releases them again. bind
 * looks up each required view in source and casts it where the field has a widget type. unbind
 * nulls the same three fields so the activity stops holding the views.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassFileFiles$$ViewBinder<T extends cn.com.belterix.classcenter.ClassFileFiles> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.noScrollgridview, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.noScrollgridview, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.class_name, "field 'selectClassName'");
    // selectClassName is declared as a plain View, so the found view is assigned without a cast.
    target.selectClassName = view;
    view = finder.findRequiredView(source, R.id.class_file_classname, "field 'name'");
    target.name = finder.castView(view, R.id.class_file_classname, "field 'name'");
  }

  @Override public void unbind(T target) {
    target.gridView = null;
    target.selectClassName = null;
    target.name = null;
  }
}
