/*
 * Connects the eight view fields of a FleafChatView to ids in its layout and releases them. bind
 * fetches each view with findRequiredView in a fixed order. Six of them are cast to their field
 * types: ChatMsgLinearLayout, IXListView, ImageView, TextView and ChatNoticeHeader. chatInput and
 * llRecorderBox stay plain View, and unbind sets all eight fields back to null.
 */
package cn.com.belterix.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

import com.widget.ChatMsgLinearLayout;

public class FleafChatView$$ViewBinder<T extends FleafChatView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the description ButterKnife reports if this id is missing from the
    // layout or has the wrong view type.
    view = finder.findRequiredView(source, R.id.fragment_container, "field 'chatPanel'");
    target.chatPanel = finder.<ChatMsgLinearLayout>castView(view, R.id.fragment_container, "field 'chatPanel'");
    view = finder.findRequiredView(source, R.id.widget_chat_layout, "field 'chatInput'");
    target.chatInput = view;
    view = finder.findRequiredView(source, R.id.view_chat_content_listview, "field 'lvMessages'");
    target.lvMessages = finder.<IXListView>castView(view, R.id.view_chat_content_listview, "field 'lvMessages'");
    view = finder.findRequiredView(source, R.id.view_chat_recorder_box, "field 'llRecorderBox'");
    target.llRecorderBox = view;
    view = finder.findRequiredView(source, R.id.view_chat_recorder_bmp, "field 'ivRecorderBmp'");
    target.ivRecorderBmp = finder.<ImageView>castView(view, R.id.view_chat_recorder_bmp, "field 'ivRecorderBmp'");
    view = finder.findRequiredView(source, R.id.view_chat_recorder_tips, "field 'tvRecorderTip'");
    target.tvRecorderTip = finder.<TextView>castView(view, R.id.view_chat_recorder_tips, "field 'tvRecorderTip'");
    view = finder.findRequiredView(source, R.id.newMsgCount, "field 'newMsgText'");
    target.newMsgText = finder.<TextView>castView(view, R.id.newMsgCount, "field 'newMsgText'");
    view = finder.findRequiredView(source, R.id.notice, "field 'noticeHeader'");
    target.noticeHeader = finder.<ChatNoticeHeader>castView(view, R.id.notice, "field 'noticeHeader'");
  }

  /**
   * After unbind every field is null, so FleafChatView code must not touch these views until bind
   * runs again.
   */
  @Override public void unbind(T target) {
    target.chatPanel = null;
    target.chatInput = null;
    target.lvMessages = null;
    target.llRecorderBox = null;
    target.ivRecorderBmp = null;
    target.tvRecorderTip = null;
    target.newMsgText = null;
    target.noticeHeader = null;
  }
}
