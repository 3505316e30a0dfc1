/*
 * Binds OnlinediskShareFragment's listview and emptyView from the file_list and empty_view ids,
 * and casts the list view to its field type. ButterKnife's findRequiredView makes binding fail if
 * either view is missing.
 */
package cn.com.belterix.onlinedisk.ui.activity.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class OnlinediskShareFragment$$ViewBinder<T extends cn.com.belterix.onlinedisk.ui.activity.fragment.OnlinediskShareFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.file_list, "field 'listview'");
        target.listview = finder.castView(view, cn.com.belterix.clover.R.id.file_list, "field 'listview'");
        view = finder.findRequiredView(source, cn.com.belterix.clover.R.id.empty_view, "field 'emptyView'");
        target.emptyView = view;
    }

    /**
     * Clears both references so the fragment holds no views after unbind.
     */
    @Override public void unbind(T target) {
        target.listview = null;
        target.emptyView = null;
    }
}
