/*
 * Generated view binding for ClassFilesDown: bind looks up the four header and list views by id in
 * the given source and casts each into the matching field of the target, and unbind sets those
 * fields back to null. The quoted field names are only the text used when a view is missing or of
 * the wrong type.
 */
package cn.com.belterix.classcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.widget.RotateImageView;

public class ClassFilesDown$$ViewBinder<T extends cn.com.belterix.classcenter.ClassFilesDown> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required view is looked up and then cast to the field's declared type, so a layout
   * without one of these ids, or with a view of another class under it, stops the bind.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.files_loading_listview, "field 'loadingListview'");
    target.loadingListview = finder.castView(view, R.id.files_loading_listview, "field 'loadingListview'");
    view = finder.findRequiredView(source, R.id.files_completed_listview, "field 'completedListview'");
    target.completedListview = finder.castView(view, R.id.files_completed_listview, "field 'completedListview'");
    view = finder.findRequiredView(source, R.id.widget_header_back, "field 'back'");
    target.back = finder.castView(view, R.id.widget_header_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.widget_header_plus, "field 'clearButton'");
    target.clearButton = finder.castView(view, R.id.widget_header_plus, "field 'clearButton'");
  }

  /**
   * Clearing the fields releases the target's references to views from the bound layout.
   */
  @Override public void unbind(T target) {
    target.loadingListview = null;
    target.completedListview = null;
    target.back = null;
    target.clearButton = null;
  }
}
