/*
 * Binds the six views of the lesson-publishing screen to the activity's fields by resource id: the
 * description box, the course label, the course-choosing row, the video preview, the preview icon
 * and the add button. Each view is required and is cast to the widget type its field declares, so
 * a missing or mismatched view fails binding with the quoted field description. unbind clears all
 * six fields again.
 */
package cn.com.belterix.weike;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class WeikeUploadActivity$$ViewBinder<T extends WeikeUploadActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_weike_publish_words, "field 'etWords'");
    target.etWords = finder.<EditText>castView(view, R.id.view_weike_publish_words, "field 'etWords'");
    view = finder.findRequiredView(source, R.id.view_weike_publish_tag, "field 'textView'");
    target.textView = finder.<TextView>castView(view, R.id.view_weike_publish_tag, "field 'textView'");
    view = finder.findRequiredView(source, R.id.view_weike_publish_to, "field 'selectCourse'");
    // The course-choosing row is bound as a LinearLayout. The activity uses it as a click target
    // and removes its listener when a course is passed in.
    target.selectCourse = finder.<LinearLayout>castView(view, R.id.view_weike_publish_to, "field 'selectCourse'");
    view = finder.findRequiredView(source, R.id.video_preview, "field 'videoPreview'");
    target.videoPreview = finder.<ImageView>castView(view, R.id.video_preview, "field 'videoPreview'");
    // The resource id and the field name are spelled differently here; both are used as written.
    view = finder.findRequiredView(source, R.id.prviewIcon, "field 'previewIcon'");
    target.previewIcon = finder.<ImageView>castView(view, R.id.prviewIcon, "field 'previewIcon'");
    view = finder.findRequiredView(source, R.id.add, "field 'addWeik'");
    // Bound to the add button that opens video capture. The activity hides it once a video file
    // path has been resolved.
    target.addWeik = finder.<ImageView>castView(view, R.id.add, "field 'addWeik'");
  }

  @Override
  public void unbind(T target) {
    // The fields are set to null in the same order bind filled them.
    target.etWords = null;
    target.textView = null;
    target.selectCourse = null;
    target.videoPreview = null;
    target.previewIcon = null;
    target.addWeik = null;
  }
}
