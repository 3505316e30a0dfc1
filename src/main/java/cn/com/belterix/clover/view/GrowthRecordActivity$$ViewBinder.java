/*
 * Connects GrowthRecordActivity's four view fields to its layout: bind looks up each id in source,
 * failing with the quoted field description if a view is missing, and casts it to the field's
 * type; unbind clears the same four fields.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.GrowthRecordView;

public class GrowthRecordActivity$$ViewBinder<T extends GrowthRecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_growth_record, "field 'growthRecordView'");
    target.growthRecordView = finder.castView(view, R.id.view_growth_record, "field 'growthRecordView'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.tv_year, "field 'tvYear'");
    target.tvYear = finder.castView(view, R.id.tv_year, "field 'tvYear'");
  }

  /**
   * Clears every field that bind set, so the target no longer holds its views once released.
   */
  @Override public void unbind(T target) {
    target.growthRecordView = null;
    target.vLoading = null;
    target.ivLoading = null;
    target.tvYear = null;
  }
}
