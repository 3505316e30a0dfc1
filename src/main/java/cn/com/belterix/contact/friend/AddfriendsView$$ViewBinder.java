/*
 * Binds the six view fields of an AddfriendsView target to views found by resource id in the given
 * source, and sets them back to null on unbind. Five lookups are cast to the field's declared
 * type, while the clear button is kept as a plain View and needs no cast.
 */
package cn.com.belterix.contact.friend;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class AddfriendsView$$ViewBinder<T extends AddfriendsView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout lacking any of these ids fails here rather than leaving a
   * field null. The quoted field name only labels that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.widget_header_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.widget_header_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.widget_header_back, "field 'ritBack'");
    target.ritBack = finder.castView(view, R.id.widget_header_back, "field 'ritBack'");
    view = finder.findRequiredView(source, R.id.view_contacts_addfriends_list, "field 'lvAddfriends'");
    target.lvAddfriends = finder.castView(view, R.id.view_contacts_addfriends_list, "field 'lvAddfriends'");
    view = finder.findRequiredView(source, R.id.view_contacts_addfriends_search_et, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.view_contacts_addfriends_search_et, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.view_contacts_addfriends_search_tv, "field 'tvSearch'");
    target.tvSearch = finder.castView(view, R.id.view_contacts_addfriends_search_tv, "field 'tvSearch'");
    view = finder.findRequiredView(source, R.id.search_clear_button, "field 'clearInputV'");
    target.clearInputV = view;
  }

  /**
   * Nulls exactly the six fields bound above, so the target keeps no view references after
   * unbinding; a field added to bind must be cleared here too.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.ritBack = null;
    target.lvAddfriends = null;
    target.etSearch = null;
    target.tvSearch = null;
    target.clearInputV = null;
  }
}
