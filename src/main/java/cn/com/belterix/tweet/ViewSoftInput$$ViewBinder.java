/*
 * Wires the four view fields of ViewSoftInput to their layout views and clears them again. bind
 * must run on an inflated view tree before the target uses those fields, and unbind only nulls the
 * references.
 */
package cn.com.belterix.tweet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.ChatMsgLinearLayout;

public class ViewSoftInput$$ViewBinder<T extends ViewSoftInput> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required view is looked up by id; softbg stays a plain View, while the other three are
   * cast to their field types.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.soft_input_layout, "field 'rootlayout'");
    target.rootlayout = finder.castView(view, R.id.soft_input_layout, "field 'rootlayout'");
    view = finder.findRequiredView(source, R.id.soft_input_view, "field 'softbg'");
    target.softbg = view;
    view = finder.findRequiredView(source, R.id.recorder_box, "field 'llRecorderBox'");
    target.llRecorderBox = finder.castView(view, R.id.recorder_box, "field 'llRecorderBox'");
    view = finder.findRequiredView(source, R.id.recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.castView(view, R.id.recorder_bmp, "field 'ivRecorderBmp'");
  }

  @Override public void unbind(T target) {
    target.rootlayout = null;
    target.softbg = null;
    target.llRecorderBox = null;
    target.ivRecorderBmp = null;
  }
}
