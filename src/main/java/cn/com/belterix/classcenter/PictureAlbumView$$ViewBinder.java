/*
 * Binds each view field of PictureAlbumView to the view with the matching id in its layout, and
 * clears those fields again, following ButterKnife's ViewBinder contract.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.PullToRefreshGridView;

public class PictureAlbumView$$ViewBinder<T extends PictureAlbumView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
    	View view;
        // findRequiredView fails with the quoted field description if the id is absent from the
        // source, so a layout missing any of these ids stops binding at that field.
        view = finder.findRequiredView(source, R.id.widget_class_pics_album_gridview, "field 'gridView'");
        // castView converts the found View to the field's declared type, here the GridView and
        // PullToRefreshGridView widgets.
        target.gridView = finder.castView(view, R.id.widget_class_pics_album_gridview, "field 'gridView'");
        view = finder.findRequiredView(source, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
        target.pullToRefreshGridView = finder.castView(view, R.id.class_picture_pulltofresh, "field 'pullToRefreshGridView'");
        view = finder.findRequiredView(source, R.id.widget_album_bottom_cancle, "field 'cancleButton'");
        target.cancleButton = finder.castView(view, R.id.widget_album_bottom_cancle, "field 'cancleButton'");
        view = finder.findRequiredView(source, R.id.widget_album_bottom_delete, "field 'deleteButton'");
        target.deleteButton = finder.castView(view, R.id.widget_album_bottom_delete, "field 'deleteButton'");
        // The remaining five fields are declared as plain View in the target, so the found view is
        // stored directly with no cast.
        view = finder.findRequiredView(source, R.id.widget_album_bottom, "field 'editLinearLayout'");
        target.editLinearLayout = view;        
        view = finder.findRequiredView(source, R.id.gridview_container, "field 'gridViewContainer'");
        target.gridViewContainer = view;
        view = finder.findRequiredView(source, R.id.view_load_fail, "field 'nodataView'");
        target.nodataView = view;
        view = finder.findRequiredView(source, R.id.view_http_err, "field 'erroView'");
        target.erroView = view;
        view = finder.findRequiredView(source, R.id.refresh_page, "field 'errFreshView'");
        target.errFreshView = view;
    }

    @Override
    public void unbind(T target) {
        // Each field bound in bind is set back to null here, so the target keeps no reference to
        // the views after unbinding.
        target.gridView = null;
        target.pullToRefreshGridView = null;
        target.cancleButton = null;
        target.deleteButton = null;
        target.editLinearLayout = null;
        target.gridViewContainer = null;
        target.nodataView = null;
        target.erroView = null;
        target.errFreshView = null;
    }

}
