/*
 * Binds UpdateIntroduce's two text views. bind finds each required view by id in source and casts
 * it into the matching field, with the description string naming that field in lookup errors.
 * unbind clears both fields.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class UpdateIntroduce$$ViewBinder<T extends UpdateIntroduce> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.info, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.tvInfo = null;
    target.tvTitle = null;
  }
}
