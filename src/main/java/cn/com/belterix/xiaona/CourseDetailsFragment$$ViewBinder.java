/*
 * Connects the fragment's view fields to views in its layout and lets them go again. bind looks up
 * each required view by id in the given source through the finder, casts it to the field's
 * declared type and assigns it. unbind sets those same twelve fields back to null. The quoted
 * description passed with each id names the field the lookup and cast are for.
 */
package cn.com.belterix.xiaona;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class CourseDetailsFragment$$ViewBinder<T extends CourseDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One scratch reference is reused for every lookup, and each assignment reads it right after
    // its own findRequiredView call, so each pair of lines must stay together and in order.
    View view;
    view = finder.findRequiredView(source, R.id.play, "field 'playAction'");
    target.playAction = (ImageView) finder.castView(view, R.id.play, "field 'playAction'");
    view = finder.findRequiredView(source, R.id.record, "field 'recordAction'");
    target.recordAction = (ImageView) finder.castView(view, R.id.record, "field 'recordAction'");
    view = finder.findRequiredView(source, R.id.menu_text, "field 'menuAction'");
    target.menuAction = (TextView) finder.castView(view, R.id.menu_text, "field 'menuAction'");
    view = finder.findRequiredView(source, R.id.menu_icon, "field 'menuIcon'");
    target.menuIcon = (ImageView) finder.castView(view, R.id.menu_icon, "field 'menuIcon'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (TextView) finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = (TextView) finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'backV'");
    // backV and line are declared as plain View, so they take the found view without a cast.
    target.backV = view;
    view = finder.findRequiredView(source, R.id.play_seekbar, "field 'seekBar'");
    target.seekBar = (SeekBar) finder.castView(view, R.id.play_seekbar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.remain, "field 'remain'");
    target.remain = (TextView) finder.castView(view, R.id.remain, "field 'remain'");
    view = finder.findRequiredView(source, R.id.past, "field 'past'");
    target.past = (TextView) finder.castView(view, R.id.past, "field 'past'");
    view = finder.findRequiredView(source, R.id.repeat_list, "field 'repeatList'");
    target.repeatList = (ListView) finder.castView(view, R.id.repeat_list, "field 'repeatList'");
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    target.line = view;
  }

  /**
   * Clears exactly the fields bind assigned, so the fragment holds no view references after
   * unbinding; a field added to bind needs a matching line here.
   */
  @Override
  public void unbind(T target) {
    target.playAction = null;
    target.recordAction = null;
    target.menuAction = null;
    target.menuIcon = null;
    target.content = null;
    target.titleTv = null;
    target.backV = null;
    target.seekBar = null;
    target.remain = null;
    target.past = null;
    target.repeatList = null;
    target.line = null;
  }
}
