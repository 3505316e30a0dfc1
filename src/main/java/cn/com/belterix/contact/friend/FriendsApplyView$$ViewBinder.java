/*
 * Binds FriendsApplyView's list: bind looks up the required view with id listView in source, casts
 * it to IXListView and stores it in mListView, and unbind sets that field back to null.
 */
package cn.com.belterix.contact.friend;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class FriendsApplyView$$ViewBinder<T extends cn.com.belterix.contact.friend.FriendsApplyView> implements butterknife.ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (IXListView) finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mListView = null;
  }
}
