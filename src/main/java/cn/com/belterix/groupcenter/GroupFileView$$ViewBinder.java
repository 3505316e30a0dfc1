/*
 * Binds the eight view fields of the group file screen to their layout views in bind and clears
 * them all in unbind. Each lookup uses findRequiredView, so a missing id makes bind throw with a
 * message naming the field. The list, progress bar and two text fields are cast to their declared
 * types with castView, while the four plain View fields are assigned directly.
 */
package cn.com.belterix.groupcenter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.widget.xlistview.IXListView;

public class GroupFileView$$ViewBinder<T extends GroupFileView> implements ButterKnife.ViewBinder<T> {
  /**
   * The lookups run in a fixed order, so a missing view is reported before any later field is
   * assigned. The local view is reused for each lookup.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.layout_loadlist, "field 'layoutLoadlist'");
    target.layoutLoadlist = view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.tv_percent, "field 'percentTextView'");
    target.percentTextView = finder.castView(view, R.id.tv_percent, "field 'percentTextView'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = view;
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = view;
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = view;
  }

  /**
   * Nulling every field drops the target's references to its views. After this, the target's view
   * fields are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.layoutLoadlist = null;
    target.progressBar = null;
    target.nameTextView = null;
    target.percentTextView = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
