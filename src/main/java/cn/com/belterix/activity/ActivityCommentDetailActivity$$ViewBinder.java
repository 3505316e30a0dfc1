/*
 * Looks up the screen's refresh list and its two layouts by resource id in the given source, then
 * stores them on the target's fields. Unbind sets the same three fields back to null.
 */
package cn.com.belterix.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class ActivityCommentDetailActivity$$ViewBinder<T extends ActivityCommentDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required: findRequiredView fails with the quoted field description when the id
    // is absent, and castView converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.rlv_comment_detail, "field 'rlv_comment_detail'");
    target.rlv_comment_detail = finder.castView(view, R.id.rlv_comment_detail, "field 'rlv_comment_detail'");
    view = finder.findRequiredView(source, R.id.rl_comment_detail, "field 'rl_comment_detail'");
    target.rl_comment_detail = finder.castView(view, R.id.rl_comment_detail, "field 'rl_comment_detail'");
    view = finder.findRequiredView(source, R.id.rl_reply_bottom, "field 'rl_reply_bottom'");
    target.rl_reply_bottom = finder.castView(view, R.id.rl_reply_bottom, "field 'rl_reply_bottom'");
  }

  @Override public void unbind(T target) {
    target.rlv_comment_detail = null;
    target.rl_comment_detail = null;
    target.rl_reply_bottom = null;
  }
}
