/*
 * Binds the fragment's view fields from an inflated layout. bind looks up seven views by resource
 * id and stores each in the matching field of the target. unbind clears the same fields so the
 * fragment no longer holds those views.
 */
package cn.com.belterix.classcenter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.RefreshListView;

public class ClassTweenPictureFragement$$ViewBinder<T extends ClassTweenPictureFragement> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails when the id is missing from source, and the quoted field text
        // names the field in that error, so every one of these views must be in the layout.
        view = finder.findRequiredView(source, R.id.pull_to_refresh_header_view, "field 'vRefreshHeaderView'");
        target.vRefreshHeaderView = view;
        view = finder.findRequiredView(source, R.id.pull_to_refresh_header_view_icon, "field 'vCloverLoading'");
        target.vCloverLoading = view;
        view = finder.findRequiredView(source, R.id.widget_class_tween_pics_fragement_listview, "field 'lvTweets'");
        // Only the list field needs a typed view, so castView checks that the found view is a
        // RefreshListView before the assignment.
        target.lvTweets = (RefreshListView) finder.castView(view, R.id.widget_class_tween_pics_fragement_listview, "field 'lvTweets'");
        view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
        target.nodataView = view;
        view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
        target.erroView = view;
        view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
        target.errFreshView = view;
        view = finder.findRequiredView(source, R.id.reload_page, "field 'reLoadView'");
        target.reLoadView = view;
    }

    /**
     * Sets every field that bind filled back to null, in the same set, so a later bind can fill
     * them again.
     */
    @Override public void unbind(T target) {
        target.vRefreshHeaderView = null;
        target.vCloverLoading = null;
        target.lvTweets = null;
        target.nodataView = null;
        target.erroView = null;
        target.errFreshView = null;
        target.reLoadView = null;
    }
}
