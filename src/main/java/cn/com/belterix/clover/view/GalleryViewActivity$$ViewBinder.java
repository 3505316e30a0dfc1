/*
 * Fills the four view fields of a GalleryViewActivity from the given source and clears them again.
 * bind looks up each id as a required view; pager and title are cast to their declared types,
 * while save and orign keep the plain View. unbind nulls the same four fields.
 */
package cn.com.belterix.clover.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class GalleryViewActivity$$ViewBinder<T extends GalleryViewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is what ButterKnife puts in its error when the id is missing
    // from the source.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.view_pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.save, "field 'save'");
    target.save = view;
    view = finder.findRequiredView(source, R.id.orign, "field 'orign'");
    target.orign = view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
  }

  @Override public void unbind(T target) {
    target.pager = null;
    target.save = null;
    target.orign = null;
    target.title = null;
  }
}
