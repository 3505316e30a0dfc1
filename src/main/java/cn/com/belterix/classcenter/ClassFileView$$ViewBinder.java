package cn.com.belterix.classcenter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

/**
 * Assigns the annotated view fields of ClassFileView from the inflated layout (class_file_view).
 */
public class ClassFileView$$ViewBinder<T extends cn.com.belterix.classcenter.ClassFileView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.rg_file_kind, "field 'kindGroup'");
    target.kindGroup = finder.castView(view, R.id.rg_file_kind, "field 'kindGroup'");
    view = finder.findRequiredView(source, R.id.layout_loadlist, "field 'layoutLoadlist'");
    target.layoutLoadlist = finder.castView(view, R.id.layout_loadlist, "field 'layoutLoadlist'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameTextView'");
    target.nameTextView = finder.castView(view, R.id.name, "field 'nameTextView'");
    view = finder.findRequiredView(source, R.id.tv_percent, "field 'percentTextView'");
    target.percentTextView = finder.castView(view, R.id.tv_percent, "field 'percentTextView'");
    view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
    target.nodataView = finder.castView(view, R.id.view_load_fail, "field 'nodataView'");
    view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
    target.erroView = finder.castView(view, R.id.view_http_err, "field 'erroView'");
    view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
    target.errFreshView = finder.castView(view, R.id.refresh_page, "field 'errFreshView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.kindGroup = null;
    target.layoutLoadlist = null;
    target.progressBar = null;
    target.nameTextView = null;
    target.percentTextView = null;
    target.nodataView = null;
    target.erroView = null;
    target.errFreshView = null;
  }
}
