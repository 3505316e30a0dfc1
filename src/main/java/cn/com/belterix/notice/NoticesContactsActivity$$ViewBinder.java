/*
 * Copies six views from the notices-contacts layout into the activity's package-visible fields,
 * and clears them again on unbind. bind looks up each view by resource id with findRequiredView,
 * which requires the view to exist. castView converts it to the field's type, and the quoted field
 * name is passed along for error messages. unbind sets the same fields back to null.
 */
package cn.com.belterix.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshExpListView;

public class NoticesContactsActivity$$ViewBinder<T extends NoticesContactsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * vLoading is kept as a plain View, so it is the only lookup with no cast.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_contacts_elv, "field 'elvContacts'");
    target.elvContacts = (RefreshExpListView) finder.castView(view, R.id.view_contacts_elv, "field 'elvContacts'");
    view = finder.findRequiredView(source, R.id.loading_box, "field 'vLoading'");
    target.vLoading = view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = (ImageView) finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_contacts_group_top_ll, "field 'llContactTop'");
    target.llContactTop = (LinearLayout) finder.castView(view, R.id.view_contacts_group_top_ll, "field 'llContactTop'");
    view = finder.findRequiredView(source, R.id.view_contacts_group_top_tv, "field 'tvContactTop'");
    target.tvContactTop = (TextView) finder.castView(view, R.id.view_contacts_group_top_tv, "field 'tvContactTop'");
    view = finder.findRequiredView(source, R.id.view_contacts_group_top_iv, "field 'ivContactTop'");
    target.ivContactTop = (ImageView) finder.castView(view, R.id.view_contacts_group_top_iv, "field 'ivContactTop'");
  }

  @Override public void unbind(T target) {
    target.elvContacts = null;
    target.vLoading = null;
    target.ivLoading = null;
    target.llContactTop = null;
    target.tvContactTop = null;
    target.ivContactTop = null;
  }
}
