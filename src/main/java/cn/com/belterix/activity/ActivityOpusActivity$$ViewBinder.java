/*
 * Connects the six annotated view fields of ActivityOpusActivity to views found in source and
 * disconnects them again. bind fills each field by looking up its id through the finder and
 * casting the view to the field's declared type; unbind sets the same six fields back to null.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class ActivityOpusActivity$$ViewBinder<T extends ActivityOpusActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView treats every view as mandatory, and the quoted description names the field
    // in the error it raises when the id is absent from source.
    view = finder.findRequiredView(source, R.id.rlv_opus, "field 'rlv_opus'");
    target.rlv_opus = finder.castView(view, R.id.rlv_opus, "field 'rlv_opus'");
    view = finder.findRequiredView(source, R.id.ll_opus_load, "field 'll_opus_load'");
    target.ll_opus_load = finder.castView(view, R.id.ll_opus_load, "field 'll_opus_load'");
    view = finder.findRequiredView(source, R.id.tv_opus_load_name, "field 'tv_opus_load_name'");
    target.tv_opus_load_name = finder.castView(view, R.id.tv_opus_load_name, "field 'tv_opus_load_name'");
    view = finder.findRequiredView(source, R.id.pb_opus_load, "field 'pb_opus_load'");
    target.pb_opus_load = finder.castView(view, R.id.pb_opus_load, "field 'pb_opus_load'");
    view = finder.findRequiredView(source, R.id.tv_opus_load_percents, "field 'tv_opus_load_percents'");
    target.tv_opus_load_percents = finder.castView(view, R.id.tv_opus_load_percents, "field 'tv_opus_load_percents'");
    view = finder.findRequiredView(source, R.id.layout_no_data, "field 'layout_no_data'");
    target.layout_no_data = finder.castView(view, R.id.layout_no_data, "field 'layout_no_data'");
  }

  /**
   * Clears exactly the fields set in bind, so any field added there needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.rlv_opus = null;
    target.ll_opus_load = null;
    target.tv_opus_load_name = null;
    target.pb_opus_load = null;
    target.tv_opus_load_percents = null;
    target.layout_no_data = null;
  }
}
