/*
 * Copies eight views from a layout source into the matching package-visible fields of a
 * WeikeUploadProgressActivity, and clears them again. bind looks up each id through the Finder and
 * casts it to the field's type where that type is narrower than View. unbind sets every field back
 * to null so the activity stops holding those views.
 */
package cn.com.belterix.weike;

import android.view.View;

import cn.com.belterix.clover.R;

public class WeikeUploadProgressActivity$$ViewBinder<T extends cn.com.belterix.weike.WeikeUploadProgressActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override 
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and its failure reports the quoted field
        // description. castView then narrows the view to the declared type of the field.
        view = finder.findRequiredView(source, R.id.upload_weike_image, "field 'image'");
        target.image = finder.castView(view, R.id.upload_weike_image, "field 'image'");
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'btn'");
        target.btn = finder.castView(view, R.id.cancel_btn, "field 'btn'");
        view = finder.findRequiredView(source, R.id.name, "field 'nameText'");
        target.nameText = finder.castView(view, R.id.name, "field 'nameText'");
        view = finder.findRequiredView(source, R.id.complete_percent, "field 'percentText'");
        target.percentText = finder.castView(view, R.id.complete_percent, "field 'percentText'");
        view = finder.findRequiredView(source, R.id.progressbar, "field 'progress'");
        target.progress = finder.castView(view, R.id.progressbar, "field 'progress'");
        view = finder.findRequiredView(source, R.id.complete_count, "field 'countText'");
        target.countText = finder.castView(view, R.id.complete_count, "field 'countText'");
        view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
        // loadingView and loadedView are declared as View, so they need no cast.
        target.loadingView = view;
        view = finder.findRequiredView(source, R.id.loadedView, "field 'loadedView'");
        target.loadedView = view;
    }

    @Override public void unbind(T target) {
        target.image = null;
        target.btn = null;
        target.nameText = null;
        target.percentText = null;
        target.progress = null;
        target.countText = null;
        target.loadingView = null;
        target.loadedView = null;
    }
}
