/*
 * Binds six views of the new-friends screen to fields of a NewfriendsView and clears them again.
 * bind looks up each view by its layout id in the source and assigns it to the field named in the
 * description string; unbind sets the same fields back to null.
 */
package cn.com.belterix.contact.friend;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class NewfriendsView$$ViewBinder<T extends NewfriendsView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps. findRequiredView fails, naming the quoted field, when the id is
   * missing from the source. castView fails when the found view is not the field's type. bind has
   * to run before the activity reads any of these fields.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.loading, "field 'ivLoading'");
    target.ivLoading = (ImageView) finder.castView(view, R.id.loading, "field 'ivLoading'");
    view = (View) finder.findRequiredView(source, R.id.view_contacts_newfriends_list, "field 'lvNewfriends'");
    target.lvNewfriends = (ListView) finder.castView(view, R.id.view_contacts_newfriends_list, "field 'lvNewfriends'");
    view = (View) finder.findRequiredView(source, R.id.widget_header_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.widget_header_title, "field 'tvTitle'");
    view = (View) finder.findRequiredView(source, R.id.view_contacts_nonew_friends_tv, "field 'tvNoData'");
    target.tvNoData = (TextView) finder.castView(view, R.id.view_contacts_nonew_friends_tv, "field 'tvNoData'");
    view = (View) finder.findRequiredView(source, R.id.widget_header_back, "field 'ritBack'");
    target.ritBack = (RotateImageView) finder.castView(view, R.id.widget_header_back, "field 'ritBack'");
    view = (View) finder.findRequiredView(source, R.id.widget_header_tweet_text_operate, "field 'tvAddFriend'");
    target.tvAddFriend = (TextView) finder.castView(view, R.id.widget_header_tweet_text_operate, "field 'tvAddFriend'");
  }

  /**
   * Clearing all six fields means the activity no longer holds references to the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.ivLoading = null;
    target.lvNewfriends = null;
    target.tvTitle = null;
    target.tvNoData = null;
    target.ritBack = null;
    target.tvAddFriend = null;
  }
}
