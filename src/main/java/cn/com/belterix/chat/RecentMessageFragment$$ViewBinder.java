/*
 * Wires the five view fields of a RecentMessageFragment to the views in its layout and releases
 * them again. bind finds each id through the ButterKnife finder, which fails if a required view is
 * missing, then casts it to the field's type. unbind sets the same five fields to null so the
 * fragment no longer holds the views.
 */
package cn.com.belterix.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class RecentMessageFragment$$ViewBinder<T extends RecentMessageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    // guideView is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.guide_view, "field 'guideView'");
    target.guideView = view;
    view = finder.findRequiredView(source, R.id.guide_view_message, "field 'guideMsg'");
    target.guideMsg = finder.castView(view, R.id.guide_view_message, "field 'guideMsg'");
    view = finder.findRequiredView(source, R.id.guide_view_close, "field 'guideClose'");
    target.guideClose = finder.castView(view, R.id.guide_view_close, "field 'guideClose'");
  }

  @Override public void unbind(T target) {
    target.emptyText = null;
    target.mListView = null;
    target.guideView = null;
    target.guideMsg = null;
    target.guideClose = null;
  }
}
