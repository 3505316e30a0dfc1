/*
 * Binds the view with id pager from the layout source to the target's mPager field, and
 * findRequiredView fails if no such view exists. Unbind sets that field back to null.
 */
package cn.com.belterix.notice;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class NoticeDetailView$$ViewBinder<T extends cn.com.belterix.notice.NoticeDetailView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
  }

  @Override public void unbind(final T target) {
    target.mPager = null;
  }
}
