/*
 * Copies the views of GroupInfoActivity's layout into its 21 annotated fields and clears them
 * again. bind looks up each view by resource id in source through the ButterKnife Finder. Where
 * the field's declared type is narrower than View, it casts the view to that type. unbind sets the
 * same 21 fields back to null. GroupInfoActivity reads these fields from onCreate onward, so bind
 * has to run on its content view before those reads.
 */
package cn.com.belterix.contact.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.SlipButton;

/**
 * T is bounded by GroupInfoActivity so the fields, which have package access there, can be
 * assigned directly from this same package.
 */
public class GroupInfoActivity$$ViewBinder<T extends GroupInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from source, and the quoted field text is what
   * its error message names. castView likewise reports a view of the wrong type. A layout lacking
   * any of these ids therefore fails here, at binding time, rather than later with a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_member_layout, "field 'group_member_layout'");
    target.group_member_layout = finder.castView(view, R.id.group_member_layout, "field 'group_member_layout'");
    view = finder.findRequiredView(source, R.id.group_member_layout_title, "field 'group_member_layout_title'");
    target.group_member_layout_title = finder.castView(view, R.id.group_member_layout_title, "field 'group_member_layout_title'");
    view = finder.findRequiredView(source, R.id.member_layout, "field 'member_layout'");
    target.member_layout = finder.castView(view, R.id.member_layout, "field 'member_layout'");
    view = finder.findRequiredView(source, R.id.group_name_layout, "field 'group_name_layout'");
    target.group_name_layout = finder.castView(view, R.id.group_name_layout, "field 'group_name_layout'");
    view = finder.findRequiredView(source, R.id.im_arrow_right, "field 'im_arrow_right'");
    target.im_arrow_right = finder.castView(view, R.id.im_arrow_right, "field 'im_arrow_right'");
    view = finder.findRequiredView(source, R.id.tv_group_name, "field 'tv_group_name'");
    target.tv_group_name = finder.castView(view, R.id.tv_group_name, "field 'tv_group_name'");
    view = finder.findRequiredView(source, R.id.group_member_count, "field 'group_member_count'");
    target.group_member_count = finder.castView(view, R.id.group_member_count, "field 'group_member_count'");
    view = finder.findRequiredView(source, R.id.tv_operate_group, "field 'tv_operate_group'");
    target.tv_operate_group = finder.castView(view, R.id.tv_operate_group, "field 'tv_operate_group'");
    // slipBtn and topNewsSwitch both bind to the SlipButton widget imported above, so their layout
    // entries must be that class for castView to succeed.
    view = finder.findRequiredView(source, R.id.slipBtn, "field 'slipBtn'");
    target.slipBtn = finder.castView(view, R.id.slipBtn, "field 'slipBtn'");
    view = finder.findRequiredView(source, R.id.topNewsSwitch, "field 'topNewsSwitch'");
    target.topNewsSwitch = finder.castView(view, R.id.topNewsSwitch, "field 'topNewsSwitch'");
    // Fields declared as plain View need no cast, so the found view is assigned as is.
    view = finder.findRequiredView(source, R.id.group_notice, "field 'groupNoticeView'");
    target.groupNoticeView = view;
    view = finder.findRequiredView(source, R.id.group_file, "field 'groupFileView'");
    target.groupFileView = view;
    view = finder.findRequiredView(source, R.id.group_pic, "field 'groupPicView'");
    target.groupPicView = view;
    view = finder.findRequiredView(source, R.id.group_code_ll, "field 'groupCodeLl'");
    target.groupCodeLl = view;
    view = finder.findRequiredView(source, R.id.group_avatar, "field 'groupAvatar'");
    target.groupAvatar = finder.castView(view, R.id.group_avatar, "field 'groupAvatar'");
    view = finder.findRequiredView(source, R.id.group_avatar_layout, "field 'group_avatar_layout'");
    target.group_avatar_layout = view;
    view = finder.findRequiredView(source, R.id.groupChatTv, "field 'groupChatTv'");
    target.groupChatTv = finder.castView(view, R.id.groupChatTv, "field 'groupChatTv'");
    view = finder.findRequiredView(source, R.id.chatFilesTv, "field 'chatFilesTv'");
    target.chatFilesTv = finder.castView(view, R.id.chatFilesTv, "field 'chatFilesTv'");
    view = finder.findRequiredView(source, R.id.classCenterView, "field 'classCenterView'");
    target.classCenterView = view;
    view = finder.findRequiredView(source, R.id.group_id_layout, "field 'groupIdLayout'");
    target.groupIdLayout = view;
    view = finder.findRequiredView(source, R.id.tv_group_id, "field 'groupIdTv'");
    target.groupIdTv = finder.castView(view, R.id.tv_group_id, "field 'groupIdTv'");
  }

  /**
   * Nulls every reference that bind set, in the same order, so the views are no longer reachable
   * through the target; reading any of these fields afterwards gives null.
   */
  @Override public void unbind(T target) {
    target.group_member_layout = null;
    target.group_member_layout_title = null;
    target.member_layout = null;
    target.group_name_layout = null;
    target.im_arrow_right = null;
    target.tv_group_name = null;
    target.group_member_count = null;
    target.tv_operate_group = null;
    target.slipBtn = null;
    target.topNewsSwitch = null;
    target.groupNoticeView = null;
    target.groupFileView = null;
    target.groupPicView = null;
    target.groupCodeLl = null;
    target.groupAvatar = null;
    target.group_avatar_layout = null;
    target.groupChatTv = null;
    target.chatFilesTv = null;
    target.classCenterView = null;
    target.groupIdLayout = null;
    target.groupIdTv = null;
  }
}
