/*
 * Binds and releases three view fields of WeiKeCommentFragment: bind looks up each id as a
 * required view and casts it to the field's type, and unbind nulls the same fields so the fragment
 * no longer holds those views.
 */
package cn.com.belterix.weike;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class WeiKeCommentFragment$$ViewBinder<T extends WeiKeCommentFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail, and the quoted string names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.tvInfo, "field 'tvInfo'");
    target.tvInfo = finder.castView(view, R.id.tvInfo, "field 'tvInfo'");
    view = finder.findRequiredView(source, R.id.parent_layout, "field 'parentLayout'");
    target.parentLayout = finder.castView(view, R.id.parent_layout, "field 'parentLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.tvInfo = null;
    target.parentLayout = null;
  }
}
