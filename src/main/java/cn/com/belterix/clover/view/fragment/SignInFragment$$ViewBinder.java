/*
 * Binds SignInFragment's four annotated fields from a source view, casting the three text fields
 * to TextView; unbind clears all four references.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SignInFragment$$ViewBinder<T extends SignInFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, with the quoted field name in its message, when the id is missing
    // from the source.
    view = finder.findRequiredView(source, R.id.signSuccess, "field 'signText'");
    target.signText = (TextView) finder.castView(view, R.id.signSuccess, "field 'signText'");
    view = finder.findRequiredView(source, R.id.signTips, "field 'tipsText'");
    target.tipsText = (TextView) finder.castView(view, R.id.signTips, "field 'tipsText'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.header_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    // The back field is plain View, so it is stored without a cast.
    target.back = view;
  }

  @Override
  public void unbind(T target) {
    target.signText = null;
    target.tipsText = null;
    target.title = null;
    target.back = null;
  }
}
