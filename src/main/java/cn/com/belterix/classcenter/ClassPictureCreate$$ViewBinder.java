/*
 * Wires the four view fields of a ClassPictureCreate to views found by resource id in the given
 * source, and clears them again on unbind.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassPictureCreate$$ViewBinder<T extends cn.com.belterix.classcenter.ClassPictureCreate> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a missing id makes the finder fail with the quoted field
    // description rather than leave the field null.
    view = finder.findRequiredView(source, R.id.widget_class_pics_create_name, "field 'nameEditText'");
    target.nameEditText = finder.castView(view, R.id.widget_class_pics_create_name, "field 'nameEditText'");
    view = finder.findRequiredView(source, R.id.widget_class_pics_create_desc, "field 'desceEditText'");
    target.desceEditText = finder.castView(view, R.id.widget_class_pics_create_desc, "field 'desceEditText'");
    view = finder.findRequiredView(source, R.id.widget_class_pics_create_class, "field 'classButton'");
    target.classButton = finder.castView(view, R.id.widget_class_pics_create_class, "field 'classButton'");
    // classLayout needs no cast because its field is typed as a plain View.
    view = finder.findRequiredView(source, R.id.widget_class_pics_create_class_ll, "field 'classLayout'");
    target.classLayout = view;
  }

  /**
   * Nulls exactly the four fields that bind set and touches nothing else on the target.
   */
  @Override public void unbind(T target) {
    target.nameEditText = null;
    target.desceEditText = null;
    target.classButton = null;
    target.classLayout = null;
  }
}
