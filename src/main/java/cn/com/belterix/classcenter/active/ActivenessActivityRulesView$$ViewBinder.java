/*
 * Binds and releases the one TextView field of ActivenessActivityRulesView: bind looks the view up
 * by id through the Finder and casts it into the target's field, and unbind sets that field back
 * to null so the view is no longer held.
 */
package cn.com.belterix.classcenter.active;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ActivenessActivityRulesView$$ViewBinder<T extends ActivenessActivityRulesView>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this field description when the layout has no view with this id,
    // instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.enter_activeness_tv, "field 'enter_activeness_tv'");
    target.enter_activeness_tv = finder.castView(view, R.id.enter_activeness_tv, "field 'enter_activeness_tv'");
  }

  @Override public void unbind(T target) {
    target.enter_activeness_tv = null;
  }
}
