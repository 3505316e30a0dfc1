/*
 * Copies the about screen's views, found by id, into the fields of an AboutfleafView, and clears
 * those fields again. bind asks the finder for each required view in the source and casts it to
 * the field's type before assigning it. vDownload is the one field kept as a plain View. The
 * quoted text describes each field to the finder. unbind sets the same ten fields back to null, so
 * the activity keeps no views after it.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class AboutfleafView$$ViewBinder<T extends AboutfleafView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_aboutfleaf_version, "field 'tvVersion'");
    target.tvVersion = finder.castView(view, R.id.view_aboutfleaf_version, "field 'tvVersion'");
    view = finder.findRequiredView(source, R.id.view_aboutfleaf_version_update, "field 'btnUpate'");
    target.btnUpate = finder.castView(view, R.id.view_aboutfleaf_version_update, "field 'btnUpate'");
    view = finder.findRequiredView(source, R.id.view_aboutfleaf_introduce, "field 'btnIntroduce'");
    target.btnIntroduce = finder.castView(view, R.id.view_aboutfleaf_introduce, "field 'btnIntroduce'");
    // btnIntroduceUpdate is read from the id view_aboutfleaf, so the layout must hold a button
    // under that id.
    view = finder.findRequiredView(source, R.id.view_aboutfleaf, "field 'btnIntroduceUpdate'");
    target.btnIntroduceUpdate = finder.castView(view, R.id.view_aboutfleaf, "field 'btnIntroduceUpdate'");
    // No cast is needed here because the field is declared as View.
    view = finder.findRequiredView(source, R.id.widget_download, "field 'vDownload'");
    target.vDownload = view;
    view = finder.findRequiredView(source, R.id.widget_download_value, "field 'tvDownloadValue'");
    target.tvDownloadValue = finder.castView(view, R.id.widget_download_value, "field 'tvDownloadValue'");
    view = finder.findRequiredView(source, R.id.widget_download_pb, "field 'pbDownload'");
    target.pbDownload = finder.castView(view, R.id.widget_download_pb, "field 'pbDownload'");
    view = finder.findRequiredView(source, R.id.ll_about, "field 'llAbout'");
    target.llAbout = finder.castView(view, R.id.ll_about, "field 'llAbout'");
    view = finder.findRequiredView(source, R.id.tv_company, "field 'tvCompany'");
    target.tvCompany = finder.castView(view, R.id.tv_company, "field 'tvCompany'");
    view = finder.findRequiredView(source, R.id.tv_copyright, "field 'tvCopyright'");
    target.tvCopyright = finder.castView(view, R.id.tv_copyright, "field 'tvCopyright'");
  }

  /**
   * Clears exactly the fields that bind fills; a field added to bind must also be nulled here.
   */
  @Override public void unbind(T target) {
    target.tvVersion = null;
    target.btnUpate = null;
    target.btnIntroduce = null;
    target.btnIntroduceUpdate = null;
    target.vDownload = null;
    target.tvDownloadValue = null;
    target.pbDownload = null;
    target.llAbout = null;
    target.tvCompany = null;
    target.tvCopyright = null;
  }
}
