/*
 * Wires the views of PersonalInfoActivity's layout to its @Bind fields, and clears them again.
 * bind looks up each id in source through the finder, which fails when a view is absent. Where the
 * field is a TextView, ImageView, Button or SlipButton, it also casts the view. unbind nulls all
 * ten fields so the activity stops holding its views.
 */
package cn.com.belterix.chat;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.SlipButton;

public class PersonalInfoActivity$$ViewBinder<T extends PersonalInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Plain View fields take the found view as it is; only typed fields go through castView.
    view = finder.findRequiredView(source, R.id.chatRecordTv, "field 'chatRecordTv'");
    target.chatRecordTv = view;
    // The row with id ll goes into personalV; the activity's onClick treats a click on that id as
    // opening the signature screen.
    view = finder.findRequiredView(source, R.id.ll, "field 'personalV'");
    target.personalV = view;
    view = finder.findRequiredView(source, R.id.personalNameTv, "field 'personalNameTv'");
    target.personalNameTv = finder.castView(view, R.id.personalNameTv, "field 'personalNameTv'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'vBack'");
    target.vBack = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.userAvatarIv, "field 'userAvatarIv'");
    target.userAvatarIv = finder.castView(view, R.id.userAvatarIv, "field 'userAvatarIv'");
    view = finder.findRequiredView(source, R.id.addFriendBtn, "field 'addFrBtn'");
    target.addFrBtn = finder.castView(view, R.id.addFriendBtn, "field 'addFrBtn'");
    view = finder.findRequiredView(source, R.id.chatFilesTv, "field 'chatFilesTv'");
    target.chatFilesTv = finder.castView(view, R.id.chatFilesTv, "field 'chatFilesTv'");
    view = finder.findRequiredView(source, R.id.addPerson, "field 'addPersonV'");
    target.addPersonV = finder.castView(view, R.id.addPerson, "field 'addPersonV'");
    view = finder.findRequiredView(source, R.id.topNewsSwitch, "field 'topNewsSwitch'");
    target.topNewsSwitch = finder.castView(view, R.id.topNewsSwitch, "field 'topNewsSwitch'");
  }

  /**
   * This method must list every field that bind sets; a field left out would keep its view
   * reachable after unbind.
   */
  @Override public void unbind(T target) {
    target.chatRecordTv = null;
    target.personalV = null;
    target.personalNameTv = null;
    target.vBack = null;
    target.titleTv = null;
    target.userAvatarIv = null;
    target.addFrBtn = null;
    target.chatFilesTv = null;
    target.addPersonV = null;
    target.topNewsSwitch = null;
  }
}
