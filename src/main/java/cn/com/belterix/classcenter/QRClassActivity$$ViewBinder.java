package cn.com.belterix.classcenter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Assigns the annotated view fields of QRClassActivity from the inflated layout (qr_class_activity).
 */
public class QRClassActivity$$ViewBinder<T extends cn.com.belterix.classcenter.QRClassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.add, "field 'btAdd'");
    target.btAdd = finder.castView(view, R.id.add, "field 'btAdd'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
  }

  @Override public void unbind(T target) {
    target.icon = null;
    target.tvNumber = null;
    target.tvName = null;
    target.btAdd = null;
    target.loading = null;
  }
}
