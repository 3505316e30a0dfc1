/*
 * Connects the activity's annotated view fields to the inflated layout and clears them again. bind
 * looks up each required view by resource id in the source and casts it into the target field.
 * unbind nulls the same three fields, so views must be rebound before they are used again.
 */
package cn.com.belterix.weike;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class WeikeIndexActivity$$ViewBinder<T extends WeikeIndexActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted field name only appears in that
    // error message.
    view = finder.findRequiredView(source, R.id.widget_header_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.widget_header_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.widget_header_back, "field 'ritBack'");
    target.ritBack = finder.castView(view, R.id.widget_header_back, "field 'ritBack'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.ritBack = null;
    target.mPager = null;
  }
}
