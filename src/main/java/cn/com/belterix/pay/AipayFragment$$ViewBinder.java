/*
 * Binds the recharge fragment's layout views to its package-visible fields. bind finds each
 * required view in source by id and assigns it to the field, casting through the finder when the
 * field is a TextView. unbind clears the same fields.
 */
package cn.com.belterix.pay;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Simple binder for a fragment
 */
public class AipayFragment$$ViewBinder<T extends AipayFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a layout missing any of these ids fails during binding rather
    // than later.
    view = finder.findRequiredView(source, R.id.beansCountText, "field 'beansCountText'");
    target.beansCountText = finder.castView(view, R.id.beansCountText, "field 'beansCountText'");
    // The view id beansNumber fills the field beansNumberText; the string names the field for
    // error messages.
    view = finder.findRequiredView(source, R.id.beansNumber, "field 'beansNumberText'");
    target.beansNumberText = finder.castView(view, R.id.beansNumber, "field 'beansNumberText'");
    view = finder.findRequiredView(source, R.id.needToPayText, "field 'needPayText'");
    target.needPayText = finder.castView(view, R.id.needToPayText, "field 'needPayText'");
    view = finder.findRequiredView(source, R.id.submit_order, "field 'submit'");
    // submit and backBtn are declared as plain View, so they are assigned without a cast.
    target.submit = view;
    view = finder.findRequiredView(source, R.id.aipay, "field 'aipaySelect'");
    target.aipaySelect = finder.castView(view, R.id.aipay, "field 'aipaySelect'");
    view = finder.findRequiredView(source, R.id.wepay, "field 'wepaySelect'");
    target.wepaySelect = finder.castView(view, R.id.wepay, "field 'wepaySelect'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backBtn'");
    target.backBtn = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleText'");
    target.titleText = finder.castView(view, R.id.header_title, "field 'titleText'");
  }

  /**
   * Clears every reference set in bind so the fragment stops holding the views once they go away.
   */
  @Override public void unbind(T target) {
    target.beansCountText = null;
    target.beansNumberText = null;
    target.needPayText = null;
    target.submit = null;
    target.aipaySelect = null;
    target.wepaySelect = null;
    target.backBtn = null;
    target.titleText = null;
  }
}
