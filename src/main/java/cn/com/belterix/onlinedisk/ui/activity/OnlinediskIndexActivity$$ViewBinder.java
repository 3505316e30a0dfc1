/*
 * Wires the activity's layout views into its fields and releases them again. bind looks up each of
 * sixteen views by resource id in source, casts it to the field's declared type and assigns it.
 * unbind sets the same sixteen fields back to null so the target no longer holds the views. Both
 * methods reach the activity's package-private fields directly, so the binder must stay in the
 * activity's package.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * The bound T lets bind and unbind read and write the activity's fields without reflection. A
 * subclass of the activity can also be passed as the target.
 */
public class OnlinediskIndexActivity$$ViewBinder<T extends cn.com.belterix.onlinedisk.ui.activity.OnlinediskIndexActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup. Each result is assigned to its field before
    // the next lookup overwrites it.
    View view;
    // findRequiredView fails when the id is not found in source, and the quoted text names the
    // field in that error. castView then converts the view to the field's type, here LinearLayout
    // for ll_container.
    view = finder.findRequiredView(source, R.id.ll_container, "field 'llContainer'");
    target.llContainer = finder.castView(view, R.id.ll_container, "field 'llContainer'");
    view = finder.findRequiredView(source, R.id.ll_footer_my_files, "field 'llFooterMyFiles'");
    target.llFooterMyFiles = finder.castView(view, R.id.ll_footer_my_files, "field 'llFooterMyFiles'");
    view = finder.findRequiredView(source, R.id.ll_footer_share_record, "field 'llFooterShare'");
    target.llFooterShare = finder.castView(view, R.id.ll_footer_share_record, "field 'llFooterShare'");
    view = finder.findRequiredView(source, R.id.ll_footer_trans_progress, "field 'llFooterTransProgress'");
    target.llFooterTransProgress = finder.castView(view, R.id.ll_footer_trans_progress, "field 'llFooterTransProgress'");
    view = finder.findRequiredView(source, R.id.ll_footer_recycler, "field 'llFooterRecycler'");
    target.llFooterRecycler = finder.castView(view, R.id.ll_footer_recycler, "field 'llFooterRecycler'");
    view = finder.findRequiredView(source, R.id.tab_bottom, "field 'tabBottom'");
    target.tabBottom = finder.castView(view, R.id.tab_bottom, "field 'tabBottom'");
    view = finder.findRequiredView(source, R.id.tv_download, "field 'tvDownload'");
    target.tvDownload = finder.castView(view, R.id.tv_download, "field 'tvDownload'");
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
    target.tvShare = finder.castView(view, R.id.tv_share, "field 'tvShare'");
    view = finder.findRequiredView(source, R.id.tv_move, "field 'tvMove'");
    target.tvMove = finder.castView(view, R.id.tv_move, "field 'tvMove'");
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'tvDelete'");
    target.tvDelete = finder.castView(view, R.id.tv_delete, "field 'tvDelete'");
    view = finder.findRequiredView(source, R.id.tv_resave, "field 'tvResave'");
    target.tvResave = finder.castView(view, R.id.tv_resave, "field 'tvResave'");
    view = finder.findRequiredView(source, R.id.tv_restore, "field 'tvRestore'");
    target.tvRestore = finder.castView(view, R.id.tv_restore, "field 'tvRestore'");
    view = finder.findRequiredView(source, R.id.tv_clearall, "field 'tvClearAll'");
    target.tvClearAll = finder.castView(view, R.id.tv_clearall, "field 'tvClearAll'");
    view = finder.findRequiredView(source, R.id.tv_share_cancel, "field 'tvShareCancel'");
    target.tvShareCancel = finder.castView(view, R.id.tv_share_cancel, "field 'tvShareCancel'");
    view = finder.findRequiredView(source, R.id.ll_bottom, "field 'llBottom'");
    target.llBottom = finder.castView(view, R.id.ll_bottom, "field 'llBottom'");
    // The quoted name keeps the activity's underscore spelling, so an error message matches the
    // real field tv_updown_size.
    view = finder.findRequiredView(source, R.id.tv_updown_size, "field 'tv_updown_size'");
    target.tv_updown_size = finder.castView(view, R.id.tv_updown_size, "field 'tv_updown_size'");
  }

  /**
   * Must clear exactly the fields bind sets. A field assigned in bind but left out here would keep
   * its view referenced after unbind.
   */
  @Override
  public void unbind(T target) {
    target.llContainer = null;
    target.llFooterMyFiles = null;
    target.llFooterShare = null;
    target.llFooterTransProgress = null;
    target.llFooterRecycler = null;
    target.tabBottom = null;
    target.tvDownload = null;
    target.tvShare = null;
    target.tvMove = null;
    target.tvDelete = null;
    target.tvResave = null;
    target.tvRestore = null;
    target.tvClearAll = null;
    target.tvShareCancel = null;
    target.llBottom = null;
    target.tv_updown_size=null;
  }
}
