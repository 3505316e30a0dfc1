/*
 * ButterKnife binder for CropViewActivity: bind finds the required CropImageView by id and casts
 * it into the activity's cropImageView field, and unbind sets that field back to null.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.cropper.CropImageView;

public class CropViewActivity$$ViewBinder<T extends cn.com.belterix.clover.view.CropViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.CropImageView, "field 'cropImageView'");
    target.cropImageView = (CropImageView) finder.castView(view, R.id.CropImageView, "field 'cropImageView'");
  }

  @Override public void unbind(T target) {
    target.cropImageView = null;
  }
}
