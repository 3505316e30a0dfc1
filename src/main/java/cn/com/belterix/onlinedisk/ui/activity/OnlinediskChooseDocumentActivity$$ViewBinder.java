/*
 * Binds the six view fields that OnlinediskChooseDocumentActivity declares with @Bind, looking
 * each one up by its layout id. bind must run after the layout is set, because findRequiredView
 * reports an error naming the field when an id is missing. unbind clears the same six fields.
 */
package cn.com.belterix.onlinedisk.ui.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class OnlinediskChooseDocumentActivity$$ViewBinder<T extends OnlinediskChooseDocumentActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // View binding for field 'gv_main'.
        target.gv_main = (GridView) finder.castView((View) finder.findRequiredView(source, R.id.gv_main, "field 'gv_main'"), R.id.gv_main, "field 'gv_main'");
        target.ll_path = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_path, "field 'll_path'"), R.id.ll_path, "field 'll_path'");
        target.tv_path = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_path, "field 'tv_path'"), R.id.tv_path, "field 'tv_path'");
        // The field name and the layout id differ here: tvRight is filled from tv_upload, which is
        // the view the activity wires to start the upload.
        target.tvRight = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_upload, "field 'tvRight'"), R.id.tv_upload, "field 'tvRight'");
        target.pb_onlinedisk_space = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.pb_onlinedisk_space, "field 'pb_onlinedisk_space'"), R.id.pb_onlinedisk_space, "field 'pb_onlinedisk_space'");
        target.tv_onlinedisk_space = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_onlinedisk_space, "field 'tv_onlinedisk_space'"), R.id.tv_onlinedisk_space, "field 'tv_onlinedisk_space'");
    }

    @Override
    public void unbind(final T target) {
        // Setting each reference to null stops the target from keeping its old views alive after
        // unbinding.
        target.gv_main = null;
        target.ll_path = null;
        target.tv_path = null;
        target.tvRight = null;
        target.pb_onlinedisk_space = null;
        target.tv_onlinedisk_space = null;
    }
}
