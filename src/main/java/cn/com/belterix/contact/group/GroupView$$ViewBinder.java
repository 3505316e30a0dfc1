/*
 * Binds five views from the given source into a GroupView's package-visible fields, and unbind
 * clears the same five fields. Each lookup is required, so a layout that lacks any of these ids
 * makes bind fail rather than leave a field null.
 */
package cn.com.belterix.contact.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.SearchListView;

import com.widget.QuickAlphabeticBar;

public class GroupView$$ViewBinder<T extends GroupView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up and then cast to the type of its field. The quoted field name is passed
   * only for the failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = finder.findRequiredView(source, R.id.view_group_contact_list, "field 'lvContact'");
    target.lvContact = finder.castView(view, R.id.view_group_contact_list, "field 'lvContact'");
    view = finder.findRequiredView(source, R.id.view_group_fast_scroller, "field 'qabContact'");
    target.qabContact = finder.castView(view, R.id.view_group_fast_scroller, "field 'qabContact'");
    view = finder.findRequiredView(source, R.id.view_group_letter_card, "field 'tvLetterCard'");
    target.tvLetterCard = finder.castView(view, R.id.view_group_letter_card, "field 'tvLetterCard'");
    view = finder.findRequiredView(source, R.id.view_group_title_bar, "field 'llTitle'");
    target.llTitle = finder.castView(view, R.id.view_group_title_bar, "field 'llTitle'");
  }

  /**
   * Clears the same five references, so the target no longer holds its views through these fields.
   */
  @Override public void unbind(T target) {
    target.ivLoading = null;
    target.lvContact = null;
    target.qabContact = null;
    target.tvLetterCard = null;
    target.llTitle = null;
  }
}
