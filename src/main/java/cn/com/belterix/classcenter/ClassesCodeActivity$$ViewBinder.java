/*
 * Connects the fields of a ClassesCodeActivity to the views of an inflated layout and later
 * disconnects them. bind() does two steps for each field: it finds the view by its resource id in
 * source through the Finder, then assigns it to the target. Fields declared as ImageView, TextView
 * or ViewPager go through castView. Fields declared as plain View are assigned as found. unbind()
 * clears the same thirteen fields that bind() fills.
 */
package cn.com.belterix.classcenter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassesCodeActivity$$ViewBinder<T extends cn.com.belterix.classcenter.ClassesCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field description is used in
    // its error message. A missing view stops binding, so no field is left null.
    view = finder.findRequiredView(source, R.id.parent_layout, "field 'parent_layout'");
    target.parent_layout = view;

    view = finder.findRequiredView(source, R.id.mViewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.mViewPager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.btnLeftSlide, "field 'btnLeftSlide'");
    target.btnLeftSlide = finder.castView(view, R.id.btnLeftSlide, "field 'btnLeftSlide'");
    view = finder.findRequiredView(source, R.id.btnRightSlide, "field 'btnRightSlide'");
    target.btnRightSlide = finder.castView(view, R.id.btnRightSlide, "field 'btnRightSlide'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'view_load_fail'");
    target.view_load_fail = view;

    // Resource ids and field names differ from here on: className fills classNameTv, and each pair
    // below follows the same pattern.
    view = finder.findRequiredView(source, R.id.className, "field 'classNameTv'");
    target.classNameTv = finder.castView(view, R.id.className, "field 'classNameTv'");
    view = finder.findRequiredView(source, R.id.directorName, "field 'directorNameTv'");
    target.directorNameTv = finder.castView(view, R.id.directorName, "field 'directorNameTv'");
    view = finder.findRequiredView(source, R.id.classCode, "field 'classCodeTv'");
    target.classCodeTv = finder.castView(view, R.id.classCode, "field 'classCodeTv'");
    view = finder.findRequiredView(source, R.id.classMembers, "field 'classMembersTv'");
    target.classMembersTv = finder.castView(view, R.id.classMembers, "field 'classMembersTv'");
    view = finder.findRequiredView(source, R.id.navText, "field 'navTextTv'");
    target.navTextTv = finder.castView(view, R.id.navText, "field 'navTextTv'");
    view = finder.findRequiredView(source, R.id.joinClass, "field 'joinClassTv'");
    target.joinClassTv = finder.castView(view, R.id.joinClass, "field 'joinClassTv'");
    view = finder.findRequiredView(source, R.id.createClass, "field 'createClassTv'");
    target.createClassTv = finder.castView(view, R.id.createClass, "field 'createClassTv'");
    view = finder.findRequiredView(source, R.id.b_linear, "field 'bLinear'");
    target.bLinear = view;
  }

  @Override
  public void unbind(T target) {
    // Setting each field to null drops the target's references to the layout's views. After this
    // call the activity must not touch these fields.
    target.parent_layout = null;
    target.mViewPager = null;
    target.btnLeftSlide = null;
    target.btnRightSlide = null;
    target.view_load_fail = null;
    target.classNameTv = null;
    target.directorNameTv = null;
    target.classCodeTv = null;
    target.classMembersTv = null;
    target.navTextTv = null;
    target.joinClassTv = null;
    target.createClassTv = null;
    target.bLinear = null;
  }
}
