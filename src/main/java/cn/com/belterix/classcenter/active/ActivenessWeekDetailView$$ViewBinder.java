/*
 * Looks up each required view of the week-detail screen by resource id and stores it, cast to its
 * widget type, into the matching field of the target activity. unbind clears the same fields back
 * to null. The quoted field description lets the finder name the field when a view is absent or
 * has the wrong type.
 */
package cn.com.belterix.classcenter.active;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ActivenessWeekDetailView$$ViewBinder<T extends ActivenessWeekDetailView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses one id for both the find and the cast. source is the object the finder
   * searches in.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_weekdays, "field 'll_weekdays'");
    target.ll_weekdays = (LinearLayout) finder.castView(view, R.id.ll_weekdays, "field 'll_weekdays'");
    view = finder.findRequiredView(source, R.id.power_record_list, "field 'power_record_list'");
    target.power_record_list = (ListView) finder.castView(view, R.id.power_record_list, "field 'power_record_list'");
    view = finder.findRequiredView(source, R.id.supported_tv, "field 'supported_tv'");
    target.supported_tv = (TextView) finder.castView(view, R.id.supported_tv, "field 'supported_tv'");
    view = finder.findRequiredView(source, R.id.notsupported_tv, "field 'notsupported_tv'");
    target.notsupported_tv = (TextView) finder.castView(view, R.id.notsupported_tv, "field 'notsupported_tv'");
    view = finder.findRequiredView(source, R.id.hs_weekdays, "field 'hs_weekdays'");
    target.hs_weekdays = (HorizontalScrollView) finder.castView(view, R.id.hs_weekdays, "field 'hs_weekdays'");
  }

  /**
   * Nulls all five bound fields so the target stops holding the views it was given in bind.
   */
  @Override public void unbind(T target) {
    target.ll_weekdays = null;
    target.power_record_list = null;
    target.supported_tv = null;
    target.notsupported_tv = null;
    target.hs_weekdays = null;
  }
}
