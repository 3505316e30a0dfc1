/*
 * Binds IntroduceView's pager and dot container to their layout ids, raising an error that names
 * the field if either view is missing; unbind clears both references.
 */
package cn.com.belterix.clover.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class IntroduceView$$ViewBinder<T extends IntroduceView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_introduce_viewpage, "field 'viewpager'");
    target.viewpager = finder.castView(view, R.id.view_introduce_viewpage, "field 'viewpager'");
    view = finder.findRequiredView(source, R.id.view_introduce_ll, "field 'llDots'");
    target.llDots = finder.castView(view, R.id.view_introduce_ll, "field 'llDots'");
  }

  /**
   * After this the activity holds neither view, so nothing keeps them from being released.
   */
  @Override public void unbind(T target) {
    target.viewpager = null;
    target.llDots = null;
  }
}
