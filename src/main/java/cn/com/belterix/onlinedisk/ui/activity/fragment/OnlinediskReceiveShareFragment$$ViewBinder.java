/*
 * Binds the receive/share fragment's five view fields from a source by resource id, and clears
 * them again on unbind.
 */
package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.NoScrollViewPager;

public class OnlinediskReceiveShareFragment$$ViewBinder<T extends cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskReceiveShareFragment>
        implements ButterKnife.ViewBinder<T> {

    /**
     * For each field, findRequiredView looks up the id in the source and castView assigns it to
     * the field's declared type. The quoted field name is used by ButterKnife in the error it
     * raises when a required view is absent.
     */
    @SuppressWarnings("ResourceType")
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_receive_list, "field 'tvReceiveList'");
        target.tvReceiveList = finder.castView(view, R.id.tv_receive_list, "field 'tvReceiveList'");
        view = finder.findRequiredView(source, R.id.tv_share_list, "field 'tvShareList'");
        target.tvShareList = finder.castView(view, R.id.tv_share_list, "field 'tvShareList'");
        view = finder.findRequiredView(source, R.id.my_file, "field 'tvMyFile'");
        target.tvMyFile = finder.castView(view, R.id.my_file, "field 'tvMyFile'");
        view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.ll_top, "field 'llTop'");
        target.llTop = finder.castView(view, R.id.ll_top, "field 'llTop'");
    }

    /**
     * Nulls the same five fields that bind set, so the fragment keeps no references to views from
     * that source.
     */
    @Override
    public void unbind(T target) {
        target.tvReceiveList = null;
        target.tvShareList = null;
        target.tvMyFile = null;
        target.viewPager = null;
        target.llTop = null;
    }
}
