/*
 * Connects the fragment's five view fields to the views in its layout, and clears them again
 * later. bind looks up each view by id as a required view and casts it to the field's type; unbind
 * sets the same fields back to null.
 */
package cn.com.belterix.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class BoundRelationFragment$$ViewBinder<T extends cn.com.belterix.account.BoundRelationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Each lookup passes a label naming the field, so a missing id or a view of the wrong type can
    // be reported against the field that needed it.
    view = finder.findRequiredView(source, R.id.check_father, "field 'fatherCheck'");
    target.fatherCheck = finder.castView(view, R.id.check_father, "field 'fatherCheck'");
    view = finder.findRequiredView(source, R.id.check_mother, "field 'motherCheck'");
    target.motherCheck = finder.castView(view, R.id.check_mother, "field 'motherCheck'");
    view = finder.findRequiredView(source, R.id.ok, "field 'btnPositive'");
    target.btnPositive = finder.castView(view, R.id.ok, "field 'btnPositive'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.childName, "field 'childNameText'");
    target.childNameText = finder.castView(view, R.id.childName, "field 'childNameText'");
  }

  @Override public void unbind(T target) {
    target.fatherCheck = null;
    target.motherCheck = null;
    target.btnPositive = null;
    target.title = null;
    target.childNameText = null;
  }
}
