/*
 * Connects QRGroupActivity's five annotated view fields to their layout views on bind and clears
 * them on unbind.
 */
package cn.com.belterix.groupcenter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class QRGroupActivity$$ViewBinder<T extends QRGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is missing from the layout;
    // castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.add, "field 'btAdd'");
    target.btAdd = finder.castView(view, R.id.add, "field 'btAdd'");
  }

  @Override public void unbind(T target) {
    // Clearing every reference keeps the target from holding its views after unbinding.
    target.loading = null;
    target.icon = null;
    target.tvName = null;
    target.tvNumber = null;
    target.btAdd = null;
  }
}
